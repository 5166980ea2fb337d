/*
 * Clones model elements into a linked copy with prefixed IDs and names. createID maps every ID
 * except the source model's own to "<idprefix>:<id>", and accept prefixes non-empty names with
 * "<nameprefix>:" before Cloner handles the element. With addOrgRel set, an element whose entry ID
 * has no colon also gets ModelLogic.ensureRelationTo called with ps:references, ps:instanceOf, the
 * source model ID and that entry ID.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.visitor.Cloner;
import com.ps.xml.ID;

public class LinkedCloner extends Cloner {

    String m_IDPrefix;
    String m_NamePrefix;
	private ID m_MID = null;

	private boolean m_AddOrgRel = false;

    public LinkedCloner(String idprefix, String nameprefix, IPVModel model, boolean addOrgRel) {
        super();
        m_IDPrefix = idprefix;
        // An empty name prefix is stored as null, so accept skips renaming instead of writing
        // names like ":Base".
        m_NamePrefix = (nameprefix == null || nameprefix.equals("")) ? null : nameprefix;
        m_MID = model.getID();
        m_AddOrgRel  = addOrgRel;
    }

    protected ID createID(ID current) {
    	if ( current.equals(m_MID) ) {
    		return m_MID;
    	}
    	else {
    		return new ID(m_IDPrefix+":"+current.toString());
    	}
    }

    public int accept(IPVElement element) {
    	// Read before renaming and Cloner.accept, so the relation uses the ID the element had on
    	// entry.
    	ID oldID = element.getID();
        if ( m_NamePrefix != null && !element.getName().equals("") ) {
            ((Element)element).setName(m_NamePrefix+":"+element.getName());
        }
        int go = super.accept(element);
        // Example: entry ID "e42" gets the relation, while "m1:e42" holds a colon, counts as an
        // instance ID and is skipped.
        if ( m_AddOrgRel && !isInstanceID(oldID) ) {
        	ModelLogic.ensureRelationTo((Element)element, "ps:references", "ps:instanceOf", m_MID, oldID,true);
        }
        return go;
    }

	private boolean isInstanceID(ID oldID) {
		if ( oldID.toString().indexOf(":") != -1) {
			return true;
		}
		else {
			return false;
		}
	}

}
