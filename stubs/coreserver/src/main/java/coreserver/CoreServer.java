package coreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A STAND-IN for the core server, not the real one. The real core server is the maker's own
 * program and is not part of this project; this plain JDK program answers what the plug-in sends
 * (see the README): it reads and writes the model files it is asked to, applies whole-object
 * edits to its copy of a model and reports them back as updates, computes a plain evaluation from
 * a variant model's selections and writes a plain transformation result. It runs no reasoning
 * engine and no transformation modules.
 *
 * <p>Command line, as the plug-in's LocalCoreServer builds it:
 * {@code [-r] -i -d -L level -l logfile -t seconds [-P dir]... [-s projectdir] [-p port]}.
 * -l names the log file (none when empty), -r clears it first, -L is the log level, -P names
 * plug-in directories (logged), -t is the idle time in seconds after which the server ends,
 * -s is the folder of the project store (default: "projects" beside the log, or in the temporary
 * folder), -p a fixed port (default: a free one). With -i (started by the client) the server
 * ends when its last session closes. It listens on 127.0.0.1 only and prints one serverinfo line
 * with its URL on standard output.</p>
 *
 * <p>The environment variable CORESERVER_ASYNC=true makes it offer the asynchronous update
 * mode.</p>
 */
public final class CoreServer
{
    static final String VERSION = "1.0.0"; //$NON-NLS-1$
    static final String NAME = "stand-in core server"; //$NON-NLS-1$
    static final String TYPE = "local"; //$NON-NLS-1$

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$
    private static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$
    private static final String LITERAL_XML = "http://xml.apache.org/xml-soap/literalxml"; //$NON-NLS-1$
    private static final String CORE_URI = "http://www.vendor.example/consul/core"; //$NON-NLS-1$

    private String m_LogFile = ""; //$NON-NLS-1$
    private boolean m_ClearLog = false;
    private int m_LogLevel = 0;
    private final List<String> m_PluginDirs = new ArrayList<String>();
    private int m_IdleSeconds = 180;
    private boolean m_ClientStarted = false;
    private int m_Port = 0;
    private String m_ProjectDir = null;

    private PrintStream m_Log = null;
    private HttpServer m_Http;
    private String m_Url;
    private volatile long m_LastRequest = System.currentTimeMillis();

    /** Open sessions by session id. */
    final Map<String, Session> m_Sessions = new ConcurrentHashMap<String, Session>();
    private final AtomicInteger m_NextId = new AtomicInteger(1);
    private final boolean m_Async = "true".equalsIgnoreCase(System.getenv("CORESERVER_ASYNC")); //$NON-NLS-1$ //$NON-NLS-2$

    final Models m_Models = new Models(this);
    final Problems m_Problems = new Problems();
    final Evaluator m_Evaluator = new Evaluator(this);
    final Transformer m_Transformer = new Transformer(this);
    Projects m_Projects;

    /** One client session. */
    static final class Session
    {
        final String m_Id;
        final Map<String, String> m_Properties = new ConcurrentHashMap<String, String>();
        final UpdateChannel m_Channel = new UpdateChannel();
        /** The URLs of the models related to a model, by the model's URL, as the client said. */
        final Map<String, List<String>> m_Related = new ConcurrentHashMap<String, List<String>>();

        Session(String id)
        {
            m_Id = id;
        }
    }

    public static void main(String[] args) throws Exception
    {
        CoreServer server = new CoreServer();
        server.parse(args);
        server.start();
    }

    private void parse(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            String next = i + 1 < args.length ? args[i + 1] : ""; //$NON-NLS-1$
            switch (arg)
            {
                case "-r": m_ClearLog = true; break; //$NON-NLS-1$
                case "-i": m_ClientStarted = true; break; //$NON-NLS-1$
                case "-d": break; //$NON-NLS-1$
                case "-L": m_LogLevel = Integer.parseInt(next); i++; break; //$NON-NLS-1$
                case "-l": m_LogFile = next; i++; break; //$NON-NLS-1$
                case "-t": m_IdleSeconds = Integer.parseInt(next); i++; break; //$NON-NLS-1$
                case "-P": m_PluginDirs.add(next); i++; break; //$NON-NLS-1$
                case "-s": m_ProjectDir = next; i++; break; //$NON-NLS-1$
                case "-p": m_Port = Integer.parseInt(next); i++; break; //$NON-NLS-1$
                default: throw new IllegalArgumentException("unknown option " + arg); //$NON-NLS-1$
            }
        }
    }

    private void start() throws IOException
    {
        if (m_LogFile.length() > 0)
        {
            m_Log = new PrintStream(new FileOutputStream(m_LogFile, !m_ClearLog), true, "UTF-8"); //$NON-NLS-1$
        }
        File projects;
        if (m_ProjectDir != null)
            projects = new File(m_ProjectDir);
        else if (m_LogFile.length() > 0)
            projects = new File(new File(m_LogFile).getAbsoluteFile().getParentFile(), "projects"); //$NON-NLS-1$
        else
            projects = new File(System.getProperty("java.io.tmpdir"), "coreserver-projects"); //$NON-NLS-1$ //$NON-NLS-2$
        m_Projects = new Projects(this, projects);

        m_Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_Port), 0);
        m_Http.createContext("/", this::handle); //$NON-NLS-1$
        m_Http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        m_Http.start();
        m_Url = "http://127.0.0.1:" + m_Http.getAddress().getPort() + "/core"; //$NON-NLS-1$ //$NON-NLS-2$
        log(1, "started at " + m_Url + ", level " + m_LogLevel + ", plug-in dirs " + m_PluginDirs //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + ", projects in " + projects); //$NON-NLS-1$

        System.out.println(Xml.toString(addServerInfo(Xml.newDocument(), "started"))); //$NON-NLS-1$
        System.out.flush();

        // Ends after the idle time without requests.
        Thread idle = new Thread(() -> {
            while (true)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                if (System.currentTimeMillis() - m_LastRequest > m_IdleSeconds * 1000L)
                {
                    log(1, "idle for " + m_IdleSeconds + " s, ending"); //$NON-NLS-1$ //$NON-NLS-2$
                    System.exit(0);
                }
            }
        });
        idle.setDaemon(false);
        idle.start();
    }

    /** Appends a serverinfo element with the given state. */
    Element addServerInfo(Node parent, String state)
    {
        Element info = Xml.add(parent, "serverinfo"); //$NON-NLS-1$
        info.setAttribute("state", state); //$NON-NLS-1$
        info.setAttribute("type", TYPE); //$NON-NLS-1$
        info.setAttribute("version", VERSION); //$NON-NLS-1$
        info.setAttribute("name", NAME); //$NON-NLS-1$
        Xml.add(info, "location").setAttribute("url", m_Url); //$NON-NLS-1$ //$NON-NLS-2$
        return info;
    }

    synchronized void log(int level, String text)
    {
        if (m_Log != null && level <= Math.max(1, m_LogLevel))
        {
            m_Log.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    //--------------------------------------------------------------------------
    // HTTP and SOAP

    private void handle(HttpExchange exchange) throws IOException
    {
        m_LastRequest = System.currentTimeMillis();
        String reply;
        try
        {
            Document envelope = Xml.parse(new java.io.ByteArrayInputStream(readAll(exchange.getRequestBody())));
            Element body = Xml.child(envelope.getDocumentElement(), "Body"); //$NON-NLS-1$
            Element call = Xml.first(body);
            String method = Xml.name(call);
            Element request = Xml.first(Xml.first(call));
            log(2, "> " + method + " " + Xml.toString(request)); //$NON-NLS-1$ //$NON-NLS-2$
            Reply response = dispatch(method, request);
            String text = Xml.toString(response.getResponse());
            log(2, "< " + text); //$NON-NLS-1$
            reply = envelope(method, text);
        }
        catch (Exception e)
        {
            log(1, "bad call: " + e); //$NON-NLS-1$
            reply = fault(String.valueOf(e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
        exchange.getResponseHeaders().set("Connection", "close"); //$NON-NLS-1$ //$NON-NLS-2$
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
        m_LastRequest = System.currentTimeMillis();
        if (m_ClientStarted && m_Sessions.isEmpty() && m_EverOpened)
        {
            log(1, "last session closed, ending"); //$NON-NLS-1$
            m_Http.stop(0);
            System.exit(0);
        }
    }

    private volatile boolean m_EverOpened = false;

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String envelope(String method, String responseXml)
    {
        return "<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\">" //$NON-NLS-1$ //$NON-NLS-2$
            + "<SOAP-ENV:Body><ns1:" + method + "Response xmlns:ns1=\"" + CORE_URI //$NON-NLS-1$ //$NON-NLS-2$
            + "\" SOAP-ENV:encodingStyle=\"" + SOAP_ENC + "\">" //$NON-NLS-1$ //$NON-NLS-2$
            + "<return SOAP-ENV:encodingStyle=\"" + LITERAL_XML + "\">" + responseXml + "</return>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + "</ns1:" + method + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String fault(String text)
    {
        return "<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\"><SOAP-ENV:Body><SOAP-ENV:Fault>" //$NON-NLS-1$ //$NON-NLS-2$
            + "<faultcode>SOAP-ENV:Server</faultcode><faultstring>" + text.replace("&", "&amp;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>"; //$NON-NLS-1$
    }

    //--------------------------------------------------------------------------
    // Requests

    private Reply dispatch(String method, Element request)
    {
        String sid = request.getAttribute("sid"); //$NON-NLS-1$
        Session session = sid.length() > 0 ? m_Sessions.get(sid) : null;
        Element command = Xml.first(request);
        // Requests are served one at a time; only the long poll of the update channel runs beside
        // them.
        if ("update".equals(method)) //$NON-NLS-1$
            return dispatch(method, request, session, sid, command);
        // With an open update channel, evaluations and transformations are accepted at once and
        // carried out by a worker, which may call back the client while the client waits.
        if (session != null && session.m_Channel.isOpen() && ("evaluate".equals(method) || "transform".equals(method))) //$NON-NLS-1$ //$NON-NLS-2$
            return accept(method, request, session, sid, command);
        synchronized (this)
        {
            Reply reply = dispatch(method, request, session, sid, command);
            if ("modeling".equals(method) && session != null && session.m_Channel.isOpen() //$NON-NLS-1$
                && "openmodel".equals(Xml.name(command)) && !"failed".equals(reply.getResponse().getAttribute("result"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                askRelatedModels(session, command.getAttribute("url")); //$NON-NLS-1$
            return reply;
        }
    }

    /** Answers "accept" with a result id; a worker delivers the result over the update channel. */
    private Reply accept(String method, Element request, Session session, String sid, Element command)
    {
        String rid = "R" + m_NextId.getAndIncrement(); //$NON-NLS-1$
        Thread worker = new Thread(() -> {
            Reply done;
            synchronized (this)
            {
                RID.set(rid);
                try
                {
                    done = dispatch(method, request, session, sid, command);
                }
                finally
                {
                    RID.remove();
                }
            }
            deliver(session, rid, done);
        }, "worker " + rid); //$NON-NLS-1$
        worker.setDaemon(true);
        worker.start();
        Reply reply = new Reply();
        reply.getResponse().setAttribute("result", "accept"); //$NON-NLS-1$ //$NON-NLS-2$
        reply.result().setAttribute("rid", rid); //$NON-NLS-1$
        log(1, method + " accepted as " + rid); //$NON-NLS-1$
        return reply;
    }

    /** The result id of the request that the current worker carries out, or null. */
    private static final ThreadLocal<String> RID = new ThreadLocal<String>();

    /** Hands the outcome of an accepted request to the update channel. */
    private void deliver(Session session, String rid, Reply done)
    {
        Element response = done.getResponse();
        if (session.m_Channel.isCancelled(rid))
        {
            done = new Reply();
            done.fail(Codes.CANCELED_TRANSFORMATION, "the request was cancelled", rid); //$NON-NLS-1$
            response = done.getResponse();
        }
        Element updates = Xml.child(response, "updates"); //$NON-NLS-1$
        if (updates != null)
            session.m_Channel.post(updates);
        Element outcome = "failed".equals(response.getAttribute("result")) //$NON-NLS-1$ //$NON-NLS-2$
            ? Xml.child(response, "fault") : done.result(); //$NON-NLS-1$
        outcome.setAttribute("rid", rid); //$NON-NLS-1$
        session.m_Channel.post(outcome);
        log(1, "delivered " + rid + ": " + Xml.name(outcome)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Calls a server request handler of the client over the update channel and waits for its
     * reply, releasing the server meanwhile. Returns the reply's content, or null.
     */
    Element upcall(Session session, String handler, Element payload) throws CoreFault
    {
        String rid = "U" + m_NextId.getAndIncrement(); //$NON-NLS-1$
        Element request = Xml.root("request"); //$NON-NLS-1$
        request.setAttribute("rid", rid); //$NON-NLS-1$
        request.setAttribute("handler", handler); //$NON-NLS-1$
        Xml.copy(request, payload);
        session.m_Channel.post(request);
        log(1, "asked the client's " + handler + " handler (" + rid + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String accepted = RID.get();
        long end = System.currentTimeMillis() + 60000;
        while (true)
        {
            Element reply = session.m_Channel.takeReply(rid);
            if (reply != null)
                return Xml.first(reply);
            if (accepted != null && session.m_Channel.isCancelled(accepted))
                throw new CoreFault(Codes.CANCELED_TRANSFORMATION, "the request was cancelled", accepted); //$NON-NLS-1$
            if (!session.m_Channel.isOpen() || System.currentTimeMillis() > end)
                throw new CoreFault(Codes.INVALID_CLIENT_UPCALL_RESPONSE, "the client did not answer the " + handler + " request"); //$NON-NLS-1$ //$NON-NLS-2$
            try
            {
                wait(200);
            }
            catch (InterruptedException e)
            {
                throw new CoreFault(Codes.INVALID_CLIENT_UPCALL_RESPONSE, "interrupted"); //$NON-NLS-1$
            }
        }
    }

    /** Asks the client, in the background, for the models related to a model it opened. */
    private void askRelatedModels(Session session, String url)
    {
        Thread worker = new Thread(() -> {
            synchronized (this)
            {
                try
                {
                    relatedModels(session, url);
                }
                catch (CoreFault e)
                {
                    log(1, "no related models for " + url + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }, "related " + url); //$NON-NLS-1$
        worker.setDaemon(true);
        worker.start();
    }

    /** The URLs related to a model, as the client's get-related-URLs handler answers them. */
    private List<String> relatedModels(Session session, String url) throws CoreFault
    {
        List<String> urls = session.m_Related.get(url);
        if (urls == null)
        {
            Element ask = Xml.root("getrelatedurls"); //$NON-NLS-1$
            ask.setAttribute("url", url); //$NON-NLS-1$
            ask.setAttribute("mask", "111"); // feature, family and variant models, as bits //$NON-NLS-1$ //$NON-NLS-2$
            Element answer = upcall(session, "getrelatedurls", ask); //$NON-NLS-1$
            urls = new ArrayList<String>();
            if (answer != null)
            {
                for (Element each : Xml.children(answer, "url")) //$NON-NLS-1$
                    urls.add(Xml.text(each).trim());
            }
            session.m_Related.put(url, urls);
            log(1, "models related to " + url + ": " + urls); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return urls;
    }

    private Reply dispatch(String method, Element request, Session session, String sid, Element command)
    {
        Reply reply = new Reply();
        try
        {
            if (sid.length() > 0 && session == null)
                throw new CoreFault(Codes.INVALID_SESSION_ID, "unknown session " + sid); //$NON-NLS-1$
            if (command == null)
                throw new CoreFault(Codes.NO_COMMAND, "empty request"); //$NON-NLS-1$
            switch (method)
            {
                case "session": session(session, command, reply); break; //$NON-NLS-1$
                case "modeling": requireSession(session); m_Models.handle(session, command, reply); break; //$NON-NLS-1$
                case "evaluate": requireSession(session); m_Evaluator.handle(session, command, reply); break; //$NON-NLS-1$
                case "transform": requireSession(session); m_Transformer.handle(session, command, reply); break; //$NON-NLS-1$
                case "update": requireSession(session); session.m_Channel.poll(this, request, reply); break; //$NON-NLS-1$
                default: throw new CoreFault(Codes.INVALID_REQUEST, "unknown method " + method); //$NON-NLS-1$
            }
        }
        catch (CoreFault e)
        {
            log(1, "failed: " + e.getMessage()); //$NON-NLS-1$
            reply = new Reply();
            reply.fail(e.m_Code, e.getMessage(), e.m_Details);
        }
        catch (RuntimeException e)
        {
            log(1, "failed: " + e); //$NON-NLS-1$
            reply = new Reply();
            reply.fail(256, "internal error", String.valueOf(e)); //$NON-NLS-1$
        }
        return reply;
    }

    private static void requireSession(Session session) throws CoreFault
    {
        if (session == null)
            throw new CoreFault(Codes.NO_SESSION_ID, "no session"); //$NON-NLS-1$
    }

    private void session(Session session, Element command, Reply reply) throws CoreFault
    {
        String name = Xml.name(command);
        switch (name)
        {
            case "getproperty": //$NON-NLS-1$
            case "setproperty": //$NON-NLS-1$
                properties(session, command, reply, "setproperty".equals(name)); //$NON-NLS-1$
                break;
            case "sessionopen": //$NON-NLS-1$
            {
                Element auth = Xml.child(command, "auth"); //$NON-NLS-1$
                if (auth == null || !"anonymous".equals(auth.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$
                    throw new CoreFault(Codes.INVALID_AUTHENTICATION_TYPE, "login type not supported"); //$NON-NLS-1$
                Session created = new Session("S" + m_NextId.getAndIncrement()); //$NON-NLS-1$
                m_Sessions.put(created.m_Id, created);
                m_EverOpened = true;
                log(1, "session " + created.m_Id + " opened for " + auth.getAttribute("username")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Element element = Xml.add(reply.result(), "session"); //$NON-NLS-1$
                element.setAttribute("id", created.m_Id); //$NON-NLS-1$
                addServerInfo(element, "started"); //$NON-NLS-1$
                break;
            }
            case "sessionclose": //$NON-NLS-1$
                requireSession(session);
                m_Sessions.remove(session.m_Id);
                session.m_Channel.close();
                m_Models.closeSession(session);
                log(1, "session " + session.m_Id + " closed"); //$NON-NLS-1$ //$NON-NLS-2$
                Xml.add(reply.result(), "sessionclose"); //$NON-NLS-1$
                break;
            case "updateservice": //$NON-NLS-1$
            {
                requireSession(session);
                String mode = command.getAttribute("mode"); //$NON-NLS-1$
                boolean async = "asynchronous".equals(mode); //$NON-NLS-1$
                if (async && !m_Async)
                    throw new CoreFault(Codes.INVALID_UPDATE_MODE, "asynchronous mode is not offered"); //$NON-NLS-1$
                if (async)
                    session.m_Channel.open();
                else
                    session.m_Channel.close();
                Element service = Xml.add(reply.result(), "service"); //$NON-NLS-1$
                service.setAttribute("mode", async ? "asynchronous" : "synchronous"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                addServerInfo(service, async ? "started" : "stoped"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            }
            default:
                requireSession(session);
                m_Projects.handle(session, command, reply);
        }
    }

    private void properties(Session session, Element command, Reply reply, boolean set)
    {
        Element result = reply.result();
        for (Element property : Xml.children(command, "property")) //$NON-NLS-1$
        {
            String name = property.getAttribute("name"); //$NON-NLS-1$
            String value = set ? Xml.text(property) : property(session, name);
            if (set && session != null)
                session.m_Properties.put(name, value);
            // An unknown property is left out of the answer.
            if (value != null)
                Xml.add(result, "property", value).setAttribute("name", name); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * The URL of a model that a request names without one: asks the client for the models related
     * to the variant model, over the update channel. Null without an open channel.
     */
    String relatedUrl(Session session, Evaluator.Input input, String mid) throws CoreFault
    {
        Models.OpenModel vdm = m_Models.find(input.m_Vdm);
        String vdmUrl = input.m_Properties.containsKey(input.m_Vdm) ? input.m_Properties.get(input.m_Vdm).get("url") : null; //$NON-NLS-1$
        if (vdmUrl == null && vdm != null)
            vdmUrl = vdm.m_Url;
        if (session == null || !session.m_Channel.isOpen() || vdmUrl == null)
            return null;
        for (String url : relatedModels(session, vdmUrl))
        {
            try
            {
                if (mid.equals(Xml.attr(m_Models.read(url).getDocumentElement(), "id"))) //$NON-NLS-1$
                    return url;
            }
            catch (CoreFault e)
            {
                // Not a model that can be read: not the one looked for.
            }
        }
        return null;
    }

    /**
     * Runs the client-side modules of a transform through the update channel, and returns their
     * names. Without an open channel none runs.
     */
    List<String> clientModules(Session session, Element transform, String mid, Map<String, String> properties,
        Element variant, File output) throws CoreFault
    {
        List<String> names = new ArrayList<String>();
        List<Element> modules = Transformer.clientModuleInstances(transform);
        if (modules.isEmpty())
            return names;
        if (session == null || !session.m_Channel.isOpen())
        {
            log(1, "client modules of " + mid + " skipped: no update channel"); //$NON-NLS-1$ //$NON-NLS-2$
            return names;
        }
        Element resultmodel = Xml.root("resultmodel"); //$NON-NLS-1$
        Document doc = resultmodel.getOwnerDocument();
        Element copy = (Element)Xml.copy(resultmodel, variant);
        Element consulmodels = Xml.child(copy, "consulmodels"); //$NON-NLS-1$
        if (consulmodels == null)
            consulmodels = Xml.add(copy, "consulmodels"); //$NON-NLS-1$
        Models.OpenModel vdm = m_Models.find(mid);
        if (vdm != null)
            Xml.copy(consulmodels, vdm.root());
        Element environment = Xml.child(transform, "environment"); //$NON-NLS-1$
        String transformId = "T" + m_NextId.getAndIncrement(); //$NON-NLS-1$
        int instance = 0;
        for (Element module : modules)
        {
            String moduleId = module.getAttribute("tname"); //$NON-NLS-1$
            String instanceId = transformId + "." + ++instance; //$NON-NLS-1$
            for (String state : new String[] { "init", "work", "done" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {
                Element request = doc.createElement("transformrequest"); //$NON-NLS-1$
                request.setAttribute("transformid", transformId); //$NON-NLS-1$
                request.setAttribute("state", state); //$NON-NLS-1$
                request.setAttribute("instance", instanceId); //$NON-NLS-1$
                request.setAttribute("id", moduleId); //$NON-NLS-1$
                request.setAttribute("name", module.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
                if ("init".equals(state)) //$NON-NLS-1$
                {
                    Element parameters = Xml.add(request, "parameters"); //$NON-NLS-1$
                    for (Element parameter : Xml.children(module, "parameter")) //$NON-NLS-1$
                        Xml.add(parameters, "parameter", Xml.text(parameter)).setAttribute("name", parameter.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    Element variables = Xml.add(request, "variables"); //$NON-NLS-1$
                    if (environment != null)
                    {
                        for (Element property : Xml.children(environment, "property")) //$NON-NLS-1$
                            Xml.add(variables, "variable", Xml.text(property)).setAttribute("name", property.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                    Xml.add(variables, "variable", output.getPath()).setAttribute("name", "output"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    Xml.copy(request, resultmodel);
                }
                Element status = upcall(session, "clienttransform", request); //$NON-NLS-1$
                String result = status == null ? "" : status.getAttribute("status"); //$NON-NLS-1$ //$NON-NLS-2$
                if (!"ok".equals(result) && !"true".equals(properties.get("ignore_transmod_errors"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    throw new CoreFault(Codes.FAILED_TRANSFORMATION, "the client module " + moduleId + " failed in " + state, //$NON-NLS-1$ //$NON-NLS-2$
                        status == null ? "" : Xml.text(status)); //$NON-NLS-1$
            }
            names.add(moduleId);
        }
        return names;
    }

    private String property(Session session, String name)
    {
        switch (name)
        {
            case "server logins": return "anonymous"; //$NON-NLS-1$ //$NON-NLS-2$
            case "update modes": return m_Async ? "synchronous,asynchronous" : "synchronous"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            case "modeling core": //$NON-NLS-1$
            case "evaluation core": //$NON-NLS-1$
            case "transformation core": return "true"; //$NON-NLS-1$ //$NON-NLS-2$
            case "module list": return m_Transformer.moduleList(); //$NON-NLS-1$
            case "type model": return TypeModelData.text(); //$NON-NLS-1$
            default: return session != null ? session.m_Properties.get(name) : null;
        }
    }
}
