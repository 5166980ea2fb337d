package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;

import java.util.Iterator;
import java.util.List;

/**
 * This class contains static operations executed on a model.        
 *
 */


public class Operations
{
    

    /**
     * To be absolutely sure that we have the correct name of the element.
     * This will find the vname with the correct encoding and set it to the
     * new value. 
     * 
     * @param elem
     * @param name
     * @return  The vname.
     * 
     */
    public static VName setVName(Element elem, final String name)
    {
        VName vname = null;
        if(elem.hasVNameList())
        { 
            Iterator<IPVVName> idx = elem.getVNameList().iterator();
            // The search stops at the first match.
            while(vname == null && idx.hasNext())
            {
                IPVVName nobj = idx.next();
                // Only a vname with no language, utf-8 encoding and text/plain type is reused. Any
                // other vnames are left untouched.
                if(!nobj.hasLang() && "utf-8".equals(nobj.getEncoding()) && "text/plain".equals(nobj.getMimeType()))
                     vname = (VName) nobj;
            }
        }
        // When no vname matches, a new one is appended to the element.
        if(vname == null)
        {
            vname = new VName();
            elem.addVName(vname);
        }
        // Encoding and mime type are set for both paths, so a newly created vname also satisfies
        // the rule used by the search above.
        vname.setEncoding("utf-8");
        vname.setMimeType("text/plain");
        vname.setContent(name);
        return vname;
    }
    
    
    /**
     * Set the the value of the specified property. The property will be created
     * if it does not exist.
     * 
     * @param elem
     * @param name
     * @param value
     * @return  The property
     */
    public static Property setStringPropertyValue(Element elem, String name, String value)
    {
        return setPropertyValue(elem, name, "ps:string", value);
    }

    /**
     * Set the the value of the specified property. The property will be created
     * if it does not exist.
     * 
     * @param elem
     * @param name
     * @param type
     * @param value
     * @return  The property
     */
    public static Property setPropertyValue(Element elem, String name, String type, String value)
    {
        // The property is looked up by name, and an existing one is overwritten in place. Whatever
        // flags and type it had before are replaced by the values below.
        Property prop = (Property) elem.getPropertyWithName(name);
        if(prop == null)
        {
            prop = new Property();
            elem.addProperty(prop);
        }
        prop.setName(name);
        prop.setFixed(true);
        prop.setInheritable(false);
        prop.setInvisible(false);
        prop.setType(type);
        // Only the first constant receives the value. Any further constants are kept as they were.
        Constant con = (Constant) prop.getFirstConstant();
        if(con == null)
        {
            con = new Constant();
            prop.addConstant(con);
        }
        // The constant's type follows the property type set just above.
        con.setType(prop.getType());
        con.setContent(value);
        return prop;
    }

    /**
     * Will add the specified <code>target</code> to the relation of type 
     * <code>klass</code> and <code>type</code>
     * 
     * @param elem
     * @param klass
     * @param type
     * @param target
     * @return  The added target.
     */
    public static Target addRelationTarget(Element elem, String klass, String type, String target)
    {
        Target    res = null;
        Relation  rel = null;
        List<IPVRelation> rellist = ModelLogic.getRelationsOfKlassWithType(elem, klass, type);
        // The first relation matching klass and type is reused. Otherwise a Relations container
        // for klass is created if missing, and a new relation is added to it.
        if(rellist.size() > 0)
        {
            rel = (Relation) rellist.get(0);
        }
        else
        {
           Relations rels = (Relations) elem.getRelationsWithKlass(klass);
           if(rels == null)
           {
               rels = new Relations(new ID(), klass);
               elem.addRelations(rels);
           }
           rel = new Relation(new ID(), null, null, type, null);
           rels.addRelation(rel);
        }
        // A new target is added on every call. Existing targets on the relation are not checked
        // for the same value.
        res = new Target(new ID(), null, target);
        rel.addTarget(res);

        return res;        
    }

    /**
     * Will add a target pointing to <code>dest</code> to the relation of type 
     * <code>klass</code> and <code>type</code>
     * 
     * @param elem
     * @param klass
     * @param type
     * @param dest
     * @return  The added target.
     */
    public static Target addRelationTarget(Element elem, String klass, String type, IPVElement dest)
    {
        // dest must belong to a model, because the target string is built from the model's ID and
        // the element's ID.
        if(dest.getModelContainer() == null)
            throw new IllegalArgumentException("Element 'dest' has no model.");
        
        final String target = TargetResolver.createTarget(dest.getModelContainer().getID(), dest.getID());
        
        return addRelationTarget(elem, klass, type, target);
    }

    /**
     * Will create a new RestSet with a single {@link com.ps.consul.eclipse.core.model.pv.data.Restriction} holding a single
     * {@link com.ps.consul.eclipse.core.model.pv.data.Script} with <code>code</code>.
     * <p>
     * The script will not be attached to the {@link com.ps.consul.eclipse.core.model.IPVModel}, this must be done
     * by the caller.
     * 
     * @param code
     * @param lang
     * @return  The RestSet
     */
    public static RestSet makeRestriction(String code, String lang)
    {
           // Every part receives a fresh ID, and the script's type is ps:boolean.
           RestSet rset = new RestSet(new ID(), null, false);
           Restriction rest = new Restriction(new ID(), null, null);
           Script script = new Script(new ID(), null, lang, "ps:boolean", code);
           rest.addScript(script);
           rset.addRestriction(rest);
           return rset;
    }

    /**
     * This will create a new  {@link com.ps.consul.eclipse.core.model.pv.data.Element} with a given class and type.
     * <p>
     * <b>Note:</b> The element will not be added to a model, this must be done by 
     * the caller.
     * 
     * @param klass
     * @param type
     * @return  The new element
     */
    public static Element makeElement(String klass, String type)
    {
        Element e = new Element();
        e.setKlass(klass);
        e.setType(type);
        return e;
    }

}
