package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XPathWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Helper base class for configuration space models.
 */
public class ConfigSpaceBase extends ConsulModel {
	//
	// Constants for model class ps:configspace 
	//
	
	/****************************************************************************************************
	 * Document version
	 *  
	 ****************************************************************************************************/
	private static String CS_VERSION_1_1 = "1.1";

	/**** Current version */
	public static String CS_CURRENT_VERSION     = CS_VERSION_1_1;

	/****************************************************************************************************
	 * Model type (is used at top level document element)
	 *  
	 ****************************************************************************************************/
	private static String CS_MODEL_TYPE    = "ps:configspace";

	public static String CS_LOOKUP_CLASS        = "ps:lookup";
	public static String CS_LOOKUP_MODELRELCLASS= "ps:models";
	public static String CS_LOOKUP_USEDMODELREL = "ps:used";
	public static String CS_LOOKUP_AVAILMODELREL= "ps:avail";
	/**
	 * this one has one property with special name. It's value is a name (string, case sensitive) of relation
	 * in the field 'subtype' the activated variant is stored. 
	 */
	public static String CS_LOOKUP_VARIANTMODELREL= "ps:variant";

	/**** input and output locations */
	public static String CS_LOOKUP_PROPNAME_INPUT = "input_url";
	public static String CS_LOOKUP_PROPNAME_OUTPUT= "output_url";
	public static String CS_LOOKUP_PROPTYPE_INPUT = "ps:path";
	public static String CS_LOOKUP_PROPTYPE_OUTPUT= "ps:path";
	public static String CS_LOOKUP_PROPTYPE_SAVE_TRANSFORM_INPUT= "ps:path";
	public static String CS_LOOKUP_PROPTYPE_STRING = "ps:string";
	
	/**** These fields control the clear/create directory options */
	public static String CS_LOOKUP_PROPNAME_CLEARDIR = "clear_dir";
	public static String CS_LOOKUP_PROPNAME_CONFCLEARDIR = "conf_clear_dir";
	public static String CS_LOOKUP_PROPNAME_CREATEDIR = "create_dir";
	public static String CS_LOOKUP_PROPNAME_CONFCREATEDIR = "conf_create_dir";
	public static String CS_LOOKUP_PROPNAME_RECOVER_TIME_STAMPS = "recover";
	public static String CS_LOOKUP_PROPNAME_IGNORE_TRANSMOD_ERRORS = "ignore_transmod_errors";
	public static String CS_LOOKUP_PROPNAME_SAVE_TRANSFORM_INPUT = "save_transform_input";
	/** element class for model path elements */
	public static String CS_MODELELEM_CLASS_MODEL = "ps:model";
	/** relation types for  model path element groups */
	public static String CS_MODELELEM_TYPE_USED = "ps:used";
	public static String CS_MODELELEM_TYPE_AVAIL = "ps:avail";
	public static String CS_MODELELEM_TYPE_VARIANT = "ps:variant";
	/** property names and types for model path elements */
	public static String CS_MODELELEM_PROPNAME_NAME = "model_name";
	public static String CS_MODELELEM_PROPNAME_TYPE = "model_type";
	public static String CS_MODELELEM_PROPNAME_PATH = "model_path";
	public static String CS_MODELELEM_PROPNAME_URL  = "model_url";
	/** model rank */
	public static  String CS_MODELELEM_PROPNAME_RANK = "model_rank";
	//
	public static String CS_MODELELEM_PROPTYPE_NAME = "ps:string";
	public static String CS_MODELELEM_PROPTYPE_TYPE = "ps:string";
	public static String CS_MODELELEM_PROPTYPE_PATH = "ps:path";
	public static String CS_MODELELEM_PROPTYPE_URL  = "ps:url";
	//
	public static String CS_MODELELEM_PROPTYPE_RANK = "ps:integer";
	//
	// property for the transformation module (string, filepath) on lookup level.
	//
	/** name of the transformation module for this environment */
	public static String CS_LOOKUP_PROPNAME_TRANSFORM = "transform_module";
	/** value type in the above property */
	public static String CS_LOOKUP_PROPTYPE_TRANSFORM = "ps:path";
	//
	// this one holds the path to modules directory.
	//
	public static String CS_LOOKUP_PROPNAME_MODULEBASE = "module_base";
	public static String CS_LOOKUP_PROPTYPE_MODULEBASE = "ps:path";
	//
	// More central mappings
	//
	public static String ENVIRONMENT = "environment";
	public static String MODEL = "model";
	public static String MODEL_MID = "mid";
	public static String PROPERTY = "property";
	public static String PROPERTY_NAME = Environment.PROPERTY_NAME;
	public static String PROPERTY_URL  = Environment.PROPERTY_URL;
	public static String PROPERTY_TYPE = Environment.PROPERTY_TYPE;
	public static String PROPERTY_STATE= Environment.PROPERTY_STATE;
	public static String PROPERTY_INPUT = Environment.PROPERTY_INPUT;
	public static String PROPERTY_OUTPUT = Environment.PROPERTY_OUTPUT;
	public static String PROPERTY_MODULE = Environment.PROPERTY_MODULE;
	public static String PROPERTY_RANK = Environment.PROPERTY_RANK;
	public static String PROPERTY_MODULEBASE = Environment.PROPERTY_MODULEBASE;
	
	public static String PROPERTY_CONFIGSPACE = Environment.PROPERTY_CONFIGSPACE;
	
	public static String PROPERTY_PROJECT= Environment.PROPERTY_PROJECT;

	public static String PROPERTY_WORKSPACE=Environment.PROPERTY_WORKSPACE;

	public static String PROPERTY_VARIANT=Environment.PROPERTY_VARIANT;

	public static String PROPERTY_VARIANTS_PATH=Environment.PROPERTY_VARIANTS_PATH;
	
	public ConfigSpaceBase(Document doc) {
		// Old-style <env> nodes are rewritten in the given DOM before the model is read, so the
		// model only ever sees plain "$(VARIABLE)" text.
		super(patchConfigSpace(doc.getDocumentElement()));
	}

	public ConfigSpaceBase(Node node) {
		super(patchConfigSpace(node));
	}
	
	public ConfigSpaceBase (InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		// The stream is parsed into a new document, and that document's root is patched and read.
		super(patchConfigSpace(new DocumentEx(stream).getRootNode()));
	}

    /**
	 * create an empty configuration space document containing the lookup element
	 * 
	 * @throws ParserConfigurationException 
	 */
	protected static DocumentEx createContent() throws ParserConfigurationException {
		// The elements root ID is set to the lookup element's ID; checkValidDocument and getLookup
		// find the lookup element through this link.
		DocumentEx doc = createDocument();
		ConsulModel model = new ConsulModel(new ID(), CS_CURRENT_VERSION, CS_MODEL_TYPE);
		ID lookupid = new ID();
		model.setElementsRootID(lookupid);
		Element  lookup= new Element(lookupid, null, null, null, CS_LOOKUP_CLASS, null, null);
		model.addElement(lookup);
		model.toXML(doc.getDoc());
		return doc;
	}
	
	/**
	 * Check for existing lookup element
	 */
	protected boolean checkValidDocument() {
		// A document is valid only when its elements root ID resolves to an element, i.e. the
		// lookup element exists.
		if (getElementWithID(getElementsRootID()) != null)
			return true;
		return false;
	}
	
	protected boolean checkValidDocument(ID id) {
		// Both the lookup element and the element with the given id must exist.
		if (checkValidDocument() && getElementWithID(id) != null)
			return true;
		return false;
	}
	
	/**
	 * Returns the single lookup element
	 */
	protected Element getLookup() {
		// Returns null when the document has no lookup element.
		return (Element)getElementWithID(getElementsRootID());
	}
	
	//
	// Some helper functions used in the above functions.
	//
	
	/**
	 * create document without content.
	 */
	protected static DocumentEx createDocument() {
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
		} catch (ParserConfigurationException e) {
		}
		return doc;
	}
	/**
	 * finds the property with the name 'name' or creates it. 
	 * 
	 * @param name
	 * @return the found or created property.
	 */
	protected static Property findPropertyByName(String name, String type, Element element) {
		// The type is only applied when the property is created; an existing property keeps its
		// own type.
		Property prop = (Property)element.getPropertyWithName(name);
		if (prop == null) {
			prop = new Property();
			prop.setName(name);
			prop.setType(type);
			element.addProperty(prop);
		}
		return prop;
	}
	protected void unsetProperty(Element element, String propname) {
		Property prop = (Property)element.getPropertyWithName(propname);
		if (prop != null) {
			element.remProperty(prop);
		}
	}
	protected String getValueOfProperty(Element element, String propName) {
		String value = null;
		IPVProperty p = element.getPropertyWithName(propName);
		// Returns null unless the property has exactly one constant, so missing, empty and
		// multi-valued properties all give null.
		if (p != null && p.getConstantList().size() == 1) {
			value = p.getFirstConstant().getContent();
		}
		return value;
	}
	protected void setProperty(Element element, String propname, String proptype, String value) {
		Property prop = findPropertyByName(propname, proptype, element);
		// All old values are removed first so the property ends up with exactly one constant,
		// which is what getValueOfProperty needs to return a value.
		while (prop.hasValueList())
			prop.remValue(prop.getFirstValue());
		Constant c = new Constant();
		c.setType(proptype);
		c.setContent(value);
		prop.addValue(c);
	}
	/**
	 * get the relation with the type reltype of lookup, creating it if missing
	 * 
	 * @param reltype
	 * @param lookup
	 */
	protected Relation findRelationByType(String relclass, String reltype, Element lookup) {
		Relation rel = null;
		// The first matching relation is reused. Otherwise the relations group of that class is
		// created if needed, and a new relation with only its type set is added to it.
		List<IPVRelation> col = ModelLogic.getRelationsOfKlassWithType(lookup, relclass, reltype);
		if (!col.isEmpty()) {
			rel = (Relation)col.iterator().next();
		}
		else {
			Relations rels = (Relations)lookup.getRelationsWithKlass(relclass);
			if (rels == null) {
				rels = new Relations();
				rels.setKlass(relclass);
				lookup.addRelations(rels);
			}
			rel = new Relation();
			rel.setType(reltype);
			rels.addRelation(rel);
		}
		return rel;
	}
	
	protected static Node patchConfigSpace(Node root) {
		try {
			// XPath "//env" searches the whole document that owns root, not just root's subtree.
			// Any exception is logged, and root is returned with whatever patching was already
			// done.
			NodeList nl = XPathWrapper.selectNodeList(root, "//env");
			for (int i=0; i<nl.getLength(); ++i) {
				Node n = nl.item(i);
				replaceOldSytleEnv(n);
			}
		} catch (Exception e) { Logger.log(e); }
		return root;
	}
	
	// Replaces an old style <env> node by the matching variable expression followed by the trailing text.
	private static void replaceOldSytleEnv(Node n) {
		String name = NodeEx.getAttribute(n, "name");
		StringBuffer sb = new StringBuffer();
		// "ps:absolute" and unknown names add no prefix, so only the trailing text is kept.
		if ("ps:project".equals(name))
			sb.append(ConfigSpacePathConstants.getVariableExpression(ConfigSpacePathConstants.VARIABLE_PROJECT));
		else if ("ps:workspace".equals(name))
			sb.append(ConfigSpacePathConstants.getVariableExpression(ConfigSpacePathConstants.VARIABLE_WORKSPACE));
		else if ("ps:absolute".equals(name)) { }
		// Text from every following text sibling is joined, not only the next one. Example:
		// <p><env name="ps:project"/>/models/a.xfm</p> gives "$(PROJECT)/models/a.xfm".
		for (Node tmp = n.getNextSibling(); tmp != null; tmp = tmp.getNextSibling()) {
			if (tmp.getNodeType() == Node.TEXT_NODE) {
				String s = ((Text)tmp).getData();
				sb.append(s);
			}
		}
		Node parent = n.getParentNode();
		// The env node is removed, and the combined string is then set as the parent's content.
		parent.removeChild(n);
		NodeEx.setContent(parent, sb.toString());
	}
}
