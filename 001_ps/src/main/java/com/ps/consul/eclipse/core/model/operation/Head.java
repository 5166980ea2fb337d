/*
 * Writes a model head as XML: a head node holding a properties block and a desc block, each filled
 * by the items' own toXML calls.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.NodeEx;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Head extends Element {

	@Override
	public void toXML(Node parent) {

		Node child = null;
		
		// At the document root the namespaced cm:head element is created directly on the Document
		// and appended; below the root the helper builds the child node under the given parent.
		if (parent instanceof Document) {
			child = ((Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:head");
			parent.appendChild(child);
		}
		else {
			child = NodeEx.createChildNode(parent,"head", ModelConstants.MODEL_NAMESPACE,"cm");
		}

		// An empty list writes no wrapper node, so a head without properties has no properties
		// element at all.
		if (!getPropertyList().isEmpty()) {
			Node subchild = NodeEx.createChildNode(child,"properties", ModelConstants.MODEL_NAMESPACE,"cm"); 
			for (Iterator<IPVProperty> iter = getPropertyList().iterator(); iter.hasNext(); ) {
				// The cast assumes every list entry is the concrete Property type; any other
				// IPVProperty implementation would throw ClassCastException.
				Property item = (Property)iter.next();
				item.toXML(subchild);
			}
		}

		if (!getDescList().isEmpty()) {
			Node subchild = NodeEx.createChildNode(child,"desc", ModelConstants.MODEL_NAMESPACE,"cm");
			for (Iterator<IPVDesc> iter = getDescList().iterator(); iter.hasNext(); ) {
				Desc item = (Desc)iter.next();
				item.toXML(subchild);
			}
		}
	}

}
