/*
 * Produces display strings for model objects and core problems through one shared instance.
 * getValue picks a branch by runtime type. Elements, script containers and properties go to a
 * value provider that setsValueProvider may override per kind, with a built-in default as
 * fallback, while an ICoreProblem goes to the CodeMessageProvider registered for its code. The
 * code registry is built once, when getInstance first creates the instance, and any other object
 * yields an empty string.
 */
package com.ps.consul.eclipse.core.marker;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.ConstraintCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.InheritenceCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.PrologCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.ProviderCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.RelationCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.RestrictionCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.SelectionCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.UserCodeMessageProvider;
import com.ps.consul.eclipse.core.internal.marker.ValueCodeMessageProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.core.model.attributeprovider.AttributeNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementUniqueNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ScriptContainerValueProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkMessageValueProvider extends ValueProvider {
	private static IValueProvider m_DefaultElementValueprovider = new ElementUniqueNameProvider();
	private static IValueProvider m_DefaultScriptContainerValueProvider = new ScriptContainerValueProvider();
	private static IValueProvider m_DefaultAttributeValueProvider = new AttributeNameProvider();
	
	/**
	 * Null means the matching default is used. Because these fields are static, an override
	 * applies to every caller.
	 */
	private static IValueProvider m_ElementValueProvider = null;
	private static IValueProvider m_ScriptContainerValueProvider = null;
	private static IValueProvider m_AttributeValueProvider = null;

	private static MarkMessageValueProvider m_Instance = null;

	/**
	 * Static, but filled by the private constructor, so it stays null until getInstance first
	 * runs.
	 */
	private static Map<String, CodeMessageProvider> m_CodeMessageProvider = null;
	
	/**
	 * Replaces all three overrides at once. Passing null for one kind restores its default, since
	 * each getValue checks for null.
	 */
	public static void setsValueProvider(IValueProvider elementProvider, IValueProvider scriptcontainerPrivider, IValueProvider attributeProvider) {
		m_ElementValueProvider = elementProvider;
		m_ScriptContainerValueProvider = scriptcontainerPrivider;
		m_AttributeValueProvider = attributeProvider;
	}
	
	private MarkMessageValueProvider() {
		m_CodeMessageProvider = new HashMap<String, CodeMessageProvider>();
		List<CodeMessageProvider> list = new ArrayList<CodeMessageProvider>();
		list.add(new RelationCodeMessageProvider());
		list.add(new ProviderCodeMessageProvider());
		list.add(new SelectionCodeMessageProvider());
		list.add(new RestrictionCodeMessageProvider());
		list.add(new ConstraintCodeMessageProvider());
		list.add(new ValueCodeMessageProvider());
		list.add(new PrologCodeMessageProvider());
		list.add(new UserCodeMessageProvider());
		list.add(new InheritenceCodeMessageProvider());
		// Registration follows list order and put replaces earlier entries. If two providers
		// report the same code, the later one wins, e.g. UserCodeMessageProvider over
		// RelationCodeMessageProvider.
		for (CodeMessageProvider provider : list) {
			// The returned list must be non-null, since the for-each loop below would throw
			// NullPointerException.
			List<String> codes = provider.getSupportedErrorCodes();
			for (String code : codes) {
				m_CodeMessageProvider.put(code, provider);
			}
		}
	}
	
	public static MarkMessageValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new MarkMessageValueProvider();
		}
		return m_Instance;
	}
	
	public String getAttributeDescriptor() {
		return "MarkMessageValue";
	}

	/**
	 * The checks run in this order, so an object implementing several of these interfaces takes
	 * the first matching branch. Null and any other type return the empty string, because
	 * instanceof is false for them.
	 */
	public String getValue(Object object) {
		String res = ""; //$NON-NLS-1$
		if (object instanceof IPVElement) {
			res = getValue((IPVElement)object);
		}
		else if (object instanceof IPVScriptContainer) {
			res = getValue((IPVScriptContainer)object);
		}
		else if (object instanceof IPVProperty) {
			res = getValue((IPVProperty)object);
		}
		else if (object instanceof ICoreProblem) {
			res = getValue((ICoreProblem)object);
		}
		return res;
	}

	private String getValue(IPVElement element) {
		String res = ""; //$NON-NLS-1$
		if (m_ElementValueProvider == null) {
			res = m_DefaultElementValueprovider.getValue(element);
		}
		else {
			res = m_ElementValueProvider.getValue(element);
		}
		return res;
	}

	private String getValue(IPVScriptContainer container) {
		String res = ""; //$NON-NLS-1$
		if (m_ScriptContainerValueProvider == null) {
			res = m_DefaultScriptContainerValueProvider.getValue(container);
		}
		else {
			res = m_ScriptContainerValueProvider.getValue(container);
		}
		return res;
	}

	private String getValue(IPVProperty property) {
		String res = ""; //$NON-NLS-1$
		if (m_AttributeValueProvider == null) {
			res = m_DefaultAttributeValueProvider.getValue(property);
		}
		else {
			res = m_AttributeValueProvider.getValue(property);
		}
		return res;
	}

	private String getValue(ICoreProblem problem) {
		String res = null;
		// The lookup uses the exact code string. An unregistered code such as "xyz" yields
		// "*xyz*", and a null code with no null key yields "*null*".
		CodeMessageProvider provider = m_CodeMessageProvider.get(problem.getCode());
		if (provider != null ) {
			res = provider.getValue(problem);
		}
		else {
			res = new StringBuffer("*").append(problem.getCode()).append("*").toString(); //$NON-NLS-1$//$NON-NLS-2$
		}
		return res;
	}
	
}
