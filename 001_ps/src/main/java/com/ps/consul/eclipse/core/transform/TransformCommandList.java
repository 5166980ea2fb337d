package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class represents a list of transform commands.
 *
 */
public class TransformCommandList {
	
	private Environment m_Environment = null;
	private VariantResultModel m_VRM  = null;
	
	public void setEnvironment(Environment environment) {
		m_Environment = environment;
	}

	private List<TransformCommand> m_Commands = new ArrayList<TransformCommand>();
	
	public TransformCommandList() { }
	
	/**
	 * A null array throws here. The commands keep array order.
	 */
	public TransformCommandList(TransformCommand[] commands) {
		m_Commands.addAll(Arrays.asList(commands)); 
	}
	
	public void setResultModel(VariantResultModel vrm) {
		m_VRM = vrm;
	}
	
	/**
	 * Adds a TransformCommand to the command list.
	 * @param command The TransformCommand
	 */
	public void addTransformCommand(TransformCommand command) {
		m_Commands.add(command);
	}
	
	/**
	 * Transforms this object into a XML-Representation.
	 * @param parent Parentnode for the create XML-Representation
	 */
	public void toXML(Node parent) {
		
		/*  
		    <transformlist>
                <resultmodel>
				<environment>
                <transform>
				...
	        </transformlist> 
		 */
		Node node = Modeling.createChildNode("transformlist", parent);
		Document doc = node.getOwnerDocument();
		
		if(m_VRM != null) {
			Node resultmodelnode = doc.createElement("resultmodel");
			node.appendChild(resultmodelnode);
			m_VRM.toXML(resultmodelnode);
		}
		
		if(m_Environment!= null) {
			m_Environment.toXML(node);
		}
				
		for (TransformCommand cmd:m_Commands) {
			cmd.toXML(node);
		}
		
		// Only one command and no environment or result model: the <transformlist> wrapper is
		// swapped for the first child the command wrote, so the receiver gets the bare command
		// element. This must run after the commands are serialized.
		if(isSingleCommand()) {
			parent.removeChild(node);
			node = node.getFirstChild();
			parent.appendChild(node);
		}
	
		// The ticket list goes on whichever node is the root after the unwrap step, so this must
		// stay after it.
		ModelManager mman = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		NodeEx.setAttribute(node,"changetickets",mman.buildTicketList());
		
	}
	
	/**
	 * Returns true if the list holds exactly one command and has got
	 * no environment and no result model
	 * @return true if the list is a single command
	 */
	public boolean isSingleCommand() {
		if((m_Commands.size() == 1) && (m_Environment==null) && (m_VRM==null)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the list contains any commands
	 *
	 * @return true if there is at least one command
	 */
	public boolean hasCommands() {
		if (m_Commands.isEmpty()) {
			return false;
		} 
		return true;
	}

	/**
	 * One ID per command, in command order. Duplicates and nulls from commands are kept.
	 */
	public List<ID> getVDMIDs() {
		List<ID> result = new ArrayList<ID>();
		for (TransformCommand c:m_Commands) {
			result.add(c.getVariantModelID());
		}
		return result;
	}
}
