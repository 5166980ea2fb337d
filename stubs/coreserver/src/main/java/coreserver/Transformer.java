package coreserver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The transformation of the stand-in core server (see CoreServer). It runs NO transformation
 * modules: for each transform it writes the variant result model (the one the client sent, or the
 * plain evaluation of the environment) into the environment's output directory, under the
 * variant's name. It honours the create and cleanup properties for that directory. Modules of the
 * module configuration that are not its own are client-side modules: it hands them to the client
 * over the update channel, when one is open.
 */
final class Transformer
{
    /** The one module this stand-in offers. */
    static final String RESULT_WRITER = "ps:resultwriter"; //$NON-NLS-1$

    private final CoreServer m_Server;

    Transformer(CoreServer server)
    {
        m_Server = server;
    }

    /** The module list property: the modules this stand-in offers. */
    String moduleList()
    {
        return "<modules><module name=\"" + RESULT_WRITER + "\" version=\"1.0\">" //$NON-NLS-1$ //$NON-NLS-2$
            + "<description>Writes the variant result model into the output directory.</description>" //$NON-NLS-1$
            + "<parameters><parameter name=\"filename\" type=\"ps:string\" optional=\"true\"/></parameters>" //$NON-NLS-1$
            + "</module></modules>"; //$NON-NLS-1$
    }

    void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        String name = Xml.name(command);
        if ("transform".equals(name)) //$NON-NLS-1$
        {
            transform(session, command, null, reply.result());
        }
        else if ("transformlist".equals(name)) //$NON-NLS-1$
        {
            Element list = Xml.add(reply.result(), "transformlist"); //$NON-NLS-1$
            boolean success = true;
            Element sharedModel = Xml.child(command, "resultmodel"); //$NON-NLS-1$
            for (Element transform : Xml.children(command, "transform")) //$NON-NLS-1$
                success &= transform(session, transform, sharedModel, list);
            list.setAttribute("result", success ? "success" : "failed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        else
            throw new CoreFault(Codes.NO_COMMAND, "unknown transformation command " + name); //$NON-NLS-1$
    }

    /** Carries out one transform and appends its result; false when it failed. */
    private boolean transform(CoreServer.Session session, Element transform, Element sharedModel, Element parent)
        throws CoreFault
    {
        String mid = Models.required(transform, "mid"); //$NON-NLS-1$
        Map<String, String> properties = Xml.properties(transform);
        Element environment = Xml.child(transform, "environment"); //$NON-NLS-1$
        Map<String, String> env = environment == null ? new LinkedHashMap<String, String>() : Xml.properties(environment);

        Element resultModel = Xml.child(transform, "resultmodel"); //$NON-NLS-1$
        if (resultModel == null)
            resultModel = sharedModel;
        Element variant = resultModel == null ? null : Xml.child(resultModel, "variant"); //$NON-NLS-1$
        if (variant == null)
        {
            Evaluator.Input input = m_Server.m_Evaluator.input(session, mid, environment);
            Element scratch = Xml.root("scratch"); //$NON-NLS-1$
            variant = Xml.child(m_Server.m_Evaluator.evaluate(input, true, scratch), "variant"); //$NON-NLS-1$
        }

        Element result = Xml.add(parent, "transform"); //$NON-NLS-1$
        result.setAttribute("mid", mid); //$NON-NLS-1$
        StringBuilder details = new StringBuilder();
        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            if (entry.getValue().length() > 0 && !entry.getKey().endsWith("points")) //$NON-NLS-1$
                details.append(entry.getKey()).append('=').append(entry.getValue()).append("; "); //$NON-NLS-1$
        }

        String message;
        boolean success = false;
        String output = env.get("output"); //$NON-NLS-1$
        if (output == null || output.length() == 0)
            message = "the environment names no output directory"; //$NON-NLS-1$
        else
        {
            File dir = new File(output);
            String create = properties.getOrDefault("create", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            if (!dir.isDirectory() && !"false".equals(create)) //$NON-NLS-1$
                dir.mkdirs();
            if (!dir.isDirectory())
                message = "the output directory " + dir + " does not exist"; //$NON-NLS-1$ //$NON-NLS-2$
            else
            {
                if (!"false".equals(properties.getOrDefault("cleanup", "false"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    cleanup(dir);
                String name = env.getOrDefault("variant", mid); //$NON-NLS-1$
                List<String> modules = m_Server.clientModules(session, transform, mid, properties, variant, dir);
                File file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Document doc = Xml.newDocument();
                doc.appendChild(doc.importNode(variant, true));
                Models.write(doc, file, true);
                message = "wrote " + file + (modules.isEmpty() ? "" : ", client modules " + modules); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                success = true;
            }
        }
        result.setAttribute("result", success ? "success" : "failed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Xml.add(result, "mesg", message); //$NON-NLS-1$
        Xml.add(result, "deta", details.toString().trim()); //$NON-NLS-1$
        m_Server.log(1, "transformed " + mid + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
        return success;
    }

    /** Deletes the files directly inside the output directory. */
    private static void cleanup(File dir)
    {
        File[] files = dir.listFiles(File::isFile);
        if (files != null)
        {
            for (File file : files)
                file.delete();
        }
    }

    /** The module instances of a transform's module configuration that are not this server's. */
    static List<Element> clientModuleInstances(Element transform)
    {
        List<Element> result = new ArrayList<Element>();
        Element environment = Xml.child(transform, "environment"); //$NON-NLS-1$
        Element config = environment == null ? null : Xml.child(environment, "moduleconfig"); //$NON-NLS-1$
        if (config != null)
        {
            for (Element module : Xml.children(config, "module")) //$NON-NLS-1$
            {
                if (!RESULT_WRITER.equals(module.getAttribute("tname"))) //$NON-NLS-1$
                    result.add(module);
            }
        }
        return result;
    }
}
