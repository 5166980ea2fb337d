/*
 * Collects a batch of edits to one model and sends them to it as a single command-list XML
 * message. The batch can hold element additions, removals and changes, restriction set additions,
 * removals and changes, and edits to the model's head properties and descriptions. Callers record
 * edits through the add, remove and change methods, which keep editable copies in two
 * OperationSets and a lazily built Head, and refuse conflicting edits of the same object with code
 * 261. perform builds the message with getMsg, hands it to the model's update and then clears all
 * pending state so the instance can gather a new batch. Parent and child links are kept as
 * ps:children and ps:parents relations whose IDs are hashed from path-like strings.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.compare.Comparator;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.object.Logger;
import com.ps.object.SHA1_IDGen;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ModelOperation {
  /**
   * The model that every edit is checked against and sent to; most methods refuse objects whose
   * model container is a different model.
   */
  private IPVModel m_Model = null;

  /**
   * Pending element edits, split into added, changed and deleted sets; perform clears them after
   * each call.
   */
  private final OperationSet m_ElemSet = new OperationSet();
  /**
   * Pending restriction set edits, kept the same way as the element edits and also cleared by
   * perform.
   */
  private final OperationSet m_RestSet = new OperationSet();
  /**
   * Local copy of the model's properties and descriptions; it stays null until getHead is first
   * called, and only its being non-null makes getMsg add a head update.
   */
  private Head m_Head = null;
  
  /**
   * When false, perform skips the model update if the command list has no children.
   */
  private boolean m_SendEmptyMsg = true;
  
  /**
   * Shared placeholder result handed to the listener when an empty message is skipped, so the
   * listener still receives a success.
   */
  private static Node m_ResultDummy = Modeling.createNewNode("result");
  
  /**
   * Shared generator behind makeID; if the SHA-1 algorithm is unavailable, the exception is logged
   * and the field stays null.
   */
  private static SHA1_IDGen m_IDGen;
  static {
    m_IDGen = null;
    try {
      m_IDGen = SHA1_IDGen.getInstance();
    } catch(NoSuchAlgorithmException e) {
      Logger.log(e);
      m_IDGen = null;
    }
  }

  public ModelOperation(IPVModel model) {
    m_Model = model;
  }

  public ModelOperation(IPVModel model, boolean sendemptymsg) {
    m_Model = model;
    m_SendEmptyMsg = sendemptymsg;
  }

  public void setSendEmptyMsg(boolean send) {
    m_SendEmptyMsg = send;
  }

  public boolean getSendEmptyMsg() {
    return m_SendEmptyMsg;
  }
  
  /**
   * Returns true when the message was passed to the model, and false when an empty message was
   * skipped and the listener got the placeholder. After either path the head and both sets are
   * reset, so edits never carry into the next call. If getMsg or update throws, the reset is not
   * reached.
   */
  public boolean perform(IResultListener listener) throws CoreException {
    boolean res = false;
    Node msg = getMsg();
    // Example: with sendEmptyMsg false and nothing pending, the list has 0 children, so the else
    // branch runs and no update is sent.
    if (getSendEmptyMsg() || (msg.getChildNodes().getLength() > 0)) {
      getModel().update(msg, listener);
      res = true;
    } else {
      listener.setSuccess(m_ResultDummy);
    }
    
    m_Head = null;
    m_ElemSet.clear();
    m_RestSet.clear();
    
    return res;
  }
  
  /**
   * Blocking variant: it waits on the CoreResultListener with synchronise before returning
   * perform's result.
   */
  public boolean perform() throws CoreException {
    CoreResultListener listener = new CoreResultListener();
    boolean res = perform(listener);
    listener.synchronise();
    
    return res;
  }
  
  public void addElement(Element element) throws CoreException {
    addElement(element, null, null);
  }
  
  /**
   * Throws if the element is already pending as added, changed or deleted. Links are made only
   * when both parent and reltype are non-null. The parent's editable copy then gets a ps:children
   * target "./<element id>" under reltype, and the element gets a ps:parents/ps:parent target
   * pointing back.
   */
  public void addElement(Element element, IPVElement parent, String reltype) throws CoreException {
    if (m_ElemSet.isChangedOrAdded(element)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_0, new Object[] {element.getID().toString()}));
    } else if (m_ElemSet.isDeleted(element)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_9, new Object[] {element.getID().toString()}));
    } else {
      if (parent != null) {
        if (reltype != null) {
        
        // A parent from another model is accepted only if it is already pending as added or
        // changed in this operation.
        if ((parent.getModelContainer() != m_Model) && !m_ElemSet.isChangedOrAdded(parent)) {
          throw CoreManager.makeCoreException(261,
                      Messages.ModelOperation_1);
        } else {
          addChildRelation(changeElement(parent), reltype, element);
          addParentRelation(element, parent);
        }
        }
      }
      m_ElemSet.add(element);
    }
  }
  
  public void removeElement(IPVElement element) throws CoreException {
    removeElement(element, true);
  }
  
  public void removeElement(IPVElement element, boolean recursive) throws CoreException {
    removeElement(element, recursive, true);
  }
  
  /**
   * Refuses elements added in this operation, elements already deleted and elements of another
   * model. With recursive, each child from getChildren is deleted first with updateParent false,
   * because its parent is being deleted too. With updateParent, the element's target is removed
   * from its parent's ps:children relations through an editable copy of the parent.
   */
  public void removeElement(IPVElement element, boolean recursive, boolean updateParent) throws CoreException {
    if (m_ElemSet.isAdded(element)) {
      throw CoreManager.makeCoreException(261,
        MessageFormat.format(Messages.ModelOperation_10, new Object[] {element.getID().toString()}));
    } else if (m_ElemSet.isDeleted(element)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_2, new Object[] {element.getID().toString()}));
    } else if (element.getModelContainer() != m_Model) {
      throw CoreManager.makeCoreException(261,
              Messages.ModelOperation_3);
    } else {
      if (recursive) {
        Iterator<IPVElement> idx = getChildren(element).iterator();
        while (idx.hasNext()) {
          IPVElement child = idx.next();
          // recursive is passed on, so the whole subtree below the element is marked as deleted.
          removeElement(child, recursive, false);
        }
      }
      
      if (updateParent) {
        removeFromParent(element);
      }

      m_ElemSet.delete(element);
    }
  }
  
  public Element changeElement(IPVElement element) throws CoreException {
    if (element == null)
      throw new NullPointerException();
    
    return changeElement(element.getID());
  }
  
  /**
   * A pending added or changed copy is reused, so repeated calls return the same object and edits
   * on it add up. Otherwise the model's element is copied, as a VariantElement when it is an
   * IPVVariantElement, and recorded as changed. Throws 261 if the element was deleted here or the
   * model has no element with this id.
   */
  public Element changeElement(ID eid) throws CoreException {
    Element res = (Element)m_ElemSet.getChangedOrAdded(eid);
    if (res == null) {
      IPVElement element = m_Model.getElementWithID(eid);
      if (element != null) {
        if (m_ElemSet.isDeleted(element)) {
          throw CoreManager.makeCoreException(261,
            MessageFormat.format(Messages.ModelOperation_11, new Object[] {element.getID().toString()}));
        } else {
          if (element instanceof IPVVariantElement)
            res = new VariantElement((IPVVariantElement)element);
          else
            res = new Element(element);
          
          m_ElemSet.change(res);
        }
      } else {
        throw CoreManager.makeCoreException(261,
              Messages.ModelOperation_4);
      }
    }
    
    return res;
  }
  
  /**
   * Queues a new restriction set, refusing one that is already pending as added, changed or
   * deleted.
   */
  public void addRestSet(RestSet rset) throws CoreException {
    if (m_RestSet.isChangedOrAdded(rset)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_5, new Object[] {rset.getID().toString()}));
    } else if (m_RestSet.isDeleted(rset)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_12, new Object[] {rset.getID().toString()}));
    } else {
      m_RestSet.add(rset);
    }
  }
  
  /**
   * Marks a restriction set for deletion. It refuses sets added in this operation, sets already
   * deleted, and sets of another model that are not already pending as changed.
   */
  public void removeRestSet(IPVRestSet rset) throws CoreException {
    if (m_RestSet.isAdded(rset)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_13, new Object[] {rset.getID().toString()}));
    } else if (m_RestSet.isDeleted(rset)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_6, new Object[] {rset.getID().toString()}));
    } else if ((rset.getModelContainer() != m_Model) && !m_RestSet.isChangedOrAdded(rset)) {
      throw CoreManager.makeCoreException(261,
              Messages.ModelOperation_7);
    } else {
      m_RestSet.delete(rset);
    }
  }
  
  /**
   * Returns the pending copy with the same id if there is one. Otherwise it copies a set of this
   * model and records the copy as changed. Deleted sets and sets of another model are refused.
   */
  public RestSet changeRestSet(IPVRestSet rset) throws CoreException {
    if (m_RestSet.isDeleted(rset)) {
      throw CoreManager.makeCoreException(261,
              MessageFormat.format(Messages.ModelOperation_14, new Object[] {rset.getID().toString()}));
    } else {
      RestSet res = (RestSet)m_RestSet.getChangedOrAdded(rset.getID());
      if (res == null) {
        if (rset.getModelContainer() != m_Model) {
          throw CoreManager.makeCoreException(261,
              Messages.ModelOperation_8);
        } else {
          res = new RestSet(rset);
          m_RestSet.change(res);
        }
      }
      
      return res;
    }
  }
  
  /**
   * Head edits go straight to the local head copy; perform sends the whole head as one update.
   */
  public void addProperty(Property prop) throws CoreException {    
    getHead().addProperty(prop);
  }
  
  public void addProperty(Property prop, Property prev) throws CoreException {
    getHead().addProperty(prop, prev);
  }
  
  /**
   * The head holds copies of the model's properties, so the property to remove is looked up there
   * by id rather than passed on directly.
   */
  public void removeProperty(IPVProperty prop) throws CoreException {
    Property hp = (Property)getHead().getPropertyWithID(prop.getID());
    getHead().remProperty(hp);
  }

  /**
   * Returns the head's own copy, so edits to it land in the update; the call also creates the
   * head, which alone marks it for sending.
   */
  public Property changeProperty(IPVProperty prop) throws CoreException {
    return (Property)getHead().getPropertyWithID(prop.getID());
  }
  
  public void addDescription(Desc desc) throws CoreException {
    getHead().addDesc(desc);
  }
  
  public void removeDescription(IPVDesc desc) throws CoreException {
    Desc hd = (Desc)getHead().getDescWithID(desc.getID());
    getHead().remDesc(hd);
  }
  
  public Desc changeDescription(IPVDesc desc) throws CoreException {
    return (Desc)getHead().getDescWithID(desc.getID());
  }

  /**
   * These accessors hand the pending sets to the message builders below and to subclasses.
   */
  protected ObjectSet getAddedElements() {
    return m_ElemSet.getAddedSet();
  }

  protected ObjectSet getDeletedElements() {
    return m_ElemSet.getDeleteSet();
  }
  
  protected ObjectSet getChangedElements() {
    return m_ElemSet.getChangedSet();
  }
  
  protected ObjectSet getAddedRestSets() {
    return m_RestSet.getAddedSet();
  }
  
  protected ObjectSet getDeletedRestSets() {
    return m_RestSet.getDeleteSet();
  }
  
  protected ObjectSet getChangedRestSets() {
    return m_RestSet.getChangedSet();
  }
  
  public IPVModel getModel() {
    return m_Model;
  }
  
  /**
   * Builds a fresh document whose command list carries the model id, then adds element commands,
   * restriction set commands and finally the head update, in that order.
   */
  protected Node getMsg() throws CoreException {
    Document doc = Modeling.createDocument();
    Node cmdList = Modeling.createCmdList(doc, m_Model.getID());
    
    // creating delete, add or change msgs
    makeElementMsgs(doc, cmdList);
    // restriction stuff
    makeRestSetMsgs(doc, cmdList);
    makeHeadMsg(doc, cmdList);
    
    return cmdList;
  }
  
  /**
   * Delete commands are made only for sets the model still holds as a restriction or constraint
   * set. Added sets are written out whole. Changed sets are written only when the Comparator finds
   * them different from the model's version.
   */
  protected void makeRestSetMsgs(Document doc, Node cmdList) {
    // deleting restsets
    Iterator<IPVIdentifiable> idx = getDeletedRestSets().values().iterator();
    while (idx.hasNext()) {
      IPVRestSet rset = (IPVRestSet)idx.next();
      // only delete if the set still exists in the model
      if (getModel().hasRestrictionSetWithID(rset.getID()) || getModel().hasConstraintSetWithID(rset.getID())) {
        Node msg = Modeling.createRemoveRestrictionSetMsg(doc, rset.getID(), m_Model.getID());
        cmdList.appendChild(msg);
      }
    }
    // adding restsets
    idx = getAddedRestSets().values().iterator();
    while (idx.hasNext()) {
      IPVRestSet rset = (IPVRestSet)idx.next();
      Node msg = Modeling.createAddRestrictionSetMsg(doc, m_Model.getID());
      rset.toXML(msg);
      
      cmdList.appendChild(msg);
    }
    // changing restsets
    idx = getChangedRestSets().values().iterator();
    while (idx.hasNext()) {
      RestSet rset = (RestSet)idx.next();
      IPVRestSet orgrset = getModel().getRestSetWithID(rset.getID());
      if (hasRestSetChanged(orgrset, rset)) {
        Node msg = createUpdateRestSetMsg(doc, m_Model.getID(), rset.getID());
        rset.toXML(msg);
        
        cmdList.appendChild(msg);
      }
    }
  }
  
  /**
   * Delete commands are made only for elements still in the model. Every added element is written
   * out. A changed copy is written only when the Comparator finds it different from the model's
   * element.
   */
  protected void makeElementMsgs(Document doc, Node cmdList) {
    // removing elements...
    Iterator<IPVIdentifiable> idx = getDeletedElements().values().iterator();
    while (idx.hasNext()) {
      IPVElement elem = (IPVElement)idx.next();
      if (getModel().hasElementWithID(elem.getID())) {
        Node msg = Modeling.createRemoveElementMsg(doc, elem);
        cmdList.appendChild(msg);
      }
    }

    // adding elements...
    idx = getAddedElements().values().iterator();
    while (idx.hasNext()) {
      IPVElement elem = (IPVElement)idx.next();
      Node msg = Modeling.createAddElementMsg(doc, m_Model.getID(), null, null);
      elem.toXML(msg);
      cmdList.appendChild(msg);
    }
    
    // changing elements...
    idx = getChangedElements().values().iterator();
    while (idx.hasNext()) {
      Element elem = (Element)idx.next();
      IPVElement orgelem = getModel().getElementWithID(elem.getID());
      if (hasElementChanged(orgelem, elem)) {
        Node msg = createUpdateElementMsg(doc, m_Model.getID(), elem.getID());
        elem.toXML(msg);

        cmdList.appendChild(msg);
      }
    }
  }

  /**
   * Any head that getHead created is sent whole, without comparing it to the model.
   */
  protected void makeHeadMsg(Document doc, Node cmdList) {
    if (isHeadChanged()) {
      Node msg = createUpdateHeadMsg(doc, m_Model.getID());
      getHead().toXML(msg);
    
      cmdList.appendChild(msg);
    }
  }
  
  /**
   * Produces an updateobject node with mid, optional oid and type "element"; with a null mid the
   * node gets no attributes at all.
   */
  protected Node createUpdateElementMsg(Document doc, ID mid, ID oid) {
    Node n = doc.createElement("updateobject");
    if (mid != null) {
      NodeEx.setAttribute(n, "mid", mid.toString());
      
      if (oid != null) {
        NodeEx.setAttribute(n, "oid", oid.toString());
      }
      NodeEx.setAttribute(n, "type", "element");
    }
    
    return n;
  }
  
  /**
   * Same shape as the element update, but the node's type is "restset".
   */
  protected Node createUpdateRestSetMsg(Document doc, ID mid, ID oid) {
    Node n = doc.createElement("updateobject");
    if (mid != null) {
      NodeEx.setAttribute(n, "mid", mid.toString());
      
      if (oid != null) {
        NodeEx.setAttribute(n, "oid", oid.toString());
      }
      NodeEx.setAttribute(n, "type", "restset");
    }
    
    return n;
  }

  /**
   * The head belongs to the model itself, so this node carries only mid and type "head", with no
   * oid.
   */
  protected Node createUpdateHeadMsg(Document doc, ID mid) {
    Node n = doc.createElement("updateobject");
    if (mid != null) {
      NodeEx.setAttribute(n, "mid", mid.toString());
      NodeEx.setAttribute(n, "type", "head");
    }
    
    return n;
  }

  /**
   * remove the given element from its parent.
   * <br><br>
   * Since the given element may already be deleted or changed
   * we have to get the latest version of the parent
   *
   * @param e the IPVElement
   */
  protected void removeFromParent(IPVElement e) throws CoreException {
    if (e.hasParent()) { // e has a parent
      // getElementInstance prefers a pending changed or added copy. A parent that is unknown or
      // already deleted is left alone.
      IPVElement orgparent = getElementInstance(e.getParentID());
      if (orgparent != null) {
        if (!getDeletedElements().has(orgparent)) {
          Element parent = changeElement(orgparent);

          // Every ps:children target whose element part equals e's id is removed, in every
          // relation of that klass.
          Iterator<IPVRelation> reldx = parent.getRelationListOfKlass("ps:children").iterator();
          while (reldx.hasNext()) {
            IPVRelation rel = reldx.next();
            Iterator<IPVTarget> tdx = rel.getTargetList().iterator();
            while (tdx.hasNext()) {
              IPVTarget target = tdx.next();
              if (target.getElementPart().equals(e.getID().toString())) {
                ((Relation)rel).remTarget(target);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns the first relation of klass with the given type on e. If there is none, it finds or
   * creates the Relations group for klass and adds a new Relation of that type to it. Example: for
   * element id X and klass ps:children, the group id is the hash of "X#relations#ps:children", and
   * the relation id is the hash of that group id plus "#" and the type.
   */
  private Relation getOrCreateRelation(Element e, String klass, String type) {
    Relation rel = null;
    List<IPVRelation> coll = ModelLogic.getRelationsOfKlassWithType(e, klass, type);
    if (!coll.isEmpty()) {
      rel = (Relation)coll.iterator().next();
    } else {
      Relations rels = (Relations)e.getRelationsWithKlass(klass);
      if (rels == null) {
        rels = new Relations(makeRelationsID(e, klass), klass);
        e.addRelations(rels);
      }

      rel = new Relation(makeRelationID(type, rels), null, null, type, null);
      rels.addRelation(rel);
    }
    
    return rel;
  }

  /**
   * add a ps:children relationship to the parent element.
   *
   * the relationship is directed towards the given element e
   * and will have the so called relativepathform (eg. the
   * object id is used in the form : "./id").
   *
   * @param parent the Element
   * @param reltype the relationship type
   * @param e the PVElement
   */
  protected void addChildRelation(Element parent, String reltype, Element e) {
    // Example: child id E1 gives "./E1". A target is added only if that destination is missing, so
    // adding the same child twice keeps a single target.
    String targetdest = new StringBuilder("./").append(e.getID().toString()).toString();
    Relation rel = getOrCreateRelation(parent, "ps:children", reltype);
    if (!hasTargetWithDest(rel, targetdest)) {
      Target target = new Target(makeTargetID(targetdest, rel), null, targetdest);
      rel.addTarget(target);
    }
  }

  /**
   * Linear scan that compares each target's content exactly with targetdest.
   */
  protected boolean hasTargetWithDest(Relation rel, String targetdest) {
    Iterator<IPVTarget> idx = rel.getTargetList().iterator();
    while (idx.hasNext()) {
      Target target = (Target)idx.next();
      if (target.getContent().equals(targetdest)) {
        return true;
      }
    }
    return false;
  }

  /**
   * add a ps:parent relationship to the given PVElement e.
   *
   * @param e the PVElement
   * @param parent the parent IPVElement
   */
  protected void addParentRelation(Element e, IPVElement parent) {
    // An element keeps a single parent target. If the relation has no targets, one is added. If
    // the parent is not already the target, the first target's content is overwritten, so a new
    // parent replaces the old one instead of being added.
    String targetdest = new StringBuilder("./").append(parent.getID().toString()).toString();
    Relation rel = getOrCreateRelation(e, "ps:parents", "ps:parent");
    if (!rel.hasTargetList()) {
      Target target = new Target(makeTargetID(targetdest, rel), null, targetdest);
      rel.addTarget(target);
    } else {
      if (!hasTargetWithDest(rel, targetdest)) {
        Target target = (Target)rel.getFirstTarget();
        target.setContent(targetdest);
      }
    }
  }

  protected ID makeRelationsID(Element e, String klass) {
    return makeID(e.getID() + "#relations#" + klass);
  }

  protected ID makeRelationID(String type, Relations rels) {
    return makeID(rels.getID() + "#" + type);
  }

  protected ID makeTargetID(String targetdest, Relation rel) {
    return makeID(rel.getID() + "#" + targetdest);
  }

  /**
   * The same input string always yields the same ID, so relation and target IDs come out the same
   * each time for the same element, klass, type and destination.
   */
  public ID makeID(String input) {
    return m_IDGen.getHashedID(input);
  }
  
  /**
   * On first use, copies every property and description of the model into a new Head. Later
   * changes to the model are not seen by this copy until perform resets it.
   */
  protected Head getHead() {
    if (m_Head == null) {
      m_Head = new Head();
      // copy existing values to have a local copy
      Iterator<IPVProperty> pdx = m_Model.getPropertyList().iterator();
      while (pdx.hasNext()) {
        IPVProperty p = pdx.next();
        m_Head.addProperty(new Property(p));
      }
      
      Iterator<IPVDesc> ddx = m_Model.getDescList().iterator();
      while (ddx.hasNext()) {
        IPVDesc d = ddx.next();
        m_Head.addDesc(new Desc(d));
      }
    }
    
    return m_Head;
  }
  
  /**
   * Only the head's existence counts as a change; its content is never compared with the model.
   */
  protected boolean isHeadChanged() {
    if (m_Head != null)
      return true;
    else
      return false;
  }
  
  /**
   * For an element added in this operation, children come from its own ps:children targets of any
   * type ("*"), resolved through getElementInstance. For any other element, ModelLogic's ordered
   * children of the model element are used.
   */
  protected List<IPVElement> getChildren(IPVElement element) {
    List<IPVElement> list = new ArrayList<>();
    
    if (m_ElemSet.getAddedSet().has(element) || m_ElemSet.getAddedSet().has(element)) {
      // element was added in this operation
      Iterator<IPVTarget> targets = ModelLogic.getRelationTargets(element, "ps:children", "*").iterator();
      while (targets.hasNext()) {
        IPVTarget target = targets.next();
        ID eid = new ID(target.getElementPart());
        list.add(getElementInstance(eid));
      }

      return list;
    } else {
      list = ModelLogic.getOrderedChildren(element);
      return list;
    }
  }
    
  /**
   * Looks up changed copies first, then added ones, then the model, and returns null if none has
   * the id. The deleted set is not consulted, so a deleted element is still returned from the
   * model.
   */
  protected IPVElement getElementInstance(ID eid) {
    IPVElement res = null;
    if (getChangedElements().has(eid)) {
      res = (IPVElement)getChangedElements().get(eid);
    } else {
      if (getAddedElements().has(eid)) {
        res = (IPVElement)getAddedElements().get(eid);
      } else {
        if (getModel().hasElementWithID(eid)) {
          res = getModel().getElementWithID(eid);
        }
      }
    }
    return res;
  }
  
  protected boolean hasRestSetChanged(IPVRestSet orgrset, RestSet rset) {
    if (Comparator.getDefault().same(orgrset, rset))
      return false;
    else
      return true;
  }
  
  protected boolean hasElementChanged(IPVElement orgelem, Element element) {
    if (Comparator.getDefault().same(orgelem, element))
      return false;
    else
      return true;
  }
}
