package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.xml.ID;

import java.util.List;

public abstract class BaseCalculate 
	extends BaseValue
	implements IPVCalculate {
	 
	/**
	 * Empty hook that subclasses may override; the base class takes no action for either argument.
	 */
	public void refreshScript(IPVScript item, IPVScript old) {

	}

	public abstract IPVScript addScript(IPVScript script);
	public abstract IPVScript addScript(IPVScript script, IPVScript reference);
	public abstract void moveScript(IPVScript script, IPVScript reference);
	public abstract void moveupScript(IPVScript script);
	public abstract IPVScript remScript(IPVScript script);

	public abstract boolean hasScriptList();
	public abstract List<IPVScript> getScriptList();

	public abstract boolean hasScriptWithID(ID scriptID);
	public abstract IPVScript getScriptWithID(ID scriptID);
	public abstract IPVScript getFirstScript();
	 
	 
	/**
	 * Empty hook that subclasses may override; the base class takes no action for either argument.
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old) {

	}

	public abstract IPVDesc addDesc(IPVDesc desc);
	public abstract IPVDesc addDesc(IPVDesc desc, IPVDesc reference);
	public abstract void moveDesc(IPVDesc desc, IPVDesc reference);
	public abstract void moveupDesc(IPVDesc desc);
	public abstract IPVDesc remDesc(IPVDesc desc);

	public abstract boolean hasDescList();
	public abstract List<IPVDesc> getDescList();

	public abstract boolean hasDescWithID(ID descID);
	public abstract IPVDesc getDescWithID(ID descID);
	public abstract IPVDesc getFirstDesc();
	 
	/**
	 *
	 * Return true if the argument is an IPVCalculate and the unique identifiers (ID) of both objects
	 * are equal. If the identifiers are not set, return true if and only
	 * if this is the same object as the argument.
	 * 
	 */
	@Override
	public boolean equals(Object object) {
		// With no ID the superclass result stands; with an ID, any IPVCalculate with an equal ID
		// matches, whatever its concrete class.
		boolean ret = super.equals(object);
		if (this.getID() != null) {
			if (object instanceof IPVCalculate) {
				ret = this.getID().equals(((IPVCalculate) object).getID());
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
		// Matches equals: equal IDs give equal hashes. Set the ID before storing the object in a
		// hash set or map, because setting it changes the hash.
		int ret = super.hashCode();
		if (this.getID() != null) {
			ret = this.getID().hashCode();
		}

		return ret;
	}
}
