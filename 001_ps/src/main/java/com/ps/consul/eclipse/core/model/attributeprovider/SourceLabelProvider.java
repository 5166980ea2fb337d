/*
 * Builds a display label of the form "type: description" for a model element. getValue tries the
 * element's visible name, then its name, then the first constant of a property chosen by
 * findRelevantProperty, and finally "<unknown>". The property search takes a property named "file"
 * directly. Otherwise it ranks the element's attributes through m_PrioMap, which the constructor
 * fills from m_PropertyNames: "file" gets 0, "arg2" gets 1, and any other name gets the map size,
 * 2. Properties whose names are in ModelConstants.RUNTIME_PROPERTY_SET are never chosen.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.ModelConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SourceLabelProvider extends ValueProvider {

  public static String SOURCE_LABEL = "Source Label";

  private static final String FILE_NAME = "file";
  private static final String ARG2_NAME = "arg2";

  private static final String[] m_PropertyNames = new String[] { FILE_NAME, ARG2_NAME };

  /**
   * Lower numbers are preferred. The map is rebuilt in each constructor call from the order of
   * m_PropertyNames, so reordering that array changes the ranking.
   */
  private Map<String, Integer> m_PrioMap = new HashMap<String, Integer>();

  public SourceLabelProvider() {
    for (int i = 0; i < m_PropertyNames.length; ++i) {
      m_PrioMap.put(m_PropertyNames[i], Integer.valueOf(i));
    }
  }

  private int getPriorityForName(final String name) {
    int result = m_PrioMap.size();
    Integer res = m_PrioMap.get(name);
    if (res != null) {
      result = res.intValue();
    }
    return result;
  }

  public String getValue(final Object el) {
    String result = null;
    if (el instanceof IPVElement) {
      IPVElement elem = (IPVElement) el;
      String desc = elem.getVName();
      if ((desc == null) || (desc.length() == 0)) {
        desc = elem.getName();
      }
      String type = elem.getType();
      if ((desc == null) || (desc.length() == 0)) {
        IPVProperty prop = findRelevantProperty(elem);
        desc = getValueForProperty(prop);
      }
      if ((desc == null) || (desc.length() == 0)) {
        desc = "<unknown>";
      }
      // After the "<unknown>" fallback desc is never null, so the separator is always added. For
      // example, type "t" with name "main" gives "t: main".
      result = type + (desc != null ? (": " + desc) : "");
    }
    return result;
  }

  /**
   * Find the relevant property for getting the source label.
   * 
   * @param element the element to search in.
   * @return null if no relevant property can be found, the relevant property else.
   */
  private IPVProperty findRelevantProperty(final IPVElement element) {
    IPVProperty result = element.getPropertyWithName(FILE_NAME);
    if (result == null) {
      // Starting one above the worst rank lets any relevant property win the first comparison, and
      // the loop stops once a rank of 0 is held. For example, attributes "path" (rank 2) then
      // "arg2" (rank 1) select "arg2". Because the test is strict, equal ranks keep the first
      // property seen.
      int pri = m_PrioMap.size() + 1;
      List<IPVProperty> props = ModelLogic.getAllAttributes(element);
      for (Iterator<IPVProperty> idx = props.iterator(); idx.hasNext() && (pri > 0);) {
        IPVProperty p = idx.next();
        if (isRelevantProperty(p)) {
          String name = p.getName();
          int newPri = getPriorityForName(name);
          if (newPri < pri) {
            result = p;
            pri = newPri;
          }
        }
      }
    }
    return result;
  }

  private boolean isRelevantProperty(final IPVProperty property) {
    if (ModelConstants.RUNTIME_PROPERTY_SET.contains(property.getName())) {
      return false;
    }
    return true;
  }

  /**
   * Extract the value for the given property.
   * 
   * @param property the property.
   * @return null if either property is null, or has no constant, or has 0 length constant, the
   *         constant's content else.
   */
  private String getValueForProperty(final IPVProperty property) {
    String result = null;
    if (property != null) {
      IPVConstant constant = property.getFirstConstant();
      if (constant != null) {
        result = constant.getContent();
      }
    }
    return result;
  }

  public String getAttributeDescriptor() {
    return SOURCE_LABEL;
  }

  @Override
  public String getLabel() {
    return Messages.SourceLabelProvider_label;
  }

}
