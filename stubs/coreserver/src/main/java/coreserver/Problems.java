package coreserver;

import org.w3c.dom.Element;

/**
 * The problems that the stand-in core server computes from a model (see CoreServer): relation
 * targets that name an element the model does not hold. Each is reported in the updates as
 * {@code <problem mid class type><error code severity><elements type="source|target">}, with the
 * code that the client's message providers know for a missing feature or component.
 */
final class Problems
{
    void check(Models models, Models.OpenModel model, Reply reply)
    {
        Element root = model.root();
        Element elements = Xml.child(root, "elements"); //$NON-NLS-1$
        if (elements == null)
            return;
        String code = "ps:ccfm".equals(Xml.attr(root, "type")) ? "nocomponent" : "nofeature"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        for (Element element : Xml.children(elements, "element")) //$NON-NLS-1$
        {
            for (Element relation : Xml.descendants(element, "relation")) //$NON-NLS-1$
            {
                for (Element target : Xml.children(relation, "target")) //$NON-NLS-1$
                {
                    String eid = localElement(model.m_Id, Xml.text(target).trim());
                    if (eid != null && Xml.byId(elements, eid) == null)
                    {
                        Element problem = Xml.add(reply.updates(), "problem"); //$NON-NLS-1$
                        problem.setAttribute("mid", model.m_Id); //$NON-NLS-1$
                        problem.setAttribute("class", "modeling"); //$NON-NLS-1$ //$NON-NLS-2$
                        problem.setAttribute("type", "model"); //$NON-NLS-1$ //$NON-NLS-2$
                        Element error = Xml.add(problem, "error"); //$NON-NLS-1$
                        error.setAttribute("code", code); //$NON-NLS-1$
                        error.setAttribute("severity", "error"); //$NON-NLS-1$ //$NON-NLS-2$
                        Element sources = Xml.add(error, "elements"); //$NON-NLS-1$
                        sources.setAttribute("type", "source"); //$NON-NLS-1$ //$NON-NLS-2$
                        Xml.add(sources, "element", model.m_Id + "/" + Xml.attr(element, "id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        Element targets = Xml.add(error, "elements"); //$NON-NLS-1$
                        targets.setAttribute("type", "target"); //$NON-NLS-1$ //$NON-NLS-2$
                        Xml.add(targets, "element", model.m_Id + "/" + eid); //$NON-NLS-1$ //$NON-NLS-2$
                        models.log("problem in model " + model.m_Id + ": " + code + " " + eid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }
        }
    }

    /** The element id of a target inside the same model, or null for another model's element. */
    static String localElement(String mid, String target)
    {
        int slash = target.indexOf('/');
        if (slash < 0)
            return target;
        String model = target.substring(0, slash);
        return ".".equals(model) || mid.equals(model) ? target.substring(slash + 1) : null; //$NON-NLS-1$
    }
}
