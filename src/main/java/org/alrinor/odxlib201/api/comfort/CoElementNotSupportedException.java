/*
 * Signals that an Odx element was never initialized and the library cannot handle it. Callers
 * catching CoBaseException also receive it.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * A call of a method of an Odx element was requested
 * but this element was not initialized and the library
 * does not support this element.
 *
 */
public class CoElementNotSupportedException extends CoBaseException {

  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param message The message.
   */
  public CoElementNotSupportedException(final String message) {
    super(message);
  }  
} // CoElementNotSupportedException
