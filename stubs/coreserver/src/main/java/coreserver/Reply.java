package coreserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One core response of the stand-in core server:
 * {@code <response result="success|failed"><result/>|<fault/>[<updates/>]</response>}.
 */
final class Reply
{
    private final Document m_Doc = Xml.newDocument();
    private final Element m_Response = m_Doc.createElement("response"); //$NON-NLS-1$
    private Element m_Result;
    private Element m_Updates;

    Reply()
    {
        m_Doc.appendChild(m_Response);
        m_Response.setAttribute("result", "success"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    Document getDocument()
    {
        return m_Doc;
    }

    Element getResponse()
    {
        return m_Response;
    }

    /** The result element, created on first use. */
    Element result()
    {
        if (m_Result == null)
        {
            m_Result = m_Doc.createElement("result"); //$NON-NLS-1$
            m_Response.insertBefore(m_Result, m_Response.getFirstChild());
        }
        return m_Result;
    }

    /** The updates element, created on first use. */
    Element updates()
    {
        if (m_Updates == null)
        {
            m_Updates = Xml.add(m_Response, "updates"); //$NON-NLS-1$
        }
        return m_Updates;
    }

    /** Turns the response into a failed one with a fault. */
    void fail(int code, String desc, String details)
    {
        while (m_Response.getFirstChild() != null)
            m_Response.removeChild(m_Response.getFirstChild());
        m_Result = null;
        m_Updates = null;
        m_Response.setAttribute("result", "failed"); //$NON-NLS-1$ //$NON-NLS-2$
        Element fault = Xml.add(m_Response, "fault"); //$NON-NLS-1$
        fault.setAttribute("code", Integer.toString(code)); //$NON-NLS-1$
        Xml.add(fault, "desc", desc); //$NON-NLS-1$
        Xml.add(fault, "details", details == null ? "" : details); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
