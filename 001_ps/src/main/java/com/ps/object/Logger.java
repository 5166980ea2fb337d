package com.ps.object;

import org.eclipse.core.runtime.CoreException;

/**
 * Logger is an error logging facade; logged
 * messages are currently discarded.
 * 
 */
public class Logger
{
  /**
   * Logs the message of the given exception together with the exception.
   */
  public static void log(CoreException e)
  {
    // getMessage may be null; it is passed on as is to the overload, which discards it.
    log(e.getMessage(), e);
  }

  /**
   * Does nothing.
   */
  public static void log(Throwable t)
  {
  }

  /**
   * Does nothing.
   */
  public static void log(String msg, Throwable t)
  {
  }

  /**
   * Does nothing.
   */
  public static void log(String message)
  {
  }
}
