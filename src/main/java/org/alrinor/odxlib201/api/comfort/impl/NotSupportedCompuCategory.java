/*
 * CalculationException subtype that only passes its message to the superclass constructor.
 */
package org.alrinor.odxlib201.api.comfort.impl;

public class NotSupportedCompuCategory extends CalculationException {

	public NotSupportedCompuCategory(String msg) {
		super(msg);
	}

}
