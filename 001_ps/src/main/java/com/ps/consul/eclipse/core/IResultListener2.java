package com.ps.consul.eclipse.core;

import com.ps.xml.ID;

import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Extends the basic result listener with the functionality to store a result id.
 */
public interface IResultListener2 extends IResultListener
{
   /**
    * CoreResultListener starts with ID.EMPTY until an ID is set.
    */
   ID getResultID();

   void setResultID(ID id);

   /**
    * CoreResultListener returns null until a URL is set.
    */
   URL getServerURL();
   
   void setServerURL(URL url);

   /**
    * Get a list of sub results of the first request, mainly for requests with
    * multiple ids
    * @return list of sub results added before.
    */
   List<Node> getSubResults();
   
   /**
    * Get a list of messages collected during operation execution
    * @return list of messages collected before
    */
   List<Message> getMessages();
   
   /**
    * Add a message to the internal list of messages
    * @param message Message to be added
    */
   void addMessage(Message message);
}
