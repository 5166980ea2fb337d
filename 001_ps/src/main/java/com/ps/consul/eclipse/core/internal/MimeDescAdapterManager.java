/*
 * Keeps an ordered list of description adapters per MIME type string, filled from the
 * "MimeDescAdapter" extension point when the singleton is first created and extendable through
 * register. adaptDescription runs a description through every adapter registered for its type in
 * turn.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ExtensionProvider;
import com.ps.consul.eclipse.core.model.IMimeDescAdapter;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The MimeDescAdapterManager maintains an association of different IMimeDescAdapters
 * to MimeTypes.
 *
 */
public class MimeDescAdapterManager {

	public final static String EXTPOINT = "MimeDescAdapter"; //$NON-NLS-1$
	public final static String EXTPOINT_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	public final static String EXTPOINT_MIMETYPE_ATTRIBUTE = "mimeType"; //$NON-NLS-1$

	/**
	 * Each list keeps registration order and holds an adapter at most once, judged by equals.
	 */
	private Map<String,List<IMimeDescAdapter>> m_Adapters = new HashMap<String,List<IMimeDescAdapter>>();
	private static MimeDescAdapterManager m_Instance = null;

	/**
	 * Created on the first call, which also reads the extensions.
	 */
	public static MimeDescAdapterManager getInstance() {
		if (m_Instance == null) {
			m_Instance = new MimeDescAdapterManager();
		}
		return m_Instance;
	}

	private MimeDescAdapterManager() {
		readExtensions();
	}

	private void readExtensions() {
		// Extensions whose instance cannot be created are skipped silently; a class that is not an
		// IMimeDescAdapter, or an element without a mimeType attribute, is logged and skipped.
		final IConfigurationElement[] confels = ExtensionProvider.getElements(ConsulCorePlugin.getDefault(), EXTPOINT, "priority"); //$NON-NLS-1$
		for (int n = 0; n < confels.length; n++)
		{
			final Object inst = ExtensionProvider.createInstance(confels[n], EXTPOINT_CLASS_ATTRIBUTE);
			if (inst != null)
			{
				if (inst instanceof IMimeDescAdapter) {
					if (confels[n].getAttribute(EXTPOINT_MIMETYPE_ATTRIBUTE) == null) {
						Logger.log(new Exception("Extension point "+EXTPOINT+" has to specify a "+EXTPOINT_MIMETYPE_ATTRIBUTE+" attribute!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {					
						register((IMimeDescAdapter)inst, confels[n].getAttribute(EXTPOINT_MIMETYPE_ATTRIBUTE));
					}
				}
				else
					Logger.log(new Exception("Extension point "+EXTPOINT+" has to specify a class that implements IMimeDescAdapter as '"+EXTPOINT_CLASS_ATTRIBUTE+"' attribute!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	public void register(IMimeDescAdapter adapter, String mimeType) {
		List<IMimeDescAdapter> adapters = m_Adapters.get(mimeType);
		if (adapters == null) {
			adapters = new ArrayList<IMimeDescAdapter>();
			m_Adapters.put(mimeType, adapters);
		}
		if (!adapters.contains(adapter)) {
			adapters.add(adapter);
		}
	}

	/**
	 * Adapters are chained: with A then B registered, the result is B applied to A's output. A
	 * type with no adapters returns the description unchanged.
	 */
	public String adaptDescription(String description, String mimeType, IPVModel context) {
		List<IMimeDescAdapter> adapters = m_Adapters.get(mimeType);
		if (adapters != null) {
			Iterator<IMimeDescAdapter> iter = adapters.iterator();
			while (iter.hasNext()) {
				IMimeDescAdapter adapter = iter.next();
				description = adapter.adaptDescription(description, context);
			}
			return description;
		} else {
			/* return description without change if the mime type was not registered*/
			return description;
		}
	}

}
