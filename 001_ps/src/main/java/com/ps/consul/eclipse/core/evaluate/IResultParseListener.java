package com.ps.consul.eclipse.core.evaluate;

/**
 * Listener interface for evaluation result parse extensions.
 */
public interface IResultParseListener
{
	/**
	 * Called when the evaluation result has been parsed.
	 *
	 * @param result
	 *            the evaluation result.
	 */
	public void finishedParse(IVariantResult result);
}
