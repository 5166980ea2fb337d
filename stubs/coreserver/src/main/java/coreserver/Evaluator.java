package coreserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The evaluation of the stand-in core server (see CoreServer). This is a PLAIN evaluation, not a
 * reasoning engine: restrictions and constraints are not reasoned about. From a request's
 * environment it lists the feature-model elements that the variant description model selects
 * (ps:selected elements and the elements their ps:references target), the family-model elements
 * that carry no restriction, and the constant values of the listed elements' properties.
 */
final class Evaluator
{
    private final CoreServer m_Server;

    /** The models of one evaluation, by model id, in the order the environment lists them. */
    static final class Input
    {
        final String m_Vdm;
        final Map<String, Element> m_Models = new LinkedHashMap<String, Element>();
        final Map<String, Map<String, String>> m_Properties = new LinkedHashMap<String, Map<String, String>>();

        Input(String vdm)
        {
            m_Vdm = vdm;
        }

        List<String> ofType(String type)
        {
            List<String> ids = new ArrayList<String>();
            for (Map.Entry<String, Element> entry : m_Models.entrySet())
            {
                if (type.equals(Xml.attr(entry.getValue(), "type"))) //$NON-NLS-1$
                    ids.add(entry.getKey());
            }
            return ids;
        }
    }

    Evaluator(CoreServer server)
    {
        m_Server = server;
    }

    void handle(CoreServer.Session session, Element command, Reply reply) throws CoreFault
    {
        Element list = Xml.add(reply.result(), "evaluatelist"); //$NON-NLS-1$
        List<Element> evaluates = "evaluate".equals(Xml.name(command)) ? List.of(command) //$NON-NLS-1$
            : Xml.children(command, "evaluate"); //$NON-NLS-1$
        if (!"evaluate".equals(Xml.name(command)) && !"evaluatelist".equals(Xml.name(command))) //$NON-NLS-1$ //$NON-NLS-2$
            throw new CoreFault(Codes.NO_COMMAND, "unknown evaluation command " + Xml.name(command)); //$NON-NLS-1$
        for (Element evaluate : evaluates)
        {
            Input input = input(session, Models.required(evaluate, "mid"), Xml.child(evaluate, "environment")); //$NON-NLS-1$ //$NON-NLS-2$
            evaluate(input, "true".equals(evaluate.getAttribute("models")), list); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Reads the models that an environment names: inline, by URL, or by the open copy. */
    Input input(CoreServer.Session session, String vdm, Element environment) throws CoreFault
    {
        Input input = new Input(vdm);
        if (environment == null)
            throw new CoreFault(Codes.MISSING_EVALUATION_INPUT, "the request has no environment"); //$NON-NLS-1$
        for (Element model : Xml.children(environment, "model")) //$NON-NLS-1$
        {
            String mid = model.getAttribute("mid"); //$NON-NLS-1$
            Map<String, String> properties = Xml.properties(model);
            input.m_Properties.put(mid, properties);
            Element inline = Xml.child(model, "consulmodel"); //$NON-NLS-1$
            String url = properties.get("url"); //$NON-NLS-1$
            // The open copy of a model holds its edits: it is taken when it is the model named.
            Models.OpenModel open = m_Server.m_Models.find(mid);
            if (inline != null)
                input.m_Models.put(mid, inline);
            else if (open != null && (url == null || open.m_File.getAbsoluteFile().equals(m_Server.m_Models.fileOf(url).getAbsoluteFile())))
                input.m_Models.put(mid, open.root());
            else
            {
                if (url == null)
                    url = m_Server.relatedUrl(session, input, mid);
                if (url == null)
                    throw new CoreFault(Codes.MISSING_EVALUATION_INPUT, "the environment names no URL for the model " + mid); //$NON-NLS-1$
                input.m_Models.put(mid, m_Server.m_Models.read(url).getDocumentElement());
            }
        }
        if (!input.m_Models.containsKey(vdm))
            throw new CoreFault(Codes.MISSING_EVALUATION_INPUT, "the environment holds no variant model " + vdm); //$NON-NLS-1$
        return input;
    }

    /** Appends one evaluate result computed from the input. */
    Element evaluate(Input input, boolean models, Element parent)
    {
        List<String> fms = input.ofType("ps:fm"); //$NON-NLS-1$
        List<String> ccfms = input.ofType("ps:ccfm"); //$NON-NLS-1$
        Element result = Xml.add(parent, "evaluate"); //$NON-NLS-1$
        result.setAttribute("mid", input.m_Vdm); //$NON-NLS-1$
        result.setAttribute("result", "success"); //$NON-NLS-1$ //$NON-NLS-2$
        Xml.add(result, "fml", String.join(" ", fms)); //$NON-NLS-1$ //$NON-NLS-2$
        Xml.add(result, "cml", String.join(" ", ccfms)); //$NON-NLS-1$ //$NON-NLS-2$

        // model id -> ids of its listed elements
        Map<String, List<String>> listed = new LinkedHashMap<String, List<String>>();
        for (Element selection : elements(input.m_Models.get(input.m_Vdm)))
        {
            if (!"ps:selected".equals(Xml.attr(selection, "type"))) //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            for (Element relations : Xml.children(selection, "relations")) //$NON-NLS-1$
            {
                if (!"ps:references".equals(Xml.attr(relations, "class"))) //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                for (Element target : Xml.descendants(relations, "target")) //$NON-NLS-1$
                {
                    String text = Xml.text(target).trim();
                    int slash = text.indexOf('/');
                    String mid = slash < 0 ? null : text.substring(0, slash);
                    if (mid != null && fms.contains(mid) && element(input.m_Models.get(mid), text.substring(slash + 1)) != null)
                        listed.computeIfAbsent(mid, k -> new ArrayList<String>()).add(text.substring(slash + 1));
                }
            }
        }
        for (String ccfm : ccfms)
        {
            for (Element element : elements(input.m_Models.get(ccfm)))
            {
                if (Xml.attr(element, "restriction").length() == 0) //$NON-NLS-1$
                    listed.computeIfAbsent(ccfm, k -> new ArrayList<String>()).add(Xml.attr(element, "id")); //$NON-NLS-1$
            }
        }

        Element cil = Xml.add(result, "cil"); //$NON-NLS-1$
        for (Map.Entry<String, List<String>> entry : listed.entrySet())
        {
            String mid = entry.getKey();
            for (String eid : entry.getValue())
                Xml.add(cil, "element").setAttribute("idref", mid + "/" + eid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        for (Map.Entry<String, List<String>> entry : listed.entrySet())
        {
            String mid = entry.getKey();
            for (String eid : entry.getValue())
            {
                Element properties = Xml.child(element(input.m_Models.get(mid), eid), "properties"); //$NON-NLS-1$
                if (properties == null)
                    continue;
                for (Element property : Xml.children(properties, "property")) //$NON-NLS-1$
                {
                    for (Element constant : Xml.children(property, "constant")) //$NON-NLS-1$
                    {
                        Element value = Xml.add(cil, "value", Xml.text(constant)); //$NON-NLS-1$
                        value.setAttribute("idref", mid + "/" + Xml.attr(property, "id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        value.setAttribute("eid", mid + "/" + eid); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
        }
        Xml.add(result, "frl"); //$NON-NLS-1$
        Xml.add(result, "srl"); //$NON-NLS-1$

        Element variant = Xml.add(result, "variant"); //$NON-NLS-1$
        if (models)
        {
            Element consulmodels = Xml.add(variant, "consulmodels"); //$NON-NLS-1$
            for (Map.Entry<String, List<String>> entry : listed.entrySet())
                consulmodels.appendChild(resultModel(consulmodels, input.m_Models.get(entry.getKey()), entry.getValue()));
        }
        m_Server.log(1, "evaluated " + input.m_Vdm + ": " + listed); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    /** A copy of a model that holds only the listed elements. */
    private static Element resultModel(Element parent, Element model, List<String> ids)
    {
        Element copy = (Element)parent.getOwnerDocument().importNode(model, true);
        Element elements = Xml.child(copy, "elements"); //$NON-NLS-1$
        if (elements != null)
        {
            for (Element element : Xml.children(elements, "element")) //$NON-NLS-1$
            {
                if (!ids.contains(Xml.attr(element, "id"))) //$NON-NLS-1$
                    elements.removeChild(element);
            }
        }
        return copy;
    }

    static List<Element> elements(Element model)
    {
        Element elements = model == null ? null : Xml.child(model, "elements"); //$NON-NLS-1$
        return elements == null ? new ArrayList<Element>() : Xml.children(elements, "element"); //$NON-NLS-1$
    }

    static Element element(Element model, String id)
    {
        Element elements = model == null ? null : Xml.child(model, "elements"); //$NON-NLS-1$
        return elements == null ? null : Xml.byId(elements, id);
    }
}
