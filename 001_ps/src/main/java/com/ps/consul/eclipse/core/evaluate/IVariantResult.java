package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.Set;

/**
 * Read access to the evaluation result of one variant definition model. Models can be addressed by
 * ID or by kind name. The kind-name hasElement also searches parent results, while the ID one
 * looks only at this result. Single-value property lookups return null when nothing is found,
 * whereas the list lookups return an empty collection. getResultModel returns null when there is
 * no usable result model, so check hasResultModel first.
 */
public interface IVariantResult
{
	/**
	 * Possible values of getRestrictionResult for a model ID. Not evaluated is a separate state
	 * from failed: a model whose restriction was never checked does not count as failed.
	 */
	public static final int RESTRICTION_NOT_EVALUATED = 0;
	public static final int RESTRICTION_SUCCEEDED = 1;
	public static final int RESTRICTION_FAILED = 2;
	
	/**
	 * The id of the special root element.
	 */
	public ID getVdmID();
	
	/**
	 * Returns all feature model which are associated with this result.
	 */
	public Set<ID> getFeatureModelIDs(); 
	
	/**
	 * Returns all family model which are associated with this result.
	 */
	public Set<ID> getFamilyModelIDs(); 
	
	/**
	 * Returns if the evaluation of the variant definition terminated
	 * with "successfully".
	 * 
	 * @return      <code>true</code> if the variant definition is
	 *              successfully evaluated, <code>false</code>
	 *              otherwise.
	 */
	public boolean getSuccess();
	
	/**
	 * Returns if the result is up to date or not.
	 */
	public boolean isUpToDate();
	
	/**
	 * Returns if the evaluation result of the variant definition contains 
	 * concrete feature model information.
	 * 
	 * @return      <code>true</code> if the evaluation result contains
	 *              concrete model information, <code>false</code>
	 *              otherwise.
	 */
	public boolean hasConcreteModels();
	
	/**
	 * Returns whether the evaluation result contains the given model.
	 *
	 * @return <code>true</code> if the evaluation result contains the given model, <br/>
	 * 		   <code>false</code> otherwise.
	 */
	public boolean hasElement(ID mid);
	
	/**
	 * Returns whether the evaluation result or one of the parent result
	 * contains the given model.
	 *
	 * @return <code>true</code> if the evaluation result or one of the parent result
	 * 		   contains the given model, <br/><code>false</code> otherwise.
	 */
	public boolean hasElement(String kindName);
	
	/**
	 * Returns the restriction result state.
	 *
	 * @return
	 * 	the restriction result state
	 */
	public int getRestrictionResult(ID mid);
	
	/**
	 * Returns the value for the given property associated with the model
	 * identified by the property name.
	 * 
	 * @param eName
	 * 			the model kind of the model.
	 * @param pName
	 * 			the property name of the model.
	 * @return
	 * 			 the value of the property or <code>null</code> if the model
	 * 			with the given property was not found.
	 */
	public String getValueForProperty(String eName, String pName);
	
	/**
	 * Returns the value for the given property associated with the model
	 * identified by the property name.
	 * 
	 * @param mID
	 * 			the id of the model.
	 * @param pName
	 * 			the property name of the model.
	 * @return
	 * 			 the value of the property or <code>null</code> if the model
	 * 			with the given property was not found.
	 */
	public String getValueForProperty(ID mID, ID pName);
	
	/**
	 * Returns the whether the given property associated with the model
	 * identified by the property name is available.
	 * 
	 * @param mID
	 * 			the id of the model.
	 * @param pName
	 * 			the property name of the model.
	 * @return
	 * 			 <code>true</code> if the model has a value for the given
	 * 			property, <code>false</code> otherwise.
	 */
	public boolean hasValueForProperty(ID mID, ID pName);
	
	/**
	 * Returns the whether the given property associated with the model
	 * identified by the property name is available.
	 * 
	 * @param eName
	 * 			the model kind of the model.
	 * @param pName
	 * 			the property name of the model.
	 * @return
	 * 			 <code>true</code> if the model has a value for the given
	 * 			property, <code>false</code> otherwise.
	 */
	public boolean hasValueForProperty(String eName, String pName);
	
	/**
	 * Returns all values for the given property associated with the model
	 * identified by the property name.
	 * 
	 * @param mID
	 *            the id of the model.
	 * @param pName
	 *            the property name of the model.
	 * @return the {@link Collection} of values or empty {@link Collection},
	 *         if model or model property was not found.
	 */
	public Collection<String> getValueListForProperty(ID mID, ID pName);
	
	/**
	 * Returns all values for the given property associated with the model
	 * identified by the property name.
	 * 
	 * @param eName
	 *            the model kind of the model.
	 * @param pName
	 *            the property name of the model.
	 * @return the {@link Collection} of values or empty {@link Collection},
	 *         if model or model property was not found.
	 */
	public Collection<String> getValueListForProperty(String eName, String pName);

	/**
	 * Parses the result asynchronously and informs the given listener.
	 * 
	 * @param listener
	 *            the {@link IResultParseListener} to inform when the parsing is done.
	 */
	public void asyncParseResult(IResultParseListener listener);

	/**
	 * Returns whether this result model object may be used.
	 *
	 * @return
	 * 	<code>true</code> + a result model if the result model was build
	 * successfully.<br/><code>false</code> if the result model is tainted, i.e.
	 * parse errors occurred while the xml tree was parsed.
	 */
	public boolean hasResultModel();

	/**
	 * Returns the {@link VariantResultModel} object for this result.
	 * 
	 * @return 
	 * 		<code>VariantResultModel</code> if this evaluation result has a result model, <br/>
	 * 		<code>null</code> if this evaluation result has no result model or it was tainted
	 * during building of the underlying XML document.
	 */
	public VariantResultModel getResultModel();

}
