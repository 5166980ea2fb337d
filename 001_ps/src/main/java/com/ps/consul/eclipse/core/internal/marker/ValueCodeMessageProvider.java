/*
 * Supplies message arguments for value-related problem codes: the superclass arguments are copied
 * into a list and, for incompatible_value problems only, the problem's "value" info is appended
 * wrapped by NAME_BRACKET.
 */
package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.marker.ICoreProblem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValueCodeMessageProvider extends CodeMessageProvider {

  private static List<String> CODES = new ArrayList<String>();

  static {
    CODES.add("filenotfound");
    CODES.add("novalue");
    CODES.add("default_value");
    CODES.add("value_out_of_range");
    CODES.add("not_a_valid_number");
    CODES.add("undefclassalias");
    CODES.add("incompatible_value");
  }

  public List<String> getSupportedErrorCodes() {
    return CODES;
  }

  protected String[] getArguments(ICoreProblem problem) {
    List<String> arguments = new ArrayList<String>();
    arguments.addAll(Arrays.asList(super.getArguments(problem)));
    // A missing value info becomes an empty string, so for this code there is always one argument
    // more than the superclass gives.
    if ("incompatible_value".equals(problem.getCode())) { //$NON-NLS-1$
      String value = problem.getInfo("value"); //$NON-NLS-1$
      arguments.add(NAME_BRACKET(value == null ? "" : value)); //$NON-NLS-1$
    }
    return arguments.toArray(new String[arguments.size()]);
  }

}
