package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVName;

/**
 * A provider for visible names. For one language.
 *
 */
public class ElementVisibleNameProvider extends ValueProvider
{

    /** the attribute description */
    public static String ELEMENT_VISIBLE_NAME = "Visible Name";

    /** the language, which should be used for the name */
    private String m_Language = null;

    /**
     * Default constructor, no language specified.
     */
    public ElementVisibleNameProvider()
    {
    }

    /**
     * Constructor allows to set the language.
     *
     * @param lang the language, which should be used.
     */
    public ElementVisibleNameProvider(final String lang)
    {
        m_Language = lang;
    }

    public String getValue(final Object el)
    {
        String result = null;
        if (el instanceof IPVElement) {
            // With a language set, only the name for that language is used; a missing entry gives
            // null, with no fall back to the element's default visible name.
            if (m_Language != null) {
                IPVVName name = ModelLogic.getVName((IPVElement)el, m_Language);
                result = (name != null) ? name.getContent() : null;
            }
            else {
                // Without a language, the element's own visible name is returned as is.
                result = ((IPVElement)el).getVName();
            }
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return ELEMENT_VISIBLE_NAME;
    }

    @Override
    public String getLabel()
    {
        return Messages.ElementVisibleNameProvider_label;
    }

}
