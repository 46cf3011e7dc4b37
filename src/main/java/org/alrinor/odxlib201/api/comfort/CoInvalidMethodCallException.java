/*
 * Thrown when a method cannot run for the element's data. ICoLogicalLink raises it for unsupported
 * Comparam types or wrong syntax.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * Invalid call of a method of an Odx element.
 *
 */
public class CoInvalidMethodCallException extends CoBaseException {

  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param message The message.
   */
  public CoInvalidMethodCallException(final String message) {
    super(message);
  }  
} // CoInvalidMethodCallException
