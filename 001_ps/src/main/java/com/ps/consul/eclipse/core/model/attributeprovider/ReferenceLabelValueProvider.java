package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;

/**
 * A provider for an element label, when only the element's id is available. This class caches a
 * local model, and uses this as base to find the element for the id.
 *
 */
public class ReferenceLabelValueProvider extends ValueProvider
{

    /** The name of this provider */
    public static String REFERENCE_LABEL = "Reference Label";

    /** a local model: used for resolving the given id's */
    IPVModel[] m_Model = null;

    IModelManager m_Manager = null;

    public String getValue(final Object el)
    {
        String result = null;
        // Only String ids are resolved; any other input yields "", so this never returns null.
        if (el instanceof String) {
            result = getUniqueNameForID((String)el);
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Create a label provider for a model.
     *
     * @param localModel the model.
     */
    public ReferenceLabelValueProvider(final IPVModel[] localModel)
    {
        // The manager is fetched once here and reused for every lookup.
        m_Manager = ConsulCorePlugin.getDefault().getModelManager();
        changeLocalModel(localModel);
    }

    /**
     * Create a label provider for a model.
     *
     * @param localModel the model.
     */
    public ReferenceLabelValueProvider(final IPVModel localModel)
    {
        m_Manager = ConsulCorePlugin.getDefault().getModelManager();
        changeLocalModel(localModel);
    }

    /**
     * Set the model. The model used to resolve ID's (needed to extract the label for the IDs).
     *
     * @param model a local model
     */
    public void changeLocalModel(final IPVModel model)
    {
        changeLocalModel(new IPVModel[] {model});
    }

    /**
     * Set the model. The model used to resolve ID's (needed to extract the label for the IDs).
     *
     * @param model the local model
     */
    public void changeLocalModel(IPVModel[] model)
    {
        // A null or empty array becomes one null slot, so m_Model is never null afterwards and
        // lookups simply find nothing.
        if ((model == null) || (model.length == 0)) {
            model = new IPVModel[1];
        }
        m_Model = model;
    }

    /**
     * Resolve the id. Returns the element with the given id. If local model contains element with
     * the given id, this element is found.
     *
     * @param id the id to search for.
     *
     * @return element with the given id.
     */
    public IPVElement getElementForID(final String id)
    {
        IPVElement result = null;
        if (m_Model != null) {
            // Models are tried in array order and the first that resolves the id wins; null slots
            // are skipped.
            for (int i = 0; (result == null) && (i < m_Model.length); ++i) {
                if (m_Model[i] != null) {
                    result = TargetResolver.resolve(m_Manager, m_Model[i], id);
                }
            }
        }
        return result;
    }

    /**
     * Get the unique name for the element with the given id (using local model). If the id is not
     * resolvable, the id is returned.
     *
     * @param id the id to search for.
     *
     * @return the corresponding label for the id.
     */
    private String getUniqueNameForID(final String id)
    {
        // An unresolved id is shown unchanged; a resolved element with no unique name falls back
        // to its ID text.
        String result = id;
        IPVElement el = getElementForID(id);
        if (el != null) {
            result = el.getName();
            if ((result == null) || (result.length() == 0)) {
                result = el.getID().toString();
            }
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return REFERENCE_LABEL;
    }
}
