/*
 * Builds new in-memory PVModel instances and turns models into XML text. createModel picks a
 * feature, family or variant description model by base type. It gives the first two kinds a root
 * element carrying source, created, changed-by and changed properties, and gives all three kinds
 * name, author, version and created head properties. createVdm calls createModel and then adds one
 * selection element per selected or excluded element, each referencing its target. The two
 * serializeModel overloads return the text read from a URL as UTF-8, or the text an IPVModel
 * writes through its own XML method.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.ID;
import com.ps.xml.XMLDateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Date;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class ModelCreator {

	
	/**
	 * The check calls equals on the constant, so a null baseType falls through to the
	 * CoreException like any unknown value, and nothing is built.
	 */
	public static PVModel createModel(String modelName, String baseType) throws CoreException {
		// One timestamp serves both the root element and the head properties, so the root's
		// created and changed values match the model's created value exactly.
		String curTime = XMLDateFormat
				.formatDateTimeWithMilli(new Date());
		PVModel newModel = null;
		if(ModelConstants.FM_TYPE.equals(baseType)) {
			newModel = new FeatureModel();
			// create root element
			createRootElement(newModel, modelName, ModelConstants.FEATURE_CLASS, 
					ModelConstants.ELEMENT_FEATURE_TYPE, curTime);
		}
		else if(ModelConstants.CCFM_TYPE.equals(baseType)) {
			newModel = new FamilyModel();
			// create root element
			createRootElement(newModel, modelName, ModelConstants.ROOT_ELEMENT_CLASS, 
					ModelConstants.ROOT_ELEMENT_CLASS, curTime);
		}
		else if(ModelConstants.VDM_TYPE.equals(baseType)) {
			// Variant description models get no root element, only the head properties added
			// below.
			newModel = new VariantDescriptionModel();
		}
		else {
			throw CoreManager.makeCoreException(69923, Messages.ModelCreator_log0);
		}
		// set head properties
		createModelProperties(newModel, modelName, curTime);
		return newModel;
	}
	
	/**
	 * Null selections or exclusions mean none. An element present in both sets gets two selection
	 * elements, one selected and one excluded, added in each set's iteration order.
	 */
	public static PVModel createVdm(String name, Set<IPVElement> selections, Set<IPVElement> exclusions)
			throws CoreException {
		PVModel vdm = createModel(name, ModelConstants.VDM_TYPE);
		// This timestamp is formatted separately from the one inside createModel, so selection
		// creation times can be a few milliseconds later than the model's created time.
		String curTime = XMLDateFormat
				.formatDateTimeWithMilli(new Date());
		if(selections != null) {
			for (IPVElement elem : selections) {
				Element selection = createSelection(ModelConstants.SELECTED_TYPE, elem, curTime);
				vdm.addElement(selection);
			}
		}
		if(exclusions != null) {
			for (IPVElement elem : exclusions) {
				Element exclusion = createSelection(ModelConstants.EXCLUDED_TYPE, elem, curTime);
				vdm.addElement(exclusion);
			}
		}
		return vdm;
	}

	/**
	 * The type argument decides whether the element records a selection or an exclusion; every
	 * element built here is marked as a user selection, whatever the type.
	 */
	private static Element createSelection(String type, IPVElement target, String curTime) {
		Element sel = Operations.makeElement(ModelConstants.SELECTION_CLASS, type);
		Property selector = Operations.setStringPropertyValue(sel, ModelConstants.ATTRIBUTES_VARIANT_SELECTOR_NAME, 
				ModelConstants.USER_SELECTION);
		selector.setInvisible(true);
		Operations.addRelationTarget(sel, ModelConstants.REFERENCES_CLASS, ModelConstants.REFERENCES_TYPE, target);
		Property p = Operations.setPropertyValue(sel, 
				ModelConstants.SOURCE_PROPERTY_NAME, 
				ModelConstants.ATTRIBUTES_STRING_TYPE, 
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
		p.setReadonly(true);
		p = Operations.setPropertyValue(sel, ModelConstants.CREATED_PROPERTY_NAME, 
				ModelConstants.ATTRIBUTES_DATETIME_TYPE, curTime);
		p.setReadonly(true);
		return sel;
	}
	
	private static void createRootElement(PVModel pvModel, String modelName, 
			String elementClass, String elementType, String curTime) {
		// The root gets a fresh ID and ELEMENT_DEFAULT_ON. Its ID is recorded as the model's root
		// ID before the element itself is added at the end.
		Element root = new Element(new ID(), null,
				modelName, elementClass, elementType,
				ModelConstants.ELEMENT_DEFAULT_ON, null);
		pvModel.setElementsRootID(root.getID());
		// set source property member
		Property sourceProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				false, false, true, true, null, ModelConstants.SOURCE_PROPERTY_NAME, null);
		// The source and changed-by properties both take the author default, while created and
		// changed both take curTime, so a new root starts with equal created and changed
		// timestamps.
		Constant sourceConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
		sourceProp.addConstant(sourceConst);
		root.addProperty(sourceProp); 
		// set created property member
		Property createdProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE, 
				false, false, true, true, null, ModelConstants.CREATED_PROPERTY_NAME, null);
		Constant createdConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE, curTime);
		createdProp.addConstant(createdConst);
		root.addProperty(createdProp);
		// set changedby property member
		Property changedByProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				false, false, true, true, null, ModelConstants.CHANGED_BY_PROPERTY_NAME, null);
		Constant changedByConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
		changedByProp.addConstant(changedByConst);
		root.addProperty(changedByProp);
		// set changed property member
		Property changedProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE,
				false, false, true, true, null, ModelConstants.CHANGED_PROPERTY_NAME, null);
		Constant changedConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE, curTime);
		changedProp.addConstant(changedConst);
		root.addProperty(changedProp);
		pvModel.addElement(root);
	}

	private static void createModelProperties(PVModel pvModel, String modelName, String curTime) {
		// model name property
		Property nameProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				true, false, false, false, null, ModelConstants.ATTRIBUTES_MODEL_NAME_NAME, null);
		Constant nameConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, modelName);
		nameProp.addConstant(nameConst);
		pvModel.addProperty(nameProp); 
		// model author property
		Property authorProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				true, false, false, false, null, ModelConstants.ATTRIBUTES_MODEL_AUTHOR_NAME, null);
		Constant authorConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT);
		authorProp.addConstant(authorConst);
		pvModel.addProperty(authorProp); 
		// model version property
		Property versionProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE,
				true, false, false, false, null, ModelConstants.ATTRIBUTES_MODEL_VERSION_NAME, null);
		Constant versionConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_STRING_TYPE, 
				ModelConstants.ATTRIBUTES_MODEL_VERSION_DEFAULT);
		versionProp.addConstant(versionConst);
		pvModel.addProperty(versionProp);
		// model created property
		Property createdProp = new Property(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE, 
				true, false, false, false, null, ModelConstants.ATTRIBUTES_MODEL_CREATED_NAME, null);
		Constant createdConst = new Constant(new ID(), null, ModelConstants.ATTRIBUTES_DATETIME_TYPE, curTime);
		createdProp.addConstant(createdConst);
		pvModel.addProperty(createdProp);
	}

	/**
	 * Returns the whole resource decoded as UTF-8, or an empty string when it is empty;
	 * IOExceptions from opening or reading propagate to the caller.
	 */
	public static String serializeModel(URL src) throws IOException {
		// read in original model file
		StringBuffer buffer = new StringBuffer();
		try (InputStream fis = src.openStream()) {
			// InputStreamReader replaces malformed byte sequences with the replacement character
			// instead of throwing.
			InputStreamReader isr = new InputStreamReader(fis, "UTF8");
			Reader in = new BufferedReader(isr);
			int ch;
			// read returns -1 only at end of input, so the > -1 test keeps every character,
			// including code 0.
			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);
			}
			// Closing the reader also closes fis; the try-with-resources block closes it again
			// afterwards, which has no further effect on an already closed stream.
			in.close();
		}
		String content = buffer.toString();
		return content;
	}
	
	/**
	 * The model writes its own XML into the buffer; a null model causes a NullPointerException.
	 */
	public static String serializeModel(IPVModel model) {
		StringBuffer buffer = new StringBuffer();
		model.toXMLString(buffer);
		return buffer.toString();
	}
}
