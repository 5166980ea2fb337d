/*
 * Holds the variant selections of a model beside the element list it inherits, plus three lookup
 * caches kept in step with that list. Every constructor runs initialize, then loads content from
 * an ID, an XML node, a stream or another model, then finish. The caches are rebuilt whole by
 * parse after fromXML, refresh or a copy, and patched one element at a time by refreshElement and
 * syncCaches. State queries by ID, element or reference path check a temporary override first,
 * then the cached state, and otherwise build a fresh state that is not stored.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVVariantDescriptionModelFactory;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class VariantDescriptionModel extends PVModel implements IPVVariantModel {

    /**
     * Maps an element's reference string to the ID of the selection holding it; filled by
     * updateMaps and by syncCaches code 260.
     */
    private final HashMap<String, ID>
                                   m_ElementPathVariantIDMap            = new HashMap<>();
    /**
     * One state per selection ID; updateMaps always puts a new state, while syncCaches reuses an
     * existing one and only rebinds its element.
     */
    private final HashMap<ID, VariantElementState>
                                   m_VariantIDVariantStateMap           = new HashMap<>();
    /**
     * Overrides set from outside, keyed by the path that TargetResolver.createTarget builds;
     * updateMaps empties it, so each override lasts only until the next parse or element refresh.
     */
    private final HashMap<String, VariantElementState>
                                   m_ElementPathVariantStateMap_Temporary = new HashMap<>();

    public VariantDescriptionModel() {

        this(new ID());
    }

    public VariantDescriptionModel(IPVVariantModel model) {

        // The copied elements come from super, so parse rebuilds the caches from them without any
        // XML being read.
        super(model);
        try {
            initialize();
            parse();
            finish();
        } catch (ModelException e) {
            // A ModelException is only logged, so the caller gets a model whose setup may have
            // stopped partway.
            Logger.log(e);
        }
    }

    public VariantDescriptionModel(ID id) {

        try {
            initialize();
            setID(id);
            setVersion("1.5");
            setType("ps:vdm");
            finish();
        } catch (ModelException e) {
            Logger.log(e);
        }
    }

    public VariantDescriptionModel(Node node) {

        try {
            initialize();
            fromXML(node);
            finish();
        } catch (ModelException e) {
            Logger.log(e);
        }
    }

    public VariantDescriptionModel(InputStream stream)
                                   throws ParserConfigurationException, SAXException, IOException {

        // Errors while reading the stream propagate before initialize runs, so no model is built
        // in that case.
        Node root = new DocumentEx(stream).getRootNode();
        try {
            initialize();
            fromXML(root);
            finish();
        } catch (ModelException e) {
            Logger.log(e);
        }
    }

    @Override
    public ModelFactory getFactory() {

        return PVVariantDescriptionModelFactory.getInstance();
    }

    @Override
    public void dispose() {

        super.dispose();

        m_ElementPathVariantIDMap.clear();
        m_ElementPathVariantStateMap_Temporary.clear();
        m_VariantIDVariantStateMap.clear();
    }

    @Override
    protected void clear() {

        super.clear();

        m_ElementPathVariantIDMap.clear();
        m_ElementPathVariantStateMap_Temporary.clear();
        m_VariantIDVariantStateMap.clear();
    }

    @Override
    public void refresh() {

        super.refresh();

        parse();
    }

    @Override
    public void refreshElement(IPVElement item, IPVElement old) {

        super.refreshElement(item, old);

        updateMaps((IPVVariantElement) item, (IPVVariantElement) old);
    }

    /**
     * Starts from empty maps and adds each element with no predecessor, so entries for deleted
     * elements cannot linger.
     */
    private void parse() {

        m_ElementPathVariantIDMap.clear();
        m_ElementPathVariantStateMap_Temporary.clear();
        m_VariantIDVariantStateMap.clear();

        List<IPVElement> elements = getElementList();
        Iterator<IPVElement> iterator = elements.iterator();
        while (iterator.hasNext()) {
            IPVVariantElement element = (IPVVariantElement) iterator.next();
            updateMaps(element, null);
        }
    }

    private void updateMaps(IPVVariantElement item, IPVVariantElement old) {

        // This drops every temporary override, not just the one for this element.
        m_ElementPathVariantStateMap_Temporary.clear();

        // The old entries are removed before the new ones are put, so when old and new share a
        // reference path the new ID is the one that remains.
        if (old != null) {
            m_VariantIDVariantStateMap.remove(old.getID());
            m_ElementPathVariantIDMap.remove(old.getReference());
        }

        if (item != null) {
            m_ElementPathVariantIDMap.put(item.getReference(), item.getID());
            VariantElementState state = new VariantElementState(item);
            m_VariantIDVariantStateMap.put(item.getID(), state);
        }
    }

    @Override
    public void fromXML(Node n) {

        super.fromXML(n);

        parse();
    }

    @Override
    protected void syncCaches(int type, ID refid) {

        super.syncCaches(type, refid);
        // Code 262 rebinds or creates the state for refid and drops the temporary override on its
        // path, but leaves the path-to-ID map as it is.
        if (type == 262) {
            if (refid != null) {
                IPVVariantElement element = getSelectionWithID(refid);
                if (element != null) {
                    VariantElementState state = m_VariantIDVariantStateMap.get(refid);
                    if (state == null) {
                        state = new VariantElementState(element);
                        m_VariantIDVariantStateMap.put(refid, state);
                    } else {
                        state.setElement(element);
                    }
                    m_ElementPathVariantStateMap_Temporary.remove(element.getReference());
                }
            } else {
                Logger.log(Messages.VariantDataModel_0);
            }
        } else if (type == 260) {
            // Code 260 does the same as 262 and also records the element's path against refid.
            if (refid != null) {
                IPVVariantElement element = getSelectionWithID(refid);
                if (element != null) {
                    m_ElementPathVariantIDMap.put(element.getReference(), refid);
                    VariantElementState state = m_VariantIDVariantStateMap.get(refid);
                    if (state == null) {
                        state = new VariantElementState(element);
                        m_VariantIDVariantStateMap.put(refid, state);
                    } else {
                        state.setElement(element);
                    }
                    m_ElementPathVariantStateMap_Temporary.remove(element.getReference());
                }
            } else {
                Logger.log(Messages.VariantDataModel_1);
            }
        } else if (type == 261) {
            if (refid != null) {
                // Code 261 finds the path through the removed state's target; with no cached
                // state, any path entry for refid stays in place.
                VariantElementState state = m_VariantIDVariantStateMap.remove(refid);
                if (state != null) {
                    IPVTarget target = state.getReference();
                    if (target != null) {
                        String path = target.getTarget();
                        m_ElementPathVariantIDMap.remove(path);
                        m_ElementPathVariantStateMap_Temporary.remove(path);
                    }
                }
            } else {
                Logger.log(Messages.VariantDataModel_2);
            }
        }
    }

    public IPVVariantElement getSelectionWithID(ID id) {

        return (IPVVariantElement) getElementWithID(id);
    }

    public List<IPVVariantElement> getSelectionList() {

        List<? extends IPVElement> list = getElementList();
        // The cast relies on the list holding only IPVVariantElement instances, which parse and
        // updateMaps also assume.
        return (List<IPVVariantElement>) list;
    }

    public IPVElement getReferenceOfSelection(ID id) {

        // Resolves the selection's reference string through TargetResolver, using the manager and
        // model of the selection's own container; gives null when no selection has this ID.
        IPVElement reference = null;
        IPVElement element = getSelectionWithID(id);
        if (element != null) {
            IModelManager manager = element.getModelContainer().getManager();
            IPVModel model = element.getModelContainer();
            String target = ((IPVVariantElement) element).getReference();
            reference = TargetResolver.resolve(manager, model, target);
        }
        return reference;
    }

    public boolean hasSelectionOfReference(IPVElement reference) {

        if (getSelectionOfReference(reference) != null) {
            return true;
        }
        return false;
    }

    public IPVVariantElement getSelectionOfReference(IPVElement reference) {

        String target = TargetResolver.getPrefixedID(reference);
        return getSelectionOfReference(target);
    }

    public boolean hasSelectionOfReference(String reference) {

        if (getSelectionOfReference(reference) != null) {
            return true;
        }
        return false;
    }

    public IPVVariantElement getSelectionOfReference(String reference) {

        // An unknown path gives a null ID, which is then passed to getElementWithID.
        return (IPVVariantElement) getElementWithID(m_ElementPathVariantIDMap.get(reference));
    }

    public boolean isSelected(ID id) {

        // getState always returns a state, so the answer comes from that state, which may be a
        // fresh unstored one when nothing is cached.
        return getState(id) != null ? getState(id).isSelected() : false;
    }

    public int getSelection(ID id) {

        return getState(id) != null ? getState(id).getSelection() : 0;
    }

    public VariantElementState getState(ID id) {

        // Lookup order is the temporary override for the selection's path, then the cached state
        // by ID, then a new state. For example, a selection whose reference is "m:e" with an
        // override set for "m:e" returns the override even though an ID entry exists.
        VariantElementState state = null;
        IPVVariantElement e = getSelectionWithID(id);
        if (e != null) {
            String path = e.getReference();
            state = m_ElementPathVariantStateMap_Temporary.get(path);
        }
        if (state == null) {
            state = m_VariantIDVariantStateMap.get(id);
        }
        if (state == null) {
            // A null ID yields an empty state rather than one bound to an element.
            if (id == null) {
                state = new VariantElementState();
            } else {
                state = new VariantElementState(getSelectionWithID(id));
            }
        }
        return state;
    }

    public boolean isSelected(IPVElement reference) {

        return getState(reference) != null ? getState(reference).isSelected() : false;
    }

    public int getSelection(IPVElement reference) {

        return getState(reference) != null ? getState(reference).getSelection() : 0;
    }

    public VariantElementState getState(IPVElement reference) {

        String target = TargetResolver.getPrefixedID(reference);
        return getState(target);
    }

    public boolean isSelected(String reference) {

        return getState(reference) != null ? getState(reference).isSelected() : false;
    }

    public int getSelection(String reference) {

        return getState(reference) != null ? getState(reference).getSelection() : 0;
    }

    public VariantElementState getState(String reference) {

        // An override on the path wins; otherwise the path goes through the ID map, and an unknown
        // path reaches getState(ID) with null and so yields an empty state.
        VariantElementState state = m_ElementPathVariantStateMap_Temporary.get(reference);
        if (state == null) {
            ID id = m_ElementPathVariantIDMap.get(reference);
            state = getState(id);
        }
        return state;
    }

    public void setTempVariantState(IPVElement reference, VariantElementState state) {

        // The key is built from the container ID and the element ID; getState(IPVElement) keys by
        // getPrefixedID instead, so the override is found there only when both TargetResolver
        // calls give the same string.
        ID modelID = reference.getModelContainer().getID();
        ID elemID = reference.getID();
        String path = TargetResolver.createTarget(modelID, elemID);
        m_ElementPathVariantStateMap_Temporary.put(path, state);
    }

    public void unsetTempVariantState(IPVElement reference) {

        ID modelID = reference.getModelContainer().getID();
        ID elemID = reference.getID();
        String path = TargetResolver.createTarget(modelID, elemID);
        m_ElementPathVariantStateMap_Temporary.remove(path);
    }
}
