/*
 * Holds two evaluation flags: whether to force evaluation and whether to return concrete models.
 * Its setters return the same instance so calls can be chained.
 */
package com.ps.consul.eclipse.core.evaluate;

public class EvaluateSettings
{
	/**
	 * The named instances cover all four flag combinations; DEFAULT has both flags false like
	 * NOFORCE_NOCONCRETE but is a separate object.
	 */
	public static final EvaluateSettings DEFAULT            = new EvaluateSettings();
	public static final EvaluateSettings FORCE_NOCONCRETE   = new EvaluateSettings(true, false);
	public static final EvaluateSettings NOFORCE_NOCONCRETE = new EvaluateSettings(false, false);
	public static final EvaluateSettings FORCE_CONCRETE     = new EvaluateSettings(true, true);
	public static final EvaluateSettings NOFORCE_CONCRETE   = new EvaluateSettings(false, true);
	
	private boolean                           m_Force      = false;
	private boolean                           m_Concrete   = false;

	public EvaluateSettings()
	{
		;
	}

	private EvaluateSettings(boolean force, boolean concrete)
	{
		m_Force    = force;
		m_Concrete = concrete;
	}

	public EvaluateSettings setForceEvaluation(boolean force)
	{
		m_Force = force;
		return this;
	}
	
	public boolean getForceEvaluation()
	{
		return m_Force;
	}
	
	public EvaluateSettings setReturnConcreteModels(boolean concrete)
	{
		m_Concrete = concrete;
		return this;
	}
	
	public boolean getReturnConcreteModels()
	{
		return m_Concrete;
	}
}
