/*
 * Keeps an ordered collection of relation objects keyed by each relation's ID string, together
 * with its own ID and class string, and converts it to and from XML. The collection lives in a
 * MappedList that is created lazily, and getRelationList hands out that same list, so list order
 * is the order callers see and serialize. Adding a relation makes this object the relation's
 * parent container, and setting this object's own parent triggers a refresh of every contained
 * relation. fromXML and fromObject first take a factory copy of the current state, then clear and
 * rebuild, and finally pass both states to an Element parent through refreshRelations. The same
 * attributes and children are written by the DOM, StringBuffer and OutputStream serializers.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRelations;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Relations extends InternalRelations {
	/**
	 * ID is kept as its string form; null means no ID, while the string of ID.EMPTY means an ID
	 * that is unset (see hasID).
	 */
	private String m_ID = ID.EMPTY.toString();
	private String m_Klass = "";
	/**
	 * Null until first needed; code that only reads checks internalHasIDRelationMap first, so it
	 * does not create the map.
	 */
	private MappedList<String, IPVRelation> m_IDRelationMap = null;

	private boolean internalHasIDRelationMap() {
		if (m_IDRelationMap != null) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the map on first call, so any caller of this method may allocate it.
	 */
	private MappedList<String, IPVRelation> internalGetIDRelationMap() {
		if (!internalHasIDRelationMap()) {
			m_IDRelationMap = new MappedList<String, IPVRelation>();
		}
		return m_IDRelationMap;
	}

	private IPVIdentifiable m_Parent = null;
	/**
	 * Created on demand by getCache and dropped again by clearCache, which reset calls.
	 */
	private Map<Object, Object> m_Cache = null;

	public Relations() {
		this.setID(new ID());
	}

	/**
	 * Copies the ID (a null ID stays null, and no fresh ID is generated) and the class, then adds
	 * a factory-made copy of each relation, so the source's relation objects are not attached to
	 * this container.
	 */
	public Relations(IPVRelations copy) {
		if (copy.getID() != null) {
			m_ID = copy.getID().toString();
		} else {
			m_ID = null;
		}
		m_Klass = copy.getKlass();
		for (Iterator<IPVRelation> idx = copy.getRelationList().iterator(); idx
				.hasNext();) {
			IPVRelation value = idx.next();
			Relation item = getFactory().newRelation(value);
			addRelation(item);
		}
	}

	/**
	 * Null or empty arguments are skipped, and an ID is generated if none is left; e.g. (ID.EMPTY,
	 * "") gives a new ID and an empty class.
	 */
	public Relations(ID id, String klass) {
		if (id != null && !id.equals(ID.EMPTY)) {
			this.setID(id);
		}
		if (klass != null && !klass.equals("")) {
			this.setKlass(klass);
		}

		if (!hasID()) {
			this.setID(new ID());
		}
	}

	/**
	 * Internal constructor. Creates Relations from a XML node
	 */
	public Relations(Node node) {
		fromXML(node);
	}

	// ID para. For details see javadoc of interface

	public ID getID() {
		ID res = null;
		if (m_ID != null) {
			res = new ID(m_ID);
		}
		return res;
	}

	/**
	 * Returns the previous ID; a null argument clears the ID rather than being ignored.
	 */
	public ID setID(ID value) {
		ID ret = getID();

		if (value != null) {
			m_ID = value.toString();
		} else {
			m_ID = null;
		}

		return ret;
	}

	/**
	 * False both for a null ID and for the string form of ID.EMPTY, so serializers leave the id
	 * attribute out in either case.
	 */
	protected boolean hasID() {
		if ((m_ID != null) && !m_ID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

	
	// Class para. For details see javadoc of interface

	public String getKlass() {
		return m_Klass;
	}

	/**
	 * Non-null values are pooled; the previous class string is returned.
	 */
	public String setKlass(String value) {
		String ret = getKlass();

		if (value != null) {
			m_Klass = PooledString.pool(value);
		} else {
			m_Klass = null;
		}

		return ret;
	}

	protected boolean hasKlass() {
		if ((m_Klass != null) && !m_Klass.equals("")) {
			return true;
		}
		return false;
	}

	private void internalAddRelation(IPVRelation item) {
	}

	private void internalRemRelation(IPVRelation item) {
	}

	/**
	 * The superclass handler runs first; a null item means old is removed. If item's ID is already
	 * a key, the map is left unchanged. Otherwise, when old's ID differs, e.g. old "A" and item
	 * "B", the three-argument put receives key "A" and new key "B", and remRelation(old) then
	 * drops key "A" and detaches old.
	 */
	public void refreshRelation(IPVRelation item, IPVRelation old) {
		super.refreshRelation(item, old);
		if (item == null) {
			if (old != null) {
				this.remRelation(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDRelationMap().containsKey(id)) {
				if (old != null && old.getID() != null
						&& !old.getID().toString().equals(id)) {
					// the relation's ID has changed, so the map has to be
					// rekeyed.
					internalGetIDRelationMap().put(old.getID().toString(), id,
							item);
					this.remRelation(old);
				} else {
					internalGetIDRelationMap().put(id, item);
				}
			}

			internalRemRelation(old);
			internalAddRelation(item);

			// Lets the relation refresh its own state once it is keyed under its current ID.
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * An entry with the same ID is removed before the put, so a relation with a repeated ID
	 * replaces the earlier one. Items that are not Relation instances fail with ClassCastException
	 * at the parent cast.
	 */
	public Relation addRelation(IPVRelation item) {
		String key = item.getID().toString();

		if (internalGetIDRelationMap().containsKey(key)) {
			internalGetIDRelationMap().removeKey(key);
		}
		internalGetIDRelationMap().put(key, item);

		((Relation) item).setParentContainer(this);
		internalAddRelation(item);
		return ((Relation) item);
	}
	

	/**
	 * Same replacement rule as the one-argument form, but the put also receives prev's key, or
	 * null when prev is null.
	 */
	public Relation addRelation(IPVRelation item, IPVRelation prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();

		if (internalGetIDRelationMap().containsKey(key)) {
			internalGetIDRelationMap().removeKey(key);
		}
		internalGetIDRelationMap().put(prevKey, key, item);

		((Relation) item).setParentContainer(this);
		internalAddRelation(item);
		return ((Relation) item);
	}

	/**
	 * The item is not re-parented or refreshed here; only its map entry is removed and put back
	 * with prev's key.
	 */
	public void moveRelation(IPVRelation item, IPVRelation prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();

		internalGetIDRelationMap().removeKey(key);
		internalGetIDRelationMap().put(prevKey, key, item);
	}

	public void moveupRelation(IPVRelation item) {
		moveRelation(item, null);
	}

	/**
	 * Returns the entry stored under item's ID, which can be a different instance than item, or
	 * null if the map was never created; item is detached in every case.
	 */
	public Relation remRelation(IPVRelation item) {
		Relation tmp = null;
		String id = item.getID().toString();

		if (internalHasIDRelationMap()) {
			tmp = (Relation) internalGetIDRelationMap().get(id);
			internalGetIDRelationMap().removeKey(id);
		}

		internalRemRelation(item);  
		((Relation) item).setParentContainer(null);
		return tmp;
	}

	public boolean hasRelationList() {
		if (getRelationList().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live map itself rather than a copy, so changes made through the add, remove and
	 * move methods show up in a list obtained earlier.
	 */
	public List<IPVRelation> getRelationList() {
		List<IPVRelation> res = Collections.emptyList();
		if (internalHasIDRelationMap()) {
			res = internalGetIDRelationMap();
		}
		return res;
	}

	public boolean hasRelationWithID(ID value) {
		return ((internalHasIDRelationMap()) && value != null) ? (internalGetIDRelationMap()
				.containsKey(value.toString()))
				: false;
	}

	public IPVRelation getRelationWithID(ID value) {
		IPVRelation ret = null;

		if ((internalHasIDRelationMap()) && value != null) {
			ret = internalGetIDRelationMap().get(value
					.toString());
		}
		return ret;
	}
	
	public IPVRelation getFirstRelation() {
		IPVRelation item = null;
		if (hasRelationList()) {
			item = getRelationList().get(0);
		}

		return item;
	}

	/**
	 * Linear scan by name; the first relation whose name equals value decides, and a null value
	 * always gives false.
	 */
	public boolean hasRelationWithName(String value) {
		if ((internalHasIDRelationMap()) && value != null) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVRelation item = iter.next();

				if (value.equals(item.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public IPVRelation getRelationWithName(String value) {
		IPVRelation ret = null;

		if ((internalHasIDRelationMap()) && value != null) {
			// The loop condition also stops once ret is set, so the first match in list order
			// wins.
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext()
					&& ret == null;) {
				IPVRelation item = iter.next();

				if (value.equals(item.getName())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	public ModelFactory getFactory() {
		return ModelFactory.getInstance();
	}

	/**
	 * reset runs before the fields are cleared, so contained relations are reset and the cache is
	 * dropped first. The map is emptied but kept, and relations are not detached from this
	 * container.
	 */
	protected void clear() {
		super.clear();

		reset();

		m_ID = ID.EMPTY.toString();
		m_Klass = "";

		if (internalHasIDRelationMap()) {
			internalGetIDRelationMap().clear();
		}
	}

	/**
	 * Resets each contained BaseIdentifiable, then discards the cache so the next getCache starts
	 * with an empty map.
	 */
	public void reset() {
		super.reset();

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVIdentifiable item = (IPVIdentifiable) iter.next();

				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).reset();
				}
			}
		}
		clearCache();
	}

	public void refresh() {
		super.refresh();

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVIdentifiable item = (IPVIdentifiable) iter.next();

				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
	}

	/**
	 * Clears all state, then drops the parent link, so getModelContainer returns null afterwards.
	 */
	public void dispose() {
		super.dispose();

		clear();
		m_Parent = null;
	}

	synchronized private void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}

	/**
	 * Synchronized with clearCache so that creating and discarding the map cannot interleave.
	 */
	synchronized public Map<Object, Object> getCache() {
		if (m_Cache == null) {
			m_Cache = new HashMap<Object, Object>();
		}
		return m_Cache;
	}

	/**
	 * Walks up through the parent chain; returns null when there is no parent.
	 */
	public IPVModel getModelContainer() {
		IPVModel model = (getParentContainer() != null) ? getParentContainer()
				.getModelContainer() : null;
		return model;
	}

	public IPVIdentifiable getParentContainer() {
		return m_Parent;
	}

	/**
	 * Setting the parent refreshes this object and, through refresh, every contained relation.
	 */
	protected void setParentContainer(IPVIdentifiable parent) {
		m_Parent = parent;
		refresh(); // refreshes all relations if available
	}

	/**
	 * Falls back to the parent's container ID only when the superclass returns null and the parent
	 * is a BaseIdentifiable.
	 */
	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();

		if (ret == null) {
			IPVIdentifiable parent = getParentContainer();

			if (parent != null && parent instanceof BaseIdentifiable) {
				ret = ((BaseIdentifiable) parent).getObjectContainerID();
			}
		}
		return ret;
	}

	/**
	 * The backup copy must be made before clear, because clear wipes the ID, class and relations
	 * that the Element parent is given as the old state. The ID is always copied, while the class,
	 * relations and the refreshRelations notice apply only when object is an IPVRelations.
	 */
	public void fromObject(IPVIdentifiable object) {
		// backup container reference
		IPVIdentifiable container = getParentContainer();
		// create backup reference
		Relations old = getFactory().newRelations((IPVRelations) this);

		clear();

		if (object.getID() != null) {
			m_ID = object.getID().toString();
		} else {
			m_ID = null;
		}

		if (object instanceof IPVRelations) {
			IPVRelations copy = (IPVRelations) object;

			m_Klass = copy.getKlass();

			for (Iterator<IPVRelation> idx = copy.getRelationList().iterator(); idx
					.hasNext();) {
				IPVRelation value = idx.next();
				Relation item = getFactory().newRelation(value);

				this.addRelation(item);
			}

			if (container != null && container instanceof Element) {
				((Element) container).refreshRelations(this, old);
			}
		}
	}

	/**
	 * With a Document as parent, this becomes the root element named with the cm prefix in the
	 * model namespace; otherwise NodeEx creates a child element. Each relation then writes itself
	 * under that element.
	 */
	public void toXML(org.w3c.dom.Node parent) {
		org.w3c.dom.Node child = null;

		if (parent instanceof org.w3c.dom.Document) {
			child = ((org.w3c.dom.Document) parent).createElementNS(
					ModelConstants.MODEL_NAMESPACE,
					"cm:relations");
			parent.appendChild(child);
		} else {
			child = NodeEx.createChildNode(parent, "relations",
					ModelConstants.MODEL_NAMESPACE, "cm");
		}

		if (hasID()) {
			NodeEx.setAttribute(child, "id", getID()
					.toString());
		}

		if (hasKlass()) {
			NodeEx.setAttribute(child, "class", getKlass().toString());
		}

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVRelation item = iter.next();
				item.toXML(child);
			}
		}
	}

	/**
	 * The namespace declaration is written only when the buffer starts empty, meaning this element
	 * is outermost; nested calls append into an existing document.
	 */
	public void toXMLString(StringBuffer buffer) {
		boolean empty = (buffer.length() == 0);

		buffer.append("<cm:relations");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}

		if (hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(getKlass().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVRelation item = iter.next();
				item.toXMLString(buffer);
			}
		}
		buffer.append("</cm:relations>\n");
	}

	/**
	 * An XML declaration naming the encoding is added only when the buffer is empty. The class
	 * string is round-tripped through the encoding, so characters the charset cannot map come back
	 * as the charset's replacement text before escaping. An unknown encoding name throws
	 * UnsupportedEncodingException.
	 */
	public void toXMLString(StringBuffer buffer, String encoding)
			throws UnsupportedEncodingException {
		boolean empty = (buffer.length() == 0);

		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}

		buffer.append("<cm:relations");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}

		if (hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(new String(getKlass().toString().getBytes(
					encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVRelation item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		}
		buffer.append("</cm:relations>\n");
	}

	public void toXMLStream(java.io.OutputStream stream) throws IOException {
		boolean empty = false;

		// The no-argument getBytes uses the platform default charset for every piece this method
		// writes.
		stream.write("<cm:relations".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}

		if (hasKlass()) {
			stream.write(" cm:class=\"".getBytes());
			stream.write(XMLString.escape(getKlass().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVRelation item = iter.next();
				item.toXMLStream(stream);
			}
		}
		stream.write("</cm:relations>\n".getBytes());
	}

	/**
	 * Every literal and value is encoded with the given charset, and each relation writes itself
	 * with the same encoding.
	 */
	public void toXMLStream(OutputStream stream, String encoding)
			throws IOException {
		boolean empty = false;

		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}

		stream.write("<cm:relations".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}

		if (hasKlass()) {
			stream.write(" cm:class=\"".getBytes(encoding));
			stream.write(XMLString.escape(getKlass().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));

		if (internalHasIDRelationMap()) {
			for (Iterator<IPVRelation> iter = internalGetIDRelationMap()
					.iterator(); iter.hasNext();) {
				IPVRelation item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		}
		stream.write("</cm:relations>\n".getBytes(encoding));
	}

	/**
	 * As in fromObject, the backup is made before clear. A null node leaves this object cleared
	 * with no new ID, but any Element parent is still notified.
	 */
	public void fromXML(org.w3c.dom.Node parent) {

		// backup container reference
		IPVIdentifiable container = getParentContainer();
		// create backup reference
		Relations old = getFactory().newRelations((IPVRelations) this);
		
		clear();
		
		if (parent != null) {
			
			Node node = parent;
			
			if (parent instanceof org.w3c.dom.Document) {
				node = ((org.w3c.dom.Document) parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);
			
			
			// handle for id
			String value = parentEx.getAttribute("id");
			// An empty result from getAttribute is treated as a missing attribute, so the cleared
			// values remain.
			if (!"".equals(value)) {
				this.setID(new ID(value));
			}
					

			// handle for class
			String value1 = parentEx.getAttribute("class");
			if (!"".equals(value1)) {
				this.setKlass(PooledString.pool(value1));
			}
					
			for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n
					.getNextSibling()) {

				// handle for nodes
				String nName = NodeEx.getName(n);
				// Only child nodes named relation are parsed; any other children are skipped.
				if (nName.equals("relation")) {
					Relation object = getFactory().newRelation();

					object.fromXML(n);
					this.addRelation(object);
				}
			}

			// A node without an id attribute still ends up with a newly generated ID.
			if (!this.hasID()) {
				this.setID(new ID());
			}
		}
		if (container != null && container instanceof Element) {
			((Element) container).refreshRelations(this, old);
		}
	}

}
