/*
 * Builds XML change-command trees for a model. Nearly every helper asks a Modeling factory for a
 * node in the parent node's own document and appends it there. Helpers that return the new node
 * let callers nest sub-commands, such as a property under an add-property message or a script
 * under a restriction. The move helpers find an item by ID and emit a remove message, then an add
 * message holding a copy, then a restriction-set copy at the enclosing cmdlist when the item has a
 * restriction. createChangeFeatureTypeMsg combines these to move an element's target between
 * ps:children relations of its parent; all state lives in the DOM nodes passed in.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Has no fields. Every method is static and works only on the nodes and model objects it is given.
 */
public class InternalModeling {

	/**
	 * Returns the new property node. It goes into the first properties node that NodeEx.find
	 * reports, or into a new properties node appended to elem when none is found. The property
	 * holds a single constant child: the constant repeats the property's type, and its text
	 * content is value. Both nodes are created with NodeEx.createIDNode in the cm-prefixed model
	 * namespace.
	 */
	public static Node addConstPropToElement(Node elem, String name,
			String type, String value) {
		NodeEx nx = new NodeEx(elem);
		Node props = nx.find("properties");
		// Without this step there would be no container for the property, so one is created and
		// attached before the property is appended.
		if (props == null) {
			props = Modeling.createPropertiesNode(elem.getOwnerDocument());
			nx.getNode().appendChild(props);
		}
		Node prop = nx.createIDNode("property", "http://www.pure-systems.com/consul/model",
				"cm");
		NodeEx.setAttribute(prop, "name", name);
		NodeEx.setAttribute(prop, "type", type);

		Node cons = nx.createIDNode("constant", "http://www.pure-systems.com/consul/model",
				"cm");
		NodeEx.setAttribute(cons, "type", type);
		NodeEx.setContent(cons, value);

		prop.appendChild(cons);
		props.appendChild(prop);
		return prop;
	}

	/**
	 * Returns the first node findAll reports for "element". If there is none, it creates an
	 * element with every attribute argument null and appends it, so the caller always gets an
	 * element attached to addElementNode.
	 */
	public static Node findElement(Node addElementNode) {
		NodeEx elemsx = new NodeEx(addElementNode);
		Collection<Node> elementNodes = elemsx.findAll("element");
		Node elementNode = null;
		if (!elementNodes.isEmpty()) {
			elementNode = elementNodes.iterator().next();
		} else {
			elementNode = Modeling.createElement(addElementNode
					.getOwnerDocument(), null, null, null, null, null);
			addElementNode.appendChild(elementNode);
		}
		return elementNode;
	}

	/**
	 * Same find-or-create pattern as findElement, for the properties node. An existing node is
	 * returned untouched, and a created one is already appended to elementNode.
	 */
	public static Node findPropertiesNode(Node elementNode) {
		NodeEx nx = new NodeEx(elementNode);
		Collection<Node> propertiesNodes = nx.findAll("properties");
		Node propertiesNode = null;
		if (!propertiesNodes.isEmpty()) {
			propertiesNode = propertiesNodes.iterator().next();
		} else {
			propertiesNode = Modeling.createPropertiesNode(elementNode
					.getOwnerDocument());
			elementNode.appendChild(propertiesNode);
		}
		return propertiesNode;
	}

	/**
	 * Picks the relations node whose class attribute equals klass, or creates and appends one for
	 * that klass when none matches.
	 */
	public static Node findRelationsNode(String klass, Node elementNode) {
		NodeEx msg = new NodeEx(elementNode);
		Collection<Node> relationsNodes = msg
				.findAll("relations");
		Node relationsNode = null;
		Iterator<Node> iter = relationsNodes.iterator();

		// The loop does not stop at a match, so if several relations nodes carry the same class,
		// the last one found is returned.
		while (iter.hasNext()) {
			Node relations = iter.next();
			if (NodeEx.getAttribute(relations, "class")
					.equals(
							klass)) {
				relationsNode = relations;
			}
		}
		if (relationsNode == null) {
			relationsNode = Modeling.createRelationsNode(elementNode
					.getOwnerDocument(), klass);
			elementNode.appendChild(relationsNode);
		}
		return relationsNode;
	}

	/**
	 * Creating the node through changeNode's owner document matters: DOM appendChild rejects a
	 * node that belongs to another document. Every add helper below follows this pattern.
	 */
	public static void addNewNameMsg(Node changeNode, String content) {
		Node n = Modeling.createNewNameMsg(changeNode.getOwnerDocument(),
				content);
		changeNode.appendChild(n);
	}

	public static void addNewTypeMsg(Node changeNode, String content) {
		Node n = Modeling.createNewTypeMsg(changeNode.getOwnerDocument(),
				content);
		changeNode.appendChild(n);
	}

	public static void addNewContainerMsg(Node changeNode, String content) {
		Node n = Modeling.createNewContainerMsg(changeNode.getOwnerDocument(),
				content);
		changeNode.appendChild(n);
	}

	public static void addNewLanguageMsg(Node changeNode, String content) {
		Node n = Modeling.createNewLanguageMsg(changeNode.getOwnerDocument(),
				content);
		changeNode.appendChild(n);
	}

	public static void addNewScriptMsg(Node changeNode, String content) {
		Node n = Modeling.createNewScriptMsg(changeNode.getOwnerDocument(),
				content);
		changeNode.appendChild(n);
	}

	public static void addSetRestrictionMsg(Node changeNode, ID restid) {
		Node n = Modeling.createSetRestrictionMsg(changeNode.getOwnerDocument(),
				restid);
		changeNode.appendChild(n);
	}

	/**
	 * Unlike most helpers, this one appends straight to the command list rather than to a change
	 * message. The restriction set is named by restSetID, and mid is forwarded unchanged.
	 */
	public static void addRemoveRestrictionSetMsg(Node cmdList,
			ID restSetID, ID mid) {
		Node n = Modeling.createRemoveRestrictionSetMsg(cmdList
				.getOwnerDocument(), restSetID, mid);
		cmdList.appendChild(n);

	}

	public static void addRemoveRestrictionMsg(Node changeRestrictionSet,
			ID restID) {
		Node n = Modeling.createRemoveRestrictionMsg(
				changeRestrictionSet.getOwnerDocument(), restID);
		changeRestrictionSet.appendChild(n);

	}

	/**
	 * Returns the restriction node so that a description and a script can be nested under it, as
	 * the private addRestriction overload does.
	 */
	public static Node addRestriction(Node changeRestrictionNode,
			ID id, String name) {
		Node n = Modeling
				.createRestriction(changeRestrictionNode.getOwnerDocument(),
						id, name);
		changeRestrictionNode.appendChild(n);
		return n;
	}

	/**
	 * The returned change-element message is the parent that the change, add and remove helpers
	 * for properties, relations, rules and scripts expect as their changeNode.
	 */
	public static Node addChangeElementMsg(Node cmdList,
			IPVElement toChange) {
		Node msg = Modeling.createChangeElementMsg(cmdList.getOwnerDocument(),
				toChange);
		cmdList.appendChild(msg);
		return msg;
	}

	/**
	 * Returns the add-element message so the caller can nest the new element's content under it.
	 * mid, pid and relationType are forwarded unchanged.
	 */
	public static Node addAddElementMsg(Node cmdList,
			ID mid, ID pid, String relationType) {
		Node n = Modeling.createAddElementMsg(cmdList.getOwnerDocument(), mid,
				pid, relationType);
		cmdList.appendChild(n);
		return n;
	}

	public static void addRemoveElementMsg(Node cmdList,
			IPVElement toRemove) {
		Node removeMsg = Modeling.createRemoveElementMsg(cmdList
				.getOwnerDocument(), toRemove);
		cmdList.appendChild(removeMsg);
	}

	/**
	 * Returns the change-rule message so that rule sub-messages can be appended under it.
	 */
	public static Node addChangeRuleMsg(Node changeNode, ID rid) {
		Node n = Modeling.createChangeRuleMsg(changeNode.getOwnerDocument(),
				rid);
		changeNode.appendChild(n);
		return n;
	}

	public static Node addChangeScriptMsg(Node changeNode, ID sid) {
		Node n = Modeling.createChangeScriptMsg(changeNode.getOwnerDocument(),
				sid);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * Returns the set-fixed message. The boolean is forwarded unchanged to Modeling.
	 */
	public static Node addSetFixedMsg(Node changeNode, boolean fixed) {
		Node n = Modeling
				.createSetFixedMsg(changeNode.getOwnerDocument(), fixed);
		changeNode.appendChild(n);
		return n;
	}

	public static void addNewTextMsg(Node changeNode, String code) {
		Node n = Modeling
				.createNewTextMsg(changeNode.getOwnerDocument(), code);
		changeNode.appendChild(n);
	}

	/**
	 * Returns the change-property message, which becomes the changeNode for value, range, constant
	 * and calculation sub-messages.
	 */
	public static Node addChangePropertyMsg(Node changeElement,
			ID pid) {
		Node n = Modeling.createChangePropertyMsg(changeElement
				.getOwnerDocument(), pid);
		changeElement.appendChild(n);
		return n;
	}

	/**
	 * Relations are addressed by both klass and ID here. The remove-relation and add-relation
	 * helpers take klass as well.
	 */
	public static Node addChangeRelationMsg(Node changeElement,
			String klass, ID rid) {
		Node n = Modeling.createChangeRelationMsg(changeElement
				.getOwnerDocument(), klass, rid);
		changeElement.appendChild(n);
		return n;
	}

	public static Node addAddRelationMsg(Node changeElement,
			String klass) {
		Node n = Modeling.createAddRelationMsg(changeElement
				.getOwnerDocument(), klass);
		changeElement.appendChild(n);
		return n;
	}

	public static void addRemoveRelationMsg(Node changeElement,
			String klass, ID rid) {
		Node n = Modeling.createRemoveRelationMsg(changeElement
				.getOwnerDocument(), klass, rid);
		changeElement.appendChild(n);
	}

	/**
	 * The add-property message carries no ID. The property itself, with its ID, is nested under
	 * the returned node through one of the addProperty overloads.
	 */
	public static Node addAddPropertyMsg(Node changeElement) {
		Node n = Modeling
				.createAddPropertyMsg(changeElement.getOwnerDocument());
		changeElement.appendChild(n);
		return n;
	}

	public static void addRemovePropertyMsg(Node changeElement,
			ID pid) {
		Node n = Modeling.createRemovePropertyMsg(changeElement
				.getOwnerDocument(), pid);
		changeElement.appendChild(n);
	}

	/**
	 * invisible and fixed are boxed, so callers may pass null; inheritable is primitive and must
	 * be given. The three overloads differ only in the optional container and range arguments.
	 */
	public static Node addProperty(Node addPropertyNode,
			ID id, String name, String type, Boolean invisible,
			Boolean fixed, boolean inheritable, ID rest) {
		Node n = Modeling.createProperty(addPropertyNode.getOwnerDocument(), id,
				name, type, invisible, fixed, inheritable, rest);
		addPropertyNode.appendChild(n);
		return n;
	}

	public static Node addProperty(Node addPropertyNode,
			ID id, String name, String type, Boolean invisible,
			Boolean fixed, boolean inheritable, String container,
			ID rest) {
		Node n = Modeling.createProperty(addPropertyNode.getOwnerDocument(), id,
				name, type, invisible, fixed, inheritable, container, rest);
		addPropertyNode.appendChild(n);
		return n;
	}

	public static Node addProperty(Node addPropertyNode,
			ID id, String name, String type, Boolean invisible,
			Boolean fixed, boolean inheritable, String container,
			String range, ID rest) {
		Node n = Modeling.createProperty(addPropertyNode.getOwnerDocument(), id,
				name, type, invisible, fixed, inheritable, container, range,
				rest);
		addPropertyNode.appendChild(n);
		return n;
	}

	public static void addNewVNameMsg(Node changeNode, String content,
			String lang) {
		Node n = Modeling.createNewVNameMsg(changeNode.getOwnerDocument(),
				content, lang);
		changeNode.appendChild(n);
	}

	/**
	 * Two overloads: this one carries no MIME type, while the next one forwards mimeType as well.
	 */
	public static void addNewDescMsg(Node changeNode, String content,
			String lang) {
		Node n = Modeling.createNewDescMsg(changeNode.getOwnerDocument(),
				content, lang);
		changeNode.appendChild(n);
	}

	public static void addNewDescMsg(Node changeNode, String content,
			String lang, String mimeType) {
		Node n = Modeling.createNewDescMsg(changeNode.getOwnerDocument(),
				content, lang, mimeType);
		changeNode.appendChild(n);
	}

	/**
	 * Returns the calculation node so that a description and a script can be nested under it, as
	 * addMoveCalculationMsg does. restid may be null.
	 */
	public static Node addCalculation(Node changeNode, ID id,
			String type, ID restid) {
		Node n = Modeling.createCalculation(changeNode.getOwnerDocument(), id,
				type, restid);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * addDesc and addVName append content nodes rather than messages. They are used to fill a
	 * restriction or calculation that is being added.
	 */
	public static void addDesc(Node changeNode, String content, String lang) {
		Node n = Modeling.createDesc(changeNode.getOwnerDocument(), content,
				lang);
		changeNode.appendChild(n);
	}

	public static void addDesc(Node changeNode, String content,
			String lang, String mimetype) {
		Node n = Modeling.createDesc(changeNode.getOwnerDocument(), content,
				lang, mimetype);
		changeNode.appendChild(n);
	}

	public static void addVName(Node changeNode, String content, String lang) {
		Node n = Modeling.createVName(changeNode.getOwnerDocument(), content,
				lang);
		changeNode.appendChild(n);
	}

	/**
	 * Returns the relation node, which the caller fills with targets through addTarget.
	 * createChangeFeatureTypeMsg passes null for both range and restID.
	 */
	public static Node addRelation(Node changeNode, ID rid, String type,
			String range, ID restID) {
		Node n = Modeling.createRelation(changeNode.getOwnerDocument(), rid,
				type, range, restID);
		changeNode.appendChild(n);
		return n;
	}

	public static void addRemoveRuleMsg(Node changeNode, ID rid) {
		Node n = Modeling.createRemoveRuleMsg(changeNode.getOwnerDocument(),
				rid);
		changeNode.appendChild(n);
	}

	public static void addRemoveScriptMsg(Node changeNode, ID sid) {
		Node n = Modeling.createRemoveScriptMsg(changeNode.getOwnerDocument(),
				sid);
		changeNode.appendChild(n);
	}

	/**
	 * The add-rule and add-script messages carry no ID. The rule or script node, with its ID, is
	 * nested under the returned message.
	 */
	public static Node addAddRuleMsg(Node changeNode) {
		Node n = Modeling.createAddRuleMsg(changeNode.getOwnerDocument());
		changeNode.appendChild(n);
		return n;
	}

	public static Node addAddScriptMsg(Node changeNode) {
		Node n = Modeling.createAddScriptMsg(changeNode.getOwnerDocument());
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * targetContent becomes the target's content. createChangeFeatureTypeMsg passes "./" followed
	 * by an element ID.
	 */
	public static Node addTarget(Node addTargetNode, ID tid,
			String targetContent) {
		Node n = Modeling.createTarget(addTargetNode.getOwnerDocument(), tid,
				targetContent);
		addTargetNode.appendChild(n);
		return n;
	}

	public static Node addChangeTargetMsg(Node changeNode, ID tid) {
		Node n = Modeling.createChangeTargetMsg(changeNode.getOwnerDocument(),
				tid);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * prevID is forwarded unchanged. The move helpers pass the caller's prevID, while
	 * createChangeFeatureTypeMsg passes null.
	 */
	public static Node addAddTargetMsg(Node changeNode, ID prevID) {
		Node n = Modeling.createAddTargetMsg(changeNode.getOwnerDocument(),
				prevID);
		changeNode.appendChild(n);
		return n;
	}

	public static void addRemoveTargetMsg(Node changeNode, ID tid) {
		Node n = Modeling.createRemoveTargetMsg(changeNode.getOwnerDocument(),
				tid);
		changeNode.appendChild(n);
	}

	public static void addNewPathMsg(Node changeNode, String content) {
		Node n = Modeling.createNewPathMsg(changeNode.getOwnerDocument(),
				content);
		changeNode.appendChild(n);
	}

	/**
	 * manageRestrictionForMove uses this helper on the cmdlist node, with the model's ID as mid.
	 */
	public static Node addAddRestrictionSetMsg(Node changeNode,
			ID mid) {
		Node n = Modeling.createAddRestrictionSetMsg(changeNode
				.getOwnerDocument(), mid);
		changeNode.appendChild(n);
		return n;
	}

	public static Node addRestrictionSet(Node changeNode, ID rsid) {
		Node n = Modeling.createRestrictionSet(changeNode.getOwnerDocument(),
				rsid);
		changeNode.appendChild(n);
		return n;
	}

	public static Node addChangeRestrictionSetMsg(Node changeNode,
			ID restSetID, ID mid) {
		Node n = Modeling.createChangeRestrictionSetMsg(changeNode.getOwnerDocument(),
				restSetID, mid);
		changeNode.appendChild(n);
		return n;
	}

	public static Node addAddRestrictionMsg(Node changeNode,
			ID prevID) {
		Node n = Modeling.createAddRestrictionMsg(changeNode.getOwnerDocument(),
				prevID);
		changeNode.appendChild(n);
		return n;
	}

	public static Node addChangeConstantMsg(Node changeNode, ID cid) {
		Node n = Modeling.createChangeConstantMsg(changeNode.getOwnerDocument(),
				cid);
		changeNode.appendChild(n);
		return n;
	}

	public static void addRemoveConstantMsg(Node changeNode, ID cid) {
		Node n = Modeling.createRemoveConstantMsg(changeNode.getOwnerDocument(),
				cid);
		changeNode.appendChild(n);

	}

	public static Node addAddConstantMsg(Node changeNode, ID prevID) {
		Node n = Modeling.createAddConstantMsg(changeNode.getOwnerDocument(),
				prevID);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * Returns nothing, unlike addCalculation, so nothing can be nested under the constant through
	 * this helper. restID may be null.
	 */
	public static void addConstant(Node changeNode, ID id, String type,
			String content, ID restID) {
		Node n = Modeling.createConstant(changeNode.getOwnerDocument(),
				id, type, content, restID);
		changeNode.appendChild(n);
	}

	public static Node addAddCalculationMsg(Node changeNode,
			ID prevID) {
		Node n = Modeling.createAddCalculationMsg(changeNode.getOwnerDocument(),
				prevID);
		changeNode.appendChild(n);
		return n;
	}

	public static void addRemoveCalculationMsg(Node changeNode,
			ID cid) {
		Node n = Modeling.createRemoveCalculationMsg(changeNode.getOwnerDocument(),
				cid);
		changeNode.appendChild(n);
	}

	public static Node addChangeCalculationMsg(Node changeNode,
			ID cid) {
		Node n = Modeling.createChangeCalculationMsg(changeNode.getOwnerDocument(),
				cid);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * The new value string is forwarded to Modeling unchanged.
	 */
	public static void addNewValueMsg(Node changeNode, String value) {
		Node n = Modeling
				.createNewValueMsg(changeNode.getOwnerDocument(), value);
		changeNode.appendChild(n);
	}

	public static Node addRule(Node changeNode, ID id) {
		Node n = Modeling.createRule(changeNode.getOwnerDocument(), id);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * Appends a script node with its ID, language, type and code. The move helpers use it to copy
	 * an item's first script.
	 */
	public static void addScript(Node changeNode, ID id, String language,
			String type, String content) {
		Node n = Modeling.createScript(changeNode.getOwnerDocument(), id,
				language, type, content);
		changeNode.appendChild(n);
	}

	public static void addText(Node changeNode, String content) {
		Node n = Modeling.createText(changeNode.getOwnerDocument(), content);
		changeNode.appendChild(n);
	}

	public static Node addSetInheritableMsg(Node changeNode, boolean value) {
		Node n = Modeling.createSetInheritableMsg(changeNode.getOwnerDocument(),
				value);
		changeNode.appendChild(n);
		return n;
	}

	public static Node addSetRangeMsg(Node changeNode, String value) {
		Node n = Modeling.createSetRangeMsg(changeNode.getOwnerDocument(),
				value);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * Unlike addSetRangeMsg, this message carries no value.
	 */
	public static Node addUnSetRangeMsg(Node changeNode) {
		Node n = Modeling.createUnSetRangeMsg(changeNode.getOwnerDocument());
		changeNode.appendChild(n);
		return n;
	}

	public static void addNewVersionMsg(Node changeNode, String version) {
		Node n = Modeling.createNewVersionMsg(changeNode.getOwnerDocument(),
				version);
		changeNode.appendChild(n);
	}

	public static void addNewAuthorMsg(Node changeNode, String author) {
		Node n = Modeling.createNewAuthorMsg(changeNode.getOwnerDocument(),
				author);
		changeNode.appendChild(n);
	}

	public static Node addChangeRestrictionMsg(Node changeNode,
			ID restId) {
		Node n = Modeling.createChangeRestrictionMsg(changeNode
				.getOwnerDocument(), restId);
		changeNode.appendChild(n);
		return n;
	}

	/**
	 * Searches set for the restriction with restID and stops at the first match; if none matches,
	 * nothing is emitted. Otherwise, for example with restrictions [r1, r2, r3], restID r3 and
	 * prevID r1, it appends a remove of r3 and then an add-restriction message with prevID r1.
	 * That add message holds a copy of r3 that keeps r3's ID.
	 */
	public static void addMoveRestrictionMsg(Node changeNode,
			IPVRestSet set, ID restID, ID prevID) {

		IPVRestriction toMove = null;
		List<IPVRestriction> restrictions = set.getRestrictionList();
		Iterator<IPVRestriction> iter = restrictions.iterator();
		while (iter.hasNext() && toMove == null) {
			IPVRestriction item = iter.next();
			if (item.getID().equals(restID)) {
				toMove = item;
			}
		}

		if (toMove != null) {
			// The remove is appended before the add, so under changeNode the remove message comes
			// first and the add message reuses restID.
			addRemoveRestrictionMsg(changeNode, restID);
			Node addRestMsg = addAddRestrictionMsg(changeNode, prevID);
			addRestriction(addRestMsg, toMove);
			// This only acts when the moved restriction has a restriction ID of its own, in which
			// case that restriction set is copied too.
			manageRestrictionForMove(changeNode, toMove);
		}
	}

	/**
	 * Copies a restriction under restrictionSetNode. The copy keeps the same ID but gets a null
	 * name. The text is copied as a description with null language, but only if it is non-empty.
	 * Of the scripts, only the first is copied.
	 */
	private static void addRestriction(Node restrictionSetNode,
			IPVRestriction toAdd) {
		Node restNode = addRestriction(restrictionSetNode, toAdd
				.getID(), null);
		if (toAdd.getText() != null && toAdd.getText().length() > 0)
			addDesc(restNode, toAdd.getText(), null);
		if (toAdd.getFirstScript() != null) {
			IPVScript script = toAdd.getFirstScript();
			addScript(restNode, script.getID(), script.getLanguage(), script
					.getType(), script.getCode());
		}

	}

	/**
	 * Same search and remove-then-add order as addMoveRestrictionMsg, applied to a target in rel.
	 * The copy keeps targetID and the target's content.
	 */
	public static void addMoveTargetMsg(Node changeNode,
			IPVRelation rel, ID targetID, ID prevID) {
		IPVTarget toMove = null;
		List<IPVTarget> targets = rel.getTargetList();
		Iterator<IPVTarget> iter = targets.iterator();
		while (iter.hasNext() && toMove == null) {
			IPVTarget item = iter.next();
			if (item.getID().equals(targetID)) {
				toMove = item;
			}
		}

		if (toMove != null) {
			addRemoveTargetMsg(changeNode, targetID);
			Node addTargetMsg = addAddTargetMsg(changeNode, prevID);
			addTarget(addTargetMsg, targetID, toMove.getTarget());
			// addTarget takes no restriction argument, so the restriction is put back with a
			// separate change-target message that carries a set-restriction message.
			if (toMove.hasRestrictionID()) {
				Node changeTargetMsg = addChangeTargetMsg(changeNode, targetID);
				addSetRestrictionMsg(changeTargetMsg, toMove.getRestrictionID());
			}
			manageRestrictionForMove(changeNode, toMove);
		}
	}

	/**
	 * Moves a calculation within prop. Here the restriction ID goes straight into the added
	 * calculation node, and the node's description and first script are copied the same way as for
	 * restrictions.
	 */
	public static void addMoveCalculationMsg(Node changeNode,
			IPVProperty prop, ID calcID, ID prevID) {
		IPVCalculate toMove = null;
		List<IPVCalculate> calculations = prop.getCalculateList();
		Iterator<IPVCalculate> iter = calculations.iterator();
		while (iter.hasNext() && toMove == null) {
			IPVCalculate item = iter.next();
			if (item.getID().equals(calcID)) {
				toMove = item;
			}
		}

		if (toMove != null) {
			addRemoveCalculationMsg(changeNode, calcID);
			Node addCalcMsg = addAddCalculationMsg(changeNode, prevID);
			Node calcNode = addCalculation(addCalcMsg, calcID, toMove
					.getType(), getRestrictionID(toMove));
			if (toMove.getText() != null && toMove.getText().length() > 0)
				addDesc(calcNode, toMove.getText(), null);
			if (toMove.getFirstScript() != null) {
				IPVScript script = toMove.getFirstScript();
				addScript(calcNode, script.getID(), script.getLanguage(),
						script.getType(), script.getCode());
			}
			manageRestrictionForMove(changeNode, toMove);
		}
	}

	/**
	 * Moves a constant within prop. The copy keeps constID, the type and the value, and its
	 * restriction ID is null when the constant has none.
	 */
	public static void addMoveConstantMsg(Node changeNode,
			IPVProperty prop, ID constID, ID prevID) {
		IPVConstant toMove = null;
		List<IPVConstant> constants = prop.getConstantList();
		Iterator<IPVConstant> iter = constants.iterator();
		while (iter.hasNext() && toMove == null) {
			IPVConstant item = iter.next();
			if (item.getID().equals(constID)) {
				toMove = item;
			}
		}

		if (toMove != null) {
			addRemoveConstantMsg(changeNode, constID);
			Node addConstMsg = addAddConstantMsg(changeNode, prevID);
			addConstant(addConstMsg, constID, toMove
					.getType(), toMove.getValue(), getRestrictionID(toMove));
			manageRestrictionForMove(changeNode, toMove);
		}
	}

	/**
	 * Turns "no restriction" into null, so the result can be passed straight to createCalculation
	 * or createConstant.
	 */
	private static ID getRestrictionID(IPVRestrictable item) {
		ID result = null;
		if (item.hasRestrictionID())
			result = item.getRestrictionID();
		return result;
	}

	/**
	 * Copies the whole restriction set referenced by the moved item, with every restriction in it,
	 * into a new add-restriction-set message. Preconditions: the model must hold a set with that
	 * ID, and changeNode or one of its ancestors must be named cmdlist.
	 */
	private static void manageRestrictionForMove(Node changeNode,
			IPVRestrictable toMove) {
		if (toMove != null) {
			if (toMove.hasRestrictionID()) {
				Node tmp = changeNode;
				IPVModel model = toMove.getModelContainer();

				// Climbs from changeNode itself to the nearest node named cmdlist, because
				// restriction-set messages belong in the command list rather than inside a change
				// message.
				while (!NodeEx.getName(tmp).equals("cmdlist")) {
					tmp = tmp.getParentNode();
				}

				IPVRestSet rest = model.getRestrictionSetWithID(toMove
						.getRestrictionID());
				// The set copy keeps the set's ID and gets the model's ID as mid. Each restriction
				// is then copied with the private addRestriction, so with a set of three
				// restrictions, three restriction nodes are appended.
				Node restSet = addAddRestrictionSetMsg(tmp, model.getID());
				Node restSetNode = addRestrictionSet(restSet, rest
						.getID());
				List<IPVRestriction> rests = rest.getRestrictionList();
				Iterator<IPVRestriction> iter = rests.iterator();
				while (iter.hasNext()) {
					IPVRestriction item = iter.next();
					addRestriction(restSetNode, item);
				}
			}
		}
	}

	/**
	 * Returns the first ps:children relation of parent that ModelLogic reports as referencing
	 * target's ID, or null when the list is null or empty.
	 */
	private static IPVRelation getRelationWithTargetRef(
			IPVElement parent, IPVElement target) {
		List<IPVRelation> list = ModelLogic.getRelationsWithTargetRef(parent,
				"ps:children", target.getID());
		IPVRelation relation = null;
		if (list != null && !list.isEmpty())
			relation = list.iterator().next();
		return relation;
	}

	/**
	 * Returns the first target of parentRelation for which TargetResolver.pointsTo holds for
	 * target. It returns null when parentRelation is null or no target matches.
	 */
	private static IPVTarget getTargetWithRef(IPVRelation parentRelation,
			IPVElement target) {
		IPVTarget result = null;
		if (parentRelation != null) {
			List<IPVTarget> targets = parentRelation.getTargetList();
			Iterator<IPVTarget> iter = targets.iterator();
			while (iter.hasNext() && result == null) {
				IPVTarget tar = iter.next();
				if (TargetResolver.pointsTo(tar, target)) {
					result = tar;
				}
			}
		}
		return result;
	}

	/**
	 * manage the removal of a target from a relation. if the relation will have
	 * no more targets then it will be removed otherwise only the target will be
	 * removed.
	 */
	public static void addRemoveTargetFromRelationMsg(Node changeElement,
			IPVRelation rel, ID tid) {
		// A size below two covers both one and zero targets, and in that case tid is not used. For
		// example, with one target the whole relation is removed; with three, a change-relation
		// message holding a remove-target for tid is appended.
		if (rel.getTargetList().size() < 2) {
			addRemoveRelationMsg(changeElement, rel.getKlass(), rel.getID());
		} else {
			Node changeRelation = addChangeRelationMsg(changeElement, rel
					.getKlass(), rel.getID());
			addRemoveTargetMsg(changeRelation, tid);
		}
	}

	/**
	 * A null type means any relation of klass counts; otherwise ModelLogic filters the relations
	 * by type. Returns the first one found, or null when there is none.
	 */
	private static IPVRelation getRelationByType(IPVElement element,
			String klass, String type) {
		List<IPVRelation> relations = null;
		IPVRelation result = null;
		if (type == null) {
			relations = element.getRelationListOfKlass(klass);
		} else {
			relations = ModelLogic
					.getRelationsOfKlassWithType(element, klass, type);
		}
		if (!relations.isEmpty())
			result = relations.iterator().next();
		return result;
	}

	/**
	 * Creates a message for change the feature type. The type of the
	 * ps:children relation of the target will be changed to the name of the new
	 * type. If a relation with the specified type does already exist a new
	 * target will be added to this relation. Otherwise a new relation of type
	 * ps:children and with a target that references to the given element will
	 * be added.
	 * 
	 * @return a change element command with the necessary sub commands for add
	 *         the new target and correct relation.
	 */
	public static Node createChangeFeatureTypeMsg(IPVElement toChange,
			String newType) {
		// The parent element is looked up in the element's own model by its parent ID. The command
		// is built under that parent, because the relations being changed belong to it.
		IPVModel model = toChange.getModelContainer();
		IPVElement parentElement = model.getElementWithID(toChange
				.getParentID());

		// The change-element message is created in a fresh document and is never appended here, so
		// callers get a detached node owned by that new document.
		Node changeElement = Modeling.createChangeElementMsg(Modeling
				.createDocument(), parentElement);

		// The lookup relies on the parent holding a ps:children relation with a target that points
		// at toChange, because target.getID() is used directly below.
		IPVRelation relation = getRelationWithTargetRef(parentElement,
				toChange);
		IPVTarget target = getTargetWithRef(relation, toChange);

		// Removing the old target first keeps the order remove, then add, inside the
		// change-element message.
		addRemoveTargetFromRelationMsg(changeElement, relation, target
				.getID());

		String type = newType;
		// The search uses the model as it is before these messages apply, so a relation that is
		// only being emptied above can still be found here.
		IPVRelation lookupRelation = getRelationByType(parentElement,
				"ps:children", type);
		Node relationNode = null;
		// If a ps:children relation of the new type exists, the target is added to it through a
		// change-relation message whose add-target has a null prevID. Otherwise a new relation
		// with a fresh ID, the new type and null range and restriction is added.
		if (lookupRelation != null) {
			Node changeRelation = addChangeRelationMsg(changeElement,
					lookupRelation.getKlass(), lookupRelation.getID());
			relationNode = addAddTargetMsg(changeRelation, null);
		} else {
			Node addRelationMsg = addAddRelationMsg(changeElement,
					"ps:children");
			relationNode = addRelation(addRelationMsg,
					new com.ps.xml.ID(), type, null, null);
		}
		// The new target gets a fresh ID, and its content is "./" followed by the element's ID.
		// For an element with ID X, the content is "./X".
		addTarget(relationNode, new com.ps.xml.ID(),
				"./" + toChange.getID());
		return changeElement;
	}


}
