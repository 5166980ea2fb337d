/*
 * Shared string literals: the empty string, single-character separators and the textual boolean
 * values, exposed as public static final fields so callers use one spelling. The trailing markers
 * exclude each literal from externalization.
 */
package com.ps.object;

/**
 * Constants holds general constants.
 * 
 */
public class Constants
{
  public static final String EMPTY_STRING     = "";               //$NON-NLS-1$
  public static final String SPACE_STRING     = " ";              //$NON-NLS-1$
  public static final String COLON_STRING     = ":";              //$NON-NLS-1$
  public static final String COMMA_STRING     = ",";              //$NON-NLS-1$
  public static final String SEMICOLON_STRING = ";";              //$NON-NLS-1$
  public static final String HASHMARK_STRING  = "#";              //$NON-NLS-1$
  public static final String DOT_STRING       = ".";              //$NON-NLS-1$
  
  public static final String TRUE             = "true";           //$NON-NLS-1$
  public static final String FALSE            = "false";          //$NON-NLS-1$
}
