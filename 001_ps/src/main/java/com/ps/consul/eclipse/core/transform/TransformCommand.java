package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Alle Parameter des Befehls, um ein Variant-Description-Model zu transformieren.
 * 
 * 
 */
public class TransformCommand {
	private ID m_VDM;
	/**
	 * Each entry is expected to be a {name, value} pair. Entries of another length, or with a null
	 * name or value, are skipped in toXML.
	 */
	private String [][] m_Attributes = null;
	private boolean m_Force = false;
	private Environment m_Environment = null;
	private VariantResultModel m_VRM = null;
	/**
	 * Both ID lists always exist. The setters copy the given elements instead of keeping the
	 * caller's list.
	 */
	private List<ID> m_EntryPoints = new ArrayList<ID>();
	private List<ID> m_ExitPoints = new ArrayList<ID>();

	
	/**
	 * Konstruktor zum Setzen des Variant-Description-Models.
	 * 
	 * @param vdmID Die ID des Variant-Description-Models.
	 */
	public TransformCommand(ID vdmID) {
		super();
		m_VDM = vdmID;
	}
	
	/**
	 * Legt das Transformationsziel fest.
	 * 
	 * @param vdmID Die ID des Variant-Description-Models.
	 */
	public void setVariantModelID(ID vdmID) {
		m_VDM = vdmID;
	}

	/**
	 * Set the environmant definition for transformation purposes.
	 * @param environment The environment.
	 */
	public void setEnvironment(Environment environment) {
		m_Environment = environment;
	}
	
	/**
	 * Gets the environmant definition for transformation purposes.
	 * @return The environment, may be null.
	 */
	public Environment getEnvironment() {
		return m_Environment;
	}
	
	/**
	 * Sets the exit points.
	 * @param exits The exit ids.
	 */
	public void setExitPoints(List<ID> exits) {
		m_ExitPoints.clear();
		if (exits != null) m_ExitPoints.addAll(exits);
	}
	
	/**
	 * Adds a exit point.
	 * @param id The xid.
	 */
	public void addExitPoint(ID id) {
		m_ExitPoints.add(id);
	}

	/**
	 * Sets the entry points.
	 * @param entries The entry ids.
	 */
	public void setEntryPoints(List<ID> entries) {
		m_EntryPoints.clear();
		if (entries != null) m_EntryPoints.addAll(entries);
	}
	
	/**
	 * Adds a entry point.
	 * @param id The xid.
	 */
	public void addEntryPoint(ID id) {
		m_EntryPoints.add(id);
	}
	
	/**
	 * Set attributes.
	 * @param attributes Pairs of (name, value).
	 */
	public void setAttributes(String[][] attributes) {
		m_Attributes = attributes;
	}
	
	/**
	 * Force transform.
	 * @param force Force transform even if there are warnings.
	 */
	public void setForceTransform(boolean force) {
		m_Force = force;
	}
	
	/**
	 * Liefert das Transformationsziel.
	 * 
	 * @return Die ID des Variant-Description-Models.
	 */
	public ID getVariantModelID() {
		return m_VDM;
	}
	
	/**
	 * Gibt an, wohin der Status der Transformation geschrieben wird.
	 * 
	 * @param vrm Das Variant-Result-Model.
	 */
	public void setResultModel(VariantResultModel vrm) {
		m_VRM = vrm;
	}
	
	/**
	 * Schreibt ein TransformCommand in XML in einen XML-Knoten.
	 * 
	 * @param parent Das Elternelement.
	 */
	public void toXML(Node parent) {
		Node node = Modeling.createChildNode("transform", parent); //$NON-NLS-1$
		Document doc = node.getOwnerDocument();
		// EnvironmentChecker reads this mid attribute to find the paths stored for the model.
		// m_VDM must be non-null here.
		NodeEx.setAttribute(node, "mid", m_VDM.toString()); //$NON-NLS-1$
		if (m_Force) {
			NodeEx.setAttribute(node, "force", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// set attributes
		if (m_Attributes != null) {
			for (int i=0; i<m_Attributes.length; i++) {
				if ((m_Attributes[i] != null) && (m_Attributes[i].length == 2)) {
					final String name = m_Attributes[i][0];
					final String value = m_Attributes[i][1];
					if ((name != null) && (value != null)) {
						// Each attribute pair becomes a direct property child of the transform
						// node. getProperties in EnvironmentChecker scans exactly these children.
						final Node property = doc.createElement("property"); //$NON-NLS-1$
						NodeEx.setAttribute(property, "name", name); //$NON-NLS-1$
						NodeEx.setContent(property, value);
						node.appendChild(property);
					}
				}
			}
		}
		
		// entry points
		setIDList(node, "entrypoints", m_EntryPoints); //$NON-NLS-1$
		// exit points
		setIDList(node, "exitpoints", m_ExitPoints); //$NON-NLS-1$
		// environment
		if (m_Environment != null) {
			m_Environment.toXML(node);
		}
		// resultmodel
		if (m_VRM != null) {
			// The node name matches ClientTransformRequest.RESULTMODEL_NODE, and the model content
			// is written inside it.
			final Node resultmodelnode = doc.createElement("resultmodel"); //$NON-NLS-1$
			node.appendChild(resultmodelnode);
			m_VRM.toXML(resultmodelnode);
		}
	}
	
	/**
	 * Set a id list property.
	 * @param parent The parent node.
	 * @param name The name of the property.
	 * @param ids The ids to save
	 */
	private void setIDList(Node parent, String name, List<ID> ids) {
		final Document doc = parent.getOwnerDocument();
		final Node property = doc.createElement("property"); //$NON-NLS-1$
		NodeEx.setAttribute(property, "name", name); //$NON-NLS-1$
		parent.appendChild(property);
		final Iterator<ID> idi = ids.iterator();
		while (idi.hasNext()) {
			final Node idNode = doc.createElement("id"); //$NON-NLS-1$
			property.appendChild(idNode);
			// The node is appended before its content is set. Each ID is written through its
			// toString form.
			NodeEx.setContent(idNode, idi.next().toString());
		}
	}

}
