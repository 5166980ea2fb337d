package com.ps.consul.eclipse.core;

/**
 * 
 * You can use this helper class to get and set the locale which the server should use.
 *
 */
public class Locale
{
  /**
   * Read once at class load from the JVM default. Later changes to the JVM default locale are not
   * picked up.
   */
  private static String m_Lang = java.util.Locale.getDefault().getLanguage();

  public static String getLanguage()
  {
    return m_Lang;
  }

  public static void setLanguage(String lang)
  {
    m_Lang = lang;
  }
}
