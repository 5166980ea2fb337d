/*
 * Runs model transformations by building transform commands and sending them to a core manager,
 * either straight away or after the variant models have first been evaluated. The public transform
 * overloads for variant models split them into models whose own core can transform them and that
 * have no links, which are sent directly, and all others, which are evaluated first. Evaluation
 * reports to a TransformEvaluateListener, which starts a TransformThread; that thread sends linked
 * models as one command list per model and unlinked results as one plain command list. When two
 * groups are sent for one call, a TransformListListener merges both responses into a single
 * transformlist before the caller's listener sees it. The last result per model ID is kept in a
 * map guarded by its own lock, and per-ID listeners receive a pre event before each request and a
 * post event when a result or a failure is handled.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ExtensionProvider;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ITransformManager;
import com.ps.consul.eclipse.core.IVDMManager;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.TransformSettings;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.IModuleConfigurationItem;
import com.ps.consul.eclipse.core.project.ModuleConfig;
import com.ps.consul.eclipse.core.project.ModuleConfigList;
import com.ps.consul.eclipse.core.project.ModuleList;
import com.ps.consul.eclipse.core.project.PathVariableResolver;
import com.ps.consul.eclipse.core.transform.EnvironmentChecker;
import com.ps.consul.eclipse.core.transform.IModelTransformListener;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.consul.eclipse.core.transform.TransformCommand;
import com.ps.consul.eclipse.core.transform.TransformCommandList;
import com.ps.consul.eclipse.core.transform.TransformResult;
import com.ps.consul.eclipse.core.transform.TransformResultListenerWrapper;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransformManager implements ITransformManager {
   /**
    * Extension point name that readTransformExtension queries for contributions carrying a
    * "support" attribute.
    */
   private static final String                       EXT_POINT_TRANSFORM_SUPPORTED = "TransformationSupport";  //$NON-NLS-1$
   /**
    * Listener lists keyed by model ID; getListenerListForModel creates them lazily, and every
    * access synchronizes on this map.
    */
   private final HashMap<ID, ListenerList<IModelTransformListener>> m_Listeners =
      new HashMap<ID, ListenerList<IModelTransformListener>>(); 
   /**
    * Last transform result per model ID, written by handleSingleTransformationResult and removed
    * by clearTransformResult, always under the map's own lock; dispose clears it and sets it to
    * null.
    */
   private Map<ID, ITransformResult> m_Results = new HashMap<ID, ITransformResult>();
   /**
    * Three states: null means the extension point has not been read yet, otherwise the cached
    * answer; dispose resets it to null so the next query reads it again.
    */
   private Boolean m_TransformSupported = null;
   private final IVDMManager m_VDMMan = ConsulCorePlugin.getDefault().getVDMManager();   
   /**
    * Caches per core whether it reports the "transformation core" property as "true"; guarded by
    * synchronizing on the map itself.
    */
   private final HashMap<ICoreManager, Boolean> m_TransformationCores = new HashMap<ICoreManager, Boolean>();
   /**
    * Second stage of an off-core transformation, started once evaluation has succeeded: it
    * collects the latest evaluation result for each model and hands everything to
    * transformVRMOffCore on its own thread.
    */
   private class TransformThread extends Thread {
      private List<IPVVariantModel> m_Models = null;
      private List<Environment> m_Environments = null;
      private List<ConfigSpace> m_Configspaces = null;      
      private List<TransformSettings> m_Settings = null;
      private IResultListener m_Listener = null;      
      /**
       * Looked up when the thread object is created, not when it runs.
       */
      IEvaluationManager m_Man = ConsulCorePlugin.getDefault().getEvaluationManager();
            
      public TransformThread(final List<IPVVariantModel> vdms, final List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) {
         m_Models = vdms;
         m_Environments = environments;
         m_Configspaces = configspaces;
         m_Settings = settings;        
         m_Listener = listener;
      }
      @Override
      public void run() {
         // Results are added in model order, so transformVRMOffCore can walk models and results in
         // step with one iterator each.
         List<IVariantResult> results = new ArrayList<IVariantResult>();
         for (IPVVariantModel m : m_Models) {  
            results.add(m_Man.getLastResult(m));
         }
         try {
            transformVRMOffCore(m_Models, results, m_Environments, m_Configspaces, m_Settings, m_Listener);
         }
         catch (Exception ce) {
            List<ID> ids = new ArrayList<ID>();
            for (IPVVariantModel model : m_Models) {
               ids.add(model.getID());
            }
            handleTransformationResult(ids, null);
            m_Listener.setFault(getFault(ce));
         }
      }
   }
   /**
    * Listener handed to the evaluation manager; a fault ends the transformation for all its
    * models, while a result without a fault starts a TransformThread carrying the same models,
    * environments, config spaces, settings and caller listener.
    */
   private class TransformEvaluateListener extends CoreResultListener {
      private List<IPVVariantModel> m_Models = null;
      private List<Environment> m_Environments = null;
      private List<ConfigSpace> m_Configspaces = null;      
      private List<TransformSettings> m_Settings = null;
      private IResultListener m_Listener = null;      
      
      public TransformEvaluateListener(final List<IPVVariantModel> models, final List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) {
         m_Models = models;
         m_Environments = environments;
         m_Configspaces = configspaces;
         m_Settings = settings;        
         m_Listener = listener;
      }
      @Override
      public void setFaultNoSig(final Node fault) {
         super.setFaultNoSig(fault);
         List<ID> ids = new ArrayList<ID>();
         for (IPVVariantModel model : m_Models) {
            ids.add(model.getID());
         }
         handleTransformationResult(ids, null);
         m_Listener.setFault(fault);
      }
      @Override
      public void setFault(final Node fault) {
         // Routed through setFaultNoSig, so a fault never reaches sendSignal and never starts the
         // transform thread.
         setFaultNoSig(fault);
      }
      @Override
      public void setResult(final Node result) {
         // Stores the result without signalling first, so hasFault can be checked before the
         // overridden sendSignal starts the next stage.
         setResultNoSig(result);
         if (!hasFault()) {
            sendSignal();
         }
      }
      @Override
      protected void sendSignal() {
         // The evaluation callback returns as soon as the thread has started; the transform itself
         // runs on that new thread.
         TransformThread tt = new TransformThread(m_Models, m_Environments, m_Configspaces, m_Settings, m_Listener);
         tt.start();
      }
   }
   /**
    * Merges responses from a fixed number of separate requests into one document shaped as result
    * cmd="transform" holding a transformlist, and hands it to the wrapped listener once every
    * expected success has arrived.
    */
   private static class TransformListListener extends CoreResultListener {
      /**
       * Number of successful responses still awaited; only a success decrements it, a fault does
       * not.
       */
      private int m_Count = 0;
      private IResultListener m_Listener = null;
      private Node m_ResultNode = null;
      private Node m_TransformList = null;
      /**
       * Stays true only while every appended transform element carries result="success".
       */
      private boolean m_Successful = true;
      
      public TransformListListener(final IResultListener listener, final int count) {
         Document doc = Modeling.createDocument();
         m_Listener = listener;
         m_Count = count;
         m_ResultNode = doc.createElement("result"); //$NON-NLS-1$
         NodeEx.setAttribute(m_ResultNode, "cmd", "transform"); //$NON-NLS-1$ //$NON-NLS-2$
         m_TransformList = doc.createElement("transformlist"); //$NON-NLS-1$
         m_ResultNode.appendChild(m_TransformList);
         doc.appendChild(m_ResultNode);
      }
      @Override
      public boolean hasResult() {
         return false;
      }
      @Override
      protected void sendSignal() {
         // Only the first fault is forwarded, so a later fault never replaces one the wrapped
         // listener already holds.
         if (getFault() != null) {
            if (m_Listener.getFault() == null) {
               m_Listener.setFault(getFault());
            }
         }
         else {
            // A response carries either a single transform element or a transformlist whose
            // transform children are copied one by one; other child nodes such as whitespace text
            // are skipped by the name check.
            Node result = getSuccess();            
            Node transform = NodeEx.find(result, "transform"); //$NON-NLS-1$
            Node list = NodeEx.find(result, "transformlist"); //$NON-NLS-1$
            if (transform != null) {
               appendTransformResult(transform);
            }
            else if (list != null) {
               NodeList transforms = list.getChildNodes();
               for (int i = 0; i < transforms.getLength(); i++) {
                  transform = transforms.item(i);
                  if (transform != null && transform.getNodeName().equals("transform")) { //$NON-NLS-1$
                     appendTransformResult(transform);
                  }
               }
            }
            m_Count--;
            // Clears the stored success so the next response read by getSuccess is the new one.
            setSuccessNoSig(null);
         }
         // Example with a count of 2: the first success leaves 1 and nothing is reported; the
         // second leaves 0, the transformlist gets result="success" only if every appended
         // transform said success, and the merged node goes to the wrapped listener.
         if (m_Count == 0) {
            NodeEx.setAttribute(m_TransformList, "result", m_Successful ? "success" : "failure"); //$NON-NLS-1$ //$NON-NLS-2$
            m_Listener.setSuccess(m_ResultNode);
            super.sendSignal();
         }
      }
      private void appendTransformResult(final Node transform) {
         String success = NodeEx.getAttribute(transform, "result"); //$NON-NLS-1$
         // A missing result attribute counts as failure, and once false the flag never returns to
         // true.
         m_Successful = m_Successful && (success != null) && success.equals("success");            
         // importNode deep-copies the node into this listener's own document, because a node from
         // the response document cannot be appended here directly.
         m_TransformList.appendChild(m_TransformList.getOwnerDocument().importNode(transform, true));      
      }
   }
   /**
    * Builds a fault element with a code attribute and a desc child holding the message; a
    * CoreException supplies its status code and status message, any other exception gets code
    * "256" and its getMessage text.
    */
   private Node getFault(final Exception e) {
      String code = Integer.toString(256);
      String message = e.getMessage();
      if (e instanceof CoreException) {
         code = Integer.toString(((CoreException)e).getStatus().getCode());
         message = ((CoreException)e).getStatus().getMessage();
      }
      Document doc = Modeling.createDocument();
      Node result = doc.createElement("fault"); //$NON-NLS-1$
      doc.appendChild(result);
      NodeEx.setAttribute(result, "code", code); //$NON-NLS-1$
      Node msg = doc.createElement("desc"); //$NON-NLS-1$
      result.appendChild(msg);
      NodeEx.setContent(msg, message);
      return result;
   }
   public TransformManager() {
      try {
         // A CoreException here is only logged, so the manager is still built when the module list
         // cannot be loaded.
         ModuleList.get();
      }
      catch (CoreException ce) {
         Logger.log(ce);
      }
   }
   /**
    * Reads the extension point at most once until dispose; support is true if any contribution has
    * support equal to "true" ignoring case, and false when there are no contributions.
    */
   private void readTransformExtension() {
      if (m_TransformSupported == null) {
         // Set to FALSE before the loop so that zero contributions still yield a definite answer.
         m_TransformSupported = Boolean.FALSE;
         IConfigurationElement cs[] = ExtensionProvider.getElements(ConsulCorePlugin.getDefault(), EXT_POINT_TRANSFORM_SUPPORTED);
         for (int i = 0; i < cs.length; i++) {
            String support = cs[i].getAttribute("support"); //$NON-NLS-1$
            boolean supp = "true".equalsIgnoreCase(support) ? true : false; //$NON-NLS-1$
            m_TransformSupported = Boolean.TRUE.equals(m_TransformSupported) || supp;
         }
      }
   }
   public void dispose() {
      m_TransformSupported = null;
      m_Results.clear();
      m_Results = null;
   }
   public boolean transformSupported() {
      readTransformExtension();
      // readTransformExtension has just set the field, so it is never null here.
      return m_TransformSupported.booleanValue();
   }
   /**
    * Turns the directory flags into the five name/value pairs sent with a transform command;
    * cleanup and create are literals from the ternaries and never null, so the array is always
    * built.
    */
   private String[][] getAttributes(final ModuleConfig mc, final PathVariableResolver resolver, final ConfigSpace cs) {
      String attrs[][] = null;
      boolean flags[] = getConfigFlags(mc, cs);
      
      // A flag that is off gives "false", on with its confirm flag gives "ask", on without confirm
      // gives "true"; for flags true,false,true,true,false this yields cleanup "true", create
      // "ask" and recover "false".
      String cleanup = flags[0] ? flags[1] ? "ask" : "true" : "false";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
      String create =  flags[2] ? flags[3] ? "ask" : "true" : "false";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
      Boolean recover = flags[4];
      // Without a module config errors are not ignored.
      Boolean ignoreerrors = mc != null ? mc.getIgnoreErrors() : Boolean.FALSE.booleanValue(); 
      
      //Append the save_transform_input flag
      String saveinput = cs != null ? cs.getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_SAVE_TRANSFORM_INPUT) : null;
      // Path variables in the property value are resolved through the resolver that was passed in.
      saveinput = saveinput == null ? null : resolver.resolve(saveinput);
      
      if (cleanup != null && create != null) {
         attrs = new String[5][2];         
         attrs[0][0] = "cleanup"; //$NON-NLS-1$
         attrs[0][1] = cleanup;
         attrs[1][0] = "create"; //$NON-NLS-1$
         attrs[1][1] = create;
         attrs[2][0] = "recover"; //$NON-NLS-1$
         attrs[2][1] = recover.toString();   
         attrs[3][0] = "save_transform_input"; //$NON-NLS-1$
         attrs[3][1] = saveinput;
         attrs[4][0] = "ignore_transmod_errors"; //$NON-NLS-1$
         attrs[4][1] = ignoreerrors.toString();   		 
      }
      return attrs;
   }
   /**
    * Flag order is clear directory, confirm clear, create directory, confirm create, recover time
    * stamps, matching the indexes used by getAttributes.
    */
   private boolean[] getConfigFlags(final ModuleConfig config, final ConfigSpace cs) {
      boolean[] result = new boolean[5];
      // A module config takes precedence over the config space only when it overrides the global
      // settings; otherwise every flag comes from the config space, and with no config space every
      // flag is false.
      if (config != null && config.overrideGlobal()) {
         result[0] = config.getClearDirectory();
         result[1] = config.getConfirmClearDirectory();
         result[2] = config.getCreateDirectory();
         result[3] = config.getConfirmCreateDirectory();
         result[4] = config.getRecoverTimeStamps();
      }
      else {
         result[0] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CLEARDIR, cs);
         result[1] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CONFCLEARDIR, cs);
         result[2] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CREATEDIR, cs);
         result[3] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_CONFCREATEDIR, cs);
         result[4] = getConfigSpaceFlag(ConfigSpace.CS_LOOKUP_PROPNAME_RECOVER_TIME_STAMPS, cs);
      }
      return result;
   }
   private boolean getConfigSpaceFlag(final String flag, final ConfigSpace cs) {
      String value = cs != null ? cs.getProperty(flag) : ""; //$NON-NLS-1$
      // Only the exact lowercase "true" counts here, while readTransformExtension compares
      // ignoring case.
      return "true".equals(value); //$NON-NLS-1$
   }
   /**
    * Looks up the named configuration and falls back to one named "Default"; the result is null
    * when the list is null or the found item is not a ModuleConfig.
    */
   private ModuleConfig getConfig(final String configName, final IModuleConfigurationItem list) {
      ModuleConfig result = null;
      if (list != null) {
         IModuleConfigurationItem item = list.getItem(configName);
         if (item == null) item = list.getItem("Default"); //$NON-NLS-1$
         if (item instanceof ModuleConfig) {
            result = (ModuleConfig)item;      
         }          
      }
      return result;
   }
   private Environment getEnvironment(final ConfigSpace cs, final IPVVariantModel vdm, final VariantResultModel vrm) {
	   Environment environment = null;
	   // With a result model the environment is built from it without models; otherwise it is
	   // built from the variant model, so cs must not be null in either case.
	   if (vrm == null) {
		   environment = cs.createEnvironment(vdm);
	   }
	   else {
		   environment = cs.createEnvironmentWithoutModels(vrm);
	   }
	   return environment;
   }
   /**
    * Loads the module configuration for a config space, in one of three ways depending on where it
    * lives.
    */
   public IModuleConfigurationItem getModuleConfiguration(final PathVariableResolver resolver, final ConfigSpace cs) {
      IModuleConfigurationItem result = null;
      // Remote config spaces carry the configuration as a string in their entry; an empty string
      // leaves the result null.
      if (cs.isRemote()) {
         String moduleconfig = cs.getConfigSpaceEntry().getModuleConfig();
         if (moduleconfig.length() > 0) {
            Node mc = ModuleConfigList.fromString(moduleconfig);
            result = ModuleConfigList.load(mc);
         }
      }
      else {
         // Local config spaces name a file through the transform property: a missing property
         // gives null, an empty resolved path gives an empty ModuleConfigList, and an unreadable
         // file is logged and gives null.
         String vmodule = cs.getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_TRANSFORM);
         if (vmodule != null) {
            String module = resolver.resolve(vmodule);
            if (module != null && module.length() > 0) {
               try {			
                  Node moduleconfig = ModuleConfigList.fromFile(new File(module));
                  result = ModuleConfigList.load(moduleconfig);      
               }
               catch (IOException e) {
                  Logger.log(e);
               }
            }
            else {
               result = new ModuleConfigList();               
            }
         }
      }
      return result;
   }
   /**
    * Asks each core once for its "transformation core" property and caches the answer, including
    * false when the request throws.
    */
   public boolean isTransformationAvailable(final ICoreManager core) {
      boolean res = false;
      Boolean cached = null;
      synchronized (m_TransformationCores) {
         cached = m_TransformationCores.get(core);
      }
      // The lock is not held during the remote query, so two threads may both ask the same core;
      // the later put simply overwrites the cached value.
      if (cached != null) {
         res = cached.booleanValue();
      }
      else {
         String[] properties = null;
         try {
            properties = CoreSessionRequest.getProperties(core, new String[] { "transformation core" }); //$NON-NLS-1$
         }
         catch (CoreException e) {
            // do nothing
         }
         // Exactly one property value equal to "true" is required.
         if (properties != null && properties.length == 1 && properties[0].equals("true")) { //$NON-NLS-1$
            res = true;
         }
         synchronized (m_TransformationCores) {
            m_TransformationCores.put(core, res);
         }
      }
      return res;
   }
   public IModuleConfigurationItem getModuleConfiguration(final IPVVariantModel vdm, final ConfigSpace configSpace) {
      // The resolver uses the model's name when a model is given.
      PathVariableResolver resolver = new PathVariableResolver(configSpace, vdm != null ? vdm.getName() : null);
      IModuleConfigurationItem configuration = getModuleConfiguration(resolver, configSpace);
      return configuration;
   }
   /**
    * Builds one command from a ready environment; attributes come from the argument, else from the
    * settings, else from the environment's module config with no config space, which leaves
    * save_transform_input null.
    */
   private TransformCommand getCommand(final IPVVariantModel vdm, final VariantResultModel vrm, final List<ID> entryPoints, 
      final List<ID> exitPoints, final Environment environment, final TransformSettings settings, final String[][] attributes) throws CoreException {
      PathVariableResolver resolver = new PathVariableResolver(environment);
      String[][] attrs = attributes;
      if (attrs == null) {
         attrs = !settings.hasTransformAttributes() ? getAttributes(environment.getModuleConfig(), resolver, null) : settings.getTransformAttributes();
      }
      // The command is keyed by the result model's ID when one is given, otherwise by the variant
      // model's ID.
      TransformCommand command = new TransformCommand(vrm != null ? vrm.getID() : vdm.getID());
      command.setForceTransform(settings.getForceTransfrom());
      command.setAttributes(attrs);
      command.setEnvironment(environment);
      command.setResultModel(vrm);
      command.setEntryPoints(entryPoints);
      command.setExitPoints(exitPoints);      
      return command;
   }
   /**
    * Builds a command from a config space; it returns null when no module configuration item is
    * found, and otherwise stores the found config in the environment before building.
    */
   private TransformCommand getCommand(final IPVVariantModel vdm, final VariantResultModel vrm, final List<ID> entryPoints, final List<ID> exitPoints, final ConfigSpace cs, final TransformSettings settings) throws CoreException {
      Environment environment = getEnvironment(cs, vdm, vrm);
      PathVariableResolver resolver = new PathVariableResolver(environment);
      TransformCommand cmd = null;
      ModuleConfig config = getConfig(settings.getConfigurationName(), getModuleConfiguration(resolver, cs));
      if (config != null) {
         environment.setModuleConfig(config);
         // Attributes are computed here only when the settings have none; passing null lets the
         // other overload use the settings' own attributes.
         cmd = getCommand(vdm, vrm, entryPoints, exitPoints, environment, settings, !settings.hasTransformAttributes() ? 
            getAttributes(config, resolver, cs) : null);   
      }      
      return cmd;
   }
   /**
    * A model is transformed directly on its core only when that core exists, reports
    * transformation support and the model has no links.
    */
   private boolean isLocalTransformation(final IPVVariantModel vdm) throws CoreException {
      boolean result = false;
      ICoreManager core = vdm.getCoreManager();
      if (core != null && isTransformationAvailable(core)) {
         result = !m_VDMMan.hasLinks(vdm);
      }
      return result;
   }
   /**
    * Sends both groups for one call; either the environment lists or the config space lists are
    * null, and the on-core and off-core methods use whichever is present.
    */
   private void transformVDM(final List<IPVVariantModel> coreModels, final List<IPVVariantModel> evalModels, final List<Environment> coreEnvironments, 
      final List<Environment> evalEnvironments, final List<ConfigSpace> coreSpaces, final List<ConfigSpace> evalSpaces, final List<TransformSettings> coreSettings,
      final List<TransformSettings> evalSettings, final IResultListener listener) throws CoreException {
      IResultListener tmp = listener;
      if (listener == null) {
         tmp = new CoreResultListener();
      }
      IResultListener listlistener = tmp;
      // With two groups, a TransformListListener expecting two responses ensures the caller gets
      // one merged result instead of two.
      if (!coreModels.isEmpty() && !evalModels.isEmpty()) {
         listlistener = new TransformListListener(tmp, 2);
      }
      if (!coreModels.isEmpty()) {
         transformVDMOnCore(coreModels, coreEnvironments, coreSpaces, coreSettings, listlistener);
      }
      if (!evalModels.isEmpty()) {
         transformVDMOffCore(evalModels, evalEnvironments, evalSpaces, evalSettings, listlistener);
      }
      // Without a caller listener the call ends by synchronising on the temporary
      // CoreResultListener.
      if (listener == null) {
         ((CoreResultListener)tmp).synchronise();
      }
   }
   private void transformVDMOnCore(final List<IPVVariantModel> models, final List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) throws CoreException {
      
      List<ID> ids = new ArrayList<ID>();
      for (IPVVariantModel model : models) {
         ids.add(model.getID());
      }
      // If the listener already holds a fault, nothing is sent and every model just gets a null
      // post event.
      if (listener.hasFault() == false) {
         // All commands go to the core of the first model; transformVDM calls this only with a
         // non-empty list.
         ICoreManager core = models.iterator().next().getCoreManager();         
         TransformCommand[] commands = new TransformCommand[models.size()];
         Iterator<IPVVariantModel> mdx = models.iterator();
         Iterator<Environment> edx = environments != null ? environments.iterator() : null;
         Iterator<ConfigSpace> cdx = configspaces != null ? configspaces.iterator() : null;
         Iterator<TransformSettings> sdx = settings.iterator();
         int i = 0;
         while (mdx.hasNext()) {
            TransformCommand cmd = null;                   
            // When no environments are given, each command is built from the matching config space
            // instead.
            if (environments == null) {
               cmd = getCommand(mdx.next(), null, null, null, cdx.next(), sdx.next());
            }
            else {
               cmd = getCommand(mdx.next(), null, null, null, edx.next(), sdx.next(), null);
            }
            commands[i] = cmd;
            i++;
         }
         transform(models.toArray(new IPVVariantModel[models.size()]), core, commands, listener);
      }
      else {
         handleTransformationResult(ids, null);
      }      
   }
   /**
    * Fires pre events for all models, then evaluates them; the transform continues later from
    * TransformEvaluateListener and TransformThread.
    */
   private void transformVDMOffCore(final List<IPVVariantModel> models, List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) throws CoreException {
      List<ID> ids = new ArrayList<ID>();
      for (IPVVariantModel model : models) {
        firePreTransformationEvent(model.getID());
        ids.add(model.getID());
      }
      if (listener.hasFault() == false) {
         // The listener is built before environments may be replaced below, so it keeps the
         // caller's list, possibly null, and the transform thread then builds commands from config
         // spaces.
         TransformEvaluateListener elistener = new TransformEvaluateListener(models, environments, configspaces, settings, listener);      
         IEvaluationManager manager = ConsulCorePlugin.getDefault().getEvaluationManager();
         // Without given environments, each model's environment comes from the variant model
         // manager.
         environments = environments == null ? getEnvironments(models) : environments;
         EvaluateSettings[] esettings = getEvaluateSettings(models.size());         
         try {
            manager.evaluate(models.toArray(new IPVVariantModel[models.size()]), environments.toArray(new Environment[environments.size()]), esettings, elistener);
         }
         catch (CoreException e) {
            handleTransformationResult(ids, null);
            listener.setFault(getFault(e));
         }
      }
      else {
         handleTransformationResult(ids, null);
      }      
   }
   private List<Environment> getEnvironments(final List<IPVVariantModel> models) throws CoreException {
      List<Environment> environments = new ArrayList<Environment>();
      Iterator<IPVVariantModel> idx = models.iterator();
      while (idx.hasNext()) {
         environments.add(m_VDMMan.getEnvironment(idx.next()));
      }
      return environments;      
   }
   private EvaluateSettings[] getEvaluateSettings(final int size) throws CoreException {
      EvaluateSettings[] result = new EvaluateSettings[size];      
      for (int i = 0; i < result.length; i++) {
         // Every model is evaluated with the same NOFORCE_CONCRETE setting.
         result[i] = EvaluateSettings.NOFORCE_CONCRETE;         
      }     
      return result;
   }
   /**
    * Splits the evaluated models into linked and unlinked groups, keeping results, environments or
    * config spaces, and settings aligned by position.
    */
   private void transformVRMOffCore(final List<IPVVariantModel> models, final List<IVariantResult> results, final List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) throws CoreException {

      List<IPVVariantModel> modelsWithLink = new ArrayList<IPVVariantModel>();
      List<VariantResultModel> resultsWithLink = new ArrayList<VariantResultModel>();
      List<Environment> environmentsWithLink = environments == null ? null : new ArrayList<Environment>();
      List<ConfigSpace> configspacesWithLink = new ArrayList<ConfigSpace>();
      List<TransformSettings> settingsWithLink = new ArrayList<TransformSettings>();
      List<VariantResultModel> resultsNoLink = new ArrayList<VariantResultModel>();
      List<Environment> environmentsNoLink = environments == null ? null : new ArrayList<Environment>();
      List<ConfigSpace> configspacesNoLink = new ArrayList<ConfigSpace>();
      List<TransformSettings> settingsNoLink = new ArrayList<TransformSettings>();
      ICoreManager core = null;
      Iterator<IPVVariantModel> mdx = models.iterator();
      Iterator<IVariantResult> rdx = results.iterator();
      Iterator<Environment> edx = environments != null ? environments.iterator() : null; 
      Iterator<ConfigSpace> cdx = configspaces != null ? configspaces.iterator() : null;
      Iterator<TransformSettings> sdx = settings.iterator();
      int i = 0;
      // Driven by the results iterator, with the model iterator advanced in step; each branch
      // takes exactly one entry from each other list it uses.
      while (rdx.hasNext()) {         
         IPVVariantModel model = mdx.next();
         if (m_VDMMan.hasLinks(model)) {
            modelsWithLink.add(model);
            resultsWithLink.add(rdx.next().getResultModel());
            if (environments == null) {
               configspacesWithLink.add(cdx.next());
            }
            else {
               environmentsWithLink.add(edx.next());
            }
            settingsWithLink.add(sdx.next());
         }
         else {
            if (core == null) {
               // The core for the unlinked group is chosen from the first unlinked model only.
               core = getTransformCore(model);
            }
            resultsNoLink.add(rdx.next().getResultModel());
            if (environments == null) {
               configspacesNoLink.add(cdx.next());
            }
            else {
               environmentsNoLink.add(edx.next());
            }
            settingsNoLink.add(sdx.next());
         }
         i++;
      }
      IResultListener listlistener = listener;
      // Both groups present means two responses, so they are merged as in transformVDM.
      if (!modelsWithLink.isEmpty() && core != null) {
         listlistener = new TransformListListener(listener, 2);
      }
      if (!modelsWithLink.isEmpty()) {         
         transformVRMWithLinksOffCore(modelsWithLink, resultsWithLink, environmentsWithLink, configspacesWithLink, settingsWithLink, listlistener);
      }
      // The unlinked group is sent only when a core was set for it, which happens only when at
      // least one unlinked model exists.
      if (core != null) {
         transformVRMNoLinksOffCore(core, resultsNoLink, environmentsNoLink, configspacesNoLink, settingsNoLink, listlistener);
      }
   }
   /**
    * Sends one command list per linked model to the transform core of the first model; a failure
    * clears every ID in the group and is rethrown.
    */
   private void transformVRMWithLinksOffCore(final List<IPVVariantModel> models, final List<VariantResultModel> results, final List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) throws CoreException {
      List<ID> ids = new ArrayList<ID>();
      for (IPVVariantModel model : models) {
         ids.add(model.getID());
      }
      if (listener.hasFault() == false) {         
         Iterator<IPVVariantModel> mdx = models.iterator();
         Iterator<VariantResultModel> rdx = results.iterator();
         Iterator<Environment> edx = environments != null ? environments.iterator() : null;
         Iterator<ConfigSpace> cdx = configspaces.iterator();
         Iterator<TransformSettings> sdx = settings.iterator();
         ICoreManager core = getTransformCore(models.iterator().next());
         while (mdx.hasNext()) {
            // The environment is passed only when environments were given; otherwise
            // getCommandListForLinkedVDM builds commands from the config space.
            TransformCommandList list = getCommandListForLinkedVDM(mdx.next(), rdx.next(), edx != null ? edx.next() : null, cdx.next(), sdx.next());
            try {               
               requestServerResults(core, list, listener);
            }
            catch (CoreException e) {
               handleTransformationResult(ids, null);
               throw e;
            }
         }
      }
      else {
         handleTransformationResult(ids, null);
      }  
   }
   /**
    * Prefers the config space registered for the variant model the link names in ps:vdmid, and
    * otherwise uses the config space for the link's parent element.
    */
   private ConfigSpace getConfigSpace(final IPVElement link) throws CoreException {
      ConfigSpace result = null;
      ID id = getVariantModelID(link);
      if (id != null) {
         result = m_VDMMan.getConfigSpace(id);
      }
      if (result == null) {
         IPVElement parent = link.getModelContainer().getElementWithID(link.getParentID());
         if (parent != null) {
            result = ModelLogic.getConfigSpaceForCSLink(parent);
         }
      }
      return result;
   }
   private ID getVariantModelID(final IPVElement link) {
      // Null when the link has no ps:vdmid property.
      String id = ModelLogic.getPropertyValue(link, "ps:vdmid"); //$NON-NLS-1$
      ID result = null;
      if (id != null) {
         result = new ID(id);         
      }      
      return result;      
   }
   /**
    * Walks from the link up through the parent map, putting each variant name behind a separator;
    * for top "Top", link C whose parent link is B, and B without a parent, the result is "Top",
    * separator, "B", separator, "C".
    */
   private String calculateVariantsPath(final String topLevelName, final IPVElement link, final Map<IPVElement, IPVElement> parentLinks) {
      StringBuffer result = new StringBuffer();
      IPVElement current = link;
      while (current != null) {
         result.insert(0, getVariantName(current));
         current = parentLinks.get(current);
         result.insert(0, File.separatorChar);
      }
      result.insert(0, topLevelName);
      return result.toString();
   }
   /**
    * Prefers the name of the variant model the link refers to, and falls back to the link
    * element's own name when that is unknown or empty.
    */
   private String getVariantName(final IPVElement link) {
      ID vdmID = getVariantModelID(link);
      String result = null;
      if (vdmID != null) {
         IVariantModelEnvironment env = m_VDMMan.getVariantEnvironment(vdmID);
         if (env != null) {
            IPVVariantModel vdm = env.getVariantModel();
            if (vdm != null) {
               result = vdm.getName();
            }
         }
      }
      if (result == null || result.length() == 0) {
         result = link.getName();
      }
      return result; 
   }
   /**
    * Keeps only the entry IDs contained in the result model, in their original order.
    */
   private List<ID> shrinkEntryPoints(final List<ID> allEntries, final VariantResultModel vrm) {
      List<ID> result = new ArrayList<ID>();
      for (ID id : allEntries) {
         if (vrm.containsElement(id)) {
            result.add(id);
         }
      }
      return result;      
   }
   /**
    * Builds the command list for one linked model: a top-level command with the family root
    * model's inline leaves as exit points, then one command per link with the link's inline roots
    * as entry points.
    */
   private TransformCommandList getCommandListForLinkedVDM(final IPVVariantModel vdm, final VariantResultModel vrm, 
      final Environment environment, final ConfigSpace configSpace, final TransformSettings settings) throws CoreException {
      TransformCommandList result = new TransformCommandList();
      IVariantModelEnvironment env = m_VDMMan.getVariantEnvironment(vdm);
      // The first family model of the variant environment is taken as the root for finding inline
      // leaves.
      IPVModel familyRootModel = env.getFamilyModels().iterator().next();
      Map<IPVElement, IPVElement> links = env.determineAllLinks();
      List<ID> exitPoints = VDMLoader.getInlineLeaveIDs(null, familyRootModel, links);
      // The result model is attached once to the list, and each command's own result model is
      // cleared.
      result.setResultModel(vrm);
      TransformCommand topLevel = null;
      if (environment == null) {
         topLevel = getCommand(vdm, vrm, null, exitPoints, configSpace, settings);         
      }
      else {
         topLevel = getCommand(vdm, vrm, null, exitPoints, environment, settings, null); 
      }
      topLevel.setResultModel(null);      
      result.addTransformCommand(topLevel);      
      for (IPVElement link : links.keySet()) {
         List<ID> entryPoints = VDMLoader.getInlineRootIDs(link);
         exitPoints = VDMLoader.getInlineLeaveIDs(link, familyRootModel, links);
         entryPoints = shrinkEntryPoints(entryPoints, vrm);
         // Links with no entry points left in the result model are skipped, as are links whose
         // config space yields no module configuration and so no command.
         if (!entryPoints.isEmpty()) {            
            TransformCommand cmd = getCommand(vdm, vrm, entryPoints, exitPoints, getConfigSpace(link), settings);            
            if (cmd != null) {
               cmd.setResultModel(null);
               Environment en = cmd.getEnvironment();
               // Each link's environment gets the variant name and the path of variant names from
               // the top-level model down to this link.
               en.addProperty(Environment.PROPERTY_VARIANT, getVariantName(link));
               en.addProperty(Environment.PROPERTY_VARIANTS_PATH, calculateVariantsPath(vdm.getName(), link, links));               
               result.addTransformCommand(cmd);
            }
         }
      }
      return result;
   }
   /**
    * Sends all unlinked results as one request; a failure clears every ID and is rethrown.
    */
   private void transformVRMNoLinksOffCore(ICoreManager core, final List<VariantResultModel> results, final List<Environment> environments, final List<ConfigSpace> configspaces, final List<TransformSettings> settings, final IResultListener listener) throws CoreException {
      List<ID> ids = new ArrayList<ID>();
      for (VariantResultModel result : results) {
         ids.add(result.getID());
      }
      if (listener.hasFault() == false) {
         
         // Falls back to the local core manager if the chosen core cannot transform.
         core = getTransformCore(core);      
         List<TransformCommand> commands = new ArrayList<TransformCommand>();
         Iterator<VariantResultModel> rdx = results.iterator();
         Iterator<Environment> edx = environments != null ? environments.iterator() : null;
         Iterator<ConfigSpace> cdx = configspaces != null ? configspaces.iterator() : null;
         Iterator<TransformSettings> sdx = settings.iterator();
         
         while (rdx.hasNext()) {
            TransformCommand cmd = null;
            if (edx == null) {
               cmd = getCommand(null, rdx.next(), null, null, cdx.next(), sdx.next());
            }
            else {
               cmd = getCommand(null, rdx.next(), null, null, edx.next(), sdx.next(), null);
            }         
            commands.add(cmd);
         }
         try {
            requestServerResults(core, commands.toArray(new TransformCommand[commands.size()]), listener);
         }
         catch (CoreException e) {
            handleTransformationResult(ids, null);
            throw e;            
         }
      }
      else {
         handleTransformationResult(ids, null);
      }  
   }
   public void transform(final IPVVariantModel model, final ConfigSpace configspace, final TransformSettings settings, final IResultListener listener) throws CoreException {
      // A single model is wrapped in one-element arrays so that all paths go through the array
      // overload.
      transform(new IPVVariantModel[]{model}, new ConfigSpace[]{configspace}, new TransformSettings[]{settings}, listener);
   }
   public void transform(final IPVVariantModel[] models, final ConfigSpace configspace, final TransformSettings settings, final IResultListener listener) throws CoreException {
      // The same config space and settings object are used for every model.
      transform(models, getConfigSpaceArray(configspace, models.length), getSettingsArray(settings, models.length), listener);
   }
   /**
    * The three arrays are aligned by index and must be at least as long as models; environments
    * are passed as null, so commands are built from config spaces.
    */
   public void transform(final IPVVariantModel[] models, final ConfigSpace[] configspaces, final TransformSettings[] settings, final IResultListener listener) throws CoreException {
      List<IPVVariantModel> coreModels = new ArrayList<IPVVariantModel>();
      List<IPVVariantModel> evalModels = new ArrayList<IPVVariantModel>();      
      List<ConfigSpace> coreSpaces = new ArrayList<ConfigSpace>();
      List<ConfigSpace> evalSpaces = new ArrayList<ConfigSpace>();
      List<TransformSettings> coreSettings = new ArrayList<TransformSettings>();
      List<TransformSettings> evalSettings = new ArrayList<TransformSettings>();
      
      for (int i = 0; i < models.length; i++) {
         if (isLocalTransformation(models[i])) {
            coreModels.add(models[i]);
            coreSpaces.add(configspaces[i]);
            coreSettings.add(settings[i]);
         }
         else {
            evalModels.add(models[i]);
            evalSpaces.add(configspaces[i]);            
            evalSettings.add(settings[i]);
         }
      }
      transformVDM(coreModels, evalModels, null, null, coreSpaces, evalSpaces, coreSettings, evalSettings, listener);      
   }
   public void transform(final IPVVariantModel model, final Environment environment, final TransformSettings settings, final IResultListener listener) throws CoreException {
      transform(new IPVVariantModel[]{model}, new Environment[]{environment}, new TransformSettings[]{settings}, listener);
   }
   /**
    * Same split as the config space overload, but with environments, so the config space lists are
    * passed as null.
    */
   public void transform(final IPVVariantModel[] models, final Environment[] environments, final TransformSettings[] settings, final IResultListener listener) throws CoreException {
      List<IPVVariantModel> coreModels = new ArrayList<IPVVariantModel>();
      List<IPVVariantModel> evalModels = new ArrayList<IPVVariantModel>();      
      List<Environment> coreEnvironments = new ArrayList<Environment>();
      List<Environment> evalEnvironments = new ArrayList<Environment>();
      List<TransformSettings> coreSettings = new ArrayList<TransformSettings>();
      List<TransformSettings> evalSettings = new ArrayList<TransformSettings>();
      for (int i = 0; i < models.length; i++) {
         if (isLocalTransformation(models[i])) {
            coreModels.add(models[i]);
            coreEnvironments.add(environments[i]);
            coreSettings.add(settings[i]);
         }
         else {
            evalModels.add(models[i]);
            evalEnvironments.add(environments[i]);            
            evalSettings.add(settings[i]);
         }
      }
      transformVDM(coreModels, evalModels, coreEnvironments, evalEnvironments, null, null, coreSettings, evalSettings, listener);      
   }
   public void transform(final ICoreManager core, final VariantResultModel result, final ConfigSpace configspace, final TransformSettings settings, final IResultListener listener) throws CoreException {
      transform(core, new VariantResultModel[]{result}, new ConfigSpace[]{configspace}, new TransformSettings[]{settings}, listener);
   }
   public void transform(final ICoreManager core, final VariantResultModel[] results, final ConfigSpace configspace, final TransformSettings settings, final IResultListener listener) throws CoreException {
      transform(core, results, getConfigSpaceArray(configspace, results.length), getSettingsArray(settings, results.length), listener);
   }
   public void transform(ICoreManager core, final VariantResultModel[] results, final ConfigSpace[] configspaces, final TransformSettings[] settings, final IResultListener listener) throws CoreException {      
      // Result models skip evaluation and go straight to the given core, or to the local core
      // manager if it cannot transform.
      core = getTransformCore(core);      
      TransformCommand[] commands = new TransformCommand[results.length];
      for (int i = 0; i < results.length; i++) {
         commands[i] = getCommand(null, results[i], null, null, configspaces[i], settings[i]);
      }           
      transform(results, core, commands, listener);
   }
   public void transform(final ICoreManager core, final VariantResultModel result, final Environment environment, final TransformSettings settings, final IResultListener listener) throws CoreException {
      transform(core, new VariantResultModel[]{result}, new Environment[]{environment}, new TransformSettings[]{settings}, listener);
   }
   public void transform(final ICoreManager core, final VariantResultModel[] results, final Environment[] environments, final TransformSettings[] settings, final IResultListener listener) throws CoreException {      
      // Same as the config space overload, with commands built from ready environments.
      ICoreManager coreToUse = getTransformCore(core);      
      TransformCommand[] commands = new TransformCommand[results.length];
      for (int i = 0; i < results.length; i++) {
         commands[i] = getCommand(null, results[i], null, null, environments[i], settings[i], null);
      }           
      transform(results, coreToUse, commands, listener);
   }
   /**
    * Repeats the same instance, not copies, in every slot.
    */
   private TransformSettings[] getSettingsArray(final TransformSettings settings, final int length) {
      TransformSettings[] settingsArray = new TransformSettings[length];
      for (int i = 0; i < length; i++) {
         settingsArray[i] = settings;
      }
      return settingsArray;
   }
   private ConfigSpace[] getConfigSpaceArray(final ConfigSpace configspace, final int length) {
      ConfigSpace[] configspaces = new ConfigSpace[length];
      for (int i = 0; i < length; i++) {
         configspaces[i] = configspace;
      }
      return configspaces;
   }
   /**
    * The local core manager is used when no core is given or the given core does not report
    * transformation support.
    */
   private ICoreManager getTransformCore(final ICoreManager core) {
      ICoreManager result = ConsulCorePlugin.getDefault().getLocalCoreManager();
      if (core != null && isTransformationAvailable(core)) {
         result = core;         
      }      
      return result;
   }
   private ICoreManager getTransformCore(final IPVVariantModel vdm) {
      ICoreManager result = getTransformCore(vdm == null ? null : vdm.getCoreManager());
      return result;
   }
   /**
    * Returns the removed result, or null when none was stored.
    */
   private ITransformResult clearTransformResult(final ID vdmID) {
      ITransformResult result = null;
      synchronized (m_Results) {
         result = m_Results.remove(vdmID);
      }
      return result;
   }
   /**
    * A null result marks every given ID as failed: its stored result is removed, a null post event
    * is fired and the list is emptied.
    */
   public void handleTransformationResult(List<ID> ids, final Node result) {
	  if (result == null) {
		  for (ID id : ids) {
			  clearTransformResult(id);
			  firePostTransformationEvent(id, null);
		  }
		  ids.clear();
		  return;
	  }
      Collection<Node> childs = null;
      Node tresult = null;
      // A transformlist takes precedence; only when none is found is a single transform element
      // handled.
      Node resultlist = NodeEx.find(result, "transformlist", 2); //$NON-NLS-1$
      if (resultlist != null) {                                
         childs = NodeEx.findAll(resultlist, "transform"); //$NON-NLS-1$
         for (Node tresult_cld : childs) {
            handleSingleTransformationResult(ids, tresult_cld);
         }         
      }
      else {
         tresult = NodeEx.find(result, "transform", 2); //$NON-NLS-1$
         if (tresult != null) {          
            handleSingleTransformationResult(ids, tresult);
         }
      }
   }
   
   
   /**
    * Each handled ID is removed from ids, so the caller's list ends up holding the IDs that got no
    * result; a result without a model ID is ignored.
    */
   private void handleSingleTransformationResult(List<ID> ids, Node result) {
      TransformResult tr = new TransformResult(result);
      ID id = tr.getVdmID();
      if (id != null) {
         synchronized (m_Results) {
            m_Results.put(id, tr);
         }
         ids.remove(id);
         firePostTransformationEvent(id, tr);      
      }  
   }
   /**
    * Null when no transform has finished for this ID or its result was cleared.
    */
   public ITransformResult getLastResult(final ID variantModelID) {
      ITransformResult tr = null;
      synchronized (m_Results) {
         tr = m_Results.get(variantModelID);
      }
      return tr;
   }
   
   /**
    * Fires pre events for every model before the request, and on a CoreException fires null post
    * events for them before rethrowing.
    */
   private void transform(final IPVVariantModel[] models, final ICoreManager core, final TransformCommand[] commands, final IResultListener listener) throws CoreException {
      IResultListener tmp = listener;
      if (listener == null) {
         tmp = new CoreResultListener();
      }
      
      List<ID> ids = new ArrayList<ID>();
      for (IPVVariantModel model : models) {
         ids.add(model.getID());
      }
      
      for (ID id : ids) {
        firePreTransformationEvent(id);
      }
      
      
      try {
         requestServerResults(core, commands, tmp);
      }
      catch (CoreException e) {
         handleTransformationResult(ids, null);
         throw e;
      }
      // As in transformVDM, a missing caller listener makes the call end by synchronising on the
      // temporary listener.
      if (listener == null) {
         ((CoreResultListener)tmp).synchronise();
      }      
   }
   /**
    * Same sequence as the variant model overload, keyed by the result models' IDs.
    */
   private void transform(final VariantResultModel[] results, final ICoreManager core, final TransformCommand[] commands, final IResultListener listener) throws CoreException {
      IResultListener tmp = listener;
      if (listener == null) {
         tmp = new CoreResultListener();
      }
      
      List<ID> ids = new ArrayList<ID>();
      for (VariantResultModel result : results) {
         ids.add(result.getID());
      }
      
      for (ID id : ids) {
        firePreTransformationEvent(id);
      }
      
      try {
         requestServerResults(core, commands, tmp);
      }
      catch (CoreException e) {
         handleTransformationResult(ids, null);
         throw e;
      }
      if (listener == null) {
         ((CoreResultListener)tmp).synchronise();
      }      
   }   
   private void requestServerResults(final ICoreManager core, final TransformCommand[] commands, final IResultListener listener) throws CoreException {
      requestServerResults(core, new TransformCommandList(commands), listener);      
   }
   private void requestServerResults(final ICoreManager core, TransformCommandList command, final IResultListener listener) throws CoreException {
      // IDs are collected before serialising so the wrapper can match responses to models.
      List<ID> vdmIDs = new ArrayList<ID>();
      vdmIDs.addAll(command.getVDMIDs());
      Document doc = Modeling.createDocument();      
      command.toXML(doc);
      Node list = doc.getDocumentElement();
      // Nothing is sent, and the listener is never called, when there is no core or the list holds
      // no commands.
      if (core != null && command.hasCommands()) {
         // The wrapper receives this manager, the caller's listener and the IDs for the response
         // to come.
         TransformResultListenerWrapper wrapper = new TransformResultListenerWrapper(this, listener, vdmIDs);
         EnvironmentChecker.requestTransform(doc.getDocumentElement());
         core.requestTransform(list, wrapper);
      }
   }   
   /**
    * Callers hold the m_Listeners lock; a list is created on first use, so even remove creates an
    * entry for an unknown ID.
    */
   private ListenerList<IModelTransformListener> getListenerListForModel(final ID id) {
      ListenerList<IModelTransformListener> listeners = m_Listeners.get(id);
      if (listeners == null) {
         listeners = new ListenerList<IModelTransformListener>();
         m_Listeners.put(id, listeners);
      }
      return listeners;
   }
   private void firePreTransformationEvent(final ID id) {
      List<IModelTransformListener> listeners = null;
      ListenerList<IModelTransformListener> list = null;
      // The listener list is fetched under the lock, and the listeners are called after the lock
      // is released.
      synchronized (m_Listeners) {
         list = getListenerListForModel(id);
         listeners = list.getListenerList();
      }
      for (IModelTransformListener item : listeners) {
         try {
            item.preModelTranform(id);
         }
         catch (Exception e) {
            // A listener that throws is removed and the error logged; the remaining listeners are
            // still called.
            synchronized (m_Listeners) {
               list.remove(item);            
            }      
            Logger.log(e);
         }
      }
   }   
   
   private void firePostTransformationEvent(final ID id, ITransformResult result) {
      List<IModelTransformListener> listeners = null;
      ListenerList<IModelTransformListener> list = null;
      // Same pattern as the pre event; the result is null when the transformation failed or was
      // skipped.
      synchronized (m_Listeners) {
         list = getListenerListForModel(id);
         listeners = list.getListenerList();
      }
      for (IModelTransformListener item : listeners) {
         try {
            item.postModelTranform(id, result);
         }
         catch (Exception e) {
            synchronized (m_Listeners) {
               list.remove(item);            
            }      
            Logger.log(e);
         }
      }
   }
   /**
    * Listeners are registered per model ID and receive only events for that ID.
    */
   public void addTransformationListener(final ID id, final IModelTransformListener listener) {
      synchronized (m_Listeners) {
         getListenerListForModel(id).add(listener);
      }         
   }
   public void removeTransformationListener(final ID id, final IModelTransformListener listener) {
      synchronized (m_Listeners) {
         getListenerListForModel(id).remove(listener);
      }         
   }
}
