/*
 * Builds the XML fragments that describe model content and the change commands sent to the model
 * core, all as org.w3c.dom nodes. Content nodes such as element, property, relation, rule, script,
 * restriction, restset, desc and vname are created through NodeEx.createNode in the model
 * namespace with prefix cm. Command nodes such as changeelement, addrestriction, undo and the new*
 * messages are plain elements made with doc.createElement, with no namespace. Most builders return
 * a node that is not yet attached, so the caller must append it, usually under a cmdlist. The
 * private set*Attributes helpers fill in attributes and skip null arguments, so absent values
 * leave no attribute.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds only static factory methods and no state, so every call works only on the Document or Node
 * it is given.
 */
public class Modeling 
{
	/**
	 * Creates a fresh document whose root is a result element, and returns that root. The cmd
	 * attribute is written only when cmd is non-null.
	 */
	public static Node createCoreResult(String cmd)
	{
		// Each call starts a new document, so results built here never share an owner document
		// with other nodes.
		Document doc = createDocument();
		Node result = doc.createElement("result");
		if (cmd != null)
			NodeEx.setAttribute(result,"cmd",cmd);
		doc.appendChild(result);
		return result;
	}	
	
	/**
	 * Wraps DocumentEx creation. A failure in create() is logged and not rethrown, and whatever
	 * getDoc() then returns is handed back, so callers get no exception from a failed creation.
	 */
	public static Document createDocument() 
	{	
		DocumentEx doc = new DocumentEx();
		try 
		{
			doc.create();
		}
		catch (Exception e) 
		{
			Logger.log(e);
		}
		return doc.getDoc();
	}
	
	/**
	 * A Document parent is handled here by creating the element from the Document itself and
	 * appending it as the root. Any other parent is delegated to NodeEx.createChildNode.
	 */
	public static Node createChildNode(String name, Node parent)
	{
		Node result = null;
		if (parent instanceof Document)
		{
			result = ((Document)parent).createElement(name);
			parent.appendChild(result);
		}
		else
			result = NodeEx.createChildNode(parent,name);
		return result;
	}
	
	/**
	 * Like createCoreResult but with a caller-chosen root name and no attributes. The returned
	 * node is already attached as the root of its own new document.
	 */
	public static Node createNewNode(String name)
	{
		Document doc = createDocument();
		Node res = doc.createElement(name);
		doc.appendChild(res);
		return res;
	}

	/**
	 * Builds a standalone cmdlist in a new document, with mid set only when given. The other
	 * createCmdList overloads build into an existing document and leave the node unattached.
	 */
	public static Node createCmdList(ID mid)
	{
		Node cmdList = createNewNode("cmdlist");
		if (mid != null)
			NodeEx.setAttribute(cmdList,"mid",mid.toString());
		return cmdList;
	}

	/**
	 * Picks the change command for an item by testing its type in this order: element, property,
	 * calculate, constant, relation. The first match wins, so an item that implements several of
	 * these interfaces gets the element message first. An item matching none returns null and
	 * nothing is appended. parentNode must belong to a document, because a Document node's own
	 * getOwnerDocument is null under DOM.
	 */
	public static Node createChangeMessage(Node parentNode, IPVRestrictable item)
	{
		Node result = null;
		Document d = parentNode.getOwnerDocument();		
		if (item instanceof IPVElement)
		{
			// Element changes take the whole IPVElement, because the message also needs the model
			// container's ID as mid.
			result = createChangeElementMsg(d,(IPVElement)item);
			parentNode.appendChild(result);
		}
		else if (item instanceof IPVProperty)
		{
			result = createChangePropertyMsg(d,item.getID());
			parentNode.appendChild(result);
		}
		else if (item instanceof IPVCalculate)
		{
			result = createChangeCalculationMsg(d,item.getID());
			parentNode.appendChild(result);
		}
		else if (item instanceof IPVConstant)
		{
			result = createChangeConstantMsg(d,item.getID());
			parentNode.appendChild(result);
		}
		else if (item instanceof IPVRelation)
		{
			// Relations carry their class next to the ID, so the item is cast to read getKlass().
			result = createChangeRelationMsg(d,((IPVRelation)item).getKlass(),item.getID());
			parentNode.appendChild(result);
		}
		return result;
	}

	/**
	 * Unlike createCmdList(ID), this does not append the node, so the caller decides where the
	 * command list goes in doc.
	 */
	public static Node createCmdList(Document doc, ID mid)
	{
		Node cmdList = doc.createElement("cmdlist");
		if (mid != null)
			NodeEx.setAttribute(cmdList,"mid",mid.toString());
		return cmdList;
	} 

	/**
	 * destmid is dereferenced without a null check, so a null destmid throws NullPointerException.
	 * mid is still optional.
	 */
	public static Node createCmdList(Document doc, ID mid, ID destmid)
	{
		Node cmdList = createCmdList(doc,mid);
		NodeEx.setAttribute(cmdList,"destmid",destmid.toString());
		return cmdList;
	} 
	
	/**
	 * Used for constant nodes. The value goes into the node's text content, not an attribute, and
	 * restriction links to a restriction by ID.
	 */
	private static void setConstantAttributes(Node n, ID id, String type, String content, ID restID) 
	{
		if (id != null)
			NodeEx.setAttribute(n,"id",id.toString());
		if (type != null)
			NodeEx.setAttribute(n,"type",type);
		if (content != null)
			NodeEx.setContent(n,content);					
		if (restID != null)
			NodeEx.setAttribute(n,"restriction",restID.toString());			
	}

	/**
	 * Target commands name their target through tid, while the target node itself uses id (see
	 * setTargetAttributes).
	 */
	private static void setTargetMsgAttributes(Node changeTarget, ID tid) 
	{
		if (tid != null)
		{
			NodeEx.setAttribute(changeTarget,"tid", tid.toString());
		}
	}
	
	/**
	 * The id is optional, but the content is set even when targetContent is null.
	 */
	private static void setTargetAttributes(Node target, ID tid, String targetContent)
	{
		if (tid != null)
			NodeEx.setAttribute(target,"id", tid.toString());
		NodeEx.setContent(target,targetContent);
	}

	/**
	 * Restriction-set commands carry rsid and mid. Add commands pass a null rsid so that only mid
	 * is written.
	 */
	private static void setRestrictionSetMsgAttributes(Node n, ID restSetID, ID mid) 
	{
		if (restSetID != null)
		{
			NodeEx.setAttribute(n, "rsid",restSetID.toString());
		}
		if (mid != null)
		{
			NodeEx.setAttribute(n, "mid", mid.toString());			
		}
	}

	/**
	 * Writes rid on restriction commands. Constraint commands also route through this helper and
	 * get the same attribute name.
	 */
	private static void setRestrictionMsgAttributes(Node changeRestrictionSet,ID restID)
	{
		if (restID != null)
		{
			NodeEx.setAttribute(changeRestrictionSet, "rid", restID.toString());	
		}		
	}
	
	private static void setRestrictionAttributes(Node restrictionNode, ID id, String name) 
	{
		if (id != null)
		{
			NodeEx.setAttribute(restrictionNode, "id", id.toString());
		}
		if (name != null)
		{
			NodeEx.setAttribute(restrictionNode, "name", name);
		}	
	}

	private static void setRestrictionSetAttributes(Node restrictionSetNode, ID id)
	{
		if (id != null)
		{
			NodeEx.setAttribute(restrictionSetNode, "id", id.toString());
		}		
	}
	
	/**
	 * Public so that callers can refresh an existing element node. Only non-null arguments become
	 * attributes. The klass argument becomes the class attribute, def becomes default, and rest
	 * becomes restriction.
	 */
	public static void setElementAttributes(Node elementNode, ID id, String name, String klass, String type, String def, ID rest)
	{
		NodeEx nx = new NodeEx(elementNode);
		if (id != null)
			nx.setAttribute("id",id.toString());
		if (name != null)
			nx.setAttribute("name",name);
		if (klass != null)
			nx.setAttribute("class",klass);
		if (type != null)
			nx.setAttribute("type",type);
		if (def != null)
			nx.setAttribute("default",def);
		if (rest != null)
			nx.setAttribute("restriction",rest.toString());
	}
	
	/**
	 * The eid and mid values both come from the element. A non-null element must return non-null
	 * IDs and a model container, or toString throws.
	 */
	private static void setElementMsgAttributes(Node changeElement, IPVElement toChange) 
	{
		if (toChange != null)
		{
			NodeEx.setAttribute(changeElement,"eid", toChange.getID().toString());
			NodeEx.setAttribute(changeElement,"mid", toChange.getModelContainer().getID().toString());
		}
	}

	/**
	 * The pid argument becomes the parentid attribute and relType becomes type. Each is skipped
	 * when null, so a bare addelement command is possible.
	 */
	public static void setAddElementMsgAttributes(Node n, ID mid,ID pid,String relType)
	{
		NodeEx nx = new NodeEx(n);
		if (mid != null)
			nx.setAttribute("mid",mid.toString());
		if (pid != null)
			nx.setAttribute("parentid",pid.toString());
		if (relType != null)
			nx.setAttribute("type",relType);
	}

	/**
	 * The Boolean flags are tri-state: null writes nothing, and a value writes "true" or "false".
	 * The primitive inheritable is written only when true, so false leaves no attribute. For
	 * example, invisible=FALSE and inheritable=false give invisible="false" and no inheritable
	 * attribute.
	 */
	private static void setPropertyAttributes(Node propertyNode, ID id, String name, String type, Boolean invisible, Boolean fixed, boolean inheritable, String container, String range, ID rest) 
	{
		NodeEx nx = new NodeEx(propertyNode);
		if (id != null)
			nx.setAttribute("id",id.toString());
		if (name != null)
			nx.setAttribute("name",name);
		if (type != null)
			nx.setAttribute("type",type);
		if (invisible != null)
			nx.setAttribute("invisible",invisible.toString());
		if (fixed != null)
			nx.setAttribute("fixed",fixed.toString());
		if (rest != null) 
			nx.setAttribute("restriction",rest.toString());
		if (inheritable)
			nx.setAttribute("inheritable", "true");
		if (container != null)
			nx.setAttribute("container", container);
		if (range != null)
			nx.setAttribute("range", range);
	}

	private static void setPropertyMsgAttributes(Node changeProperty, ID pid) 
	{
		if (pid != null)
			NodeEx.setAttribute(changeProperty,"pid",pid.toString());
	}
	
	/**
	 * Changerelation, addrelation and removerelation share this helper. addrelation passes a null
	 * rid and so carries only the class.
	 */
	private static void setRelationMsgAttributes(Node changeRelation, String klass, ID rid) 
	{
		if (rid != null)
			NodeEx.setAttribute(changeRelation,"rid",rid.toString());
		if (klass != null)
			NodeEx.setAttribute(changeRelation,"class",klass);
	}
	
	/**
	 * Relation content nodes use id for their own ID, while the relation commands use rid.
	 */
	private static void setRelationAttributes(Node relationNode, ID rid, String type, String range, ID restID)
	{
		if (rid != null)
			NodeEx.setAttribute(relationNode,"id",rid.toString());
		if (type != null)
			NodeEx.setAttribute(relationNode,"type",type);
		if (range != null)
			NodeEx.setAttribute(relationNode,"range",range);
		if (restID != null)
			NodeEx.setAttribute(relationNode,"restriction",restID.toString());			
	}

	private static void setRuleMsgAttributes(Node changeRule, ID rid) 
	{
		if (rid != null)
			NodeEx.setAttribute(changeRule,"rid",rid.toString());
	}

	/**
	 * Rule nodes carry only an id here. Any rule body is added by the caller.
	 */
	private static void setRuleAttributes(Node ruleNode, ID id) 
	{
		if (id != null)
			NodeEx.setAttribute(ruleNode,"id",id.toString());
	}

	/**
	 * The script text goes into the text content, while language and type become attributes.
	 */
	private static void setScriptAttributes(Node scriptNode, ID id, String language, String type, String content) 
	{
		if (id != null)
			NodeEx.setAttribute(scriptNode,"id",id.toString());
		if (language != null)
			NodeEx.setAttribute(scriptNode,"language",language);
		if (type != null)
			NodeEx.setAttribute(scriptNode,"type",type);
		if (content != null)
			NodeEx.setContent(scriptNode,content);				
	}

	private static void setScriptMsgAttributes(Node changeScript, ID sid) 
	{
		if (sid != null)
			NodeEx.setAttribute(changeScript,"sid",sid.toString());
	}

	/**
	 * Calculation nodes hold no content here, only id, type and an optional restriction reference.
	 */
	private static void setCalculationAttributes(Node n,ID id, String type, ID restID )
	{
		if (id != null)	
			NodeEx.setAttribute(n,"id",id.toString());
		if (type != null)	
			NodeEx.setAttribute(n,"type",type);
		if (restID != null)
			NodeEx.setAttribute(n,"restriction",restID.toString());
	}

	/**
	 * Shared by mimedesc content nodes and by the newdesc and newvname commands. Each argument is
	 * written only when non-null, and the content becomes text, not an attribute.
	 */
	private static void setMimeDescAttributes(Node mime, ID id, String content, String encoding, String lang, String mimetype)
	{
		if (id != null)
			NodeEx.setAttribute(mime,"id",id.toString());
		if (mimetype != null)
			NodeEx.setAttribute(mime,"mimetype",mimetype);
		if (encoding != null)
			NodeEx.setAttribute(mime,"encoding",encoding);
		if (lang != null)
			NodeEx.setAttribute(mime,"lang",lang);
		if (content != null)
			NodeEx.setContent(mime,content);
	}
	
	/**
	 * The attribute is always named cid. Both constant and calculation commands use this helper.
	 */
	private static void setConstantMsgAttributes(Node constantNode, ID cid) 
	{
		if (cid != null)
			NodeEx.setAttribute(constantNode,"cid",cid.toString());
	}

	/**
	 * The node is created in doc but not attached. The overload without def passes null, so it
	 * writes no default attribute.
	 */
	public static Node createElement(Document doc, ID id, String name, String klass, String type, String def, ID rest) 
	{
		Node n = NodeEx.createNode(doc,"element", "http://www.pure-systems.com/consul/model", "cm");
		setElementAttributes(n,id,name,klass,type,def, rest);
		return n;
	}
	
	public static Node createElement(Document doc, ID id, String name, String klass, String type, ID rest) 
	{
		Node n = NodeEx.createNode(doc,"element", "http://www.pure-systems.com/consul/model", "cm");
		setElementAttributes(n,id,name,klass,type,null, rest);
		return n;
	}

	/**
	 * The three createProperty overloads differ only in which of container and range they forward.
	 * The ones that omit a value pass null, which writes no attribute.
	 */
	public static Node createProperty(Document doc, ID id, String name, String type,Boolean invisible, Boolean fixed, boolean inheritable, ID rest)
	{
		Node n = NodeEx.createNode(doc,"property", "http://www.pure-systems.com/consul/model", "cm");
		setPropertyAttributes(n,id,name,type,invisible,fixed,inheritable, null, null, rest);
		return n;
	}
	
	public static Node createProperty(Document doc, ID id, String name, String type, Boolean invisible, Boolean fixed, boolean inheritable, String container, ID rest) 
	{
		Node n = NodeEx.createNode(doc,"property", "http://www.pure-systems.com/consul/model", "cm");
		setPropertyAttributes(n,id,name,type,invisible,fixed,inheritable, container, null, rest);
		return n;
	}
	
	public static Node createProperty(Document doc, ID id, String name, String type, Boolean invisible, Boolean fixed, boolean inheritable, String container, String range, ID rest) 
	{
		Node n = NodeEx.createNode(doc,"property", "http://www.pure-systems.com/consul/model", "cm");
		setPropertyAttributes(n,id,name,type,invisible,fixed,inheritable, container, range, rest);
		return n;
	}

	/**
	 * This container node gets no attributes. Callers fill it with property nodes.
	 */
	public static Node createPropertiesNode(Document doc)
	{
		Node n = NodeEx.createNode(doc,"properties", "http://www.pure-systems.com/consul/model", "cm");
		return n;
	}

	/**
	 * Each relations container gets a newly constructed ID every call, so callers cannot choose
	 * it.
	 */
	public static Node createRelationsNode(Document doc, String klass)
	{
		Node n = NodeEx.createNode(doc,"relations", "http://www.pure-systems.com/consul/model", "cm");
		NodeEx.setAttribute(n,"class",klass);
		NodeEx.setAttribute(n,"id",new ID().toString());
		return n;
	}

	/**
	 * Defaults cascade through these overloads: a missing id becomes new ID() and a missing
	 * mimetype becomes "text/plain". All of them end in the five-argument form, which always sets
	 * encoding to "utf-8".
	 */
	public static Node createMimeDesc(Document doc, String content, String lang) {
		return createMimeDesc(doc, new ID(),content,lang);
	}
	
	public static Node createMimeDesc(Document doc, ID id, String content, String lang) {
		return createMimeDesc(doc, id,content,lang,"text/plain");
	}

	public static Node createMimeDesc(Document doc, String content, String lang, String mimetype) {
		return createMimeDesc(doc, new ID(), content, lang, mimetype);
	}
	
	public static Node createMimeDesc(Document doc, ID id, String content, String lang, String mimetype) {
		Node n = NodeEx.createNode(doc,"mimedesc", "http://www.pure-systems.com/consul/model", "cm");
		setMimeDescAttributes(n, id,content,"utf-8",lang,mimetype);
		return n;
	}

	/**
	 * The newdesc command reuses the mimedesc attribute layout but carries no id. Encoding is
	 * fixed to "utf-8" and mimetype defaults to "text/plain".
	 */
	public static Node createNewDescMsg(Document doc, String desc, String lang) {
		return createNewDescMsg(doc,desc,lang,"text/plain");
	}

	public static Node createNewDescMsg(Document doc, String desc, String lang, String mimetype)
	{
		Node n = doc.createElement("newdesc");
		setMimeDescAttributes(n,null,desc,"utf-8",lang,mimetype);
		return n;
	}

	/**
	 * With an id, only id and content are written. Encoding, language and mimetype are passed as
	 * null and so omitted.
	 */
	public static Node createNewDescMsg(Document doc, ID id, String desc) {
		Node n = doc.createElement("newdesc");
		setMimeDescAttributes(n,id,desc,null,null,null);
		return n;
	}

	/**
	 * The newvname command without an id always sends "text/plain" and "utf-8", with the given
	 * language.
	 */
	public static Node createNewVNameMsg(Document doc, String name, String lang)
	{
		Node n = doc.createElement("newvname");
		setMimeDescAttributes(n,null,name,"utf-8",lang,"text/plain");
		return n;
	}

	public static Node createNewVNameMsg(Document doc, ID id, String name)
	{
		Node n = doc.createElement("newvname");
		setMimeDescAttributes(n,id,name,null,null,null);
		return n;
	}

	/**
	 * A vname node wraps one mimedesc child that holds the visible name. The child is appended
	 * here, so the returned vname is complete.
	 */
	public static Node createVName(Document doc, String name, String lang) {
		return createVName(doc,new ID(),name,lang);
	}
	
	public static Node createVName(Document doc, ID id, String name, String lang)
	{
		Node vis = NodeEx.createNode(doc,"vname", "http://www.pure-systems.com/consul/model", "cm");
		addMimeDesc(vis,id,name,lang);
		return vis;
	}

	/**
	 * Same cascade as createMimeDesc, but the result is a desc wrapper that already holds its
	 * mimedesc child.
	 */
	public static Node createDesc(Document doc, String desc, String lang) {
		return createDesc(doc, new ID(), desc, lang);
	}

	public static Node createDesc(Document doc, ID id, String desc, String lang) {
		return createDesc(doc, id, desc, lang, "text/plain");
	}

	public static Node createDesc(Document doc, String desc, String lang, String mimetype) {
		return createDesc(doc, new ID(), desc, lang, mimetype);
	}
	
	public static Node createDesc(Document doc, ID id, String desc, String lang, String mimetype)
	{
		Node n = NodeEx.createNode(doc,"desc", "http://www.pure-systems.com/consul/model", "cm");
		addMimeDesc(n,id,desc,lang,mimetype);
		return n;
	}

	public static void addMimeDesc(Node parent, String content, String lang)
	{
		addMimeDesc(parent, new ID(), content, lang);
	}

	public static void addMimeDesc(Node parent, ID id, String content, String lang)
	{
		addMimeDesc(parent, id, content, lang, "text/plain");
	}

	public static void addMimeDesc(Node parent, String content, String lang, String mimetype)
	{
		addMimeDesc(parent, new ID(), content, lang, mimetype);
	}
	
	/**
	 * The mimedesc is created in the parent's owner document and appended to parent, so parent
	 * must already belong to a document.
	 */
	public static void addMimeDesc(Node parent, ID id, String content, String lang, String mimetype)
	{
		Node mime = createMimeDesc(parent.getOwnerDocument(), id, content, lang, mimetype);
		parent.appendChild(mime);
	}	
	
	/**
	 * These new* commands carry their value as text content only. The command element's name tells
	 * the core which field it replaces.
	 */
	public static Node createNewDefaultMsg(Document doc, String content)
	{
		Node n = doc.createElement("newdefault");
		NodeEx.setContent(n,content);
		return n;
	}

	public static Node createNewNameMsg(Document doc, String content)
	{
		Node n = doc.createElement("newname");		
		NodeEx.setContent(n,content);
		return n;
	}

	public static Node createNewTypeMsg(Document doc,String content)
	{
		Node n = doc.createElement("newtype");		
		NodeEx.setContent(n,content);
		return n;
	}

	/**
	 * Unlike the other new* commands, a null content is skipped, leaving an empty newcontainer
	 * element.
	 */
	public static Node createNewContainerMsg(Document doc, String content)
	{
		Node n = doc.createElement("newcontainer");
		if (content != null)
			NodeEx.setContent(n,content);
		return n;		
	}
	
	/**
	 * addrule and addscript carry no attributes. The new rule or script node is appended as a
	 * child by the caller.
	 */
	public static Node createAddRuleMsg(Document doc)
	{
		Node n = doc.createElement("addrule");
		return n;
	}
	
	public static Node createAddScriptMsg(Document doc)
	{
		Node n = doc.createElement("addscript");
		return n;
	}

	public static Node createRemoveRuleMsg(Document doc, ID rid)
	{
		Node n = doc.createElement("removerule");
		setRuleMsgAttributes(n,rid);
		return n;
	}

	public static Node createRemoveScriptMsg(Document doc, ID sid)
	{
		Node n = doc.createElement("removescript");
		setScriptMsgAttributes(n,sid);
		return n;
	}

	public static Node createNewLanguageMsg(Document doc,String content)
	{
		Node n = doc.createElement("newlanguage");		
		NodeEx.setContent(n,content);
		return n;
	}

	public static Node createNewPathMsg(Document doc,String content)
	{
		Node n = doc.createElement("newpath");		
		NodeEx.setContent(n,content);
		return n;
	}

	public static Node createNewScriptMsg(Document doc,String content)
	{
		Node n = doc.createElement("newscript");		
		NodeEx.setContent(n,content);
		return n;
	}

	/**
	 * Change and remove commands for targets both address the target by tid. addtarget instead
	 * takes previd, the ID of the target after which to insert.
	 */
	public static Node createChangeTargetMsg(Document doc, ID tid)
	{
		Node n = doc.createElement("changetarget");
		setTargetMsgAttributes(n,tid);
		return n;
	}

	public static Node createAddTargetMsg(Document doc, ID prevID)
	{
		Node n = doc.createElement("addtarget");
		if (prevID != null)
			NodeEx.setAttribute(n,"previd",prevID.toString());
		return n;
	}

	public static Node createRemoveTargetMsg(Document doc, ID tid)
	{
		Node n = doc.createElement("removetarget");
		setTargetMsgAttributes(n,tid);
		return n;
	}

	public static Node createTarget(Document doc, ID tid, String targetContent)
	{
		Node n = NodeEx.createNode(doc,"target", "http://www.pure-systems.com/consul/model", "cm");
		setTargetAttributes(n,tid,targetContent);
		return n;
	}	

	/**
	 * Unsetting a restriction is the set command called with a null ID.
	 */
	public static Node createUnsetRestrictionMsg(Document doc)
	{
		return createSetRestrictionMsg(doc,null);
	}	
	
	/**
	 * The element name depends on the ID. For example, a null restid gives an empty
	 * unsetrestriction element, and a non-null one gives setrestriction with the ID as text
	 * content.
	 */
	public static Node createSetRestrictionMsg(Document doc, ID restid)
	{
		String prefix = restid == null ? "unset" : "set";
		Node n = doc.createElement(prefix + "restriction");	
		if (restid != null)
			NodeEx.setContent(n,restid.toString());	
		return n;
	}	

	/**
	 * Follows the same rule as createSetRestrictionMsg but builds setconstraint or
	 * unsetconstraint.
	 */
	public static Node createSetConstraintMsg(Document doc, ID constraintid)
	{
		String prefix = constraintid == null ? "unset" : "set";
		Node n = doc.createElement(prefix + "constraint");	
		if (constraintid != null)
			NodeEx.setContent(n,constraintid.toString());	
		return n;
	}	

	public static Node createRemoveRestrictionMsg(Document doc, ID restID)
	{
		Node n = doc.createElement("removerestriction");
		setRestrictionMsgAttributes(n,restID);		
		return n;
	}	

	/**
	 * Constraint commands share the restriction element names. createRemoveConstraintMsg here
	 * emits removerestriction, identical to createRemoveRestrictionMsg.
	 */
	public static Node createRemoveConstraintMsg(Document doc, ID constraintID)
	{
		Node n = doc.createElement("removerestriction");
		setRestrictionMsgAttributes(n,constraintID);		
		return n;
	}	
	
	/**
	 * Restriction-set commands carry rsid and mid. The constraint-set variants below emit the same
	 * removerestset element name.
	 */
	public static Node createRemoveRestrictionSetMsg(Document doc, ID restSetID, ID mid)
	{
		Node n = doc.createElement("removerestset");	
		setRestrictionSetMsgAttributes(n, restSetID, mid);
		return n;
	}

	public static Node createRemoveConstraintSetMsg(Document doc, ID constraintSetID, ID mid)
	{
		Node n = doc.createElement("removerestset");	
		setRestrictionSetMsgAttributes(n, constraintSetID, mid);
		return n;
	}
	
	public static Node createRestriction(Document doc, ID id, String name)
	{
		Node n = NodeEx.createNode(doc,"restriction", "http://www.pure-systems.com/consul/model", "cm");
		setRestrictionAttributes(n,id,name);
		return n;
	}

	/**
	 * Builds the same restriction content node as createRestriction, with nothing that marks it as
	 * a constraint.
	 */
	public static Node createConstraint(Document doc, ID id, String name)
	{
		Node n = NodeEx.createNode(doc,"restriction", "http://www.pure-systems.com/consul/model", "cm");
		setRestrictionAttributes(n,id,name);
		return n;
	}

	/**
	 * addrestset carries only mid, because the new set's own ID is not known to the caller yet.
	 */
	public static Node createAddRestrictionSetMsg(Document doc, ID mid)
	{
		Node n = doc.createElement("addrestset");
		setRestrictionSetMsgAttributes(n, null, mid);
		return n;
	}

	public static Node createAddConstraintSetMsg(Document doc, ID mid)
	{
		Node n = doc.createElement("addrestset");
		setRestrictionSetMsgAttributes(n, null, mid);
		return n;
	}
	
	/**
	 * previd, when given, names the entry after which the new restriction goes. The constraint
	 * variant emits the same addrestriction element.
	 */
	public static Node createAddRestrictionMsg(Document doc, ID prevID)
	{
		Node n = doc.createElement("addrestriction");
		if (prevID != null)
			NodeEx.setAttribute(n,"previd",prevID.toString());
		return n;
	}

	public static Node createAddConstraintMsg(Document doc, ID prevID)
	{
		Node n = doc.createElement("addrestriction");
		if (prevID != null)
			NodeEx.setAttribute(n,"previd",prevID.toString());
		return n;
	}

	public static Node createChangeRestrictionSetMsg(Document doc, ID restSetID, ID mid)
	{
		Node n = doc.createElement("changerestset");
		setRestrictionSetMsgAttributes(n, restSetID, mid);
		return n;
	}

	public static Node createChangeConstraintSetMsg(Document doc, ID constraintSetID, ID mid)
	{
		Node n = doc.createElement("changerestset");
		setRestrictionSetMsgAttributes(n, constraintSetID, mid);
		return n;
	}
	
	/**
	 * A restset node with only its id. createConstraintSet adds constraint="true", which is the
	 * only thing in this class that marks a set as a constraint set.
	 */
	public static Node createRestrictionSet(Document doc, ID rsid)
	{
		Node n = NodeEx.createNode(doc,"restset", "http://www.pure-systems.com/consul/model", "cm");
		setRestrictionSetAttributes(n, rsid);
		return n;
	}

	public static Node createConstraintSet(Document doc, ID csid)
	{
		Node n = NodeEx.createNode(doc,"restset", "http://www.pure-systems.com/consul/model", "cm");
		setRestrictionSetAttributes(n, csid);
		NodeEx.setAttribute(n, "constraint", "true");
		return n;
	}
	
	public static Node createChangeElementMsg(Document doc, IPVElement toChange)
	{
		Node n = doc.createElement("changeelement");
		setElementMsgAttributes(n,toChange);
		return n;
	}

	/**
	 * Only the object types head, element, restriction and restset are accepted, and mid, type and
	 * toUpdate must all be non-null. Any other input returns an empty updateobject node instead of
	 * an error. toUpdate is deep-copied into doc with importNode, so the caller's node is left
	 * where it was.
	 */
	public static Node createUpdateObjectMsg(Document doc, ID mid, ID oid, String type, Node toUpdate)
	{
		Node n = doc.createElement("updateobject");
		// only head, element, restriction and restset objects can be updated
		if (mid == null || type == null || toUpdate == null || ! ( "head".equals(type) || "element".equals(type) || "restriction".equals(type) || "restset".equals(type) ) )
			return n;	// left empty
		NodeEx.setAttribute(n,"mid", mid.toString());
		if (oid != null)
			NodeEx.setAttribute(n,"oid", oid.toString());
		NodeEx.setAttribute(n,"type",type);
		n.appendChild(doc.importNode(toUpdate,true));
		return n;
	}

	/**
	 * A head has no object ID, so oid is null and no oid attribute is written.
	 */
	public static Node createUpdateHeadMsg(Document doc, ID mid, Node toUpdate)
	{
		return createUpdateObjectMsg(doc, mid, null, "head", toUpdate);
	}

	public static Node createUpdateElementMsg(Document doc, ID mid, ID eid, Node toUpdate)
	{
		return createUpdateObjectMsg(doc, mid, eid, "element", toUpdate);
	}

	public static Node createUpdateRestrictionMsg(Document doc, ID mid, ID rid, Node toUpdate)
	{
		return createUpdateObjectMsg(doc, mid, rid, "restriction", toUpdate);
	}

	public static Node createUpdateRestSetMsg(Document doc, ID mid, ID rsid, Node toUpdate)
	{
		return createUpdateObjectMsg(doc, mid, rsid, "restset", toUpdate);
	}
	
	/**
	 * Sets mid, parentid and type, each only when non-null. The two-argument createAddElementMsg
	 * builds the same element name with mid alone.
	 */
	public static Node createAddElementMsg(Document doc, ID mid, ID pid, String relationType) {
		Node n = doc.createElement("addelement");
		setAddElementMsgAttributes(n,mid,pid,relationType);
		return n;
	}

	
	/**
	 * Shares the eid and mid attributes with changeelement, so the element must have an ID and a
	 * model container.
	 */
	public static Node createRemoveElementMsg(Document doc, IPVElement toRemove)
	{
		Node n = doc.createElement("removeelement");
		setElementMsgAttributes(n,toRemove);
		return n;
	}

	public static Node createChangePropertyMsg(Document doc, ID pid)
	{
		Node n = doc.createElement("changeproperty");
		setPropertyMsgAttributes(n,pid);
		return n;
	}

	public static Node createChangeRelationMsg(Document doc, String klass, ID rid)
	{
		Node n = doc.createElement("changerelation");
		setRelationMsgAttributes(n,klass, rid);
		return n;
	}

	public static Node createAddRelationMsg(Document doc, String klass)
	{
		Node n = doc.createElement("addrelation");		
		setRelationMsgAttributes(n,klass,null);
		return n;
	}

	public static Node createRemoveRelationMsg(Document doc, String klass, ID rid)
	{
		Node n = doc.createElement("removerelation");		
		setRelationMsgAttributes(n,klass,rid);
		return n;
	}
	
	/**
	 * The relation content node stores its ID as id. The changerelation, addrelation and
	 * removerelation commands above use rid and class instead.
	 */
	public static Node createRelation(Document doc, ID rid, String type, String range, ID restID) 
	{
		Node n = NodeEx.createNode(doc,"relation", "http://www.pure-systems.com/consul/model", "cm");		
		setRelationAttributes(n,rid,type,range,restID);
		return n;
	}

	public static Node createChangeRuleMsg(Document doc, ID rid)
	{
		Node n = doc.createElement("changerule");
		setRuleMsgAttributes(n,rid);
		return n;
	}

	public static Node createRule(Document doc, ID id) {
		Node n = NodeEx.createNode(doc,"rule", "http://www.pure-systems.com/consul/model", "cm");
		setRuleAttributes(n,id);
		return n;
	}
	
	/**
	 * Builds a script content node with the script source as text content.
	 */
	public static Node createScript(Document doc, ID id, String language, String type, String content) 
	{
		Node n = NodeEx.createNode(doc,"script", "http://www.pure-systems.com/consul/model", "cm");		
		setScriptAttributes(n,id,language,type,content);
		return n;
	}

	/**
	 * Builds a text node in the model namespace whose text content is the given string.
	 */
	public static Node createText(Document doc, String content)
	{
		Node n = NodeEx.createNode(doc,"text", "http://www.pure-systems.com/consul/model", "cm");
		NodeEx.setContent(n, content);
		return n;
	}
	
	public static Node createChangeScriptMsg(Document doc, ID sid)
	{
		Node n = doc.createElement("changescript");
		setScriptMsgAttributes(n,sid);
		return n;
	}

	/**
	 * Boolean.toString writes the literal "true" or "false" as content.
	 */
	public static Node createSetFixedMsg(Document doc, boolean fixed)
	{
		Node n = doc.createElement("setfixed");
		NodeEx.setContent(n,Boolean.toString(fixed));
		return n;
	}	  
	
	public static Node createRemovePropertyMsg(Document doc, ID pid)
	{
		Node n = doc.createElement("removeproperty");
		setPropertyMsgAttributes(n,pid);
		return n;
	}	
	
	/**
	 * The code argument becomes the text content of newtext.
	 */
	public static Node createNewTextMsg(Document doc,String code)
	{
		Node n = doc.createElement("newtext");
		NodeEx.setContent(n,code);
		return n;
	}	
	
	/**
	 * addproperty carries no attributes. The property node to add is appended by the caller.
	 */
	public static Node createAddPropertyMsg(Document doc)
	{
		Node n = doc.createElement("addproperty");
		return n;
	}

	/**
	 * Adds one element child with eid for each entry, in array order. An empty array gives a
	 * cutelement with only mid. model, elements and every entry must be non-null.
	 */
	public static Node createCutElementMsg(Document doc, IPVModel model, IPVElement[] elements) {
		NodeEx nx = new NodeEx(doc.createElement("cutelement"));
		nx.setAttribute("mid",model.getID().toString());
		for (int i=0; i< elements.length; i++)
		{
			IPVElement element = elements[i];
			NodeEx ex = new NodeEx(doc.createElement("element"));
			ex.setAttribute("eid",element.getID().toString());
			nx.getNode().appendChild(ex.getNode());			
		}
		return nx.getNode();
	}
		
	/**
	 * Paste works from IDs instead of element objects. mid is the source model, destmid the target
	 * model and desteid the parent element. All model and parent arguments are dereferenced
	 * without null checks.
	 */
	public static Node createPasteElementMsg(Document doc, IPVModel model, ID[] elementids, IPVModel destModel, IPVElement parent) {
		NodeEx nx = new NodeEx(doc.createElement("pasteelement"));
		nx.setAttribute("mid",model.getID().toString());
		nx.setAttribute("destmid",destModel.getID().toString());
		nx.setAttribute("desteid",parent.getID().toString());
		for (int i=0; i< elementids.length; i++)
		{
			ID id = elementids[i];
			NodeEx ex = new NodeEx(doc.createElement("element"));
			ex.setAttribute("eid",id.toString());
			nx.getNode().appendChild(ex.getNode());			
		}
		return nx.getNode();		
	}
	
	/**
	 * Builds a calculate node with optional id, type and restriction attributes.
	 */
	public static Node createCalculation(Document doc, ID id, String type, ID restID) 
	{
		Node n = NodeEx.createNode(doc,"calculate", "http://www.pure-systems.com/consul/model", "cm");
		setCalculationAttributes(n,id,type,restID);
		return n;
	}
	
	/**
	 * Builds a constant node whose value goes into the text content.
	 */
	public static Node createConstant(Document doc, ID id, String type, String content, ID restID) 
	{
		Node n = NodeEx.createNode(doc,"constant", "http://www.pure-systems.com/consul/model", "cm");
		setConstantAttributes(n,id,type,content, restID);
		return n;
	}
	
	/**
	 * newvalue carries the replacement value as text content.
	 */
	public static Node createNewValueMsg(Document doc, String content)
	{
		Node n = doc.createElement("newvalue");
		NodeEx.setContent(n, content);
		return n;
	}
	
	/**
	 * The calculation commands use setConstantMsgAttributes, so their ID travels as cid, the same
	 * as constants.
	 */
	public static Node createChangeCalculationMsg(Document doc, ID cid)
	{
		Node n = doc.createElement("changecalculation");
		setConstantMsgAttributes(n,cid);
		return n;
	}
	
	public static Node createRemoveCalculationMsg(Document doc, ID cid)
	{
		Node n = doc.createElement("removecalculation");
		setConstantMsgAttributes(n,cid);
		return n;
	}

	
	/**
	 * previd, when given, sets where the new calculation goes. Without it the command has no
	 * attributes.
	 */
	public static Node createAddCalculationMsg(Document doc, ID prevID)
	{
		Node n = doc.createElement("addcalculation");
		if (prevID != null)
			NodeEx.setAttribute(n,"previd",prevID.toString());
		return n;
	}

	public static Node createChangeConstantMsg(Document doc, ID id)
	{
		Node n = doc.createElement("changeconstant");
		setConstantMsgAttributes(n,id);
		return n;
	}
	
	public static Node createRemoveConstantMsg(Document doc, ID id)
	{
		Node n = doc.createElement("removeconstant");
		setConstantMsgAttributes(n,id);
		return n;
	}
	
	/**
	 * Picks the remove command by the value's runtime type. A value that is neither a constant nor
	 * a calculation, or a null value, returns null.
	 */
	public static Node createRemovePropertyValueMsg(Document doc, IPVValue value)
	{
		Node msg = null;
		if (value instanceof IPVConstant)
			msg = createRemoveConstantMsg(doc, value.getID());
		else if (value instanceof IPVCalculate)
			msg = createRemoveCalculationMsg(doc, value.getID());
		return msg;
	}

	/**
	 * previd, when given, sets where the new constant goes.
	 */
	public static Node createAddConstantMsg(Document doc, ID prevID) {
		Node n = doc.createElement("addconstant");
		if (prevID != null)
			NodeEx.setAttribute(n,"previd",prevID.toString());
		return n;
	}

	public static Node createAddElementMsg(Document doc, ID id) {
		Node n = doc.createElement("addelement");
		if (id != null)
			NodeEx.setAttribute(n,"mid",id.toString());
		return n;
	}
	
	/**
	 * Each of url, type and save is optional. save is tri-state, so null omits the attribute.
	 */
	public static Node createChangeHeadMsg(Document doc, URL url, String type, Boolean save) {
		Node n = doc.createElement("changehead");
		if (url != null)
			NodeEx.setAttribute(n,"url",url.toString());
		if (type != null)
			NodeEx.setAttribute(n,"type",type);
		if (save != null)
			NodeEx.setAttribute(n,"save",save.toString());
		return n;
	}

	
	public static Node createNewAuthorMsg(Document doc,String content)
	{
		Node n = doc.createElement("newauthor");
		NodeEx.setContent(n,content);
		return n;
	}
	
	public static Node createNewVersionMsg(Document doc,String content)
	{
		Node n = doc.createElement("newversion");
		NodeEx.setContent(n,content);
		return n;
	}

	/**
	 * Has the same shape as the cut command plus a destination: one element child with eid per
	 * entry, in order, under mid, destmid and desteid.
	 */
	public static Node createMoveElementMsg(Document doc, IPVModel model, IPVElement[] elements, IPVModel destmodel, IPVElement parent) {
		NodeEx move = new NodeEx(doc.createElement("moveelement"));
		move.setAttribute("mid",model.getID().toString());
		move.setAttribute("destmid",destmodel.getID().toString());
		move.setAttribute("desteid",parent.getID().toString());
		for (int i=0; i< elements.length; i++)
		{
			IPVElement element = elements[i];
			NodeEx ex = new NodeEx(doc.createElement("element"));
			ex.setAttribute("eid",element.getID().toString());
			move.getNode().appendChild(ex.getNode());			
		}		
		return move.getNode();
	}

	/**
	 * Concatenating with an empty string gives "true" or "false", the same as setfixed.
	 */
	public static Node createSetInheritableMsg(Document doc, boolean value) {
		NodeEx changeNode = new NodeEx(doc.createElement("setinheritable"));
		changeNode.setContent(value+"");
		return changeNode.getNode();
	}

	/**
	 * The set and unset forms share the newrange element. A set range has content, while
	 * createUnSetRangeMsg leaves the element empty.
	 */
	public static Node createSetRangeMsg(Document doc, String value) {
		NodeEx changeNode = new NodeEx(doc.createElement("newrange"));
		changeNode.setContent(value);
		return changeNode.getNode();
	}

	/**
	 * rid is optional here, unlike the undo and redo commands, where mid is required.
	 */
	public static Node createChangeRestrictionMsg(Document doc, ID restID) {
		NodeEx changeRestriction = new NodeEx(doc.createElement("changerestriction"));
		if (restID != null)
			changeRestriction.setAttribute("rid",restID.toString());
		return changeRestriction.getNode();
	}

	/**
	 * Emits the same changerestriction element and rid attribute as the restriction variant.
	 */
	public static Node createChangeConstraintMsg(Document doc, ID constraintID) {
		NodeEx changeRestriction = new NodeEx(doc.createElement("changerestriction"));
		if (constraintID != null)
			changeRestriction.setAttribute("rid",constraintID.toString());
		return changeRestriction.getNode();
	}
	
	public static Node createUnSetRangeMsg(Document doc) {
		NodeEx changeNode = new NodeEx(doc.createElement("newrange"));
		return changeNode.getNode();
	}
	
	/**
	 * mid must be non-null. steps is written as a decimal string without range checking, so for
	 * example 3 gives steps="3" and negative values pass through as they are.
	 */
	public static Node createUndoMsg(Document doc, ID mid, int steps) {
		NodeEx undo = new NodeEx(doc.createElement("undo"));
		undo.setAttribute("mid",mid.toString());
		undo.setAttribute("steps",new Integer(steps).toString());
		return undo.getNode();
	}

	/**
	 * Mirrors createUndoMsg with a redo element and the same mid and steps rules.
	 */
	public static Node createRedoMsg(Document doc, ID mid, int steps) {
		NodeEx undo = new NodeEx(doc.createElement("redo"));
		undo.setAttribute("mid",mid.toString());
		undo.setAttribute("steps",new Integer(steps).toString());
		return undo.getNode();
	}
}
