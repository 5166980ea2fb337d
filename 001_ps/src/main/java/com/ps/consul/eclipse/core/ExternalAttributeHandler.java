/*
 * Builds one process-wide table from the plugin's ValueProviders extension point, keyed by each
 * provider's attribute descriptor, and hands out new provider and comparator instances from it.
 * Every public method goes through readExtPoint, which fills both static maps once under the class
 * lock; later calls reuse them. The extended map holds every valid provider element, and the small
 * map only those whose "extended" attribute is "false". Each lookup creates a new executable
 * extension, so callers get a new object on every call.
 */
package com.ps.consul.eclipse.core;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Handles the table of attributes and value providers for generic attributes.
 *
 */
public class ExternalAttributeHandler
{
    private static final String  EXT_POINT_VALUE_PROVIDERS = "ValueProviders"; //$NON-NLS-1$
    /**
     * If two elements report the same descriptor, the later element replaces the earlier one, but
     * LinkedHashMap keeps the position of the first insertion.
     */
    static Map<String, IConfigurationElement> m_ExtendedElements = null;
    static Map<String, IConfigurationElement> m_SmallElements = null;

    private static synchronized void readExtPoint()
    {
        // The null check on m_ExtendedElements guards one-time setup; m_SmallElements is filled in
        // the same synchronized block.
        if(m_ExtendedElements == null)
        {
            m_ExtendedElements = new LinkedHashMap<>();
            m_SmallElements = new LinkedHashMap<>();
            String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
            IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pid, EXT_POINT_VALUE_PROVIDERS);
            IExtension[] exts = point.getExtensions();
            for(int i = 0;i < exts.length;i++)
            {
                IConfigurationElement[] els = exts[i].getConfigurationElements();
                for(int j = 0;j < els.length;j++)
                {
                    // A provider is created here only to read its descriptor. Elements whose class
                    // cannot be created or is not an IValueProvider go into neither map.
                    IValueProvider prov = createProvider(els[j]);
                    if(prov != null)
                    {
                        String e = els[j].getAttribute("extended"); //$NON-NLS-1$
                        // A missing attribute, or any value other than exactly "false", counts as
                        // extended. For example, "False" is extended.
                        boolean extended = ((e == null) || !e.equals("false")); //$NON-NLS-1$
                        m_ExtendedElements.put(prov.getAttributeDescriptor(), els[j]);
                        if(!extended)
                        {
                            m_SmallElements.put(prov.getAttributeDescriptor(), els[j]);
                        }
                    }
                }
            }
        }
    }
    
    private static IValueProvider createProvider(Object configurationElement)
    {
        Object result = null;
        if (configurationElement != null)
        {
            try
            {
                result = ((IConfigurationElement)configurationElement).createExecutableExtension("class");//$NON-NLS-1$
            }
            catch (CoreException ce)
            {
                result = null;
            }

            // A CoreException and a class that does not implement IValueProvider both end as null.
            if (!(result instanceof IValueProvider))
            {
                result = null;
            }
        }

        return (IValueProvider)result;

    }

    private static Comparator<?> createComparator(Object configurationElement)
    {
        Object result = null;
        try
        {
            if (configurationElement != null)
            {
                String value = ((IConfigurationElement)configurationElement).getAttribute("comparator"); //$NON-NLS-1$
                // When the comparator attribute is absent or empty, no instance is attempted and
                // the result is null.
                if (value != null && value.length()!=0)
                {
                    result = ((IConfigurationElement)configurationElement)
                        .createExecutableExtension("comparator"); //$NON-NLS-1$
                }
            }
        }
        catch (CoreException ce)
        {
            result = null;
        }

        if (!(result instanceof Comparator))
        {
            result = null;
        }

        return (Comparator)result;
    }

    private static IValueProvider createValueProvider(String name)
    {
        readExtPoint();
        // An unknown name returns null from the map, which createProvider turns into a null
        // provider.
        return createProvider(m_ExtendedElements.get(name));
    }

    private static Comparator<?> createComparator(String name)
    {
        readExtPoint();
        return createComparator(m_ExtendedElements.get(name));
    }

    private static IValueProvider[] createValueProviderList(boolean extended)
    {
        readExtPoint();
        Map<String, IConfigurationElement> m = (extended ? m_ExtendedElements : m_SmallElements);
        IValueProvider[] result = new IValueProvider[m.size()];
        int k = 0;
        Iterator<IConfigurationElement> iter = m.values().iterator();
        while(iter.hasNext())
        {
            // Instances are recreated here; a creation that fails now leaves a null slot in the
            // array.
            result[k++] = createProvider(iter.next());
        }
        return result;
    }

    public static Comparator<?> getComparator(IValueProvider prov)
    {
        // Only providers whose descriptor is a key of the table get a comparator; others get null.
        String name = prov.getAttributeDescriptor();
        return createComparator(name);
    }

    public static IValueProvider getValueProvider(String desc)
    {
        return createValueProvider(desc);
    }

    public static IValueProvider[] getGenericAttributes(boolean extended)
    {
        return createValueProviderList(extended);
    }
}
