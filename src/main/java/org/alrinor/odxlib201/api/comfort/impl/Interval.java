/*
 * Holds an interval's two bounds as untyped objects plus a closed flag for each end. It only
 * stores these values and never compares them or checks their order.
 */
package org.alrinor.odxlib201.api.comfort.impl;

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
}
