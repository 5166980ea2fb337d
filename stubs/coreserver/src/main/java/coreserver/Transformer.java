package coreserver;

import org.w3c.dom.Element;

final class Transformer
{
    private final CoreServer m_Server;

    Transformer(CoreServer server)
    {
        m_Server = server;
    }

    void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        throw new CoreFault(Codes.NO_COMMAND, "unknown command " + Xml.name(command));
    }

    String moduleList()
    {
        return null;
    }
}
