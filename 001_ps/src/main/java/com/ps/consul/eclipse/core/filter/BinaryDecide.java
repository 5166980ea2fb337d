/*
 * Operator node that passes its type string to its superclass; its match always returns false.
 */
package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.internal.model.prolog.MultiPrologOperator;

public class BinaryDecide
	extends MultiPrologOperator {

	public BinaryDecide() {
		super("unknown binary operation");
	}

	public BinaryDecide(String type) {
		super(type);
	}

	public boolean match(Object o) {
		return false;
	}
}
