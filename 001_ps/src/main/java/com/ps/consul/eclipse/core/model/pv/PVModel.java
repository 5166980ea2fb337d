package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.xml.ID;

/**
 * This class stores the ProductVision model data.
 * 
 */
public class PVModel extends ConsulModel implements IPVModel {

	/**
	 * Leaves all setup to the ConsulModel default constructor. No ID, version or type is set.
	 */
	public PVModel() {
	}

	/**
	 * Creates a new model by transformation of
	 * the given model.
	 * 
	 * @param toTransform the model to transform
	 */
	public PVModel(IPVModel toTransform) {
		super(toTransform);
	}

	/**
	 * Creates a new model with the given ID.
	 * 
	 * @param id The id to create with
	 * @param type the Consul document type to construct the document by
	 */
	public PVModel(ID id, String type) {
		// The version is always "1.5", matching what the family and feature models set.
		super(id, "1.5", type);
	}

	public ModelFactory getFactory() {
		return PVModelFactory.getInstance();
	}
}
