/*
 * Declares the core problem type: an IProblem that also exposes its problem model, a related
 * element, string info and hint maps, and a list of value IDs. Alongside these accessors it holds
 * string constants, implicitly public static final, for a problem identifier, XML node and
 * attribute names, problem classes, error codes and info keys. Values are matched by exact string.
 * For example, MarkMessageValueProvider looks up a message provider by getCode() and renders an
 * unregistered code "xyz" as "*xyz*".
 */
package com.ps.consul.eclipse.core.marker;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.util.List;
import java.util.Map;

/**
 * Implementers supply the seven methods declared below plus every getter of IProblem and IMark.
 */
public interface ICoreProblem extends IProblem {
    public static final String CORE_PROBLEM_ID = "com.ps.consul.core.problem";

    // xml node names & attributes
    public static final String NODE_PROBLEM = "problem";
    public static final String NODE_ERORR = "error";
    public static final String CLASS_TRANSFORM = "transform";
    /**
     * CLASS_MODEL holds "modeling" while TYPE_MODEL below holds "model", so the two never compare
     * equal.
     */
    public static final String CLASS_MODEL = "modeling";

    public static final String ATTRIBUTE_CLASS = "class";
    public static final String ATTRIBUTE_TYPE = "type";
    /**
     * ATTRIBUTE_MID and INFO_MID share the value "mid", so code that compares strings cannot tell
     * the two uses apart.
     */
    public static final String ATTRIBUTE_MID = "mid";
    
    // error classes as used by errors stored in the screen model
	public static final String CLASS_EVALUATE = "evaluate";
	
	// additonl model problem types as used by errors stored in the screen model
	public static final String TYPE_MODEL = "model";


    // error types
    public static final String Conflicts = "ps:conflicts";
    /**
     * The ps:-prefixed codes follow the same namespace form as the ps:instanceOf relation type
     * that ModelMapper checks.
     */
    public static final String ConflictsAny = "ps:conflictsAny";
    public static final String Discourages = "ps:discourages";
    public static final String Influences = "ps:influences";
    public static final String Recommends = "ps:recommends";
    public static final String RecommendsAll = "ps:recommendsAll";
    public static final String Requires = "ps:requires";
    public static final String RequiresAll = "ps:requiresAll";
    public static final String CondRequires = "ps:conditionalRequires";
    public static final String RequiredFor = "ps:requiredFor";
    public static final String RecommendedFor = "ps:recommendedFor";
    public static final String RequiredForAll = "ps:requiredForAll";
    public static final String RecommendedForAll = "ps:recommendedForAll";

    public static final String PSC_ExcludedFeatures = "psc_excluded_features";
    /**
     * These values contain spaces, as do RangeError and MapToExcluded, so any parsing that splits
     * on whitespace would break them apart.
     */
    public static final String OpenAlternatives = "open alternatives";
    public static final String OpenOrAlternatives = "open or alternatives";

    /**
     * Failure codes and their _conv counterparts are separate strings, so each one needs its own
     * entry wherever codes are looked up.
     */
    public static final String RestrictionFailed = "restrictions_failed";
    public static final String ConstraintFailed = "constraint_failed";
    public static final String ConstraintConv = "constraint_conv";
    public static final String RestrictionConv = "restriction_conv";

    /**
     * RangeError and ValueOutOfRange hold different strings, so each one matches only a provider
     * registered under that exact value.
     */
    public static final String RangeError = "range error";
    
    public static final String MapToExcluded = "map excluded feature";
    public static final String Incompatible = "incompatible";

    public static final String FileNotFound = "filenotfound";
    
    public static final String NoValue = "novalue";
    public static final String DefaultValue = "default_value";   

    public static final String ValueOutOfRange = "value_out_of_range";
    public static final String NotAValidValue = "not_a_valid_number";
    
    public static final String FeatureConflicts = "featureconflict";
    public static final String ComponentConflicts = "componentconflict";
    public static final String NoComponent = "nocomponent";
    
    public static final String UndefClassAlias = "undefclassalias";
    public static final String NoFeature = "nofeature";

    public static final String NoExclusiveProvider = "no_exclusive_provider";
    public static final String MultipleExclusiveProvider = "multiple_exclusive_provider";
    public static final String MultipleExpansionProvider = "multiple_expansion_provider";
    
    public static final String DeprecatedFctName = "deprecated_fname";
    public static final String User = "user";
    public static final String PrologMessages = "prolog_messages";
    
    public static final String IncompatibleValue = "incompatible_value";
    
    public static final String Provides = "ps:provides";
    public static final String Supports = "ps:supports";
    public static final String RequestsProvider = "ps:requestsProvider";
    public static final String ExclusiveProvider = "ps:exclusiveProvider";
    public static final String ExpansionProvider = "ps:expansionProvider";
    public static final String DefaultProvider = "ps:defaultProvider";
    public static final String SharedProvider = "ps:sharedProvider";
    
    public static final String MissingInheritedVDM = "missing_inherited_vdm";
    public static final String InheritanceCycle = "inheritance_cycle";
    public static final String NoInheritance="no_inheritance";
    public static final String NoMultipleInheritance="no_multiple_inheritance";
    
    public static final String SelectionConflict = "selection_conflict";
    public static final String AttributeConflict = "attribute_conflict";
	
    // info types
    public static final String INFO_RELATIONID = "relationid";
    public static final String INFO_VALUEID = "valueid";
    public static final String INFO_RESTRICTIONID = "restrictionid";
    public static final String INFO_CONSTRAINTID = "constraintid";
    public static final String INFO_MESSAGE = "message";
    public static final String INFO_FNAME = "fname";
    public static final String INFO_TEXT = "text";
    public static final String INFO_VALUE = "value";
    public static final String INFO_MID = "mid";
    public static final String INFO_MODEL1URL = "model1url";
    public static final String INFO_MODEL2URL = "model2url";
     
    
	/**
	 * Returns the model object, beside the ID-valued getProblemModelID inherited from IProblem.
	 */
	public IPVModel getProblemModel();
	/**
	 * Returns an IPVElement, beside the ID-valued getElementID inherited from IMark.
	 */
	public IPVElement getRelatedElement();
		
	/**
	 * Provides information for constructing an error message. These are name value pairs, but can have different types.
	 * NOTE: additional string values, need to be added to ICoreProblem !!!  
	 */
	public Map<String,String> getInfos();

	/**
	 * Convenience Access to string values in the info map.
	 * Same as String value = (String)getInfos().get(key)
	 */
	public String getInfo(String key);

	/**
	 * Provides hints how to react on an error (e.g. auto-repair)
	 * Simple String-Map. Focus on speed & memory usage not yet on type safety 
	 */
	public Map<String,String> getHints();
	
	/**
	 * Convenience Access to string values in the hint map.
	 * Same as String value = (String)getHints().get(key) 
	 */
	public String getHint(String key);
	
	/**
	 * Returns a list of IDs, beside the single-valued getValueID inherited from IMark.
	 */
	public List<ID> getValueIDs();

}
