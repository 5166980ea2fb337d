/*
 * Loads a configuration-space XML document from a local file or from a remote entry's text, and
 * writes it back to the same source. It edits a lookup element that holds the space's properties
 * and a relation of used-model references. It also builds Environment objects from those
 * references and the global properties. m_RemoteEntry alone decides which source is used: when it
 * is set the space is remote, otherwise write() targets m_File. Each source-taking constructor
 * parses first and stores its source only afterwards.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.model.LookUpDirectory;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.remote.RemoteEntry;
import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;
import com.ps.object.FileSystem;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConfigSpace extends ConfigSpaceBase
{
	/**
	 * Set only by the File constructor; a space built from a Document, Node or stream has no file,
	 * and writeTo then writes nothing.
	 */
	private File m_File = null;
	
	/**
	 * Its presence alone decides isRemote/isLocal, and write() sends the XML text back into it
	 * instead of to disk.
	 */
	private RemoteEntry m_RemoteEntry = null;
	

	protected void setConfigSpaceEntry(RemoteEntry csentry)
	{
	     m_RemoteEntry = csentry;
	}
	
	public RemoteEntry getConfigSpaceEntry()
	{
	     return m_RemoteEntry;
	}
	
	protected void setConfigSpaceFile(File csfile)
	{
	     this.m_File = csfile;
	}
	
	public File getConfigSpaceFile()
	{
	     return this.m_File;
	}
	
	/**
	 * This is the exact complement of isRemote, so a space with neither a file nor an entry counts
	 * as local.
	 */
	public boolean isLocal()
	{
        if(getConfigSpaceEntry() == null)
        {
            return true;
        }
        return false;
	}
	
	public boolean isRemote()
	{
        if(getConfigSpaceEntry() != null)
        {
            return true;
        }
        return false;	    
	}
	
	
	
	public ConfigSpace(Document doc)
	{
		super(doc);
	}

	public ConfigSpace(Node node)
	{
		super(node);
	}

	public ConfigSpace(InputStream stream) throws ParserConfigurationException, SAXException, IOException
	{
		super(stream);
	}

	/**
	 * With create=true the file's contents are ignored and a freshly generated default document is
	 * parsed instead; nothing is written to disk until write() is called.
	 */
	public ConfigSpace(File file, boolean create) throws ParserConfigurationException, SAXException, IOException
	{
		super(!create ? read(file) : create(file));
		setConfigSpaceFile(file);
	}
	
	/**
	 * Opens the file for the base constructor to parse; a missing file fails with
	 * FileNotFoundException before any field is set.
	 */
	private static InputStream read(File file) throws FileNotFoundException
	{
		InputStream stream = new FileInputStream(file);
		return stream;
	}

	/**
	 * Serializes the default content from createContent into memory and returns a stream over
	 * those bytes, so the same stream-parsing base constructor serves both the read and the create
	 * path.
	 */
	private static InputStream create(File file) throws ParserConfigurationException, IOException
	{
		DocumentEx consulmodel = createContent();
	
		ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
		consulmodel.save(tmpOutput);
		byte[] bytes = tmpOutput.toByteArray();
		tmpOutput.close();
		
		return new ByteArrayInputStream(bytes);
	}

	
	/**
	 * Mirrors the File constructor: with create=true the entry's existing config text is not read,
	 * and the entry is stored only after parsing succeeds.
	 */
	public ConfigSpace(RemoteEntry csentry, boolean create) throws ParserConfigurationException, SAXException, IOException
    {
        super(!create ? read(csentry) : create(csentry));
        setConfigSpaceEntry(csentry);
    }
	
    /**
     * Returns a stream over the entry's config text for the base constructor to parse.
     */
    protected static InputStream read(RemoteEntry csentry) 
    {
        // The text is encoded as UTF-8, the encoding the parser assumes for the XML content.
        byte[] bytes = csentry.getConfigSpaceConfig().getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        
        return in;
    }

    /**
     * Identical to the File variant of create; the entry itself is not consulted.
     */
    protected static InputStream create(RemoteEntry csentry) throws ParserConfigurationException, IOException
    {
        DocumentEx consulmodel = createContent();
      
        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
        consulmodel.save(tmpOutput);
        byte[] bytes = tmpOutput.toByteArray();
        tmpOutput.close();
        
        return new ByteArrayInputStream(bytes);
    }
	
	
	
    
    public void write() throws TransformerException, IOException, CoreException
    {
        if(this.isRemote() == true)
        {
            // The remote path serializes with the one-argument toXMLString, and the resulting
            // string replaces the entry's whole config text.
            StringBuffer sb = new StringBuffer();
            this.toXMLString(sb);
            String s = sb.toString();
            this.getConfigSpaceEntry().setConfigSpaceConfig(s);
        }
        else
        {
            writeTo(getConfigSpaceFile());  
        }
    }
    
	protected void writeTo(File file) throws CoreException, TransformerException, IOException
	{
		if (file != null)
		{
			StringBuffer sb = new StringBuffer();
			// The declared encoding and the byte encoding are both UTF-8, so the XML declaration
			// matches the bytes written.
			toXMLString(sb, "UTF-8");
			String s = sb.toString();
			FileSystem.write(file, s.getBytes(StandardCharsets.UTF_8));
		}		
	}
	

	/**
	 * Creates a new reference element with a fresh ID, named after modelid, and stores the model
	 * type and URL as its properties. It then appends a "./<new id>" target to the lookup relation
	 * of reltype. It returns the new reference ID, which differs from modelid, or null if the
	 * document is invalid.
	 */
	private ID addModel(ID modelid, String modeltype, URL modelurl, String reltype, String elemtype)
	{
		ID id = new ID();
		if (!checkValidDocument())
			return null;
		Element lookup = getLookup();
		Relation relation = findRelationByType(CS_LOOKUP_MODELRELCLASS, reltype, lookup);
		Element element = new Element();
		element.setID(id);
		element.setName(modelid.toString());
		element.setKlass(CS_MODELELEM_CLASS_MODEL);
		element.setType(elemtype);
		addElement(element);
		setProperty(element, CS_MODELELEM_PROPNAME_TYPE, CS_MODELELEM_PROPTYPE_TYPE, modeltype);
		setProperty(element, CS_MODELELEM_PROPNAME_URL, CS_MODELELEM_PROPTYPE_URL, modelurl.toString());
		Target target = new Target();
		// This "./" + id form is the exact string removeModel compares against, so both methods
		// must keep it.
		target.setContent("./" + id.toString()); //$NON-NLS-1$
		relation.addTarget(target);
		return id;
	}

	public ID addUsedModel(ID modelid, String modeltype, URL modelurl)
	{
		ID id = addModel(modelid, modeltype, modelurl, CS_LOOKUP_USEDMODELREL, CS_MODELELEM_TYPE_USED);
		return id;
	}

	protected void removeModel(ID id, String reltype)
	{
		if (!checkValidDocument())
			return;
		Element lookup = getLookup();
		Relation relation = findRelationByType(CS_LOOKUP_MODELRELCLASS, reltype, lookup);
		// Iterates over a copy of the targets because remTarget changes the relation's own list
		// during the loop.
		List<IPVTarget> targets = new ArrayList<IPVTarget>(relation.getTargetList());
		Iterator<IPVTarget> idx = targets.iterator();
		while (idx.hasNext())
		{
			Target t = (Target) idx.next();
			// Every matching target is removed, so duplicate references to the same ID all go.
			if (t.getContent().equals("./" + id.toString())) //$NON-NLS-1$
			{
				relation.remTarget(t);
			}
		}
		// The element is removed only if it exists, so an unknown ID leaves the document
		// unchanged.
		if (hasElementWithID(id))
			remElement(getElementWithID(id));
	}

	public void removeUsedModel(ID id)
	{
		if (id == null)
			return;
		removeModel(id, CS_LOOKUP_USEDMODELREL);
	}

	/**
	 * Writes onto the element with ID getElementsRootID(), while getProperty and unsetProperty
	 * work on getLookup().
	 */
	public void setProperty(String name, String type, String value)
	{
		if (!checkValidDocument())
			return;
		Element lookup = (Element) getElementWithID(getElementsRootID());
		setProperty(lookup, name, type, value);
	}

	/**
	 * this method is deprecated, use one parameter version instead
	 */
	@Deprecated
	public String getProperty(String name, String type)
	{
		return getProperty(name);
	}

	/**
	 * Returns "" both for an invalid document and for a missing property, so callers cannot tell
	 * absence from an empty value.
	 */
	public String getProperty(String name)
	{
		String value = ""; //$NON-NLS-1$

		if (!checkValidDocument())
			return value;
		Element lookup = getLookup();
		value = getValueOfProperty(lookup, name);
		return value == null ? "" : value;
	}

	/**
	 * this method is deprecated, use one parameter version instead
	 */
	@Deprecated
	public void unsetProperty(String name, String type)
	{
		unsetProperty(name);
	}

	public void unsetProperty(String name)
	{
		if (name == null || !checkValidDocument())
			return;
		unsetProperty(getLookup(), name);
	}

	/**
	 * Any null argument, or an ID that fails checkValidDocument, makes this a silent no-op.
	 */
	public void setModelProperty(ID id, String name, String type, String value)
	{
		if (id == null || name == null || type == null || value == null || !checkValidDocument(id))
			return;
		Element element = (Element) getElementWithID(id);
		setProperty(element, name, type, value);
	}

	public String getModelProperty(ID id, String name)
	{
		String value = ""; //$NON-NLS-1$

		if (id == null || name == null)
			return value;
		if (!checkValidDocument(id))
			return value;
		Element element = (Element) getElementWithID(id);
		value = getValueOfProperty(element, name);
		return value == null ? "" : value;
	}

	public String getModelType(ID id)
	{
		String type = ""; //$NON-NLS-1$
		if (!checkValidDocument(id))
			return type;
		Element element = (Element) getElementWithID(id);
		type = getValueOfProperty(element, CS_MODELELEM_PROPNAME_TYPE);
		return type == null ? "" : type;
	}

	/**
	 * Maps a reference ID to the model's own ID, which addModel stored as the element's name; it
	 * returns null when the ID is invalid.
	 */
	public ID getModelID(ID id)
	{
		ID mid = null;
		if (!checkValidDocument(id))
			return mid;
		Element element = (Element) getElementWithID(id);
		return new ID(element.getName());
	}

	/**
	 * this method is deprecated, use two parameter version instead
	 */
	@Deprecated
	public void unsetModelProperty(ID id, String name, String type)
	{
		unsetModelProperty(id, name);
	}

	public void unsetModelProperty(ID id, String name)
	{
		if (id == null || name == null || !checkValidDocument(id))
			return;
		Element element = (Element) getElementWithID(id);
		unsetProperty(element, name);
	}
	
	private URL correctModelURL(URL url)
	{
	    // point the URL at the project's core host and port and append the project revision
	    URL correctedURL = url;
	    RemoteEntry entry = this.getConfigSpaceEntry();
	    if(url != null && entry != null && entry.getProject() != null && entry.getProject().getCoreUrl() != null)
	    {
	        URL coreURL = entry.getProject().getCoreUrl();
	        String coreHost = coreURL.getHost();
	        int corePort = coreURL.getPort();
	        String prjRev = entry.getProject().getRevision();
	        
	        String host = url.getHost();
	        int  port = url.getPort();
	        String path = url.getFile();
            if(prjRev != null && !prjRev.equals(""))
            {
                path = path + "#" + prjRev;
            }
	        
	        // Together with the next line this always yields the core host and port: an equal
	        // value is kept and a different one is replaced.
	        host = (host == null || !host.equals(coreHost)) ? coreHost : host;
	        port = (port != corePort)? corePort : port;
	        try
	        {
                // The handler is passed explicitly because java.net.URL rejects the pvrm protocol
                // unless a handler for it is available.
                correctedURL = new URL("pvrm", host, port, path, new RemoteModelURLHandler());
            }
	        catch (MalformedURLException e)
            {
                // set above
	        }
	    }
	    
	    return correctedURL;
	}

	/**
	 * Parses the stored URL property as a URI. A pvrm URI is rebuilt from its host, port and path
	 * only, dropping any query or fragment, and then corrected against the project core. Other
	 * schemes convert directly. A string without a scheme, or any other failure, ends in the catch
	 * and yields null.
	 */
	public URL getModelUrl(ID id)
	{
		if (id == null)
			return null;
		URL url = null;
		String urlstring = getModelProperty(id, CS_MODELELEM_PROPNAME_URL);
		try
		{
			if(urlstring != null && urlstring.length() > 0)
			{
                URI uri = new URI(urlstring);
                if(uri.getScheme().equals("pvrm"))
                {
                    url = new URL("pvrm", uri.getHost(), uri.getPort(), uri.getPath(), new RemoteModelURLHandler());
                    url = correctModelURL(url);
                }
                else
                {
                    url = uri.toURL();              
                }
			}
		}
		catch (Exception e)
		{
		  // can be ignored
		}
		return url;
	}

	/**
	 * Resolves each target path of the reltype relation against this document and collects the IDs
	 * of the elements found. Unresolvable targets are skipped, so the array can be shorter than
	 * the relation's target list.
	 */
	protected ID[] getModelReferenceIDs(String reltype, String elemtype)
	{
		Vector<ID> ids = new Vector<ID>();		
		Element lookup = getLookup();
		String[] entries = new String[0];
		if(lookup != null)
		{
			entries = LookUpDirectory.getEntriesByType(lookup, CS_LOOKUP_MODELRELCLASS, reltype);
		}

		// LookUpDirectory may return null, which the loop guard turns into an empty result.
		for (int i = 0; entries != null && i < entries.length; i++)
		{
			Element element = (Element) TargetResolver.resolveLocal(this, entries[i]);
			if (element != null)
			{
				ID id = element.getID();
				ids.add(id);
			}
		}	

		return ids.toArray(new ID[ids.size()]);
	}

	public ID[] getUsedModelReferenceIDs()
	{
		return getModelReferenceIDs(CS_LOOKUP_USEDMODELREL, CS_MODELELEM_TYPE_USED);
	}

	/**
	 * The result has one slot per reference ID, and a slot is null wherever getModelUrl failed.
	 */
	private URL[] getModelUrls(String reltype, String elemtype)
	{
		ID[] ids = getModelReferenceIDs(reltype, elemtype);
		URL[] urls = new URL[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			urls[i] = getModelUrl(ids[i]);
		}
		return urls;
	}

	public URL[] getUsedModelUrls()
	{
		return getModelUrls(CS_LOOKUP_USEDMODELREL, CS_MODELELEM_TYPE_USED);
	}

	/**
	 * Reuses the reference-ID array, replacing each entry in place with its model ID; an entry
	 * becomes null if its reference is invalid.
	 */
	public ID[] getUsedModelIDs()
	{
		ID[] ids = getUsedModelReferenceIDs();
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = getModelID(ids[i]);
		}
		return ids;
	}
	
	/**
	 * Variant URLs come only from the remote entry; a local space always yields an empty array.
	 */
	public URL[] getVariantModelUrls()
	{
	    URL[] res = new URL[0];	// default: return no variant urls
	    
	    // resolve variant urls only for remote config spaces
	    if(this.isRemote())
	    {
            res = this.getConfigSpaceEntry().getVariantModelUrls();
	    }
	    
	    return res;
	}
	
	@Deprecated
	public Node createEnvironment(ID mid, URL url, String type, String state)
	{
	    return createEnvironment(mid, url, type, state, false);
	}

	
	@Deprecated
	public Node createEnvironment(ID mid, URL url, String type, String state, boolean moduleconfig)
	{
		return createEnvironment(mid, url, null, type, state, moduleconfig);
	}

	/**
	 * Builds an environment with model mid and its URL, adapted type and state. It adds the global
	 * properties only when a variant is given, and then adds every used model. The environment is
	 * serialized into a fresh DocumentEx, whose root node is returned.
	 */
	@Deprecated
	public Node createEnvironment(ID mid, URL url, String variant, String type, String state, boolean moduleconfig)
	{
		Node node = null;
		
		Environment environment = new Environment(mid);
		
		environment.addModel(mid);
		environment.addProperty(mid, Environment.PROPERTY_URL, url.toString());
        environment.addProperty(mid, Environment.PROPERTY_TYPE, adaptModelType(type));
        environment.addProperty(mid, Environment.PROPERTY_STATE, state);
		
		if(variant != null)
		{
		    setGlobalEnvironmentProperties(environment, variant);
		}

		setEnvironmentModels(environment);

		if(environment != null)
		{
	         DocumentEx doc = createDocument();
	         environment.toXML(doc.getDoc());
	         node = doc.getRootNode();
		}
			
		return node;
	}

	/**
	 * A null model yields null; otherwise the environment gets the global properties, keyed by the
	 * model's name as variant, plus all used models.
	 */
	public Environment createEnvironment(IPVVariantModel model)
	{
		Environment environment = null;
		
		if(model != null)
		{
			environment = new Environment(model);
			setGlobalEnvironmentProperties(environment, model.getName());
			setEnvironmentModels(environment);
		}
			
		return environment;
	}
	
	/**
	 * Adds the used models in the order their references appear in the lookup relation.
	 */
	private void setEnvironmentModels(Environment environment)
    {
        ID[] usedModels = getUsedModelReferenceIDs();
        for(int i = 0; i < usedModels.length; i++)
        {
            ID used = usedModels[i];
            createUsedEnvironmentModel(environment, used);
        }        
    }
	
   /**
    * Each model is registered under its model ID with the CS_MODELELEM_TYPE_USED constant as its
    * state, then gets its rank.
    */
   private void createUsedEnvironmentModel(Environment environment, ID used)
    {
        // basic information
        ID id = getModelID(used);
        String type = getModelType(used);
        URL url = getModelUrl(used);
        _createEnvironmentModel(environment, id, url, type, CS_MODELELEM_TYPE_USED);

        // additional information
        setLocalEnvironmentProperties(environment, used);
    }

    /**
     * getModelProperty never returns null, so a rank is always added. A missing or empty rank
     * becomes "1", while a stored "3" stays "3".
     */
    private void setLocalEnvironmentProperties(Environment environment, ID used)
	{
		String rank = getModelProperty(used, CS_MODELELEM_PROPNAME_RANK);
		if(rank != null)
		{
			if(rank.equals(""))
			{
				rank = "1";
			}
	        // The environment keys its models by model ID, not by the reference element's ID.
	        environment.addProperty(getModelID(used), Environment.PROPERTY_RANK, rank);
		}
	}

	/**
	 * Like the six-argument form, but only global properties are added and no models.
	 */
	@Deprecated
	public Node createEnvironmentWithoutModels(ID mid, String variant, boolean moduleconfig)
	{
		Node node = null;
		
        Environment environment = new Environment(mid);
        setGlobalEnvironmentProperties(environment, variant);
		
		if(environment != null)
		{
	         DocumentEx doc = createDocument();
	         environment.toXML(doc.getDoc());
	         node = doc.getRootNode();
		}
			
		return node;
	}
	
    
    /**
     * Keyed by the model's ID, with its name as variant; no used models are added.
     */
    public Environment createEnvironmentWithoutModels(IPVVariantModel model)
    {
        String variant = model.getName();
        Environment result = new Environment(model.getID());
        setGlobalEnvironmentProperties(result, variant);

        return result;
    }

    
	public Environment createEnvironmentWithoutModels(VariantResultModel model)
	{
	    String variant = model.getName();
	    Environment result = new Environment(model.getID());
	    setGlobalEnvironmentProperties(result, variant);

	    return result;
 	}	
	
	

	
	/**
	 * Input, output and modulebase are copied only when non-empty. A non-empty variant is recorded
	 * both as PROPERTY_VARIANT and as PROPERTY_VARIANTS_PATH.
	 */
	protected void setGlobalEnvironmentProperties(Environment environment, String variant)
	{
	    String input = getProperty(CS_LOOKUP_PROPNAME_INPUT);
	    if(input != null && !"".equals(input))
	    {
	        environment.addProperty(Environment.PROPERTY_INPUT, input);
	    }
        
        
        String output = getProperty(CS_LOOKUP_PROPNAME_OUTPUT);
        if (output != null && !"".equals(output)) //$NON-NLS-1$
        {
            environment.addProperty(Environment.PROPERTY_OUTPUT, output);
        }
        
        String modulebase = getProperty(CS_LOOKUP_PROPNAME_MODULEBASE);
        if (modulebase != null && !"".equals(modulebase)) //$NON-NLS-1$
        {
            environment.addProperty(Environment.PROPERTY_MODULEBASE, modulebase);
        }
        
        if (variant != null && !"".equals(variant)) //$NON-NLS-1$
        {
            environment.addProperty(Environment.PROPERTY_VARIANT, variant);
            environment.addProperty(Environment.PROPERTY_VARIANTS_PATH, variant);
        }

	    
	}
	
	
	/**
	 * Returns null if name or value is null. Otherwise it returns a PROPERTY element carrying the
	 * name attribute and the value as content. The element is created by doc but not attached, so
	 * the caller must insert it.
	 */
	public static Node createEnvironmentProperty(Document doc, String name, String value)
	{
		Node property = null;
		if(name != null && value != null)
		{
			property = doc.createElement(PROPERTY);
	        NodeEx.setAttribute(property, PROPERTY_NAME, name);
	        NodeEx.setContent(property, value);
		}
		
		return property;
	}
	
	/**
	 * Serializes a single-model environment into a temporary document and deep-imports the root's
	 * first child into doc. The returned node belongs to doc but is not yet attached.
	 */
	@Deprecated
	public static Node createEnvironmentModel(Document doc, ID mid, URL url, String type, String state)
	{
        Environment environment = new Environment(mid);
        
        environment.addModel(mid);
        environment.addProperty(mid, Environment.PROPERTY_URL, url.toString());
        environment.addProperty(mid, Environment.PROPERTY_TYPE, adaptModelType(type));
        environment.addProperty(mid, Environment.PROPERTY_STATE, state);
		DocumentEx tmp = createDocument();
	         
        environment.toXML(tmp.getDoc());
		
		return doc.importNode(tmp.getRootNode().getFirstChild(), true);
	}
	
	
	/**
	 * The model is added only when all four values are non-null; otherwise the call does nothing.
	 */
	private static void _createEnvironmentModel(Environment environment, ID mid, URL url, String type, String state)
	{
		if (mid != null && type != null && url != null && state != null)
		{ 
			environment.addModel(mid);
			environment.addProperty(mid, Environment.PROPERTY_URL, url.toString());
			environment.addProperty(mid, Environment.PROPERTY_TYPE, adaptModelType(type));
			environment.addProperty(mid, Environment.PROPERTY_STATE, state);
		}		
	}

	/**
	 * Maps "fm", "ccfm" and "vdm" to their "ps:"-prefixed forms, for example "fm" to "ps:fm"; any
	 * other value, including null, is returned unchanged.
	 */
	private static String adaptModelType(String type)
	{
		String res = type;
		// map short model type names to their ps: prefixed form
		if("fm".equals(type))  //$NON-NLS-1$
		{
			res = "ps:fm"; //$NON-NLS-1$
		}
		else if("ccfm".equals(type)) //$NON-NLS-1$
		{
			res = "ps:ccfm"; //$NON-NLS-1$
		}
		else if("vdm".equals(type)) //$NON-NLS-1$
		{
			res = "ps:vdm"; //$NON-NLS-1$
		}
		return res;		
	}

	
}
