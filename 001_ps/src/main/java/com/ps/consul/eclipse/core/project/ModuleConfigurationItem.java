package com.ps.consul.eclipse.core.project;

import com.ps.xml.NodeEx;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Root class for module configurations and hierarchy item
 */
public abstract class ModuleConfigurationItem implements IModuleConfigurationItem {

	IModuleConfigurationItem m_Parent = null;
	
	/**
	 * Kept unless setName or refresh supplies a non-empty name.
	 */
	String m_Name = "Default";
	
	List<IModuleConfigurationItem> m_ChildItems = new Vector<IModuleConfigurationItem>();
	
	protected ModuleConfigurationItem(IModuleConfigurationItem parent) {
		this.m_Parent = parent;
	}
	
	/**
	 * Returns a vector of the child items handled by a module configuration item.
	 * Will never return null, but a vector of size 0 if no children are handled
	 */
	public List<IModuleConfigurationItem> getChildItems() {
		// Returns a copy, so adding or removing entries on it does not change the children.
		return new Vector<IModuleConfigurationItem>(m_ChildItems);
	}
	
	public IModuleConfigurationItem getParent() {
		return this.m_Parent;
	}
	
	public void setName(String name) {
		// Null or empty names are ignored, keeping the previous name.
		if(name != null && name.length()>0) {
			m_Name = name;
		}
	}
	
	protected void refresh(Node xml) {
		NodeEx ne = new NodeEx(xml);
		String na = ne.getAttribute("name");
		if(na != null && na.length()>0) {
			m_Name = na;
		}
	}
	
	protected void apply(Node xml) {
		NodeEx.setAttribute(xml, "name", m_Name);
	}
	
	public IModuleConfigurationItem getItem(int idx) {
		// An index out of range returns null instead of throwing.
		return idx>=0 && idx<m_ChildItems.size()?m_ChildItems.get(idx):null;
	}
	
	/**
	 * The first child with the name wins; later duplicates are never found.
	 */
	public IModuleConfigurationItem getItem(String name) {
		IModuleConfigurationItem result = null;
		Iterator<IModuleConfigurationItem> idx = m_ChildItems.iterator();
		while(result == null && idx.hasNext()) {
			IModuleConfigurationItem item = idx.next();
			if(item.getName().equals(name)) {
				result = item;
			}
		}
		return result;
	}
	
	public int getSize() {
		return m_ChildItems.size();
	}
	
	/**
	 * An ID without "/" names a direct child. A path ID is resolved one segment at a time: "/a/b"
	 * finds child "a", then asks it for "/b". Every segment must name an existing child, because
	 * the child is used without a null check.
	 */
	public IModuleConfigurationItem getItemForID(String id) {
		IModuleConfigurationItem result = null;
		if(id.length() > 0 && id.indexOf("/") == -1) {
			result = getItem(id);
		}
		else {
			if(id.length()==0) {
				result = this;
			}
			else {
				int idx = id.indexOf("/",1);
				if(idx == -1) {
					idx = id.length();
				}
				String segment = id.substring(1,idx);
				IModuleConfigurationItem child = this.getItem(segment);
				id = id.substring(idx);
				result = child.getItemForID(id);
			}
		}
		return result;
	}
	
	public String getName() {
		return m_Name;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Adds a new module configuration element at the end of the children list.
	 */
	public void addItem(IModuleConfigurationItem item) {
		m_ChildItems.add(item);
	}

	/**
	 * Inserts a module configuration element to the children list.
	 * The behaviour is undefined in case the element is already in the list.
	 * @param config The module configuration element
	 */
	public void insertItem(int idx, IModuleConfigurationItem config) {
		m_ChildItems.add(idx, config);
	}

	/**
	 * Removes the specified module configuration from the module configurations
	 * consist by this module configuration list.
	 * @param config The module configuration
	 */
	public void removeItem(IModuleConfigurationItem config) {
		m_ChildItems.remove(config);
	}

	/**
	 * Removes the module configuration at the specified position from the
	 * module configurations consist by this module configuration list.
	 * @param idx The position of the module configuration, that will be
	 * removed
	 */
	public void removeItem(int idx) {
		m_ChildItems.remove(idx);
	}
}
