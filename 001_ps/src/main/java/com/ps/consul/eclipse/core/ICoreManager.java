package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.xml.ID;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * Interface of all known core managers. Implementations of this interface offer services
 * to all special cores like in particular the modeling core, the evaluation core
 * or the transformation core. The interface also offers the possibility to access all
 * services of the session manager.
 *
 */
public interface ICoreManager
{
   /**
    * Property name strings and update mode values shared by core manager implementations.
    */
   String MODELING_CORE_PROP = "modeling core"; //$NON-NLS-1$
   String EVALUATION_CORE_PROP = "evaluation core"; //$NON-NLS-1$
   String TRANSFORMATION_CORE_PROP = "transformation core"; //$NON-NLS-1$
   String ASYNCHRONOUS_UPDATE_MODE = "asynchronous"; //$NON-NLS-1$
   String SYNCHRONOUS_UPDATE_MODE = "synchronous"; //$NON-NLS-1$

   ID getSessionKey() throws CoreException;

   /**
    * The request methods that return a Node wait for the response. The overloads that take a
    * listener return nothing and report through that listener instead.
    */
   Node requestSession(Node request) throws CoreException;

   Node requestModeling(Node request) throws CoreException;

   Node requestEvaluate(Node request) throws CoreException;

   Node requestTransform(Node request) throws CoreException;

   void requestModeling(Node request, IResultListener listener) throws CoreException;

   void requestEvaluate(Node request, IResultListener listener) throws CoreException;

   void requestTransform(Node request, IResultListener listener) throws CoreException;

   /**
    * Cancels the request that was started with this listener.
    */
   void requestCancel(IResultListener listener) throws CoreException;

   /**
    * Handlers are registered per protocol string. A later registration for the same protocol is up
    * to the implementation.
    */
   void registerLoginHandler(String protocol, ILoginHandler handler);

   void registerUserInteractionHandler(String protocol, IUserInteractionHandler handler);

   void registerServerRequestHandler(String protocol, IServerRequestHandler handler);

   void addProblemListener(IProblemListener listener);

   void removeProblemListener(IProblemListener listener);

   void handleProblems(Node problems[]);

   void handleProblems(List<IProblem> problems);

   boolean isConnected();

   TypeModel getTypeModel();

   public void disconnect() throws CoreException;
}
