package com.torvatec.odxchecker.checker201;

import org.apache.xmlbeans.XmlObject;

/**
 * Class is a callback mechanism for the checking of SDG-Chains.
 */
public abstract class SDGCallback {

    /**
     * Called when the checking of an SDG chain detects an error. 
     * @param error Describes the error which occured.
     * @param actualSDG The actual SDG. Or <code>null</code> if the alogrithm was passing null.
     * @param expectedSDG The expected value.
     * @param message Additional information about the error.
     */
    public abstract void report(SDGError error, XmlObject actualSDG, XmlObject expectedSDG, String message);

    /**
     * Checks whether the given SDG fulfills the condition of the required SDG type.
     * @param actualSDG The actual SDG.
     * @param requiredSDGType The required SDG type.
     * @return <code>true</code> if the condition is fulfilled.
     */
    public abstract boolean fulfillsCondition(XmlObject actualSDG, String requiredSDGType);

}
