/*
 * Lazily creates a single shared factory on the first getInstance call. The factory produces
 * RemoteProject models and RemoteEntry elements, either new or copied from an existing model or
 * element, so remote projects are built from remote-typed parts.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVModelFactory;

public class RemoteProjectFactory extends PVModelFactory {
	private static ModelFactory m_Factory = null;

	protected RemoteProjectFactory() {
		super();
	}

	static public ModelFactory getInstance() {
		if (m_Factory == null)
			m_Factory = new RemoteProjectFactory();

		return m_Factory;
	}

	public RemoteProject newConsulModel() {
		return new RemoteProject();
	}

	public RemoteProject newConsulModel(IPVModel copy) {
		return new RemoteProject(copy);
	}

	public RemoteEntry newElement() {
		return new RemoteEntry();
	}

	public RemoteEntry newElement(IPVElement copy) {
		return new RemoteEntry(copy);
	}
}
