package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.ModelCacheItem;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.marker.Problem;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Core implementation of interface {@link ICoreProblem}.
 * The problem object initializes the internal model references lazily based on the 
 * analysis error object.
 *  
 * @see ICoreProblem
 */
public class CoreProblem extends Problem implements ICoreProblem {

	/* XML node names */
	protected static String NODE_ELEMENTS = "elements"; // NON-NLS-1$
	protected static String NODE_ELEMENT = "element"; // NON-NLS-1$
	protected static String NODE_VALUES = "values"; // NON-NLS-1$
	protected static String NODE_VALUE = "value"; // NON-NLS-1$
	protected static String NODE_INFO = "info"; // NON-NLS-1$
	protected static String NODE_HINTS = "hints"; // NON-NLS-1$
	protected static String NODE_HINT = "hint"; // NON-NLS-1$
	
	/* XML attribute names */
	protected static String ATTRIBUTE_TYPE = "type"; // NON-NLS-1$
	protected static String ATTRIBUTE_SEVERITY = "severity"; // NON-NLS-1$
	protected static String ATTRIBUTE_CODE = "code"; // NON-NLS-1$
	protected static String ATTRIBUTE_TARGET = "target"; // NON-NLS-1$
	protected static String ATTRIBUTE_NAME = "name"; // NON-NLS-1$
	protected static String ATTRIBUTE_VALUE = "value"; // NON-NLS-1$
	
	/* XML value types */
	protected static String VALUE_SOURCE = "source"; // NON-NLS-1$
	protected static String VALUE_TARGET = "target"; // NON-NLS-1$
	
	/** flag whether the related items (model, references etc.) are initialized */
	private boolean m_RelatedItemsInitialized = false;

	/** reference to the model id of the problem owner */
	private ID m_InitialProblemModelID = null;

	/** model of the problem owner */
	private IPVModel m_ProblemModel = null;

	/** related element of the marked problem */
	private IPVElement m_RelatedElement = null;

	/** analysis info object for problem context */
	private Map<String, String> m_Infos = null;

	/** analysis hint object for resolution context */
	private Map<String, String> m_Hints = null;

	/** value ids related to this problem */
	private List<ID> m_Values = null;

	/**
	 * Creates a new problem instance with the given id.
	 * @param id the problem id 
	 */
	public CoreProblem(String id) {
		super(id);
		// Only the error-node constructor defers resolution. Problems built here start fully
		// initialized, and their info, hint and value collections stay null.
		m_RelatedItemsInitialized = true;
	}

	/**
	 * Creates a new problem instance with the given parameters.
	 * @param id the problem id 
	 * @param klass the problem class
	 * @param type the problem type
	 * @param code the problem code
	 * @param severity the problem severity
	 */
	public CoreProblem(String id, String klass, String type, String code, String severity) {
		super(id, klass, type, code, severity);
		m_RelatedItemsInitialized = true;
	}

	/**
	 * Creates a new problem instance from an analysis error object.
	 * @param id the problem id 
	 * @param klass the problem class
	 * @param type the problem type
	 * @param mid the model id 
	 * @param error the analysis error object
	 */
	public CoreProblem(String id, String klass, String type, ID mid, Node error) {
		// Code and severity come from attributes of the error node itself. The child nodes are
		// parsed below.
		super(id, klass, type, NodeEx.getAttribute(error, ATTRIBUTE_CODE), NodeEx.getAttribute(error, ATTRIBUTE_SEVERITY));

		// extract infos from error object
		m_Values = getValues(error);
		m_Infos = getInfos(error);
		m_Hints = getHints(error);
		// Source references are added before target references. initRelatedItems later tries them
		// in that order, sources first.
		initReferences(error);
		
		// setup requirements for lazy loading
		m_RelatedItemsInitialized = false;
		// The model id is kept only until the first getter resolves it. After that it is cleared
		// and the resolved model is held instead.
		m_InitialProblemModelID = mid;
	}

	/**
	 * Creates a copy of the given problem instance.
	 * @param copy the instance to copy
	 */
	public CoreProblem(CoreProblem copy) {
		super(copy);
		
		// The copy shares the resolved model and element with the original. If the original was
		// not yet resolved, the copy resolves on its own from the same model id.
		m_RelatedItemsInitialized = copy.m_RelatedItemsInitialized;
		m_InitialProblemModelID = copy.m_InitialProblemModelID;
		m_ProblemModel = copy.m_ProblemModel;
		m_RelatedElement = copy.m_RelatedElement;
		
		// Each collection is copied one level deep, so adding to or removing from the copy's
		// collections leaves the original untouched. A null collection stays null.
		if (copy.m_Infos != null)
			m_Infos = new HashMap<String, String>(copy.m_Infos);

		if (copy.m_Hints != null)
			m_Hints = new HashMap<String, String>(copy.m_Hints);

		if (copy.m_Values != null)
			m_Values = new ArrayList<ID>(copy.m_Values);
	}

	/**
	 * Initialize related items records for internal model references.
	 */
	private synchronized void initRelatedItems() {
		if (!m_RelatedItemsInitialized) {
			// The flag is set before any work is done. A getter called from the same thread while
			// the message is built then returns at once instead of recursing, because synchronized
			// does not block re-entry.
			m_RelatedItemsInitialized = true;
			
			IPVModel model = getModel(m_InitialProblemModelID); 
			// If no used model matches at this moment (it may still be being opened), the id is
			// kept and the flag is reset below, so a later getter resolves the problem again.
			if (model != null)
				m_InitialProblemModelID = null;
			
			// m_Infos and m_Values are non-null here. This path is reached only from the
			// error-node constructor or a copy of one, and that constructor always builds both.
			m_RelatedElement = initRelatedItems(model, m_Infos, m_Values);

			// update message of problem with the resolved related items
			String message = MarkMessageValueProvider.getInstance().getValue(this);
			// The message is built after the related ids are set, so the value provider sees the
			// resolved model, element and attribute ids.
			setMessage(message);
			m_RelatedItemsInitialized = m_InitialProblemModelID == null;
		}
	}

	/**
	 * Gets an internal model reference based on the given model id.
	 * @param mid the model id
	 * @return model instance
	 */
	private IPVModel getModel(ID mid) {
		// Scans the models currently in use, and the first one with an equal id wins. Returns null
		// for a null id or when nothing matches.
		IPVModel model = null;
		if (mid != null) {
			ModelManager manager = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
			Collection<ModelCacheItem> items = manager.getUsedModels();
			Iterator<ModelCacheItem> idx = items.iterator();
			while (model == null && idx.hasNext()) {
				ModelCacheItem item = idx.next();
				if (item.getModel().getID().equals(mid))
					model = item.getModel();
			}
		}
		return model;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getProblemModelID()
	 */
	public ID getProblemModelID() {
		initRelatedItems();
		return super.getProblemModelID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getAttributeID()
	 */
	public ID getAttributeID() {
		initRelatedItems();
		return super.getAttributeID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getConstraintID()
	 */
	public ID getConstraintID() {
		initRelatedItems();
		return super.getConstraintID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getElementID()
	 */
	public ID getElementID() {
		initRelatedItems();
		return super.getElementID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getMessage()
	 */
	public String getMessage() {
		initRelatedItems();
		return super.getMessage();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getModelID()
	 */
	public ID getModelID() {
		initRelatedItems();
		return super.getModelID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getRelationID()
	 */
	public ID getRelationID() {
		initRelatedItems();
		return super.getRelationID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getRestrictionID()
	 */
	public ID getRestrictionID() {
		initRelatedItems();
		return super.getRestrictionID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.Problem#getValueID()
	 */
	public ID getValueID() {
		initRelatedItems();
		return super.getValueID();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getProblemModel()
	 */
	public IPVModel getProblemModel() {
		initRelatedItems();
		
		// drop the model reference once the model has reached state FINALIZED
		if (m_ProblemModel != null && m_ProblemModel.getState() == IPVModel.FINALIZED)
			m_ProblemModel = null;
		
		return m_ProblemModel;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getRelatedElement()
	 */
	public IPVElement getRelatedElement() {
		initRelatedItems();
		return m_RelatedElement;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getHint(java.lang.String)
	 */
	public String getHint(String key) {
		return m_Hints.get(key);
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getHints()
	 */
	public Map<String, String> getHints() {
		// Hints, infos and value ids are filled eagerly in the constructor, so these accessors
		// skip initRelatedItems. They return the live collection, not a copy.
		return m_Hints;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getInfo(java.lang.String)
	 */
	public String getInfo(String key) {
		return m_Infos.get(key);
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getInfos()
	 */
	public Map<String, String> getInfos() {
		return m_Infos;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.marker.ICoreProblem#getValueIDs()
	 */
	public List<ID> getValueIDs() {
		return m_Values;
	}

	/**
	 * Adds the source and target references of the analysis error.
	 * @param error the analysis error object
	 */
	private void initReferences(Node error) {
		List<Node> nlSources = getSourceList(error);
		List<Node> nlTargets = getTargetList(error);
	
		List<String> sources = getReferences(nlSources);
		for (String source : sources) {
			addSourceTarget(source);
		}

		List<String> targets = getReferences(nlTargets);
		for (String target : targets) {
			addTargetTarget(target);
		}
	}

	/**
	 * Gets the relevant values out of the analysis error object.
	 * @param error the analysis error object
	 * @return list of related value ids
	 */
	private List<ID> getValues(Node error) {
		// Only the element part of each value reference is kept. References whose element part is
		// empty are dropped.
		List<Node> nlValues = getValueList(error);
		List<ID> res = new ArrayList<ID> ();
		
		List<String> values = getReferences(nlValues);
		for (String value : values) {
			value = TargetResolver.getElementPart(value);
			if (!"".equals(value))  //$NON-NLS-1$
				res.add(new ID(value));
		}
		return res;
	}

	/**
	 * Gets the relevant informations out of the analysis error object.
	 * @param error the analysis error object
	 * @return map of informations
	 */
	private Map<String, String> getInfos(Node error) {
		List<Node> nlInfos = getInfoList(error);
		Map<String, String> infos = getInfos(nlInfos);
		return infos;
	}

	/**
	 * Gets the relevant error hints out of the analysis error object.
	 * @param error the analysis error object
	 * @return map of hints
	 */
	private Map<String, String> getHints(Node error) {
		List<Node> nlHints = getHintList(error);
		Map<String, String> hints = getHints(nlHints);
		return hints;
	}

	/**
	 * Initializes all relevant subclass parts for the error
	 * @param model the related model instance
	 * @param infos the map of error infos
	 * @param values the list of error values
	 * @return the specific element to be marked
	 */
	private IPVElement initRelatedItems(IPVModel model, Map<String, String> infos, List<ID> values) {
		// get element by source or target
		List<String> sources = getSourceTargets();
		List<String> targets = getTargetTargets();

		// try to get the element by source or target
		IPVElement element = getElement(model, sources);
		// The first source that resolves wins. Targets are tried only when no source resolves.
		if (element == null)
			element = getElement(model, targets);
		
		ID mid = null;
		ID eid = null;

		// if element is found use it, otherwise try to identify the element
		// by a target
		if (element != null) {
			// The model id is taken from the element's own container, not from the problem model
			// passed in.
			mid = element.getModelContainer().getID();
			eid = element.getID();
		} else {
			// get the element from source or targets
			String target = getTarget(sources);
			// With no resolved element, the ids are parsed from the first reference text that has
			// a usable model part and element part.
			if (target == null)
				target = getTarget(targets);
			
			if (target != null) {
				mid = new ID(TargetResolver.getModelPart(target));
				eid = new ID(TargetResolver.getElementPart(target));
			}
		}

		// check value if it exists in the element, otherwise (value is inherited) mark the element only
		ID aid = null;
		// The attribute id is the first value id that is a property of the element, or inheritable
		// from an ancestor. Without an element, the first value id is taken unchecked. If no value
		// id qualifies, aid stays null.
		Iterator<ID> idx = values.iterator();
		while (aid == null & idx.hasNext()) {
			ID id = idx.next();
			if (element != null) {
				if (element.hasPropertyWithID(id))
					aid = id;
				else if (isInheritedAttribute(element, id)) 
					aid = id;
			} else {
				aid = id;
			}
		}
		
		// mid, eid and aid are written even when null, overwriting any earlier ids.
		initRelatedItems(model, mid, eid, aid, infos);
		
		return element; 
	}

	/**
	 * Recursive check of parent elements resp. attributes.
	 * @param element the related element
	 * @param aid the id of the checked value
	 * @return <code>true</code> if it is an inheritable attribute of the element or any parent,
	 * 	otherwise <code>false</code>
	 */
	private boolean isInheritedAttribute(IPVElement element, ID aid) {
		// An own property decides the result, so an own non-inheritable property gives false
		// without looking at parents. The walk stops at a parent id that is not in the same model
		// container.
		boolean res = false;
		if (element.hasPropertyWithID(aid)) {
			IPVProperty property = element.getPropertyWithID(aid);
			res = property.isInheritable();
		} else if (element.hasParent()) {
			ID pid = element.getParentID();
			if (element.getModelContainer().hasElementWithID(pid)) {
				IPVElement parent = element.getModelContainer().getElementWithID(pid);
				res = isInheritedAttribute(parent, aid);
			}
		}
		return res;
	}

	/**
	 * Initializes all relevant subclass parts for the error
	 * @param model the related model instance
	 * @param mid the related model id
	 * @param eid the related element id
	 * @param aid the related attribute id
	 * @param infos the map of related infos
	 */
	private void initRelatedItems(IPVModel model, ID mid, ID eid, ID aid, Map<String, String> infos) {
		// With a null model, the problem model id keeps whatever the superclass already holds.
		if (model != null) {
			m_ProblemModel = model;
			setProblemModelID(model.getID());
		}

		setModelID(mid);
		setElementID(eid);
		setAttributeID(aid);
		
		// Only keys present in the infos set an id. Values are never empty here, because getInfos
		// drops empty ones.
		if (infos.containsKey("relationid")) //$NON-NLS-1$
			setRelationID(new ID(infos.get("relationid"))); //$NON-NLS-1$
		if (infos.containsKey("valueid")) //$NON-NLS-1$
			setValueID(new ID(infos.get("valueid"))); //$NON-NLS-1$
		if (infos.containsKey("restrictionid")) //$NON-NLS-1$
			setRestrictionID(new ID(infos.get("restrictionid"))); //$NON-NLS-1$
		if (infos.containsKey("constraintid")) //$NON-NLS-1$
			setConstraintID(new ID(infos.get("constraintid"))); //$NON-NLS-1$
	}

	/**
	 * Gets the element out of the a list of given targets.
	 * @param model the context model
	 * @param targets the list of possible targets in model
	 * @return the target element if found, otherwise <code>null</code>
	 */
	private IPVElement getElement(IPVModel model, List<String> targets) {
		IPVElement element = null;
		
		IModelManager manager = ConsulCorePlugin.getDefault().getModelManager();
		
		Iterator<String> idx = targets.iterator();
		// With a null model no target is resolved, so every target is passed over and null is
		// returned.
		while (element == null && idx.hasNext()) {
			String target = idx.next();
			if (model != null)
				element = TargetResolver.resolve(manager, model, target);
		}
		
		return element;
	}

	/**
	 * Gets the target information (model and element information)
	 * out of the list of given targets.
	 * @param targets the list of possible targets in model
	 * @return the target information if found, otherwise <code>null</code>
	 */
	private String getTarget(List<String> targets) {
		String target = null;
		
		Iterator<String> idx = targets.iterator();
		while (target == null && idx.hasNext()) {
			String t = idx.next();
			
			String mid = TargetResolver.getModelPart(t);
			String eid = TargetResolver.getElementPart(t);
			
			// A model part of "." is rejected like an empty one. Both parts must be present.
			if (!"".equals(eid) && !"".equals(mid) && !".".equals(mid))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				target = t;
		}
		
		return target;
	}

	/**
	 * Gets the node list of node type <code>source</code>.
	 * @param error the analysis error object
	 * @return list of the requested nodes
	 */
	private List<Node> getSourceList(Node error) {
		List<Node> res = new ArrayList<Node> ();
		
		NodeList list = error.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Only direct "elements" children with type="source" count. Several such blocks are
			// merged in document order.
			if (NODE_ELEMENTS.equals(child.getNodeName()) && NodeEx.hasAttribute(child, ATTRIBUTE_TYPE)) {
				if (VALUE_SOURCE.equals(NodeEx.getAttribute(child, ATTRIBUTE_TYPE))) {
					NodeList elements = child.getChildNodes();
					for (int j = 0; j < elements.getLength(); j++) {
						Node element = elements.item(j);
						if (NODE_ELEMENT.equals(element.getNodeName()))
							res.add(element);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Gets the node list of node type <code>target</code>.
	 * @param error the analysis error object
	 * @return list of the requested nodes
	 */
	private List<Node> getTargetList(Node error) {
		List<Node> res = new ArrayList<Node> ();
		
		NodeList list = error.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Same as getSourceList, but for blocks with type="target".
			if (NODE_ELEMENTS.equals(child.getNodeName()) && NodeEx.hasAttribute(child, ATTRIBUTE_TYPE)) {
				if (VALUE_TARGET.equals(NodeEx.getAttribute(child, ATTRIBUTE_TYPE))) {
					NodeList elements = child.getChildNodes();
					for (int j = 0; j < elements.getLength(); j++) {
						Node element = elements.item(j);
						if (NODE_ELEMENT.equals(element.getNodeName()))
							res.add(element);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Gets the node list of node type <code>value</code>.
	 * @param error the analysis error object
	 * @return list of the requested nodes
	 */
	private List<Node> getValueList(Node error) {
		List<Node> res = new ArrayList<Node> ();
		
		NodeList list = error.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Unlike elements blocks, "values" blocks carry no type attribute, and all of them are
			// merged.
			if (NODE_VALUES.equals(child.getNodeName())) {
					NodeList values = child.getChildNodes();
					for (int j = 0; j < values.getLength(); j++) {
						Node value = values.item(j);
						if (NODE_VALUE.equals(value.getNodeName()))
							res.add(value);
					}
			}
		}
		return res;
	}

	/**
	 * Gets the node list of node type <code>info</code>.
	 * @param error the analysis error object
	 * @return list of the requested nodes
	 */
	private List<Node> getInfoList(Node error) {
		List<Node> res = new ArrayList<Node> ();
		
		NodeList list = error.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			// Info nodes sit directly under the error node, not inside a wrapper element.
			if (NODE_INFO.equals(child.getNodeName())) {
				res.add(child);
			}
		}
		return res;
	}

	/**
	 * Gets the node list of node type <code>hint</code>.
	 * @param error the analysis error object
	 * @return list of the requested nodes
	 */
	private List<Node> getHintList(Node error) {
		List<Node> res = new ArrayList<Node> ();
		
		NodeList list = error.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (NODE_HINTS.equals(child.getNodeName())) {
					NodeList hints = child.getChildNodes();
					for (int j = 0; j < hints.getLength(); j++) {
						Node hint = hints.item(j);
						if (NODE_HINT.equals(hint.getNodeName()))
							res.add(hint);
					}
			}
		}
		return res;
	}

	/**
	 * Gets the references out of the node list.
	 * @param nodes the list of reference related nodes
	 * @return list of the non-empty references
	 */
	private List<String> getReferences(List<Node> nodes) {
		// A null list gives an empty list. Nodes with empty content are skipped.
		List<String> references = new ArrayList<String> ();
		if (nodes != null) {
			for (Node n : nodes) {
				String reference = NodeEx.getContent(n);
				if (!"".equals(reference)) //$NON-NLS-1$
					references.add(reference);
			}
		}
		return references;
	}

	/**
	 * Gets the infos out of the node list.
	 * @param nodes the list of informations related nodes
	 * @return map of related informations
	 */
	private Map<String, String> getInfos(List<Node> nodes) {
		Map<String, String> infos = new HashMap<String, String>();
		
		for  (Node n : nodes) {
			// Both the name and value attributes must be present and non-empty. For a duplicate
			// name, the later node overwrites the earlier one.
			if (!NodeEx.hasAttribute(n, ATTRIBUTE_NAME) || !NodeEx.hasAttribute(n, ATTRIBUTE_VALUE))
				continue;

			String name = NodeEx.getAttribute(n, ATTRIBUTE_NAME);
			String value = NodeEx.getAttribute(n, ATTRIBUTE_VALUE);
			
			if (!"".equals(name) && !"".equals(value)) //$NON-NLS-1$  //$NON-NLS-2$
				infos.put(name, value);
		}
		
		return infos;
	}
	
	/**
	 * Gets the hints out of the node list.
	 * @param nodes the list of hints related nodes
	 * @return map of related hints
	 */
	private Map<String, String> getHints(List<Node> nodes) {
		Map<String, String> hints = new HashMap<String, String>();
		
		for  (Node n : nodes) {
			// Hints are keyed by the target attribute and take the node content as text. For a
			// duplicate target, the last hint wins.
			if (!NodeEx.hasAttribute(n, ATTRIBUTE_TARGET))
				continue;

			String target = NodeEx.getAttribute(n, ATTRIBUTE_TARGET);
			String hint = NodeEx.getContent(n);
			
			if (!"".equals(target) && !"".equals(hint)) //$NON-NLS-1$  //$NON-NLS-2$
				hints.put(target, hint);
		}
		
		return hints;
	}
	
}
