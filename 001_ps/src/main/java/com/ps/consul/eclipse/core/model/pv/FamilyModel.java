package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVFamilyModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVFamilyModelFactory;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class stores the family model data.
 * 
 */
public class FamilyModel extends PVModel implements IPVFamilyModel {

	public FamilyModel() {
		// A family model always gets an ID, built by the ID default constructor.
		this(new ID());
	}

	/**
	 * Creates a new family model by transformation of
	 * the given model.
	 * 
	 * @param toTransform the model to transform
	 */
	public FamilyModel(IPVFamilyModel toTransform) {
		// No ID, version or type is set here. They come from whatever the super constructor takes
		// over.
		super(toTransform);
		// initialize must run before any setter or fromXML, and finish after. A ModelException is
		// only logged, so the constructor can return a model that is only partly built.
		try {
			initialize();
			finish();
		} catch (ModelException e) {
			Logger.log(e);
		}
	}

	/**
	 * Creates a new model with the given ID.
	 * 
	 * @param id The id to create with
	 */
	public FamilyModel(ID id) {
		try {
			initialize();
			setID(id);
			// New family models are fixed at version "1.5" and type "ps:ccfm".
			setVersion("1.5");
			setType("ps:ccfm");
			finish();
		} catch (ModelException e) {
			Logger.log(e);
		}
	}

	/**
	 * Creates a new model from the XML model definition given within
	 * the node passed int.
	 * 
	 * @param node
	 *            the XML node which contains the model content
	 */
	public FamilyModel(Node node) {
		try {
			initialize();
			fromXML(node);
			finish();
		} catch (ModelException e) {
			Logger.log(e);
		}
	}

	/**
	 * Creates a new model from the XML model definition given within the input
	 * stream passed int.
	 * <p>
	 * The DOM is created implicitly to extract the model data.
	 * </p>
	 * 
	 * @param in
	 *            the stream to read from
	 * @throws ParserConfigurationException
	 *             if setup of DOM returns problems
	 * @throws SAXException
	 *             if parsing of input content returns problems
	 * @throws IOException
	 *             if an I/O error occurs while stream is read
	 */
	public FamilyModel(InputStream in) throws ParserConfigurationException,
			SAXException, IOException {
		// Parse and I/O errors propagate before initialize runs, while a ModelException during
		// loading is logged and passed on as a SAXException.
		DocumentEx doc = new DocumentEx(in);
		Node n = doc.getRootNode();
		try {
			initialize();
			fromXML(n);
			finish();
		} catch (ModelException e) {
			Logger.log(e);
			throw new SAXException(e);
		}
	}

	public ModelFactory getFactory() {
		return PVFamilyModelFactory.getInstance();
	}
}
