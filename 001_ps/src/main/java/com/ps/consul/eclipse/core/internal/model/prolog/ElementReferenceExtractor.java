package com.ps.consul.eclipse.core.internal.model.prolog;

import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.ListDecide;
import com.ps.consul.eclipse.core.function.Argument;
import com.ps.consul.eclipse.core.function.Function;
import com.ps.consul.eclipse.core.function.FunctionRepository;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ElementReferenceExtractor {

    /**
     * Maintains a list of element ids for a given policy source.
     */
    private final Set<String>                    m_RefSet  = new HashSet<>();

    /**
     * Maintains a list of element ref type map from id.
     */
    private final Map<String, Type> m_TypeMap = new HashMap<>();

    private final FunctionRepository     m_Repo  = FunctionRepository.getInstance();
    private TypeModel                    m_TypeModel     = null;
    private Type                         m_ElemType      = null;

    public ElementReferenceExtractor(final TypeModel tmodel) {
        m_TypeModel = tmodel;
        m_ElemType = tmodel.getTypeClass("ps:element");
    }

    /**
     * Parses the source and collects the element references it contains.
     * Parse errors are ignored.
     */
    public void process(final String code) {
        try {

            final OperationParser par = new OperationParser();
            // Quotes are kept so a quoted atom such as 'Abc' is not taken for a variable by
            // isVariable; they are stripped only when storing.
            par.setStripQuotes(false);
            final IDecide result = par.parse(code, true);
            iterateDecide(result);
        } catch (final ParseException pe) {
            // ok can ignore for now
        }
    }

    /**
     * Returns set of element ids.
     */
    public Set<String> getReferences() {
        // Live set; it accumulates across process calls.
        return m_RefSet;
    }

    /**
     * get reference type object for id
     */
    public Type getReferenceType(final String ref) {
        return m_TypeMap.get(ref);
    }

    /**
     * Iterate through decides and their children to ultimately extract
     * element references constraints.
     */
    private void iterateDecide(final IDecide decide) {
        if (decide instanceof ListDecide) {
            for (final IDecide child : ((ListDecide) decide).getChildren()) {
                iterateDecide(child);
            }
            return;
        }

        // MultiPrologOperator extends PrologOperator, so it must be tested first or its extra
        // values would be dropped.
        if (decide instanceof MultiPrologOperator) {
            final MultiPrologOperator op = (MultiPrologOperator) decide;
            addReferences(op.getLabel(), op.getValues());
        } else if (decide instanceof PrologOperator) {
            final PrologOperator op = (PrologOperator) decide;
            addReferences(op.getLabel(), new String[] {op.getValue()});
        }
    }

    /**
     * Check if any values of the given predicate is referencing any element. And store them
     * with their type as well.
     */
    private void addReferences(final String name, final String[] values) {
        // Functions are looked up by predicate name and arity, so argument i describes values[i].
        final Function f = m_Repo.getFunction("pvprolog", name, values.length);
        if (f == null) {
            return; // unknown function, nothing to extract
        }
        for (int i = 0; i < values.length; i++) {
            final Argument arg = f.getArgument(i);
            if (arg == null || arg.getKlass() == null) {
                continue;
            }
            final Type argtype = m_TypeModel.getTypeClass(arg.getKlass());
            if (argtype != null &&
                argtype.isInstanceOf(m_ElemType) && !isVariable(values[i])) {
                final String ref =  stripQuotes(values[i]);
                m_RefSet.add(ref);
                // A repeated id keeps the type from its last occurrence.
                m_TypeMap.put(ref, argtype);
            }
        }
    }

    private boolean isVariable(final String name) {
        // Prolog naming: an uppercase or underscore start marks a variable. Requires a non-empty
        // name.
        return (Character.isUpperCase(name.charAt(0)) || name.charAt(0) == '_');
    }

    private String stripQuotes(final String str) {
        // Removes one pair of enclosing single quotes: 'a' gives a; a lone quote is returned as
        // is.
        if (str.length() > 1 && str.charAt(0) == '\'' && str.charAt(str.length()-1) == '\'') {
            return str.substring(1, str.length()-1);
        } else {
            return str;
        }
    }
}
