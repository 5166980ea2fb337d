package com.ps.consul.eclipse.core.model;

/**
 * Raised when a model is asked for a state change that its current state does not allow.
 */
public class ModelException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ModelException(String message)
    {
        super(message);
    }
}
