/*
 * Holds one restriction set in the model: its own ID, an optional restriction ID, a constraint
 * flag and an ordered collection of child Restriction objects, each keyed by its ID string.
 * Children are added, moved, removed or swapped through refreshRestriction; each add sets the
 * child's parent to this set and each removal clears it. reset, refresh and clear pass down to
 * every child. The set is written out as a cm:restset element (DOM node, string buffer or byte
 * stream) and read back by fromXML. fromXML and fromObject snapshot the old state first and then
 * report old versus new to an owning ConsulModel.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRestSet;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.MappedList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class RestSet extends InternalRestSet {

	/**
	 * Kept as a string and turned into a new ID object on each getID call; it starts as the text
	 * form of ID.EMPTY, which hasID treats as "no ID".
	 */
	private String m_ID = ID.EMPTY.toString();

	/**
	 * Null means unset; getRestrictionID then reports ID.EMPTY rather than null.
	 */
	private String m_RestrictionID = null;

	private boolean m_Constraint = false;

	/**
	 * Created lazily, so a set that never had children keeps this null; the read methods check
	 * internalHasIDRestrictionMap first so that a query does not allocate it. Keys are child ID
	 * strings and the list order is the child order used for output.
	 */
	private MappedList<String, IPVRestriction> m_IDRestrictionMap = null;

	private boolean internalHasIDRestrictionMap() {
		if (m_IDRestrictionMap != null) {
			return true;
		}

		return false;
	}

	/**
	 * Creates the map on first use; only the write paths and paths already guarded by
	 * internalHasIDRestrictionMap reach this.
	 */
	private MappedList<String, IPVRestriction> internalGetIDRestrictionMap() {
		if (!internalHasIDRestrictionMap()) {
			m_IDRestrictionMap = new MappedList<String, IPVRestriction>();
		}

		return m_IDRestrictionMap;
	}

	private IPVIdentifiable m_Parent = null;

	/**
	 * Scratch map for callers of getCache; it is dropped by reset, and both accessors synchronize
	 * on this object.
	 */
	private Map<Object, Object> m_Cache = null;

	/**
	 * Returns a fresh ID built from the stored string on each call, or null once setID(null) or a
	 * null source ID has cleared it.
	 */
	@Override
	public ID getID() {
		ID res = null;
		if (m_ID != null)
			res = new ID(m_ID);

		return res;
	}

	/**
	 * Returns the previous ID; a null value leaves the set with no ID, so getID then returns null.
	 */
	@Override
	public ID setID(ID value) {
		ID ret = this.getID();
		if (value != null) {
			m_ID = value.toString();
		} else {
			m_ID = null;
		}
		return ret;
	}

	/**
	 * False both for null and for the text form of ID.EMPTY, which is the value clear() leaves
	 * behind.
	 */
	protected boolean hasID() {
		if ((m_ID != null) && (!m_ID.equals(ID.EMPTY.toString()))) {
			return true;
		}

		return false;
	}

	/**
	 * Never null: an unset restriction ID reads as ID.EMPTY.
	 */
	public ID getRestrictionID() {
		return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	public ID setRestrictionID(ID value) {
		ID ret = this.getRestrictionID();
		if (value != null) {
			m_RestrictionID = value.toString();
		} else {
			m_RestrictionID = null;
		}
		return ret;
	}

	public boolean hasRestrictionID() {
		if ((m_RestrictionID != null)
				&& (!m_RestrictionID.equals(ID.EMPTY.toString()))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the old value, which is ID.EMPTY when none was set.
	 */
	public ID unsetRestrictionID() {
		ID ret = this.getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	public boolean isConstraint() {
		return m_Constraint;
	}

	/**
	 * Returns the previous flag so callers can restore it.
	 */
	public boolean setConstraint(boolean value) {
		boolean ret = m_Constraint;
		m_Constraint = value;
		return ret;
	}

	public RestSet() {
		setID(new ID());
	}

	/**
	 * Takes the copy's restriction ID as a string even when it is ID.EMPTY; hasRestrictionID still
	 * reports false for that value. Children are rebuilt through the factory, so this set does not
	 * share Restriction objects with the source.
	 */
	public RestSet(IPVRestSet copy) {
		if (copy.getID() != null)
			m_ID = copy.getID().toString();
		else
			m_ID = null;

		if (copy.getRestrictionID() != null)
			m_RestrictionID = copy.getRestrictionID().toString();
		else
			m_RestrictionID = null;

		m_Constraint = copy.isConstraint();

		Iterator<IPVRestriction> idx = copy.getRestrictionList().iterator();
		while (idx.hasNext()) {
			IPVRestriction value = idx.next();
			Restriction item = getFactory().newRestriction(value);
			addRestriction(item);
		}
	}

	/**
	 * Empty or null IDs are ignored, and an ID is created afterwards if none was given, so the set
	 * always ends with one; for example RestSet(ID.EMPTY, r, false) gets new ID() and restriction
	 * r.
	 */
	public RestSet(ID id, ID restrictionid, boolean constraint) {
		if ((id != null) && (!id.equals(ID.EMPTY))) {
			setID(id);
		}

		if ((restrictionid != null) && (!restrictionid.equals(ID.EMPTY))) {
			setRestrictionID(restrictionid);
		}

		if (constraint) {
			setConstraint(constraint);
		}

		if (!hasID()) {
			setID(new ID());
		}
	}

	/**
	 * Has no parent yet, so fromXML here notifies no ConsulModel.
	 */
	public RestSet(org.w3c.dom.Node node) {
		fromXML(node);
	}

	private void internalAddRestriction(IPVRestriction item) {
	}

	private void internalRemRestriction(IPVRestriction item) {
	}

	/**
	 * item null with old non-null removes old. Otherwise an item whose ID is not yet stored is
	 * appended when its ID matches old's (or old is missing). If the ID differs, it is placed
	 * after old and old is then removed. An item whose ID is already stored leaves the map
	 * untouched and is only refreshed.
	 */
	public void refreshRestriction(IPVRestriction item, IPVRestriction old) {
		super.refreshRestriction(item, old);

		if (item == null) {
			if (old != null) {
				remRestriction(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDRestrictionMap().containsKey(id)) {
				if ((old == null) || (old.getID() == null)
						|| (old.getID().toString().equals(id))) {
					internalGetIDRestrictionMap().put(id, item);
				} else {
					// the ID changed: insert after the old entry, then drop the old one
					internalGetIDRestrictionMap().put(old.getID().toString(),
							id, item);
					remRestriction(old);
				}
			}

			internalRemRestriction(old);
			internalAddRestriction(item);

			if (item instanceof com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable) {
				((com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable) item)
						.refresh();
			}
		}
	}

	/**
	 * The item must be a Restriction or the cast throws. An entry already stored under the same ID
	 * is removed first, so re-adding replaces it instead of adding a second entry for that key.
	 */
	public Restriction addRestriction(IPVRestriction item) {
		String key = item.getID().toString();
		if (internalGetIDRestrictionMap().containsKey(key)) {
			internalGetIDRestrictionMap().removeKey(key);
		}
		internalGetIDRestrictionMap().put(key, item);
		((Restriction) item).setParentContainer(this);
		internalAddRestriction(item);
		return (Restriction) item;

	}

	/**
	 * Places the item after prev via the three-argument put; a null prev passes a null predecessor
	 * key.
	 */
	public Restriction addRestriction(IPVRestriction item, IPVRestriction prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (internalGetIDRestrictionMap().containsKey(key)) {
			internalGetIDRestrictionMap().removeKey(key);
		}
		internalGetIDRestrictionMap().put(prevKey, key, item);
		((Restriction) item).setParentContainer(this);
		internalAddRestriction(item);
		return (Restriction) item;

	}

	/**
	 * Only reorders: parent links are not touched. The item is expected to be present already,
	 * since it is removed by key and put back after prev.
	 */
	public void moveRestriction(IPVRestriction item, IPVRestriction prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		internalGetIDRestrictionMap().removeKey(key);
		internalGetIDRestrictionMap().put(prevKey, key, item);
	}

	/**
	 * Passes a null predecessor, so the new position is whatever MappedList.put gives for a null
	 * key.
	 */
	public void moveupRestriction(IPVRestriction item) {
		moveRestriction(item, null);
	}

	/**
	 * Returns the entry stored under the item's ID, or null if none. The passed item's parent is
	 * cleared in either case, so it must be a Restriction.
	 */
	public Restriction remRestriction(IPVRestriction item) {
		Restriction tmp = null;
		String id = item.getID().toString();

		if (internalHasIDRestrictionMap()) {
			tmp = (Restriction) internalGetIDRestrictionMap().get(id);
			internalGetIDRestrictionMap().removeKey(id);
		}

		internalRemRestriction(item);

		((Restriction) item).setParentContainer(null);

		return tmp;
	}

	public boolean hasRestrictionList() {
		if (this.getRestrictionList().isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the internal map itself, not a copy, when one exists, so changes through this set
	 * show up in the returned list; otherwise it returns an immutable empty list.
	 */
	public List<IPVRestriction> getRestrictionList() {
		List<IPVRestriction> res = Collections.emptyList();
		if (internalHasIDRestrictionMap()) {
			res = internalGetIDRestrictionMap();
		}
		return res;
	}

	public boolean hasRestrictionWithID(ID value) {
		return (internalHasIDRestrictionMap() && (value != null)) ? internalGetIDRestrictionMap()
				.containsKey(value.toString()) : false;
	}

	public IPVRestriction getRestrictionWithID(ID value) {
		IPVRestriction ret = null;

		if (internalHasIDRestrictionMap() && (value != null)) {
			ret = internalGetIDRestrictionMap().get(value.toString());
		}

		return ret;
	}

	/**
	 * First child in list order, or null when there are none.
	 */
	public IPVRestriction getFirstRestriction() {
		IPVRestriction item = null;

		if (this.hasRestrictionList()) {
			item = this.getRestrictionList().get(0);
		}

		return item;
	}

	/**
	 * Linear scan comparing getName with equals; a null name never matches.
	 */
	public boolean hasRestrictionWithName(String value) {
		if (internalHasIDRestrictionMap() && (value != null)) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVRestriction item = iter.next();
				if (value.equals(item.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first child in list order with that name, so duplicate names resolve to the
	 * earliest one.
	 */
	public IPVRestriction getRestrictionWithName(String value) {
		IPVRestriction ret = null;

		if (internalHasIDRestrictionMap() && (value != null)) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while ((ret == null) && iter.hasNext()) {
				IPVRestriction item = iter.next();
				if (value.equals(item.getName())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	@Override
	public ModelFactory getFactory() {
		return ModelFactory.getInstance();
	}

	/**
	 * Runs reset first, so children are reset and the cache dropped before the fields go back to
	 * defaults. The map object is kept but emptied. The parent link stays; dispose removes it.
	 */
	protected void clear() {
		super.clear();

		this.reset();

		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Constraint = false;

		if (internalHasIDRestrictionMap()) {
			internalGetIDRestrictionMap().clear();
		}
	}

	/**
	 * Resets each child that is a BaseIdentifiable, then drops the cache so the next getCache
	 * starts empty.
	 */
	public void reset() {
		super.reset();

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null)
						&& (item instanceof com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable)) {
					((com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable) item)
							.reset();
				}
			}
		}

		this.clearCache();
	}

	/**
	 * Unlike reset, this leaves the cache in place.
	 */
	public void refresh() {
		super.refresh();

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if ((item != null)
						&& (item instanceof com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable)) {
					((com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable) item)
							.refresh();
				}
			}
		}
	}

	/**
	 * clear() runs before the parent is dropped, so the set is emptied while still attached.
	 */
	public void dispose() {
		super.dispose();

		this.clear();

		m_Parent = null;
	}

	/**
	 * Setting the field to null makes getCache allocate a new map next time.
	 */
	synchronized private void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}

	synchronized public Map<Object, Object> getCache() {
		if (m_Cache == null) {
			m_Cache = new HashMap<Object, Object>();
		}

		return m_Cache;
	}

	/**
	 * With no parent this returns null; otherwise it asks the parent for its model.
	 */
	@Override
	public IPVModel getModelContainer() {
		IPVModel model = getParentContainer() != null ? getParentContainer()
				.getModelContainer() : null;
		return model;
	}

	@Override
	public IPVIdentifiable getParentContainer() {
		return m_Parent;
	}

	/**
	 * Refreshes this set after the link changes so that it and its children update with the new
	 * parent.
	 */
	protected void setParentContainer(IPVIdentifiable parent) {
		m_Parent = parent;

		this.refresh();
	}

	/**
	 * Falls back to this set's own ID when the superclass yields none.
	 */
	@Override
	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();
		if (ret == null)
			ret = this.getID();
		return ret;
	}

	/**
	 * The ID is copied from any identifiable. The restriction ID, flag and children come only from
	 * an IPVRestSet, and the ConsulModel is notified only in that case. The old copy is taken
	 * before clear() so the model receives the state before the change.
	 */
	public void fromObject(IPVIdentifiable object) {
		IPVIdentifiable container = this.getParentContainer();

		RestSet old = getFactory().newRestSet(this);

		this.clear();

		if (object.getID() != null)
			m_ID = object.getID().toString();
		else
			m_ID = null;

		if (object instanceof IPVRestSet) {
			IPVRestSet copy = (IPVRestSet) object;

			if (copy.getRestrictionID() != null)
				m_RestrictionID = copy.getRestrictionID().toString();
			else
				m_RestrictionID = null;

			m_Constraint = copy.isConstraint();

			Iterator<IPVRestriction> idx = copy.getRestrictionList().iterator();
			while (idx.hasNext()) {
				IPVRestriction value = idx.next();
				Restriction item = getFactory().newRestriction(value);
				addRestriction(item);
			}

			if ((container != null) && (container instanceof ConsulModel)) {
				((ConsulModel) container).refreshRestSet(this, old);
			}
		}
	}

	/**
	 * Under a Document the element becomes the root; otherwise it is added as a child through
	 * NodeEx.
	 */
	public void toXML(org.w3c.dom.Node parent) {
		org.w3c.dom.Node child = null;

		if (parent instanceof org.w3c.dom.Document) {
			child = ((org.w3c.dom.Document) parent).createElementNS(
					"http://www.pure-systems.com/consul/model", "cm:restset");
			parent.appendChild(child);
		} else {
			child = NodeEx.createChildNode(parent, "restset",
					"http://www.pure-systems.com/consul/model", "cm");
		}

		// Attributes are written only when set; constraint appears only when true, which matches
		// the default fromXML falls back to.
		if (hasID()) {
			NodeEx.setAttribute(child, "id", getID().toString());
		}

		if (hasRestrictionID()) {
			NodeEx.setAttribute(child, "restriction", getRestrictionID()
					.toString());
		}

		if (isConstraint()) {
			NodeEx.setAttribute(child, "constraint", Boolean
					.toString(isConstraint()));
		}

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVRestriction item = iter.next();
				item.toXML(child);
			}
		}
	}

	/**
	 * The namespace declaration is added only when the buffer starts empty, meaning this element
	 * is the root of the text. For example, with an empty buffer, ID a, no restriction ID and
	 * constraint true, the output is <cm:restset xmlns:cm="…" cm:id="a" cm:constraint="true">
	 * followed by the children and </cm:restset>.
	 */
	public void toXMLString(StringBuffer buffer) {
		boolean empty = (buffer.length() == 0);

		buffer.append("<cm:restset");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}

		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}

		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}

		if (isConstraint()) {
			buffer.append(" cm:constraint=\"");
			buffer.append(Boolean.toString(isConstraint()));
			buffer.append("\"");
		}

		buffer.append(">");

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVRestriction item = iter.next();
				item.toXMLString(buffer);
			}
		}

		buffer.append("</cm:restset>\n");
	}

	/**
	 * As the plain variant, but an empty buffer also gets an XML declaration naming the given
	 * encoding first, and that encoding is passed on to each child.
	 */
	public void toXMLString(StringBuffer buffer, String encoding)
			throws java.io.UnsupportedEncodingException {
		boolean empty = (buffer.length() == 0);

		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}

		buffer.append("<cm:restset");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}

		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}

		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}

		if (isConstraint()) {
			buffer.append(" cm:constraint=\"");
			buffer.append(Boolean.toString(isConstraint()));
			buffer.append("\"");
		}

		buffer.append(">");

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVRestriction item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		}

		buffer.append("</cm:restset>\n");
	}

	/**
	 * Writes the bytes in the platform default charset via getBytes().
	 */
	public void toXMLStream(java.io.OutputStream stream)
			throws java.io.IOException {
		boolean empty = false;

		stream.write("<cm:restset".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}

		if (hasID()) {
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}

		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
		}

		if (isConstraint()) {
			stream.write(" cm:constraint=\"".getBytes());
			stream.write(Boolean.toString(isConstraint()).getBytes());
			stream.write("\"".getBytes());
		}

		stream.write(">".getBytes());

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVRestriction item = iter.next();
				item.toXMLStream(stream);
			}
		}

		stream.write("</cm:restset>\n".getBytes());
	}

	/**
	 * Every piece is encoded with the given charset name; an unknown name raises
	 * UnsupportedEncodingException, which is an IOException.
	 */
	public void toXMLStream(java.io.OutputStream stream, String encoding)
			throws java.io.IOException {
		boolean empty = false;

		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}

		stream.write("<cm:restset".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model"
					.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}

		if (hasID()) {
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}

		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream
					.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}

		if (isConstraint()) {
			stream.write(" cm:constraint=\"".getBytes(encoding));
			stream.write(Boolean.toString(isConstraint()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}

		stream.write(">".getBytes(encoding));

		if (internalHasIDRestrictionMap()) {
			Iterator<IPVRestriction> iter = internalGetIDRestrictionMap()
					.iterator();
			while (iter.hasNext()) {
				IPVRestriction item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		}

		stream.write("</cm:restset>\n".getBytes(encoding));
	}

	/**
	 * A null node still clears the set and notifies the container. A Document is read from its
	 * document element. Attributes with an empty value are skipped. Only child nodes named
	 * restriction are parsed; other children are ignored.
	 */
	public void fromXML(org.w3c.dom.Node parent) {
		IPVIdentifiable container = this.getParentContainer();

		RestSet old = getFactory().newRestSet(this);

		this.clear();

		if (parent != null) {
			org.w3c.dom.Node node = parent;
			if (parent instanceof org.w3c.dom.Document) {
				node = ((org.w3c.dom.Document) parent).getDocumentElement();
			}

			NodeEx parentEx = new NodeEx(node);

			String value = parentEx.getAttribute("id");
			if (!"".equals(value)) {
				setID(new ID(value));
			}

			value = parentEx.getAttribute("restriction");
			if (!"".equals(value)) {
				setRestrictionID(new ID(value));
			}

			value = parentEx.getAttribute("constraint");
			if (!"".equals(value)) {
				// Boolean.valueOf yields true only for "true" in any letter case, so any other
				// text reads as false.
				setConstraint(Boolean.valueOf(value));
			}

			for (org.w3c.dom.Node n = parentEx.getNode().getFirstChild(); n != null; n = n
					.getNextSibling()) {
				String nName = NodeEx.getName(n);

				if (nName.equals("restriction")) {
					Restriction object = getFactory().newRestriction();
					object.fromXML(n);
					addRestriction(object);
				}
			}

			// Makes sure a set read without an id attribute still gets one.
			if (!hasID()) {
				setID(new ID());
			}
		}

		// old was snapshotted before clear(), so the model sees both the previous and the newly
		// read state.
		if ((container != null) && (container instanceof ConsulModel)) {
			((ConsulModel) container).refreshRestSet(this, old);
		}
	}
}
