package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IProblemListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.object.Logger;

import java.util.List;

/**
 * ProblemHandler controls all received problems from core manager.
 * If an IProblem[] was received, all registered problem listeners
 * will receive this handleProblems(IProblem[]).
 *
 */
public class ProblemHandler extends ListenerList<IProblemListener>
{
  /**
   * Fires an event to all problem listener and deletes all misbehaving listeners.
   */
  public void handleProblems(IProblem[] problems)
  {
    List<IProblemListener> list = getListenerList();

    // A listener that throws is removed and logged. The others still receive the problems.
    for(IProblemListener item : list)
    {
      try
      {
        item.handleProblem(problems);
      }
      catch(Exception e)
      {
          remove(item);
          Logger.log(e);
      }
    }
  }
}
