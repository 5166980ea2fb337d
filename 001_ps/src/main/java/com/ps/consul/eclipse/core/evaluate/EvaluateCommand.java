/*
 * Builds the evaluate request element for one variant definition model. The element holds the
 * model ID as mid, a models attribute set to true only when concrete models were requested, the
 * nested environment if one is set, and a change-ticket list. Callers set the environment and the
 * flag before calling toXML.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EvaluateCommand
{
	private static final String ATTRIBUTE_CHANGETICKETS    = "changetickets";
	private static final String ATTRIBUTE_MODELS           = "models";

	private static final String ATTRIBUTE_MID    = "mid";
	private static final String NODE_EVALUATE = "evaluate";

	private ID           m_VDM          = null;
	private Environment  m_Environment  = null;
	private boolean      m_ConcreteModels = false;

	public EvaluateCommand(ID vdm)
	{
		m_VDM = vdm;
	}
	
	public void setEnvironment(Environment env)
	{
		m_Environment = env;
	}
	
	public Environment getEnvironment()
	{
		return m_Environment;
	}

	public void setConcreteModels(boolean concrete)
	{
		m_ConcreteModels = concrete;
	}
	
	public boolean getConcreteModels()
	{
		return m_ConcreteModels;
	}
	
	public void toXML(Node parent)
	{
		Node evaluate = null;
		if ( parent instanceof Document )
		{
			evaluate = ((Document)parent).createElement(NODE_EVALUATE);
			parent.appendChild(evaluate);
		}
		else
		{
			evaluate = NodeEx.createChildNode(parent, NODE_EVALUATE);
		}
		if (m_VDM != null)
		{
			NodeEx.setAttribute(evaluate, ATTRIBUTE_MID, m_VDM.toString());
		}
		// When the flag is false the attribute is left out entirely rather than written as false.
		if (m_ConcreteModels)
		{
			NodeEx.setAttribute(evaluate, ATTRIBUTE_MODELS, Boolean.toString(m_ConcreteModels));
		}
		if ( m_Environment != null )
		{
			m_Environment.toXML(evaluate);
		}
		// Needs the plugin's default instance and a model manager that is a ModelManager, or the
		// cast fails; the ticket attribute is written on every call.
		ModelManager mman = (ModelManager)(ConsulCorePlugin.getDefault().getModelManager());
		NodeEx.setAttribute(evaluate, ATTRIBUTE_CHANGETICKETS, mman.buildTicketList());
	}
}
