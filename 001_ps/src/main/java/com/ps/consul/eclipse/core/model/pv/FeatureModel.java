package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVFeatureModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVFeatureModelFactory;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class stores the feature model data.
 * 
 */
public class FeatureModel extends PVModel implements IPVFeatureModel {

	public FeatureModel() {
		// A feature model always gets an ID, built by the ID default constructor.
		this(new ID());
	}

	/**
	 * Creates a new feature model by transformation of
	 * the given model.
	 * 
	 * @param toTransform the model to transform
	 */
	public FeatureModel(IPVFeatureModel toTransform) {
		super(toTransform);
		// initialize and finish bracket construction. A ModelException is logged and the model is
		// returned anyway.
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
	public FeatureModel(ID id) {
		try {
			initialize();
			setID(id);
			// New feature models are fixed at version "1.5" and type "ps:fm".
			setVersion("1.5");
			setType("ps:fm");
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
	public FeatureModel(Node node) {
		try {
			// fromXML runs between initialize and finish. A failure leaves a partly filled model
			// that is only logged.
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
	public FeatureModel(InputStream in) throws ParserConfigurationException,
			SAXException, IOException {
		// Parse and I/O errors propagate to the caller. A ModelException during loading is
		// logged and passed on as a SAXException.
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
		return PVFeatureModelFactory.getInstance();
	}

	/**
	 * Checks whether this feature model has a root element.
	 * 
	 * @return true if a root element is defined
	 */
	public boolean hasRoot() {
		// Both the root ID and an element with that ID are needed. An ID that points to a missing
		// element counts as no root.
		return (this.getElementsRootID() != null)
				&& (getElementWithID(this.getElementsRootID()) != null);
	}

	/**
	 * Returns the ID of the root feature element if existing.
	 * 
	 * @return the root element ID
	 * @see #hasRoot()
	 */
	public ID getRootID() {
		// Returns the stored ID even when hasRoot is false, so it may name a missing element or be
		// null.
		return getElementsRootID();
	}

	/**
	 * Returns the root feature element if existing.
	 * 
	 * @return the root element
	 * @see #hasRoot()
	 */
	public IPVElement getRoot() {
		// The hasRoot check makes this return null instead of failing when there is no root.
		if (hasRoot()) {
			return getElementWithID(getRootID());
		}
		return null;
	}

	/**
	 * Returns the element with the given ID if existing.
	 * 
	 * @param id
	 *            the element ID
	 * @return the element with the given ID
	 */
	public IPVElement getFeatureWithID(ID id) {
		// Same lookup as getElementWithID; feature and element IDs share one space.
		return getElementWithID(id);
	}

	/**
	 * Returns the feature elements of this model as list.
	 * 
	 * @return the list of feature elements
	 */
	public List<IPVElement> getFeatureList() {
		// Returns the model's element list itself, as getElementList gives it.
		return getElementList();
	}
}
