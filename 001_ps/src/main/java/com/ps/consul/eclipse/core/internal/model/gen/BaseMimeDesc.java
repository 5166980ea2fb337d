package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVMimeDesc;

public abstract class BaseMimeDesc 
	extends BaseRestrictable
	implements IPVMimeDesc {
	 
	/**
	 * Of these fields only mimeType has no has or unset method; lang, encoding and content can be
	 * left unset.
	 */
	public abstract String getMimeType();
	public abstract String setMimeType(String mimeType);
	 
	public abstract String getLang();
	public abstract String setLang(String lang);
	public abstract boolean hasLang();
	public abstract String unsetLang();
	
	public abstract String getEncoding();
	public abstract String setEncoding(String encoding);
	public abstract boolean hasEncoding();
	public abstract String unsetEncoding();
	
	public abstract String getContent();
	public abstract String setContent(String content);
	public abstract boolean hasContent();
	public abstract String unsetContent();
	
	/**
	 *
	 * Return true if the argument is an IPVMimeDesc and the unique identifiers (ID) of both objects
	 * are equal. If the identifiers are not set, return true if and only
	 * if this is the same object as the argument.
	 * 
	 */
	@Override
	public boolean equals(Object object) {
		// With no ID the superclass result stands; with an ID, any IPVMimeDesc with an equal ID
		// matches.
		boolean ret = super.equals(object);
		if (this.getID() != null) {
			if (object instanceof IPVMimeDesc) {
				ret = this.getID().equals(((IPVMimeDesc) object).getID());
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
		// Matches equals: equal IDs give equal hashes. Set the ID before hashing the object,
		// because setting it changes the hash.
		int ret = super.hashCode();
		if (this.getID() != null) {
			ret = this.getID().hashCode();
		}

		return ret;
	}
}
