/*
 * Describes a server by URL and display name, with a flag marking it for removal.
 */
package com.ps.consul.eclipse.core;

import java.net.URL;

public class CoreServerDesc
{
   private String m_Name = null;
   private URL    m_Url = null;
   private boolean m_Remove = false;
   
   public CoreServerDesc(URL url, String name)
   {
      m_Url = url;
      // Without a name, the URL's string form becomes the display name.
      if(name != null)
      {
         m_Name = name;
      }
      else
      {
         m_Name = url.toString();
      }
   }
   
   public URL getURL()
   {
      return(m_Url);
   }
   
   public String getName()
   {
      return(m_Name);
   }
   
   public void setToRemove(boolean remove)
   {
      m_Remove = remove;
   }
   
   public boolean mustRemove()
   {
      return(m_Remove);
   }
   
   
}
