/*
 * Holds an interval's two bounds as untyped objects plus a closed flag for each end. It only
 * stores these bounds and never compares them or checks their order.
 *
 * The LIMIT-based members represent one end of a numeric interval read from an ODX LIMIT. Their
 * constructor fixes its value and its open, closed or infinite type. checkValidInterval tests
 * whether a lower end and an upper end form a non-empty interval, and contains tests a value
 * against this one end.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import odx201.INTERVALTYPE;
import odx201.LIMIT;

/**
 * This class represents a mathematical interval with upper and lower bounds, each of which can be
 * open or closed.
 */

public class Interval
{
    private Object objectLower = null;
    private Object objectUpper = null;

    private boolean lowerClosed = true;
    private boolean upperClosed = true;

    /**
     * Leaves both bounds null and both ends closed; the setters fill them in afterwards.
     */
    public Interval()
    {
    }

    public Interval(Object lower, boolean lowerClosed, Object upper, boolean upperClosed)
    {
        this.objectLower = lower;
        this.lowerClosed = lowerClosed;
        this.objectUpper = upper;
        this.upperClosed = upperClosed;
    }

    public boolean isLowerClosed()
    {
        return lowerClosed;
    }

    public void setLowerClosed(boolean lowerClosed)
    {
        this.lowerClosed = lowerClosed;
    }

    public Object getLower()
    {
        return objectLower;
    }

    public void setLower(Object lower)
    {
        this.objectLower = lower;
    }

    public boolean isUpperClosed()
    {
        return upperClosed;
    }

    public void setUpperClosed(boolean upperClosed)
    {
        this.upperClosed = upperClosed;
    }

    public Object getUpper()
    {
        return objectUpper;
    }

    public void setUpper(Object upper)
    {
        this.objectUpper = upper;
    }

	/**
	 * These fields are package-private so that checkValidInterval can read both ends directly.
	 */
	INTERVALTYPE.Enum intervalType;
	boolean isUpper;
	double limitValue;
	
    /**
     * The constructor of an interval.
     * @param limit
     *      The limit data type
     * @param chosenDatatype
     *      The data type that the interval limits (min/max)  represent. 
     * @param isUpper
     *      true if this is the upper limit of the interval.
     * @throws IllegalArgumentException
     * 		if datatype not numerical
     * <p>
     * <table border="0">
     * <td><b>precondition</b></td>
     * <td><ul>
     * <li> chosen datatype must be numerical</li>
     * <li> limit "type" attribute must be either OPEN | CLOSED | INFINITE </li>
     * <li> limit is always an ASCII string representing an integer or floating point number</li>
     * </ul></td>
     * </table>
     */
	public Interval(LIMIT limit, DataTypeInfo chosenDatatype, boolean isUpper)
	    throws IllegalArgumentException {
        if (!chosenDatatype.isNumerical())
            throw new IllegalArgumentException("LIMIT must be a numerical datatype");
		// The type starts as INFINITE; only a limit with non-empty text replaces it with the
		// limit's own type.
		intervalType = INTERVALTYPE.INFINITE;
		this.isUpper = isUpper;
		if (limit != null) {
		    String value = limit.getStringValue(); 
			if (value != null && value.length() > 0) {
				// The text is parsed and range-checked by the data type, so a value outside the
				// type's range throws NumberFormatException here.
				limitValue = chosenDatatype.validateValue(value);
				intervalType = limit.getINTERVALTYPE();
			}
		}
		// This case covers a missing limit, empty text, and a limit whose own type is INFINITE. In
		// each case the end becomes the type's extreme, e.g. 255 as the upper end of an 8-bit
		// unsigned binary type, and any parsed value is overwritten.
		if (intervalType == INTERVALTYPE.INFINITE) { // not yet set
			if (isUpper) {
				limitValue = chosenDatatype.getMaxValue();
			} else {
				limitValue = chosenDatatype.getMinValue();
			}
		}
	}

    /**
    * The method tests if lower and upper  limit of an interval makes up a valid interval.
    * This is the case if
    * a) lower < upper
    * or
    * b) lower = upper AND both limits are closed (e.g. [5,5])
    * @param lower
    *      The lower limit of the interval.
    * @param upper
    *      The upper limit of the interval.
    * @throws CalculationException
    *      if the limits do not define a valid interval
     */
    public static void checkValidInterval(Interval lower, Interval upper) throws CalculationException {
        // Example: [5,5] passes, while (5,5] and [5,5) throw, because equal ends need both to be
        // CLOSED.
        if (lower.limitValue > upper.limitValue) {
            throw new CalculationException("A scale does not define a valid interval");
        } else
        if (lower.limitValue == upper.limitValue
        && (lower.intervalType != INTERVALTYPE.CLOSED || upper.intervalType != INTERVALTYPE.CLOSED)) {
            throw new CalculationException("A scale does not define a valid interval");
        }
    }
    
    /**
     * The method tests if a value lies on the inner side of this limit.
     * @param value
     *      the value to test
     * @return boolean result
     *      Result of testing the value
     */
    public boolean contains(double value) {
        // An OPEN end excludes the limit itself, while CLOSED and INFINITE ends include it. For
        // example, an open upper end at 10 rejects 10 and accepts 9.9.
        if (isUpper) {
            // upper limit
            if (value > limitValue) {
                return false;
            } else
            if (value == limitValue && intervalType == INTERVALTYPE.OPEN) {
                return false;
            }
        } else {
            // lower limit
            if (value < limitValue) {
                return false;
            } else
            if (value == limitValue && intervalType == INTERVALTYPE.OPEN) {
                    return false;
            }
        }
        return true;
    }
}
