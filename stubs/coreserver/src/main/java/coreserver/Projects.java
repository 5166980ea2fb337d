package coreserver;

import java.io.File;

import org.w3c.dom.Element;

final class Projects
{
    private final CoreServer m_Server;
    private final File m_Root;

    Projects(CoreServer server, File root)
    {
        m_Server = server;
        m_Root = root;
    }

    /** The file of a model that a project URL names, or null. */
    File fileOf(String url)
    {
        return null;
    }

    /** Called when a model file was written through a project URL. */
    void fileWritten(String url)
    {
    }

    void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        throw new CoreFault(Codes.NO_COMMAND, "unknown command " + Xml.name(command));
    }
}
