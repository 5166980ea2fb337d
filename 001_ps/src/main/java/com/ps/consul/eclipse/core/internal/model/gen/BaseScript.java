/*
 * Declares a restrictable script with language and content strings and an optional type that has
 * has and unset companions. Its ID-based equality accepts only IPVScript instances.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVScript;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVScript}.
 */
public abstract class BaseScript extends BaseRestrictable implements IPVScript {
    public abstract String getLanguage();

    public abstract String setLanguage(String value);

    public abstract String getType();

    public abstract String setType(String value);

    public abstract boolean hasType();

    public abstract String unsetType();

    public abstract String getContent();

    public abstract String setContent(String value);

    /**
     * Replaces BaseRestrictable's broader result when an ID exists: the argument must be an
     * IPVScript with an equal ID.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVScript) {
                ret = getID().equals(((IPVScript) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int ret = super.hashCode();
        if (getID() != null) {
            ret = getID().hashCode();
        }
        return ret;
    }
}
