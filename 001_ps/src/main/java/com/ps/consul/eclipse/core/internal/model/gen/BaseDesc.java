package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;

public abstract class BaseDesc 
	extends BaseMimeDesc
	implements IPVDesc {
	 
	/**
	 *
	 * Return true if the argument is an IPVDesc and the unique identifiers (ID) of both objects
	 * are equal. If the identifiers are not set, return true if and only
	 * if this is the same object as the argument.
	 * 
	 */
	@Override
	public boolean equals(Object object) {
		// With no ID the superclass result stands; with an ID, any IPVDesc with an equal ID
		// matches.
		boolean ret = super.equals(object);
		if (this.getID() != null) {
			if (object instanceof IPVDesc) {
				ret = this.getID().equals(((IPVDesc) object).getID());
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
		// Matches equals. Set the ID before hashing the object, because setting it changes the
		// hash.
		int ret = super.hashCode();
		if (this.getID() != null) {
			ret = this.getID().hashCode();
		}

		return ret;
	}
}
