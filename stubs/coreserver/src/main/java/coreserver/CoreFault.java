package coreserver;

/**
 * A request the stand-in core server cannot carry out; it becomes a failed response with a
 * fault code.
 */
final class CoreFault extends Exception
{
    private static final long serialVersionUID = 1L;

    final int m_Code;
    final String m_Details;

    CoreFault(int code, String desc)
    {
        this(code, desc, ""); //$NON-NLS-1$
    }

    CoreFault(int code, String desc, String details)
    {
        super(desc);
        m_Code = code;
        m_Details = details;
    }
}
