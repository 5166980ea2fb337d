/*
 * Receives a batch of problems as one array per call.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.marker.IProblem;

public interface IProblemListener
{
    void handleProblem(IProblem problem[]);
}
