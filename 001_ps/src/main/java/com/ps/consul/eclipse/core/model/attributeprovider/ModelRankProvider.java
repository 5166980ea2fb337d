package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.ConfigSpaceBase;
import com.ps.xml.ID;

/**
 * Provides the rank of a model within a config space. The rank is stored as a model property in
 * the config space.
 *
 */
public class ModelRankProvider extends ValueProvider
{

    /** The used provider name */
    public static final String RANK_PROVIDER = "Model Rank";

    private ConfigSpace m_ConfigSpace = null;

    /**
     * Constructor.
     * 
     * @param cs the config space to set the model ranks.
     */
    public ModelRankProvider(final ConfigSpace cs)
    {
        m_ConfigSpace = cs;
    }

    /**
     * Checks for valid number string for a rank. Needs to be a positive integer.
     * 
     * @param rank the potential rank string.
     * @return true if valid, false else.
     */
    private static boolean checkValidNumber(final String rank)
    {
        // Accepts only strings that parse to an int above zero: "0", "-3", "abc" and "2147483648"
        // are all rejected.
        boolean result = true;
        try {
            int i = Integer.parseInt(rank);
            result = (i > 0);
        }
        catch (NumberFormatException nfe) {
            result = false;
        }
        return result;
    }

    /**
     * Set the model's rank. For the given config space.
     * 
     * @param model the model.
     * @param rank the model's rank.
     */
    public void setModelRank(final Object model, final int rank)
    {
        setModelRank(model, Integer.toString(rank));
    }

    /**
     * Set the model's rank. For the given config space.
     * 
     * @param model the model.
     * @param rank the model's rank.
     */
    public void setModelRank(final Object model, final String rank)
    {
        setModelRank(m_ConfigSpace, model, rank);
    }

    /**
     * Set the model's rank. For the given config space.
     * 
     * @param cs the config space, in which the rank should be set.
     * @param model the model to set the rank for. The model can either be a model-id, an IPVModel,
     * or a ModelInfo.
     * @param rank the model's rank.
     */
    public static void setModelRank(final ConfigSpace cs, final Object model, final String rank)
    {
        String r = rank;
        // A null or invalid rank is stored as "1" rather than refused.
        if ((r == null) || (!checkValidNumber(r))) {
            r = "1";
        }
        // If no used model reference matches the model's id, nothing is stored.
        ID refID = findRefIdForModelId(cs, getID(model));
        if (refID != null) {
            cs.setModelProperty(refID,
                                ConfigSpaceBase.CS_MODELELEM_PROPNAME_RANK,
                                ConfigSpaceBase.CS_MODELELEM_PROPTYPE_RANK,
                                r);
        }
    }

    /**
     * Get the model rank for the given element and the given config space.
     * 
     * @param el the element.
     * @return the model rank, or 1 as default. If it is not a string representing a number, the
     * return value is undefined. A rank based on that is undefined.
     */
    public String getValue(final Object el)
    {
        return getValue(el, m_ConfigSpace);
    }

    /**
     * Get the model rank for the given element and the given config space.
     * 
     * @param model the element.
     * @param cs the config space.
     * @return the model rank, or 1 as default. If it is not a string representing a number, the
     * return value is undefined. A rank based on that is undefined.
     */
    public static String getValue(final Object model, final ConfigSpace cs)
    {
        // The stored text is returned without the positive-number check applied when setting, so
        // callers that parse it must handle bad values.
        String result =
            cs.getModelProperty(findRefIdForModelId(cs, getID(model)),
                                ConfigSpaceBase.CS_MODELELEM_PROPNAME_RANK);
        // A missing or empty property reads as rank "1", the same default used when setting.
        return ((result == null) || (result.length() == 0)) ? "1" : result;
    }

    /**
     * Find the model reference id with the model id in the given config space.
     * 
     * @param cs the config space.
     * @param modelID the model id
     * @return null if no such model is contained in the config space, the model ref id else.
     */
    private static ID findRefIdForModelId(final ConfigSpace cs, final ID modelID)
    {
        // Stops at the first used reference whose model id matches, so if several references share
        // one model only the first is read or written. modelID must not be null, as equals is
        // called on it.
        ID[] ids = cs.getUsedModelReferenceIDs();
        ID result = null;
        for (int i = 0; (i < ids.length) && (result == null); ++i) {
            if (modelID.equals(cs.getModelID(ids[i]))) {
                result = ids[i];
            }
        }
        return result;
    }

    /**
     * Get the model id for the given value. Either an id, an IPVModel, or a ModelInfo.
     * 
     * @param value the value as described
     * @return null if no id can be found, the model id else.
     */
    private static ID getID(final Object value)
    {
        // Any other type, and null, gives null.
        ID result = null;
        if (value instanceof ID) {
            result = (ID)value;
        }
        else if (value instanceof IPVModel) {
            result = ((IPVModel)value).getID();
        }
        else if (value instanceof ModelInfo) {
            result = ((ModelInfo)value).getID();
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return RANK_PROVIDER;
    }
}
