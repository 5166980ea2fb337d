/*
 * Builds the model environment for a variant model. It opens every model its config space uses and
 * sorts the feature and family models by rank. When a feature model contains link elements of type
 * variant, variant collection or instance, each model is replaced by a copy, and the models of the
 * linked variants are cloned and moved into those copies. load drives that path and must run
 * before the model lists, getModel or determineAllLinks are used. The loader's maps record which
 * clone belongs to which host model and where family models are attached. updateInstanceLink and
 * removeInstance change one instance link later and send per-model XML update messages through
 * sync.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.modularization.LinkedCloner;
import com.ps.consul.eclipse.core.internal.modularization.ModelMapper;
import com.ps.consul.eclipse.core.internal.modularization.VdmModelCloner;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVFeatureModel;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.attributeprovider.ModelRankProvider;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.visitor.Cloner;
import com.ps.consul.eclipse.core.model.visitor.Copier;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A loader built from a variant model finds its config space on first use. One built from a config
 * space has no variant model; loadVariant makes such loaders for linked config spaces.
 */
public class VDMLoader implements IVariantModelEnvironment {

    /**
     * Name of the family element that getFamilyInlineLinkElement creates under the root of the
     * first family model. isFamilyAnchor recognises it by this name together with type and class
     * "ps:family".
     */
    public static final String NAME_FAMILY_MODELS_LINK_ROOT = "LINKED_FAMILY_MODELS";
    
    /**
     * Null for loaders built from a config space. For such loaders inlineVariant skips selection
     * copying and destroys the loader after use.
     */
    private IPVVariantModel     m_VDM               = null;
    private ConfigSpace         m_CS                = null;
    /**
     * Set by load when any feature model holds an element whose type is in m_LinkTypes. It decides
     * whether models are copied and inlined, and whether destroy finalizes them.
     */
    private boolean             m_HasLinks          = false;
    /**
     * Feature models ("ps:fm") and family models ("ps:ccfm") in rank order. After a load that
     * finds links, each entry is replaced in place by its copy.
     */
    private final List<IPVModel>        m_FMs  = new ArrayList<IPVModel>();
    private final List<IPVModel>        m_CCFMs= new ArrayList<IPVModel>();
    
    /**
     * Every opened model by ID, plus each copy under its own ID when links exist. hasClonedElement
     * resolves references against it.
     */
    private final Map<ID,IPVModel>      m_ModelMap = new HashMap<ID,IPVModel>();
    /**
     * Built once, on first use, from the family-model elements that carry "ps:instanceanchor",
     * keyed by the element part of that property's value.
     */
    private Map<String, Element>       m_FamilyAnchorMap   = null;
    /**
     * Shared family attachment point for every link that has no anchor of its own; created at most
     * once per loader.
     */
    private Element                     m_FamilyInlineLinkElement = null;
    
    /**
     * When false, copyAndUpdateSelections and boundAllSelections leave the variant model
     * unchanged.
     */
    private boolean             m_CopyAndUpdateSelections = true;
    
//  this map is mapping clones of inlined models, to its real model
    private Map<ID,ID>             m_InlineModelMap    = new HashMap<ID,ID>();
    
    /**
     * The element types that mark a feature model as linked. They match the three cases that
     * inlineVariants handles.
     */
    private final Set<String> m_LinkTypes        =
        new HashSet<String>(Arrays.asList(new String[]{"ps:variant",
                                                  "ps:variantcollection",
                                                  "ps:instance"}));
    /**
     * Constructor for VDMLoader.
     */
    public VDMLoader(IPVVariantModel vdm, boolean copyAndUpdateSelections) {
        this(vdm);
        // Set after delegating, so the other constructor's field default does not overwrite it.
        m_CopyAndUpdateSelections = copyAndUpdateSelections;
    }

    /**
     * Constructor for VDMLoader.
     */
    public VDMLoader(IPVVariantModel vdm) {
        super();
        m_VDM = vdm;
        // A null config space is looked up lazily by lookUpConfigSpace from the variant model.
        m_CS = null;
    }

    /**
     * constructor.
     * @param cs the <code>ConfigSpace</code> impl.
     */
    public VDMLoader(ConfigSpace cs) {
        super();
        // m_VDM stays null, so this loader has no variant model and no selections to copy.
        m_CS = cs;
    }
    
    /**
     * @see com.ps.consul.eclipse.core.IVariantModelEnvironment#getConfigSpace()
     */
    public ConfigSpace getConfigSpace() {
        try {
            return lookUpConfigSpace();
        } catch (CoreException ce) {
            Logger.log(ce);
        }
        return null;
    }
    
    /**
     * Looks the config space up on first use. A failed lookup reaches the caller, as load needs.
     */
    private ConfigSpace lookUpConfigSpace() throws CoreException {
        if (m_CS == null) {
            m_CS = ModelFinder.getConfigSpace(m_VDM,null);
        }
        return m_CS;
    }
    
    /**
     * Resolves the config space that a link element points to; a CoreException is logged and null
     * is returned.
     */
    public ConfigSpace getConfigSpaceForLink(IPVElement link) {
        try {
            return ModelLogic.getConfigSpaceForCSLink(link);
        } catch (CoreException e) {
            Logger.log(e);
        }
        return null;
    }
 
    /**
     * @see com.ps.consul.eclipse.core.IVariantModelEnvironment#getEnvironment()
     */
    public Environment getEnvironment() {
        // Builds a new Environment on every call; nothing is cached.
        return createEnvironment();
    }
    
    /**
     * @see com.ps.consul.eclipse.core.IVariantModelEnvironment#getFamilyModels()
     */
    public List<IPVModel> getFamilyModels() {
        // Returns the live list, so callers see the in-place replacement by copies and the
        // clearing done by destroy.
        return m_CCFMs;
    }

    /**
     * @see com.ps.consul.eclipse.core.IVariantModelEnvironment#getFeatureModels()
     */
    public List<IPVModel> getFeatureModels() {
        return m_FMs;
    }

    /**
     * Reads the "ps:instanceelement" property that createLinkElement writes and looks that ID up
     * in this loader's variant model. Returns null when the property is absent.
     */
    public IPVElement getInstanceElement(IPVElement linkelem) {
        IPVElement res = null;
        if (linkelem.hasPropertyWithName("ps:instanceelement")) {
            ID id = new ID(linkelem.getPropertyWithName("ps:instanceelement").getFirstConstant().getContent());
            res = getVariantModel().getElementWithID(id);
        }
        return res;
    }
    
    /**
     * @see com.ps.consul.eclipse.core.IVariantModelEnvironment#getVariantModel()
     */
    public IPVVariantModel getVariantModel() {
        return m_VDM;
    }

    public boolean hasLinks() {
        return m_HasLinks;
    }

    /**
     * @see com.ps.consul.eclipse.core.IVariantModelEnvironment#destroy()
     */
    public void destroy() {
        // Models are finalized only when links caused copies to be made. Every model in
        // m_ModelMap, original and copy alike, is finalized, and the first exception ends the loop
        // and is logged.
        if (hasLinks()) {
            try {
                for (IPVModel model : m_ModelMap.values()) {
                    model.finalizse();
                    model.finish();
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        m_FMs.clear();
        m_CCFMs.clear();
        m_ModelMap.clear();
        // The anchor map exists only if inlining ever asked for it.
        if (m_FamilyAnchorMap != null) {
            m_FamilyAnchorMap.clear();
        }
    }
    
    /**
     * load the model.(load references and asemble links).
     */
    public void load() throws CoreException {
        // Uses the loader's own variant model as the reference through whose manager the
        // referenced models are opened.
        load(m_VDM);
    }
    
    public void load(IPVModel ref) throws CoreException {
        // Only the flag is reset here; the model lists and maps keep whatever they already hold.
        m_HasLinks = false;
        openUsedModels(ref);
        
        searchLinkedVariants();
        
        if (hasLinks()) {
            // Family models are copied before any feature model is inlined. getFamilyAnchorMap and
            // getFamilyInlineLinkElement read m_CCFMs during inlining, so anchors and the shared
            // family element live in the copies. The array is a snapshot, and set(i, …) keeps each
            // copy at its original rank position.
            IPVModel[] models = m_CCFMs.toArray(new IPVModel[m_CCFMs.size()]);
            for (int i=0; i < models.length; i++) {
                IPVModel current = models[i];
                current = copyModel(current);
                m_ModelMap.put(current.getID(), current);
                m_CCFMs.set(i, current);
            }
            models = m_FMs.toArray(new IPVModel[m_FMs.size()]);
            for (int i=0; i < models.length; i++) {
                IPVModel current = models[i];
                current = copyModel(current);
                m_ModelMap.put(current.getID(), current);
                m_FMs.set(i,current);
                // Each copy is inlined as soon as it replaces its original, so new elements and
                // moved clones land in the copy.
                inlineVariants((IPVFeatureModel) current,ref);
            } 
            
            // Runs after all inlining, when the map holds every clone-to-host entry, including
            // those merged from nested loaders.
            evaluateModelMappings();

        }
    }

    /* (non-Javadoc)
     * the m_InlineModelMap stores mappings reven;if a clone of a model is mapped to a clone
     * of another model which is also inlined.
     * this method solves this problem
     */
    private void evaluateModelMappings() {
        // Rewrites an entry whose target is itself a key; for example A→B with B→C becomes A→C, so
        // A names the model that finally holds its elements.
        ID[] ids=m_InlineModelMap.keySet().toArray(new ID[m_InlineModelMap.size()]);
        for (ID id:ids) {
            ID val=m_InlineModelMap.get(id);
            if (m_InlineModelMap.containsKey(val)) {
                m_InlineModelMap.put(id,m_InlineModelMap.get(val));
            }
        }
        
    }
    
    private void searchLinkedVariants() {
        // Stops at the first feature model with a link element; family models are not searched.
        Iterator<IPVModel> idx = m_FMs.iterator();
        while(!m_HasLinks && idx.hasNext()) {
            m_HasLinks = hasLinkedVariants(idx.next());
        }
        
    }
    
    private void openUsedModels(IPVModel ref) throws CoreException {
        // A failed lookup throws here and aborts load.
        ConfigSpace cs = lookUpConfigSpace();
        ID[] mids = cs.getUsedModelIDs();
        for (ID id : mids) {
            // Opened through the reference model's manager. Models of types other than "ps:fm" and
            // "ps:ccfm" go only into m_ModelMap.
            IPVModel model = ref.getManager().openReferencedModel(ref,id);
            if (model.getType().equals("ps:fm")) {
                m_FMs.add(model);
            } else if (model.getType().equals("ps:ccfm")) {
                m_CCFMs.add(model);
            }
            m_ModelMap.put(model.getID(), model);
        }
        sortByRank(m_FMs, cs);
        sortByRank(m_CCFMs, cs);
    }
    
    /**
     * Sorts ascending by the rank from ModelRankProvider parsed as an int. For example, ranks "2"
     * and "5" give -3, so the rank-2 model comes first. Collections.sort is stable, so equal ranks
     * keep the order in which they were opened. A non-numeric rank makes parseInt throw
     * NumberFormatException.
     */
    private void sortByRank(List<IPVModel> models, ConfigSpace cs) {
        final ModelRankProvider mp = new ModelRankProvider(cs);
        Comparator<IPVModel> c = new Comparator<IPVModel>() {
            public int compare(IPVModel o1, IPVModel o2) {
                int rank1 = Integer.parseInt(mp.getValue(o1));
                int rank2 = Integer.parseInt(mp.getValue(o2));
                return rank1 - rank2;
            }
        };
        Collections.sort(models, c);
        
        
    }
    
    /**
     * Returns true at the first element whose type is one of m_LinkTypes.
     */
    private boolean hasLinkedVariants(IPVModel model) {
        boolean res = false;
        for (Iterator<IPVElement> idx = model.getElementList().iterator(); !res && idx.hasNext();) {
            IPVElement e = idx.next();
            res = m_LinkTypes.contains(e.getType());
        }
        return res;
    }
    
    /**
     * The copy gets the original's manager and core manager, so later openReferencedModel calls
     * through it use the same managers.
     */
    private IPVModel copyModel(IPVModel current) {
        ConsulModel res = (ConsulModel) Copier.copy(current);
        res.setManager(current.getManager());
        res.setCoreManager(current.getCoreManager());
        return res;
    }
    
    /**
     * Iterates over a snapshot because createCollectionElements and createInstanceElements add new
     * link elements to this model while the loop runs. Those generated links are inlined directly
     * rather than revisited.
     */
    private void inlineVariants(IPVFeatureModel model, IPVModel ref) throws CoreException {
        List<IPVElement> elements = new ArrayList<IPVElement>(model.getElementList());
        for (IPVElement element : elements) {
            if (isVariantLink(element)) {
                inlineVariant(element, ref);
            } else if (isVariantCollectionLink(element)) {
                List<IPVElement> links = createCollectionElements(element);
                for (IPVElement link : links) {
                    inlineVariant(link, ref);
                }
            } else if (isVariantInstanceLink(element)) {
                List<IPVElement> links = createInstanceElements(element);
                for (IPVElement link : links) {
                    inlineVariant(link, ref);
                }
                
            }
        }
    }
    
    /**
     * Returns the elements added to host models: every element of every clone, plus the family
     * link element when one was used. updateInstanceLink sends this list as update messages. Each
     * clone's elements are collected before linkFamilyModelToElement or linkFeatureModelToElement
     * runs, because those methods move every element out of the clone.
     */
    private List<IPVElement> inlineVariant(IPVElement link, IPVModel ref)
                                                                            throws CoreException {

        List<IPVElement> inlined = new ArrayList<IPVElement>();
        VDMLoader loader = loadVariant(link, ref);
        if (loader != null) {
            // Carries the clone-to-host entries of nested inlining up to this loader.
            m_InlineModelMap.putAll(loader.m_InlineModelMap);
            List<IPVElement> bound = new ArrayList<IPVElement>();
            // One mapping shared by every clone of this link, so selections copied from the linked
            // variant model can be remapped to all of the cloned IDs.
            Map<ID,ID> idmapping = new HashMap<ID,ID>();
            // Null only when there is no anchor for the link and no family model to create the
            // shared element in; the linked loader's family models are then skipped.
            Element ccfmlink = getFamilyInlineLinkElement(link);
            if (ccfmlink != null) {
                for (IPVModel ccfm : loader.getFamilyModels()) {
                    IPVModel clone = cloneModel(ccfm, link, idmapping, ccfmlink.getModelContainer());
                    bound.addAll(clone.getElementList());
                    inlined.addAll(clone.getElementList());
                    linkFamilyModelToElement(link, ccfmlink, clone);
                }
                inlined.add(ccfmlink);
            }
            for (IPVModel fm : loader.getFeatureModels()) {
                IPVModel clone = cloneModel(fm, link, idmapping, link.getModelContainer());
                bound.addAll(clone.getElementList());
                inlined.addAll(clone.getElementList());
                linkFeatureModelToElement(link, clone);
            }
            // Selections are copied only when both sides have a variant model; loaders built from
            // a config space have none.
            if (getVariantModel() != null && loader.getVariantModel() != null) {
                copyAndUpdateSelections(getVariantModel(), loader.getVariantModel(), idmapping);
                boundAllSelections(getVariantModel(), bound);
            }
            // A loader created here from a config space is temporary and torn down. Loaders
            // obtained from the VDM manager are left alone.
            if (loader.getVariantModel() == null) {
                loader.destroy();
            }
        }
        return inlined;
    }
    
    /**
     * Makes every inlined element carry a selection marked "ps:bound" = "yes". A missing selection
     * is created as "ps:unselected" with selector "ps:implicit" and a reference to the element. An
     * existing one is edited through changeElement. All edits are applied by one perform at the
     * end.
     */
    private void boundAllSelections(IPVVariantModel vdm, List<IPVElement> elems) throws CoreException {
    	if (m_CopyAndUpdateSelections) {
        	ModelOperation op = new ModelOperation(vdm);
	    	for(IPVElement element : elems) {
	    		VariantElement ve = (VariantElement) vdm.getSelectionOfReference(element);
	    		if (ve==null) {
	    			ve = new VariantElement(new ID(), null,"ps:unselected");
	    			addProperty(ve, "ps:selector", "ps:implicit");
	    			// Built from the element's current container, which after linking is the host
	    			// model rather than the clone.
	    			addTarget(ve, "ps:references", "ps:references", TargetResolver.createTarget(element.getModelContainer().getID(), element.getID()));
	    			op.addElement(ve);
	    		} else {
	    			ve = (VariantElement) op.changeElement(ve);
	    		}
	    		addProperty(ve, "ps:bound", "yes");
	    	}
            op.perform();
    	}
    }
    
    /**
     * Copies the source variant model's selections into dest with IDs mapped through idmapping.
     * Class "ps:selection" is handled by copyAndUpdateSelection and "ps:vdmlink" by
     * copyAndUpdateInstance; other classes are ignored. One ModelOperation collects everything and
     * is performed once.
     */
    protected void copyAndUpdateSelections(IPVVariantModel dest, IPVVariantModel src, Map<ID,ID> idmapping) throws CoreException {
        if (m_CopyAndUpdateSelections) {
	        ModelOperation op = new ModelOperation(dest);
	        VdmModelCloner mc = new VdmModelCloner(idmapping);
	        List<IPVVariantElement> sels = src.getSelectionList();
	        for(IPVVariantElement sel : sels) {
                if (sel.getKlass().equals("ps:selection")) {
                    copyAndUpdateSelection(dest, op, mc, sel);
                } else if (sel.getKlass().equals("ps:vdmlink")) {
                    copyAndUpdateInstance(dest, op, mc, sel);
                }
	        }
	        op.perform();
        }
	}

    private void copyAndUpdateInstance(IPVVariantModel dest, ModelOperation op, VdmModelCloner mc, IPVVariantElement sel) throws CoreException {
        Element newsel = (Element) Cloner.clone(sel);
        // The copy's ID combines the destination ID and the source ID, for example "D" and "s"
        // give "D:s". This keeps copies from different variant models apart.
        newsel.setID(new ID(dest.getID().toString()+":"+sel.getID().toString()));
        mc.accept(newsel); // mapps ids
        IPVElement remeleme = null;
        // Checked after mapping; an earlier copy with the same ID is removed first, so repeated
        // inlining replaces it instead of adding a duplicate.
        if(dest.hasElementWithID(newsel.getID())) {
            remeleme=dest.getElementWithID(newsel.getID());
            op.removeElement(remeleme);
        }
        op.addElement(newsel);
        
    }

    private void copyAndUpdateSelection(IPVVariantModel dest, ModelOperation op, VdmModelCloner mc, IPVVariantElement sel) throws CoreException {
        // Expects at least one "ps:references" target and uses the first one.
        List<IPVTarget> tars = ModelLogic.getRelationTargets(sel, "ps:references", "ps:references");
        // A copy is mapped, so the selection's own target is not changed while deciding whether to
        // copy it.
        Target target = new Target( tars.iterator().next());
        mc.accept(target); // changes the reference..
        String newref = target.getContent();
        if (hasClonedElement(newref)) { // only if the reference was cloned..
            IPVVariantElement destsel = dest.getSelectionOfReference(newref);
            if (destsel != null) {
                op.removeElement(destsel); // overwrite the old selection
            }
            Element newsel = (Element) Cloner.clone(sel);
            mc.accept(newsel); // map heritage
            op.addElement(newsel);
        }
    }

    /**
     * Splits the reference into model and element parts. It is true only when m_ModelMap knows the
     * model and that model holds the element, so false when the model is unknown.
     */
    private boolean hasClonedElement(String newref) {
        boolean res = false;
        IPVModel model = m_ModelMap.get(new ID(TargetResolver.getModelPart(newref)));
	    if (model != null) {
	        res = model.hasElementWithID(new ID(TargetResolver.getElementPart(newref)));
	    }
        return res;
    }

    /**
     * Clones model recursively under the link's ID and name and merges the cloner's old-to-new IDs
     * into mapping. It then maps the clone's own ID to targetModel, both in mapping and in
     * m_InlineModelMap. ModelMapper rewrites the clone with that mapping, so its references name
     * the cloned IDs and the host model into which its elements are about to be moved.
     */
    private IPVModel cloneModel(IPVModel model, IPVElement element, Map<ID,ID> mapping, IPVModel targetModel) {
        LinkedCloner lc = new LinkedCloner(element.getID().toString(),element.getName(),model,true);
        lc.accept(model); // clone recursive with heritage
        ConsulModel clone = (ConsulModel) lc.getClone();
        
        clone.setManager(model.getManager());
        clone.setCoreManager(model.getCoreManager());
        mapping.putAll(lc.getIDMapping());
        //the cloned & linked model is mapped to the model it is inlined in
        m_InlineModelMap.put(clone.getID(),targetModel.getID());
        mapping.put(clone.getID(),targetModel.getID());
        
        ModelMapper mc = new ModelMapper(mapping);
        mc.accept(clone);
        return clone;
    }

            
    /**
     * A link carrying "ps:vdmid" opens that variant model through ref's manager and takes its
     * environment from the VDM manager. Any other link is resolved through its config space, and a
     * fresh loader is loaded with the same ref, so links inside it are inlined recursively.
     * Returns null when neither applies.
     */
    private VDMLoader loadVariant(IPVElement element, IPVModel ref) throws CoreException {
        VDMLoader loader = null;
        String id = ModelLogic.getPropertyValue(element, "ps:vdmid");
        if (id != null) {
            IPVVariantModel vdm = (IPVVariantModel) ref.getManager().openReferencedModel(ref, new ID(id) );
            loader = (VDMLoader) ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(vdm);
        } else {
            ConfigSpace cs=ModelLogic.getConfigSpaceForCSLink(element);
            if (cs!=null) {
                loader=new VDMLoader(cs);
                loader.load(ref);
            }
       }
        return loader;
    }
    
    /**
     * Moves every element and restriction set out of the clone into the link's model, leaving the
     * clone empty. The clone's old root becomes a mandatory child of the link, and the link
     * becomes the root's parent. Both targets are local ("." as the model part).
     */
    protected void linkFeatureModelToElement(IPVElement dest, IPVModel clone) {
        // Taken before the move, because the clone is emptied afterwards.
        Element oldroot = (Element) clone.getElementWithID(clone.getElementsRootID());
        IPVElement element;
        while((element = ((ConsulModel) clone).getFirstElement()) != null) {
            ((ConsulModel) clone).remElement(element);
            ((ConsulModel) dest.getModelContainer()).addElement(element);
        }
        IPVRestSet set;
        while((set = ((ConsulModel) clone).getFirstRestSet()) != null) {
            ((ConsulModel) clone).remRestSet(set);
            ((ConsulModel) dest.getModelContainer()).addRestSet(set);
        }
        String target = TargetResolver.createTarget(".", oldroot.getID().toString());
        addTarget((Element) dest, "ps:children", "ps:mandatory", target);
        target = TargetResolver.createTarget(".", dest.getID().toString());
        addTarget(oldroot, "ps:parents", "ps:parent", target);
    }
    
    /**
     * Appends rather than replaces, so each family model inlined for the link adds one root ID to
     * the hidden "ps:familyroots" property.
     */
    private void addFamilyRootIDToLinkFeature(IPVElement link, ID rootID) {
        Element target = (Element) link;
        appendValue(rootID.toString(), "ps:string", target, "ps:familyroots");
    }
    
    /**
     * The link's ordered children come first, then the family roots recorded in "ps:familyroots".
     */
    public static List<ID> getInlineRootIDs(IPVElement link) {
        List<IPVElement> features = ModelLogic.getOrderedChildren(link);
        List<ID> result = new ArrayList<ID>();
        for (Iterator<IPVElement> idx = features.iterator(); idx.hasNext();) {
            IPVElement f = idx.next();
            result.add(f.getID());
            
        }
        result.addAll(getFamilyRootIDs(link));
        return result;
    }

    /**
     * Returns an empty list when the link has no "ps:familyroots" property.
     */
    private static List<ID> getFamilyRootIDs(IPVElement link) { 
        List<ID> result = new ArrayList<ID>();
        IPVProperty prop = link.getPropertyWithName("ps:familyroots");
        if (prop != null) {
            List<IPVConstant> values =prop.getConstantList();
            for (Iterator<IPVConstant> idx = values.iterator(); idx.hasNext();) {
                IPVConstant c = idx.next();
                result.add(new ID(c.getContent()));
            }
        }
        return result;
    }
    
    /**
     * parentMap comes from determineAllLinks. The first loop keeps the links whose enclosing link
     * is this one, compared by identity. With link null it keeps the top-level links, whose value
     * is null, and the walk starts at familyRoot's own root instead of recorded family roots.
     * Anchors reached from each start are appended.
     */
    public static List<ID> getInlineLeaveIDs(IPVElement link, IPVModel familyRoot, Map<IPVElement,IPVElement> parentMap) {
        List<ID> result = new ArrayList<ID>();
        for (Iterator<IPVElement> links = parentMap.keySet().iterator(); links.hasNext();) {
            IPVElement l = links.next();
            IPVElement p = parentMap.get(l);
            if (p == link) {
                result.add(l.getID());
                
            }
        }
        List<ID> fri=null;
        if (link!=null) {
            fri = getFamilyRootIDs(link);
        } else {
            fri=new ArrayList<ID>();
            fri.add(familyRoot.getElementsRootID());
        }
        for (ID rid : fri) {
            IPVElement start = familyRoot.getElementWithID(rid);
            fillExitIDs(start, result);
        }
        return result;
    }
    
    /**
     * Depth-first walk that records an anchor and does not descend below it; other elements only
     * pass the walk on to their children.
     */
    private static void fillExitIDs(IPVElement element, List<ID> toFill) {
        if (!isFamilyAnchor(element)){
            Collection<IPVElement> children = ModelLogic.getOrderedChildren(element);
            for (final IPVElement e : children) {
                fillExitIDs(e, toFill);
            }
        } else {
            toFill.add(element.getID());
            return;
        }
    }
    
    /**
     * Matches the shared family element created by getFamilyInlineLinkElement (name, type and
     * class all required), or any element that has "ps:instanceanchor".
     */
    public static boolean isFamilyAnchor(IPVElement familyElement) {
        String name = familyElement.getName();
        String type = familyElement.getType();
        String klass = familyElement.getKlass();
        final String k = "ps:family";

        boolean result = name.equals(NAME_FAMILY_MODELS_LINK_ROOT) &&
                   type.equals(k) &&
                   klass.equals(k);
        if(!result){
            result = familyElement.hasPropertyWithName("ps:instanceanchor");
        }
        return result;
    }
    
    /**
     * Maps every "ps:variant" element reachable from a feature model root to its nearest enclosing
     * variant link, or to null at top level. LinkedHashMap keeps the traversal order.
     */
    public Map<IPVElement,IPVElement> determineAllLinks() {
        Map<IPVElement,IPVElement> result = new LinkedHashMap<IPVElement,IPVElement>();
        for (IPVModel m : m_FMs) {
            IPVElement root = m.getElementWithID(m.getElementsRootID());
            fillLinks(null,root,result);
        }
        return result;
    }
    
    private void fillLinks(IPVElement parentLink, IPVElement parent, Map<IPVElement,IPVElement> map) {
        List<IPVElement> children = ModelLogic.getOrderedChildren(parent);
        for(final IPVElement e : children) {
            // Descendants of a variant link get it as their parent link; other elements pass the
            // current one through. For example, root→A(variant)→B→C(variant) yields A→null and
            // C→A.
            IPVElement pl = parentLink;
            if (isVariantLink(e)) {
                map.put(e, parentLink);
                pl=e;
            }
            fillLinks(pl, e, map);
        }
    }
    
    /**
     * Moves the clone into dest like linkFeatureModelToElement, but the root becomes an optional
     * child. It is also restricted to the link feature, tagged with the variant's name and ID,
     * given class "ps:component", and recorded in the link's "ps:familyroots".
     */
    protected void linkFamilyModelToElement(IPVElement link, IPVElement dest, IPVModel clone) {
        Element oldroot = (Element) clone.getElementWithID(clone.getElementsRootID());
        IPVElement element;
        while((element = ((ConsulModel) clone).getFirstElement()) != null) {
            ((ConsulModel) clone).remElement(element);
            ((ConsulModel) dest.getModelContainer()).addElement(element);
        }
        IPVRestSet set;
        while((set = ((ConsulModel) clone).getFirstRestSet()) != null) {
            ((ConsulModel) clone).remRestSet(set);
            ((ConsulModel) dest.getModelContainer()).addRestSet(set);
        }
        String target = TargetResolver.createTarget(".", oldroot.getID().toString());
        addTarget((Element) dest, "ps:children", "ps:optional", target);
        target = TargetResolver.createTarget(".", dest.getID().toString());
        addTarget(oldroot, "ps:parents", "ps:parent", target);
        // Called after the move, so the restriction set lands in the host model that now contains
        // oldroot.
        addRestriction(oldroot, link);
        addVariantInfo(oldroot, link);
        oldroot.setKlass("ps:component");
        addFamilyRootIDToLinkFeature(link, oldroot.getID());
    }
    
    /**
     * Both properties are hidden and replace any earlier value.
     */
    private void addVariantInfo(Element oldroot, IPVElement link) {
        addProperty(oldroot, "ps:variantname", "ps:string", link.getName(), false);
        addProperty(oldroot, "ps:variantid", "ps:string", link.getID().toString(), false);
    }

    /**
     * Builds one boolean Prolog script, hasFeature('<prefixed link ID>'), inside a restriction.
     * Its set's ID goes onto the root, and the set is added to the root's current model.
     */
    private void addRestriction(Element oldroot, IPVElement link) {
        RestSet rs = new RestSet();
        Restriction r = new Restriction();
        Script sc = new Script();
        sc.setContent("hasFeature('"+TargetResolver.getPrefixedID(link)+"')");
        sc.setLanguage("ps:prolog");
        sc.setType("ps:boolean");
        r.addScript(sc);
        rs.addRestriction(r);
        oldroot.setRestrictionID(rs.getID());
        ((ConsulModel) oldroot.getModelContainer()).addRestSet(rs);
    }    
    
    /**
     * Adds the target to the first relation with this class and type, creating the Relations group
     * and the Relation when none exists. Existing targets stay, so repeated calls add more
     * targets.
     */
    protected void addTarget(Element elem, String klass, String type, String target) {
        List<IPVRelation> list = ModelLogic.getRelationsOfKlassWithType(elem,klass,type);
        Relation rel = null; 
        if (list.isEmpty()) {
            Relations rels = (Relations) elem.getRelationsWithKlass(klass);
            
            if (rels == null) {
                rels = new Relations(new ID(), klass);
                elem.addRelations(rels);
            }
            rel = new Relation(new ID(), null, null, type, null);
            rels.addRelation(rel);
        } else {
            rel = (Relation) list.iterator().next();
        }
        Target tar = new Target(new ID(), null, target);
        rel.addTarget(tar);
    }    
    
    /**
     * Builds one new "ps:variant" link under parent for each instantiation element of this
     * loader's variant model that belongs to parent. Empty when there is no variant model.
     */
    private List<IPVElement> createInstanceElements(IPVElement parent) {
        List<IPVElement> result = new ArrayList<IPVElement>();
        if (m_VDM != null) {
            for(Iterator<IPVElement> idx = m_VDM.getElementList().iterator(); idx.hasNext();) {
                IPVElement e = idx.next();
                if (isInstanceElementFor(e, parent)) {
                    IPVElement ie = createLinkElement((Element) parent, e, "ps:optional", null);
                    result.add(ie);
                }
            }
        }
        return result;
    }
    
    /**
     * The link ID is the parent ID, a colon and the variant element's "ps:instanceid", so "P" and
     * "x" give "P:x". Every shown caller passes mi as null. Such links then have no "ps:vdmid",
     * and loadVariant resolves them through a config space.
     */
    private IPVElement createLinkElement(Element parent, IPVElement variantElement, String vartype, ModelInfo mi) {
        Element link = new Element();
        String exid = ModelLogic.getPropertyValue(variantElement, "ps:instanceid");
        link.setID(new ID(parent.getID().toString()+":"+exid));
        link.setName(variantElement.getName());
        link.setType("ps:variant");
        link.setKlass("ps:feature");
        ((ConsulModel) parent.getModelContainer()).addElement(link);
        ModelLogic.ensureLocalRelationTo(parent,"ps:children",vartype,link.getID(),true);
        ModelLogic.ensureLocalRelationTo(link,"ps:parents", "ps:parent",parent.getID(),true);
        String cspath = ModelLogic.getPropertyValue(parent, "ps:configspacepath");
        String csid = ModelLogic.getPropertyValue(parent,"ps:configspaceid");
        // Copies the parent's config space path and ID properties onto the generated link.
        addProperty(link, "ps:configspacepath", cspath);
        addProperty(link, "ps:configspaceid", csid);
        if (mi != null) {
            addProperty(link, "ps:vdmid", mi.getID().toString());
        }
        // Hidden; getInstanceElement reads it back to find the variant element behind the link.
        addProperty(link, "ps:instanceelement", "ps:string", variantElement.getID().toString(), false);
        return link;
    }

    private boolean isInstanceElement(IPVElement element) {
        if (element.getKlass().equals("ps:vdmlink") &&
                    element.getType().equals("ps:instantiation")) {
            return true;
        }
        return false;
    }

    /**
     * Only instantiation links of class "ps:vdmlink" qualify. With a "ps:instanceparent" property
     * they must also name parent in its element part; without it they match any parent.
     */
    private boolean isInstanceElementFor(IPVElement element, IPVElement parent) {
        boolean res = isInstanceElement(element);
        if (res && element.hasPropertyWithName("ps:instanceparent")) {
            String ref = element.getPropertyWithName("ps:instanceparent").getFirstConstant().getContent();
            res = parent.getID().equals(TargetResolver.getElementPart(ref));
        }
        return res;
    }

    /**
     * Creates one "ps:variant" link under the collection element for each variant model the linked
     * config space offers. The ID is the parent ID, a colon and the model ID, and the child
     * relation type is taken from "ps:variationtype". The "ps:vdmid" property lets loadVariant
     * open that variant model. Returns empty when no config space resolves.
     */
    private List<IPVElement> createCollectionElements(IPVElement element)
                                                                            throws CoreException {
        Element parent = (Element) element;
        List<IPVElement> result = new ArrayList<IPVElement>();
        ConfigSpace cs = ModelLogic.getConfigSpaceForCSLink(parent);
        if (cs != null) {
            List<ModelInfo> infos = ModelFinder.getConfigspaceVariantModels(cs);
            String vartype = ModelLogic.getPropertyValue(parent, "ps:variationtype");
            for(final ModelInfo info : infos) {
                Element link = new Element();
                link.setID(new ID(parent.getID().toString()+":"+info.getID()));
                link.setName(info.getName());
                link.setType("ps:variant");
                link.setKlass("ps:feature");
                ((ConsulModel) parent.getModelContainer()).addElement(link);
                ModelLogic.ensureLocalRelationTo(parent,"ps:children",vartype,link.getID(),true);
                ModelLogic.ensureLocalRelationTo(link,"ps:parents", "ps:parent",parent.getID(),true);
                addProperty(link, "ps:vdmid", info.getID().toString());
                result.add(link);
            }
        }
        return result;
    }
    
    private void addProperty(Element element, String name, String value) {
        addProperty(element, name, "ps:string", value, true);
    }
    
    /**
     * Replaces any property of the same name with a new fixed one that holds exactly one constant
     * of the given type.
     */
    private void addProperty(Element element, String name, String type, String value, boolean visible) {
        Property prop = (Property) element.getPropertyWithName(name);
        if (prop != null) {
            element.remProperty(prop);
        }
        prop = new Property();
        prop.setName(name);
        prop.setFixed(true);
        prop.setType(type);
        prop.setInvisible(!visible);
        Constant c = new Constant();
        prop.addConstant(c);
        c.setContent(value);
        c.setType(type);
        element.addProperty(prop);
    }
    
    /**
     * Keeps an existing property and adds one more constant to it; when absent, the property is
     * created hidden and fixed.
     */
    private void appendValue(String value, String type, Element target, String property) {
        Property prop = (Property) target.getPropertyWithName(property);
        if (prop == null) {
            prop = new Property();
            prop.setName(property);
            prop.setFixed(true);
            prop.setType(type);
            prop.setInvisible(true);
            target.addProperty(prop);
        }
        Constant c = new Constant();
        prop.addConstant(c);
        c.setContent(value);
        c.setType(type);
        
    }

    /**
     * Only "ps:variant" counts as a link in fillLinks; collection and instance links take part
     * through the "ps:variant" elements generated for them.
     */
    private static boolean isVariantLink(IPVElement element) {
        return "ps:variant".equals(element.getType());
    }
    
    private boolean isVariantCollectionLink(IPVElement element) {
        return "ps:variantcollection".equals(element.getType());
    }
    
    private boolean isVariantInstanceLink(IPVElement element) {
        return "ps:instance".equals(element.getType());
    }
    
    /**
     * The family element a link's family models are attached under. It tries an anchor keyed by
     * the link ID, then one keyed by the link's parent ID, which covers generated collection and
     * instance links. Otherwise it uses the shared element, created on first need as a mandatory
     * child of the first family model's root. Returns null when none of these can be found or
     * built.
     */
    private Element getFamilyInlineLinkElement(IPVElement link) {
        Map<String,Element> anchormap = getFamilyAnchorMap();
        Element result = anchormap.get(link.getID().toString());
        if (result == null) {
            result = anchormap.get(link.getParentID().toString());
        }
        // als linkelement wird nur die erste familie-collection genommen !!
        if (result == null) {
            if (m_FamilyInlineLinkElement == null && !m_CCFMs.isEmpty()) {
                String name = NAME_FAMILY_MODELS_LINK_ROOT;
                FamilyModel iccfm = (FamilyModel) m_CCFMs.iterator().next();
                Element root = (Element) iccfm.getElementWithID(iccfm.getElementsRootID());
                Element ccfmlink = new Element();
                ccfmlink.setKlass("ps:family");
                ccfmlink.setType("ps:family");
                ccfmlink.setName(name);
                iccfm.addElement(ccfmlink);
                ModelLogic.ensureLocalRelationTo(root,"ps:children","ps:mandatory",ccfmlink.getID(),true);
                ModelLogic.ensureLocalRelationTo(ccfmlink,"ps:parents", "ps:parent",root.getID(),true);
                m_FamilyInlineLinkElement = ccfmlink;
            }
            result = m_FamilyInlineLinkElement;
        }
        return result;
    }

    /**
     * Filled once from the family models present at first call; family models added or changed
     * later are not reflected.
     */
    private Map<String,Element> getFamilyAnchorMap() {
        if (m_FamilyAnchorMap == null) {
            m_FamilyAnchorMap = new HashMap<String,Element>();
            for (Iterator<IPVModel> idx = m_CCFMs.iterator(); idx.hasNext();) {
                IPVModel model = idx.next();
                for(IPVElement elem : model.getElementList()) {
                    if (elem.hasPropertyWithName("ps:instanceanchor")) {
                        String id = ModelLogic.getPropertyValue(elem, "ps:instanceanchor");
                        m_FamilyAnchorMap.put(TargetResolver.getElementPart(id), (Element) elem);
                    }
                }
            }
        }
        return m_FamilyAnchorMap;
    }

        
    /**
     * creates the environment from a VDM.
     * @return the environemnt.
     */
    public Environment createEnvironment() {
    	// Feature models are added first, then family models, each with its rank as the
    	// PROPERTY_RANK property. The variant model itself is set as a model only when it has no
    	// core manager.
    	ModelRankProvider mp = new ModelRankProvider(getConfigSpace());
        Environment env = new Environment(m_VDM);
        if (m_VDM.getCoreManager() == null) {
            env.setModel(m_VDM);
        }
        // Built as a new list so the live m_FMs list is not modified by addAll.
        List<IPVModel> models = new Vector<IPVModel>(getFeatureModels());
        models.addAll(getFamilyModels());
        
        for(IPVModel model : models) {
            env.setModel(model);
            env.addProperty(model.getID(), Environment.PROPERTY_RANK, mp.getValue(model));
        }
        return env;
    }

    /**
     * Returns null for unknown IDs or before load has filled the map.
     */
    public IPVModel getModel(ID id) {
        return m_ModelMap.get(id);
    }
    
    /**
     * Handles a newly added instance selection. It creates its link element under link and inlines
     * it. It then sends update messages for link, which performUpdate puts first, for the inlined
     * elements and for the new link element.
     */
    public void updateInstanceLink(IPVElement link, IPVVariantElement added) throws CoreException {
        IPVElement ie = createLinkElement((Element) link, added, "ps:optional", null);
        List<IPVElement> update = inlineVariant(ie, getVariantModel());
        update.add(ie);
        performUpdate(update, Collections.EMPTY_LIST, (Element) link);
    }
    
    /**
     * Does nothing when no element of that name exists in the link's model. Otherwise it detaches
     * the element from its parent, sends removal messages for its whole subtree, and sends an
     * update for the parent.
     */
    public void removeInstance(IPVElement link, String name) {
        IPVModel model = link.getModelContainer();
        IPVElement instanceelem = model.getElementWithName(name);
        if (instanceelem != null) {
            Element parent = removeFromParent(instanceelem);
            List<IPVElement> remlist = new ArrayList<IPVElement>();
            collectElementsToRemove((ConsulModel) model, instanceelem, remlist);
            performUpdate(Collections.EMPTY_LIST, remlist, parent);
        }
    }

    
    /**
     * Removes only the local "./<id>" target from the parent's "ps:children"; the element's own
     * parent relation is left as is. Returns null when the parent is not in the model.
     */
    private Element removeFromParent(IPVElement elem) {
        Element parent = (Element) elem.getModelContainer().getElementWithID(elem.getParentID());
        if (parent != null) {
            ID tid = new ID(TargetResolver.createTarget(".", elem.getID().toString()));
            IPVTarget target = ModelLogic.getTargetWithRef(parent, "ps:children", tid);
            if (target != null) {
                Relation rel = (Relation) target.getParentContainer();
                rel.remTarget(target);
            }
        }
        return parent;
    }
    
    /**
     * Post-order: children are listed before their parent, so removal messages run from the leaves
     * up.
     */
    private void collectElementsToRemove(ConsulModel model, IPVElement elem, List<IPVElement> list) {
        for (IPVElement child : ModelLogic.getOrderedChildren(elem)) {
            collectElementsToRemove(model, child, list);
        }
        list.add(elem);
    }
    
    /**
     * Groups elements by their current model, keeping first-seen order of both models and
     * elements.
     */
    private Map<IPVModel,List<IPVElement>> buildMappedList(List<IPVElement> elements) {
        Map<IPVModel,List<IPVElement>> result = new LinkedHashMap<IPVModel,List<IPVElement>>();
        for (IPVElement e : elements) {
            List<IPVElement> toAddto = result.get(e.getModelContainer());
            if (toAddto==null) {
                toAddto=new ArrayList<IPVElement>();
                result.put(e.getModelContainer(), toAddto);
            }
            toAddto.add(e);
        }
        return result;
    }
    
    private void performUpdate(List<IPVElement> update, List<IPVElement> remove, Element parent) {
        // Copied first because callers may pass the immutable Collections.EMPTY_LIST.
        update = new ArrayList<IPVElement>(update);
        update.add(0, parent);
        performUpdate(update, remove);
    }
    
    /**
     * Sends one sync per model, models with updates first and then models that only have removals.
     * Each model's update nodes precede its removal nodes, and the two kinds differ only in their
     * type attribute. msg is cleared for each model, so no message is sent to a model twice.
     */
    private void performUpdate(List<IPVElement> update, List<IPVElement> remove) {
        Document doc = Modeling.createDocument();
        Vector<Node> msg = new Vector<Node> ();
        Node updateNode = null;
        Map<IPVModel,List<IPVElement>> updateMap = buildMappedList(update);
        Map<IPVModel,List<IPVElement>> removeMap = buildMappedList(remove);
        Set<IPVModel> allModels = new LinkedHashSet<IPVModel>(updateMap.keySet());
        allModels.addAll(removeMap.keySet());
        for (IPVModel m : allModels) {
            List<IPVElement> up = updateMap.get(m);
            List<IPVElement> re = removeMap.get(m);
            msg.clear();
            if (up != null) {
                for(IPVElement element : up) {
                    updateNode = NodeEx.createNode(doc,"update",null,null);
                    NodeEx.setAttribute(updateNode, "type", Integer.toString(262));
                    NodeEx.setAttribute(updateNode, "refid", element.getID().toString());
                    element.toXML(updateNode);
                    msg.add(updateNode);
                }
            }
            if (re != null) {
                for(IPVElement element : re) {
                    updateNode = NodeEx.createNode(doc,"update",null,null);
                    NodeEx.setAttribute(updateNode, "type", Integer.toString(261));
                    NodeEx.setAttribute(updateNode, "refid", element.getID().toString());
                    element.toXML(updateNode);
                    msg.add(updateNode);
                }
            }
            m.sync(msg);
        }

    }
    
}
