package com.ps.consul.eclipse.core.project;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects constants and utilities related to working with configuration space members,
 * their registered paths as well as environment against which they will be evaluated.
 */
public class ConfigSpacePathConstants {

    public static final String KEY = "$"; //$NON-NLS-1$

    public static final String BEGIN = "("; //$NON-NLS-1$

    public static final String END = ")"; //$NON-NLS-1$

    /**
     * PRE is "$(" and POST is ")". So getVariableExpression("PROJECT") gives "$(PROJECT)".
     */
    public static final String PRE = KEY + BEGIN;

    public static final String POST = END;

    // Predefined variables

    public static final String VARIABLE_INPUT = "INPUT"; //$NON-NLS-1$

    public static final String VARIABLE_MODULEBASE = "MODULEBASE"; //$NON-NLS-1$

    public static final String VARIABLE_PROJECT = "PROJECT"; //$NON-NLS-1$

    public static final String VARIABLE_CONFIGSPACE = "CONFIGSPACE"; //$NON-NLS-1$

    public static final String VARIABLE_WORKSPACE = "WORKSPACE"; //$NON-NLS-1$

    public static final String VARIABLE_OUTPUT = "OUTPUT"; //$NON-NLS-1$

    public static final String VARIABLE_VARIANT = "VARIANT"; //$NON-NLS-1$

    public static final String VARIABLE_VARIANTS_PATH = "VARIANTSPATH"; //$NON-NLS-1$

    /**
     * The name is inserted verbatim, with no check against KNOWN_VARIABLE_NAMES.
     */
    public static String getVariableExpression(String variable) {
        return PRE + variable + POST;
    }

    /**
     * Filled once by the static block below with every predefined variable. A new VARIABLE_
     * constant must also be added there to count as known.
     */
    public static List<String> KNOWN_VARIABLE_NAMES = new ArrayList<String>();

    static {
        KNOWN_VARIABLE_NAMES.add(VARIABLE_INPUT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_OUTPUT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_MODULEBASE);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_CONFIGSPACE);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_PROJECT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_WORKSPACE);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_VARIANT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_VARIANTS_PATH);
    }

}
