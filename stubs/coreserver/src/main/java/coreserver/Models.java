package coreserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The modeling requests of the stand-in core server (see CoreServer). It keeps a copy of each
 * open model, applies whole-object edits to it, reports each change back as an update, keeps the
 * previous copies for undo and redo, and writes the copy back on save.
 */
final class Models
{
    static final int ELEMENT_ADDED = 260;
    static final int ELEMENT_REMOVED = 261;
    static final int ELEMENT_CHANGED = 262;
    static final int RESTSET_ADDED = 263;
    static final int RESTSET_REMOVED = 264;
    static final int RESTSET_CHANGED = 265;
    static final int HEAD_CHANGED = 266;

    private final CoreServer m_Server;

    /** An open model: its file, its current copy, and the copies before and after it. */
    static final class OpenModel
    {
        final String m_Id;
        final String m_Url;
        final File m_File;
        Document m_Doc;
        final Deque<Document> m_Undo = new ArrayDeque<Document>();
        final Deque<Document> m_Redo = new ArrayDeque<Document>();
        /** Counts the changes, for the change ticket that each update carries. */
        int m_Changes = 0;

        OpenModel(String id, String url, File file, Document doc)
        {
            m_Id = id;
            m_Url = url;
            m_File = file;
            m_Doc = doc;
        }

        Element root()
        {
            return m_Doc.getDocumentElement();
        }
    }

    /** Open models by model id. */
    private final Map<String, OpenModel> m_Open = new LinkedHashMap<String, OpenModel>();

    Models(CoreServer server)
    {
        m_Server = server;
    }

    synchronized void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        String name = Xml.name(command);
        switch (name)
        {
            case "openmodel": open(command, reply); break; //$NON-NLS-1$
            case "closemodel": close(required(command, "mid")); reply.result(); break; //$NON-NLS-1$ //$NON-NLS-2$
            case "savemodel": save(model(required(command, "mid")), "true".equals(command.getAttribute("formated"))); reply.result(); break; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            case "createmodel": //$NON-NLS-1$
            case "importmodel": create(command, reply); break; //$NON-NLS-1$
            case "exportmodel": Xml.copy(reply.result(), read(required(command, "url")).getDocumentElement()); break; //$NON-NLS-1$ //$NON-NLS-2$
            case "deletemodel": delete(required(command, "url"), reply); break; //$NON-NLS-1$ //$NON-NLS-2$
            case "cmdlist": commands(command, reply); break; //$NON-NLS-1$
            case "undo": //$NON-NLS-1$
            case "redo": undoRedo(command, reply, "undo".equals(name)); break; //$NON-NLS-1$
            default: throw new CoreFault(Codes.NO_COMMAND, "the modeling command " + name //$NON-NLS-1$
                + " is beyond this stand-in; it applies whole objects only"); //$NON-NLS-1$
        }
    }

    /** Drops nothing: open models are shared by all sessions of this server. */
    void closeSession(CoreServer.Session session)
    {
    }

    /** The copy of an open model, or null. */
    synchronized OpenModel find(String mid)
    {
        return m_Open.get(mid);
    }

    private OpenModel model(String mid) throws CoreFault
    {
        OpenModel model = m_Open.get(mid);
        if (model == null)
            throw new CoreFault(Codes.NO_MODEL, "the model " + mid + " is not open"); //$NON-NLS-1$ //$NON-NLS-2$
        return model;
    }

    static String required(Element command, String attribute) throws CoreFault
    {
        String value = command.getAttribute(attribute);
        if (value.length() == 0)
            throw new CoreFault(Codes.MISSING_COMMAND_ATTRIBUTE, Xml.name(command) + " needs " + attribute); //$NON-NLS-1$
        return value;
    }

    //--------------------------------------------------------------------------
    // Files

    /** The file that a model URL names: a file URL, or a model of a project in the store. */
    File fileOf(String url) throws CoreFault
    {
        if (url.startsWith("file:")) //$NON-NLS-1$
        {
            try
            {
                return new File(new URI(url));
            }
            catch (URISyntaxException | IllegalArgumentException e)
            {
                try
                {
                    return new File(URLDecoder.decode(new URL(url).getPath(), StandardCharsets.UTF_8));
                }
                catch (IOException e2)
                {
                    throw new CoreFault(Codes.INVALID_MODEL_URL, "invalid model URL " + url); //$NON-NLS-1$
                }
            }
        }
        File file = m_Server.m_Projects.fileOf(url);
        if (file == null)
            throw new CoreFault(Codes.INVALID_MODEL_URL, "invalid model URL " + url); //$NON-NLS-1$
        return file;
    }

    /** Reads a model file: a missing file or one that is no model gives a fault. */
    Document read(String url) throws CoreFault
    {
        return read(fileOf(url), url);
    }

    static Document read(File file, String url) throws CoreFault
    {
        if (!file.isFile())
            throw new CoreFault(Codes.FILE_NOT_EXIST, "the model file does not exist", url); //$NON-NLS-1$
        try
        {
            return checked(Xml.parse(file), url);
        }
        catch (IOException | SAXException e)
        {
            throw new CoreFault(Codes.INVALID_MODEL, "the model file cannot be read", url + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Parses model text: text that is no model gives a fault. */
    static Document parse(String text, String url) throws CoreFault
    {
        try
        {
            return checked(Xml.parse(text), url);
        }
        catch (IOException | SAXException e)
        {
            throw new CoreFault(Codes.INVALID_MODEL, "the model text cannot be read", url + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static Document checked(Document doc, String url) throws CoreFault
    {
        Element root = doc.getDocumentElement();
        if (!"consulmodel".equals(Xml.name(root)) || Xml.attr(root, "id").length() == 0) //$NON-NLS-1$ //$NON-NLS-2$
            throw new CoreFault(Codes.INVALID_MODEL, "the file holds no model", url); //$NON-NLS-1$
        stripLayout(root);
        return doc;
    }

    /** Drops the whitespace between elements, so that the copy sends no layout as content. */
    static void stripLayout(Node node)
    {
        boolean hasElements = !Xml.children(node).isEmpty();
        Node child = node.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (hasElements && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
                node.removeChild(child);
            else if (child instanceof Element)
                stripLayout(child);
            child = next;
        }
    }

    static void write(Document doc, File file, boolean formatted) throws CoreFault
    {
        try (OutputStream out = new FileOutputStream(file))
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
            if (formatted)
            {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (IOException | TransformerException e)
        {
            throw new CoreFault(Codes.WRITE_FILE, "the model file cannot be written", file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    //--------------------------------------------------------------------------
    // Requests

    private void open(Element command, Reply reply) throws CoreFault
    {
        OpenModel model = open(required(command, "url"), command.getAttribute("type")); //$NON-NLS-1$ //$NON-NLS-2$
        Xml.copy(reply.result(), model.root());
        m_Server.m_Problems.check(this, model, reply);
    }

    /** Opens a model, or finds its open copy. */
    synchronized OpenModel open(String url, String type) throws CoreFault
    {
        return checkType(openFile(url, fileOf(url)), type, url);
    }

    /** Opens the model of a file, or finds its open copy. */
    synchronized OpenModel openFile(String url, File file) throws CoreFault
    {
        for (OpenModel model : m_Open.values())
        {
            if (model.m_File.getAbsoluteFile().equals(file.getAbsoluteFile()))
                return model;
        }
        Document doc = read(file, url);
        String id = Xml.attr(doc.getDocumentElement(), "id"); //$NON-NLS-1$
        OpenModel model = new OpenModel(id, url, file, doc);
        m_Open.put(id, model);
        m_Server.log(1, "opened model " + id + " from " + file); //$NON-NLS-1$ //$NON-NLS-2$
        return model;
    }

    /** Drops the copy of a model. */
    synchronized void close(String mid)
    {
        m_Open.remove(mid);
    }

    private static OpenModel checkType(OpenModel model, String type, String url) throws CoreFault
    {
        String actual = Xml.attr(model.root(), "type"); //$NON-NLS-1$
        if (type != null && type.length() > 0 && !type.equals(actual))
            throw new CoreFault(Codes.INVALID_MODEL_TYPE, "the model is of type " + actual + ", not " + type, url); //$NON-NLS-1$ //$NON-NLS-2$
        return model;
    }

    private void save(OpenModel model, boolean formatted) throws CoreFault
    {
        write(model.m_Doc, model.m_File, formatted);
        m_Server.log(1, "saved model " + model.m_Id + " to " + model.m_File); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void create(Element command, Reply reply) throws CoreFault
    {
        String url = required(command, "url"); //$NON-NLS-1$
        Document doc = parse(Xml.text(command), url);
        File file = Projects.isProjectUrl(url) ? m_Server.m_Projects.addModel(url, doc, reply) : fileOf(url);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        write(doc, file, true);
        m_Server.log(1, "created model " + file); //$NON-NLS-1$
        reply.result();
    }

    private void delete(String url, Reply reply) throws CoreFault
    {
        File file = fileOf(url);
        if (!file.isFile())
            throw new CoreFault(Codes.FILE_NOT_EXIST, "the model file does not exist", url); //$NON-NLS-1$
        if (!file.delete())
            throw new CoreFault(Codes.UNLINK_FILE, "the model file cannot be deleted", url); //$NON-NLS-1$
        m_Open.values().removeIf(model -> model.m_File.equals(file));
        if (Projects.isProjectUrl(url))
            m_Server.m_Projects.removeModel(url, reply);
        m_Server.log(1, "deleted model " + file); //$NON-NLS-1$
        reply.result();
    }

    /** A command list: model attributes, or whole-object edits of one model. */
    private void commands(Element cmdlist, Reply reply) throws CoreFault
    {
        Element result = reply.result();
        boolean continueOnError = "true".equals(cmdlist.getAttribute("continue")); //$NON-NLS-1$ //$NON-NLS-2$
        Map<OpenModel, Document> before = new LinkedHashMap<OpenModel, Document>();
        for (Element command : Xml.children(cmdlist))
        {
            String name = Xml.name(command);
            if ("getmodelattr".equals(name)) //$NON-NLS-1$
            {
                Element answer = Xml.add(result, "getmodelattr"); //$NON-NLS-1$
                answer.setAttribute("url", command.getAttribute("url")); //$NON-NLS-1$ //$NON-NLS-2$
                try
                {
                    modelInfo(answer, read(required(command, "url")).getDocumentElement()); //$NON-NLS-1$
                }
                catch (CoreFault e)
                {
                    if (!continueOnError)
                        throw e;
                }
                continue;
            }
            String mid = command.getAttribute("mid"); //$NON-NLS-1$
            if (mid.length() == 0)
                mid = cmdlist.getAttribute("mid"); //$NON-NLS-1$
            OpenModel model = model(mid);
            if (!before.containsKey(model))
                before.put(model, (Document)model.m_Doc.cloneNode(true));
            try
            {
                edit(model, command);
            }
            catch (CoreFault e)
            {
                // A command list is applied whole or not at all.
                for (Map.Entry<OpenModel, Document> entry : before.entrySet())
                    entry.getKey().m_Doc = entry.getValue();
                throw e;
            }
        }
        for (Map.Entry<OpenModel, Document> entry : before.entrySet())
        {
            OpenModel model = entry.getKey();
            model.m_Undo.push(entry.getValue());
            model.m_Redo.clear();
            report(model, entry.getValue(), reply);
            m_Server.m_Projects.saved(model, entry.getValue(), null);
        }
    }

    /** Appends the attributes of a model as a modelinfo element. */
    static void modelInfo(Element parent, Element root)
    {
        Element info = Xml.add(parent, "modelinfo"); //$NON-NLS-1$
        info.setAttribute("id", Xml.attr(root, "id")); //$NON-NLS-1$ //$NON-NLS-2$
        info.setAttribute("name", modelName(root)); //$NON-NLS-1$
        info.setAttribute("version", Xml.attr(root, "version")); //$NON-NLS-1$ //$NON-NLS-2$
        info.setAttribute("type", Xml.attr(root, "type")); //$NON-NLS-1$ //$NON-NLS-2$
        Element head = Xml.child(root, "head"); //$NON-NLS-1$
        if (head != null)
        {
            for (Element part : Xml.children(head))
                Xml.copy(info, part);
        }
    }

    /** The value of the model's ps:name head property, or "". */
    static String modelName(Element root)
    {
        Element head = Xml.child(root, "head"); //$NON-NLS-1$
        Element properties = head == null ? null : Xml.child(head, "properties"); //$NON-NLS-1$
        if (properties != null)
        {
            for (Element property : Xml.children(properties, "property")) //$NON-NLS-1$
            {
                Element constant = Xml.child(property, "constant"); //$NON-NLS-1$
                if ("ps:name".equals(Xml.attr(property, "name")) && constant != null) //$NON-NLS-1$ //$NON-NLS-2$
                    return Xml.text(constant);
            }
        }
        return ""; //$NON-NLS-1$
    }

    //--------------------------------------------------------------------------
    // Edits

    /** Applies one whole-object command to the copy of the model. */
    private static void edit(OpenModel model, Element command) throws CoreFault
    {
        Element root = model.root();
        String name = Xml.name(command);
        Element payload = Xml.first(command);
        switch (name)
        {
            case "addelement": //$NON-NLS-1$
                add(container(root, "elements"), payload(payload, name)); //$NON-NLS-1$
                break;
            case "removeelement": //$NON-NLS-1$
                remove(container(root, "elements"), required(command, "eid"), Codes.MISSING_ELEMENT); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case "addrestset": //$NON-NLS-1$
                add(container(root, "restrictions"), payload(payload, name)); //$NON-NLS-1$
                break;
            case "removerestset": //$NON-NLS-1$
                remove(container(root, "restrictions"), required(command, "rsid"), Codes.MISSING_RESTSET); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case "updateobject": //$NON-NLS-1$
            {
                String type = command.getAttribute("type"); //$NON-NLS-1$
                payload(payload, name);
                if ("element".equals(type)) //$NON-NLS-1$
                    replace(container(root, "elements"), required(command, "oid"), payload, Codes.MISSING_ELEMENT); //$NON-NLS-1$ //$NON-NLS-2$
                else if ("restset".equals(type)) //$NON-NLS-1$
                    replace(container(root, "restrictions"), required(command, "oid"), payload, Codes.MISSING_RESTSET); //$NON-NLS-1$ //$NON-NLS-2$
                else if ("head".equals(type)) //$NON-NLS-1$
                {
                    Element head = Xml.child(root, "head"); //$NON-NLS-1$
                    Node copy = model.m_Doc.importNode(payload, true);
                    if (head != null)
                        root.replaceChild(copy, head);
                    else
                        root.insertBefore(copy, root.getFirstChild());
                }
                else
                    throw new CoreFault(Codes.INVALID_COMMAND_ATTRIBUTE, "updateobject of type " + type //$NON-NLS-1$
                        + " is beyond this stand-in"); //$NON-NLS-1$
                break;
            }
            default:
                throw new CoreFault(Codes.NO_COMMAND, "the modeling command " + name //$NON-NLS-1$
                    + " is beyond this stand-in; it applies whole objects only"); //$NON-NLS-1$
        }
    }

    private static Element payload(Element payload, String command) throws CoreFault
    {
        if (payload == null)
            throw new CoreFault(Codes.NO_COMMAND, command + " carries no object"); //$NON-NLS-1$
        return payload;
    }

    /** The elements or restrictions container of a model, created when missing. */
    private static Element container(Element root, String name)
    {
        Element container = Xml.child(root, name);
        if (container == null)
        {
            container = root.getOwnerDocument().createElementNS(root.getNamespaceURI(),
                root.getPrefix() == null ? name : root.getPrefix() + ":" + name); //$NON-NLS-1$
            if ("restrictions".equals(name) && Xml.child(root, "elements") != null) //$NON-NLS-1$ //$NON-NLS-2$
                root.insertBefore(container, Xml.child(root, "elements")); //$NON-NLS-1$
            else
                root.appendChild(container);
        }
        return container;
    }

    private static void add(Element container, Element object) throws CoreFault
    {
        String id = Xml.attr(object, "id"); //$NON-NLS-1$
        if (Xml.byId(container, id) != null)
            throw new CoreFault(Codes.INVALID_COMMAND_ATTRIBUTE, "the object " + id + " exists already"); //$NON-NLS-1$ //$NON-NLS-2$
        Xml.copy(container, object);
    }

    private static void remove(Element container, String id, int code) throws CoreFault
    {
        Element old = Xml.byId(container, id);
        if (old == null)
            throw new CoreFault(code, "the object " + id + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        container.removeChild(old);
    }

    private static void replace(Element container, String id, Element object, int code) throws CoreFault
    {
        Element old = Xml.byId(container, id);
        if (old == null)
            throw new CoreFault(code, "the object " + id + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        container.replaceChild(container.getOwnerDocument().importNode(object, true), old);
    }

    //--------------------------------------------------------------------------
    // Undo and redo

    private void undoRedo(Element command, Reply reply, boolean undo) throws CoreFault
    {
        OpenModel model = model(required(command, "mid")); //$NON-NLS-1$
        String stepsText = command.getAttribute("steps"); //$NON-NLS-1$
        int steps = stepsText.length() == 0 ? 1 : Integer.parseInt(stepsText);
        Deque<Document> from = undo ? model.m_Undo : model.m_Redo;
        Deque<Document> to = undo ? model.m_Redo : model.m_Undo;
        if (steps > from.size())
            throw new CoreFault(Codes.INVALID_COMMAND_ATTRIBUTE, "only " + from.size() + " steps to " //$NON-NLS-1$ //$NON-NLS-2$
                + (undo ? "undo" : "redo")); //$NON-NLS-1$ //$NON-NLS-2$
        Document current = model.m_Doc;
        for (int i = 0; i < steps; i++)
        {
            to.push(model.m_Doc);
            model.m_Doc = from.pop();
        }
        reply.result();
        report(model, current, reply);
    }

    //--------------------------------------------------------------------------
    // Updates

    /**
     * Reports the difference between an earlier copy and the current copy of a model as one
     * update node: elements and restriction sets added, removed or changed, and the head.
     */
    void report(OpenModel model, Document before, Reply reply)
    {
        Element update = Xml.add(reply.updates(), "update"); //$NON-NLS-1$
        update.setAttribute("mid", model.m_Id); //$NON-NLS-1$
        update.setAttribute("undo", Integer.toString(model.m_Undo.size())); //$NON-NLS-1$
        update.setAttribute("redo", Integer.toString(model.m_Redo.size())); //$NON-NLS-1$
        update.setAttribute("changeticket", model.m_Id + "." + ++model.m_Changes); //$NON-NLS-1$ //$NON-NLS-2$
        Element oldRoot = before.getDocumentElement();
        Element newRoot = model.root();
        diff(update, Xml.child(oldRoot, "elements"), Xml.child(newRoot, "elements"), //$NON-NLS-1$ //$NON-NLS-2$
            ELEMENT_ADDED, ELEMENT_REMOVED, ELEMENT_CHANGED);
        diff(update, Xml.child(oldRoot, "restrictions"), Xml.child(newRoot, "restrictions"), //$NON-NLS-1$ //$NON-NLS-2$
            RESTSET_ADDED, RESTSET_REMOVED, RESTSET_CHANGED);
        Element oldHead = Xml.child(oldRoot, "head"); //$NON-NLS-1$
        Element newHead = Xml.child(newRoot, "head"); //$NON-NLS-1$
        if (newHead != null && (oldHead == null || !oldHead.isEqualNode(newHead)))
            Xml.copy(typed(update, HEAD_CHANGED, null), newHead);
        m_Server.m_Problems.check(this, model, reply);
    }

    private static void diff(Element update, Element before, Element after, int added, int removed, int changed)
    {
        Map<String, Element> old = byIds(before);
        Map<String, Element> now = byIds(after);
        for (String id : old.keySet())
        {
            if (!now.containsKey(id))
                typed(update, removed, id);
        }
        for (Map.Entry<String, Element> entry : now.entrySet())
        {
            Element was = old.get(entry.getKey());
            if (was == null)
                Xml.copy(typed(update, added, null), entry.getValue());
            else if (!was.isEqualNode(entry.getValue()))
                Xml.copy(typed(update, changed, entry.getKey()), entry.getValue());
        }
    }

    private static Map<String, Element> byIds(Element container)
    {
        Map<String, Element> res = new LinkedHashMap<String, Element>();
        if (container != null)
        {
            for (Element child : Xml.children(container))
                res.put(Xml.attr(child, "id"), child); //$NON-NLS-1$
        }
        return res;
    }

    private static Element typed(Element update, int type, String refid)
    {
        Element typed = Xml.add(update, "update"); //$NON-NLS-1$
        typed.setAttribute("type", Integer.toString(type)); //$NON-NLS-1$
        if (refid != null)
            typed.setAttribute("refid", refid); //$NON-NLS-1$
        return typed;
    }

    void log(String text)
    {
        m_Server.log(1, text);
    }

    /** All open models, for the lookups of evaluation and transformation. */
    synchronized List<OpenModel> all()
    {
        return new ArrayList<OpenModel>(m_Open.values());
    }

}
