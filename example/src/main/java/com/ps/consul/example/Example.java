/*
 * Starts the core plug-in through PluginHost and runs a fixed series of steps against it, printing
 * each result to standard output. The steps show the plug-in's managers, the local core
 * connection, and opening, creating, saving and exporting models. They go on to local queries and
 * expression parsing, an edit with undo, and evaluation and transformation of a variant
 * description model. The last steps handle remote projects on a second core and show the problem
 * and update channel. The steps share files: edit reopens the created.xfm that models writes into
 * the work folder, so models must run first.
 */
package com.ps.consul.example;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.consul.eclipse.core.internal.ServerInformation;

import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.IProblemListener;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.internal.model.prolog.ElementReferenceExtractor;
import com.ps.consul.eclipse.core.internal.model.prolog.OperationParser;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.TransformSettings;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.remote.RemoteEntry;
import com.ps.consul.eclipse.core.remote.RemoteProject;
import com.ps.consul.eclipse.core.remote.RemoteProjectInfo;
import com.ps.consul.eclipse.core.remote.RemoteProjectListItem;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.consul.eclipse.core.remote.RevisionItem;
import com.ps.consul.eclipse.core.project.Module;
import com.ps.consul.eclipse.core.project.ModuleList;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osgi.framework.Bundle;

/**
 * The one short caller of the plug-in: starts it in its host and runs its jobs on the sample
 * files. System properties: consul.samples (the sample folder) and consul.coreserver (the
 * stand-in core server's start file).
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // Every step gets the same started plug-in. The order matters because edit reads the file
        // that models creates.
        ConsulCorePlugin plugin = PluginHost.start();
        try
        {
            showPlugin(plugin);
            connect(plugin);
            models(plugin);
            queries(plugin);
            edit(plugin);
            evaluate(plugin);
            transform(plugin);
            projects(plugin);
            channel(plugin);
        }
        finally
        {
            // Runs even when a step throws. The closing line is printed only on normal completion,
            // since an exception leaves main after this block.
            PluginHost.stop();
        }
        System.out.println("Framework stopped."); //$NON-NLS-1$
    }

    static void showPlugin(ConsulCorePlugin plugin)
    {
        // The manager lines print the class names of the implementations the plug-in returns.
        Bundle bundle = plugin.getBundle();
        System.out.println("Plug-in: " + bundle.getSymbolicName() + " " + plugin.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("Model manager: " + plugin.getModelManager().getClass().getName()); //$NON-NLS-1$
        System.out.println("Evaluation manager: " + plugin.getEvaluationManager().getClass().getName()); //$NON-NLS-1$
        System.out.println("Transform manager: " + plugin.getTransformManager().getClass().getName()); //$NON-NLS-1$
        System.out.println("VDM manager: " + plugin.getVDMManager().getClass().getName()); //$NON-NLS-1$
    }

    /** Connects the local core, reads a property and disconnects. */
    static void connect(ConsulCorePlugin plugin) throws Exception
    {
        ICoreManager core = plugin.getLocalCoreManager();
        System.out.println("Session: " + core.getSessionKey()); //$NON-NLS-1$
        // getInfo is called on the concrete CoreManager, so the cast needs the local core manager
        // to be one.
        ServerInformation info = ((CoreManager)core).getInfo();
        System.out.println("Core server: " + info.getName() + " " + info.getVersion() + " at " + info.getUrl()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Takes an array of property names; the first entry of the answer is read as the value of
        // "server logins".
        String[] logins = CoreSessionRequest.getProperties(core, new String[] { "server logins" }); //$NON-NLS-1$
        System.out.println("Server logins: " + logins[0]); //$NON-NLS-1$
        core.disconnect();
        System.out.println("Connected: " + core.isConnected()); //$NON-NLS-1$
    }

    /** A sample file's URL. */
    static URL sample(String name) throws Exception
    {
        // Resolves the name against the sample folder that PluginHost gives and turns it into a
        // file URL, the form in which openModel and exportModel take models here.
        return new File(PluginHost.getSamples(), name).toURI().toURL();
    }

    /** Opens the sample models, creates, saves and reopens a new one, and exports one. */
    static void models(ConsulCorePlugin plugin) throws Exception
    {
        IModelManager manager = plugin.getModelManager();
        // Opens the three sample files in turn. closeModels then closes them together.
        for (String name : new String[] { "car.xfm", "car.ccfm", "car.vdm" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            IPVModel model = manager.openModel(sample(name));
            System.out.println("Opened " + name + ": " + model.getName() + " (" + model.getType() + "), " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + model.getElementList().size() + " elements"); //$NON-NLS-1$
        }
        manager.closeModels();

        // Deletes an earlier created.xfm first, so createModel starts without a file. The result
        // of delete is ignored, so a missing file is no problem.
        File file = new File(PluginHost.getWork(), "created.xfm"); //$NON-NLS-1$
        file.delete();
        URL url = file.toURI().toURL();
        // Creates a feature model named Created at the URL, then opens, saves, closes and reopens
        // it. The name and root printed therefore come from the file as read back.
        manager.createModel(url, "Created", ModelConstants.FM_TYPE); //$NON-NLS-1$
        IPVModel created = manager.openModel(url);
        manager.saveModel(created, null);
        manager.closeModel(created);
        created = manager.openModel(url);
        System.out.println("Created " + file + ": " + created.getName() + ", root " //$NON-NLS-1$ //$NON-NLS-2$
            + created.getElementWithID(created.getElementsRootID()).getName());
        manager.closeModel(created);

        // Takes the sample URL directly, with no open step before it.
        IPVModel exported = manager.exportModel(sample("car.xfm")); //$NON-NLS-1$
        System.out.println("Exported car.xfm: " + exported.getName() + ", " + exported.getElementList().size() //$NON-NLS-1$ //$NON-NLS-2$
            + " elements"); //$NON-NLS-1$
    }

    /** Edits the created feature model through the core, saves, reopens and undoes. */
    static void edit(ConsulCorePlugin plugin) throws Exception
    {
        IModelManager manager = plugin.getModelManager();
        // Reopens the file created by models, so this step depends on models having run.
        URL url = new File(PluginHost.getWork(), "created.xfm").toURI().toURL(); //$NON-NLS-1$
        IPVModel model = manager.openModel(url);
        IPVElement root = model.getElementWithID(model.getElementsRootID());

        // Both changes go into one operation. radio is added as an optional feature under the root
        // through a children relation. changeElement returns the element on which the changed-by
        // property is set. Both take effect in perform.
        ModelOperation operation = new ModelOperation(model);
        Element radio = Operations.makeElement(ModelConstants.FEATURE_CLASS, ModelConstants.OPTIONAL_TYPE);
        radio.setName("radio"); //$NON-NLS-1$
        operation.addElement(radio, root, ModelConstants.CHILDREN_TYPE);
        Element changed = operation.changeElement(root);
        Operations.setStringPropertyValue(changed, ModelConstants.CHANGED_BY_PROPERTY_NAME, "example"); //$NON-NLS-1$
        // The operation is performed before saving. Closing and reopening shows that both changes
        // reached the file, and radio's ID, kept from makeElement, finds the added element there.
        operation.perform();
        manager.saveModel(model, null);
        manager.closeModel(model);

        model = manager.openModel(url);
        IPVElement added = model.getElementWithID(radio.getID());
        System.out.println("Edited " + url.getPath() + ": added " + added.getName() + " under " //$NON-NLS-1$ //$NON-NLS-2$
            + ((IPVElement)ModelLogic.getParent(added)).getName() + ", changed by " //$NON-NLS-1$
            + ModelLogic.getPropertyValue((IPVElement)ModelLogic.getParent(added), ModelConstants.CHANGED_BY_PROPERTY_NAME));

        // This step is not saved: undo takes it back.
        ModelOperation second = new ModelOperation(model);
        // The removal is performed but not saved. The element count and undo count are printed
        // right after it.
        second.removeElement(added);
        second.perform();
        System.out.println("Removed radio: " + model.getElementList().size() + " elements, undo " //$NON-NLS-1$ //$NON-NLS-2$
            + model.getUndoCount());
        // An undo message, built in a new document for the model's ID, is passed through
        // updateModel. The lines after it show whether radio came back and how the undo and redo
        // counts moved.
        manager.updateModel(model, Modeling.createUndoMsg(Modeling.createDocument(), model.getID(), 1));
        System.out.println("Undone: " + model.getElementList().size() + " elements, radio " //$NON-NLS-1$ //$NON-NLS-2$
            + (model.getElementWithID(radio.getID()) != null ? "is back" : "is gone") + ", undo " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + model.getUndoCount() + ", redo " + model.getRedoCount()); //$NON-NLS-1$
        manager.closeModel(model);
    }

    /** Evaluates the sample variant description model with its config space. */
    static void evaluate(ConsulCorePlugin plugin) throws Exception
    {
        // The cast needs car.vdm to open as a variant model. Its config space comes from the VDM
        // manager.
        IPVVariantModel vdm = (IPVVariantModel)plugin.getModelManager().openModel(sample("car.vdm")); //$NON-NLS-1$
        ConfigSpace cs = plugin.getVDMManager().getConfigSpace(vdm);
        System.out.println("Feature models of " + vdm.getName() + ": " + plugin.getVDMManager().getFeatureModels(vdm) //$NON-NLS-1$ //$NON-NLS-2$
            + ", family models: " + plugin.getVDMManager().getFamilyModels(vdm)); //$NON-NLS-1$
        // The result is not returned by evaluate. It is fetched afterwards with getLastResult for
        // the same model.
        plugin.getEvaluationManager().evaluate(vdm, cs, null, null);
        IVariantResult result = plugin.getEvaluationManager().getLastResult(vdm);
        StringBuilder selected = new StringBuilder();
        // The selection is gathered over every model the VDM manager relates to the variant model,
        // by asking the result whether it holds each element's ID.
        for (IPVModel model : plugin.getVDMManager().getModels(vdm))
        {
            for (IPVElement element : model.getElementList())
            {
                if (result.hasElement(element.getID()))
                {
                    selected.append(' ').append(element.getName());
                }
            }
        }
        System.out.println("Variant " + vdm.getName() + ":" + selected); //$NON-NLS-1$ //$NON-NLS-2$
        // Looks the value up by element ID engine and property ID engine_power.
        System.out.println("engine power = " + result.getValueForProperty("engine", "engine_power")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        plugin.getModelManager().closeModel(vdm);
    }

    /** Transforms the sample variant description model and shows the file it wrote. */
    static void transform(ConsulCorePlugin plugin) throws Exception
    {
        IPVVariantModel vdm = (IPVVariantModel)plugin.getModelManager().openModel(sample("car.vdm")); //$NON-NLS-1$
        ConfigSpace cs = plugin.getVDMManager().getConfigSpace(vdm);
        StringBuilder modules = new StringBuilder();
        // Lists the names of the modules in ModuleList, followed by the module configuration for
        // this model and config space.
        for (Module module : ModuleList.get().getModules())
        {
            modules.append(module.getName()).append(' ');
        }
        System.out.println("Modules of the core: " + modules + "; module configuration: " //$NON-NLS-1$ //$NON-NLS-2$
            + plugin.getTransformManager().getModuleConfiguration(vdm, cs));
        // Runs with settings named Default and fetches the result by the model's ID. The output is
        // looked for under work/output as the model's name plus .xml. File.length prints 0 if that
        // file does not exist.
        plugin.getTransformManager().transform(vdm, cs, new TransformSettings("Default"), null); //$NON-NLS-1$
        ITransformResult result = plugin.getTransformManager().getLastResult(vdm.getID());
        System.out.println("Transformed " + vdm.getName() + ": " + (result.succeeded() ? "success" : "failed") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            + ", " + result.getMessage()); //$NON-NLS-1$
        File written = new File(new File(PluginHost.getWork(), "output"), vdm.getName() + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println(written + ": " + written.length() + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
        plugin.getModelManager().closeModel(vdm);
    }

    /** A revision tree as text, e.g. "HEAD(branch)[v1(version), b1(branch)]". */
    static String revisions(RevisionItem item)
    {
        // Writes name(type). A revision with children then gets them in brackets, separated by a
        // comma and a space, each written by the same method; a revision with no children gets no
        // brackets.
        StringBuilder text = new StringBuilder(item.getName()).append('(').append(item.getType()).append(')');
        if (item.hasChildRevisions())
        {
            text.append('[');
            RevisionItem[] children = item.getChildRevisions();
            for (int i = 0; i < children.length; i++)
            {
                text.append(i > 0 ? ", " : "").append(revisions(children[i])); //$NON-NLS-1$ //$NON-NLS-2$
            }
            text.append(']');
        }
        return text.toString();
    }

    /** Keeps a project on the core: creates, fills, versions, branches, mirrors, closes, deletes. */
    static void projects(ConsulCorePlugin plugin) throws Exception
    {
        // The projects live on a core reached by its URL: a second stand-in, started by hand with
        // its own project store.
        try (PluginHost.Core server = PluginHost.startCore("-t", "120", "-s", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            new File(PluginHost.getWork(), "projects").getPath())) //$NON-NLS-1$
        {
            // The second core's URL is registered as a known core before the project steps run
            // against it, and its core manager is disconnected after them. The try-with-resources
            // closes the server when the block ends, also on failure.
            URL core = server.getUrl();
            plugin.addKnownCore(new CoreServerDesc(core, "project server")); //$NON-NLS-1$
            projects(plugin, core);
            plugin.getCoreManager(core).disconnect();
        }
    }

    /**
     * Creates a project and fills it, makes version v1 and branch b1, and lists the projects with
     * their revision trees. It then opens v1 into a local mirror with an info file, reopens it
     * from that file, and finally deletes the project.
     */
    static void projects(ConsulCorePlugin plugin, URL core) throws Exception
    {
        RemoteProjectManager manager = RemoteProjectManager.getInstance();
        ID pid = manager.createProject(core, "Car Project", "Projects of the example").getID(); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("Created project " + pid); //$NON-NLS-1$

        RemoteProject project = manager.openProject(core, pid);
        // The folder is made at the top of the project, with null as its parent, and the model is
        // created inside it.
        RemoteEntry folder = project.createFolder("models", null); //$NON-NLS-1$
        RemoteEntry model = project.createModel("Remote Car", ModelConstants.FM_TYPE, folder); //$NON-NLS-1$
        System.out.println("Project " + project.getName() + " holds " + model.getPathString()); //$NON-NLS-1$ //$NON-NLS-2$
        manager.createProjectVersion("v1", project, null); //$NON-NLS-1$
        manager.createProjectBranch("b1", null, project, null); //$NON-NLS-1$
        // Each listed project prints its revision tree in the form that revisions builds.
        for (RemoteProjectListItem item : manager.getProjectList(core))
        {
            System.out.println("Listed " + item.getName() + ": " + revisions(item.getRevisionTree())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The project is closed before its version is opened.
        manager.closeProject(project);

        RemoteProject version = manager.openProject(core, pid, "v1"); //$NON-NLS-1$
        File mirror = new File(PluginHost.getWork(), "remote"); //$NON-NLS-1$
        // The mirror folder is set before the info file is saved into it. The file records the
        // core URL, project ID, name and revision that the reopen further down reads. The printed
        // boolean tells whether the model file reached the mirror.
        version.setLocalProjectDir(mirror);
        RemoteProjectInfo info = new RemoteProjectInfo();
        info.setCoreUrl(core);
        info.setProjectID(pid);
        info.setProjectName(version.getName());
        info.setRevision("v1"); //$NON-NLS-1$
        info.save(new File(mirror, RemoteProjectInfo.REMOTE_PROEJCT_INFO_FILENAME));
        System.out.println("Opened " + version.getRevision() + " (" + manager.getRevisionType(version) + ") into " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + mirror + ": " + new File(mirror, "models/Remote Car.xfm").isFile()); //$NON-NLS-1$ //$NON-NLS-2$
        manager.closeProject(version);

        // Reads the info file back and gets the project from it, without going through the
        // manager's openProject.
        RemoteProject again = new RemoteProjectInfo(new File(mirror, RemoteProjectInfo.REMOTE_PROEJCT_INFO_FILENAME)).getProject();
        System.out.println("Reopened from its info file: " + again.getName() + " " + again.getRevision() + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + again.getElementList().size() + " entries"); //$NON-NLS-1$
        manager.closeProject(again);
        // Deletes only after every opened copy is closed, then prints how many projects the core
        // still lists.
        manager.deleteProject(core, pid);
        System.out.println("Deleted; projects left: " + manager.getProjectList(core).length); //$NON-NLS-1$
    }

    /** Whether the local core offers the asynchronous update channel. */
    static boolean isAsynchronous(ConsulCorePlugin plugin) throws Exception
    {
        // The core answers "update modes" as a comma-separated list. The pieces are compared as
        // they stand, without trimming, so the mode must match a piece exactly.
        String[] modes = CoreSessionRequest.getProperties(plugin.getLocalCoreManager(), new String[] { "update modes" }); //$NON-NLS-1$
        return Arrays.asList(modes[0].split(",")).contains(ICoreManager.ASYNCHRONOUS_UPDATE_MODE); //$NON-NLS-1$
    }

    /** Collects the problems that the core reports. */
    static class Problems implements IProblemListener
    {
        /**
         * handleProblem adds to this list under the object's lock. channel reads it only after the
         * listener is removed.
         */
        final List<IProblem> m_Problems = new ArrayList<IProblem>();

        public synchronized void handleProblem(IProblem[] problems)
        {
            m_Problems.addAll(Arrays.asList(problems));
        }
    }

    /** The type model and problems of the core; in asynchronous mode its calls back to the client. */
    static void channel(ConsulCorePlugin plugin) throws Exception
    {
        ICoreManager core = plugin.getLocalCoreManager();
        // Prints the names of every type in the core's type model.
        TypeModel types = core.getTypeModel();
        StringBuilder names = new StringBuilder();
        for (Type type : types.getTypes())
        {
            names.append(' ').append(type.getName());
        }
        System.out.println("Types of the core:" + names); //$NON-NLS-1$

        Problems problems = new Problems();
        // The listener is registered only while broken.xfm opens, so the list holds the problems
        // reported during that open.
        core.addProblemListener(problems);
        IPVModel broken = plugin.getModelManager().openModel(sample("broken.xfm")); //$NON-NLS-1$
        core.removeProblemListener(problems);
        for (IProblem problem : problems.m_Problems)
        {
            System.out.println("Problem (" + problem.getSeverity() + ") in " + broken.getName() + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + problem.getMessage());
        }
        plugin.getModelManager().closeModel(broken);

        // Without the asynchronous mode the rest is skipped, and the line printed names the
        // setting that turns it on.
        if (!isAsynchronous(plugin))
        {
            System.out.println("Update mode: synchronous (set CORESERVER_ASYNC=true for the asynchronous channel)"); //$NON-NLS-1$
            return;
        }
        System.out.println("Update mode: asynchronous"); //$NON-NLS-1$
        IPVVariantModel vdm = (IPVVariantModel)plugin.getModelManager().openModel(sample("car.vdm")); //$NON-NLS-1$
        // The environment names the feature and family models without URLs: the core finds them
        // by asking the client for the models related to the variant description model.
        Environment environment = new Environment(vdm);
        // This Environment is the evaluation one imported from the evaluate package, not
        // com.ps.object.Environment. It names the models by ID only, and evaluate runs with
        // FORCE_NOCONCRETE.
        environment.addModel(new ID("car_fm")); //$NON-NLS-1$
        environment.addModel(new ID("car_ccfm")); //$NON-NLS-1$
        plugin.getEvaluationManager().evaluate(vdm, environment, EvaluateSettings.FORCE_NOCONCRETE, null);
        IVariantResult result = plugin.getEvaluationManager().getLastResult(vdm);
        System.out.println("Evaluated with the related models the client named: feature models " //$NON-NLS-1$
            + result.getFeatureModelIDs() + ", gps selected: " + result.hasElement(new ID("gps"))); //$NON-NLS-1$ //$NON-NLS-2$

        ConfigSpace cs = plugin.getVDMManager().getConfigSpace(vdm);
        // Runs with settings named Names and prints the message of the last result for the model.
        plugin.getTransformManager().transform(vdm, cs, new TransformSettings("Names"), null); //$NON-NLS-1$
        System.out.println("Transformed with the client module: " //$NON-NLS-1$
            + plugin.getTransformManager().getLastResult(vdm.getID()).getMessage());
        plugin.getModelManager().closeModel(vdm);
    }

    /** Local queries on the sample models: the parent chain, provider values and a restriction. */
    static void queries(ConsulCorePlugin plugin) throws Exception
    {
        IPVModel fm = plugin.getModelManager().openModel(sample("car.xfm")); //$NON-NLS-1$
        IPVElement gps = fm.getElementWithID(new ID("gps")); //$NON-NLS-1$
        StringBuilder chain = new StringBuilder(gps.getName());
        // Walks up through getParent until it returns null, building "gps < parent < ... < root".
        // Each parent is cast to IPVElement.
        for (IPVElement parent = (IPVElement)ModelLogic.getParent(gps); parent != null; parent = (IPVElement)ModelLogic.getParent(parent))
        {
            chain.append(" < ").append(parent.getName()); //$NON-NLS-1$
        }
        // The level uses prefix 0, so no number is put in front of the path.
        System.out.println("Parent chain: " + chain + ", level " + ModelLogic.getElementLevel(gps, 0)); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("gps: range " + ModelLogic.FEATURE_RANGE_PROVIDER.getValue(gps) + ", parent " //$NON-NLS-1$ //$NON-NLS-2$
            + ModelLogic.ELEMENT_PARENT_VISIBLE_NAME_PROVIDER.getValue(gps));

        IPVModel ccfm = plugin.getModelManager().openModel(sample("car.ccfm")); //$NON-NLS-1$
        // Takes the restriction set nav_rs from the family model and uses the content of its first
        // restriction's first script as the expression text.
        IPVRestSet restset = ccfm.getRestSetWithID(new ID("nav_rs")); //$NON-NLS-1$
        String code = restset.getFirstRestriction().getFirstScript().getContent();
        // Appends an or with has_feature('sound'), parses the whole text and prints the written
        // form.
        IDecide parsed = OperationParser.parseExpression(code + " or has_feature('sound')"); //$NON-NLS-1$
        System.out.println("Restriction of navigation: " + code + "; parsed and printed with an alternative: " //$NON-NLS-1$ //$NON-NLS-2$
            + new OperationParser().getExpression(parsed));
        // The extractor uses the core's type model. It processes the text with an extra
        // requiresComponent call, and each reference is printed with the name of its type.
        ElementReferenceExtractor references = new ElementReferenceExtractor(plugin.getLocalCoreManager().getTypeModel());
        references.process(code + " and requiresComponent('navigation')"); //$NON-NLS-1$
        StringBuilder refs = new StringBuilder();
        for (String ref : references.getReferences())
        {
            refs.append(' ').append(ref).append(" (").append(references.getReferenceType(ref).getName()).append(')'); //$NON-NLS-1$
        }
        System.out.println("Elements referred to by it and requiresComponent('navigation'):" + refs); //$NON-NLS-1$
        // Closes the family model first and then the feature model.
        plugin.getModelManager().closeModel(ccfm);
        plugin.getModelManager().closeModel(fm);
    }
}
