package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.object.PooledString;

/**
 * This class extends the pooled string by specialized
 * behavior for the ProductVision.
 * 
 */
public class PooledModelString extends PooledString {

	/**
	 * Static synchronized, so pooling is serialized across all models. A null model or a
	 * non-ConsulModel returns the value unpooled.
	 */
	public synchronized static String pool(IPVModel model, String value) {
		String res = value;
		if (model instanceof ConsulModel)
			res = ((ConsulModel) model).getStringPool().pooling(value);
		return res;
	}

	/**
	 * Creates a new empty pooled string.
	 */
	public PooledModelString() {
		super();
	}

	/**
	 * Creates a new pooled string from the given value.
	 * 
	 * @param value the string value
	 */
	public PooledModelString(String value) {
		super(value);
	}
}
