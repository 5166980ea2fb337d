package coreserver;

import org.w3c.dom.Element;

final class Evaluator
{
    private final CoreServer m_Server;

    Evaluator(CoreServer server)
    {
        m_Server = server;
    }

    void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        throw new CoreFault(Codes.NO_COMMAND, "unknown command " + Xml.name(command));
    }

}
