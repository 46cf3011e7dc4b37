/*
 * Checked exception CValue throws for unknown types and rejected UINT32 values.
 */
package org.alrinor.odxlib201.api.comfort.impl;

public class CalculationException extends Exception
{
	public CalculationException(String msg)
	{
		super(msg);
	}
}
