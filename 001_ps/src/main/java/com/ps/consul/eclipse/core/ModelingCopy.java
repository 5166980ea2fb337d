package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides modeling tasks for the insert of 'copies of model objects' into a
 * model. This mainly applies to properties, constraint sets and restriction sets
 * but also to calculations and constants. Elements,
 * properties, relations, constants and calculations may have associated restriction sets
 * or constraint sets. These sets need to be identified in the source and need
 * to be copied as well. Both actions can be done via the same copy message
 * to Consul.
 */
public class ModelingCopy {

	/**
	 * All ids of a xml subtree will be changed with this method.
	 * 
	 * @param n xml node
	 */
	protected static void changeIDs(NodeEx n)
	{
		// Every node that carries an ID gets a fresh one, so the copy cannot clash with the source
		// object it was made from. Nodes without an ID keep their content.
		if (n.hasID())
			n.setID(new ID());
		
		// The recursion walks the whole subtree, so nested objects such as constants or
		// restrictions inside the copy also get new IDs.
		NodeList nl = n.getNode().getChildNodes();
		
		for (int i = 0; i < nl.getLength(); i++)
			ModelingCopy.changeIDs(new NodeEx(nl.item(i)));
	}
	/**
	 * Generates a xml node for an restrictable item. This node will be not
	 * linked to the document.
	 * 
	 * @param doc document
	 * @param item restrictable item
	 * @return node with item
	 */
	private static NodeEx getNode(Document doc, IPVRestrictable item)
	{
		NodeEx res = null;
		// A DOM document holds at most one document element, so the current root is detached first
		// to let toXML write the item as the new root.
		Node rootNode = doc.getDocumentElement();
		if (rootNode != null)
		{
			doc.removeChild(rootNode);
		}
		item.toXML(doc);
		res = new NodeEx(doc.getDocumentElement());
		// The generated node is detached again but stays owned by doc, so it can later be appended
		// into messages built on the same document.
		doc.removeChild(res.getNode());
		if (rootNode != null)
		{
			// The original root is put back, leaving the document as it was before the call.
			doc.appendChild(rootNode);
		}
		return res;
	}
	/**
	 * This returns a clone of the stuff to be copied.
	 */
	protected static NodeEx makeClone(Document doc, IPVRestrictable item) {
		NodeEx res =  getNode(doc, item);
		// The clone needs new IDs, otherwise the server would receive objects whose IDs already
		// exist in the model.
		changeIDs(res);
		return res;
	}
	/**
	 * Creates the message that will add copies of the contained restrictions to the
	 * given restrictable object.
	 */
	public static Node createCopyRestrictionsMsg(Document doc, IPVRestrictable dest, IPVRestriction rest) {
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		NodeEx newRest = makeClone(doc, rest);
		// Without a restriction set, a new set with a fresh ID is built around the copy. The
		// add-set command is appended before the command that attaches the set to dest, so the set
		// exists when it is referenced.
		if (dest.hasRestrictionID() == false) {
			ID rsid = new ID();
			Node addset = Modeling.createAddRestrictionSetMsg(doc, dest.getModelContainer().getID() );
			Node restset = Modeling.createRestrictionSet(doc, rsid);
			restset.appendChild(newRest.getNode());
			addset.appendChild(restset);
			msg.appendChild(addset);
			addSetRestrictionSetMsg(msg, dest, rsid);
		}
		else {
			// With an existing set, the copy is only added into that set.
			Node change = Modeling.createChangeRestrictionSetMsg(doc, dest.getRestrictionID(), dest.getModelContainer().getID());
			Node addrest = Modeling.createAddRestrictionMsg(doc, null);
			addrest.appendChild( newRest.getNode() );
			change.appendChild(addrest);
			msg.appendChild(change);
		}
		return msg;
	}

	/**
	 * Creates the message that will add copies of the contained constraints to the
	 * given element.
	 */
	public static Node createCopyConstraintsMsg(Document doc, IPVElement dest, IPVRestriction rest) {
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		NodeEx newRest = makeClone(doc, rest);
		// Same scheme as for restrictions. addSetConstraintSetMsg attaches a set only to elements,
		// which matches dest here.
		if (dest.hasConstraintID() == false) {
			ID rsid = new ID();
			Node addset = Modeling.createAddConstraintSetMsg(doc, dest.getModelContainer().getID() );
			Node restset = Modeling.createConstraintSet(doc, rsid);
			restset.appendChild(newRest.getNode());
			addset.appendChild(restset);
			msg.appendChild(addset);
			addSetConstraintSetMsg(msg, dest, rsid);
		}
		else {
			Node change = Modeling.createChangeConstraintSetMsg(doc, dest.getConstraintID(), dest.getModelContainer().getID());
			Node addrest = Modeling.createAddConstraintMsg(doc, null);
			addrest.appendChild( newRest.getNode() );
			change.appendChild(addrest);
			msg.appendChild(change);
		}
		return msg;
	}

	/**
	 * Creates the message that will add a copy of the given property to the given element.
	 */
	public static Node createCopyPropertyMsg(Document doc, IPVElement dest, IPVProperty prop, HashMap<ID,IPVRestSet> rests) {
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		NodeEx newProp = makeClone(doc, prop);
		// Restriction sets referenced inside the cloned property are copied into msg first. The
		// add-property command then comes after them, so its redirected references point at sets
		// that already exist. rests is keyed by the source set IDs.
		addCloneAllRestrictionsMsg(msg, newProp, dest.getModelContainer().getID(), rests);
		
		Node ce = Modeling.createChangeElementMsg(doc, dest);
		Node ap = Modeling.createAddPropertyMsg(doc);
		ap.appendChild(newProp.getNode());
		ce.appendChild(ap);
		msg.appendChild(ce);
		return msg;
	}

	/**
	 * Creates the message that will add a copy of the given relation to the given element.
	 */
	public static Node createCopyRelationMsg(Document doc, IPVElement dest, IPVRelation rel, HashMap<ID,IPVRestSet> rests) {
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		NodeEx newRel = makeClone(doc, rel);
		// Local targets are rewritten to name the source model explicitly, so the copy still
		// points at the same element when it sits in another model. For example, a local target
		// with element part E1 in a model whose ID prints as m becomes "m/E1". Targets with an
		// empty element part stay unchanged. Only direct children of the relation node are
		// examined.
		if (rel.getModelContainer() != null) {
			ID mid = rel.getModelContainer().getID();
			NodeList targets = newRel.getNode().getChildNodes();
			for (int i = 0; i < targets.getLength(); i++) {
				Node target = targets.item(i);
				String content = NodeEx.getContent(target);
				if (TargetResolver.isLocalTarget(content)) {
					if (!"".equals(TargetResolver.getElementPart(content)))
						NodeEx.setContent(target, mid.toString() + "/" + TargetResolver.getElementPart(content));
				}
			}
		}
		addCloneAllRestrictionsMsg(msg, newRel, dest.getModelContainer().getID(), rests);
		Node ce = Modeling.createChangeElementMsg(doc, dest);
		// The relation kind comes from the source relation, not from the clone.
		Node ar = Modeling.createAddRelationMsg(doc, rel.getKlass());
		ar.appendChild(newRel.getNode());
		ce.appendChild(ar);
		msg.appendChild(ce);
		return msg;
	}

	/**
	 * Creates the message that will add a copy of the given calculation to the given property.
	 */
	public static Node createCopyCalculationMsg(Document doc, IPVProperty dest, IPVCalculate calc, HashMap<ID,IPVRestSet> rests) {
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		NodeEx newCalc = makeClone(doc, calc);
		addCloneAllRestrictionsMsg(msg, newCalc, dest.getModelContainer().getID(), rests);

		// The destination property's parent container is cast to an element, so the property must
		// sit directly in an element.
		IPVElement elem = (IPVElement)dest.getParentContainer();
		Node ce = Modeling.createChangeElementMsg(doc, elem);
		Node cp = Modeling.createChangePropertyMsg(doc, dest.getID());
		Node ac = Modeling.createAddCalculationMsg(doc, null);
		ac.appendChild(newCalc.getNode());
		cp.appendChild(ac);
		ce.appendChild(cp);
		msg.appendChild(ce);
		return msg;
	}

	/**
	 * Creates the message that will add a copy of the given constant to the given property.
	 */
	public static Node createCopyPropertyConstantMsg(Document doc, IPVProperty dest, IPVConstant item, HashMap<ID,IPVRestSet> rests) {
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		NodeEx newItem = makeClone(doc, item);
		// The copied constant takes the type of the destination property. On a fixed property it
		// must not carry a default flag. On any other property it becomes the default.
		newItem.setAttribute("type", dest.getType());
		if (dest.isFixed()) {
			// Remove the 'default' attribute, if present.
			if (newItem.hasAttribute("default"))
				newItem.removeAttribute("default");
		}
		else {
			newItem.setAttribute("default", "true");
		}
		addCloneAllRestrictionsMsg(msg, newItem, dest.getModelContainer().getID(), rests);

		IPVElement elem = (IPVElement)dest.getParentContainer();
		Node ce = Modeling.createChangeElementMsg(doc, elem);
		Node cp = Modeling.createChangePropertyMsg(doc, dest.getID());
		Node ac = Modeling.createAddConstantMsg(doc, null);
		ac.appendChild(newItem.getNode());
		cp.appendChild(ac);
		ce.appendChild(cp);
		msg.appendChild(ce);
		return msg;
	}
	/**
	 * Walks the given node tree and adds a message copying each referenced
	 * restriction set; the reference is redirected to the copy.
	 */
	protected static void addCloneAllRestrictionsMsg(Node msg, NodeEx obj, ID mid, HashMap<ID,IPVRestSet> rests) {
		Document doc = msg.getOwnerDocument();
		if (obj.hasAttribute("restriction")) {
			// Sets whose ID is missing from rests are not copied, and the reference keeps pointing
			// at the original set.
			ID rsid = new ID(obj.getAttribute("restriction"));
			IPVRestSet rs = rests.get(rsid);
			if (rs != null) {
				NodeEx newRSet = makeClone(doc, rs);
				Node ars = Modeling.createAddRestrictionSetMsg(doc, mid);
				ars.appendChild( newRSet.getNode());
				msg.appendChild(ars);
				// makeClone gave the copied set a fresh ID, and the object now references that
				// copy.
				obj.setAttribute("restriction", newRSet.getID().toString());
			}
		}
		// One NodeEx wrapper is reused for all children. Each recursive call reads and updates its
		// node before the wrapper is pointed at the next child.
		NodeEx nex = new NodeEx();
		NodeList nl = obj.getNode().getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			nex.setNode( nl.item(i) );
			addCloneAllRestrictionsMsg(msg, nex, mid, rests);
		}
	}

	/**
	 * Adds a message attaching the constraint set to the given item.
	 */
	protected static void addSetConstraintSetMsg(Node msg, IPVRestrictable item, ID rsid ) {
		// Only elements get a set-constraint command. For any other item nothing is appended.
		Document doc = msg.getOwnerDocument();
		Node res = null;
		if (item instanceof IPVElement) {
			IPVElement e = (IPVElement)item;
			res = Modeling.createChangeElementMsg(doc, e );
			res.appendChild(Modeling.createSetConstraintMsg(doc,rsid));
		}
		if (res != null)
			msg.appendChild(res);
	}

	/**
	 * Adds a message attaching the restriction set to the given item.
	 */
	protected static void addSetRestrictionSetMsg(Node msg, IPVRestrictable item, ID rsid ) {
		// Builds the chain of change commands from the enclosing element down to the item, then
		// sets the restriction at the innermost level. Item types not listed here produce no
		// command.
		Document doc = msg.getOwnerDocument();
		Node res = null;
		if (item instanceof IPVElement) {
			IPVElement e = (IPVElement)item;
			res = Modeling.createChangeElementMsg(doc, e );
			res.appendChild(Modeling.createSetRestrictionMsg(doc,rsid));
		}
		else
		if (item instanceof IPVProperty) {
			IPVProperty prop = (IPVProperty)item;
			IPVElement e = (IPVElement)prop.getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);
			Node cprop = Modeling.createChangePropertyMsg(doc, prop.getID() );
			cprop.appendChild( Modeling.createSetRestrictionMsg(doc,rsid) );
			res.appendChild(cprop);
		}
		else
		if (item instanceof IPVConstant) {
			IPVConstant pc = (IPVConstant)item;
			IPVProperty prop = (IPVProperty)pc.getParentContainer();
			IPVElement e = (IPVElement)prop.getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);
			Node cprop = Modeling.createChangePropertyMsg(doc, prop.getID() );
			Node cconst = Modeling.createChangeConstantMsg(doc, pc.getID() );
			cconst.appendChild( Modeling.createSetRestrictionMsg(doc,rsid) );
			cprop.appendChild( cconst );
			res.appendChild( cprop );
		}
		else
		if (item instanceof IPVCalculate) {
			IPVCalculate pc = (IPVCalculate)item;
			IPVProperty prop = (IPVProperty)pc.getParentContainer();
			IPVElement e = (IPVElement)prop.getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);
			Node cprop = Modeling.createChangePropertyMsg(doc, prop.getID() );
			Node ccalc = Modeling.createChangeCalculationMsg(doc, pc.getID() );
			ccalc.appendChild( Modeling.createSetRestrictionMsg(doc,rsid) );
			cprop.appendChild( ccalc );
			res.appendChild( cprop );
		}
		else
		if (item instanceof IPVRelation) {
			IPVRelation rel = (IPVRelation)item;
			// A relation's element is two levels up, reached via its parent container.
			IPVElement e = (IPVElement)rel.getParentContainer().getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);
			Node crel = Modeling.createChangeRelationMsg(doc, rel.getKlass(), rel.getID() );
			crel.appendChild( Modeling.createSetRestrictionMsg(doc,rsid) );
			res.appendChild( crel );
		}
		if (res != null)
			msg.appendChild(res);
	}
	/**
	 * Will add several objects to a delete message.
	 */
	public static void addRemoveObjectsMsg(Node msg, IPVModel model, Object[] objs) {
		addRemoveObjectsMsg(msg, model, objs, null);
	}
	/**
	 * Will add several objects to a delete message.
	 */
	public static void addRemoveObjectsMsg(Node msg, IPVModel model, Object[] objs, Object[] parents) {
		
		// For each set, set_item_map keeps the last known owner given in this call. set_number_map
		// counts how many of the set's restrictions this call removes.
		HashMap<IPVRestSet, IPVRestrictable> set_item_map = new HashMap<IPVRestSet, IPVRestrictable>();
		HashMap<IPVRestSet, Integer> set_number_map = new HashMap<IPVRestSet, Integer>();

		Document doc = msg.getOwnerDocument();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof IPVValue) {
				addRemovePropertyValueMsg(msg, (IPVValue)objs[i]);
			}
			else
			if (objs[i] instanceof IPVProperty) {
				IPVProperty prop = (IPVProperty)objs[i];
				IPVElement elem = (IPVElement)prop.getParentContainer();
				Node ce = Modeling.createChangeElementMsg(doc, elem);
				Node rem = Modeling.createRemovePropertyMsg( doc, prop.getID() );
				ce.appendChild(rem);
				msg.appendChild(ce);
			}
			else
			if (objs[i] instanceof IPVRelation) {
				IPVRelation rel = (IPVRelation)objs[i];
				IPVElement elem = ModelLogic.getParentElement(rel); 
				Node ce = Modeling.createChangeElementMsg(doc, elem);
				Node rem = Modeling.createRemoveRelationMsg( doc, rel.getKlass(), rel.getID() );
				ce.appendChild(rem);
				msg.appendChild(ce);
			}
			else
			if (objs[i] instanceof IPVRestriction) {
				IPVRestriction rest = (IPVRestriction)objs[i];
				IPVRestrictable item = null;
				// When parents is given, it is read at the same index as objs. Non-restrictable
				// entries are treated as an unknown owner.
				if ( (parents != null) && (parents[i] != null) && (parents[i] instanceof IPVRestrictable) )
				{
					item = (IPVRestrictable)parents[i];
				}
				createRemoveRestrictionMsg(msg, rest, item);
				
				// The counts let sets that lose every member be detached and deleted after the
				// loop.
				IPVRestSet set = (IPVRestSet)rest.getParentContainer();
				if (set != null)
				{
					if ((item != null) || !set_item_map.containsKey(set))
						set_item_map.put(set, item);
					Integer number = set_number_map.get(set);
					if (number == null)
					{
						number = 0;
					}
					number = number + 1;
					set_number_map.put(set, number);
				}
			}
		}
		
		//This will process restriction sets, which will have all their restrictions removed.
		adaptRestrictionSetOnRemoveAllMember(msg, model, set_item_map, set_number_map, doc);
		
	}
	
	/**
	 * In case of removal of all members of a restriction set (constraint set),
	 * one has to detach this restriction set from it's items and then delete the
	 * set itself.
	 * @param msg
	 * @param model
	 * @param set_item_map
	 * @param set_number_map
	 * @param doc
	 */
	private static void adaptRestrictionSetOnRemoveAllMember(Node msg, IPVModel model, 
			HashMap<IPVRestSet, IPVRestrictable> set_item_map,
			HashMap<IPVRestSet, Integer> set_number_map, 
			Document doc)
	{
		// A set with a single member already got its removal from createRemoveRestrictionMsg. Here
		// only larger sets are handled, when the number removed equals the current member count.
		Set<IPVRestSet> keys = set_item_map.keySet();
		Iterator<IPVRestSet> idx = keys.iterator();
		while (idx.hasNext())
		{
			IPVRestSet set = idx.next();
			// The member count comes from the model as it is before the message is applied.
			int member_number = set.getRestrictionList().size();
			if (set_number_map.get(set) != null)
			{
				int remove_number = set_number_map.get(set).intValue();

				if ((member_number == remove_number) && (member_number > 1) )
				{				
					//Remove the complete restriction set
					IPVRestrictable item = set_item_map.get(set);
					if (item != null)
					{
						if (item != null)
						{
							Node changeItem = createChangeRestrictedItemMsg(msg, item);
							if (changeItem != null)
							{
								Node unsetRestriction = set.isConstraint() ?
										Modeling.createSetConstraintMsg(doc, null) : 
										Modeling.createSetRestrictionMsg(doc, null);
								changeItem.appendChild(unsetRestriction);
							}
						}
						// The set removal is emitted only when an owner is known for the set.
						Node rr = Modeling.createRemoveRestrictionSetMsg(doc, set.getID(), model.getID());
						msg.appendChild(rr);
					}
				}
			}
		}
	}

	/**
	 * This method adds the message to remove a restriction to the command list.
	 * It must also be checked if one has to remove the restriction set
	 * 
	 * @param cmdList command list in xml
	 * @param res restriction, that should be removed
	 * @param item containing item, if known, can be null
	 */
	public static void createRemoveRestrictionMsg(Node cmdList, IPVRestriction res, IPVRestrictable item)
	{
		// The set type decides whether the owner is detached via set-constraint or via
		// set-restriction.
		boolean constraint = ((IPVRestSet)res.getParentContainer()).isConstraint();
		IPVRestSet set = (IPVRestSet)res.getParentContainer();
		List<IPVRestriction> members = set.getRestrictionList();
		IPVModel model = res.getModelContainer();
		Document doc = cmdList.getOwnerDocument();
		
		// Sizes refer to the set before this removal. With more members, only the restriction is
		// removed. A set whose last member goes is detached from its owner and deleted as a whole.
		if (members.size() > 1)
		{
			//simple restriction remove
			Node cr = Modeling.createChangeRestrictionSetMsg(doc, set.getID(), model.getID() );
			Node rem = Modeling.createRemoveRestrictionMsg(doc, res.getID());
			cr.appendChild(rem);
			cmdList.appendChild(cr);
		} else if (members.size() < 2)
		{
			//restriction remove with set remove
			//first detach restrictable from set
			
			//item may be null
			if (item != null)
			{
				// createChangeRestrictedItemMsg appends the change chain to cmdList itself and
				// returns the innermost command, or null.
				Node changeItem = createChangeRestrictedItemMsg(cmdList, item);
				if (changeItem != null)
				{
					Node unsetRestriction = constraint ?
							Modeling.createSetConstraintMsg(doc, null) : 
							Modeling.createSetRestrictionMsg(doc, null);
					changeItem.appendChild(unsetRestriction);
				}
			}
			
			Node rr = Modeling.createRemoveRestrictionSetMsg(doc, set.getID(), model.getID());
			cmdList.appendChild(rr);
		}
	}
	
	/**
	 * This method will add a changed item to a message that will same as messages of the 
	 * content tree. But it will stop at the given type ChangeElement, ChangeContainer etc.
	 * 
	 * @param cmdList xml message
	 * @param toChange changed item
	 * @return the identifier in the change tree of the command at which to append attended modifications
	 */
	private static Node createChangeRestrictedItemMsg(Node cmdList, IPVRestrictable toChange)
	{
		// For elements and relations the change chain is always appended. For properties and
		// values, nothing is appended unless the containing parent is an element. A value that is
		// neither constant nor calculation gets the element and property change appended but
		// returns null.
		Document doc = cmdList.getOwnerDocument();
		Node result = null;
		
		if (toChange instanceof IPVElement)
		{
			result = Modeling.createChangeElementMsg(doc, (IPVElement)toChange );
			cmdList.appendChild(result);
		} else if (toChange instanceof IPVRelation)
		{
			IPVRelation rel = (IPVRelation)toChange;
			IPVElement el = ModelLogic.getParentElement(rel);
			Node changeElement = Modeling.createChangeElementMsg(doc, el);
			result = Modeling.createChangeRelationMsg(doc, ((IPVRelation)toChange).getKlass(), ((IPVRelation)toChange).getID());
			cmdList.appendChild(changeElement);
			changeElement.appendChild(result);
		} else if (toChange instanceof IPVProperty)
		{
			IPVProperty prop = (IPVProperty)toChange;
			Object o = prop.getParentContainer();
			if (o instanceof IPVElement)
			{
				Node changeElement = Modeling.createChangeElementMsg(doc, (IPVElement)o);
				result = Modeling.createChangePropertyMsg(doc, ((IPVProperty)toChange).getID());
				cmdList.appendChild(changeElement);
				changeElement.appendChild(result);
			}
		} else if (toChange instanceof IPVValue)
		{
			IPVValue value = (IPVValue)toChange;
			IPVProperty parent = (IPVProperty)value.getParentContainer();
			Object o = parent.getParentContainer();
			if (o instanceof IPVElement)
			{
				Node changeElement = Modeling.createChangeElementMsg(doc, (IPVElement)o);
				Node changeProperty = Modeling.createChangePropertyMsg(doc, parent.getID());
				cmdList.appendChild(changeElement);
				changeElement.appendChild(changeProperty);
				
				if (value instanceof IPVConstant)
				{
					result = Modeling.createChangeConstantMsg(doc, ((IPVConstant)value).getID());
					changeProperty.appendChild(result);
				} else if (value instanceof IPVCalculate)
				{
					result = Modeling.createChangeCalculationMsg(doc, ((IPVCalculate)value).getID());
					changeProperty.appendChild(result);
				}
			}
		}
		
		return result;
	}
	/**
	 * Will add a message to remove the given property value
	 * to the given message.
	 */
	public static void addRemovePropertyValueMsg(Node msg, IPVValue pval) {
		Document doc = msg.getOwnerDocument();
		// Assumes the value belongs to a property that sits directly in an element.
		IPVProperty prop = (IPVProperty)pval.getParentContainer();
		IPVElement elem = (IPVElement)prop.getParentContainer();
		Node ce = Modeling.createChangeElementMsg(doc, elem);
		Node cp = Modeling.createChangePropertyMsg( doc, prop.getID());
		Node rem = null;
		if (pval instanceof IPVConstant ) {
			rem = Modeling.createRemoveConstantMsg( doc, pval.getID() );
		}
		else if (pval instanceof IPVCalculate) {
			rem = Modeling.createRemoveCalculationMsg( doc, pval.getID() );
		}
		cp.appendChild(rem);
		ce.appendChild(cp);
		msg.appendChild(ce);
	}
}
