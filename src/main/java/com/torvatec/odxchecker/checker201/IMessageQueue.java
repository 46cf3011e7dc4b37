/*
 * Callback interface through which a rule executor reports findings to its parent component: each
 * message carries the rule, a name, the text, a severity and the XML element it concerns.
 * getElementName gives the name the parent shows for such an element.
 */
package com.torvatec.odxchecker.checker201;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;

import odx201.DIAGLAYER;

import org.apache.xmlbeans.XmlObject;

/**
 * Ensures communication between IRuleExecutor and a parent component. The interface is used
 * to implement a callback mechanism from IRuleExecutor to a parent component.
 */
public interface IMessageQueue {

    /**
     * Write a message into the message queue. Give a call back.
     * @param rule The rule that is executed.
     * @param name The name of the message.
     * @param message The message to write.
     * @param severity The degree of severity.
     * @param location Refers to the current element of the tree. This determines the xml-path and also
     * 	the line number which the queue might give.
     */
    void writeMessage(ICheckRule rule, String name, String message, EnumSeverity severity, XmlObject location);
    
    /**
     * Same as the five-argument write, with a DIAGLAYER passed as well for messages tied to a
     * particular layer.
     */
    void writeMessage(ICheckRule rule, String name, String message, EnumSeverity severity, 
    		XmlObject location, DIAGLAYER layer);

    /**
     * Gets the real name of the element.
     * @param location The location of the element 
     * @return The real name of the xml element
     */
    String getElementName(XmlObject location);

}
