package coreserver;

import org.w3c.dom.Element;

final class UpdateChannel
{
    void open()
    {
    }

    void close()
    {
    }

    void poll(CoreServer server, CoreServer.Session session, Element request, Reply reply) throws CoreFault
    {
        throw new CoreFault(Codes.INVALID_UPDATE_MODE, "no update channel");
    }
}
