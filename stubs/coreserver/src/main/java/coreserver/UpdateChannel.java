package coreserver;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The asynchronous update channel of one session of the stand-in core server (see CoreServer).
 * The client long-polls it with "update" requests; it answers with the results of accepted
 * requests, with updates, and with requests to the client's server request handlers. Replies to
 * those requests and cancels of accepted requests arrive as update requests too. It answers
 * "finish" once the channel or the session is closed.
 */
final class UpdateChannel
{
    /** How long one poll waits for something to deliver. */
    private static final long POLL_MILLIS = 20000;

    private boolean m_Open = false;
    private boolean m_Finished = false;
    /** Elements to deliver: result or fault (with rid), updates, request. */
    private final Deque<Element> m_Pending = new ArrayDeque<Element>();
    private final Map<String, Element> m_Replies = new HashMap<String, Element>();
    private final Set<String> m_Cancelled = new HashSet<String>();

    synchronized boolean isOpen()
    {
        return m_Open && !m_Finished;
    }

    synchronized void open()
    {
        m_Open = true;
        m_Finished = false;
    }

    /** Ends the channel: the waiting poll answers "finish". */
    synchronized void close()
    {
        if (m_Open)
            m_Finished = true;
        notifyAll();
    }

    /** Queues an element for the next poll. */
    synchronized void post(Element element)
    {
        m_Pending.add(element);
        notifyAll();
    }

    synchronized boolean isCancelled(String rid)
    {
        return m_Cancelled.contains(rid);
    }

    /** The reply to a request to the client, once it has come; null before. */
    synchronized Element takeReply(String rid)
    {
        return m_Replies.remove(rid);
    }

    /** Serves one update request: replies and cancels, or a long poll. */
    void poll(CoreServer server, Element request, Reply reply) throws CoreFault
    {
        Element update = Xml.first(request);
        if (update == null || !"update".equals(Xml.name(update))) //$NON-NLS-1$
            throw new CoreFault(Codes.NO_COMMAND, "the update request holds no update"); //$NON-NLS-1$
        reply.getResponse().setAttribute("result", "update"); //$NON-NLS-1$ //$NON-NLS-2$
        if ("false".equals(update.getAttribute("process"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            for (Element child : Xml.children(update))
            {
                String rid = child.getAttribute("rid"); //$NON-NLS-1$
                synchronized (this)
                {
                    if ("reply".equals(Xml.name(child))) //$NON-NLS-1$
                        m_Replies.put(rid, child);
                    else if ("cancel".equals(Xml.name(child))) //$NON-NLS-1$
                        m_Cancelled.add(rid);
                }
                server.log(1, "update channel: " + Xml.name(child) + " " + rid); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // A waiting worker of the server looks at the replies and cancels again.
            synchronized (server)
            {
                server.notifyAll();
            }
            return;
        }
        synchronized (this)
        {
            if (!m_Open)
                throw new CoreFault(Codes.INVALID_UPDATE_MODE, "no asynchronous update channel is open"); //$NON-NLS-1$
            long end = System.currentTimeMillis() + POLL_MILLIS;
            while (m_Pending.isEmpty() && !m_Finished && System.currentTimeMillis() < end)
            {
                try
                {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
            if (m_Pending.isEmpty() && m_Finished)
            {
                reply.getResponse().setAttribute("result", "finish"); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            // One request to the client per answer; results and updates as they came.
            Element results = null;
            boolean asked = false;
            while (!m_Pending.isEmpty())
            {
                Element next = m_Pending.peek();
                String name = Xml.name(next);
                if ("request".equals(name)) //$NON-NLS-1$
                {
                    if (asked)
                        break;
                    asked = true;
                    Xml.copy(reply.getResponse(), next);
                }
                else if ("updates".equals(name)) //$NON-NLS-1$
                {
                    for (Element child : Xml.children(next))
                        Xml.copy(reply.updates(), child);
                }
                else
                {
                    if (results == null)
                        results = Xml.add(reply.getResponse(), "results"); //$NON-NLS-1$
                    Xml.copy(results, next);
                }
                m_Pending.poll();
            }
        }
    }
}
