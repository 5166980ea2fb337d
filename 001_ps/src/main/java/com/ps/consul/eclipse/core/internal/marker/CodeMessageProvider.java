/*
 * Turns core problems into readable marker text: getValue looks up a message pattern for the
 * problem's code in a shared static map and fills it through MessageFormat with arguments built
 * from the problem. Slot {0} is a predicate text, and slots {1} and {2} hold either attribute and
 * element text, when the problem carries value IDs, or source and target name lists. Names are
 * resolved through the model manager, TargetResolver and MarkMessageValueProvider. Resolved names
 * are wrapped in single quotes, and anything unresolved falls back to its ID in angle brackets.
 * Subclasses declare their supported codes and may append further slots by overriding
 * getArguments.
 */
package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.xml.ID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CodeMessageProvider
	extends ValueProvider {

	/**
	 * Shared by every subclass and filled once by the static block below; it maps a problem code
	 * to its localized pattern, and getValue(ICoreProblem) returns null for any code not put here.
	 */
	static protected Map<String, String> CODETEXTMAPPING = new HashMap<String, String>();

	static
	{
		CODETEXTMAPPING.put("ps:conflicts", Messages.CodeMessageProvider_0); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:conflictsAny", Messages.CodeMessageProvider_1); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:discourages", Messages.CodeMessageProvider_2); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:influences", Messages.CodeMessageProvider_3); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:recommends", Messages.CodeMessageProvider_4); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:recommendsAll", Messages.CodeMessageProvider_5); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:requires", Messages.CodeMessageProvider_6); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:requiresAll", Messages.CodeMessageProvider_7); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:conditionalRequires", Messages.CodeMessageProvider_8); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:requiredFor", Messages.CodeMessageProvider_9); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:recommendedFor", Messages.CodeMessageProvider_10); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:requiredForAll", Messages.CodeMessageProvider_51); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:recommendedForAll", Messages.CodeMessageProvider_52); //$NON-NLS-1$
		CODETEXTMAPPING.put("psc_excluded_features", Messages.CodeMessageProvider_11); //$NON-NLS-1$
		CODETEXTMAPPING.put("open alternatives", Messages.CodeMessageProvider_12); //$NON-NLS-1$
		CODETEXTMAPPING.put("open or alternatives", Messages.CodeMessageProvider_13); //$NON-NLS-1$
		CODETEXTMAPPING.put("restrictions_failed", Messages.CodeMessageProvider_14); //$NON-NLS-1$
		CODETEXTMAPPING.put("constraint_failed", Messages.CodeMessageProvider_15); //$NON-NLS-1$
		CODETEXTMAPPING.put("constraint_conv", Messages.CodeMessageProvider_16); //$NON-NLS-1$
		CODETEXTMAPPING.put("restriction_conv", Messages.CodeMessageProvider_17); //$NON-NLS-1$
		CODETEXTMAPPING.put("range error", Messages.CodeMessageProvider_18); //$NON-NLS-1$
		CODETEXTMAPPING.put("map excluded feature", Messages.CodeMessageProvider_19); //$NON-NLS-1$
		CODETEXTMAPPING.put("incompatible", Messages.CodeMessageProvider_20); //$NON-NLS-1$
		CODETEXTMAPPING.put("filenotfound", Messages.CodeMessageProvider_21); //$NON-NLS-1$
		CODETEXTMAPPING.put("novalue", Messages.CodeMessageProvider_22); //$NON-NLS-1$
		CODETEXTMAPPING.put("default_value", Messages.CodeMessageProvider_23); //$NON-NLS-1$
		CODETEXTMAPPING.put("value_out_of_range", Messages.CodeMessageProvider_24); //$NON-NLS-1$
		CODETEXTMAPPING.put("not_a_valid_number", Messages.CodeMessageProvider_25); //$NON-NLS-1$
		CODETEXTMAPPING.put("featureconflict", Messages.CodeMessageProvider_26); //$NON-NLS-1$
		CODETEXTMAPPING.put("componentconflict", Messages.CodeMessageProvider_27); //$NON-NLS-1$
		CODETEXTMAPPING.put("nocomponent", Messages.CodeMessageProvider_28); //$NON-NLS-1$
		CODETEXTMAPPING.put("undefclassalias", Messages.CodeMessageProvider_29); //$NON-NLS-1$
		CODETEXTMAPPING.put("nofeature", Messages.CodeMessageProvider_30); //$NON-NLS-1$
		CODETEXTMAPPING.put("no_exclusive_provider", Messages.CodeMessageProvider_31); //$NON-NLS-1$
		CODETEXTMAPPING.put("multiple_exclusive_provider", Messages.CodeMessageProvider_32); //$NON-NLS-1$
		CODETEXTMAPPING.put("multiple_expansion_provider", Messages.CodeMessageProvider_33); //$NON-NLS-1$
		CODETEXTMAPPING.put("deprecated_fname", Messages.CodeMessageProvider_34); //$NON-NLS-1$
		CODETEXTMAPPING.put("user", Messages.CodeMessageProvider_35); //$NON-NLS-1$
		CODETEXTMAPPING.put("prolog_messages", Messages.CodeMessageProvider_36); //$NON-NLS-1$
		CODETEXTMAPPING.put("incompatible_value", Messages.CodeMessageProvider_37); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:provides", Messages.CodeMessageProvider_38); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:supports", Messages.CodeMessageProvider_39); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:requestsProvider", Messages.CodeMessageProvider_40); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:exclusiveProvider", Messages.CodeMessageProvider_41); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:expansionProvider", Messages.CodeMessageProvider_42); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:defaultProvider", Messages.CodeMessageProvider_43); //$NON-NLS-1$
		CODETEXTMAPPING.put("ps:sharedProvider", Messages.CodeMessageProvider_44); //$NON-NLS-1$
		CODETEXTMAPPING.put("missing_inherited_vdm", Messages.CodeMessageProvider_45); //$NON-NLS-1$
		CODETEXTMAPPING.put("inheritance_cycle", Messages.CodeMessageProvider_46); //$NON-NLS-1$
		CODETEXTMAPPING.put("no_inheritance", Messages.CodeMessageProvider_47); //$NON-NLS-1$
		CODETEXTMAPPING.put("no_multiple_inheritance", Messages.CodeMessageProvider_48); //$NON-NLS-1$
		CODETEXTMAPPING.put("selection_conflict", Messages.CodeMessageProvider_49); //$NON-NLS-1$
		CODETEXTMAPPING.put("attribute_conflict", Messages.CodeMessageProvider_50); //$NON-NLS-1$
	}

	/**
	 * Creates a string that has single quotes at front and end.
	 * @param name String
	 * @return String
	 */
	static protected String NAME_BRACKET(String name) {
		// Marks a resolved display name, e.g. "Engine" becomes "'Engine'"; a null name is appended
		// by StringBuffer as "null", giving "'null'".
		return new StringBuffer("'").append(name).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Creates a string that has angle brackets at front and end.
	 * @param id String
	 * @return String
	 */
	static protected String ID_BRACKET(String id) {
		// Marks a raw ID used when no display name is available, e.g. "f1" becomes "<f1>".
		return new StringBuffer("<").append(id).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc} Returns the static string "Code Message Provider".
	 */
	@Override
	public String getAttributeDescriptor() {
		return "Code Message Provider"; //$NON-NLS-1$
	}

	/**
	 * Returns the list of all supported error codes of that provider.
	 * @return List
	 */
	public abstract List<String> getSupportedErrorCodes();

	/**
	 * Returns a description for the given element. If the given element is a
	 * <code>ICoreProblem</code>, then the message will be composed from its
	 * code and arguments, otherwise the result of the super-method is returned.
	 * @param el Object
	 * @return String
	 */
	@Override
	public String getValue(Object el) {
		// The superclass result is kept as the answer for any input that is not an ICoreProblem.
		String res = super.getValue(el);
		if (el instanceof ICoreProblem) {
			ICoreProblem problem = (ICoreProblem) el;
			// Overload resolution on the static type ICoreProblem selects the private lookup
			// below, not this method again.
			String text4Code = getValue(problem);
			Object[] arguments = getArguments(problem);
			// MessageFormat treats quotes as escapes only in the pattern, so the quotes added by
			// NAME_BRACKET inside arguments appear literally in the text.
			res = MessageFormat.format(text4Code, arguments);
		}
		return res;
	}

	/**
	 * Returns a message (to be formatted) for the given problem.
	 * @param problem ICoreProblem
	 * @return String
	 */
	private String getValue(ICoreProblem problem) {
		return CODETEXTMAPPING.get(problem.getCode());
	}

	/**
	 * Creates the arguments for the message formatter for the given problem. The
	 * order is implemented by the implementors of message text.
	 * @param problem ICoreProblem
	 * @return String[]
	 */
	protected String[] getArguments(ICoreProblem problem) {
		// The result always starts with the predicate slot, so subclasses that append arguments
		// get index 3 onward; e.g. a value problem with no related element yields [predicate,
		// attribute text, element text].
		List<String> arguments = new ArrayList<String>();
		String text4Predicate = getPredicateText(problem);
		arguments.add(text4Predicate);

		// The branch depends only on whether the problem lists value IDs, not on its code.
		if (isProblemOfValues(problem)) {
			String text4Attribute = getAttributeText(problem);
			String text4Element = getElementText(problem);
			arguments.addAll(Arrays.asList(getArgumentsOfValueProblem(
				text4Attribute, text4Element)));
		} else {
			String text4Sources = getSourcesList(problem);
			String text4Targets = getTargetsList(problem);
			arguments.addAll(Arrays.asList(getArgumentsOfElementProblem(
				text4Sources, text4Targets)));
		}
		return arguments.toArray(new String[arguments.size()]);
	}

	/**
	 * Returns the argument list for the message to be formatted.
	 * @param text4Attribute String
	 * @param text4Element String
	 * @return String[]
	 */
	private String[] getArgumentsOfValueProblem(String text4Attribute,
	                                            String text4Element) {
		String[] arguments = new String[2];
		arguments[0] = text4Attribute;
		arguments[1] = text4Element;
		return arguments;
	}

	private String[] getArgumentsOfElementProblem(String text4Sources,
	                                              String text4Targets) {
		String[] arguments = new String[2];
		arguments[0] = ""; //$NON-NLS-1$
		// When there are no targets, the sources move into the last slot and slot {1} stays empty;
		// e.g. sources "'A'" and targets "" give ["", "'A'"], while targets "'B'" give ["'A'",
		// "'B'"].
		if (text4Targets.length() == 0) {
			arguments[1] = text4Sources;
		} else {
			arguments[1] = text4Targets;
			arguments[0] = text4Sources;
		}
		return arguments;
	}

	private boolean isProblemOfValues(ICoreProblem problem) {
		if (problem.getValueIDs().isEmpty()) {
			return false;
		}
		return true;
	}

	private String getPredicateText(ICoreProblem problem) {
		String text4Begin = ""; //$NON-NLS-1$
		// The predicate text is non-empty only for problems without a related element; otherwise
		// slot {0} is an empty string.
		if (problem.getRelatedElement() == null) {
			text4Begin = Messages.CodeMessageProvider_58;
		} else {
			text4Begin = ""; //$NON-NLS-1$
		}
		return text4Begin;
	}

	private String getSourcesList(ICoreProblem problem) {
		List<String> sources = problem.getSourceTargets();
		String res = getNamesList(problem.getProblemModel(), sources);
		return res;
	}

	private String getTargetsList(ICoreProblem problem) {
		List<String> targets = problem.getTargetTargets();
		String res = getNamesList(problem.getProblemModel(), targets);
		return res;
	}

	private String getNamesList(IPVModel model, List<String> targets) {
		StringBuffer res = new StringBuffer();
		// A null model or an empty list gives an empty string, which getArgumentsOfElementProblem
		// relies on to detect missing targets.
		if ((model != null) && !targets.isEmpty()) {
			IModelManager man = ConsulCorePlugin.getDefault().getModelManager();
			String appender = ""; //$NON-NLS-1$
			for (String target : targets) {
				// Each entry is resolved separately, and the separator is written before every
				// item but the first; e.g. ["x","y"] where only x resolves to "Engine" gives
				// "'Engine', <y>".
				IPVElement element = TargetResolver.resolve(man, model, target);
				if (element != null) {
					res.append(appender);
					res.append(NAME_BRACKET(MarkMessageValueProvider
						.getInstance().getValue(element)));
				} else {
					res.append(appender);
					res.append(ID_BRACKET(target));
				}
				appender = ", "; //$NON-NLS-1$
			}
		}
		return res.toString();
	}

	private String getAttributeText(ICoreProblem problem) {
		IPVElement element = problem.getRelatedElement();
		ID aid = problem.getAttributeID();
		// The bracketed attribute ID is the fallback, and "<>" is used when the problem has no
		// attribute ID.
		String res = ID_BRACKET(aid == null ? "" : aid.toString()); //$NON-NLS-1$
		// The property may be defined on an ancestor element, so the lookup walks up the parent
		// chain.
		IPVProperty property = getAttribute(element, aid);
		if (property != null) {
			String value = MarkMessageValueProvider.getInstance().getValue(
				property);
			// An empty display name counts as missing, so the ID form is kept.
			if (value != null && !"".equals(value)) { //$NON-NLS-1$ 
				res = NAME_BRACKET(value);
			}
		}
		return res;
	}

	/**
	 * Searches the element first, then recursively the element found under its parent ID in the
	 * same model container. The search ends with null when an element is null, which happens when
	 * no parent is found, or when the element has no model container.
	 */
	private IPVProperty getAttribute(IPVElement element, ID aid) {
		IPVProperty property = null;
		if (element != null) {
			if (element.hasPropertyWithID(aid)) {
				property = element.getPropertyWithID(aid);
			} else {
				ID pid = element.getParentID();
				if (element.getModelContainer() != null) {
					IPVElement parent = element.getModelContainer()
						.getElementWithID(pid);
					property = getAttribute(parent, aid);
				}
			}
		}
		return property;
	}

	private String getElementText(ICoreProblem problem) {
		StringBuffer res = new StringBuffer();
		IPVElement element = problem.getRelatedElement();
		String value = null;
		// The element's display name is preferred; an element that is missing or has an empty name
		// falls through to its ID.
		if (element != null) {
			value = MarkMessageValueProvider.getInstance().getValue(element);
			if (value != null && !"".equals(value)) { //$NON-NLS-1$
				res.append(NAME_BRACKET(value));
			} else {
				// Resetting to null makes the ID fallback below run for an element whose display
				// name is empty.
				value = null;
			}
		}
		if (value == null) {
			ID eid = problem.getElementID();
			// With neither a usable name nor an element ID, the element slot becomes an empty
			// string.
			res.append(eid == null ? "" : ID_BRACKET(eid.toString())); //$NON-NLS-1$
		}

		return res.toString();
	}

}
