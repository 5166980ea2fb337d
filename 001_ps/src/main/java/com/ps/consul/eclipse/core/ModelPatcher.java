package com.ps.consul.eclipse.core;

import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The <code>ModelPatcher</code> class is a helper class that is used to upgrade
 * existing Consulting Model files to a newer version.
 */
public class ModelPatcher
{
	/* Consulting Model patch scripts */
	private static final String SCRIPT_PATH = "share/variants/scripts"; //$NON-NLS-1$
	private static final String PATCH_FROM_1_1_TO_1_2 = "modelupd_1.1_1.2.xsl"; //$NON-NLS-1$
	private static final String PATCH_FROM_1_2_TO_1_3 = "modelupd_1.2_1.3.xsl"; //$NON-NLS-1$
	/**
	 * Version 1.4 goes straight to 1.5, while 1.4.1 through 1.4.4 reach 1.5 through their own
	 * chain below.
	 */
	private static final String PATCH_FROM_1_4_TO_1_5 = "modelupd_1.4_1.5.xsl"; //$NON-NLS-1$
	private static final String PATCH_FROM_1_4_1_TO_1_4_2 = "modelupd_1.4.1_1.4.2.xsl"; //$NON-NLS-1$
	private static final String PATCH_FROM_1_4_2_TO_1_4_3 = "modelupd_1.4.2_1.4.3.xsl"; //$NON-NLS-1$
	private static final String PATCH_FROM_1_4_3_TO_1_4_4 = "modelupd_1.4.3_1.4.4.xsl"; //$NON-NLS-1$
	private static final String PATCH_FROM_1_4_4_TO_1_5 = "modelupd_1.4.4_1.5.xsl"; //$NON-NLS-1$
	/**
	 * This generic stylesheet is used only by the 1.3 to 1.4 step, which passes it the update list
	 * as a parameter.
	 */
	private static final String PATCH_FROM_x_x_TO_x_x = "cm_update.xsl"; //$NON-NLS-1$
	/**
	 * Unlike the other patches, this is an XML update list rather than a stylesheet. It is never
	 * loaded as a transformer.
	 */
	private static final String PATCH_FROM_1_3_TO_1_4 = "modelupd_1.3_1.4.xml"; //$NON-NLS-1$

	/**
	 * Gets an empty XML document.
	 * 
	 * @return an empty XML document.
	 * @throws ParserConfigurationException
	 *             if a problem was encountered while creating the XML document.
	 */
	private static Document getDocument () throws ParserConfigurationException
	{
		DocumentEx doc = new DocumentEx ();
		doc.create ();
		return doc.getDoc ();
	}

	/**
	 * Loads the XML document from the specified stream.
	 * 
	 * @param stream
	 * 		stream containing the XMl document.
	 * 
	 * @return the XML document read from the specified stream.
	 * 
	 * @throws ParserConfigurationException
	 * 		if a problem was encountered while creating the XML document.
	 * @throws SAXException
	 * 		if a problem was encountered while creating the XML document.
	 * @throws IOException
	 * 		if a problem was encountered while creating the XML document.
	 */
	private static Document getDocument (InputStream stream)
		throws ParserConfigurationException, SAXException, IOException
	{
		DocumentEx doc = new DocumentEx ();
		doc.load (stream);
		return doc.getDoc ();
	}

	/**
	 * Gets the full path to the specified file name. No path is resolved at
	 * present, so <code>null</code> is always returned.
	 * 
	 * @param name
	 *            name of file to get path for.
	 * 
	 * @return the full path to the specified file, or <code>null</code>.
	 */
	private static String getFilePath (String name)
	{
		String path = null;
		return path;
	}

	/**
	 * Gets the source transformation source object.
	 * 
	 * @param name
	 *            name of file to get path for.
	 * 
	 * @return the source transformation source object.
	 */
	private static Source getSource (String name)
	{
		// Stays null when the path is not resolved or the file does not exist. Callers must handle
		// a null source.
		Source source = null;
		String path = getFilePath (name);

		// check if the file name's path was found
		if (path != null)
		{
			// get the source
			File file = new File (path);

			// see if the source file exists
			if (file.exists ())
			{
				// get the source stream
				source = new StreamSource (file);
			}
		}

		return source;
	}

	/**
	 * Gets the transformation source from the specified XML document.
	 * 
	 * @param doc
	 *            document containing the source XML data.
	 * 
	 * @return the transformation source from the specified XML document.
	 */
	private static Source getSource (Document doc)
	{
		Source source = new DOMSource (doc);
		return source;
	}

	/**
	 * Gets a transformation result that writes into the specified XML document.
	 * 
	 * @param doc
	 *            document to receive the transformation output.
	 * @return the transformation result for the specified XML document.
	 */
	private static Result getResult (Document doc)
	{
		Result result = new DOMResult (doc);
		return result;

	}

	/**
	 * Gets a patch transformer for the specified file.
	 * 
	 * @param xsl
	 *            name of the file for the transformation patch file.
	 * 
	 * @return a patch transformer for the specified file.
	 * 
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 */
	private static Transformer getTransformer (String xsl)
		throws TransformerConfigurationException, TransformerFactoryConfigurationError
	{
		// A stylesheet source that is not found is reported as a configuration error. Otherwise a
		// new factory and transformer are created on every call.
		Transformer transformer = null;
		Source source = getSource (xsl);
		
		// check if the source was found
		if (source != null)
		{
			transformer = TransformerFactory.newInstance ().newTransformer (source);
		}
		else
		{
			throw new TransformerConfigurationException (xsl);
		}
		
		return transformer;
	}

	/**
	 * Patches the specified document from version 1.1 to version 1.2.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_1_To_1_2 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		// Each step writes into a fresh empty document through a DOMResult, so the input document
		// is left untouched.
		Document document = getDocument ();
		Transformer transformer = getTransformer (PATCH_FROM_1_1_TO_1_2);
		Source source = getSource (doc);
		Result result = getResult (document);
		transformer.transform (source, result);
		transformer.clearParameters ();
		return document;
	}

	/**
	 * Patches the specified document from version 1.2 to version 1.3.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_2_To_1_3 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument ();
		Transformer transformer = getTransformer (PATCH_FROM_1_2_TO_1_3);
		Source source = getSource (doc);
		Result result = getResult (document);
		
		transformer.transform (source, result);
		
		return document;
	}

	/**
	 * Patches the specified document from version 1.3 to version 1.4.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_3_To_1_4 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument ();
		// The update list is passed by path and is not read here.
		String updates = getFilePath (PATCH_FROM_1_3_TO_1_4);
		
		// When the path is not resolved, no transform runs and the returned document stays empty.
		// The root node check in patch then rejects it.
		if (updates != null)
		{
			Transformer transformer = getTransformer (PATCH_FROM_x_x_TO_x_x);
			// The generic stylesheet reads the update list location from the "updates" parameter.
			transformer.setParameter ("updates", updates); //$NON-NLS-1$
			Source source = getSource (doc);
			Result result = getResult (document);
			transformer.transform (source, result);
		}
		
		return document;
	}

	/**
	 * Patches the specified document from version 1.4 to version 1.5.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_4_To_1_5 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument ();
		Transformer transformer = getTransformer (PATCH_FROM_1_4_TO_1_5);
		Source source = getSource (doc);
		Result result = getResult (document);
		
		transformer.transform (source, result);
		
		return document;
	}

	/**
	 * Patches the specified document from version 1.4.1 to version 1.4.2.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_4_1_To_1_4_2 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument ();
		Transformer transformer = getTransformer (PATCH_FROM_1_4_1_TO_1_4_2);
		Source source = getSource (doc);
		Result result = getResult (document);

		transformer.transform (source, result);

		return document;
	}

	/**
	 * Patches the specified document from version 1.4.2 to version 1.4.3.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_4_2_To_1_4_3 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument ();
		Transformer transformer = getTransformer (PATCH_FROM_1_4_2_TO_1_4_3);
		Source source = getSource (doc);
		Result result = getResult (document);
		
		transformer.transform (source, result);

		return document;
	}

	/**
	 * Patches the specified document from version 1.4.3 to version 1.4.4.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_4_3_To_1_4_4 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument ();
		Transformer transformer = getTransformer (PATCH_FROM_1_4_3_TO_1_4_4);
		Source source = getSource (doc);
		Result result = getResult (document);

		transformer.transform (source, result);

		return document;
	}

	/**
	 * Patches the specified document from version 1.4.4 to version 1.5.
	 * 
	 * @param doc
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	private static Document patchFrom_1_4_4_To_1_5 (Document doc)
		throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer (PATCH_FROM_1_4_4_TO_1_5);
		Source source = getSource (doc);
		Result result = getResult (document);

		transformer.transform (source, result);
		
		return document;
	}

	/**
	 * Gets the file version for the specified document. Empty String is returned
	 * if the version cannot be determined.
	 * 
	 * @param doc
	 *            document to get verision for.
	 * 
	 * @return the file version for the specified document.
	 */
	private static String getVersion (Document doc)
	{
		// Stays empty when no consulmodel node is found.
		String version = ""; //$NON-NLS-1$
		NodeEx node = null;

		// get the document object
		DocumentEx dex = new DocumentEx (doc);

		// check if document is valid
		if (dex.isValid () && dex.getRootNode () != null)
		{
			Node consulmodel = null; // get the consulmodel node

			// check what type of node we have
			if ("consulmodel".equals (new NodeEx (dex.getRootNode ()).getName ())) //$NON-NLS-1$
			{
				consulmodel = dex.getRootNode ();
			}
			else
			{
				Node consulmodels = null;

				if ("consulmodels".equals (NodeEx.getName (dex.getRootNode ()))) //$NON-NLS-1$
				{
					consulmodels = dex.getRootNode ();
				}
				else
				{
					consulmodels =
						NodeEx.find (dex.getRootNode (), "consulmodels", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
				}

				if (consulmodels != null)
				{
					// Only the first consulmodel found under consulmodels decides the version of
					// the whole file.
					consulmodel = new NodeEx (consulmodels).find ("consulmodel"); //$NON-NLS-1$
				}
			}

			if (consulmodel != null)
			{
				node = new NodeEx (consulmodel);
				version = node.getAttribute ("version"); //$NON-NLS-1$
			}
		}

		return version;
	}

	/**
	 * Patches the specified document step by step from the version found up to
	 * version 1.5.
	 * 
	 * @param document
	 *            document to patch.
	 * 
	 * @return the patched document.
	 * 
	 * @throws CoreException
	 *             if a problem was encountered while patching the document.
	 */
	public static Document patch (Document document) throws CoreException
	{
		// A document already at "1.5" is returned as the same instance, as is one that is not
		// valid or has no root node; neither case raises an error.
		Document doc = document;

		// get the document object
		DocumentEx docEx = new DocumentEx (doc);

		// get the document version
		String vold = ModelPatcher.getVersion (doc);

		// patch while the document is valid and not yet at version 1.5
		while (docEx.isValid () && docEx.getRootNode () != null && !"1.5".equals (vold)) //$NON-NLS-1$
		{
			// Every branch below either sets this or throws, so the check after the patch always
			// compares against the version the step was meant to produce.
			String vnew = ""; //$NON-NLS-1$

			try
			{
				// check if this is version 1.1
				if (vold.equals ("1.1")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_1_To_1_2 (doc);
					vnew = "1.2"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.2")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_2_To_1_3 (doc);
					vnew = "1.3"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.3")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_3_To_1_4 (doc);
					vnew = "1.4"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.4")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_4_To_1_5 (doc);
					vnew = "1.5"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.4.1")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_4_1_To_1_4_2 (doc);
					vnew = "1.4.2"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.4.2")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_4_2_To_1_4_3 (doc);
					vnew = "1.4.3"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.4.3")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_4_3_To_1_4_4 (doc);
					vnew = "1.4.4"; //$NON-NLS-1$
				}
				else if (vold.equals ("1.4.4")) //$NON-NLS-1$
				{
					doc = ModelPatcher.patchFrom_1_4_4_To_1_5 (doc);
					vnew = "1.5"; //$NON-NLS-1$
				}
				else
				{
					// Any version with no step lands here, including the empty string that
					// getVersion returns when no consulmodel node is found. The format arguments
					// are the found version and the target "1.5".
					String msg = MessageFormat.format (Messages.ModelPatcher_34, vold, "1.5"); //$NON-NLS-1$
					String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

					// Every failure in this class reports the same status code. Only the message
					// text tells them apart.
					IStatus status =
						new Status (IStatus.ERROR, id, 69921, msg, null);

					throw new CoreException (status);
				}
			}
			catch (TransformerFactoryConfigurationError e)
			{
				// This is an Error rather than an Exception, so it is caught by name to surface as
				// a CoreException like the other failures.
				String msg = Messages.ModelPatcher_35;
				msg = msg + e.getMessage ();
				String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

				IStatus status =
					new Status (IStatus.ERROR, id, 69921, msg, null);

				throw new CoreException (status);
			}
			catch (ParserConfigurationException e)
			{
				// Only the exception's message text is kept. The exception itself is not attached
				// to the status.
				String msg = Messages.ModelPatcher_36;
				msg = msg + e.getMessage ();
				String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

				IStatus status =
					new Status (IStatus.ERROR, id, 69921, msg, null);

				throw new CoreException (status);
			}
			catch (TransformerException e)
			{
				String msg = Messages.ModelPatcher_37;
				msg = msg + e.getMessage ();
				String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

				IStatus status =
					new Status (IStatus.ERROR, id, 69921, msg, null);

				throw new CoreException (status);
			}

			// get the new version of the patched document
			String version = ModelPatcher.getVersion (doc);
			// The loop condition tests docEx, so it must wrap the patched document, not the one it
			// replaced.
			docEx = new DocumentEx (doc);

			// make sure patching was successful
			if (!docEx.isValid () || docEx.getRootNode () == null || !vnew.equals (version))
			{
				String msg = MessageFormat.format (Messages.ModelPatcher_38, vold, vnew);
				String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

				IStatus status =
					new Status (IStatus.ERROR, id, 69921, msg, null);

				throw new CoreException (status);
			}

			// continue from the version of the patched document
			vold = version;
		}

		return doc;
	}

	/**
	 * Patches the XML document read from the specified stream.
	 * 
	 * @param stream
	 * 		stream containing the XML document to patch.
	 * 
	 * @return the patched XML document.
	 * 
	 * @throws CoreException
	 * 		if a problem was encountered while patching the document.
	 */
	public static Document patch (InputStream stream)
		throws CoreException
	{
		// Load failures are mapped to three distinct messages, one for each exception type, with
		// the exception's message text appended.
		Document doc = null;
		
		try
		{
			// load the model file
			doc = getDocument (stream);
		}
		catch (ParserConfigurationException e)
		{
			String msg = Messages.ModelPatcher_39;
			msg = msg + e.getMessage ();
			String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

			IStatus status =
				new Status (IStatus.ERROR, id, 69921, msg, null);

			throw new CoreException (status);
		}
		catch (SAXException e)
		{
			String msg = Messages.ModelPatcher_40;
			msg = msg + e.getMessage ();
			String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

			IStatus status =
				new Status (IStatus.ERROR, id, 69921, msg, null);

			throw new CoreException (status);
		}
		catch (IOException e)
		{
			String msg = Messages.ModelPatcher_41;
			msg = msg + e.getMessage ();
			String id = ConsulCorePlugin.getDefault ().getBundle ().getSymbolicName ();

			IStatus status =
				new Status (IStatus.ERROR, id, 69921, msg, null);

			throw new CoreException (status);
		}
		
		// A null document is returned as is, without attempting any patch.
		Document result = doc;
		
		// check if document was loaded
		if (doc != null)
		{
			// patch the document
			result = patch (doc);
		}
		
		return result;
	}
}
