/*
 * Keeps a Consul model in step with XML change messages and tells listeners around each change.
 * sync() takes a batch of nodes. If the inherited state is not VALID, the batch is queued in
 * m_PendingChanges and replayed by stateChanged() once the state becomes VALID. In state VALID,
 * each "update" node goes to syncUpdate(), which reads its numeric type and refid, fires
 * preModelChanged, adds, removes or modifies elements, restriction sets or the head, calls the
 * syncCaches() hook and fires postModelChanged. Update listeners can veto an outgoing message
 * through fireModelUpdate(Node), and the undo/redo counters are stored here and sent to their own
 * listeners.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IModelUndoRedoListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelUpdateEvent;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used as a base internal Consul model implementation.
 * 
 * <p>
 * This model implementation also provides change/update/statechanged/undo-redo listener management. 
 */
public abstract class InternalUpdateConsulModel extends InternalStateConsulModel {
    
    /**
     * Told when each batch starts and finishes, and before and after each single update; a
     * listener that throws is removed from this list and the exception logged.
     */
    private final ListenerList<IModelChangeListener>    m_ChangeListeners = new ListenerList<IModelChangeListener>();
    /**
     * Listeners that see outgoing update messages and may veto them through the event; see
     * fireModelUpdate(Node).
     */
    private final ListenerList<IModelUpdateListener> m_UpdateListeners = new ListenerList<IModelUpdateListener>();
    /**
     * Filled directly, and also by addStateListener and addChangeListener when the listener
     * implements IModelUndoRedoListener, so one object can reach this list by either route.
     */
    private final ListenerList<IModelUndoRedoListener>  m_UndoRedoListeners = new ListenerList<IModelUndoRedoListener>();
    
    /**
     * Change nodes received while the state is not VALID, kept in arrival order until
     * stateChanged() hands them back to sync().
     */
    private final Vector<Node>        m_PendingChanges = new Vector<Node>();
    
    /**
     * The counters are only stored and reported here; nothing in this class derives them from the
     * changes it applies.
     */
    private int             m_UndoSteps = 0;
    private int             m_RedoSteps = 0;
    
    public InternalUpdateConsulModel() {
    }
    
    @Override
    public void addStateListener(IModelStateListener listener) {
        // A state listener that also implements IModelUndoRedoListener is registered for counter
        // changes too, so it needs no separate addUndoRedoListener call.
        super.addStateListener(listener);
        if (listener instanceof IModelUndoRedoListener)
            m_UndoRedoListeners.add((IModelUndoRedoListener)listener);
    }
    
    @Override
    public void removeStateListener(IModelStateListener listener) {
        // Mirrors addStateListener, so the undo/redo registration is dropped together with the
        // state one.
        super.removeStateListener(listener);
        if (listener instanceof IModelUndoRedoListener)
            m_UndoRedoListeners.remove((IModelUndoRedoListener)listener);
    }
    
    
    @Override
    protected void stateChanged(int oldState, int newState) {
        super.stateChanged(oldState, newState);
        // VALID: the model can be changed, so queued changes are applied now
        if (newState == VALID) {
            // With nothing queued, the replay and the start/finish notifications that sync() would
            // send are both skipped.
            if (!m_PendingChanges.isEmpty()) {
                syncPendingChanges();
            }
        }
    }
    
    private void syncPendingChanges() {
        // The queue is moved into a fresh vector, so m_PendingChanges is empty when sync() runs
        // and refills only if sync() finds the state no longer VALID.
        Vector<Node> changes = new Vector<Node>();
        
        while (!m_PendingChanges.isEmpty()) {
            // Taking from the front keeps the arrival order in the copy.
            Node c = m_PendingChanges.remove(0);
            changes.add(c);
        }
        sync(changes);
    }
    
    /**
     * Add a change listener to be notified with very smallest model modification.
     */
    public void addChangeListener(IModelChangeListener listener) {
        // A change listener that implements IModelUndoRedoListener is also registered for counter
        // changes.
        m_ChangeListeners.add(listener);
        if (listener instanceof IModelUndoRedoListener)
            m_UndoRedoListeners.add((IModelUndoRedoListener)listener);
    }
    
    /**
     * Remove the change listener.
     */
    public void removeChangeListener(IModelChangeListener listener) {
        m_ChangeListeners.remove(listener);
        if (listener instanceof IModelUndoRedoListener)
            m_UndoRedoListeners.remove((IModelUndoRedoListener)listener);
    }
    
    /**
     * This update listener can be used to preprocess some update messages and/or 
     * veto them before they invoke any model changes.
     */
    public void addUpdateListener(IModelUpdateListener listener) {
        m_UpdateListeners.add(listener);
    }
    
    /**
     * Remove the update listener.
     */
    public void removeUpdateListener(IModelUpdateListener listener) {
        m_UpdateListeners.remove(listener);
    }
    
    /** 
     * This listener will be notified about undo redo counter changes.
     */
    public void addUndoRedoListener(IModelUndoRedoListener listener) {
        m_UndoRedoListeners.add(listener);
    }
    
    /**
     * Remove the undo redo listener.
     */
    public void removeUndoRedoListener(IModelUndoRedoListener listener) {
        m_UndoRedoListeners.remove(listener);
    }
    
    private void fireModelUpdate(ModelUpdateEvent event) {
        // A listener that throws is removed from m_UpdateListeners and the exception logged, and
        // the remaining listeners still run.
        List<IModelUpdateListener> list = m_UpdateListeners.getListenerList();
        for (IModelUpdateListener item : list) {
            try {
                item.doModelUpdate(this, event);
            } catch(Exception e) {
                m_UpdateListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    /**
     * With no manager, the message goes nowhere and the result of Modeling.createCoreResult(null)
     * is returned instead.
     */
    public Node update(Node msg) throws CoreException {
        if (getManager()!=null)
            return getManager().updateModel(this, msg);
        else
            return Modeling.createCoreResult(null);
    }
    
    /**
     * Asynchronous form: with no manager, the listener is completed at once with the same
     * null-based result, so listener must not be null in that case.
     */
    public void update(Node msg, IResultListener listener) throws CoreException {
        if (getManager()!=null)
            getManager().updateModel(this, msg, listener);
        else
            listener.setSuccess(Modeling.createCoreResult(null));
    }
    
    /**
     * Every update listener runs on one fresh event, and the veto is checked only after all of
     * them have run; if it is set, a CoreException carrying the model name and the veto message is
     * thrown.
     */
    public void fireModelUpdate(Node msg) throws CoreException {
        ModelUpdateEvent event = new ModelUpdateEvent(msg);
        
        fireModelUpdate(event);
        if (event.getVeto())
            throw CoreManager.makeCoreException(4099, MessageFormat.format(Messages.InternalUpdateConsulModel_0, getName(), event.getVetoMsg()));
    }
    
    /**
     * Sent once per update node, before performUpdate changes the model; a listener that throws is
     * removed and logged.
     */
    protected void firePreModelChanged(ModelChangedEvent msg) {
        List<IModelChangeListener> list = m_ChangeListeners.getListenerList();
        for (IModelChangeListener item : list) {
            try {
                item.preModelChanged(this, msg);
            } catch(Exception e) {
                m_ChangeListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    /**
     * Sent after performUpdate and syncCaches, so listeners see the model as that node left it.
     */
    protected void firePostModelChanged(ModelChangedEvent msg) {
        List<IModelChangeListener> list = m_ChangeListeners.getListenerList();
        for (IModelChangeListener item : list) {
            try {
                item.postModelChanged(this, msg);           
            } catch(Exception e) {
                m_ChangeListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    /**
     * Called by every counter setter, even when the values do not change.
     */
    protected void fireUndoRedoChanged() {
        List<IModelUndoRedoListener> list = m_UndoRedoListeners.getListenerList();
        for (IModelUndoRedoListener item : list) {
            try {
                item.counterChanged(this);
            } catch (Exception e) {
                m_UndoRedoListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    /**
     * Outside state VALID the changes are queued and the method returns without notifying anyone. In
     * state VALID the start and finished notifications are always sent, but change() and finish() are
     * called only for a non-empty collection. Nodes not named "update" are logged and skipped, and
     * an exception from one update is logged without stopping the ones after it.
     */
    public void sync(Collection<Node> changes) {
        if (getState() != VALID) {
            m_PendingChanges.addAll(changes);
            return ;
        }
        
        // A ModelException raised in this block is logged and not rethrown; if it comes before
        // fireFinishedChanging, listeners get no finish notification for the batch.
        try {
            fireStartChanging();
    
            if (!changes.isEmpty()) {
                change();
                
                Iterator<Node> idx = changes.iterator();
      
                while (idx.hasNext()) {
                    Node change = idx.next();
                    // Only nodes whose name is exactly "update" are applied.
                    if ("update".equals(NodeEx.getName(change))) {
                        try {
                            syncUpdate(change);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                    else
                        Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_3, change.getNodeName()));
                }
                finish();
            }
            fireFinishedChanging();
        } catch (ModelException e) {
            Logger.log(e);
        }
    }
    
    private void syncUpdate(Node update) {
        
        // An empty type attribute leaves type 0, which treats the node as a container of nested
        // updates, and an empty refid leaves refid null.
        int type = 0;
        ID refid = null;
        
        String typeString = NodeEx.getAttribute(update, "type");
        if (!"".equals(typeString)) {
            // A non-numeric type throws NumberFormatException. It also leaves nested calls, so the
            // rest of the enclosing top-level update is skipped; sync() logs it and continues with
            // the next change.
            type = Integer.parseInt(typeString);
        }
        String refidString = NodeEx.getAttribute(update, "refid");
        if (!"".equals(refidString)) {
            refid = new ID(refidString);
        }
        
        // One event object is shared by the pre and post notifications for this node.
        ModelChangedEvent event = new ModelChangedEvent(type, refid, update);
        
        firePreModelChanged(event);
        // For a type 0 node, performUpdate calls syncUpdate on each child, so each child gets its
        // own pre/post pair nested inside the parent's pair.
        performUpdate(update, type, refid);
        syncCaches(type, refid);
        firePostModelChanged(event);
    }
    
    private void performUpdate(Node update, int type, ID refid) {
        // type 0 update (base node): update children one after the other
        if (type == 0) {
            // Only element children are handled, so text nodes between updates are ignored; each
            // child is a full update with its own type and refid.
            NodeList list = update.getChildNodes();
            for (int i=0; i<list.getLength(); ++i) {
                Node n = list.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    syncUpdate(n);
                }
            }
            return ;
        }
        
        // All the rest of the update types have children...
        Node node = update.getFirstChild();
        
        // The payload is the first child. Types other than those listed change nothing, but the
        // pre/post events and syncCaches still run for them.
        if (type == 260) {
            // element added
            String klass = NodeEx.getAttribute(node, "class");
            Element element = null;
            
            // A node of class "ps:reference" gets a reference element from the factory; any other
            // class, or a null from the factory, gets a plain element.
            if ("ps:reference".equals(klass))
                element = getFactory().newElementReference();
            
            if (element == null)
                element = getFactory().newElement();
            // The ID comes from the XML before the duplicate check, so an add for an existing ID
            // is logged and the new object discarded, leaving the existing element as it was.
            element.fromXML(node);
            
            if (!hasElementWithID(element.getID()))
                addElement(element);
            else
                Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_12, element.getID()));
        } else if (type == 261) {
            // element removed
            if (hasElementWithID(refid)) {
                // The element is detached from the model before it is disposed; a refid that is
                // not present is only logged.
                IPVElement element = getElementWithID(refid);
                remElement(element);
                ((Element)element).dispose();
            } else
                Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_13, refid));
        } else if (type == 262) {
            // element modified
            if (hasElementWithID(refid)) {
                // Modify rewrites the existing object from the XML, so the model keeps the same
                // object under that ID.
                IPVElement element = getElementWithID(refid);
                ((Element)element).fromXML(node);
            } else
                Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_14, refid));
        } else if (type == 263) {
            // restriction set added
            RestSet restset = getFactory().newRestSet();
            // As with elements, the ID is read from the XML first, and an add for an ID already
            // present is only logged.
            restset.fromXML(node);
            
            if (!hasRestSetWithID(restset.getID()))
                addRestSet(restset);
            else
                Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_15, restset.getID()));
        } else if (type == 264) {
            // restriction set removed
            if (hasRestSetWithID(refid)) {
                // Same order as element removal: detach first, then dispose.
                IPVRestSet restset = getRestSetWithID(refid);
                remRestSet(restset);
                ((RestSet)restset).dispose();
            } else
                Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_16, refid));
        } else if (type == 265) {
            // restriction set modified
            if (hasRestSetWithID(refid)) {
                // The restriction set is rewritten from the XML in place, not replaced.
                IPVRestSet restset = getRestSetWithID(refid);
                ((RestSet)restset).fromXML(node);
            } else
                Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_17, refid));
        } else if (type == 266) {
            // head modified
            refreshHead(node);
        }
    }

    private void refreshHead(Node node) {
        // Removes the first desc until none remain; getFirstDesc() is read again after each
        // removal.
        for (IPVDesc desc = getFirstDesc(); desc != null; desc = getFirstDesc()) {
            remDesc(desc);
        }
        // Only the first "desc" node is read; if the head has none, the model is left with no
        // descs.
        Node descs = NodeEx.find(node, "desc", 0);
        if (descs != null) {
            NodeList nodes = descs.getChildNodes();
            
            IPVDesc prev = null;
            for (int i=0; i<nodes.getLength(); ++i) {
                Node desc = nodes.item(i);
                // Only "mimedesc" children are taken. Each is passed to addDesc with the one added
                // just before it (null for the first), to keep the XML order.
                if ("mimedesc".equals(NodeEx.getName(desc))) {
                    Desc baseDesc = getFactory().newDesc();
                    baseDesc.fromXML(desc);
                    addDesc(baseDesc, prev);
                    prev = baseDesc;
                }
            }
        }
        
        // Properties are cleared and rebuilt the same way, whether or not any descs were present.
        for (IPVProperty property = getFirstProperty(); property != null; property = getFirstProperty()) {
            remProperty(property);
        }
        Node properties = NodeEx.find(node, "properties", 0);
        if (properties != null) {
            NodeList nodes = properties.getChildNodes();
            
            IPVProperty prev = null;
            for (int i=0; i<nodes.getLength(); ++i) {
                Node property = nodes.item(i);
                if ("property".equals(NodeEx.getName(property))) {
                    Property baseProperty = getFactory().newProperty();
                    baseProperty.fromXML(property);
                    addProperty(baseProperty, prev);
                    prev = baseProperty;
                }
            }
        }
    }

    /**
     * Hook called after every single update, including nested updates and unknown types;
     * subclasses can refresh derived data here.
     */
    protected void syncCaches(int type, ID refid) {
        // do nothing here
    }

    /**
     * Sent once per sync() batch in state VALID, even when the batch is empty.
     */
    protected void fireStartChanging() {
        List<IModelChangeListener> list = m_ChangeListeners.getListenerList();
        for (IModelChangeListener item : list) {
            try {
                item.startChanging(this);
            } catch(Exception e) {
                m_ChangeListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    /**
     * Sent after finish(); skipped if a ModelException left the block in sync() earlier.
     */
    protected void fireFinishedChanging() {
        List<IModelChangeListener> list = m_ChangeListeners.getListenerList();
        for (IModelChangeListener item : list) {
            try {
                item.finishedChanging(this);
            } catch(Exception e) {
                m_ChangeListeners.remove(item);
                Logger.log(e);
            }
        }
    }
    
    /**
     * Returns the number of undo steps available for a given model.
     */
    public int getUndoCount() {
        return m_UndoSteps;
    }
    
    /**
     * Returns the number of redo steps available for a given model.
     */
    public int getRedoCount() {
        return m_RedoSteps;
    }
    
    /**
     * Sets both counters and notifies the undo redo listeners.
     */
    public void setUndoRedoCount(int undo, int redo) {
        // Both values are set before the single notification, so listeners never see one counter
        // updated without the other.
        m_UndoSteps = undo;
        m_RedoSteps = redo;
        fireUndoRedoChanged();
    }
    
    /**
     * No range check is made; a negative value is stored as given.
     */
    public void setUndoCount(int steps) {
        m_UndoSteps = steps;
        fireUndoRedoChanged();
    }
    
    public void setRedoCount(int steps) {
        m_RedoSteps = steps;
        fireUndoRedoChanged();
    }
    
    @Override
    public void dispose() {
        // Listeners and queued changes are cleared before the superclass disposes, so changes
        // still in the queue are dropped, not applied.
        m_ChangeListeners.clear();
        m_UndoRedoListeners.clear();
        m_UpdateListeners.clear();
        m_PendingChanges.clear();
        
        super.dispose();
    }
    
}
