package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class implements the reference of a element to
 * another element.
 * <p>
 * Most queries are delegated to the referenced element.
 * </p>
 * 
 */
public class ElementReference extends Element implements IPVElementReference,
		IPVElement {

	/**
	 * The reference target.
	 */
	private IPVTarget m_RefTarget = null;

	/**
	 * One instance is shared by all references. getElement tells a failed lookup apart by identity
	 * with this object.
	 */
	private static final DeadReference m_DeadRef = new DeadReference();

	public ElementReference() {
	}
	
	/**
	 * Creates a new reference sharing the reference target
	 * of the given element, if it is a reference as well.
	 * 
	 * @param toCopy the element to copy
	 */
	public ElementReference(IPVElement  toCopy) {
		// Only the reference target is taken from the copied element, and the same target object
		// is shared. A non-reference source leaves it null, so the target is looked up on first
		// use.
		if (toCopy instanceof ElementReference)
			m_RefTarget = ((ElementReference) toCopy).m_RefTarget;
	}

	/**
	 * Creates a new reference element from the given node.
	 *  
	 * @param node the definition to created from
	 */
	public ElementReference(Node node) {
		super(node);
	}

	public ModelFactory getFactory() {
		return PVModelFactory.getInstance();
	}

	/**
	 * Gets the referenced element from the referenced target.
	 * 
	 * @return the referenced element, or the dead reference if
	 *         it cannot be resolved
	 */
	private IPVElement getRefElement() {
		// Without a model container nothing resolves and the dead reference comes back. The target
		// is cached, but the element is resolved again on every call.
		IPVElement e = null;
		if (getModelContainer() != null) {
			if (m_RefTarget == null) {
				// Only the first target of the "ps:references" relation is used. Any further
				// targets are ignored.
				List<IPVTarget> targets = ModelLogic.getRelationTargets(this,
						"ps:references", "ps:references");
				if (targets != null && !targets.isEmpty())
					m_RefTarget = targets.iterator().next();
			}
			if (m_RefTarget != null)
				e = TargetResolver.resolveLocal(
						getModelContainer(), m_RefTarget);
		}
		// Never returns null, so the delegating getters below can call through without checks.
		return e != null ? e : m_DeadRef;
	}

	/**
	 * Gets the referenced element from the referenced target.
	 * 
	 * @return the referenced element, or <code>null</code> if it
	 *         cannot be resolved
	 */
	public IPVElement getElement() {
		// Resolution runs twice here. A failed lookup gives null instead of the dead reference.
		return getRefElement() == m_DeadRef ? null : getRefElement();
	}

	/**
	 * Returns the type of the reference an NOT THE TYPE OF THE
	 * REFERENCED ELEMENT!
	 * 
	 * @return the type of the reference NOT THE TYPE OF THE REFERENCED
	 *         ELEMENT
	 * @see #getElement()
	 */
	public String getReferenceType() {
		// super skips the override below, which returns the referenced element's type.
		return super.getType();
	}

	/**
	 * This overloads the base class 'getName()' in order to get the name of the
	 * referenced element instead without name.
	 * 
	 * @return the correct name of the referenced element
	 */
	public String getName() {
		// An unresolved reference reports "DeadReference".
		return getRefElement().getName();
	}

	public boolean hasName() {
		return getRefElement().hasName();
	}

	public String getType() {
		return getRefElement().getType();
	}

	public boolean hasType() {
		return getRefElement().hasType();
	}

	public String getKlass() {
		return getRefElement().getKlass();
	}

	public ID getConstraintID() {
		return getRefElement().getConstraintID();
	}

	public boolean hasConstraintID() {
		return getRefElement().hasConstraintID();
	}

	public boolean hasPropertyList() {
		return getRefElement().hasPropertyList();
	}

	public List<IPVProperty> getPropertyList() {
		return getRefElement().getPropertyList();
	}

	public boolean hasPropertyWithID(ID iD) {
		return getRefElement().hasPropertyWithID(iD);
	}

	public IPVProperty getPropertyWithID(ID iD) {
		return getRefElement().getPropertyWithID(iD);
	}

	public boolean hasPropertyWithName(String name) {
		return getRefElement().hasPropertyWithName(name);
	}

	public IPVProperty getPropertyWithName(String name) {
		return getRefElement().getPropertyWithName(name);
	}

	public boolean hasDescList() {
		return getRefElement().hasDescList();
	}

	public List<IPVDesc> getDescList() {
		return getRefElement().getDescList();
	}

	public IPVDesc getDescWithID(ID value) {
		return getRefElement().getDescWithID(value);
	}

	public boolean hasVNameList() {
		return getRefElement().hasVNameList();
	}

	public List<IPVVName> getVNameList() {
		return getRefElement().getVNameList();
	}

	public IPVVName getVNameWithID(ID value) {
		return getRefElement().getVNameWithID(value);
	}

	public boolean hasDescWithID(ID value) {
		return getRefElement().hasDescWithID(value);
	}

	public boolean hasVNameWithID(ID value) {
		return getRefElement().hasVNameWithID(value);
	}

	public String getDesc(String language, String charset) {
		return getRefElement().getDesc(language, charset);
	}

	public String getText() {
		return getRefElement().getText();
	}

	public String getText(String language) {
		return getRefElement().getText(language);
	}

	public String getVName() {
		return getRefElement().getVName();
	}

	public String getVName(String language, String charset) {
		return getRefElement().getVName(language, charset);
	}

	public String getVName(String language) {
		return getRefElement().getVName(language);
	}

	/**
	 * The container stays the reference's own and must not delegate. getRefElement calls this
	 * method, so delegating would recurse without end.
	 */
	public IPVModel getModelContainer() {
		return super.getModelContainer();
	}

	public IPVIdentifiable getParentContainer() {
		return super.getParentContainer();
	}

	public Map<Object, Object> getCache() {
		return super.getCache();
	}

	/**
	 * Adds XML definition directly as child to the given XML node.
	 * 
	 * 
	 * @param node the node to add to
	 */
	public void toXML(Node node) {
		// Writes the reference's own ID, type, class and relations. super is used for type and
		// class because the public getters answer for the referenced element.
		Node child = null;
		// A Document gets cm:element as its root. Any other node gets it as a child element.
		if (node instanceof Document) {
			child = ((Document) node).createElementNS("http://www.pure-systems.com/consul/model", "cm:element");
			node.appendChild(child);
		} else
			child = NodeEx.createChildNode(node, "element",
					"http://www.pure-systems.com/consul/model", "cm");
		
		if (hasID())
			NodeEx.setAttribute(child, "id", getID()
					.toString());
		if (super.hasType())
			NodeEx.setAttribute(child, "type", super.getType()
					.toString());
		if (super.hasKlass())
			NodeEx.setAttribute(child, "class", super.getKlass()
					.toString());

		// add relations
		Iterator<IPVRelations> iter = getRelationsList().iterator();
		while (iter.hasNext()) {
			IPVRelations item = iter.next();
			item.toXML(child);
		}
	}

	/**
	 * Fills the element XML definition into the given buffer.
	 * 
	 * @param buffer
	 *            the buffer to fill in element definition
	 */
	public void toXMLString(StringBuffer buffer) {
		// The cm namespace is declared only when the buffer starts empty, that is when this
		// element is outermost. A nested element relies on an enclosing declaration.
		boolean empty = (buffer.length() == 0);

		// start element node
		buffer.append("<cm:element");
		if (empty) {
			buffer.append(" xmlns:cm=\"")
			.append("http://www.pure-systems.com/consul/model").append("\"");
			empty = false;
		}
		if (hasID())
			buffer.append(" cm:id=\"")
					.append(getID().toString()).append("\"");
		if (super.hasType()) {
			buffer.append(" cm:type=\"");
			XMLString.escape(super.getType().toString(), buffer);
			buffer.append("\"");
		}
		if (super.hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(super.getKlass().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");

		// add relations
		Iterator<IPVRelations> iter = getRelationsList().iterator();
		while (iter.hasNext()) {
			IPVRelations item = iter.next();
			item.toXMLString(buffer);
		}
		// close element node
		buffer.append("</cm:element>");
	}

	/**
	 * Fills the element XML definition into the given buffer.
	 * 
	 * @param buffer
	 *            the buffer to fill in element definition
	 * @param encoding
	 *            the encoding to use (like "UTF-8" )
	 * @throws UnsupportedEncodingException  if the given encoding is not correct
	 */
	public void toXMLString(StringBuffer buffer, String encoding)
			throws UnsupportedEncodingException {
		// The XML declaration and the namespace are written only into an empty buffer.
		boolean empty = (buffer.length() == 0);

		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"").append(encoding)
					.append("\"?>");
		}

		// start element node
		buffer.append("<cm:element");
		if (empty) {
			buffer.append(" xmlns:cm=\"")
			.append("http://www.pure-systems.com/consul/model").append("\"");
			empty = false;
		}
		if (hasID())
			buffer.append(" cm:id=\"")
					.append(getID().toString()).append("\"");
		if (super.hasType()) {
			buffer.append(" cm:type=\"");
			// getBytes(encoding) is what raises UnsupportedEncodingException for an unknown
			// encoding name. The bytes are turned back into a String with the same encoding.
			XMLString.escape(
					new String(super.getType().toString().getBytes(encoding), encoding),
					buffer);
			buffer.append("\"");
		}
		if (super.hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(
					new String(super.getKlass().toString().getBytes(encoding), encoding),
					buffer);
			buffer.append("\"");
		}
		buffer.append(">");

		// add relations
		Iterator<IPVRelations> iter = getRelationsList().iterator();
		while (iter.hasNext()) {
			IPVRelations item = iter.next();
			item.toXMLString(buffer, encoding);
		}
		// close element node
		buffer.append("</cm:element>");
	}

	/**
	 * Writes the element XML definition into the given output stream.
	 * 
	 * @param stream
	 *            the stream to write in
	 * @throws IOException
	 *             if writing fails
	 */
	public void toXMLStream(OutputStream stream) throws IOException {
		// A stream has no length to test, so empty stays false. Neither the namespace nor an XML
		// declaration is ever written here, so the enclosing output must declare cm.
		boolean empty = false;

		// start element node
		stream.write("<cm:element".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\""
					.getBytes());
			stream.write(("http://www.pure-systems.com/consul/model").getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (super.hasType()) {
			stream.write(" cm:type=\"".getBytes());
			// This escape form returns a new string rather than appending to a buffer.
			stream.write(XMLString.escape(super.getType().toString())
					.getBytes());
			stream.write("\"".getBytes());
		}
		if (super.hasKlass()) {
			stream.write(" cm:class=\"".getBytes());
			stream.write(XMLString.escape(super.getKlass().toString())
					.getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());

		// add relations
		Iterator<IPVRelations> iter = getRelationsList().iterator();
		while (iter.hasNext()) {
			IPVRelations item = iter.next();
			item.toXMLStream(stream);
		}
		// close element node
		stream.write("</cm:element>".getBytes());
	}

	/**
	 * Writes the element XML definition into the given output stream.
	 * 
	 * @param stream
	 *            the stream to write in
	 * @param encoding
	 *            the encoding to use (like "UTF-8" )
	 * @throws IOException
	 *             if writing fails
	 */
	public void toXMLStream(OutputStream stream, String encoding)
			throws IOException {
		// As in the form without encoding, empty stays false, so this form writes no XML
		// declaration and no namespace.
		boolean empty = false;

		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>".getBytes(encoding));
		}

		// start element node
		stream.write("<cm:element".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\""
					.getBytes(encoding));
			stream.write(("http://www.pure-systems.com/consul/model").getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes(
					encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (super.hasType()) {
			stream.write(" cm:type=\"".getBytes(
					encoding));
			stream.write(XMLString.escape(super.getType().toString()).getBytes(
					encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (super.hasKlass()) {
			stream.write(" cm:class=\"".getBytes(
					encoding));
			stream.write(XMLString.escape(super.getKlass().toString()).getBytes(
					encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));

		// add relations
		Iterator<IPVRelations> iter = getRelationsList().iterator();
		while (iter.hasNext()) {
			IPVRelations item = iter.next();
			item.toXMLStream(stream, encoding);
		}
		// close element node
		stream.write("</cm:element>".getBytes(encoding));
	}

	/**
	 * Returns the restriction ID of the referenced element.
	 * 
	 * @return the additional restriction ID of the referenced element
	 * @see #hasRestrictionID()
	 */
	public ID getRestrictionID() {
		// Unlike the serialized type, the restriction is taken from the referenced element.
		return getRefElement().getRestrictionID();
	}

	/**
	 * Indicates whether a restriction ID is set to
	 * the referenced element.
	 * 
	 * @return <code>true</code> if a restriction id is set
	 * @see #getRestrictionID()
	 */
	public boolean hasRestrictionID() {
		return getRefElement().hasRestrictionID();
	}

	/**
	 * Clears the content of this element.
	 * <p>
	 * This method should ONLY called from external parties
	 * who want to clean the object for reuse in order
	 * to safe cycles for garbage collection and spare
	 * a real 'new' instance.
	 * </p>
	 *  
	 */
	protected void clear() {
		// Dropping the cached target makes the next query look it up again from the
		// "ps:references" relation.
		m_RefTarget = null;
		super.clear();
	}

	/**
	 * Signals that a model structure is changed and gives the chance
	 * to dispose any links to other objects.
	 * <p>
	 * An overriding method always should call <code>super.dispose()</code>,
	 * so be sure to call <code>super.dispose()</code> for correct cleanup.
	 * </p>
	 */
	public void dispose() {
		// The cached target is dropped so no link to another model's element outlives the
		// structure change.
		m_RefTarget = null;
		super.dispose();
	}

	/**
	 * Refreshes the elements content by resetting the reference.
	 */
	public void refresh() {
		// Forces the target to be looked up again on the next query.
		m_RefTarget = null;
		super.refresh();
	}
	
	/**
	 * Forces the element to reset to its default setting.
	 * <p>
	 * This is a specialization beyond the {@link #refresh()} by ensuring that ALL
	 * the content that might be changed  by subclasses 
	 * is reset to its default.
	 * </p>
	 */
	public void reset() {
		// The cached target is dropped as part of the reset.
		m_RefTarget = null;
		super.reset();
	}
}
