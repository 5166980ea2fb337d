/*
 * Runs variant-model evaluations on core managers and caches the results per model ID, so a repeat
 * request can be answered without a core round trip. The public evaluate overloads turn models
 * plus config spaces or environments into EvaluateCommands. The private evaluate drops the
 * commands whose cached result still fits, fires pre-evaluation events for the rest, and sends
 * them in one evaluatelist request through an EvaluationResultListenerWrapper. When the core
 * answers, that wrapper calls handleEvaluationResult, which stores the results and fires
 * post-evaluation events. Setting a property on a core drops every cached result recorded for that
 * core in m_CoreVdmMap, and model close and open events move a variant model's result between
 * m_Results and the time-limited m_Scratch.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.VariantResult;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateCommand;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.Logger;
import com.ps.object.TimedMap;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the manager that stays behind the IEvaluationManager-API.
 * 
 * It has to manage evaluations and caches them locally to avoid
 * useless evaluations.
 * 
 */
public class EvaluationManager implements IEvaluationManager, IModelOpenCloseListener, ICoreConnectionListener
{
    /**
     * 1000 × 60 × 5 = 300000, the timeout passed to the TimedMap behind m_Scratch.
     */
    private static long TIMEOUT = 1000l * 60l * 5l;

    /**
     * Evaluation listeners per variant-model ID, guarded by this map's own monitor; a list is
     * created on first use by getListenerListForModel, even by an event firing with no listeners.
     */
    private final HashMap<ID, ListenerList<IModelEvaluateListener>> m_Listeners = new HashMap<ID, ListenerList<IModelEvaluateListener>>();

    /**
     * For each core manager, the IDs of models whose results were stored from it; addProperty uses
     * this to drop those results when a property on that core changes. Only addResult adds
     * entries, and only dispose removes them.
     */
    private final HashMap<ICoreManager, Set<ID>> m_CoreVdmMap = new HashMap<ICoreManager, Set<ID>>();

    /**
     * Latest result per model ID. A null value means the last evaluation failed, and getLastResult
     * returns null both for that and for a missing key.
     */
    private final HashMap<ID, IVariantResult> m_Results = new HashMap<ID, IVariantResult>();

    /**
     * Results of closed variant models, parked so that reopening the model can put them back into
     * m_Results.
     */
    private final TimedMap<ID, IVariantResult> m_Scratch = new TimedMap<ID, IVariantResult>(TIMEOUT);

    /**
     * Cached core property values by name, shared by all cores; a name present with a null value
     * still counts as cached in getProperties.
     */
    private final HashMap<String, String> m_Properties = new HashMap<String, String>();

    /**
     * Whether each core answered "true" for the evaluation core property; only
     * isEvaluationAvailable fills it, and neither dispose nor any connection event clears it.
     */
    private final HashMap<ICoreManager, Boolean> m_EvaluationCores = new HashMap<ICoreManager, Boolean>();

    public EvaluationManager()
    {
        // Registration happens at construction, so dispose must be called to stop receiving model
        // and connection events.
        ConsulCorePlugin.getDefault().getModelManager().addOpenCloseListener(this);
        CoreManager.addConnectionListener(this);
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#dispose()
     */
    public void dispose()
    {
        CoreManager.removeConnectionListener(this);
        ConsulCorePlugin.getDefault().getModelManager().removeOpenCloseListener(this);
        // Unregistering comes first, so no open, close or connection callback can refill the maps
        // after they are emptied here.
        m_Properties.clear();
        m_Scratch.clear();
        m_Results.clear();
        m_CoreVdmMap.clear();
        m_Listeners.clear();
    }

    /**
     * Callers hold the m_Listeners lock, so the check and the put cannot race and two threads
     * cannot create two lists for one ID.
     */
    private ListenerList<IModelEvaluateListener> getListenerListForModel(IPVVariantModel model)
    {
        ListenerList<IModelEvaluateListener> listeners = m_Listeners.get(model.getID());
        if (listeners == null)
        {
            listeners = new ListenerList<IModelEvaluateListener>();
            m_Listeners.put(model.getID(), listeners);
        }
        return listeners;
    }

    /**
     * 
     * @param model IPVVariantModel
     */
    private void firePreEvaluationEvent(IPVVariantModel model)
    {
        // The listener list is read under the lock, but the callbacks run outside it, so the lock
        // is not held while listener code runs. A listener that throws is removed from this
        // model's list and the exception is logged, so the remaining listeners still get the event
        // and the evaluation goes on.
        List<IModelEvaluateListener> listeners = null;
        ListenerList<IModelEvaluateListener> list = null;
        synchronized (m_Listeners)
        {
            list = getListenerListForModel(model);
            listeners  = list.getListenerList();
        }
        for (IModelEvaluateListener item : listeners)
        {
            try
            {
                item.preModelEvaluate(model);
            }
            catch (Exception e)
            {
                synchronized (m_Listeners)
                {
                    list.remove(item);
                }
                Logger.log(e);
            }
        }
    }
    
    /**
     * 
     * @param model IPVVariantModel
     * @param vr IVariantResult
     */
    private void firePostEvaluationEvent(IPVVariantModel model, IVariantResult vr)
    {
        // Same pattern as firePreEvaluationEvent; vr is null when the evaluation failed.
        List<IModelEvaluateListener> listeners = null;
        ListenerList<IModelEvaluateListener> list = null;
        synchronized (m_Listeners)
        {
            list = getListenerListForModel(model);
            listeners = list.getListenerList();
        }
        for (IModelEvaluateListener item : listeners)
        {
            try
            {
                item.postModelEvaluate(model, vr);
            }
            catch (Exception e)
            {
                synchronized (m_Listeners)
                {
                    list.remove(item);
                }
                Logger.log(e);
            }
        }
    }

    /**
     * Sends an evaluatelist request to the core to get multiple evaluation-requests
     * done at once.
     * 
     * @param models List
     * @param commands List
     * @param listener IResultListener
     * @throws CoreException
     */
    private void requestServerResults(
        List<IPVVariantModel> models,
        List<EvaluateCommand> commands,
        IResultListener listener)
        throws CoreException
    {
        Document document = Modeling.createDocument();

        // Each command appends its own XML under this single evaluatelist element, so one request
        // carries the whole batch.
        Node list = document.createElement("evaluatelist"); //$NON-NLS-1$
        for (EvaluateCommand command : commands)
        {
            command.toXML(list);
        }
        ModelManager mman = (ModelManager) ConsulCorePlugin.getDefault().getModelManager();
        // The model manager's change-ticket list travels as an attribute of the batch element.
        NodeEx.setAttribute(list, "changetickets", mman.buildTicketList()); //$NON-NLS-1$

        // The whole batch goes to the core manager of the first model, or to the local core
        // manager when the list is empty or that model has none; models in the batch that belong
        // to another core are still sent to this one.
        ICoreManager manager = (models.isEmpty() ? null : models.iterator().next().getCoreManager());
        if (manager == null)
        {
            manager = ConsulCorePlugin.getDefault().getLocalCoreManager();
        }
        
        // With a core and at least one command, the wrapper keeps the models list so replies can
        // be matched back by model ID. Otherwise, as when every model was served from the cache,
        // the listener gets a locally built success result, no core is contacted, and, because the
        // wrapper is skipped, no post-evaluation event fires.
        if ((manager != null) && (list.getChildNodes().getLength() > 0))
        {
            EvaluationResultListenerWrapper wrapper = new EvaluationResultListenerWrapper(this, models, listener);
            manager.requestEvaluate(list, wrapper);
        }
        else if (listener != null)
        {
            Node result = getDummyResult();
            listener.setResult(result);
        }
    }
    
    /**
     * Builds a result element with cmd="evaluatelist" holding one evaluatelist element with
     * result="success" and no evaluate entries, so nothing in it names a model.
     */
    private Node getDummyResult()
    {
        Document document = Modeling.createDocument();
        Node result = document.createElement("result"); //$NON-NLS-1$
        NodeEx.setAttribute(result, "cmd", "evaluatelist"); //$NON-NLS-1$ //$NON-NLS-2$

        Node evaluatelist = document.createElement("evaluatelist"); //$NON-NLS-1$
        NodeEx.setAttribute(evaluatelist, "result", "success"); //$NON-NLS-1$ //$NON-NLS-2$

        result.appendChild(evaluatelist);
        return result;
    }

    /**
     * 
     * @param models IPVVariantModel[]
     * @param commands EvaluateCommand[]
     * @param settings EvaluateSettings[]
     * @param listener IResultListener
     * @throws CoreException
     */
    private void evaluate(
        IPVVariantModel[] models,
        EvaluateCommand[] commands,
        EvaluateSettings[] settings,
        IResultListener listener)
        throws CoreException
    {
        // models, commands and settings are parallel arrays read with the same index. A null
        // listener is replaced by a CoreResultListener, and synchronise is called on that
        // replacement before this method returns.
        List<IPVVariantModel> modelList = new ArrayList<IPVVariantModel>();
        List<EvaluateCommand> commandList = new ArrayList<EvaluateCommand>();
        IResultListener tmp = listener;

        if (listener == null)
        {
            tmp = new CoreResultListener();
        }
        for (int i = 0; i < models.length; i++)
        {
            IPVVariantModel model = models[i];
            EvaluateCommand command = commands[i];
            IVariantResult vr = getCachedResult(model, command);

            // A model is sent when its settings force evaluation or getCachedResult finds no
            // usable result; pre-evaluation events fire only for the models that are sent.
            if (settings[i].getForceEvaluation() || (vr == null))
            {
                firePreEvaluationEvent(model);
                modelList.add(model);
                commandList.add(command);
            }
        }
        try
        {
            requestServerResults(modelList, commandList, tmp);
        }
        catch (CoreException e)
        {
            // If the request cannot be sent, every model passed in, including ones served from the
            // cache, gets a null result stored and a post-evaluation event with null, and the
            // listener then receives a null result. The ArrayList copy is needed because
            // handleEvaluationResult clears the list, which a fixed-size Arrays.asList view would
            // reject.
            handleEvaluationResult(new ArrayList<IPVVariantModel>(Arrays.asList(models)), null);
            tmp.setResult(null);
        }
        if (listener == null)
        {
            ((CoreResultListener)tmp).synchronise();
        }
    }

    /**
     * 
     * @param models List
     * @param result Node
     */
    public void handleEvaluationResult(List<IPVVariantModel> models, Node result)
    {
        // Consumes the models list: each model is removed once its result is handled, and a null
        // result assigns null to every remaining model and empties the list. The wrapper passes
        // the same list on each call, so a model answered by an earlier sub-result gets no second
        // post-evaluation event. Results are recorded under the first remaining model's core
        // manager, or the local one.
        ICoreManager manager = (models.isEmpty() ? null : models.iterator().next().getCoreManager());

        if (manager == null)
        {
            manager = ConsulCorePlugin.getDefault().getLocalCoreManager();
        }
        if (result == null)
        {
            for (IPVVariantModel model : models)
            {
                synchronized (m_Results)
                {
                    m_Results.put(model.getID(), null);
                }
                firePostEvaluationEvent(model, null);
            }
            models.clear();
            return;
        }
        else
        {
            // A reply containing an evaluatelist element is handled entry by entry; otherwise a
            // single evaluate element is looked for, and a reply with neither changes nothing and
            // leaves the models pending.
            Node resultlist = NodeEx.find(result, "evaluatelist", 2); //$NON-NLS-1$
            if (resultlist != null)
            {
                Collection<Node> childs = NodeEx.findAll(resultlist, "evaluate"); //$NON-NLS-1$
                Iterator<Node> idx = childs.iterator();

                while (idx.hasNext())
                {
                    Node eresult = idx.next();
                    handleSingleEvaluationResult(manager, models, eresult);
                }
                return;
            }
            else
            {
                Node eresult = NodeEx.find(result, "evaluate", 2); //$NON-NLS-1$
                if (eresult != null)
                {
                    handleSingleEvaluationResult(manager, models, eresult);
                }
            }
        }
    }

    /**
     * 
     * @param manager ICoreManager
     * @param models List
     * @param result Node
     */
    private void handleSingleEvaluationResult(ICoreManager manager, List<IPVVariantModel> models, Node result)
    {
        // The mid attribute names the model. The result is stored under that ID even when no
        // pending model matches, built without a model in that case; the post-evaluation event
        // fires only for a matched model, which is then removed from the pending list.
        ID mid = new ID(NodeEx.getAttribute(result, "mid")); //$NON-NLS-1$
        VariantResult vr = null;
        IPVVariantModel model = null;

        for (IPVVariantModel vdm : models)
        {
            if (mid.equals(vdm.getID()))
            {
                model = vdm;
                vr = new VariantResult(result, model);
                break;
            }
        }
        if (vr == null)
        {
            vr = new VariantResult(result, mid, null);
        }
        addResult(manager, mid, vr);
        if (model != null)
        {
            models.remove(model);
            firePostEvaluationEvent(model, vr);
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#addEvaluationListener(com.ps.consul.eclipse.core.model.IPVVariantModel, com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener)
     */
    public void addEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener)
    {
        synchronized (m_Listeners)
        {
            getListenerListForModel(model).add(listener);
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#evaluate(com.ps.consul.eclipse.core.model.IPVVariantModel, com.ps.consul.eclipse.core.project.ConfigSpace, com.ps.consul.eclipse.core.evaluate.EvaluateSettings, com.ps.consul.eclipse.core.IResultListener)
     */
    public void evaluate(IPVVariantModel model, ConfigSpace configspace, EvaluateSettings settings, IResultListener listener) throws CoreException
    {
        // A null settings argument means EvaluateSettings.DEFAULT. The environment comes from the
        // config space for this model, and the command asks for concrete models only when the
        // settings do.
        settings = ((settings == null) ? EvaluateSettings.DEFAULT : settings);

        EvaluateCommand command = new EvaluateCommand(model.getID());

        command.setConcreteModels(settings.getReturnConcreteModels());

        Environment environment = configspace.createEnvironment(model);
        command.setEnvironment(environment);

        evaluate(new IPVVariantModel[]{model}, new EvaluateCommand[]{command}, new EvaluateSettings[]{settings}, listener);
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#evaluate(com.ps.consul.eclipse.core.model.IPVVariantModel[], com.ps.consul.eclipse.core.project.ConfigSpace, com.ps.consul.eclipse.core.evaluate.EvaluateSettings, com.ps.consul.eclipse.core.IResultListener)
     */
    public void evaluate(IPVVariantModel[] models, ConfigSpace configspace, EvaluateSettings settings, IResultListener listener) throws CoreException
    {
        settings = ((settings == null) ? EvaluateSettings.DEFAULT : settings);

        // One settings object is shared by every model in the batch.
        EvaluateSettings[] settingsArray = new EvaluateSettings[models.length];

        for (int i = 0; i < settingsArray.length; i++)
        {
            settingsArray[i] = settings;
        }

        EvaluateCommand[] commands = new EvaluateCommand[models.length];

        for (int i = 0; i < models.length; i++)
        {
            IPVVariantModel model = models[i];
            EvaluateCommand command = new EvaluateCommand(model.getID());

            command.setConcreteModels(settings.getReturnConcreteModels());

            Environment environment = configspace.createEnvironment(model);
            command.setEnvironment(environment);
            commands[i] = command;
        }
        evaluate(models, commands, settingsArray, listener);
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#evaluate(com.ps.consul.eclipse.core.model.IPVVariantModel[], com.ps.consul.eclipse.core.project.ConfigSpace[], com.ps.consul.eclipse.core.evaluate.EvaluateSettings[], com.ps.consul.eclipse.core.IResultListener)
     */
    public void evaluate(IPVVariantModel[] models, ConfigSpace[] configspaces, EvaluateSettings[] settings, IResultListener listener) throws CoreException
    {
        // configspaces and a non-null settings array are read with the same index as models; a
        // null settings array is filled with DEFAULT for each model.
        if (settings == null)
        {
            settings = new EvaluateSettings[models.length];

            for (int i = 0; i < settings.length; i++)
            {
                settings[i] = EvaluateSettings.DEFAULT;
            }
        }

        EvaluateCommand[] commands = new EvaluateCommand[models.length];

        for (int i = 0; i < models.length; i++)
        {
            IPVVariantModel model = models[i];
            ConfigSpace configspace = configspaces[i];
            EvaluateCommand command = new EvaluateCommand(model.getID());

            command.setConcreteModels(settings[i].getReturnConcreteModels());

            Environment environment = configspace.createEnvironment(model);
            command.setEnvironment(environment);

            commands[i] = command;
        }
        evaluate(models, commands, settings, listener);
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#evaluate(com.ps.consul.eclipse.core.model.IPVVariantModel, com.ps.consul.eclipse.core.evaluate.Environment, com.ps.consul.eclipse.core.evaluate.EvaluateSettings, com.ps.consul.eclipse.core.IResultListener)
     */
    public void evaluate(IPVVariantModel model, Environment environment, EvaluateSettings settings, IResultListener listener) throws CoreException
    {
        settings = ((settings == null) ? EvaluateSettings.DEFAULT : settings);
        evaluate(new IPVVariantModel[]{model}, new Environment[]{environment}, new EvaluateSettings[]{settings}, listener);
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#evaluate(com.ps.consul.eclipse.core.model.IPVVariantModel[], com.ps.consul.eclipse.core.evaluate.Environment[], com.ps.consul.eclipse.core.evaluate.EvaluateSettings[], com.ps.consul.eclipse.core.IResultListener)
     */
    public void evaluate(IPVVariantModel[] models, Environment[] environments, EvaluateSettings[] settings, IResultListener listener) throws CoreException
    {
        // Commands take their model ID from each environment's getVDM rather than from models[i].
        // The arrays are sized by environments while the private evaluate reads commands[i] for
        // each model index, so models must not be longer than environments.
        if (settings == null)
        {
            settings = new EvaluateSettings[environments.length];

            for (int i = 0; i < settings.length; i++)
            {
                settings[i] = EvaluateSettings.DEFAULT;
            }
        }

        EvaluateCommand[] cmds = new EvaluateCommand[environments.length];

        for (int i = 0; i < cmds.length; i++)
        {
            cmds[i] = new EvaluateCommand(environments[i].getVDM());
            cmds[i].setConcreteModels(settings[i].getReturnConcreteModels());
            cmds[i].setEnvironment(environments[i]);
        }
        evaluate(models, cmds, settings, listener);
    }

    /**
     * 
     * @param model IPVVariantModel
     * @param command EvaluateCommand
     * @return IVariantResult
     */
    private IVariantResult getCachedResult(IPVVariantModel model, EvaluateCommand command)
    {
        // A cached result is reused only if it exists, is up to date, has concrete models whenever
        // the command asks for them, and covers every model the environment names. A result with
        // concrete models also serves a command that does not ask for them.
        IVariantResult vr = getLastResult(model);

        if ((vr == null) || (!vr.isUpToDate()))
        {
            vr = null;
        }
        else if (command.getConcreteModels() != vr.hasConcreteModels())
        {
            if (!vr.hasConcreteModels())
            {
                vr = null;
            }
            else
            {
                // We always get the best we ask for.
            }
        }

        if (vr != null)
        {
            Environment environment = command.getEnvironment();
            // The environment's models are copied into a new set, so the removals below leave the
            // environment untouched. Anything left after removing the result's variant, feature
            // and family models is a model the result was not built from. For environment {V, F1,
            // F2} and a result for V with feature models {F1} and no family models, F2 remains and
            // the cache is bypassed. Extra models in the result that the environment lacks do not
            // disqualify it.
            Set<ID> models = new HashSet<ID>(environment.getModels());

            Set<ID> fms = vr.getFeatureModelIDs();
            Set<ID> ccfms = vr.getFamilyModelIDs();

            // If the plug-in, feature, family, variant models in the environment
            // match the one used in this result it is all good.
            models.remove(vr.getVdmID());
            models.removeAll(fms);
            models.removeAll(ccfms);

            if (!models.isEmpty())
            {
                vr = null;
            }
        }
        return vr;
    }

    /**
     * 
     * @param manager ICoreManager
     * @param id ID
     * @param vr IVariantResult
     */
    private void addResult(ICoreManager manager, ID id, IVariantResult vr)
    {
        // Records the result and ties its ID to the core it came from, so that addProperty can
        // drop it later. The two maps are locked one after the other, never together.
        synchronized (m_Results)
        {
            m_Results.put(id, vr);
        }
        synchronized (m_CoreVdmMap)
        {
            Set<ID> ids = m_CoreVdmMap.get(manager);
            if (ids == null)
            {
                ids = new HashSet<ID>();
                m_CoreVdmMap.put(manager, ids);
            }
            ids.add(id);
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#getLastResult(com.ps.consul.eclipse.core.model.IPVVariantModel)
     */
    public IVariantResult getLastResult(IPVVariantModel vdm)
    {
        IVariantResult vr = null;
        synchronized (m_Results)
        {
            vr = m_Results.get(vdm.getID());
        }
        return vr;
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#removeEvaluationListener(com.ps.consul.eclipse.core.model.IPVVariantModel, com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener)
     */
    public void removeEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener)
    {
        synchronized (m_Listeners)
        {
            getListenerListForModel(model).remove(listener);
        }
    }

    public void openModel(IPVModel model, URL url, int usedCount)
    {
        // Only when usedCount is 1: a result parked in m_Scratch for this ID is put back into
        // m_Results and recorded under the model's core, or the local one. The entry also stays in
        // m_Scratch.
        if (usedCount == 1)
        {
            synchronized (m_Scratch)
            {
                IVariantResult result = m_Scratch.get(model.getID());
                if (result != null)
                {
                    ICoreManager manager = model.getCoreManager();

                    if (manager == null)
                    {
                        manager = ConsulCorePlugin.getDefault().getLocalCoreManager();
                    }
                    addResult(manager, model.getID(), result);
                }
            }
        }
    }

    public void closeModel(IPVModel model, int usedCount)
    {
        // Only for variant models at usedCount 1: the cached result moves from m_Results to
        // m_Scratch, so getLastResult returns null until the model is reopened. Its m_CoreVdmMap
        // entry is left in place.
        if ((usedCount == 1) && (model instanceof IPVVariantModel))
        {
            IVariantResult result = null;
            synchronized (m_Results)
            {
                result = m_Results.remove(model.getID());
            }
            if (result != null)
            {
                synchronized (m_Scratch)
                {
                    m_Scratch.put(model.getID(), result);
                }
            }
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#getProperties(com.ps.consul.eclipse.core.ICoreManager, String[])
     */
    public String[] getProperties(ICoreManager core, String[] names) throws CoreException
    {
        // Cached names are answered locally. The rest go to the core in one request, made even
        // when nothing is missing, and the returned values are cached under their names.
        List<String> list = new ArrayList<String>();
        String[] values = new String[names.length];
        boolean[] missing = new boolean[names.length];

        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            String value = null;

            synchronized (m_Properties)
            {
                if (!m_Properties.containsKey(name))
                {
                    list.add(name);
                    missing[i] = true;
                }
                else
                {
                    value = m_Properties.get(name);
                }
            }
            values[i] = value;
        }

        String[] snames = list.toArray(new String[list.size()]);
        String[] svalues = CoreSessionRequest.getProperties(core, snames);
        int j = 0;

        // Server values fill the slots of the uncached names from left to right, in the order the
        // missing names were collected. For names {a, b, c} with only a cached, snames is {b, c},
        // svalues[0] lands in values[1] and svalues[1] in values[2].
        for (int i = 0; i < svalues.length; i++)
        {
            String sname = snames[i];
            String svalue = svalues[i];

            // j only moves forward, so each missing slot is filled at most once; if the core
            // returns fewer values than were asked for, the last missing slots stay null.
            while (j < values.length)
            {
                if (!missing[j])
                {
                    j++;
                }
                else
                {
                    values[j] = svalue;
                    synchronized (m_Properties)
                    {
                        m_Properties.put(sname, svalue);
                    }
                    j++;
                    break;
                }
            }
        }
        return values;
    }

    /**
     * 
     * @param names String[]
     * @param values String[]
     * @return String[]
     * @throws CoreException
     */
    private String[] setPropertiesToAllCores(String[] names, String[] values) throws CoreException
    {
        // Applies the properties to every connected known core and then to the local core. The
        // array returned is the one from the last core set, or all nulls if none is connected. An
        // exception from any core stops the cores after it.
        String[] result = new String[names.length];
        Collection<CoreServerDesc> descs = ConsulCorePlugin.getDefault().getKnownCores();
        for (CoreServerDesc desc : descs)
        {
            ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(desc.getURL());

            if ((core != null) && core.isConnected())
            {
                result= setPropertiesToCore(core, names, values);
            }
        }
        ICoreManager core = ConsulCorePlugin.getDefault().getLocalCoreManager();

        if ((core != null) && core.isConnected())
        {
            result= setPropertiesToCore(core, names, values);
        }
        return result;
    }

    /**
     * 
     * @param core ICoreManager
     * @param names String[]
     * @param values String[]
     * @return String[]
     * @throws CoreException
     */
    private String[] setPropertiesToCore(ICoreManager core, String[] names, String[] values) throws CoreException
    {
        // On success each name/value pair goes into the cache through addProperty, which also
        // drops the cached results from this core; values must be at least as long as names. On
        // failure the names are removed from the property cache, so a later getProperties asks a
        // core again, and the exception is rethrown.
        try
        {
            String[] result = CoreSessionRequest.setProperties(core, names, values);

            for (int i = 0; i < names.length; i++)
            {
                String name = names[i];
                String value = values[i];
                addProperty(core, name, value);
            }
            return result;
        }
        catch (CoreException e)
        {
            for (String name : names)
            {
                synchronized (m_Properties)
                {
                    m_Properties.remove(name);
                }
            }
            throw e;
        }
    }

    /**
     * 
     * @param core ICoreManager
     * @param name String
     * @param value String
     */
    private void addProperty(ICoreManager core, String name, String value)
    {
        // The property cache is not kept per core, so the new value is returned by getProperties
        // for any core, while only the results recorded for this core are invalidated. Locks nest
        // as m_CoreVdmMap, then m_Results.
        synchronized (m_Properties)
        {
            m_Properties.put(name, value);
        }
        synchronized (m_CoreVdmMap)
        {
            Set<ID> ids = m_CoreVdmMap.get(core);
            if (ids != null)
            {
                for (ID id : ids)
                {
                    synchronized (m_Results)
                    {
                        m_Results.remove(id);
                    }
                }
            }
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#setProperties(com.ps.consul.eclipse.core.ICoreManager, String[] , String[])
     */
    public String[] setProperties(ICoreManager core, String[] names, String[] values) throws CoreException
    {
        String[] result;
        // A null core means every connected core, the local one included.
        if (core == null)
        {
            result= setPropertiesToAllCores(names, values);
        }
        else
        {
            result= setPropertiesToCore(core, names, values);
        }
        return result;
    }

    /*
     * @see com.ps.consul.eclipse.core.IEvaluationManager#isEvaluationAvailable(com.ps.consul.eclipse.core.ICoreManager)
     */
    public boolean isEvaluationAvailable(ICoreManager core)
    {
        boolean res = false;

        // Asks a core once for the evaluation core property and caches the answer per core: true
        // only when exactly one value comes back and it equals "true". A failed request caches
        // false for that core as well.
        if (m_EvaluationCores.containsKey(core))
        {
            res = m_EvaluationCores.get(core).booleanValue();
        }
        else
        {
            String[] properties = null;

            try
            {
                properties = CoreSessionRequest.getProperties(core, new String[]{"evaluation core"}); //$NON-NLS-1$
            }
            catch (CoreException e)
            {
                // A failed request is treated as evaluation not being available.
            }

            if ((properties != null) && (properties.length == 1))
            {
                if (properties[0].equals("true")) //$NON-NLS-1$
                {
                    res = true;
                }
            }
            m_EvaluationCores.put(core, res);
        }
        return res;
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#preConnect(com.ps.consul.eclipse.core.ICoreManager)
     */
    public void preConnect(ICoreManager cman)
    {
        // Connect, disconnect and interruption of any core each empty the whole property cache,
        // since cached names are not tied to a core.
        synchronized (m_Properties)
        {
            m_Properties.clear();
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#postConnect(com.ps.consul.eclipse.core.ICoreManager)
     */
    public void postConnect(ICoreManager cman)
    {
        // This method does nothing.
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#preDisconnect(com.ps.consul.eclipse.core.ICoreManager)
     */
    public void preDisconnect(ICoreManager cman)
    {
        // This method does nothing.
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#postDisconnect(com.ps.consul.eclipse.core.ICoreManager)
     */
    public void postDisconnect(ICoreManager cman)
    {
        synchronized (m_Properties)
        {
            m_Properties.clear();
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#interrupted(com.ps.consul.eclipse.core.ICoreManager, org.eclipse.core.runtime.CoreException)
     */
    public void interrupted(ICoreManager cman, CoreException e)
    {
        synchronized (m_Properties)
        {
            m_Properties.clear();
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#preRequest(com.ps.consul.eclipse.core.ICoreManager, org.w3c.dom.Element, java.lang.String)
     */
    public void preRequest(ICoreManager cman, Element msg, String method)
    {
        // This method does nothing.
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#postRequest(com.ps.consul.eclipse.core.ICoreManager, org.w3c.dom.Element, java.lang.String)
     */
    public void postRequest(ICoreManager cman, Element msg, String method)
    {
        // This method does nothing.
    }

    /*
     * @see com.ps.consul.eclipse.core.internal.ICoreConnectionListener#getPriority()
     */
    public int getPriority()
    {
        return 150;
    }

}
