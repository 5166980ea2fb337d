package coreserver;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The folder-backed project store of the stand-in core server (see CoreServer). Each project is a
 * folder {@code <root>/<id>} with an index.xml, which is the project's entry in the project list
 * (its revision tree included), and one folder per revision under rev/, holding the project model
 * (project.xml) and its models (models/<model id>.xml). A project model is a consulmodel of type
 * ps:project whose elements are the project's entries. Model URLs of the form
 * {@code pvrm:/<project id>/<entry id>[#<revision>]} name the project's models.
 */
final class Projects
{
    static final String HEAD = "HEAD"; //$NON-NLS-1$
    private static final String NS = "http://www.pure-systems.com/consul/model"; //$NON-NLS-1$

    private final CoreServer m_Server;
    private final File m_Root;

    Projects(CoreServer server, File root)
    {
        m_Server = server;
        m_Root = root;
    }

    //--------------------------------------------------------------------------
    // Requests

    synchronized void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        String name = Xml.name(command);
        switch (name)
        {
            case "getprojectlist": //$NON-NLS-1$
            {
                Element list = Xml.add(reply.result(), "projectlist"); //$NON-NLS-1$
                File[] folders = m_Root.listFiles(f -> new File(f, "index.xml").isFile()); //$NON-NLS-1$
                if (folders != null)
                {
                    java.util.Arrays.sort(folders);
                    for (File folder : folders)
                        Xml.copy(list, index(folder.getName()).getDocumentElement());
                }
                break;
            }
            case "createproject": create(command, reply); break; //$NON-NLS-1$
            case "openproject": //$NON-NLS-1$
            {
                String pid = Models.required(command, "id"); //$NON-NLS-1$
                File file = projectFile(pid, revision(pid, command.getAttribute("revision"))); //$NON-NLS-1$
                Models.OpenModel model = m_Server.m_Models.openFile("pvrm:/" + pid, file); //$NON-NLS-1$
                Xml.copy(reply.result(), model.root());
                break;
            }
            case "closeproject": //$NON-NLS-1$
            {
                String pid = Models.required(command, "id"); //$NON-NLS-1$
                index(pid);
                m_Server.m_Models.close(pid);
                reply.result();
                break;
            }
            case "deleteproject": delete(Models.required(command, "id"), command.getAttribute("revision"), reply); break; //$NON-NLS-1$ //$NON-NLS-2$
            case "createprojectrevision": revision(command); reply.result(); break; //$NON-NLS-1$
            case "cmdlist": //$NON-NLS-1$
                for (Element child : Xml.children(command))
                {
                    if (!"createprojectrevision".equals(Xml.name(child))) //$NON-NLS-1$
                        throw new CoreFault(Codes.NO_COMMAND, "unknown project command " + Xml.name(child)); //$NON-NLS-1$
                    revision(child);
                }
                reply.result();
                break;
            default:
                throw new CoreFault(Codes.NO_COMMAND, "unknown session command " + name); //$NON-NLS-1$
        }
    }

    private void create(Element command, Reply reply) throws CoreFault
    {
        String name = Models.required(command, "name"); //$NON-NLS-1$
        Element descNode = Xml.child(command, "desc"); //$NON-NLS-1$
        String pid = "prj-" + UUID.randomUUID(); //$NON-NLS-1$

        Element project = Xml.root("project"); //$NON-NLS-1$
        Document index = project.getOwnerDocument();
        project.setAttribute("id", pid); //$NON-NLS-1$
        project.setAttribute("name", name); //$NON-NLS-1$
        if (descNode != null)
            Xml.add(project, "desc", Xml.text(descNode)); //$NON-NLS-1$
        Element head = Xml.add(project, "revision"); //$NON-NLS-1$
        head.setAttribute("name", HEAD); //$NON-NLS-1$
        head.setAttribute("type", "branch"); //$NON-NLS-1$ //$NON-NLS-2$

        Document model = Xml.newDocument();
        Element root = element(model, "consulmodel", pid); //$NON-NLS-1$
        model.appendChild(root);
        root.setAttributeNS(NS, "cm:version", "1.5"); //$NON-NLS-1$ //$NON-NLS-2$
        root.setAttributeNS(NS, "cm:type", "ps:project"); //$NON-NLS-1$ //$NON-NLS-2$
        Element properties = add(add(root, "head", null), "properties", null); //$NON-NLS-1$ //$NON-NLS-2$
        Element property = add(properties, "property", pid + "_name"); //$NON-NLS-1$ //$NON-NLS-2$
        property.setAttributeNS(NS, "cm:name", "ps:name"); //$NON-NLS-1$ //$NON-NLS-2$
        property.setAttributeNS(NS, "cm:type", "ps:string"); //$NON-NLS-1$ //$NON-NLS-2$
        add(property, "constant", pid + "_name_c").setTextContent(name); //$NON-NLS-1$ //$NON-NLS-2$
        Element elements = add(root, "elements", null); //$NON-NLS-1$
        elements.setAttributeNS(NS, "cm:rootid", pid + "_root"); //$NON-NLS-1$ //$NON-NLS-2$
        Element entry = add(elements, "element", pid + "_root"); //$NON-NLS-1$ //$NON-NLS-2$
        entry.setAttributeNS(NS, "cm:class", "ps:component"); //$NON-NLS-1$ //$NON-NLS-2$
        entry.setAttributeNS(NS, "cm:type", "ps:project"); //$NON-NLS-1$ //$NON-NLS-2$
        vname(entry, name);

        File file = projectFile(pid, HEAD);
        file.getParentFile().mkdirs();
        Models.write(index, indexFile(pid), true);
        Models.write(model, file, true);
        m_Server.log(1, "created project " + pid + " (" + name + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Xml.copy(reply.result(), root);
    }

    private void delete(String pid, String revision, Reply reply) throws CoreFault
    {
        Document index = index(pid);
        m_Server.m_Models.close(pid);
        if (revision.length() == 0 || HEAD.equals(revision))
            deleteTree(folder(pid).toPath());
        else
        {
            Element node = revisionNode(index.getDocumentElement(), revision);
            if (node == null)
                throw new CoreFault(Codes.NO_PROJECT, "the project " + pid + " has no revision " + revision); //$NON-NLS-1$ //$NON-NLS-2$
            node.getParentNode().removeChild(node);
            Models.write(index, indexFile(pid), true);
            deleteTree(revisionFolder(pid, revision).toPath());
        }
        m_Server.log(1, "deleted project " + pid + " " + revision); //$NON-NLS-1$ //$NON-NLS-2$
        reply.result();
    }

    /** Creates a version or branch: a copy of the current revision, below it in the tree. */
    private void revision(Element command) throws CoreFault
    {
        String pid = Models.required(command, "pid"); //$NON-NLS-1$
        String newRevision = Models.required(command, "newrev"); //$NON-NLS-1$
        String type = command.getAttribute("type"); //$NON-NLS-1$
        if (!"version".equals(type) && !"branch".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
            throw new CoreFault(Codes.INVALID_COMMAND_ATTRIBUTE, "the revision type " + type + " is unknown"); //$NON-NLS-1$ //$NON-NLS-2$
        Document index = index(pid);
        String current = revision(pid, command.getAttribute("currev")); //$NON-NLS-1$
        if (revisionNode(index.getDocumentElement(), newRevision) != null)
            throw new CoreFault(Codes.FOUND_REVISION_TWICE, "the project " + pid + " has a revision " + newRevision); //$NON-NLS-1$ //$NON-NLS-2$
        Element node = Xml.add(revisionNode(index.getDocumentElement(), current), "revision"); //$NON-NLS-1$
        node.setAttribute("name", newRevision); //$NON-NLS-1$
        node.setAttribute("type", type); //$NON-NLS-1$
        copyTree(revisionFolder(pid, current).toPath(), revisionFolder(pid, newRevision).toPath());
        Models.write(index, indexFile(pid), true);
        m_Server.log(1, "project " + pid + ": " + type + " " + newRevision + " of " + current); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    //--------------------------------------------------------------------------
    // Models of projects

    static boolean isProjectUrl(String url)
    {
        return url.startsWith("pvrm:"); //$NON-NLS-1$
    }

    /** The file of a project model that a pvrm URL names, or null for another URL. */
    synchronized File fileOf(String url) throws CoreFault
    {
        if (!isProjectUrl(url))
            return null;
        String[] parts = parts(url);
        String pid = parts[0];
        String revision = revision(pid, parts[parts.length - 1]);
        return parts.length < 3 ? projectFile(pid, revision)
            : new File(new File(revisionFolder(pid, revision), "models"), parts[parts.length - 2] + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Stores a new model below the entry that a pvrm URL names: adds its entry to the project model
     * and reports the change as updates of the project. Returns the model's file.
     */
    synchronized File addModel(String url, Document doc, Reply reply) throws CoreFault
    {
        String[] parts = parts(url);
        String pid = parts[0];
        String revision = revision(pid, parts[parts.length - 1]);
        String parent = parts.length < 3 ? null : parts[parts.length - 2];
        Element model = doc.getDocumentElement();
        String mid = Xml.attr(model, "id"); //$NON-NLS-1$

        Models.OpenModel project = m_Server.m_Models.openFile("pvrm:/" + pid, projectFile(pid, revision)); //$NON-NLS-1$
        Document before = (Document)project.m_Doc.cloneNode(true);
        Element elements = Xml.child(project.root(), "elements"); //$NON-NLS-1$
        if (parent == null)
            parent = Xml.attr(elements, "rootid"); //$NON-NLS-1$
        Element parentEntry = Xml.byId(elements, parent);
        if (parentEntry == null)
            throw new CoreFault(Codes.MISSING_ELEMENT, "the project " + pid + " has no entry " + parent); //$NON-NLS-1$ //$NON-NLS-2$
        if (Xml.byId(elements, mid) == null)
        {
            Element entry = add(elements, "element", mid); //$NON-NLS-1$
            entry.setAttributeNS(NS, "cm:class", "ps:component"); //$NON-NLS-1$ //$NON-NLS-2$
            entry.setAttributeNS(NS, "cm:type", "psprj:model"); //$NON-NLS-1$ //$NON-NLS-2$
            relation(entry, "ps:parents", "ps:parent", parent); //$NON-NLS-1$ //$NON-NLS-2$
            Element property = add(add(entry, "properties", null), "property", mid + "_type"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            property.setAttributeNS(NS, "cm:name", "type"); //$NON-NLS-1$ //$NON-NLS-2$
            property.setAttributeNS(NS, "cm:type", "ps:string"); //$NON-NLS-1$ //$NON-NLS-2$
            add(property, "constant", mid + "_type_c").setTextContent(Xml.attr(model, "type")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            vname(entry, Models.modelName(model));
            relation(parentEntry, "ps:children", "ps:children", mid); //$NON-NLS-1$ //$NON-NLS-2$
            saved(project, before, reply);
        }
        File file = new File(new File(revisionFolder(pid, revision), "models"), mid + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
        file.getParentFile().mkdirs();
        return file;
    }

    /** Drops the entry of a deleted project model, and reports the change. */
    synchronized void removeModel(String url, Reply reply) throws CoreFault
    {
        String[] parts = parts(url);
        String pid = parts[0];
        if (parts.length < 3)
            return;
        String mid = parts[parts.length - 2];
        Models.OpenModel project = m_Server.m_Models.openFile("pvrm:/" + pid, projectFile(pid, revision(pid, parts[parts.length - 1]))); //$NON-NLS-1$
        Document before = (Document)project.m_Doc.cloneNode(true);
        Element elements = Xml.child(project.root(), "elements"); //$NON-NLS-1$
        Element entry = Xml.byId(elements, mid);
        if (entry == null)
            return;
        elements.removeChild(entry);
        for (Element target : Xml.descendants(elements, "target")) //$NON-NLS-1$
        {
            if (mid.equals(Problems.localElement(pid, Xml.text(target).trim())))
                target.getParentNode().removeChild(target);
        }
        saved(project, before, reply);
    }

    /** Writes a changed project model and reports its changes; other models are left alone. */
    synchronized void saved(Models.OpenModel model, Document before, Reply reply) throws CoreFault
    {
        if (!"ps:project".equals(Xml.attr(model.root(), "type"))) //$NON-NLS-1$ //$NON-NLS-2$
            return;
        Models.write(model.m_Doc, model.m_File, true);
        if (reply != null)
            m_Server.m_Models.report(model, before, reply);
    }

    //--------------------------------------------------------------------------
    // Store

    /** Project id, the path's further parts, and the revision ("" when none) as the last part. */
    private static String[] parts(String url) throws CoreFault
    {
        try
        {
            URI uri = new URI(url);
            String path = uri.getPath() == null ? "" : uri.getPath(); //$NON-NLS-1$
            String[] segments = path.replaceFirst("^/+", "").split("/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            String[] parts = new String[segments.length + 1];
            System.arraycopy(segments, 0, parts, 0, segments.length);
            parts[segments.length] = uri.getFragment() == null ? "" : uri.getFragment(); //$NON-NLS-1$
            if (parts[0].length() == 0)
                throw new CoreFault(Codes.INVALID_MODEL_URL, "the URL names no project: " + url); //$NON-NLS-1$
            return parts;
        }
        catch (URISyntaxException e)
        {
            throw new CoreFault(Codes.INVALID_MODEL_URL, "invalid project URL " + url); //$NON-NLS-1$
        }
    }

    private File folder(String pid)
    {
        return new File(m_Root, URLEncoder.encode(pid, StandardCharsets.UTF_8));
    }

    private File revisionFolder(String pid, String revision)
    {
        return new File(new File(folder(pid), "rev"), URLEncoder.encode(revision, StandardCharsets.UTF_8)); //$NON-NLS-1$
    }

    private File projectFile(String pid, String revision)
    {
        return new File(revisionFolder(pid, revision), "project.xml"); //$NON-NLS-1$
    }

    private File indexFile(String pid)
    {
        return new File(folder(pid), "index.xml"); //$NON-NLS-1$
    }

    /** The index of a project: an unknown project id gives a fault. */
    private Document index(String pid) throws CoreFault
    {
        File file = indexFile(pid);
        if (!file.isFile())
            throw new CoreFault(Codes.NO_PROJECT, "there is no project " + pid); //$NON-NLS-1$
        try
        {
            Document doc = Xml.parse(file);
            Models.stripLayout(doc.getDocumentElement());
            return doc;
        }
        catch (IOException | org.xml.sax.SAXException e)
        {
            throw new CoreFault(Codes.READ_FILE, "the project index cannot be read", pid); //$NON-NLS-1$
        }
    }

    /** A revision of a project that exists; "" stands for HEAD. */
    private String revision(String pid, String revision) throws CoreFault
    {
        String name = revision == null || revision.length() == 0 ? HEAD : revision;
        if (revisionNode(index(pid).getDocumentElement(), name) == null)
            throw new CoreFault(Codes.NO_PROJECT, "the project " + pid + " has no revision " + name); //$NON-NLS-1$ //$NON-NLS-2$
        return name;
    }

    private static Element revisionNode(Element parent, String name)
    {
        for (Element node : Xml.descendants(parent, "revision")) //$NON-NLS-1$
        {
            if (name.equals(node.getAttribute("name"))) //$NON-NLS-1$
                return node;
        }
        return null;
    }

    private static void copyTree(Path from, Path to) throws CoreFault
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (Path path : (Iterable<Path>)paths::iterator)
            {
                Path target = to.resolve(from.relativize(path));
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (IOException e)
        {
            throw new CoreFault(Codes.WRITE_FILE, "the revision cannot be copied", e.getMessage()); //$NON-NLS-1$
        }
    }

    private static void deleteTree(Path root) throws CoreFault
    {
        if (!Files.exists(root))
            return;
        try (Stream<Path> paths = Files.walk(root))
        {
            for (Path path : (Iterable<Path>)paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(path);
        }
        catch (IOException e)
        {
            throw new CoreFault(Codes.UNLINK_FILE, "the project cannot be deleted", e.getMessage()); //$NON-NLS-1$
        }
    }

    //--------------------------------------------------------------------------
    // Project model elements

    private static Element element(Document doc, String name, String id)
    {
        Element element = doc.createElementNS(NS, "cm:" + name); //$NON-NLS-1$
        if (id != null)
            element.setAttributeNS(NS, "cm:id", id); //$NON-NLS-1$
        return element;
    }

    private static Element add(Element parent, String name, String id)
    {
        Element element = element(parent.getOwnerDocument(), name, id);
        parent.appendChild(element);
        return element;
    }

    private static void vname(Element entry, String name)
    {
        Element mimedesc = add(add(entry, "vname", null), "mimedesc", Xml.attr(entry, "id") + "_vname"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mimedesc.setAttributeNS(NS, "cm:mimetype", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
        mimedesc.setAttributeNS(NS, "cm:encoding", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
        mimedesc.setTextContent(name);
    }

    /** Adds a target "./id" to the entry's relation of the class, creating the relation. */
    private static void relation(Element entry, String klass, String type, String id)
    {
        Element relations = null;
        for (Element candidate : Xml.children(entry, "relations")) //$NON-NLS-1$
        {
            if (klass.equals(Xml.attr(candidate, "class"))) //$NON-NLS-1$
                relations = candidate;
        }
        String eid = Xml.attr(entry, "id"); //$NON-NLS-1$
        if (relations == null)
        {
            relations = element(entry.getOwnerDocument(), "relations", eid + "_" + klass); //$NON-NLS-1$ //$NON-NLS-2$
            relations.setAttributeNS(NS, "cm:class", klass); //$NON-NLS-1$
            entry.insertBefore(relations, entry.getFirstChild());
        }
        Element relation = Xml.child(relations, "relation"); //$NON-NLS-1$
        if (relation == null)
        {
            relation = add(relations, "relation", eid + "_" + type); //$NON-NLS-1$ //$NON-NLS-2$
            relation.setAttributeNS(NS, "cm:type", type); //$NON-NLS-1$
        }
        add(relation, "target", eid + "_" + id).setTextContent("./" + id); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
