/*
 * Root checked exception of the comfort API; the other comfort exceptions extend it and pass only
 * a message through it.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * Base class for the ODXLib exceptions.
 *
 */
public class CoBaseException extends Exception {
  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param message The message.
   */
  public CoBaseException(final String message) {
    super(message);
  }
} // CoBaseException
