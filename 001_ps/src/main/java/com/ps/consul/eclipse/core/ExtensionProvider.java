/*
 * Collects the configuration elements contributed to a plugin's extension point, sorted by a
 * priority attribute, and creates instances of the classes they name. The shorter getElements
 * overloads pass null and -1, which the full form replaces with "priority" and a maximum of 100.
 * createInstance logs a CoreException and returns null in place of an instance.
 */
package com.ps.consul.eclipse.core;

import com.ps.object.Logger;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class ExtensionProvider
{
   public static final String DEFAULT_ATTR_CLASS = "class"; //$NON-NLS-1$
   public static final String DEFAULT_ATTR_PRIORITY = "priority"; //$NON-NLS-1$
   public static final int DEFAULT_ATTR_PRIORITY_MAX = 100;
   
   public static IConfigurationElement[] getElements(Plugin plugin, String extPointID, 
      String priorityAttribute, int priorityMax)
   {
      List<IConfigurationElement> r = new Vector<>();
      String priAttr = priorityAttribute == null ? DEFAULT_ATTR_PRIORITY : priorityAttribute;
      // Any negative maximum selects the default of 100; zero is kept as given.
      int priMax = priorityMax < 0 ? DEFAULT_ATTR_PRIORITY_MAX : priorityMax;

      String pid = plugin.getBundle().getSymbolicName();
      // The point id is looked up in the plugin's own bundle namespace; an unknown id yields a
      // null point and so an empty array.
      IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pid, extPointID);

      if (point != null)
      {
         IExtension[] exts = point.getExtensions();
         for (int i = 0; i < exts.length; i++)
         {
            r.addAll(Arrays.asList(exts[i].getConfigurationElements()));
         }
      }
      Comparator<IConfigurationElement> c = new PriorityComparator(priAttr, priMax);
      IConfigurationElement[] cs = r.toArray(new IConfigurationElement[r.size()]);
      // Arrays.sort on objects is stable, so elements that the comparator ranks equal keep
      // registry order.
      Arrays.sort(cs, c);

      return cs;
   }
   
   public static IConfigurationElement[] getElements(Plugin plugin, String extPointID, String priorityAttribute)
   {
      return getElements(plugin, extPointID, priorityAttribute, -1);
   }
   
   public static IConfigurationElement[] getElements(Plugin plugin, String extPointID)
   {
      return getElements(plugin, extPointID, null, -1);
   }
   
   public static Object createInstance(IConfigurationElement element)
   {
      return createInstance(element, DEFAULT_ATTR_CLASS);
   }
   
   public static Object createInstance(IConfigurationElement element, String attrName)
   {
      Object result = null;
      try
      {
         // attrName is the element attribute that holds the class to instantiate.
         result = element.createExecutableExtension(attrName);
      }
      catch (CoreException e)
      {
         Logger.log(e);
      }
      return result;
   }

}
