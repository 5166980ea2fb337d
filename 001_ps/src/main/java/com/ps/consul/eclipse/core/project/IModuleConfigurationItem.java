package com.ps.consul.eclipse.core.project;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This is a generic interface for a tree bases structure of 
 * Configuration items. This allows us to create / set up a configuration,
 * and then to instantiate it based on a recipe. 
 *   
 */
public interface IModuleConfigurationItem {
	/**
	 * Items form a tree: getParent goes up, while getChildItems and the getItem methods go down.
	 * Meta items are the ones holding module instances. getItem(int) returns null when out of
	 * range, and getItem(String) returns the first child with that name. toXML and fromXML convert
	 * to and from XML, and every implementation must supply its own copy.
	 */
	public static final String	DEFAULT_CONFIG_NAME	= "Default";

	/**
	 * Name of the configuration. Each item should have a name.
	 */
	public abstract String getName();

	/**
	 * Set the name of the configuration item.
	 * 
	 * @param name
	 */
	public abstract void setName(String name);

	/**
	 * Is this is a child item holding module instances?
	 * 
	 * @return true if this is a meta folder node
	 */
	public abstract boolean isMetaItem();

	/**
	 * Get all the module nodes for this item, ordered as given by the model
	 * logic.
	 */
	public abstract List<IModuleConfigurationItem> getChildItems();

	/**
	 * Get the child item at the given index position.
	 * 
	 * @param index
	 * @return the item at the position or <code>null</code> if there is no
	 *         item.
	 */
	public abstract IModuleConfigurationItem getItem(int index);

	/**
	 * Get the child with the given name - only if only one child with that name
	 * exists. If several children exist with that name we return the first.
	 * 
	 * @param name
	 */
	public abstract IModuleConfigurationItem getItem(String name);

	/**
	 * Get the child with the given ID.
	 * 
	 * @param id
	 */
	public abstract IModuleConfigurationItem getItemForID(String id);

	/**
	 * Get the parent of this item.
	 * 
	 * @return the parent.
	 */
	public abstract IModuleConfigurationItem getParent();

	/**
	 * Render myself to XML - create document as needed.
	 * 
	 * @param doc
	 */
	public abstract Node toXML(Document doc);

	/**
	 * Implanting the node with module and parameter objects - calls the
	 * contents as well.
	 * 
	 * @param node
	 */
	public abstract boolean fromXML(Node node);

	/**
	 * create a copy of myself - to be implemented in all sub classes.
	 */
	public abstract IModuleConfigurationItem copy();
}
