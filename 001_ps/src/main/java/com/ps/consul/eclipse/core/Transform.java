package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

/**
 * <code>Transform</code> is a helper class for creating the
 * transform request document
 */
public class Transform {
		
	/**
	 * Creates the transform request document. It contains the id of the
	 * media object, an optional force flag, the list of all property
	 * attribute pairs and the change tickets of the model manager. 
	 * @param mid the ID of the document to transform
	 * @param attributes the transform attributes
	 * @param force whether the transformation is forced
	 * @return Node the XML document node
	 */
	public static Node createTransformRequest(ID mid, String[][] attributes, boolean force) {
		// A failed create is only logged, and building continues on this document.
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
		} catch (ParserConfigurationException e1) {
			Logger.log(e1);
		}
		Node node = doc.createNode("transform"); //$NON-NLS-1$
		NodeEx.setAttribute(node, "mid", mid.toString()); //$NON-NLS-1$
		if (force) {
			NodeEx.setAttribute(node, "force", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				// Only entries of exactly two strings are used; null or other-length rows are
				// skipped. ["n", "v"] becomes <property name="n">v</property>.
				if (attributes[i] != null && attributes[i].length == 2) {
					Node property = doc.createNode("property"); //$NON-NLS-1$
					NodeEx.setAttribute(property, "name", attributes[i][0]); //$NON-NLS-1$
					NodeEx.setContent(property, attributes[i][1]);
					node.appendChild(property);
				}
			}
		}
		// The cast requires the plugin's model manager to be the ModelManager implementation. Any
		// other implementation throws ClassCastException.
		ModelManager mman = (ModelManager) ConsulCorePlugin.getDefault().getModelManager();
		NodeEx.setAttribute(node, "changetickets", mman.buildTicketList());
		return node;
	}
	
	/**
	 * creates the transform request for the model given
	 * 
	 * @param model
	 * @param attributes
	 * @return
	 */
	public static Node createTransformRequest(IPVModel model, String[][] attributes) {
		// Requests built from a model are never forced.
		return createTransformRequest(model.getID(), attributes, false);
	}
}
