/*
 * Decides whether two model trees are equal in content, not identity. Each public same overload
 * requires both arguments to be non-null. It then checks scalar fields through sameAttributes and
 * child collections through sameReferences. The child checks call same again, so the comparison
 * recurses down the whole tree. Overloads are chosen by static type, and the casts walk up the
 * identifiable → restrictable → nameable chain, so shared fields are compared once per level. Some
 * child lists are paired by position, so order matters. Others are paired by looking up each left
 * child's ID on the right, so order does not matter. No per-comparison state is kept.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVMimeDesc;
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

import java.util.Iterator;

/**
 * The comparison methods are protected, so a subclass can override one level of the comparison.
 * The public same overloads reach them through this, so an override is picked up by every
 * recursive step, but getDefault only ever builds a plain Comparator.
 */
public class Comparator {
	/**
	 * Shared instance handed out by getDefault. The class holds no other fields, so one instance
	 * can serve any number of comparisons.
	 */
	private static Comparator m_Default = null;
	

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Comparator getDefault() {
		if (m_Default == null) {
			m_Default = new Comparator();
		}
		return m_Default;
	}
	

	/**
	 * Root of the attribute chain. getID is dereferenced without a null check, so the left object
	 * must carry an ID, and the right ID is judged by the left ID's equals.
	 */
	protected boolean sameAttributes(IPVIdentifiable left, IPVIdentifiable right) {
		boolean same = true;
		same = same && left.getID().equals(right.getID());
		return same;
	}
	
	/**
	 * Adds the restriction ID to the identity check. A null restriction ID matches only another
	 * null, so null vs null gives true and null vs "r1" gives false. Because of the short circuit,
	 * a failed ID check skips these getters.
	 */
	protected boolean sameAttributes(IPVRestrictable left, IPVRestrictable right) {
		boolean same = true;
		same = same && sameAttributes((IPVIdentifiable)left, (IPVIdentifiable)right);
		if (left.getRestrictionID() != null) {
			same = same && left.getRestrictionID().equals(right.getRestrictionID());
		} else {
			same = same && right.getRestrictionID() == null;
		}
		return same;
	}
	
	/**
	 * Adds a null-tolerant name comparison on top of the restrictable fields.
	 */
	protected boolean sameAttributes(IPVNameable left, IPVNameable right) {
		boolean same = true;
		same = same && sameAttributes((IPVRestrictable)left, (IPVRestrictable)right);
		if (left.getName() != null) {
			same = same && left.getName().equals(right.getName());
		} else {
			same = same && right.getName() == null;
		}
		return same;
	}
	
	/**
	 * Starts from the identity check alone, then compares version, type and the elements-root ID.
	 * Version and type are dereferenced on the left without a guard, so the left side must supply
	 * them. The root ID may be null on both sides.
	 */
	protected boolean sameAttributes(IPVModel left, IPVModel right) {
		boolean same = true;
		same = same && sameAttributes((IPVIdentifiable)left, (IPVIdentifiable)right);
		same = same && left.getVersion().equals(right.getVersion());
		same = same && left.getType().equals(right.getType());
		if (left.getElementsRootID() != null) {
			same = same && left.getElementsRootID().equals(right.getElementsRootID());
		} else {
			same = same && right.getElementsRootID() == null;
		}
		return same;
	}
	
	/**
	 * Adds only the constraint flag; primitive booleans are compared with ==.
	 */
	protected boolean sameAttributes(IPVRestSet left, IPVRestSet right) {
		boolean same = true;
		same = same && sameAttributes((IPVRestrictable)left, (IPVRestrictable)right);
		same = same && left.isConstraint() == right.isConstraint();
		return same;
	}

	/**
	 * A restriction has no fields beyond the nameable ones; its children are checked in
	 * sameReferences.
	 */
	protected boolean sameAttributes(IPVRestriction left, IPVRestriction right) {
		boolean same = true;
		same = same && sameAttributes((IPVNameable)left, (IPVNameable)right);
		return same;
	}

	/**
	 * Type, default and constraint ID may each be null and then match only null. Klass has no
	 * guard and must be present on the left.
	 */
	protected boolean sameAttributes(IPVElement left, IPVElement right) {
		boolean same = true;
		same = same && sameAttributes((IPVNameable)left, (IPVNameable)right);
		if (left.getName() != null) {
			same = same && left.getName().equals(right.getName());
		} else {
			same = same && right.getName() == null;
		}
		if (left.getType() != null) {
			same = same && left.getType().equals(right.getType());
		} else {
			same = same && right.getType() == null;
		}
		same = same && left.getKlass().equals(right.getKlass());
		if (left.getDefault() != null) {
			same = same && left.getDefault().equals(right.getDefault());
		} else {
			same = same && right.getDefault() == null;
		}
		if (left.getConstraintID() != null) {
			same = same && left.getConstraintID().equals(right.getConstraintID());
		} else {
			same = same && right.getConstraintID() == null;
		}
		return same;
	}

	/**
	 * Delegates to the mime-description comparison, so a VName is equal when its mime type,
	 * language, encoding and content match.
	 */
	protected boolean sameAttributes(IPVVName left, IPVVName right) {
		boolean same = true;
		same = same && sameAttributes((IPVMimeDesc)left, (IPVMimeDesc)right);
		return same;
	}

	/**
	 * Compares identity and klass only; the contained relation list is left to sameReferences.
	 */
	protected boolean sameAttributes(IPVRelations left, IPVRelations right) {
		boolean same = true;
		same = same && sameAttributes((IPVIdentifiable)left, (IPVIdentifiable)right);
		same = same && left.getKlass().equals(right.getKlass());
		return same;
	}

	/**
	 * Type and range are optional: when the left one is null, the right one must also be null.
	 */
	protected boolean sameAttributes(IPVRelation left, IPVRelation right) {
		boolean same = true;
		same = same && sameAttributes((IPVNameable)left, (IPVNameable)right);
		if (left.getType() != null) {
			same = same && left.getType().equals(right.getType());
		} else {
			same = same && right.getType() == null;
		}
		if (left.getRange() != null) {
			same = same && left.getRange().equals(right.getRange());
		} else {
			same = same && right.getRange() == null;
		}
		return same;
	}

	/**
	 * Content is compared without a null guard, so the left target must have content.
	 */
	protected boolean sameAttributes(IPVTarget left, IPVTarget right) {
		boolean same = true;
		same = same && sameAttributes((IPVRestrictable)left, (IPVRestrictable)right);
		same = same && left.getContent().equals(right.getContent());
		return same;
	}

	/**
	 * Type must be non-null on the left. The four flags must agree exactly, so an invisible
	 * property never equals a visible one. Container, name and range match null only to null.
	 */
	protected boolean sameAttributes(IPVProperty left, IPVProperty right) {
		boolean same = true;
		same = same && sameAttributes((IPVNameable)left, (IPVNameable)right);
		same = same && left.getType().equals(right.getType());
		same = same && left.isInvisible() == right.isInvisible();
		same = same && left.isInheritable() == right.isInheritable();
		same = same && left.isFixed() == right.isFixed();
		same = same && left.isReadonly() == right.isReadonly();
		if (left.getContainer() != null) {
			same = same && left.getContainer().equals(right.getContainer());
		} else {
			same = same && right.getContainer() == null;
		}
		if (left.getName() != null) {
			same = same && left.getName().equals(right.getName());
		} else {
			same = same && right.getName() == null;
		}
		if (left.getRange() != null) {
			same = same && left.getRange().equals(right.getRange());
		} else {
			same = same && right.getRange() == null;
		}
		return same;
	}

	/**
	 * Shared by constants and calculations, which both widen to this check before adding their
	 * own.
	 */
	protected boolean sameAttributes(IPVValue left, IPVValue right) {
		boolean same = true;
		same = same && sameAttributes((IPVRestrictable)left, (IPVRestrictable)right);
		if (left.getType() != null) {
			same = same && left.getType().equals(right.getType());
		} else {
			same = same && right.getType() == null;
		}
		return same;
	}

	/**
	 * On top of the value fields, requires equal content; content is not null-guarded on the left.
	 */
	protected boolean sameAttributes(IPVConstant left, IPVConstant right) {
		boolean same = true;
		same = same && sameAttributes((IPVValue)left, (IPVValue)right);
		same = same && left.getContent().equals(right.getContent());
		return same;
	}

	/**
	 * A calculation has no scalar fields of its own; its scripts and descriptions are compared in
	 * sameReferences.
	 */
	protected boolean sameAttributes(IPVCalculate left, IPVCalculate right) {
		boolean same = true;
		same = same && sameAttributes((IPVValue)left, (IPVValue)right);
		return same;
	}

	/**
	 * Language and content are required on the left; type may be null on both sides.
	 */
	protected boolean sameAttributes(IPVScript left, IPVScript right) {
		boolean same = true;
		same = same && sameAttributes((IPVRestrictable)left, (IPVRestrictable)right);
		same = same && left.getLanguage().equals(right.getLanguage());
		if (left.getType() != null) {
			same = same && left.getType().equals(right.getType());
		} else {
			same = same && right.getType() == null;
		}
		same = same && left.getContent().equals(right.getContent());
		return same;
	}

	/**
	 * Same treatment as VName: everything is decided by the mime-description fields.
	 */
	protected boolean sameAttributes(IPVDesc left, IPVDesc right) {
		boolean same = true;
		same = same && sameAttributes((IPVMimeDesc)left, (IPVMimeDesc)right);
		return same;
	}

	/**
	 * The mime type is required on the left. Language, encoding and content are optional and match
	 * null only to null.
	 */
	protected boolean sameAttributes(IPVMimeDesc left, IPVMimeDesc right) {
		boolean same = true;
		same = same && sameAttributes((IPVRestrictable)left, (IPVRestrictable)right);
		same = same && left.getMimeType().equals(right.getMimeType());
		if (left.getLang() != null) {
			same = same && left.getLang().equals(right.getLang());
		} else {
			same = same && right.getLang() == null;
		}
		if (left.getEncoding() != null) {
			same = same && left.getEncoding().equals(right.getEncoding());
		} else {
			same = same && right.getEncoding() == null;
		}
		if (left.getContent() != null) {
			same = same && left.getContent().equals(right.getContent());
		} else {
			same = same && right.getContent() == null;
		}
		return same;
	}

	/**
	 * Base of the reference chain. An identifiable alone has no children, so it contributes true
	 * and the subtype overloads add their own lists.
	 */
	protected boolean sameReferences(IPVIdentifiable left, IPVIdentifiable right) {
		boolean same = true;
		return same;
	}
	
	/**
	 * The restrictable and nameable levels also own no children. They pass straight through to the
	 * base so the chain stays uniform.
	 */
	protected boolean sameReferences(IPVRestrictable left, IPVRestrictable right) {
		boolean same = true;
		same = same && sameReferences((IPVIdentifiable)left, (IPVIdentifiable)right);
		return same;
	}
	
	protected boolean sameReferences(IPVNameable left, IPVNameable right) {
		boolean same = true;
		same = same && sameReferences((IPVRestrictable)left, (IPVRestrictable)right);
		return same;
	}

	/**
	 * Compares four child lists in turn. Properties are paired by position. Descriptions,
	 * restriction sets and elements are paired by looking up each left child's ID on the right.
	 * For example, left descs [d1,d2] against right [d2,d1] still match, while left properties
	 * [a,b] against right [b,a] fail on the first pair.
	 */
	protected boolean sameReferences(IPVModel left, IPVModel right) {
		boolean same = true;
		same = same && sameReferences((IPVIdentifiable)left, (IPVIdentifiable)right);

		// Checking the sizes first protects the positional loop: it runs only while same is true,
		// so idy.next() is called only when both lists have the same length.
		same = same && left.getPropertyList().size() == right.getPropertyList().size();
		Iterator<IPVProperty> idx = left.getPropertyList().iterator();
		Iterator<IPVProperty> idy = right.getPropertyList().iterator();
		IPVProperty leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = idy.next();
			same = same && same(leftItem, rightItem);
		}
		
		same = same && left.getDescList().size() == right.getDescList().size();
		Iterator<IPVDesc> idx1 = left.getDescList().iterator();
		IPVDesc leftItem1, rightItem1;
		while (same && idx1.hasNext()) {
			leftItem1 = idx1.next();
			// If the right side has no entry with this ID and the lookup yields null, the public
			// same overload's null check turns that into false.
			rightItem1 = right.getDescWithID(leftItem1.getID());
			same = same && same(leftItem1, rightItem1);
		}
		
		same = same && left.getRestSetList().size() == right.getRestSetList().size();
		Iterator<IPVRestSet> idx2 = left.getRestSetList().iterator();
		IPVRestSet leftItem2, rightItem2;
		while (same && idx2.hasNext()) {
			leftItem2 = idx2.next();
			rightItem2 = right.getRestSetWithID(leftItem2.getID());
			same = same && same(leftItem2, rightItem2);
		}

		same = same && left.getElementList().size() == right.getElementList().size();
		Iterator<IPVElement> idx3 = left.getElementList().iterator();
		IPVElement leftItem3, rightItem3;
		while (same && idx3.hasNext()) {
			leftItem3 = idx3.next();
			rightItem3 = right.getElementWithID(leftItem3.getID());
			same = same && same(leftItem3, rightItem3);
		}
		return same;
	}

	/**
	 * A restriction set's restrictions are paired by position, so they must appear in the same
	 * order on both sides.
	 */
	protected boolean sameReferences(IPVRestSet left, IPVRestSet right) {
		boolean same = true;
		same = same && sameReferences((IPVRestrictable)left, (IPVRestrictable)right);
		
		same = same && left.getRestrictionList().size() == right.getRestrictionList().size();
		Iterator<IPVRestriction> idx = left.getRestrictionList().iterator();
		Iterator<IPVRestriction> idy = right.getRestrictionList().iterator();
		IPVRestriction leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = idy.next();
			same = same && same(leftItem, rightItem);
		}
		
		return same;
	}

	/**
	 * Scripts and descriptions are matched by ID, while properties are matched by position between
	 * the two lists.
	 */
	protected boolean sameReferences(IPVRestriction left, IPVRestriction right) {
		boolean same = true;
		same = same && sameReferences((IPVNameable)left, (IPVNameable)right);

		same = same && left.getScriptList().size() == right.getScriptList().size();
		Iterator<IPVScript> idx = left.getScriptList().iterator();
		IPVScript leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = right.getScriptWithID(leftItem.getID());
			same = same && same(leftItem, rightItem);
		}

		same = same && left.getPropertyList().size() == right.getPropertyList().size();
		Iterator<IPVProperty> idx1 = left.getPropertyList().iterator();
		Iterator<IPVProperty> idy = right.getPropertyList().iterator();
		IPVProperty leftItem1, rightItem1;
		while (same && idx1.hasNext()) {
			leftItem1 = idx1.next();
			rightItem1 = idy.next();
			same = same && same(leftItem1, rightItem1);
		}
		
		same = same && left.getDescList().size() == right.getDescList().size();
		Iterator<IPVDesc> idx2 = left.getDescList().iterator();
		IPVDesc leftItem2, rightItem2;
		while (same && idx2.hasNext()) {
			leftItem2 = idx2.next();
			rightItem2 = right.getDescWithID(leftItem2.getID());
			same = same && same(leftItem2, rightItem2);
		}
		
		return same;
	}

	/**
	 * Checks relations, properties, VNames and descriptions, in that order, and stops at the first
	 * mismatch. Only the property list is paired by position; the other three use ID lookups on
	 * the right element.
	 */
	protected boolean sameReferences(IPVElement left, IPVElement right) {
		boolean same = true;
		same = same && sameReferences((IPVNameable)left, (IPVNameable)right);
		
		same = same && left.getRelationsList().size() == right.getRelationsList().size();
		Iterator<IPVRelations> idx = left.getRelationsList().iterator();
		IPVRelations leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = right.getRelationsWithID(leftItem.getID());
			same = same && same(leftItem, rightItem);
		}

		same = same && left.getPropertyList().size() == right.getPropertyList().size();
		Iterator<IPVProperty> idx1 = left.getPropertyList().iterator();
		Iterator<IPVProperty> idy = right.getPropertyList().iterator();
		IPVProperty leftItem1, rightItem1;
		while (same && idx1.hasNext()) {
			leftItem1 = idx1.next();
			rightItem1 = idy.next();
			same = same && same(leftItem1, rightItem1);
		}
		
		same = same && left.getVNameList().size() == right.getVNameList().size();
		Iterator<IPVVName> idx2 = left.getVNameList().iterator();
		IPVVName leftItem2, rightItem2;
		while (same && idx2.hasNext()) {
			leftItem2 = idx2.next();
			rightItem2 = right.getVNameWithID(leftItem2.getID());
			same = same && same(leftItem2, rightItem2);
		}
		
		same = same && left.getDescList().size() == right.getDescList().size();
		Iterator<IPVDesc> idx3 = left.getDescList().iterator();
		IPVDesc leftItem3, rightItem3;
		while (same && idx3.hasNext()) {
			leftItem3 = idx3.next();
			rightItem3 = right.getDescWithID(leftItem3.getID());
			same = same && same(leftItem3, rightItem3);
		}
		
		return same;
	}

	/**
	 * VNames own no child lists; the call reaches the restrictable chain through the
	 * mime-description overload.
	 */
	protected boolean sameReferences(IPVVName left, IPVVName right) {
		boolean same = true;
		same = same && sameReferences((IPVMimeDesc)left, (IPVMimeDesc)right);
		return same;
	}

	/**
	 * Each relation is found on the right by the left relation's ID, then compared in full.
	 */
	protected boolean sameReferences(IPVRelations left, IPVRelations right) {
		boolean same = true;
		same = same && sameReferences((IPVIdentifiable)left, (IPVIdentifiable)right);
		same = same && left.getRelationList().size() == right.getRelationList().size();
		Iterator<IPVRelation> idx = left.getRelationList().iterator();
		IPVRelation leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = right.getRelationWithID(leftItem.getID());
			same = same && same(leftItem, rightItem);
		}
		return same;
	}

	/**
	 * Targets and properties are paired by position and descriptions by ID. Equal sizes are
	 * required before each loop so the positional iterators stay in step.
	 */
	protected boolean sameReferences(IPVRelation left, IPVRelation right) {
		boolean same = true;
		same = same && sameReferences((IPVNameable)left, (IPVNameable)right);
		
		same = same && left.getTargetList().size() == right.getTargetList().size();
		Iterator<IPVTarget> idx = left.getTargetList().iterator();
		Iterator<IPVTarget> idy = right.getTargetList().iterator();
		IPVTarget leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = idy.next();
			same = same && same(leftItem, rightItem);
		}

		same = same && left.getPropertyList().size() == right.getPropertyList().size();
		Iterator<IPVProperty> idx1 = left.getPropertyList().iterator();
		Iterator<IPVProperty> idy1 = right.getPropertyList().iterator();
		IPVProperty leftItem1, rightItem1;
		while (same && idx1.hasNext()) {
			leftItem1 = idx1.next();
			rightItem1 = idy1.next();
			same = same && same(leftItem1, rightItem1);
		}
		
		same = same && left.getDescList().size() == right.getDescList().size();
		Iterator<IPVDesc> idx2 = left.getDescList().iterator();
		IPVDesc leftItem2, rightItem2;
		while (same && idx2.hasNext()) {
			leftItem2 = idx2.next();
			rightItem2 = right.getDescWithID(leftItem2.getID());
			same = same && same(leftItem2, rightItem2);
		}

		return same;
	}

	/**
	 * Targets have no children beyond the restrictable level, which contributes nothing.
	 */
	protected boolean sameReferences(IPVTarget left, IPVTarget right) {
		boolean same = true;
		same = same && sameReferences((IPVRestrictable)left, (IPVRestrictable)right);
		return same;
	}

	/**
	 * Values are paired by position and must have the same concrete kind before their contents are
	 * compared.
	 */
	protected boolean sameReferences(IPVProperty left, IPVProperty right) {
		boolean same = true;
		same = same && sameReferences((IPVNameable)left, (IPVNameable)right);
		
		same = same && left.getValueList().size() == right.getValueList().size();
		Iterator<IPVValue> idx = left.getValueList().iterator();
		Iterator<IPVValue> idy = right.getValueList().iterator();
		IPVValue leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = idy.next();
			// Both sides must agree on being a constant, and then on being a calculation. A pair
			// that is neither kind passes both tests, and nothing further is compared for that
			// pair.
			same = same && (leftItem instanceof IPVConstant) == (rightItem instanceof IPVConstant);
			// The cast of the right item is reached only after the instanceof test has shown both
			// sides are constants.
			if (same && (leftItem instanceof IPVConstant)) {
				same = same && same((IPVConstant)leftItem, (IPVConstant)rightItem);
			}
			same = same && (leftItem instanceof IPVCalculate) == (rightItem instanceof IPVCalculate);
			if (same && (leftItem instanceof IPVCalculate)) {
				same = same && same((IPVCalculate)leftItem, (IPVCalculate)rightItem);
			}
		}
		    
		// Descriptions of a property are matched by ID, independent of their order.
		same = same && left.getDescList().size() == right.getDescList().size();
		Iterator<IPVDesc> idx1 = left.getDescList().iterator();
		IPVDesc leftItem1, rightItem1;
		while (same && idx1.hasNext()) {
			leftItem1 = idx1.next();
			rightItem1 = right.getDescWithID(leftItem1.getID());
			same = same && same(leftItem1, rightItem1);
		}
		
		return same;
	}

	/**
	 * The value, constant and script levels own no child lists of their own; they defer to the
	 * restrictable chain.
	 */
	protected boolean sameReferences(IPVValue left, IPVValue right) {
		boolean same = true;
		same = same && sameReferences((IPVRestrictable)left, (IPVRestrictable)right);
		return same;
	}

	protected boolean sameReferences(IPVConstant left, IPVConstant right) {
		boolean same = true;
		same = same && sameReferences((IPVValue)left, (IPVValue)right);
		return same;
	}

	/**
	 * A calculation's scripts and descriptions are both matched by ID on the right calculation.
	 */
	protected boolean sameReferences(IPVCalculate left, IPVCalculate right) {
		boolean same = true;
		same = same && sameReferences((IPVValue)left, (IPVValue)right);

		same = same && left.getScriptList().size() == right.getScriptList().size();
		Iterator<IPVScript> idx = left.getScriptList().iterator();
		IPVScript leftItem, rightItem;
		while (same && idx.hasNext()) {
			leftItem = idx.next();
			rightItem = right.getScriptWithID(leftItem.getID());
			same = same && same(leftItem, rightItem);
		}
		
		same = same && left.getDescList().size() == right.getDescList().size();
		Iterator<IPVDesc> idx1 = left.getDescList().iterator();
		IPVDesc leftItem1, rightItem1;
		while (same && idx1.hasNext()) {
			leftItem1 = idx1.next();
			rightItem1 = right.getDescWithID(leftItem1.getID());
			same = same && same(leftItem1, rightItem1);
		}
		
		return same;
	}

	protected boolean sameReferences(IPVScript left, IPVScript right) {
		boolean same = true;
		same = same && sameReferences((IPVRestrictable)left, (IPVRestrictable)right);
		return same;
	}

	/**
	 * Descriptions carry no children, so the result comes from the chain alone, which yields true.
	 */
	protected boolean sameReferences(IPVDesc left, IPVDesc right) {
		boolean same = true;
		same = same && sameReferences((IPVMimeDesc)left, (IPVMimeDesc)right);
		return same;
	}

	protected boolean sameReferences(IPVMimeDesc left, IPVMimeDesc right) {
		boolean same = true;
		same = same && sameReferences((IPVRestrictable)left, (IPVRestrictable)right);
		return same;
	}


	/**
	 * Attributes are checked before references, so the child lists are walked only when the scalar
	 * fields already agree. A null on either side yields false rather than an exception.
	 */
	public boolean same(IPVModel left, IPVModel right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	/**
	 * Each of the remaining public overloads follows the same null check, attributes, then
	 * references sequence for its own type. The recursive calls land on these overloads.
	 */
	public boolean same(IPVRestSet left, IPVRestSet right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVRestriction left, IPVRestriction right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVElement left, IPVElement right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVVName left, IPVVName right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVRelations left, IPVRelations right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVRelation left, IPVRelation right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVTarget left, IPVTarget right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVProperty left, IPVProperty right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVConstant left, IPVConstant right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVCalculate left, IPVCalculate right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	public boolean same(IPVScript left, IPVScript right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

	/**
	 * Entry point for description comparisons, used by every ID-matched description loop above.
	 */
	public boolean same(IPVDesc left, IPVDesc right) {
		boolean same = left != null && right != null;
		same = same && sameAttributes(left, right);
		same = same && sameReferences(left, right);
		return same;
	}

}
