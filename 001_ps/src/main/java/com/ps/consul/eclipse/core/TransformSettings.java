package com.ps.consul.eclipse.core;

/**
 * <code>TransformSettings</code> is a convenience class for 
 * forwarding the current transform setting and parameters
 */
public class TransformSettings {

	private String m_ConfigurationName = null;
	private String[][] m_Attributes = null;
	private boolean m_Force = false;
	
	public TransformSettings(String configurationName) {
		setConfigurationName(configurationName);
	}
	
	/**
	 * sets the name of the configuration to use for this transformation
	 * @param configurationName
	 */
	public void setConfigurationName(String configurationName) {
		m_ConfigurationName = configurationName;
	}

	/**
	 * returns the name of the configuration the transformation is to perform with
	 * @return
	 */
	public String getConfigurationName() {
		return m_ConfigurationName;
	}
	
	/**
	 * An empty but non-null array still counts as having attributes.
	 */
	public boolean hasTransformAttributes() {
		if (m_Attributes != null) return true;
		return false;
	}
	
	/**
	 * This is the stored array itself, not a copy.
	 */
	public String[][] getTransformAttributes() {
		return m_Attributes;
	}
	
	/**
	 * Sets the attributes for the transformation - for example the variant scope
	 * dependent transform attributes for the transformation of a single model or
	 * the variant configuration for the transformation of a configuration
	 * 
	 * @param attributes
	 */
	public void setTransformAttributes(String[][] attributes) {
		// The array is kept by reference, so later changes by the caller show through.
		m_Attributes = attributes;
	}

	public void setForceTransfrom(boolean b) {
		m_Force = b;
	}

	public boolean getForceTransfrom() {
		return m_Force;
	}
	
	
}
