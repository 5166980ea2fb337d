/*
 * Concrete problem holding AbstractProblem's state; copying a Problem gives the copy its own lists
 * and map.
 */
package com.ps.consul.eclipse.core.marker;

public class Problem extends AbstractProblem implements IProblem {

	public Problem(String id) {
		super(id);
	}
	
	public Problem(String id, String klass, String type, String code, String severity) {
	    super(id, klass, type, code, severity);
	}

	public Problem(Problem copy) {
		super(copy);
	}
}
