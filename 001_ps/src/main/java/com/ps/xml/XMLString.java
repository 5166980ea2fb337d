package com.ps.xml;

/**
 * Escapes text for XML attribute values and element content: the characters
 * &amp;, &lt;, &gt; and &quot; are replaced by their entity references.
 */
public class XMLString
{
    /**
     * Returns the text escaped for XML.
     */
    public static String escape(String text)
    {
        StringBuffer buffer = new StringBuffer(text.length() + 16);
        escape(text, buffer);
        return buffer.toString();
    }

    /**
     * Appends the text escaped for XML to the buffer.
     */
    public static void escape(String text, StringBuffer buffer)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    buffer.append("&amp;"); //$NON-NLS-1$
                    break;
                case '<':
                    buffer.append("&lt;"); //$NON-NLS-1$
                    break;
                case '>':
                    buffer.append("&gt;"); //$NON-NLS-1$
                    break;
                case '"':
                    buffer.append("&quot;"); //$NON-NLS-1$
                    break;
                default:
                    buffer.append(c);
            }
        }
    }
}
