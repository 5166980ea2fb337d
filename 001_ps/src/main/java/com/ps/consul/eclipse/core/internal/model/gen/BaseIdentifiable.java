package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;

public abstract class BaseIdentifiable
	implements IAdaptable,
		IPVIdentifiable {

	public abstract ID getID();
	public abstract ID setID(ID id);
	public abstract ModelFactory getFactory();
	/**
	 * clear, reset, refresh and dispose do nothing here; subclasses override the ones they need.
	 */
	protected void clear() {

	}

	public void reset() {
	}

	public void refresh() {
	}

	public void dispose() {
	}

	public abstract IPVModel getModelContainer();


	/**
	 * Returns null unless a subclass overrides it.
	 */
	public ID getObjectContainerID() {
		return null;
	}
	protected abstract void setParentContainer(IPVIdentifiable parent);
	public abstract IPVIdentifiable getParentContainer();
	/**
	 * Adapter lookup goes to the Eclipse adapter manager, which returns null when no registered
	 * factory supplies the requested type.
	 */
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	public abstract void fromObject(IPVIdentifiable object);
	public abstract void toXML(Node parent);
	public abstract void toXMLString(StringBuffer buffer);
	public abstract void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public abstract void toXMLStream(OutputStream stream) throws IOException;
	public abstract void toXMLStream(OutputStream stream, String encoding) throws IOException;
	public abstract void fromXML(Node pNode);
	/**
	 *
	 * Return true if the argument is an IPVIdentifiable and the unique identifiers (ID) of both objects
	 * are equal. If the identifiers are not set, return true if and only
	 * if this is the same object as the argument.
	 * 
	 */
	@Override
	public boolean equals(Object object) {
		// With no ID this is Object.equals, so only the same instance matches. With an ID, any
		// IPVIdentifiable with an equal ID matches.
		boolean ret = super.equals(object);
		if (this.getID() != null) {
			if (object instanceof IPVIdentifiable) {
				ret = this.getID().equals(((IPVIdentifiable) object).getID());
			} else {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 *
	 * Return the hash code for this instance which is based on the unique identifier
	 * of this object. If the unique identifier is not set, return the hash
	 * values for the object itself.
	 * 
	 */
	@Override
	public int hashCode() {
		// With no ID this is the identity hash. Set the ID before hashing, because setting it
		// switches the hash to the ID's hash.
		int ret = super.hashCode();
		if (this.getID() != null) {
			ret = this.getID().hashCode();
		}

		return ret;
	}
}
