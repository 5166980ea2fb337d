package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represent a request to a client transform module local API.
 * 
 */
public class ClientTransformRequest {
	/**
	 * Attribute containing the id of the transformation session.
	 */
	public static final String TRANSFORMID_ATTR = "transformid"; //$NON-NLS-1$
	/**
	 * Attribute containing the state of the transformation session.
	 */
	public static final String STATE_ATTR = "state"; //$NON-NLS-1$
	/**
	 * Attribute containing the id of the module instance. 
	 */
	public static final String INSTANCE_ATTR = "instance"; //$NON-NLS-1$
	/**
	 * Attribute containing the id of the module.
	 */
	public static final String MODULEID_ATTR = "id"; //$NON-NLS-1$
	/**
	 * Attribute containing the name of a property.
	 */
	public static final String NAME_ATTR = "name"; //$NON-NLS-1$
	/**
	 * Value for the state attribute to signal initialization of a new transformation instance. 
	 */
	public static final String STATE_MISSING = "missing"; //$NON-NLS-1$
	/**
	 * Value for the state attribute to signal initialization of a new transformation instance module. 
	 */
	public static final String STATE_INIT = "init"; //$NON-NLS-1$
	/**
	 * Value for the state attribute to signal an existing transformation instance todo transform. 
	 */
	public static final String STATE_WORK = "work"; //$NON-NLS-1$
	/**
	 * Value for the state attribute to signal the deletion of an existing transformation instance. 
	 */
	public static final String STATE_DONE = "done"; //$NON-NLS-1$
	/**
	 * Name of the parameters node.
	 */
	public static final String PARAMETERS_NODE = "parameters"; //$NON-NLS-1$
	/**
	 * Name of the parameter node.
	 */
	public static final String PARAMETER_NODE = "parameter"; //$NON-NLS-1$
	/**
	 * Name of the variables node.
	 */
	public static final String VARIABLES_NODE = "variables"; //$NON-NLS-1$
	/**
	 * Name of the variable node.
	 */
	public static final String VARIABLE_NODE = "variable"; //$NON-NLS-1$
	/**
	 * Name of the result node.
	 */
	public static final String RESULTMODEL_NODE = "resultmodel"; //$NON-NLS-1$
	
	/**
	 * Wraps the request node. The attribute getters below read its state, transformid, instance
	 * and id attributes.
	 */
	private NodeEx m_Node = null;
	private Node m_VDMNode = null;
	/**
	 * Every consulmodel under resultmodel that is not of type ps:vdm, kept in document order.
	 */
	private final List<Node> m_ModelNodes = new ArrayList<Node>();
	private Node m_ParamsNode = null;
	private Node m_VarsNode = null;
	private IPVVariantModel m_VDM = null;
	private IPVModel[] m_Models = null;
	private Map<String, String> m_Params = null;
	private Map<String, String> m_Vars = null;
	/**
	 * Create a client transform module request from an XML node.
	 * @param request The xml node
	 */
	public ClientTransformRequest(Node request) {
		// Only direct children are scanned. If a parameters or variables node appears more than
		// once, the last one wins.
		m_Node = new NodeEx(request);
		final NodeList nl = m_Node.getNode().getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			final Node n = nl.item(i);
			final String nname = NodeEx.getName(n);
			if (PARAMETERS_NODE.equals(nname)) {
				m_ParamsNode = n;
			} else if (VARIABLES_NODE.equals(nname)) {
				m_VarsNode = n;
			} else if (RESULTMODEL_NODE.equals(nname)) {
				// Searched at any depth below resultmodel. Only the first consulmodels node found
				// is used.
				final Node consulModels = NodeEx.find(n, "consulmodels", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
				if (consulModels != null) {
					final Collection<Node> mns = NodeEx.findAll(consulModels, "consulmodel"); //$NON-NLS-1$
					for (Node mn : mns) {
						final String type = NodeEx.getAttribute(mn, "type"); //$NON-NLS-1$
						// If several ps:vdm models are present, the last one becomes the VDM. It
						// is never added to m_ModelNodes.
						if ("ps:vdm".equals(type)) { //$NON-NLS-1$
							m_VDMNode = mn;
						} else {
							m_ModelNodes.add(mn);
						}
					}
				}
			}
		}
	}
	/** 
	 * Get the state.
	 * @return One of the state constants (STATE*)
	 * @throws CoreException Thrown on functional error.
	 */
	public String getState() throws CoreException {
		// Each getter throws when its attribute is absent rather than returning null. Callers rely
		// on this to turn a malformed request into a CoreException.
		if (m_Node.hasAttribute(STATE_ATTR)) {
		 return m_Node.getAttribute(STATE_ATTR);
		} else {
			throw CoreManager.makeCoreException(0, "Missing state attribute"); //$NON-NLS-1$
		}
	}
	/**
	 * Get the id of the transfomation session.
	 * @return The id.
	 * @throws CoreException Thrown on functional error.
	 */
	public String getTransfomID() throws CoreException {
		if (m_Node.hasAttribute(TRANSFORMID_ATTR)) {
		  return m_Node.getAttribute(TRANSFORMID_ATTR);
		} else {
			throw CoreManager.makeCoreException(0, "Missing transformid attribute"); //$NON-NLS-1$
		}
	}
	/**
	 * Get the id of the module instance.
	 * @return The id.
	 * @throws CoreException Thrown on functional error.
	 */
	public String getInstanceID() throws CoreException {
		if (m_Node.hasAttribute(INSTANCE_ATTR)) {
		  return m_Node.getAttribute(INSTANCE_ATTR);
		} else {
			throw CoreManager.makeCoreException(0, "Missing instance attribute"); //$NON-NLS-1$
		}
	}
	/**
	 * Get the id of the module.
	 * @return The id.
	 * @throws CoreException Thrown on functional error.
	 */
	public String getModuleID() throws CoreException {
		if (m_Node.hasAttribute(MODULEID_ATTR)) {
		  return m_Node.getAttribute(MODULEID_ATTR);
		} else {
			throw CoreManager.makeCoreException(0, "Missing moduleid attribute"); //$NON-NLS-1$
		}
	}
	/**
	 * Return the current Variant Description model.
	 * @return The model.
	 * @throws CoreException Thrown on functional error.
	 */
	public IPVVariantModel getVDM() throws CoreException {
		// Built once and cached, so repeated calls return the same model object.
		if (m_VDM == null) {
			if (m_VDMNode == null) {
				// Thrown when resultmodel held no consulmodel of type ps:vdm.
				throw CoreManager.makeCoreException(0, "Error create result Variant Description Model"); //$NON-NLS-1$
			}
			m_VDM = new VariantDescriptionModel(m_VDMNode);
		}
		return m_VDM;
	}
	/**
	 * Return the given source models.
	 * @return An array of models.
	 * @throws CoreException Thrown if the model could not be created.
	 */
	public IPVModel[] getModels() throws CoreException {
		// Built once and cached. The array order follows document order of the consulmodel nodes.
		if (m_Models == null) {
			if (!m_ModelNodes.isEmpty()) {
				m_Models = new IPVModel[m_ModelNodes.size()];
				final Iterator<Node> idx = m_ModelNodes.iterator();
				int i = 0;
				while (idx.hasNext()) {
					m_Models[i] = new ConsulModel(idx.next());
					i++;
				}
			} else {
				// A request with only a VDM and no other models fails here. init therefore needs
				// at least one source model.
				throw CoreManager.makeCoreException(0, "Error create result Model"); //$NON-NLS-1$
			}
		}
		return m_Models;
	}
	/**
	 * Get the variables as map.
	 * @return The variables as (name, value) pairs.
	 */
	public Map<String, String> getVariables() throws CoreException {
		// Built once and cached. The result is an empty map, not null, when no variables node
		// exists.
		if (m_Vars == null) {
			m_Vars = new HashMap<String, String>();
			if (m_VarsNode != null) {
				final NodeList nl = m_VarsNode.getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					final Node n = nl.item(i);
					final String nname = NodeEx.getName(n);
					if (VARIABLE_NODE.equals(nname)) {
						// When a name repeats, the later variable overwrites the earlier value.
						m_Vars.put(NodeEx.getAttribute(n, NAME_ATTR), NodeEx.getContent(n));
					}
				}
			}
		}
		return m_Vars;
	}
	/**
	 * Get the parameter as map.
	 * @return The parameter as (name, value) pairs.
	 */
	public Map<String, String> getParameter() throws CoreException {
		// Built once and cached. The result is an empty map, not null, when no parameters node
		// exists.
		if (m_Params == null) {
			m_Params = new HashMap<String, String>();
			if (m_ParamsNode != null) {
				final NodeList nl = m_ParamsNode.getChildNodes();
				for (int i = 0; i < nl.getLength(); i++) {
					final Node n = nl.item(i);
					final String nname = NodeEx.getName(n);
					if (PARAMETER_NODE.equals(nname)) {
						// When a name repeats, the later parameter overwrites the earlier value.
						m_Params.put(NodeEx.getAttribute(n, NAME_ATTR), NodeEx.getContent(n));
					}
				}
			}
		}
		return m_Params;
	}

}
