package com.ps.consul.eclipse.core.project;

public class ModuleInstanceParameter {
	
	/**
	 * The module parameter description, this parameter is based on
	 */
	ModuleParameter m_ModuleParameter;
	
	/**
	 * The owning module instance
	 */
	ModuleInstance m_ModuleInstance			= null;
	
	/**
	 * The value of this parameter
	 */
	String m_Value		= "";

	/**
	 * The type of this parameter
	 */
	String m_Type		= "ps:string";

	/**
	 * The name of this parameter
	 */
	String m_Name 		= null;
	
	/**
	 * para must not be null. Name and type come from the description, and the value stays empty.
	 */
	ModuleInstanceParameter(ModuleParameter para, ModuleInstance mi) {
		this.m_ModuleInstance = mi;
		m_ModuleParameter = para;
		m_Name = m_ModuleParameter.getName();
		m_Type = m_ModuleParameter.getType();
	}
	
	/**
	 * Without a description, getClazz returns null, the type defaults to "ps:string" and the value
	 * is empty.
	 */
	public ModuleInstanceParameter(String name, ModuleInstance mi) {
		this.m_Name = name;
		this.m_ModuleInstance = mi;
	}
	
	public String getValue() {
		return this.m_Value;
	}
	
	public void setValue(String value) {
    	this.m_Value = value;
	}
	
	public void setType(String type) {
		this.m_Type = type;
	}
	
	public String getType() {
		return this.m_Type;
	}
	
	public ModuleParameter getClazz() {
		return this.m_ModuleParameter;
	}
	
	public String getName() {
		return this.m_Name;
	}
	
	public ModuleInstance getModuleInstance() {
		return m_ModuleInstance;
	}
}
