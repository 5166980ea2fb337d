/*
 * Copies a Consul model node and its subtree, giving every visited node a freshly made ID and
 * recording which old ID became which new one. The static clone method drives one shared instance:
 * it clears the inherited copy result, visits the node, then reads the result back through
 * getClone. The type-specific accept methods all follow one pattern. They let the parent Copier do
 * the copying, then set the new ID on the copy when the node is the root, or on the visited node
 * itself otherwise. For non-root nodes they first take a factory-built snapshot and afterwards
 * pass it, with the updated node, to the parent container's refresh method.
 */
package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Visitor to make a Consul model clean copy with new identifiers...
 */
public class Cloner extends Copier
{
	/**
	 * Keyed by the ID a node has when visited, valued by the ID it receives; clone does not clear
	 * it, so entries from earlier calls on the shared instance stay, and a repeated old ID
	 * overwrites its entry.
	 */
	private final Map<ID, ID> m_IDMapping = new HashMap<ID, ID>();

	/**
	 * Lazily created shared instance; its per-call state is the inherited copy result and the ID
	 * map.
	 */
	private static Cloner m_Default = null;

	/**
	 * Not synchronized itself, but its only caller is clone, which is static synchronized and so
	 * serialises creation and use of the shared instance.
	 */
	private static Cloner getDefault()
	{
		if (m_Default == null) m_Default = new Cloner();
		return m_Default;
	}

	/** Clones (returns) the copy of any supported instance of the Consul model
	 * 
	 * @param model
	 *            any supported instance of the Consul model
	 * @return the copied instance of the Consul model (different ID) */
	public static synchronized IPVIdentifiable clone(IPVIdentifiable model)
	{
		Cloner cloner = Cloner.getDefault();
		// Clearing the inherited result makes super.getCopy() null, which is how the first accept
		// reached recognises the root and takes the copy instead of the given node.
		cloner.m_Copy = null;
		// Goes through the IPVIdentifiable dispatcher, so a node of a type it does not list is not
		// copied and getClone may then return null.
		cloner.accept(model);
		IPVIdentifiable tmp = cloner.getClone();
		// Reset again so the shared instance does not keep a reference to the returned clone until
		// the next call.
		cloner.m_Copy = null;
		return tmp;
	}

	/** @return always null; the result of a clone is returned by getClone() */
	@Override
	public IPVIdentifiable getCopy()
	{
		// Overridden so callers of the Copier API cannot read the result mid-clone; code here
		// reads it with super.getCopy() instead.
		return null;
	}

	/** @return the clone... */
	public IPVIdentifiable getClone()
	{
		return super.getCopy();
	}

	/** @return the mapping of old IDs versus new IDs... */
	public Map<ID, ID> getIDMapping()
	{
		return m_IDMapping;
	}

	/** Creates a new ID to replace the given one
	 * 
	 * @param id
	 *            current ID
	 * @return newly created ID */
	protected ID createID(ID id)
	{
		// Ignores the old ID and always returns a new ID; subclasses may override this to derive
		// the replacement from the given ID.
		return new ID();
	}

	@Override
	public int accept(IPVIdentifiable identifiable)
	{
		// The default when no listed type matches, so unknown nodes are passed over without
		// copying or renaming.
		int go = VISIT_CHILDS;
		// The first matching instanceof wins, so a node implementing several of these interfaces
		// is handled as the earliest one in this chain, IPVModel first.
		if (identifiable instanceof IPVModel)
			go = accept((IPVModel) identifiable);
		else if (identifiable instanceof IPVRestSet)
			go = accept((IPVRestSet) identifiable);
		else if (identifiable instanceof IPVRestriction)
			go = accept((IPVRestriction) identifiable);
		else if (identifiable instanceof IPVElement)
			go = accept((IPVElement) identifiable);
		else if (identifiable instanceof IPVVName)
			go = accept((IPVVName) identifiable);
		else if (identifiable instanceof IPVRelations)
			go = accept((IPVRelations) identifiable);
		else if (identifiable instanceof IPVRelation)
			go = accept((IPVRelation) identifiable);
		else if (identifiable instanceof IPVTarget)
			go = accept((IPVTarget) identifiable);
		else if (identifiable instanceof IPVProperty)
			go = accept((IPVProperty) identifiable);
		else if (identifiable instanceof IPVConstant)
			go = accept((IPVConstant) identifiable);
		else if (identifiable instanceof IPVCalculate)
			go = accept((IPVCalculate) identifiable);
		else if (identifiable instanceof IPVScript)
			go = accept((IPVScript) identifiable);
		else if (identifiable instanceof IPVDesc)
			go = accept((IPVDesc) identifiable);
		return go;
	}

	@Override
	public int accept(IPVRestrictable restrictable)
	{
		// Same dispatch chain and order as the IPVIdentifiable variant, so a node is handled
		// identically whichever overload the traversal calls.
		int go = VISIT_CHILDS;
		if (restrictable instanceof IPVModel)
			go = accept((IPVModel) restrictable);
		else if (restrictable instanceof IPVRestSet)
			go = accept((IPVRestSet) restrictable);
		else if (restrictable instanceof IPVRestriction)
			go = accept((IPVRestriction) restrictable);
		else if (restrictable instanceof IPVElement)
			go = accept((IPVElement) restrictable);
		else if (restrictable instanceof IPVVName)
			go = accept((IPVVName) restrictable);
		else if (restrictable instanceof IPVRelations)
			go = accept((IPVRelations) restrictable);
		else if (restrictable instanceof IPVRelation)
			go = accept((IPVRelation) restrictable);
		else if (restrictable instanceof IPVTarget)
			go = accept((IPVTarget) restrictable);
		else if (restrictable instanceof IPVProperty)
			go = accept((IPVProperty) restrictable);
		else if (restrictable instanceof IPVConstant)
			go = accept((IPVConstant) restrictable);
		else if (restrictable instanceof IPVCalculate)
			go = accept((IPVCalculate) restrictable);
		else if (restrictable instanceof IPVScript)
			go = accept((IPVScript) restrictable);
		else if (restrictable instanceof IPVDesc)
			go = accept((IPVDesc) restrictable);
		return go;
	}

	@Override
	public int accept(IPVNameable nameable)
	{
		// Same dispatch again for nodes reached as nameables.
		int go = VISIT_CHILDS;
		if (nameable instanceof IPVModel)
			go = accept((IPVModel) nameable);
		else if (nameable instanceof IPVRestSet)
			go = accept((IPVRestSet) nameable);
		else if (nameable instanceof IPVRestriction)
			go = accept((IPVRestriction) nameable);
		else if (nameable instanceof IPVElement)
			go = accept((IPVElement) nameable);
		else if (nameable instanceof IPVVName)
			go = accept((IPVVName) nameable);
		else if (nameable instanceof IPVRelations)
			go = accept((IPVRelations) nameable);
		else if (nameable instanceof IPVRelation)
			go = accept((IPVRelation) nameable);
		else if (nameable instanceof IPVTarget)
			go = accept((IPVTarget) nameable);
		else if (nameable instanceof IPVProperty)
			go = accept((IPVProperty) nameable);
		else if (nameable instanceof IPVConstant)
			go = accept((IPVConstant) nameable);
		else if (nameable instanceof IPVCalculate)
			go = accept((IPVCalculate) nameable);
		else if (nameable instanceof IPVScript)
			go = accept((IPVScript) nameable);
		else if (nameable instanceof IPVDesc)
			go = accept((IPVDesc) nameable);
		return go;
	}

	@Override
	public int accept(IPVModel consulmodel)
	{
		// True only for the first node visited after clone cleared the result, that is, the root
		// of the clone.
		boolean original = super.getCopy() == null;
		// The parent Copier does the actual copying; its return value is passed back unchanged to
		// steer the traversal.
		int go = super.accept(consulmodel);
		// The ID is read after copying but before setID, so the map key is the node's ID as
		// visited.
		ID id = createID(consulmodel.getID());
		m_IDMapping.put(consulmodel.getID(), id);
		// For the root the new ID goes onto the copy, not the source; a model has no container, so
		// unlike the other types there is no snapshot or refresh.
		if (original) consulmodel = (IPVModel) super.getCopy();
		((ConsulModel) consulmodel).setID(id);
		return go;
	}

	@Override
	public int accept(IPVRestSet restset)
	{
		// Same pattern as the model case, plus container bookkeeping for nodes below the root.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		RestSet old = null;
		if (!original)
		{
			// The root needs no refresh since its copy has no container yet; only nested nodes
			// look one up.
			container = restset.getParentContainer();
			if (container != null)
				old = ((RestSet) restset).getFactory().newRestSet(restset);
		}
		// The snapshot above is taken before this call and before setID, so it is built from the
		// node as it was.
		int go = super.accept(restset);
		ID id = createID(restset.getID());
		m_IDMapping.put(restset.getID(), id);
		// Example: cloning a rest set with ID a makes original true, maps a to a new ID b, and
		// sets b on the copy; no refresh follows.
		if (original) restset = (IPVRestSet) super.getCopy();
		((RestSet) restset).setID(id);
		// Only a ConsulModel container is told; for any other container the new ID is set but
		// nothing is refreshed.
		if (!original && container != null && container instanceof ConsulModel)
			((ConsulModel) container).refreshRestSet(restset, old);
		return go;
	}

	@Override
	public int accept(IPVRestriction restriction)
	{
		// Restrictions are refreshed only inside a RestSet container.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Restriction old = null;
		if (!original)
		{
			container = restriction.getParentContainer();
			if (container != null)
				old = ((Restriction) restriction).getFactory().newRestriction(restriction);
		}
		int go = super.accept(restriction);
		ID id = createID(restriction.getID());
		m_IDMapping.put(restriction.getID(), id);
		if (original) restriction = (IPVRestriction) super.getCopy();
		((Restriction) restriction).setID(id);
		if (!original && container != null && container instanceof RestSet)
			((RestSet) container).refreshRestriction(restriction, old);
		return go;
	}

	@Override
	public int accept(IPVElement element)
	{
		// Elements follow the same pattern; their container refresh is done only by a ConsulModel.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Element old = null;
		if (!original)
		{
			container = element.getParentContainer();
			if (container != null)
				old = ((Element) element).getFactory().newElement(element);
		}
		int go = super.accept(element);
		ID id = createID(element.getID());
		m_IDMapping.put(element.getID(), id);
		if (original) element = (IPVElement) super.getCopy();
		((Element) element).setID(id);
		if (!original && container != null && container instanceof ConsulModel)
			((ConsulModel) container).refreshElement(element, old);
		return go;
	}

	@Override
	public int accept(IPVVName vname)
	{
		// Virtual names are refreshed only when their container is an Element.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		VName old = null;
		if (!original)
		{
			container = vname.getParentContainer();
			if (container != null) old = ((VName) vname).getFactory().newVName(vname);
		}
		int go = super.accept(vname);
		ID id = createID(vname.getID());
		m_IDMapping.put(vname.getID(), id);
		if (original) vname = (IPVVName) super.getCopy();
		((VName) vname).setID(id);
		if (!original && container != null && container instanceof Element)
			((Element) container).refreshVName(vname, old);
		return go;
	}

	@Override
	public int accept(IPVRelations relations)
	{
		// Relations groups also report only to an Element container.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Relations old = null;
		if (!original)
		{
			container = relations.getParentContainer();
			if (container != null)
				old = ((Relations) relations).getFactory().newRelations(relations);
		}
		int go = super.accept(relations);
		ID id = createID(relations.getID());
		m_IDMapping.put(relations.getID(), id);
		if (original) relations = (IPVRelations) super.getCopy();
		((Relations) relations).setID(id);
		if (!original && container != null && container instanceof Element)
			((Element) container).refreshRelations(relations, old);
		return go;
	}

	@Override
	public int accept(IPVRelation relation)
	{
		// A single relation is refreshed only within a Relations container.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Relation old = null;
		if (!original)
		{
			container = relation.getParentContainer();
			if (container != null)
				old = ((Relation) relation).getFactory().newRelation(relation);
		}
		int go = super.accept(relation);
		ID id = createID(relation.getID());
		m_IDMapping.put(relation.getID(), id);
		if (original) relation = (IPVRelation) super.getCopy();
		((Relation) relation).setID(id);
		if (!original && container != null && container instanceof Relations)
			((Relations) container).refreshRelation(relation, old);
		return go;
	}

	@Override
	public int accept(IPVTarget target)
	{
		// Targets report only to a Relation container.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Target old = null;
		if (!original)
		{
			container = target.getParentContainer();
			if (container != null)
				old = ((Target) target).getFactory().newTarget(target);
		}
		int go = super.accept(target);
		ID id = createID(target.getID());
		m_IDMapping.put(target.getID(), id);
		if (original) target = (IPVTarget) super.getCopy();
		((Target) target).setID(id);
		if (!original && container != null && container instanceof Relation)
			((Relation) container).refreshTarget(target, old);
		return go;
	}

	@Override
	public int accept(IPVProperty property)
	{
		// A property can sit in several kinds of container, so the refresh below branches on the
		// container type.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Property old = null;
		if (!original)
		{
			container = property.getParentContainer();
			if (container != null)
				old = ((Property) property).getFactory().newProperty(property);
		}
		int go = super.accept(property);
		ID id = createID(property.getID());
		m_IDMapping.put(property.getID(), id);
		if (original) property = (IPVProperty) super.getCopy();
		((Property) property).setID(id);
		// Checked in order ConsulModel, Restriction, Element, Relation; a property in any other
		// container keeps its new ID with no refresh.
		if (!original && container != null)
			if (container instanceof ConsulModel)
				((ConsulModel) container).refreshProperty(property, old);
			else if (container instanceof Restriction)
				((Restriction) container).refreshProperty(property, old);
			else if (container instanceof Element)
				((Element) container).refreshProperty(property, old);
			else if (container instanceof Relation) ((Relation) container).refreshProperty(property, old);
		return go;
	}

	@Override
	public int accept(IPVValue value)
	{
		// Only the two value kinds are routed; any other IPVValue is neither copied nor renamed.
		int go = VISIT_CHILDS;
		if (value instanceof IPVConstant)
			go = accept((IPVConstant) value);
		else if (value instanceof IPVCalculate) go = accept((IPVCalculate) value);
		return go;
	}

	@Override
	public int accept(IPVConstant constant)
	{
		// Constants are refreshed only inside a Property container.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Constant old = null;
		if (!original)
		{
			container = constant.getParentContainer();
			if (container != null)
				old = ((Constant) constant).getFactory().newConstant(constant);
		}
		int go = super.accept(constant);
		ID id = createID(constant.getID());
		m_IDMapping.put(constant.getID(), id);
		if (original) constant = (IPVConstant) super.getCopy();
		((Constant) constant).setID(id);
		if (!original && container != null && container instanceof Property)
			((Property) container).refreshConstant(constant, old);
		return go;
	}

	@Override
	public int accept(IPVCalculate calculate)
	{
		// Calculations, like constants, report only to a Property container.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Calculate old = null;
		if (!original)
		{
			container = calculate.getParentContainer();
			if (container != null)
				old = ((Calculate) calculate).getFactory().newCalculate(calculate);
		}
		int go = super.accept(calculate);
		ID id = createID(calculate.getID());
		m_IDMapping.put(calculate.getID(), id);
		if (original) calculate = (IPVCalculate) super.getCopy();
		((Calculate) calculate).setID(id);
		if (!original && container != null && container instanceof Property)
			((Property) container).refreshCalculate(calculate, old);
		return go;
	}

	@Override
	public int accept(IPVScript script)
	{
		// Scripts can belong to a Restriction or a Calculate; other containers get no refresh.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Script old = null;
		if (!original)
		{
			container = script.getParentContainer();
			if (container != null)
				old = ((Script) script).getFactory().newScript(script);
		}
		int go = super.accept(script);
		ID id = createID(script.getID());
		m_IDMapping.put(script.getID(), id);
		if (original) script = (IPVScript) super.getCopy();
		((Script) script).setID(id);
		if (!original && container != null)
			if (container instanceof Restriction)
				((Restriction) container).refreshScript(script, old);
			else if (container instanceof Calculate)
				((Calculate) container).refreshScript(script, old);
		return go;
	}

	@Override
	public int accept(IPVDesc desc)
	{
		// Descriptions have the widest set of possible containers of all the node types here.
		boolean original = super.getCopy() == null;
		IPVIdentifiable container = null;
		Desc old = null;
		if (!original)
		{
			container = desc.getParentContainer();
			if (container != null) old = ((Desc) desc).getFactory().newDesc(desc);
		}
		int go = super.accept(desc);
		ID id = createID(desc.getID());
		m_IDMapping.put(desc.getID(), id);
		if (original) desc = (IPVDesc) super.getCopy();
		((Desc) desc).setID(id);
		// Tried in order ConsulModel, Restriction, Element, Relation, Property, Calculate; the
		// first match receives the renamed node and its snapshot.
		if (!original && container != null)
			if (container instanceof ConsulModel)
				((ConsulModel) container).refreshDesc(desc, old);
			else if (container instanceof Restriction)
				((Restriction) container).refreshDesc(desc, old);
			else if (container instanceof Element)
				((Element) container).refreshDesc(desc, old);
			else if (container instanceof Relation)
				((Relation) container).refreshDesc(desc, old);
			else if (container instanceof Property)
				((Property) container).refreshDesc(desc, old);
			else if (container instanceof Calculate) ((Calculate) container).refreshDesc(desc, old);
		return go;
	}
}
