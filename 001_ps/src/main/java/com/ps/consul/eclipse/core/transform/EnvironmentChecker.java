/*
 * Checks transform environment data held in XML nodes, without a schema. requestEvaluate and
 * requestTransform both pass an environment node to checkEnvironment, which reads the input,
 * output, project and workspace properties, substitutes $(PROJECT), $(WORKSPACE), $(OUTPUT) and
 * $(INPUT) references, and stores the paths in static maps keyed by the "mid" attribute.
 * requestTransform then reads the cleanup property into static state and throws a CoreException
 * when cleanup is on and the output directory overlaps the input or workspace directory. All state
 * is static and shared by every caller, so each map keeps the last paths recorded for an id.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.FileSystem;
import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides non-schema evaluation of transform environment information
 */
public class EnvironmentChecker {
  /**
   * Paths per model id, written by checkEnvironment and read by requestTransform; an id never
   * recorded yields null.
   */
  private static Map<String, String> m_Inputs = new HashMap<String, String>();
  private static Map<String, String> m_Outputs = new HashMap<String, String>();
  private static Map<String, String> m_Workspaces = new HashMap<String, String>();
  /**
   * Written by applyProperties on each transform request just before checkTransformAllowed reads
   * it.
   */
  private static boolean m_Clear = false;
  
  private static String getPluginID() {
    return ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
  }
  
  private static IStatus createStatus(String message) {
    IStatus result = new Status(IStatus.ERROR, getPluginID(), 0x106, message, null);
    return result;
  }
  
  private static void error(String message) throws CoreException {
    CoreException ce = new CoreException(createStatus(message));
    throw ce;
  }
  
  /**
   * Returns values aligned by index with props, with "" for names not found. Example: props
   * {"input","output"} and one property named "output" gives {"", its content}. A later property
   * with the same name overwrites an earlier one.
   */
  private static String[] getProperties(Node environment, String[] props) {
    String[] result = new String[props.length];
    Arrays.fill(result, ""); //$NON-NLS-1$
    // evaluates the environment properties
    NodeList properties = environment.getChildNodes();
    for(int i = 0; i < properties.getLength(); i++) {
      Node property = properties.item(i);
      if(property.getNodeName().equals("property")) { //$NON-NLS-1$
        String name = NodeEx.getAttribute(property, "name"); //$NON-NLS-1$
        // test name
        for(int k = 0; name != null && k < props.length; k++) {
          if(name.equals(props[k])) {
            result[k] = NodeEx.getContent(property);
            // Clearing name stops the inner loop after the first matching slot.
            name = null;
          }
        }
      }
    }
    return result;
  }
  
  public static void requestEvaluate(Node evaluateRequest) {
    // Accepts the environment element itself or any node containing one; if none is found,
    // checkEnvironment does nothing.
    Node environment = null;
    if(NodeEx.getName(evaluateRequest).equals("environment")) //$NON-NLS-1$
      environment = evaluateRequest;
    else
      environment = NodeEx.find(evaluateRequest, "environment"); //$NON-NLS-1$
    checkEnvironment(environment);
  }
  
  private static String getErrorMessage(String content) {
    String result = MessageFormat.format(Messages.EnvironmentChecker_5, content);
    return result;
  }
  
  public static void requestTransform(Node transformRequest) throws CoreException {
    // applyProperties must run first, because it refreshes the path maps and m_Clear used on the
    // next line.
    String mid = applyProperties(transformRequest);
    String prop = checkTransformAllowed(m_Clear, m_Inputs.get(mid), m_Outputs.get(mid),
        m_Workspaces.get(mid));
    if(prop != null)
      error(getErrorMessage(prop));
  }
  
  private static String applyProperties(Node requestTransform) {
    // evaluates the environment
    Node environment = NodeEx.find(requestTransform, "environment"); //$NON-NLS-1$
    checkEnvironment(environment);
    // evaluates the cleanup property
    String[] clear = getProperties(requestTransform, new String[] {"cleanup" });  //$NON-NLS-1$
    // Only the exact value "false" disables cleanup.
    m_Clear = clear[0] != null && !clear[0].equals("false"); //$NON-NLS-1$
    String result = NodeEx.getAttribute(requestTransform, "mid"); //$NON-NLS-1$
    return result;
  }
  
  private static void evalPaths(String[] paths) {
    for(int i = 0; i < paths.length; i++) {
      // Drops exactly one trailing separator, for example "C:\out\" becomes "C:\out".
      if(paths[i] != null && (paths[i].endsWith(Messages.EnvironmentChecker_10) || paths[i].endsWith("\\"))) //$NON-NLS-1$
        paths[i] = paths[i].substring(0, paths[i].length() - 1);
    }
  }
  
  private static void checkEnvironment(Node environment) {
    if(environment != null) {
      String mid = NodeEx.getAttribute(environment, "mid"); //$NON-NLS-1$
      String[] paths = new String[] {"input", "output", "project", "workspace" }; // 0, 1, 2, 3 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      paths = getProperties(environment, paths);
      evalPaths(paths);
      // set project variable
      if(paths[2] != null) {
        paths[0] = replaceVariable(paths[0], "PROJECT", paths[2]); //$NON-NLS-1$
        paths[1] = replaceVariable(paths[1], "PROJECT", paths[2]); //$NON-NLS-1$
      }
      // set workspace variable
      if(paths[3] != null) {
        paths[0] = replaceVariable(paths[0], "WORKSPACE", paths[3]); //$NON-NLS-1$
        paths[1] = replaceVariable(paths[1], "WORKSPACE", paths[3]); //$NON-NLS-1$
      }
      // replace output in input
      paths[0] = replaceVariable(paths[0], "OUTPUT", paths[1]); //$NON-NLS-1$
      // replace input in output
      paths[1] = replaceVariable(paths[1], "INPUT", paths[0]); //$NON-NLS-1$
      // set property vars
      m_Inputs.put(mid, paths[0]);
      m_Outputs.put(mid, paths[1]);
      m_Workspaces.put(mid, paths[3]);
    }
  }
  
  /**
   * Replaces only the first occurrence: "$(A)/$(A)" with "x" gives "x/$(A)". toChange must not be
   * null.
   */
  private static String replaceVariable(String toChange, String variable, String replacement) {
    String vc = new StringBuilder("$(").append(variable).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    int idx = toChange.indexOf(vc);
    String result = toChange;
    if(idx > -1) {
      result = new StringBuilder(toChange.substring(0, idx)).append(replacement).append(toChange
          .substring(idx + vc.length())).toString();
    }
    return result;
  }
  
  private static String checkTransformAllowed(boolean clear, String input, String output,
      String workspace) {
    // checks if clear output-directory is enabled and the output-directory contains the input-directory
    String result = null;
    // Returns null when the transform may proceed. Both checks run, so the workspace message
    // replaces the input message when both match; an IOException's text becomes the reason.
    if(clear && input != null && output != null && output.length() > 0 && input.length() > 0) {
      try {
        if(FileSystem.isSubDirectory(output, input))
          result = Messages.EnvironmentChecker_25;
        if(FileSystem.isSubDirectory(output, workspace))
          result = Messages.EnvironmentChecker_26;
      } catch(IOException e) {
        Logger.log(e);
        result = e.toString();
      }
    }
    return result;
  }
  
}
