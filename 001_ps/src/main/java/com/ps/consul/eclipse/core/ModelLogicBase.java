/*
 * Static helpers over the PV model tree: they print type hierarchies to standard output, walk
 * elements, properties, relations and targets, compare types by inheritance, build models from XML
 * nodes, and edit descriptions, names and relations. getItemForChange and getUpdatedItem both turn
 * an item into its ID path with getParentAnchorList, resolve the first ID to an anchor container,
 * and then descend one ID at a time through getChildren. getElementPosition caches each element's
 * 1-based position among its parent's ordered children in the shared m_ElementLevelMap. On first
 * use for a model it registers m_LevelUpdater, which evicts cached positions around relation
 * changes, and m_StateListener, which forgets the model once it is finalized.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.model.TargetRelationCacheObject;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.container.Descriptable;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeAttribute;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.IDSet;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelLogicBase {

	/**
	 * Prints one line per type as typeClass.type, followed by its base type in parentheses, in the
	 * iteration order of getTypes.
	 */
	public static void printTypes(TypeModel model) {
		Collection<Type> types = model.getTypes();
		Iterator<Type> iter = types.iterator();
		while (iter.hasNext()) {
			Type t = iter.next();
			System.out.println(t.getTypeClass() + "." + t + "\t(" + t.getBaseType() + ")");
		}
	}

	public static void printSubTypes(TypeModel model, boolean details) {
		// The type with identifier "type" in type class "type" is taken as the root of the
		// hierarchy that is dumped.
		Type t = model.getType("type", "type");
		printSubTypes("", t, details);
	}

	/**
	 * Prints the type and then recurses depth-first into each direct derived type with two more
	 * spaces of indent, so nesting depth shows as indentation.
	 */
	private static void printSubTypes(String indent, Type type, boolean details) {
		printType(indent, type, details);
		Set<Type> types = type.getDirectDerivedTypes();
		Iterator<Type> iter = types.iterator();
		while (iter.hasNext()) {
			Type t = iter.next();
			printSubTypes(indent + "  ", t, details);
		}
	}

	private static void printType(String indent, Type type, boolean details) {
		System.out.println(indent + "Type: " + type.getIdentifier());

		// The identifier line is always printed; each detail section below appears only when
		// details is set and that section is non-empty.
		if (details) {
			if (type.getDescription() != null && type.getDescription().length() > 0)
				System.out.println(indent + "  Desc    : " + type.getDescription());

			Set<TypeAttribute> attrs = type.getAttributes();
			if (!attrs.isEmpty()) {
				System.out.println(indent + "  Attr    :");
				Iterator<TypeAttribute> iter = attrs.iterator();
				while (iter.hasNext()) {
					TypeAttribute ta = iter.next();
					printTypeAttribute(indent + "    ", ta);
				}
			}

			List<String> literals = type.getLiterals();
			if (!literals.isEmpty()) {
				System.out.print(indent + "  Literals: ");
				for (int i = 0; i < literals.size(); i++) {
					String literal = literals.get(i);
					// A separator follows every literal except the last, e.g. [a, b, c] prints "a,
					// b, c".
					System.out.print("" + literal + (i < literals.size() - 1 ? ", " : ""));
				}
				System.out.println();
			}

			Set<String> properties = type.getProperties();
			if (!properties.isEmpty()) {
				System.out.print(indent + "  Properties: ");
				Iterator<String> iter = properties.iterator();
				while (iter.hasNext()) {
					String prop = iter.next();
					// hasNext() is checked after next() to pick the separator, so no trailing
					// comma follows the last property.
					System.out.print("" + prop + (iter.hasNext() ? ", " : ""));
				}
				System.out.println();
			}

			Map<String, HashSet<String>> relations = type.getRelations();
			if (!relations.isEmpty()) {
				System.out.println(indent + "  Relations:");
				Iterator<String> iter = relations.keySet().iterator();
				while (iter.hasNext()) {
					String relName = iter.next();
					HashSet<String> relType = relations.get(relName);
					// Each relation name is printed with its set of type names in HashSet.toString
					// form.
					System.out.println(indent + "    " + relName + " -> " + relType);
				}
			}
		}
	}

	/**
	 * Prints name, optional description, optional attribute properties and the value type of one
	 * attribute, indented under its type.
	 */
	private static void printTypeAttribute(String indent, TypeAttribute ta) {
		System.out.println(indent + "Attribute  : " + ta.getName());
		if (ta.getDescription() != null && ta.getDescription().length() > 0)
			System.out.println(indent + "  Desc       : " + ta.getDescription());

		Set<String> properties = ta.getProperties();
		if (!properties.isEmpty()) {
			System.out.print(indent + "  Attribute Properties: ");
			Iterator<String> iter = properties.iterator();
			while (iter.hasNext()) {
				String prop = iter.next();
				System.out.print("" + prop + (iter.hasNext() ? ", " : ""));
			}
			System.out.println();
		}
		// "none" is printed when the attribute has no value type.
		System.out.println(
				indent + "  VType      : " + (ta.getValueType() != null ? ta.getValueType().getIdentifier() : "none"));
	}

	/**
	 * Collects child and its ancestors through getParent, stopping at the first IPVElement, and
	 * returns them root-first because each entry is inserted at index 0. For example, an item C
	 * whose parent B sits under element A gives [A, B, C]. If getParent yields null, that null is
	 * still inserted at the front before the loop ends.
	 */
	public static IPVIdentifiable[] getParentList(IPVIdentifiable child) {
		Vector<IPVIdentifiable> tmp = new Vector<IPVIdentifiable>();
		IPVIdentifiable i = child;
		tmp.add(0, i);
		while (i != null && !(i instanceof IPVElement)) {
			i = getParent(i);
			tmp.add(0, i);
		}

		return tmp.toArray(new IPVRestrictable[tmp.size()]);
	}

	/**
	 * Creates a list of IDs of all containers that the item is currently element of
	 * and the ID of the item itself.
	 * 
	 * @param item
	 * @return
	 */
	public static List<ID> getParentAnchorList(IPVIdentifiable item) {
		// IDs are prepended while climbing getParentContainer, so the list runs from the outermost
		// container below the model down to the item itself. The model's own ID is never included.
		// For C inside B inside A inside the model, the list is [A, B, C]; a null item gives an
		// empty list.
		List<ID> result = new LinkedList<ID>();
		while (item != null && !(item instanceof IPVModel)) {
			result.add(0, item.getID());
			item = item.getParentContainer();
		}

		return result;
	}

	/**
	 * Returns the defining containers for the change operation of the item linked
	 * with the ID
	 * 
	 * @param operation
	 * @param itemID
	 * @return
	 */
	private static IPVIdentifiable getEditAnchor(ModelOperation operation, ID itemID) {
		// Tries the ID as a constraint set, then as a restriction set, element, property and
		// description, and asks the operation for an editable counterpart of the first match. Each
		// later lookup runs only while result is still null, so a change call that returns null
		// falls through to the next kind. A CoreException is logged, and whatever result was
		// reached by then, usually null, is returned.
		IPVIdentifiable result = null;
		IPVModel model = operation.getModel();

		IPVRestSet restSet = model.getConstraintSetWithID(itemID);
		if (restSet == null)
			restSet = model.getRestrictionSetWithID(itemID);

		try {
			if (restSet != null) {
				result = operation.changeRestSet(restSet);
			}

			if (result == null) {
				IPVElement e = model.getElementWithID(itemID);
				if (e != null)
					result = operation.changeElement(e);
			}

			if (result == null) {
				IPVProperty prop = model.getPropertyWithID(itemID);
				if (prop != null)
					result = operation.changeProperty(prop);
			}

			if (result == null) {
				IPVDesc desc = model.getDescWithID(itemID);
				if (desc != null)
					result = operation.changeDescription(desc);
			}
		} catch (CoreException ce) {
			Logger.log(ce);
		}
		return result;
	}

	/**
	 * Returns the defining containers of the model for the item linked with the ID
	 * 
	 * @param model
	 * @param itemID
	 * @return
	 */
	public static IPVIdentifiable getUpdateAnchor(IPVModel model, ID itemID) {
		// Uses the same lookup order as getEditAnchor but returns the model's own object directly,
		// without going through a ModelOperation; the result is null if the ID matches none.
		IPVIdentifiable result = model.getConstraintSetWithID(itemID);
		if (result == null)
			result = model.getRestrictionSetWithID(itemID);

		if (result == null) {
			result = model.getElementWithID(itemID);
		}

		if (result == null) {
			result = model.getPropertyWithID(itemID);
		}

		if (result == null) {
			result = model.getDescWithID(itemID);
		}

		return result;
	}

	/**
	 * Adds all values to the map, keyed by their ID.
	 * 
	 * @param target      map that is updated
	 * @param values      source list of values that is added to map
	 */
	private static void addAll(Map<ID, IPVIdentifiable> target, List<? extends IPVIdentifiable> values) {
		// An entry with an ID already in the map replaces the earlier value; in a LinkedHashMap
		// the key keeps its original insertion position.
		Iterator<? extends IPVIdentifiable> idx = values.iterator();
		while (idx.hasNext()) {
			IPVIdentifiable identifiable = idx.next();
			target.put(identifiable.getID(), identifiable);
		}
	}

	/**
	 * Each container interface is checked independently rather than with else-if, so an object
	 * implementing several of them contributes the children of each, in the order of the checks
	 * below. The LinkedHashMap keeps that order for callers, and a null parent matches no check
	 * and gives an empty map.
	 */
	public static Map<ID, IPVIdentifiable> getChildren(IPVIdentifiable parent) {
		Map<ID, IPVIdentifiable> result = new LinkedHashMap<ID, IPVIdentifiable>();

		if (parent instanceof IPVElement) {
			IPVElement e = (IPVElement) parent;
			addAll(result, e.getRelationsList());
			addAll(result, e.getVNameList());
		}

		if (parent instanceof IPVRelations) {
			IPVRelations r = (IPVRelations) parent;
			addAll(result, r.getRelationList());
		}

		if (parent instanceof IPVDescriptable) {
			IPVDescriptable d = (IPVDescriptable) parent;
			addAll(result, d.getDescList());
		}

		if (parent instanceof IPVPropertyContainer) {
			IPVPropertyContainer c = (IPVPropertyContainer) parent;
			addAll(result, c.getPropertyList());
		}

		if (parent instanceof IPVRelation) {
			IPVRelation rel = (IPVRelation) parent;
			addAll(result, rel.getTargetList());
		}

		if (parent instanceof IPVProperty) {
			IPVProperty p = (IPVProperty) parent;
			addAll(result, p.getValueList());
		}

		if (parent instanceof IPVScriptContainer) {
			IPVScriptContainer c = (IPVScriptContainer) parent;
			addAll(result, c.getScriptList());
		}

		if (parent instanceof IPVRestSet) {
			IPVRestSet r = (IPVRestSet) parent;
			addAll(result, r.getRestrictionList());
		}

		if (parent instanceof IPVModel) {
			IPVModel m = (IPVModel) parent;

			addAll(result, m.getConstraintSetList());
			addAll(result, m.getRestSetList());
			addAll(result, m.getElementList());
		}
		return result;
	}

	/**
	 * Searches the current version of the item which can be changed and returns it.
	 * 
	 * @param operation
	 * @param readonly
	 * @return
	 */
	public static IPVIdentifiable getItemForChange(ModelOperation operation, IPVIdentifiable readonly) {
		// Resolves the first ID through getEditAnchor to an editable container, then looks up each
		// remaining ID among the children of the object reached so far. If a step finds no child,
		// result becomes null; the next getChildren(null) returns an empty map, so null is carried
		// through to the end.
		IPVIdentifiable result = null;

		List<ID> idList = getParentAnchorList(readonly);

		Iterator<ID> idx = idList.iterator();
		result = getEditAnchor(operation, (idx.hasNext() ? idx.next() : null));

		Map<ID, IPVIdentifiable> children = null;
		while (idx.hasNext()) {
			children = getChildren(result);
			result = children.get(idx.next());
		}

		return result;
	}

	/**
	 * Performs the same walk as getItemForChange, but against the object's own model through
	 * getUpdateAnchor, returning the instance the model currently holds under the same ID path.
	 */
	public static IPVIdentifiable getUpdatedItem(IPVIdentifiable object) {
		IPVIdentifiable result = null;

		IPVModel model = object.getModelContainer();
		List<ID> idList = getParentAnchorList(object);

		Iterator<ID> idx = idList.iterator();
		result = getUpdateAnchor(model, (idx.hasNext() ? idx.next() : null));

		Map<ID, IPVIdentifiable> children = null;
		while (idx.hasNext()) {
			children = getChildren(result);
			result = children.get(idx.next());
		}

		return result;
	}

	/**
	 * Elements resolve their parent through the model by parent ID, and properties count only when
	 * their container is IPVRestrictable. Values return their container, while relations skip the
	 * IPVRelations level and return the owning element. Any other type, or a failed lookup, yields
	 * null.
	 */
	public static IPVIdentifiable getParent(IPVIdentifiable child) {
		IPVIdentifiable result = null;
		if (child instanceof IPVElement) {
			IPVElement e = (IPVElement) child;
			// hasElementWithID guards the lookup, so an element whose parent ID is not in the
			// model gets null.
			if (e.getModelContainer() != null && e.getModelContainer().hasElementWithID(e.getParentID()))
				result = e.getModelContainer().getElementWithID(e.getParentID());
		} else if (child instanceof IPVProperty) {
			Object p = child.getParentContainer();
			if (p instanceof IPVRestrictable) {
				result = (IPVRestrictable) p;
			}
		} else if (child instanceof IPVValue) {
			result = ((IPVValue) child).getParentContainer();
		} else if (child instanceof IPVRelation) {
			result = getParentElement((IPVRelation) child);
		}

		return result;
	}

	/**
	 * A relation sits in an IPVRelations, which sits in the element, so two getParentContainer
	 * steps reach the element; a relation without a container gives null.
	 */
	public static IPVElement getParentElement(IPVRelation relation) {
		IPVRelations pr = (IPVRelations) relation.getParentContainer();
		IPVElement result = null;
		if (pr != null) {
			result = (IPVElement) pr.getParentContainer();
		}
		return result;
	}

	/**
	 * Resolves a subtree reference and returns the element, which is referenced. If
	 * the element is no subtree reference the given element is returned.
	 * 
	 * @param e
	 * @return
	 */
	public static IPVElement resolveSubTreeRef(IPVElement e) {
		if (e instanceof IPVElementReference) {
			IPVElementReference r = (IPVElementReference) e;
			// Only references of type "ps:subtreeref" are followed; other reference kinds are
			// returned as they are.
			if (r.getReferenceType().equals("ps:subtreeref"))
				e = r.getElement();
		}

		return e;
	}

	/**
	 * Uses the type model's inheritance when both names resolve within typeClass. Otherwise it
	 * falls back to plain string equality, so a name the model doesn't know is an instance only of
	 * itself. Two null names give false.
	 */
	public static boolean isInstanceOf(TypeModel model, String type, String baseType, String typeClass) {
		Type t = model.getType(type, typeClass);
		Type bt = model.getType(baseType, typeClass);
		boolean result = false;
		if (t != null && bt != null)
			result = t.isInstanceOf(bt);
		else if (type != null && baseType != null)
			result = type.equals(baseType);

		return result;
	}

	/**
	 * Counts getBaseType steps from type up to baseType: 0 when they are the same type, or 2 when
	 * baseType is the base of type's base. Returns -1 when type does not derive from baseType or a
	 * name is null. Names the model doesn't know count as distance 0 only if the strings are
	 * equal.
	 */
	public static int getDistance(TypeModel model, String type, String baseType, String typeClass) {
		Type t = model.getType(type, typeClass);
		Type bt = model.getType(baseType, typeClass);
		int result = -1;

		if (t != null && bt != null) {
			if (t.isInstanceOf(bt)) {
				result = 0;
				// The loop ends because isInstanceOf has already shown that baseType lies on
				// type's base chain.
				while (!t.equals(bt)) {
					result++;
					t = t.getBaseType();
				}
			}
		} else if (type != null && baseType != null && type.equals(baseType)) {
			result = 0;
		}

		return result;
	}

	/**
	 * Caches each element's 1-based position under its parent, keyed by the element's ID string
	 * and shared across all models; the map also serves as the lock for every read and eviction.
	 */
	static final HashMap<String, Integer> m_ElementLevelMap = new HashMap<String, Integer>();

	/**
	 * Builds a dotted outline number from the element's position at each level, climbing to the
	 * root. Each step inserts a dot at index 0 and the position right after it, so ancestors end
	 * up in front. Example: an element third under the first child of a root gives ".1.3". With
	 * modelLevel 0 the leading dot is dropped to give "1.3"; modelLevel 2 gives "2.1.3".
	 */
	public static String getElementLevel(IPVElement el, int modelLevel) {
		StringBuffer result = new StringBuffer();
		char point = '.';
		IPVModel model = el.getModelContainer();

		while (el.hasParent() && el.getParentID() != null) {

			result.insert(0, point);
			result.insert(1, getElementPosition(el));

			el = model.getElementWithID(el.getParentID());

		}

		if (modelLevel == 0) {
			if (result.length() > 0) {
				result.deleteCharAt(0);
			}
		} else {
			result.insert(0, modelLevel);
		}

		return result.toString();
	}

	/**
	 * Registers the shared change and state listeners on the element's model at most once per
	 * model ID, as tracked in m_LevelModels. The state listener removes the ID when the model is
	 * finalized, so a later call registers again.
	 */
	private static void addLevelUpdater(IPVElement e) {
		String mid = e.getModelContainer().getID().toString();
		synchronized (m_LevelModels) {
			if (!m_LevelModels.contains(mid)) {
				e.getModelContainer().addChangeListener(m_LevelUpdater);
				e.getModelContainer().addStateListener(m_StateListener);

				m_LevelModels.add(mid);
			}
		}
	}

	/**
	 * Returns the cached position when present. Otherwise it scans the parent's ordered children
	 * for this exact instance, stores the 1-based index and returns it. An element without a
	 * parent, or one not found among its parent's children, is cached as 0.
	 */
	public static int getElementPosition(IPVElement el) {
		addLevelUpdater(el);
		int result = -1;

		synchronized (m_ElementLevelMap) {
			Integer i = m_ElementLevelMap.get(el.getID().toString());
			if (i != null) {
				result = i.intValue();
			}

			if (result == -1) {
				result = 0;
				if (el.hasParent() && el.getParentID() != null) {
					IPVElement parent = el.getModelContainer().getElementWithID(el.getParentID());

					List<IPVElement> children = getOrderedChildren(parent);

					int idx = 1;
					Iterator<IPVElement> iter = children.iterator();
					// result == 0 keeps the scan going only until the first match.
					while (iter.hasNext() && result == 0) {
						IPVElement child = iter.next();
						// Children are compared by reference, so only the very instance held in
						// the parent's children list is matched.
						if (child == el) {
							result = idx;
						}

						idx++;
					}
				}

				m_ElementLevelMap.put(el.getID().toString(), new Integer(result));
			}

		}
		return result;
	}

	/**
	 * Holds IDs of models that already carry the level listeners; the set is also the lock used in
	 * addLevelUpdater and in the state listener.
	 */
	static HashSet<String> m_LevelModels = new HashSet<String>();
	static IModelStateListener m_StateListener = new IModelStateListener() {

		public void stateChanged(IPVModel model, int oldState, int newState) {
			// FINALIZED: model closed
			if (newState == IPVModel.FINALIZED) {
				synchronized (m_LevelModels) {
					m_LevelModels.remove(model.getID().toString());
				}
			}
		}
	};

	/**
	 * Evicts cached positions in two phases. Before a relation is added or removed, it records
	 * which element IDs are affected. After the change, it clears those IDs and, recursively,
	 * their cached descendants. A relation event without an element ID clears the whole cache at
	 * once.
	 */
	static IModelChangeListener m_LevelUpdater = new IModelChangeListener() {

		// Carries the affected ID set from preModelChanged to postModelChanged, keyed by the
		// changed element's ID; each entry is removed once the post phase has handled it.
		private HashMap<ID, IDSet> m_ChildrenIDMap = new HashMap<ID, IDSet>();

		public void preModelChanged(IPVModel model, ModelChangedEvent msg) {
			synchronized (m_ElementLevelMap) {
				// 261: relation removed, 262: relation added
				boolean remove = msg.getType() == 261;
				// For a removal, the changed element's own ID is recorded along with its current
				// children.
				if (msg.getType() == 262 || remove) {
					if (msg.hasElementID()) {
						ID eid = msg.getElementID();

						// Children are read here, before the change lands, so a child about to be
						// removed is still listed and its cached position can be dropped
						// afterwards.
						m_ChildrenIDMap.put(eid, fillIDMap(eid, model, remove));
					} else {
						m_ElementLevelMap.clear();
					}
				}
			}
		}

		public void postModelChanged(IPVModel model, ModelChangedEvent msg) {
			synchronized (m_ElementLevelMap) {
				// Every event with an element ID is checked, but only one that had a pre-phase
				// entry causes evictions.
				if (msg.hasElementID()) {
					ID eid = msg.getElementID();
					IDSet childIds = m_ChildrenIDMap.get(eid);
					if (childIds != null) {
						clearMapForElements(childIds, model);
						m_ChildrenIDMap.remove(eid);
					}
				}
			}
		}

		public void startChanging(IPVModel model) {
			// nothing to do
		}

		public void finishedChanging(IPVModel model) {
			// nothing to do
		}

		/**
		 * Fills the id-mapping of elements by ID of element. The Mapping contain a set
		 * of IDs of chlidren and the element itself, if necessary. The parent structure
		 * can be determined by recursive use of this method for all child ids in the
		 * set.
		 * 
		 * @param id           of element for which the IDs are collected
		 * @param model        to which the element belongs
		 * @param includeParent flag specifies if the parent should be included in the
		 *                      set
		 * @return set of element ids
		 */
		private IDSet fillIDMap(ID id, IPVModel model, boolean includeParent) {
			// Only direct children are collected; deeper levels are reached later by the recursion
			// in clearMapForElements.
			IPVElement e = model.getElementWithID(id);
			List<IPVElement> children = getOrderedChildren(e);
			IDSet list = new IDSet();
			if (includeParent)
				list.add(e.getID());
			Iterator<IPVElement> iter = children.iterator();
			while (iter.hasNext()) {
				IPVElement child = iter.next();
				list.add(child.getID());
			}
			return list;
		}

		// Removes each ID from the cache and recurses into that element's ordered children, but
		// only when the ID had a cached entry. Descent stops at an uncached element, so entries
		// below it stay in place.
		private void clearMapForElements(IDSet set, IPVModel model) {
			Iterator<ID> idx = set.iterator();
			while (idx.hasNext()) {
				ID id = idx.next();
				if (m_ElementLevelMap.containsKey(id.toString())) {
					m_ElementLevelMap.remove(id.toString());

					IPVElement p = model.getElementWithID(id);
					List<IPVElement> children = ModelLogic.getOrderedChildren(p);
					IDSet cs = new IDSet();
					Iterator<IPVElement> iter = children.iterator();
					while (iter.hasNext()) {
						IPVElement e = iter.next();
						cs.add(e.getID());
					}

					clearMapForElements(cs, model);
				}
			}
		}
	};

	/**
	 * Sorts a copy of the property list by ID string, so the occurrence index counts in ID-string
	 * order rather than list order. It then returns occurrence attributeIdx (0-based) among
	 * properties named attributeName. Example: names a, b, a in ID order with attributeIdx 1 start
	 * idx at 2, drop it to 1 at the first a and to 0 at the second a, which is returned. A
	 * negative or too large index gives null.
	 */
	public static IPVProperty getProperty(IPVElement el, String attributeName, int attributeIdx) {
		IPVProperty result = null;
		List<IPVProperty> properties = el.getPropertyList();
		IPVProperty[] props = properties.toArray(new IPVProperty[properties.size()]);

		Arrays.sort(props, new Comparator<IPVProperty>() {
			public int compare(IPVProperty first, IPVProperty second) {
				return first.getID().toString().compareTo(second.getID().toString());
			}
		});

		int idx = attributeIdx + 1;
		for (int i = 0; i < props.length && result == null; i++) {
			if (props[i].getName().equals(attributeName)) {
				idx--;
				if (idx == 0)
					result = props[i];
			}
		}

		return result;
	}

	public static List<IPVProperty> getAllAttributes(IPVPropertyContainer container) {
		return getAllAttributes(container, container.getModelContainer());
	}

	/**
	 * Inherited properties come first, followed by the container's own. A null container gives an
	 * empty list.
	 */
	public static List<IPVProperty> getAllAttributes(IPVPropertyContainer container, IPVModel model) {
		List<IPVProperty> result = null;

		if (container != null) {
			result = getInheritedAttributes(container, model);
			// The list returned by getInheritedAttributes is newly built, so appending here leaves
			// the container's own list untouched.
			result.addAll(getAttributes(container));
		} else {
			result = new ArrayList<IPVProperty>();
		}

		return result;
	}

	public static List<IPVProperty> getAttributes(IPVPropertyContainer container) {
		return container.getPropertyList();
	}

	public static List<IPVProperty> getInheritedAttributes(IPVPropertyContainer pc) {
		return getInheritedAttributes(pc, pc.getModelContainer());
	}

	/**
	 * Walks up the element's ancestry through the model and collects inheritable properties whose
	 * name has not been seen yet. The name set starts with the container's own names, and each
	 * ancestor property's name is added whether or not it is inheritable. The nearest ancestor
	 * defining a name therefore shadows farther ones. Example: own {x}, parent {y not inheritable,
	 * z}, grandparent {y, z} gives only the parent's z.
	 */
	public static List<IPVProperty> getInheritedAttributes(IPVPropertyContainer pc, IPVModel model) {
		List<IPVProperty> result = new ArrayList<IPVProperty>();

		HashSet<String> nameset = getAttributeNames(pc);

		// If the container is not an element of this model, no ancestry exists and the list stays
		// empty.
		IPVElement el = model.getElementWithID(pc.getID());
		
		if (el != null) {
			IPVElement parent = el;
			
			while (parent != null && parent.hasParent()) {
				parent = model.getElementWithID(parent.getParentID());
				
				if (parent != null) {
					List<IPVProperty> props = parent.getPropertyList();
					Iterator<IPVProperty> pdx = props.iterator();
					while (pdx.hasNext()) {
						IPVProperty prop = pdx.next();
						if (prop.isInheritable() && !nameset.contains(prop.getName())) {
							result.add(prop);
						}
						nameset.add(prop.getName());
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Children are the targets of the element's "ps:children" relations, resolved locally in the
	 * parent's model, in relation order and then target order. Null or unresolvable targets are
	 * skipped, and a null parent gives an empty list.
	 */
	public static List<IPVElement> getOrderedChildren(IPVElement parent) {
		List<IPVElement> res = new ArrayList<IPVElement>();
		if (parent == null) {
			return res;
		}

		List<IPVRelation> rels = parent.getRelationListOfKlass("ps:children");

		if (rels == null) {
			return res;
		}

		Iterator<IPVRelation> iter = rels.iterator();
		while (iter.hasNext()) {
			IPVRelation r = iter.next();

			List<IPVTarget> targets = r.getTargetList();
			if (targets == null) {
				continue;
			}

			Iterator<IPVTarget> titer = targets.iterator();
			while (titer.hasNext()) {
				IPVTarget t = titer.next();
				if (t != null) {
					IPVElement el = TargetResolver.resolveLocal(parent.getModelContainer(), t);
					if (el != null) {
						res.add(el);
					}
				}
			}
		}

		return res;
	}

	/**
	 * Looks up the element's constraint set by its constraint ID and returns that set's
	 * restriction list. A missing ID, set or list gives a new empty list, so the result is never
	 * null.
	 */
	public static List<IPVRestriction> getConstraintChildren(IPVElement parent) {
		IPVModel model = parent.getModelContainer();
		ID cid = parent.getConstraintID();

		List<IPVRestriction> result = null;
		if (cid != null) {
			IPVRestSet cset = model.getConstraintSetWithID(cid);

			if (cset != null) {
				result = cset.getRestrictionList();
			}
		}

		if (result == null) {
			result = new ArrayList<IPVRestriction>();
		}

		return result;
	}

	/**
	 * Duplicate names collapse into one entry; the set is newly built, so getInheritedAttributes
	 * can safely add to it.
	 */
	public static HashSet<String> getAttributeNames(IPVPropertyContainer el) {
		HashSet<String> result = new HashSet<String>();

		Iterator<IPVProperty> iter = el.getPropertyList().iterator();
		while (iter.hasNext()) {
			IPVProperty prop = iter.next();
			result.add(prop.getName());
		}

		return result;
	}

	/**
	 * Returns the nearest ancestor's property with this name that is inheritable. A
	 * non-inheritable match is discarded and the search continues upward, unlike the shadowing in
	 * getInheritedAttributes. A null element or a root element gives null.
	 */
	public static IPVProperty inheritsAttribute(IPVElement el, String attributeName) {
		IPVElement parent = el;
		IPVProperty result = null;

		if (el != null && el.hasParent()) {
			IPVModel model = el.getModelContainer();

			do {
				parent = model.getElementWithID(parent.getParentID());

				result = parent.getPropertyWithName(attributeName);
				if (result != null && !result.isInheritable()) {
					result = null;
				}
			} while (parent.hasParent() && result == null);
		}

		return result;
	}

	public static IResource getModelResource(URL url) {
		return null;
	}

	@Deprecated
	public static IResource getModelResource(IPVModel model) {
		return null;
	}

	/**
	 * "*" selects every property, a null type gives an empty list, and any other value must equal
	 * the property's type exactly.
	 */
	public static List<IPVProperty> getPropertiesWithType(IPVElement element, String type) {
		List<IPVProperty> result = new ArrayList<IPVProperty>();
		List<IPVProperty> tmp = element.getPropertyList();

		if ("*".equals(type)) {
			result.addAll(tmp);
		} else if (type != null) {
			Iterator<IPVProperty> idx = tmp.iterator();
			while (idx.hasNext()) {
				IPVProperty property = idx.next();
				if (type.equals(property.getType()))
					result.add(property);
			}
		}
		return result;
	}

	/**
	 * Type "*" matches every relation of the klass; an element with no relations of that klass
	 * gives an empty list.
	 */
	public static List<IPVRelation> getRelationsOfKlassWithType(IPVElement element, String klass, String type) {
		IPVRelations rels = element.getRelationsWithKlass(klass);
		List<IPVRelation> result = new ArrayList<IPVRelation>();

		if (rels != null) {
			List<IPVRelation> relations = rels.getRelationList();

			Iterator<IPVRelation> idx = relations.iterator();

			while (idx.hasNext()) {
				IPVRelation r = idx.next();

				if (type.equals("*") || r.getType().equals(type)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	/**
	 * Concatenates the targets of every matching relation, in relation order.
	 */
	public static List<IPVTarget> getTargetsOfClassWithType(IPVElement element, String klass, String type) {
		List<IPVRelation> relations = getRelationsOfKlassWithType(element, klass, type);
		List<IPVTarget> result = new ArrayList<IPVTarget>();

		Iterator<IPVRelation> idx = relations.iterator();

		while (idx.hasNext()) {
			IPVRelation rel = idx.next();

			result.addAll(rel.getTargetList());
		}

		return result;
	}

	/**
	 * Takes the root as the consulmodels node when it has that name, and otherwise searches below
	 * the root with NodeEx.find. It builds a model from each direct consulmodel element child
	 * through createLocalModel, skipping children whose type createLocalModel does not map. An
	 * exception is thrown when no consulmodels node exists or when none of its children yields a
	 * model.
	 */
	public static IPVModel[] createVRMModels(Document doc) throws Exception {
		List<IPVModel> r = new ArrayList<IPVModel>();

		DocumentEx docEx = new DocumentEx(doc);
		Node consulModels = null;

		if (NodeEx.getName(docEx.getRootNode()).equals("consulmodels"))
			consulModels = docEx.getRootNode();
		else
			consulModels = NodeEx.find(docEx.getRootNode(), "consulmodels", NodeEx.INDEFINITE_RECURSION);

		if (consulModels != null) {
			NodeList list = consulModels.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node modelNode = list.item(i);

				// The node-type check ignores non-element children such as whitespace text nodes.
				if (modelNode != null && modelNode.getNodeType() == Node.ELEMENT_NODE
						&& NodeEx.getName(modelNode).equals("consulmodel")) {
					IPVModel model = createLocalModel(modelNode);
					if (model != null)
						r.add(model);
				}
			}

			if (r.isEmpty())
				throw new Exception(Messages.ModelLogic_14);

			return r.toArray(new IPVModel[r.size()]);
		}

		throw new Exception(Messages.ModelLogic_15);
	}

	/**
	 * Creates a new model of the given type by the given node.
	 * 
	 * @param node
	 * @return
	 * 
	 */
	public static PVModel createLocalModel(Node node) {
		// Maps the node's type attribute to a model class. "ps:cfm" and "ps:ccm" build the same
		// classes as "ps:fm" and "ps:ccfm" and then have their type rewritten to those.
		// "ps:typemodel" keeps its own type on a FamilyModel, and any other or missing type
		// returns null.
		PVModel result = null;
		String type = getModelType(node);

		if ("ps:fm".equals(type)) {
			result = new FeatureModel(node);
		} else if ("ps:cfm".equals(type)) {
			result = new FeatureModel(node);
			result.setType("ps:fm");
		} else if ("ps:ccfm".equals(type) || "ps:typemodel".equals(type)) {
			result = new FamilyModel(node);
		} else if ("ps:ccm".equals(type)) {
			result = new FamilyModel(node);
			result.setType("ps:ccfm");
		} else if ("ps:vdm".equals(type)) {
			result = new VariantDescriptionModel(node);
		}

		return result;
	}

	/**
	 * Returns the type of the model represented by the given node.
	 * 
	 * @param node
	 * @return
	 */
	private static String getModelType(Node node) {
		// A whole Document is reduced to its document element, so both documents and element nodes
		// can be passed; a missing type attribute gives null.
		if (node instanceof Document) {
			node = ((Document) node).getDocumentElement();
		}
		String result = null;
		if (node != null && NodeEx.hasAttribute(node, "type"))
			result = NodeEx.getAttribute(node, "type");

		return result;
	}

	/**
	 * Returns the value of the first constant of the first property with given name
	 * of the element. May return null if no property exists.
	 * 
	 * @param element
	 * @param propertyName
	 * @return
	 */
	public static String getPropertyValue(IPVElement element, String propertyName) {
		return getPropertyValue(element, propertyName, null);
	}

	/**
	 * Returns the value of the first constant of the property with the given name.
	 * If there is no such value, the default value is returned.
	 * 
	 * @param element
	 * @param propertyName
	 * @param defaultValue
	 * @return
	 */
	public static String getPropertyValue(IPVElement element, String propertyName, String defaultValue) {
		String result = defaultValue;

		// Only the property returned by getPropertyWithName is consulted. The default is used both
		// when that property is absent and when it has no constant, while a constant whose value
		// is null returns null.
		IPVProperty prop = element.getPropertyWithName(propertyName);
		if (prop != null) {
			IPVConstant constant = prop.getFirstConstant();
			if (constant != null)
				result = constant.getValue();
		}
		return result;
	}

	/**
	 * Removes the target from the relations of the given klass.
	 * 
	 * @param element
	 * @param klass
	 * @param target
	 * @param removeRelation flag to determine if a relation left without targets
	 *                       must be removed
	 * @return type of the relation the target was removed from, or null if the
	 *         target was not found
	 */
	public static String removeTarget(Element element, String klass, ID target, boolean removeRelation) {
		// For each relation of the klass, it gathers the targets of every relation of that
		// relation's type and removes those whose element part equals target. The returned type is
		// the last one in which a removal happened.
		IPVRelations rels = element.getRelationsWithKlass(klass);
		String result = null;

		if (rels != null) {
			// The relations are copied into an array first, because removing a target with
			// removeRelation set can delete a relation from the live list during the loop.
			IPVRelation[] rl = rels.getRelationList()
					.toArray(new IPVRelation[rels.getRelationList().size()]);
			for (int i = 0; i < rl.length; i++) {
				String type = rl[i].getType();

				List<IPVTarget> targets = getTargetsOfClassWithType(element, klass, type);

				Iterator<IPVTarget> idx = targets.iterator();

				while (idx.hasNext()) {
					IPVTarget t = idx.next();
					if (target.toString().equals(TargetResolver.getElementPart(t.getTarget()))) {
						removeTarget(t, removeRelation);
						result = type;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the item that would precede an insertion at targetIdx, i.e. list[targetIdx-1]. In
	 * [a, b, c], index 2 gives b and index 3 gives c; index 0 or an out-of-range index gives null.
	 */
	public static IPVIdentifiable getPreviousForInsert(List<? extends IPVIdentifiable> list, int targetIdx) {
		IPVIdentifiable result = null;
		if (targetIdx > 0 && targetIdx <= list.size()) {
			result = list.get(targetIdx - 1);
		}
		return result;
	}

	/**
	 * Removes the target from its relation, and also removes the relation from its Relations
	 * container when removeRelation is set and hasTargetList reports no targets left.
	 */
	private static void removeTarget(IPVTarget target, boolean removeRelation) {
		Relation r = (Relation) target.getParentContainer();
		r.remTarget(target);

		if (removeRelation && !r.hasTargetList()) {
			Relations rs = (Relations) r.getParentContainer();
			rs.remRelation(r);
		}
	}

	/**
	 * Constants give their content and calculations give the content of their first script. Any
	 * other value, or a calculation without a script, gives "" rather than null.
	 */
	public static String getContent(IPVValue value) {
		String result = "";

		if (value instanceof IPVConstant) {
			result = ((IPVConstant) value).getContent();
		} else if (value instanceof IPVCalculate) {
			IPVScript s = ((IPVCalculate) value).getFirstScript();
			if (s != null)
				result = s.getContent();
		}

		return result;
	}

	public static void addRelation(Element editElement, IPVRelation relation, String klass) {
		// When the element has no Relations for the klass, one is created with that klass and
		// attached before the relation is appended.
		Relations rs = (Relations) editElement.getRelationsWithKlass(klass);
		if (rs == null) {
			rs = new Relations();
			rs.setKlass(klass);
			editElement.addRelations(rs);
		}

		rs.addRelation(relation);
	}

	/**
	 * Adds a description to the element desciptable.
	 * 
	 * @param desc describes the added description
	 * @param descriptable element to which the description must be added
	 */
	public static void addDesc(Desc desc, IPVDescriptable descriptable) {
		Descriptable edesc = new Descriptable(descriptable);
		edesc.addDesc(desc);
	}

	/**
	 * Removes one description from the models descriptable object.
	 * 
	 * @param desc describes the description to be removed
	 * @param descriptable describes the object from which the description must be
	 *        removed
	 */
	public static void remDesc(Desc desc, IPVDescriptable descriptable) {
		Descriptable edesc = new Descriptable(descriptable);
		edesc.remDesc(desc);
	}

	/**
	 * Keeps the first description in line with desc: one is created for non-empty text, removed
	 * for null or empty text, and otherwise overwritten. The final setContent runs only for
	 * non-empty text, so it never touches an absent or just-removed description.
	 */
	public static void setDescription(IPVDescriptable element, String desc) {
		Desc descObject = (Desc) element.getFirstDesc();

		if (descObject == null && desc != null && desc.length() > 0) {
			descObject = new Desc();
			addDesc(descObject, element);
		} else if (descObject != null && (desc == null || desc.length() == 0)) {
			remDesc(descObject, element);
		}

		if (desc != null && desc.length() > 0)
			descObject.setContent(desc);
	}

	/**
	 * Works like setDescription, but on the description matching mimeType and lang exactly; a
	 * newly created description gets both values set before it is added.
	 */
	public static void setDescription(IPVDescriptable element, String desc, String mimeType, String lang) {
		Desc descObject = (Desc) getDesc(element, mimeType, lang);

		if (descObject == null && desc != null && desc.length() > 0) {
			descObject = new Desc();
			descObject.setLang(lang);
			descObject.setMimeType(mimeType);
			addDesc(descObject, element);
		} else if (descObject != null && (desc == null || desc.length() == 0)) {
			remDesc(descObject, element);
		}

		if (desc != null && desc.length() > 0)
			descObject.setContent(desc);
	}

	/**
	 * Returns the first description whose mime type and language both equal the arguments, or null
	 * if there is none.
	 */
	public static IPVDesc getDesc(IPVDescriptable object, String mimetype, String lang) {
		IPVDesc result = null;

		List<IPVDesc> descs = object.getDescList();
		for (Iterator<IPVDesc> it = descs.iterator(); it.hasNext() && result == null;) {
			IPVDesc next = it.next();

			if (next.getMimeType().equals(mimetype) && next.getLang().equals(lang)) {
				result = next;
			}
		}

		return result;
	}

	/**
	 * Returns an empty string instead of null when the element has no description.
	 */
	public static String getDescription(IPVDescriptable element) {
		IPVDesc desc = element.getFirstDesc();
		return desc == null ? "" : desc.getContent(); //$NON-NLS-1$
	}

	public static String getDescription(IPVDescriptable element, String mimeType, String lang) {
		IPVDesc desc = getDesc(element, mimeType, lang);
		return desc == null ? "" : desc.getContent(); //$NON-NLS-1$
	}

	/**
	 * Updates the first name, creating a utf-8 text/plain one without a language when none exists.
	 * Unlike the language variant, it never removes a name, even for empty text.
	 */
	public static void setVName(Element element, String name) {
		VName vname = (VName) element.getFirstVName();
		if (vname == null) {
			vname = new VName();
			vname.setEncoding("utf-8"); //$NON-NLS-1$
			vname.setMimeType("text/plain"); //$NON-NLS-1$
			element.addVName(vname);
		}

		vname.setContent(name);
	}

	/**
	 * Sets the vname for the given language in the given element.
	 * 
	 * @param element element for which the name should be added
	 * @param name String of the content to set
	 * @param lang language to set
	 * @return VName object which was set or work on. VName may be null if name is
	 *         empty!
	 */
	public static IPVVName setVName(Element element, String name, String lang) {
		// name must not be null, because equals is called on it. Empty text removes an existing
		// name for the language and returns null, while non-empty text creates or overwrites the
		// entry.
		VName vname = (VName) getVName(element, lang);
		if (vname == null && !name.equals("")) { //$NON-NLS-1$
			vname = new VName();
			vname.setLang(lang);
			vname.setEncoding("utf-8"); //$NON-NLS-1$
			vname.setMimeType("text/plain"); //$NON-NLS-1$
			element.addVName(vname);
		} else if (vname != null && name.equals("")) { //$NON-NLS-1$
			element.remVName(vname);
			vname = null;
		}

		if (vname != null)
			vname.setContent(name);
		return vname;
	}

	/**
	 * Gets the vname object for the given language.
	 * 
	 * @param element from which the VName should be returned
	 * @param lang
	 * @return null or the vname object
	 */
	public static IPVVName getVName(IPVElement element, String lang) {
		IPVVName vname = null;

		// The language is matched with equals on each stored name's language, and the first match
		// ends the loop.
		for (Iterator<IPVVName> it = element.getVNameList().iterator(); it.hasNext() && vname == null;) {
			IPVVName next = it.next();

			if (next.getLang().equals(lang)) {
				vname = next;
			}
		}

		return vname;
	}

	/**
	 * Adds a Relation to the given local element.
	 * 
	 * @param element to which the relation must be added
	 * @param klass to which the relation belongs
	 * @return Target object which is added to the relation
	 */
	public static Target ensureLocalRelationTo(Element element, String klass, String type, ID target, boolean singleRelation) {
		// Passes a null model part, so matching ignores model parts and a newly created target
		// uses "." as its model part.
		return ensureRelationTo(element, klass, type, null, target, singleRelation);
	}

	/**
	 * Adds a Relation to the given local element. No target is added if a target
	 * to the given element already exists.
	 * 
	 * @param element to which the relation must be added
	 * @param klass to which the relation belongs
	 * @param target ID
	 * @param singleRelation flag which indicates that an existing relation of the
	 *        type is reused for the new target.
	 * @return Target object which is added to the relation
	 */
	public static Target ensureRelationTo(Element element, String klass, String type, ID targetModelPart,
			ID targetElementPart, boolean singleRelation) {
		// Reuses an existing target of this klass and type whose element part matches and, when
		// targetModelPart is given, whose model part matches too; such a target is returned
		// unchanged.
		List<IPVTarget> targets = getTargetsOfClassWithType(element, klass, type);
		Target result = null;

		boolean found = false;
		for (Iterator<IPVTarget> idx = targets.iterator(); !found && idx.hasNext();) {
			Target t = (Target) idx.next();
			String tid = TargetResolver.getElementPart(t.getTarget());
			String mid = TargetResolver.getModelPart(t.getTarget());

			found = targetElementPart.toString().equals(tid)
					&& (targetModelPart == null || targetModelPart.toString().equals(mid));

			if (found)
				result = t;
		}

		// With no match, the Relations container is created if missing. The first relation of the
		// type is reused when singleRelation is set, otherwise a new relation is added. A new
		// Target is then built from the model part ("." when null) and the element part.
		if (!found) {
			Relations r = (Relations) element.getRelationsWithKlass(klass);
			if (r == null) {
				r = new Relations();
				r.setKlass(klass);
				element.addRelations(r);
			}

			Relation rel = null;
			if (singleRelation) {
				List<IPVRelation> lr = r.getRelationList();
				Iterator<IPVRelation> relIter = lr.iterator();
				while (rel == null && relIter.hasNext()) {
					IPVRelation pr = relIter.next();
					if (pr.getType().equals(type)) {
						rel = (Relation) pr;
					}
				}
			}

			if (rel == null) {
				rel = new Relation();
				rel.setType(type);
				r.addRelation(rel);
			}

			result = new Target();
			result.setContent(TargetResolver.createTarget(targetModelPart == null ? "." : targetModelPart.toString(),
					targetElementPart.toString()));
			rel.addTarget(result);
		}

		return result;
	}

	/**
	 * checks if a list of target relation exists
	 * 
	 * @param element
	 * @param klass
	 * @param type
	 * @return
	 */
	public static boolean hasTargetsOfClassWithType(IPVElement element, String klass, String type) {
		// Returns true as soon as any relation of the klass with a matching type ("*" for all) has
		// a non-empty target list; relations with empty lists are passed over.
		boolean result = false;

		IPVRelations rels = element.getRelationsWithKlass(klass);

		if (rels != null) {
			List<IPVRelation> relations = rels.getRelationList();

			Iterator<IPVRelation> idx = relations.iterator();
			while (!result && idx.hasNext()) {
				IPVRelation r = idx.next();

				if (type.equals("*") || r.getType().equals(type)) {
					List<IPVTarget> targets = r.getTargetList();
					result = !targets.isEmpty();
				}
			}
		}

		return result;
	}

	public static IPVProperty getReferenceProperty(IPVProperty property, IPVVariantModel model) {
		// Wraps the single model in an array for the multi-model variant.
		return getReferenceProperty(property, new IPVVariantModel[] { model });
	}

	/**
	 * Returns the property of the first variant model selection which references
	 * the given property, or null if there is none.
	 * 
	 * @param property
	 * @param models
	 * @return
	 */
	public static IPVProperty getReferenceProperty(IPVProperty property, IPVVariantModel[] models) {
		// Only properties whose parent is an element qualify. Each variant model in turn is asked
		// for its selection referencing that element, and that selection for a property named
		// modelID/propertyID, e.g. "m1/p7" for property p7 of model m1. The first hit ends the
		// search, and null models are skipped.
		IPVProperty prop = null;
		Object parent = property.getParentContainer();
		if (parent != null && parent instanceof IPVElement) {
			IPVElement element = (IPVElement) parent;
			IPVModel model = element.getModelContainer();

			for (int i = 0; model != null && prop == null && i < models.length; i++) {
				IPVVariantModel vModel = models[i];
					if (vModel != null) {
						IPVVariantElement vElem = vModel.getSelectionOfReference(element);

						if (vElem != null && model != null) {
							String propRef = model.getID().toString() + "/"
									+ property.getID().toString();
							prop = vElem.getPropertyWithName(propRef);
						}
					}
			}
		}
		return prop;
	}

	public static List<IPVRelation> getRelationsWithTargetRef(IPVElement element, String klass, ID id) {
		List<IPVRelation> result = new ArrayList<IPVRelation>();

		if (element != null) {
			// Gets the IDs of relations of this klass that point at id from the element's
			// TargetRelationCacheObject. When the cache reports it should be refreshed, it is
			// rebuilt and asked again, replacing the first answer.
			Set<ID> rids = TargetRelationCacheObject.getObject(element).get(klass, id);
			if (TargetRelationCacheObject.getObject(element).shouldRefresh(element)) {
				TargetRelationCacheObject.getObject(element).refresh(element);
				rids = TargetRelationCacheObject.getObject(element).get(klass, id);
			}

			// Each cached ID is mapped back to the element's current relation; IDs that no longer
			// resolve are dropped.
			for (ID rid : rids) {
				IPVRelation relation = element.getRelationOfKlassWithID(klass, rid);

				if (relation != null) {
					result.add(relation);
				}

			}
		}

		return result;
	}

	/**
	 * Returns the first target of the given klass whose element part matches the
	 * given id.
	 * 
	 * @param element
	 * @param klass
	 * @param id
	 * @return
	 */
	public static IPVTarget getTargetWithRef(IPVElement element, String klass, ID id) {
		IPVTarget result = null;

		if (element != null) {
			IPVRelations rels = element.getRelationsWithKlass(klass);

			if (rels != null) {
				List<IPVRelation> relations = rels.getRelationList();

				Iterator<IPVRelation> idx = relations.iterator();
				while (result == null && idx.hasNext()) {
					IPVRelation rel = idx.next();

					List<IPVTarget> targets = rel.getTargetList();
					for (Iterator<IPVTarget> idy = targets.iterator(); result == null && idy.hasNext();) {
						IPVTarget target = idy.next();
						String ref = target.getContent();
						// Element parts are compared on both sides, so the model part of the
						// target is ignored and id is itself reduced through getElementPart.
						if (TargetResolver.getElementPart(ref).equals(TargetResolver.getElementPart(id.toString()))) {
							result = target;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Unlike getTargetsOfClassWithType, this scans every Relations entry of the element and
	 * accepts each one whose klass equals klass, so several containers of one klass all contribute
	 * targets.
	 */
	public static List<IPVTarget> getRelationTargets(IPVElement element, String klass, String type) {
		List<IPVTarget> result = new ArrayList<IPVTarget>();

		if (element != null) {
			List<IPVRelations> relations = element.getRelationsList();

			Iterator<IPVRelations> idx = relations.iterator();

			while (idx.hasNext()) {
				IPVRelations rels = idx.next();
				if (rels.getKlass().equals(klass)) {
					List<IPVRelation> rs = rels.getRelationList();
					Iterator<IPVRelation> idy = rs.iterator();
					while (idy.hasNext()) {
						IPVRelation r = idy.next();
						if ("*".equals(type) || r.getType().equals(type)) {
							List<IPVTarget> targets = r.getTargetList();
							result.addAll(targets);
						}
					}
				}
			}
		}
		return result;
	}

	public static ConfigSpace getConfigSpaceForCSLink(IPVElement csLink) throws CoreException {
		// Reads the "ps:configspacepath" property and resolves it against the link's model with
		// ModelFinder; without that property the result is null.
		String path = ModelLogic.getPropertyValue(csLink, "ps:configspacepath");

		ConfigSpace result = null;
		if (path != null) {
			IPVModel m = csLink.getModelContainer();
			result = ModelFinder.getConfigSpace(m, path);
		}

		return result;
	}

}
