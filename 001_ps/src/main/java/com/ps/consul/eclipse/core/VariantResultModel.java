package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The model belongs to a resolved model.
 * 
 */
public class VariantResultModel
{

	// the XML-document
	private DocumentEx m_Variant = null;

	// the consulmodels - contains all pv-models
	private Node m_ConsulModels = null;

	// true editable
	private boolean m_Editable = false;

	// the vdm id
	private ID m_VDMID = null;

	// the variant name
	private String m_VariantName = "";

	// the config-space
	private ConfigSpace m_ConfigSpace = null;

	// contains a list of PVModels
	IPVModel[] m_ConcreteModels = null;

	/**
	 * the constructor. 
	 * @param vdmID the vdm id
	 * @param variant the variant node
	 */
	public VariantResultModel(ID vdmID, Node variant)
	{
		m_Variant = new DocumentEx();
		try {
			m_Variant.create();
		} catch (Exception e) {
		}
		// The variant subtree is deep-copied into this model's own document, so later changes to
		// the source node do not affect it.
		m_Variant.setRootNode(m_Variant.getDoc().importNode(variant,true));
		m_VDMID = vdmID;
	}
	
	public String getName() {
		return m_VariantName;
	}
	
	public void setVariantName(String name) {
		if(name!=null)
			m_VariantName = name;
	}
	
	public void setVariantID(ID id) {
		m_VDMID = id;
	}
	
	public IPVModel[] getConcreteModels() {
		// Editable models are rebuilt on every call so that models added later appear. Read-only
		// models are built once and cached.
		if(m_ConcreteModels == null || m_Editable) {
			try {
				m_ConcreteModels = ModelLogic.createVRMModels(m_Variant.getDoc());
			} catch (Exception e) {
				// After a failure an empty array is cached; runtime exceptions are still rethrown
				// after that.
				m_ConcreteModels = new IPVModel[0];
				if (e instanceof RuntimeException) throw (RuntimeException)e;
			}
		}
		return m_ConcreteModels;
	}
	
	public boolean containsElement(ID eid) {
		IPVModel[] models = getConcreteModels();
		boolean result = false;
		// The loop stops at the first model that contains the element.
		for(int i=0;!result && i<models.length;i++)
			result = models[i].hasElementWithID(eid);
		return result;
	}
	
	public void setConfigSpace(ConfigSpace configSpace) {
		m_ConfigSpace = configSpace;
	}
	
	public ConfigSpace getConfigSpace(){
		return m_ConfigSpace;
	}
	
	public ID getID() {
		return m_VDMID;
	}

	/**
	 * @return the consulmodels - may return null
	 */
	private Node getConsulModelsNode()
	{
		if (m_ConsulModels == null) {
			m_ConsulModels = NodeEx.find(m_Variant.getRootNode(),
					"consulmodels", 1);
			// The consulmodels node is created only in editable mode; a read-only model without
			// one returns null.
			if (m_ConsulModels == null && m_Editable) {
				m_ConsulModels = NodeEx.createNode(m_Variant.getDoc(),
						"consulmodels",
						ModelConstants.MODEL_NAMESPACE,
						"cm");
				m_Variant.getRootNode().appendChild(
						m_ConsulModels);
			}
		}
		return m_ConsulModels;
	}

	/**
	 * creates an editable VDM.
	 */
	public VariantResultModel(ID vdmID)
	{
		m_Variant = new DocumentEx();
		try {
			m_Variant.create();
		} catch (Exception e) {
		}
		m_Variant.setRootNode(m_Variant.getDoc().createElement("variant"));
		m_Editable = true;
		m_VDMID = vdmID;
	}
	
	public void addConcreteModel(IPVModel model)
	{
		// The call does nothing on a read-only model.
		if (m_Editable) {
			model.toXML(getConsulModelsNode());
		}
	}
	
	/**
	 * appends a copy of the variant node to the passed parent
	 * @param parent the parent node or document
	 */
	public void toXML(Node parent)
	{
		// A Document has no owner document, so it serves as the factory itself when passed as the
		// parent.
		Document doc = (parent instanceof Document) ? (Document)parent:parent.getOwnerDocument();
		parent.appendChild(doc.importNode(m_Variant.getRootNode(),true));
	}
	
	/**
	 * writes the variant to the passed outputstream
	 * @param stream outputstream the stream to write the variant to
	 */
	public void toXMLStream(OutputStream stream)
	{
		try {
			m_Variant.save(stream);
		} catch (IOException e) {
			Logger.log(e);
			throw new RuntimeException(e);
		}
	}
	
	public boolean hasConcreteModels()
	{
		// Any child node counts, text nodes included.
		if (getConsulModelsNode()!=null && getConsulModelsNode().getChildNodes().getLength()>0) return true;
		return false;
	}
	
	
}
