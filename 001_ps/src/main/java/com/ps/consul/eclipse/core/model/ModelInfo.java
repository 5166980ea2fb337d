package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.model.compatibility.MimeDescContainer;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.remote.RemoteEntry;
import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLDateFormat;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the model information of a model
 */
public class ModelInfo
{
	private IResource m_Resource = null;
	private URL m_Url = null;
	private ID m_ID = null;
	private String m_Name = null;
	private String m_Version = null;
	private String m_Type = null;
	
	private List<IPVDesc> m_DescList = null;
	private List<IPVProperty> m_PropertyList = null;
	
	/* for remote models only */
	private RemoteEntry m_Entry = null;
	
	/**
	 * The HEAD revision marker
	 */
	public static final String HEAD_REVISION = "HEAD";
	
	/**
	 * Returns the property with the givven ID from the list
	 * @param id
	 * @return
	 */
	private IPVProperty getPropertyByID(ID id)
	{
		IPVProperty property = null;
		if(id!=null&&m_PropertyList!=null)
		{
			Iterator<IPVProperty> idx = m_PropertyList.iterator();
			// Stops at the first match, so a duplicate ID later in the list is never returned.
			while(property==null&&idx.hasNext())
			{
				IPVProperty tmp = idx.next();
				if(id.equals(tmp.getID()))
				{
					property = tmp;
				}
			}
		}
		return property;
	}
	
	/**
	 * Returns the property with the givven name from the list
	 * @param name
	 * @return
	 */
	private IPVProperty getPropertyByName(String name)
	{
		IPVProperty property = null;
		if(name!=null&&m_PropertyList!=null)
		{
			Iterator<IPVProperty> idx = m_PropertyList.iterator();
			while(property==null&&idx.hasNext())
			{
				IPVProperty tmp = idx.next();
				if(name.equals(tmp.getName()))
				{
					property = tmp;
				}
			}
		}
		return property;
	}
	
	/**
	 * gets the value of the first constant of a property with the given name
	 * @param name
	 * @return
	 */
	private String getPropertyValue(String name)
	{
		// A missing property or constant gives "" rather than null. If several properties share a
		// name, the first one in list order is used.
		String value = "";
		IPVProperty property = getPropertyByName(name);
		if(property!=null)
		{
			IPVConstant constant = property.getFirstConstant();
			if(constant!=null)
			{
				value = constant.getValue();
			}
		}
		return value;
	}
	
	/**
	 * Sets the remote entry if we are handling a remote model
	 * @param entry
	 */
	public void setRemoteEntry(RemoteEntry entry)
	{
		m_Entry = entry;
	}
	
	/**
	 * Gets the remote entry of a model is a remote model
	 * @return
	 */
	public RemoteEntry getRemoteEntry()
	{
		return m_Entry;
	}
	
	/**
	 * Constructor
	 * @param copy
	 */
	public ModelInfo(ModelInfo copy)
	{
		copyFrom(copy);
	}
	
	/**
	 * Sets the information of the given modelinfo into this modelinfo
	 * @param source
	 */
	private void copyFrom(ModelInfo source)
	{
		m_Resource = source.m_Resource;
		m_Url = source.m_Url;
		m_ID = source.m_ID;
		m_Name = source.m_Name;
		m_Version = source.m_Version;
		m_Type = source.m_Type;
		// Both lists are rebuilt as new Desc and Property copies, so changes to them do not reach
		// the source. The other fields are shared references.
		initLists(source.m_DescList, source.m_PropertyList);
		m_Entry = source.m_Entry;
	}
	
	/**
	 * Inits this instance from a given modelinfo XML node
	 * @param modelinfo
	 * @param url
	 */
	private void init(Node modelinfo, URL url)
	{
		m_Resource = null;
		m_Url = url;
		// Only direct children named "mimedesc" and "property" are read. Whitespace and other
		// nodes are skipped.
		m_ID = new ID(NodeEx.getAttribute(modelinfo, "id"));
		m_Name = NodeEx.getAttribute(modelinfo, "name");
		m_Version = NodeEx.getAttribute(modelinfo, "version");
		m_Type = NodeEx.getAttribute(modelinfo, "type");
		Node descs = NodeEx.find(modelinfo, "desc", 2);
		m_DescList = new ArrayList<IPVDesc>();
		if(descs!=null)
		{
			NodeList nodes = descs.getChildNodes();
			for(int i=0;i<nodes.getLength();i++)
			{
				Node desc = nodes.item(i);
				if("mimedesc".equals(NodeEx.getName(desc)))
				{
					Desc tmp = new Desc(desc);
					m_DescList.add(tmp);
				}
			}
		}
		Node properties = NodeEx.find(modelinfo, "properties", 2);
		m_PropertyList = new ArrayList<IPVProperty>();
		if(properties!=null)
		{
			NodeList nodes = properties.getChildNodes();
			for(int i=0;i<nodes.getLength();i++)
			{
				Node property = nodes.item(i);
				if("property".equals(NodeEx.getName(property)))
				{
					Property tmp = new Property(property);
					m_PropertyList.add(tmp);
				}
			}
		}
		// Resolved last, after m_Url is set, because the lookup is done by URL.
		m_Resource = ModelLogic.getModelResource(m_Url);
	}
	
	/**
	 * Creates a new ModelInfo from the given model xml snippet
	 * @param modelinfo
	 * @param url
	 */
	public ModelInfo(Node modelinfo,URL url)
	{
		init(modelinfo,url);
	}
	
	/**
	 * Creates a new ModelInfo from the given model xml snippet
	 * @param modelinfo
	 * @param entry
	 */
	public ModelInfo(Node modelinfo,RemoteEntry entry)
	{
		this(modelinfo,entry.getModelUrl());
		// Set after this(...) because init never touches m_Entry.
		m_Entry = entry;
	}
	
	/**
	 * Constructor from a model instance
	 * @param model
	 * @param url
	 */
	public ModelInfo(IPVModel model,URL url)
	{
		// With a null model, every field stays null.
		if(model!=null)
		{
			m_Resource = ModelLogic.getModelResource(model);
			m_ID = model.getID();
			m_Name = model.getName();
			m_Version = model.getVersion();
			m_Type = model.getType();
			m_Url = url;
			initLists(model.getDescList(),model.getPropertyList());
		}
	}
	
	/**
	 * Inits the description and property list from a given modelinfo
	 * @param descs
	 * @param properties
	 */
	private void initLists(List<IPVDesc> descs, List<IPVProperty> properties)
	{
		// Both arguments must be non-null, because the for-each loops dereference them.
		m_DescList = new ArrayList<IPVDesc>();
		for(IPVDesc desc: descs)
		{
			m_DescList.add(new Desc(desc));
		}
		m_PropertyList = new ArrayList<IPVProperty>();
		for(IPVProperty property: properties)
		{
			m_PropertyList.add(new Property(property));
		}
	}
	
	/**
	 * Dumps the model info to the console
	 */
	public void dump()
	{
		System.out.println("dumping modelinfo for resource: "+getModelResource());
		System.out.println("Name: "+getName());
		System.out.println("Author: "+getAuthor());
		System.out.println("URL: "+getModelURL());
		System.out.println("Description: "+getDesc());
		System.out.println("Type: "+getType());
		System.out.println("Version: "+getVersion());
	}
	
	/**
	 * The resource this model info instance is associated
	 * with, if any
	 * @return the model resource, or null
	 */
	public IResource getModelResource()
	{
		return m_Resource;
	}
	
	/**
	 * The url which points to the modelxml to this model or null if not existant.
	 * @return
	 */
	public URL getModelURL()
	{
		return m_Url;
	}
	
	/**
	 * The id of this model
	 * @return
	 */
	public ID getID()
	{
		return m_ID;
	}
	
	/**
	 * The version string of the modelinfo
	 * @return
	 */
	public String getVersion()
	{
		return m_Version;
	}
	
	/**
	 * Returns the model version provided from a property
	 * entry of the key ps:version
	 * @return the model version or an empty string
	 */
	public String getModelVersion()
	{
		return getPropertyValue("ps:version");
	}
	
	/**
	 * Gets The type of this modelinfo
	 * @return
	 */
	public String getType()
	{
		return m_Type;
	}
	
	/**
	 * Gets the name of this modelinfo. Returns null
	 * if not initialized.
	 * @return
	 */
	public String getName()
	{
		return m_Name;
	}
	
	/**
	 * Returns the author data of the model
	 * @return
	 */
	public String getAuthor()
	{
		return getPropertyValue("ps:author");
	}
	
	/**
	 * Returns the date string of the moment when this
	 * model was created (in local time) or the unparsed
	 * value if a parsing error occured
	 * @return
	 */
	public String getDate()
	{
		String date = getPropertyValue("ps:created");
		try
		{
			date = XMLDateFormat.toLocalDate(date);
		}
		catch(ParseException ex){}
		return(date);
	}
	
	/**
	 * Returns the description text of this modelinfo
	 * @return
	 */
	public String getDesc()
	{
		return new MimeDescContainer(m_DescList).getText();
	}

	/**
	 * Gets the description with the given locale
	 * and mimetype
	 * @param lang
	 * @param mimeType
	 * @return
	 */
	public String getDesc(String lang, String mimeType)
	{
		return new MimeDescContainer(m_DescList).get(lang,mimeType);
	}
	
	/**
	 * returns the time the model has been created
	 * in local time or the unparsed value if a parsing
	 * error occured
	 * @return
	 */
	public String getTime()
	{
		String time = getPropertyValue("ps:created");
		try
		{
			time = XMLDateFormat.toLocalTime(time);
		}
		catch(ParseException ex){}
		return(time);
	}
	
	/**
	 * Compares to model infos to be equal
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o )
	{
		// Equality and hashCode use only the ID, so infos for different revisions or URLs of the
		// same model are equal. Both instances need a non-null ID.
		if(o instanceof ModelInfo&&((ModelInfo)o).getID().equals(getID()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the hashcode of the id in use.
	 * @return
	 */
	@Override
	public int hashCode()
	{
		// Must stay consistent with equals, which compares only the ID.
		return getID().hashCode();
	}

	/**
	 * Gets a list of this models properties
	 * @return
	 */
	public List<IPVProperty> getPropertyList()
	{
		// Returns the internal list itself, so changes made by callers alter this instance.
		return(m_PropertyList);
	}
	
	/**
	 * Gets a property with the given name. Returns null if
	 * not available.
	 * @param name
	 * @return
	 */
	public IPVProperty getPropertyWithName(String name)
	{
		return(getPropertyByName(name));
	}
	
	/**
	 * Gets a property with the given id. Returns null if
	 * not available.
	 * @param id
	 * @return
	 */
	public IPVProperty getPropertyWithID(ID id)
	{
		return(getPropertyByID(id));
	}
	
	/**
	 * Gets the version of the referenced model provided
	 * in the URL. If not provided, "HEAD" is returned.
	 * @return the version or "HEAD"
	 */
	public String getRevision()
	{
		// Requires m_Url to be set. The revision is the text after the last '#', so
		// ".../model.xmi#42" gives "42"; a URL without '#' counts as HEAD.
		String url = m_Url.toString();
		int idx = url.lastIndexOf("#");
		if(idx>-1)
		{
			url = url.substring(idx+1);
		}
		else
		{
			url = HEAD_REVISION;
		}
		return(url);
	}
	
	/**
	 * Builds the URL for the given revision by appending
	 * the revision information to the path
	 * @param url
	 * @param revision
	 * @return
	 */
	private URL switchURLToRevision(URL url, String revision)
	{
		String prot = url.getProtocol();
		String host = url.getHost();
		int port = url.getPort();
		String path = url.getPath();
		
		// HEAD, null or empty adds no '#', so getRevision on the result reports HEAD. Any existing
		// '#' part or query is dropped, because getPath excludes both.
		if(revision!=null&&revision.length()>0&&!revision.equals(HEAD_REVISION))
		{
			path = path+"#"+revision;
		}
		
		// The URL is built with this handler, so opening it goes through RemoteModelURLHandler
		// rather than the default handler for the protocol.
		RemoteModelURLHandler handler = new RemoteModelURLHandler();
		URL result = null;
		try
		{
			result = new URL(prot,host,port,path,handler);
		}
		catch(MalformedURLException ex){}
		return(result);
	}
	
	/**
	 * Maps a missing or empty revision to "HEAD"
	 * @param rev
	 * @return
	 */
	private String adaptRevision(String rev)
	{
		if(rev==null||rev.length()==0)
		{
			rev = HEAD_REVISION;
		}
		return(rev);
	}
	
	/**
	 * Refreshes this model info so that it reflect the
	 * state of the model for the given revision.
	 * @param revision
	 */
	public void refreshForRevision(String revision)
	{
		// Turns null or empty into "HEAD", so a model already at HEAD is not fetched again.
		revision = adaptRevision(revision);
		if(!revision.equals(getRevision()))
		{
			// The lookup uses the switched URL. If it throws or returns no info, all fields,
			// including the URL, keep their old values.
			URL url = switchURLToRevision(m_Url,revision);
			ModelInfo[] tmp = null;
			boolean doit = true;
			try
			{
				tmp = ConsulCorePlugin.getDefault().getModelManager().getModelInfos(new URL[]{url});
			}
			catch(CoreException ex){doit=false;}
			if(doit&&tmp!=null&&tmp.length>0&&tmp[0]!=null)
			{
				// Replaces every field, including the remote entry and the URL, with what the
				// model manager returned.
				copyFrom(tmp[0]);
			}
		}
	}
}
