/*
 * Thrown when arguments passed to a comfort method are rejected, for example by DOP conversions or
 * project setup calls.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * Invalid parameters at a method of an Odx element.
 *
 */
public class CoInvalidParameterException extends CoBaseException {

  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param message The message.
   */
  public CoInvalidParameterException(final String message) {
    super(message);
  }  
} // CoInvalidParameterException
