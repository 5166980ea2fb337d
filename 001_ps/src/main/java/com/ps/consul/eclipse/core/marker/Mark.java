/*
 * Concrete mark with only AbstractMark's state and constructors.
 */
package com.ps.consul.eclipse.core.marker;

public class Mark extends AbstractMark implements IMark {

	public Mark(String id) {
		super(id);	
	}
	
	public Mark(Mark copy) {
		super(copy);
	}
	
}
