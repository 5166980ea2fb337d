/*
 * Holds the outcome of one core request as either a success node or a fault node, and lets a
 * waiting thread block until it arrives. A producer calls setResult, setSuccess or setFault, which
 * store the node and then release the semaphore. A consumer calls synchronise, which acquires the
 * semaphore and turns a stored fault into a CoreException. The NoSig variants store without
 * releasing, so some other call must release before synchronise can proceed. Once either node is
 * stored, later values are ignored.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class CoreResultListener implements IResultListener2
{
   /**
    * sendSignal releases this on every setSuccess, setFault or setResult call, even when the node
    * was ignored because a result was already stored.
    */
   Semaphore m_Semaphore = SemaphoreFactory.createSemaphore();
   Object m_Success_Lock = new Object();
   Object m_Fault_Lock = new Object();
   URL m_ServerURL = null;
   /**
    * Starts as ID.EMPTY rather than null.
    */
   ID m_ResultID = ID.EMPTY;
   Node m_Success = null;
   Node m_Fault = null;

   public ID getResultID()
   {
     return m_ResultID;
   }

   public void setResultID(ID id)
   {
     m_ResultID = id;
   }

   public URL getServerURL()
   {
     return m_ServerURL;
   }

   public void setServerURL(URL url)
   {
     m_ServerURL = url;
   }

   public boolean hasSuccess()
   {
      boolean retVal;
      synchronized (m_Success_Lock)
      {
         retVal = m_Success != null;
      }
      return retVal;
   }

   public Node getSuccess()
   {
      Node retVal;
      synchronized (m_Success_Lock)
      {
         retVal = m_Success;
      }
      return retVal;
   }

   public void setSuccess(Node success) 
   {
      setSuccessNoSig(success);
      sendSignal();
   }

   public void setSuccessNoSig(Node success) 
   {
      // Storing null leaves hasResult false, so a later success or fault can still be set.
      if ( ! hasResult())
      {
         synchronized (m_Success_Lock)
         {
            m_Success = success;
         }
      }
   }

   public boolean hasResult()
   {
      boolean retVal;
      synchronized (m_Success_Lock)
      {
         // Locks are taken success first, then fault; other code holding both must use the same
         // order to avoid deadlock.
         synchronized (m_Fault_Lock)
         {
            retVal = m_Success != null || m_Fault!=null;
         }
      }
      return retVal;
   }

   public Node getResult()
   {
      Node retVal = null;
      synchronized (m_Fault_Lock)
      {
         retVal = m_Fault;
      }
      // A stored success wins over the fault; with neither set, the result is null.
      if (hasSuccess())
      {
         synchronized (m_Success_Lock)
         {
            retVal = m_Success;
         }
      }
      return retVal;
   }

   public void setResult(Node result)
   {
      setResultNoSig(result);
      sendSignal();
   }

   public void setResultNoSig(Node result)
   {
      if (!hasResult())
      {
         // Only an element named "result" counts as success; any other name is stored as a fault.
         if (NodeEx.getName(result).equals("result"))  //$NON-NLS-1$
         {
            setSuccessNoSig(result);
         }
         else
         {
            setFaultNoSig(result);
         }
      }
   }

   protected void sendSignal()
   {
      m_Semaphore.release();
   }

   public boolean hasFault()
   {
      boolean retVal;
      synchronized (m_Fault_Lock)
      {
         retVal = m_Fault != null;
      }
      return retVal;
   }

   public Node getFault()
   {
      Node retVal;
      synchronized (m_Fault_Lock)
      {
         retVal = m_Fault;
      }
      return retVal;
   }

   public void setFault(Node fault)
   {
      setFaultNoSig(fault);
      sendSignal();
   }

   public void setFaultNoSig(Node fault)
   {
      if ( !hasResult())
      {
         synchronized (m_Fault_Lock)
         {
            m_Fault = fault;
         }
      }
   }

   public void synchronise() throws CoreException
   {
      // Returns normally for a success; a fault is thrown as a CoreException by
      // handleResponseFault.
      m_Semaphore.acquire();
      if (hasFault())
      {
         handleResponseFault(getFault());
      }
   }

   protected void handleResponseFault(Node fault) throws CoreException
   {
      // get further information about the SOAP fault
      NodeEx nodeDesc = new NodeEx(fault);
      // Searches the fault subtree at any depth; a missing "desc" or "details" element leaves an
      // empty string in the message.
      nodeDesc = nodeDesc.findEx("desc", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
      String desc = ""; //$NON-NLS-1$
      if (nodeDesc != null)
      {
         desc = nodeDesc.getContent();
      }

      NodeEx nodeDeta = new NodeEx(fault);
      nodeDeta = nodeDeta.findEx("details", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
      String deta = ""; //$NON-NLS-1$
      if (nodeDeta != null)
      {
         deta = nodeDeta.getContent();
      }

      int code = ICoreErrorTypes.UNKNOWN_ERROR;
      // Without a code attribute the error is UNKNOWN_ERROR (0x100). Integer.parseInt reads the
      // value as decimal, so "256" also gives 0x100.
      if (NodeEx.hasAttribute(fault, "code")) //$NON-NLS-1$
      {
         code = Integer.parseInt(NodeEx.getAttribute(fault, "code")); //$NON-NLS-1$
      }
      CoreException e = CoreManager.makeCoreException(code, MessageFormat.format(
            Messages.CoreResultListener_7, desc, deta));
      // Every path through this method ends in a throw.
      throw e;
   }

   /**
    * Sub results and messages are dropped, and their getters return immutable empty lists.
    */
   public void addSubResult(Node subresult)
   {
      //currently not supported
   }

   public List<Node> getSubResults()
   {
      //currently not supported
      return Collections.emptyList();
   }
   
   public void addMessage(Message message)
   {
      //currently not supported
   }

   public List<Message> getMessages()
   {
      //currently not supported
      return Collections.emptyList();
   }

}
