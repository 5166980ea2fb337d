/*
 * Defines the shared string vocabulary of the model: "ps:"-prefixed identifiers for element
 * classes and types, relation classes and types, attribute value types, property names, selection
 * states and model kinds, plus a few plain values such as MIME types and language codes. Other
 * code builds and compares model data against these strings. For example, ModelCreator picks the
 * model kind by comparing its baseType argument with FM_TYPE, CCFM_TYPE or VDM_TYPE, and it tags
 * new elements with class and type pairs from here. Several constants share one string, so a
 * string comparison cannot tell them apart, and editing one leaves the other unchanged. All values
 * are fixed when the interface is initialized, including the author default read from the JVM's
 * "user.name" system property.
 */
package com.ps.consul.eclipse.core.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every field is implicitly public, static and final, so callers read them through the interface
 * name; the only work done here is building the arrays, the set and the author default at
 * initialization.
 */
public interface ModelConstants {

	/**
	 * CHILDREN_CLASS and REFERENCES_CLASS hold the same strings as CHILDREN_TYPE and
	 * REFERENCES_TYPE; ModelCreator pairs REFERENCES_CLASS with REFERENCES_TYPE when it links a
	 * selection element to its target.
	 */
	public static final String CHILDREN_CLASS = "ps:children";
	public static final String PARENTS_CLASS = "ps:parents";
	public static final String DEPENDENCIES_CLASS = "ps:dependencies";
	public static final String SELECTIONS_CLASS = "ps:selections";
	public static final String REFERENCES_CLASS = "ps:references";
    
    public static final String MANDATORY_TYPE = "ps:mandatory";
    public static final String ALTERNATIVE_TYPE = "ps:alternative";
    public static final String OPTIONAL_TYPE = "ps:optional";
    public static final String OR_TYPE = "ps:or";
    public static final String CHILDREN_TYPE = "ps:children";
    
    public static final String PARENT_TYPE = "ps:parent";
    
    public static final String REFERENCES_TYPE = "ps:references";
    public static final String REFERENCED_BY_TYPE = "ps:referencedBy";
    
    public static final String REQUIRES_TYPE = "ps:requires";
    public static final String REQUIRES_ALL_TYPE = "ps:requiresAll";
    public static final String CONFLICTS_TYPE = "ps:conflicts";
    public static final String CONFLICTS_ANY_TYPE = "ps:conflictsAny";
    
    public static final String RECOMMENDS_TYPE = "ps:recommends";
    public static final String RECOMMENDS_ALL_TYPE = "ps:recommendsAll";
    public static final String DISCOURAGED_TYPE = "ps:discourages";
    public static final String COND_REQUIRES_TYPE = "ps:conditionalRequires";
    
    public static final String INFLUENCES_TYPE = "ps:influences";
    public static final String REQUIRED_FOR_TYPE = "ps:requiredFor";
    public static final String RECOMMENDED_FOR_TYPE = "ps:recommendedFor";
    public static final String REQUIRED_FOR_ALL_TYPE = "ps:requiredForAll";
    public static final String RECOMMENDED_FOR_ALL_TYPE = "ps:recommendedForAll";
    
    public static final String PROVIDES_TYPE = "ps:provides";
    public static final String SUPPORTS_TYPE = "ps:supports";
    public static final String INSTANCE_OF_TYPE = "ps:instanceOf";
    public static final String DEFAULT_PROVIDER_TYPE = "ps:defaultProvider";
    public static final String EXPANSION_PROVIDER_TYPE = "ps:expansionProvider";
    public static final String EXCLUSIVE_PROVIDER_TYPE = "ps:exclusiveProvider";
    public static final String REQUESTS_PROVIDER_TYPE = "ps:requestsProvider";
    public static final String SHARED_PROVIDER_TYPE = "ps:sharedProvider";
    
    /**
     * ModelCreator.createVdm uses SELECTED_TYPE for chosen elements and EXCLUDED_TYPE for excluded
     * ones, each with SELECTION_CLASS as the element class.
     */
    public static final String SELECTED_TYPE = "ps:selected";
    public static final String UNSELECTED_TYPE = "ps:unselected";
    public static final String EXCLUDED_TYPE = "ps:excluded";
    public static final String NONSELECTABLE_TYPE = "ps:nonselectable";
    
    /**
     * STD_DESC_MIMETYPE and TEXT_DESC_MIMETYPE hold the same value, so a check against either
     * matches the same descriptions.
     */
    public static final String STD_DESC_MIMETYPE = "text/plain";
    public static final String STD_DESC_ENCODING = "utf-8";
    
    public static final String TEXT_DESC_MIMETYPE = "text/plain";
    public static final String HTML_DESC_MIMETYPE = "text/html";
    
    /**
     * ModelCreator gives a family model root ROOT_ELEMENT_CLASS as both its class and its type,
     * and a feature model root FEATURE_CLASS with ELEMENT_FEATURE_TYPE, which are both
     * "ps:feature".
     */
    public static final String ROOT_ELEMENT_CLASS = "ps:family";
    public static final String COMPONENT_CLASS = "ps:component";
    public static final String PART_CLASS = "ps:part";
    public static final String SOURCE_CLASS = "ps:source";
    public static final String FEATURE_CLASS = "ps:feature";
    public static final String SELECTION_CLASS = "ps:selection";
    public static final String REFERENCE_CLASS = "ps:reference";
    public static final String VDM_LINK_ELEMENT_CLASS = "ps:linkelement";
   
	/**
	 * Several types repeat class strings: ELEMENT_COMPONENT_TYPE equals COMPONENT_CLASS, and
	 * ELEMENT_FEATURE_TYPE equals FEATURE_CLASS and ATTRIBUTES_FEATURE_TYPE. A value alone
	 * therefore does not show whether it came from a class, an element type or an attribute type.
	 */
	public static final String ELEMENT_COMPONENT_TYPE = "ps:component"; 
	public static final String ELEMENT_VARIABLE_TYPE = "ps:variable"; 
	public static final String ELEMENT_CLASS_TYPE = "ps:class"; 
	public static final String ELEMENT_CLASSALIAS_TYPE = "ps:classalias"; 
	public static final String ELEMENT_ASPECT_TYPE = "ps:aspect"; 
	public static final String ELEMENT_FLAG_TYPE = "ps:flag"; 
	public static final String ELEMENT_OBJECT_TYPE = "ps:object"; 
	public static final String ELEMENT_LINK_TYPE = "ps:link"; 
	public static final String ELEMENT_OPERATOR_TYPE = "ps:operator"; 
	public static final String ELEMENT_FEATURE_TYPE = "ps:feature"; 
	public static final String ELEMENT_FUNCTION_TYPE = "ps:function"; 
	public static final String ELEMENT_FUNCTIONIMPL_VARIABLE_TYPE = "ps:functionimpl"; 
	public static final String ELEMENT_VALUE_TYPE = "ps:value";
	public static final String ELEMENT_FILE_TYPE = "ps:file";
	public static final String ELEMENT_CLASSALIASFILE_TYPE = "ps:classaliasfile";
	public static final String ELEMENT_FLAGFILE_TYPE = "ps:flagfile";
	public static final String ELEMENT_MAKEFILE_TYPE = "ps:makefile";
	public static final String ELEMENT_SYMLINK_TYPE = "ps:symlink";
	
	public static final String ELEMENTREF_TYPE = "ps:elementref";
	public static final String SUBTREEREF_TYPE = "ps:subtreeref";
	
	public static final String ELEMENT_PROJECT_TYPE = "ps:project";
	/**
	 * These three use the "psprj:" prefix, so a check for the "ps:" prefix alone does not match
	 * them.
	 */
	public static final String ELEMENT_DIRECTORY_TYPE = "psprj:dir";
	public static final String ELEMENT_MODEL_TYPE = "psprj:model";
	public static final String ELEMENT_CONFIGSPACE_TYPE = "psprj:configspace";
	
	public static final String ELEMENT_DEFAULT_UNSPECIFIED = "";
	public static final String ELEMENT_DEFAULT_ON = "on"; 
	public static final String ELEMENT_DEFAULT_OFF = "off"; 
	
	public static final String PROLOG_LANGUAGE_TYPE = "ps:prolog"; 
	public static final String SIMPLE_CONSTRAINT_LANGUAGE = "ps:pvscl"; 
	
	/**
	 * ModelCreator stores names and authors as ATTRIBUTES_STRING_TYPE and timestamps as
	 * ATTRIBUTES_DATETIME_TYPE, with the datetime text coming from XMLDateFormat including
	 * milliseconds; ATTRIBUTES_VARIATIONTYPE_TYPE has the same string as
	 * ATTRIBUTES_CS_VARIATION_TYPE_NAME.
	 */
	public static final String ATTRIBUTES_STRING_TYPE = "ps:string"; 
	public static final String ATTRIBUTES_PATH_TYPE = "ps:path"; 
	public static final String ATTRIBUTES_DIRECTORY_TYPE = "ps:directory"; 
	public static final String ATTRIBUTES_INTEGER_TYPE = "ps:integer"; 
	public static final String ATTRIBUTES_FLOAT_TYPE = "ps:float"; 
	public static final String ATTRIBUTES_BOOLEAN_TYPE = "ps:boolean"; 
	public static final String ATTRIBUTES_URL_TYPE = "ps:url"; 
	public static final String ATTRIBUTES_HTML_TYPE = "ps:html"; 
	public static final String ATTRIBUTES_FEATURE_TYPE = "ps:feature"; 
	public static final String ATTRIBUTES_ELEMENT_TYPE = "ps:element"; 
	public static final String ATTRIBUTES_DATETIME_TYPE = "ps:datetime"; 
	public static final String ATTRIBUTES_DATE_TYPE = "ps:date"; 
	public static final String ATTRIBUTES_TIME_TYPE = "ps:time"; 
	public static final String ATTRIBUTES_FILETYPE_TYPE = "ps:filetype"; 
	public static final String ATTRIBUTES_MIMETYPE_TYPE = "ps:mimetype"; 
	public static final String ATTRIBUTES_VARIATIONTYPE_TYPE = "ps:variationtype";
	public static final String ATTRIBUTES_TYPE_CLASS = "ps:attribute"; 
	
	/**
	 * ModelCreator writes ATTRIBUTES_VARIANT_SELECTOR_NAME on each selection it creates, sets it
	 * to USER_SELECTION and marks it invisible.
	 */
	public static final String ATTRIBUTES_VARIANT_SELECTOR_NAME = "ps:selector";
	public static final String ATTRIBUTES_VARIANT_BOUND_SELECTION = "ps:bound";
	
	/**
	 * Names of the head properties that createModelProperties adds to every new model.
	 * ATTRIBUTES_MODEL_CREATED_NAME ("ps:created") differs only in case from CREATED_PROPERTY_NAME
	 * ("ps:Created"), and string equality is case-sensitive, so the two stay distinct.
	 */
	public static final String ATTRIBUTES_MODEL_NAME_NAME = "ps:name";
	public static final String ATTRIBUTES_MODEL_AUTHOR_NAME = "ps:author";
	public static final String ATTRIBUTES_MODEL_VERSION_NAME = "ps:version";
	public static final String ATTRIBUTES_MODEL_CREATED_NAME = "ps:created";
	public static final String ATTRIBUTES_MODEL_DESCRIPTION_TYPE = "ps:DescriptionType";
	public static final String ATTRIBUTES_MODEL_INHERIT_NAME = "ps:inherit";
	
	/**
	 * The value a new model's version head property starts at; it is separate from
	 * CURRENT_MODEL_VERSION.
	 */
	public static final String ATTRIBUTES_MODEL_VERSION_DEFAULT = "1.0";
	/**
	 * Read once when the interface is initialized, so later changes to the "user.name" property
	 * are not seen. System.getProperty returns null when the property is unset, and that value
	 * then goes into every source, changed-by and author value that ModelCreator writes.
	 */
	public static final String ATTRIBUTES_MODEL_AUTHOR_DEFAULT = System.getProperty("user.name");
	
	public static final String ATTRIBUTES_CONTAINER_LIST = "ps:list";
	public static final String ATTRIBUTES_CONTAINER_SET = "ps:set";
	
	/**
	 * Marks a selection which was explicitly set by the user
	 */
	public static final String USER_SELECTION = "ps:user";
	/**
	 * Marks a selection which was implicitly set by the validation algorithm
	 */
	public static final String IMPLICIT_SELECTION = "ps:implicit";
	/**
	 * Marks a selection which was mapped from another model (comes from a linked model)
	 */
	public static final String MAPPED_SELECTION = "ps:mapped";
	/**
	 * Marks a selection which was set automatically by the validation algorithm
	 */
	public static final String AUTO_SELECTION = "ps:auto";
	/**
	 * Marks a selection which was set because of an inherited configuration value 
	 */
	public static final String INHERITED_SELECTION = "ps:inherited";
	
	public static final String SELECTION_BOUND_YES = "yes";
	public static final String SELECTION_BOUND_NO = "no";
	
	public static final String MODEL_TYPECLASS = "ps:model";
	
	/**
	 * ModelCreator.createModel accepts only FM_TYPE, CCFM_TYPE and VDM_TYPE and throws a
	 * CoreException for CCM_TYPE, CFM_TYPE or any other value.
	 */
	public static final String FM_TYPE = "ps:fm";
	public static final String CCFM_TYPE = "ps:ccfm";
	public static final String VDM_TYPE = "ps:vdm"; 
	public static final String CCM_TYPE = "ps:ccm";
	public static final String CFM_TYPE = "ps:cfm";
	
	public static final String TYPEMODEL_TYPE = "ps:typemodel";
	
	/**
	 * PROJECT_TYPE equals ELEMENT_PROJECT_TYPE, and VARIANT_LINK_TYPE equals
	 * CONFIGSPACE_VARIANT_SUBLINK_TYPE.
	 */
	public static final String PROJECT_TYPE = "ps:project";
	public static final String VARIANT_LINK_TYPE = "ps:variant";
	public static final String VARIANT_COLLECTION_LINK_TYPE = "ps:variantcollection";
	public static final String INSTANCE_LINK_TYPE = "ps:instance";
	
	public static final String CONFIGSPACE_VARIANT_SUBLINK_TYPE = "ps:variant";
	
	public static final String VDM_INSTANTIATION_CLASS = "ps:vdmlink";
	public static final String VDM_INSTANTIATION_TYPE = "ps:instantiation";
	
	public static final String ATTRIBUTES_INSTANCE_PARENT_ID_NAME = "ps:instanceparent";
	public static final String ATTRIBUTES_INSTANCE_ELEMENT_NAME = "ps:instanceelement";
	public static final String ATTRIBUTES_INSTANCE_ANCHOR_NAME = "ps:instanceanchor";
	public static final String ATTRIBUTES_FAMILY_ROOTS_NAME = "ps:familyroots";
	public static final String ATTRIBUTES_VDM_ID_NAME = "ps:vdmid";
	public static final String ATTRIBUTES_VDM_PATH_NAME = "ps:vdmpath";
	public static final String ATTRIBUTES_TRANSFORMATION_NAME = "ps:transformation";
	public static final String ATTRIBUTES_CS_ID_NAME = "ps:configspaceid";
	public static final String ATTRIBUTES_CS_PATH_NAME = "ps:configspacepath";
	public static final String ATTRIBUTES_CS_VARIATION_TYPE_NAME = "ps:variationtype";
	
	public static final String ATTRIBUTES_NAME_VARIANT_NAME = "ps:variantname";
	public static final String ATTRIBUTES_NAME_VARIANT_ID = "ps:variantid";
	public static final String ATTRIBUTES_NAME_INSTANCE_ID = "ps:instanceid";

	public static final String CURRENT_MODEL_VERSION = "1.5";
	
	public static final String LANGUAGE_DE = "de";
	public static final String LANGUAGE_EN = "en";
	
	/**
	 * createRootElement puts all four of these properties on a new root, while createSelection
	 * puts only the source and created properties on each selection and marks both read-only.
	 */
	public static final String SOURCE_PROPERTY_NAME = "ps:Source";
	public static final String CHANGED_PROPERTY_NAME = "ps:Changed";
	public static final String CHANGED_BY_PROPERTY_NAME = "ps:ChangedBy";
	public static final String CREATED_PROPERTY_NAME = "ps:Created";

    public static final String[] RUNTIME_PROPERTIES = new String[] { 
    	SOURCE_PROPERTY_NAME,
    	CHANGED_BY_PROPERTY_NAME,
    	CHANGED_PROPERTY_NAME,
    	CREATED_PROPERTY_NAME };
    
    /**
     * These are the same four names that createModelProperties sets, though it adds them in the
     * order name, author, version, created.
     */
    public static final String[] MODEL_HEAD_PROPERTIES = new String[] {
    	ATTRIBUTES_MODEL_AUTHOR_NAME,
    	ATTRIBUTES_MODEL_VERSION_NAME,
    	ATTRIBUTES_MODEL_NAME_NAME,
    	ATTRIBUTES_MODEL_CREATED_NAME };

	/**
	 * Copies RUNTIME_PROPERTIES into a HashSet for constant-time contains checks, so it relies on
	 * that array being initialized first, which its earlier textual position guarantees. Lookups
	 * are case-sensitive, so "ps:created" is not a member.
	 */
	public static final Set<String> RUNTIME_PROPERTY_SET = new HashSet<String>(Arrays.asList(RUNTIME_PROPERTIES));	
	
	public static final String MODEL_NAMESPACE = "http://www.pure-systems.com/consul/model";
	public static final String[] TYPE_MODEL_EXTENSION = new String[] { "typemodel", "typemodel.uml", "typemodel.uml2" };
	public static final String URL_PROTOCOL_REMOTE = "pvrm";
}
