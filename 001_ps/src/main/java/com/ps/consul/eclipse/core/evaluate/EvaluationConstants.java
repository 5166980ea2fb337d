package com.ps.consul.eclipse.core.evaluate;

/**
 * This interface defines project properties which control the behaviour of the
 * model evaluation system.
 *
 */
public interface EvaluationConstants
{
	/**
	 * Activate/Deactivate the evaluation checker on the workspace.
	 */
	String AUTO_CHECKING_PROPERTY    = "auto check";
	/**
	 * Activate/Deactivate the auto resolving.
	 */
	String AUTO_RESOLVING_PROPERTY   = "auto resolve";
	/**
	 * Resolving of a problem removes it from the variant.
	 */
	String REMOVE_AUTO_RESOLVED_PROPERTY   = "remove auto resolved";
	/**
	 * The evaluation depth for using recommended models.
	 */
	String EVALUATION_DEPTH_PROPERTY = "evaluation depth";
	/**
	 * The timeout for waiting for the evaluation result from engine.
	 */
	String EVALUATION_TIMEOUT_PROPERTY = "evaluation timeout";

	/**
	 * Auto resolving of recommendations.
	 */
	String AUTO_RESOLVING_RECOMMENDS_PROPERTY = "autoresolve.recommends";
	/**
	 * Auto resolving of conflicts.
	 */
	String AUTO_RESOLVING_CONFLICTS_PROPERTY = "autoresolve.conflicts";
	/**
	 * The model types that are auto resolved within the BDD.
	 */
	String BDD_AUTO_RESOLVING_PROPERTY = "bdd auto resolving";
	/**
	 * The number of element that are allowed to create the BDD.
	 */
	String BDD_ELEMENT_LIMIT_PROPERTY = "bdd element limit";
	/**
	 * The list of property types that should be skipped.
	 */
	String SKIPPED_PROPERTIES_PROPERTY = "skipped properties";
	
	/**
	 * Activate the auto check.
	 */
	String AUTO_CHECKING_ON = "on";
	
	/**
	 * Deactivate the auto check.
	 */
	String AUTO_CHECKING_OFF = "off";
	
	/**
	 * Activate the auto resolve.
	 */
	String AUTO_RESOLVING_ON = "on";
	/**
	 * Deactivate the auto resolve.
	 */
	String AUTO_RESOLVING_OFF = "off";

	/**
	 * Activate the auto resolve for FMs within BDD.
	 */
	String BDD_AUTO_RESOLVING_FM = "ps:fm";
	/**
	 * Activate the auto resolve for CCFM within BDD.
	 */
	String BDD_AUTO_RESOLVING_CCFM = "ps:ccfm";
	/**
	 * Activate the auto resolve for FM and CCFM within BDD.
	 */
	String BDD_AUTO_RESOLVING_ALL = BDD_AUTO_RESOLVING_FM + "," + BDD_AUTO_RESOLVING_CCFM;
	/**
	 * Deactivate the auto resolve within BDD.
	 */
	String BDD_AUTO_RESOLVING_OFF = "";
}
