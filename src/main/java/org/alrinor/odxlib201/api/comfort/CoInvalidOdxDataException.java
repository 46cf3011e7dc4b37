/*
 * Thrown when stored Odx data cannot be used. The DOP conversions and bit-length queries raise it
 * for invalid definitions.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * Odx data are invalid and a method of an Odx element cannot be executed.
 *
 */
public class CoInvalidOdxDataException extends CoBaseException {

  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param message The message.
   */
  public CoInvalidOdxDataException(final String message) {
    super(message);
  }  
} // CoInvalidOdxDataException
