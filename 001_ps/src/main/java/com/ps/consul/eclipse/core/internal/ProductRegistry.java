/*
 * Checks the server version reported in ServerInformation against this plugin's bundle version and
 * throws a CoreException with code 4358 when they do not match. checkEquivalent compares
 * major.minor and consults the compatibility list of whichever side is newer. checkPerfect
 * compares full versions and accepts an exact match or a listing by either side.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

public class ProductRegistry
{
  /**
   * Builds the plugin's own list: its major.minor and its full version string, plus fixed extra
   * entries for the two literal values tested below. For example, 3.2.1 gives [3.2, 3.2.1].
   */
  private static List<String> getCompatibilityList(Version vers)
  {
    String version = vers.toString();
    List<String> compatibility = new ArrayList<String>();
    String product = vers.getMajor()+"."+vers.getMinor();
    compatibility.add(product);
    compatibility.add(version);
    if(product.equals("x.y"))
    {
      compatibility.add("a.b");
    }
    if(version.endsWith("x.y.z"))
    {
      compatibility.add("a.b.c");
    }
    return compatibility;
  }
  
  public static void checkEquivalent(ServerInformation info) throws CoreException
  {
    Version svers = new Version(info.getVersion());
    Version pvers = new Version(ConsulCorePlugin.getDefault().getVersion());
    // An equal major.minor passes. For an older server, the server's major.minor must be in the
    // plugin's list: plugin 4.5.0 with server 4.3.2 checks 4.3 against [4.5, 4.5.0] and throws
    // ProductRegistry_1. For a newer server, the plugin's major.minor must be in the server's
    // list.
    if(svers.getMajor()<pvers.getMajor()||(svers.getMajor()==pvers.getMajor()&&svers.getMinor()<=pvers.getMinor()))
    {
      if(svers.getMajor()<pvers.getMajor()||(svers.getMajor()==pvers.getMajor()&&svers.getMinor()<pvers.getMinor()))
      {
        String version = svers.getMajor()+"."+svers.getMinor();
        List<String> compatibility = getCompatibilityList(pvers);
        if(!compatibility.contains(version))
        {
          CoreException ex = CoreManager.makeCoreException(4358, MessageFormat.format(Messages.ProductRegistry_1, new Object[] { pvers, svers }));                 
          throw ex; 
        }
      }
    }
    else
    {
      List<String> compatibility = info.getCompatibilityList();
      String version = pvers.getMajor()+"."+pvers.getMinor();
      if(!compatibility.contains(version))
      {
        CoreException ex = CoreManager.makeCoreException(4358, MessageFormat.format(Messages.ProductRegistry_0, new Object[] { pvers, svers }));                 
        throw ex;
      }      
    }
  }
  
  public static void checkPerfect(ServerInformation info) throws CoreException
  {
    String versionServer = info.getVersion();
    String versionPlugin = ConsulCorePlugin.getDefault().getVersion();
    Version svers = new Version(versionServer);
    Version pvers = new Version(versionPlugin);
    List<String> compatibilityServer = info.getCompatibilityList();
    List<String> compatibilityPlugin = getCompatibilityList(pvers);
    
    // Version.compareTo also weighs the micro part and the qualifier. A list entry matches only
    // the other side's whole version string, so here a major.minor entry matches only a version
    // string that itself has just two parts.
    final boolean compatible = svers.compareTo(pvers)==0
    || (compatibilityPlugin.contains(versionServer) || compatibilityServer.contains(versionPlugin));
    if(!compatible)
    {
      // Newer server versions report ProductRegistry_0 and older ones ProductRegistry_1.
      if(svers.compareTo(pvers)>0)
      {
        CoreException ex = CoreManager.makeCoreException(4358, MessageFormat.format(Messages.ProductRegistry_0, new Object[] { pvers, svers }));
        throw ex; 
      }
      else
        if(svers.compareTo(pvers)<0)
        {
          CoreException ex = CoreManager.makeCoreException(4358, MessageFormat.format(Messages.ProductRegistry_1, new Object[] { pvers, svers }));
          throw ex; 
        }
    }
  }
}
