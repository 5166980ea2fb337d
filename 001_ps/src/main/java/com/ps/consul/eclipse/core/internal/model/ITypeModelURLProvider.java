/*
 * Supplies the URL from which a type model is loaded.
 */
package com.ps.consul.eclipse.core.internal.model;

import java.net.URL;

public interface ITypeModelURLProvider
{
  public URL getTypeModelURL();
}
