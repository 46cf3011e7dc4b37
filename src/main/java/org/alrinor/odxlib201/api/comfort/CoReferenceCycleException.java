/*
 * Raised when following references loops back on itself, as in ICoDiagLayer's used-by queries. It
 * optionally carries a numeric code beside the message.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * Detected cycle in odxlink.
 *
 */
public class CoReferenceCycleException extends CoBaseException {
  /**
   * Stays 0 when the message-only constructor is used, so 0 means no code was given.
   */
  private int errorcode = 0;
  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param message The message.
   */
  public CoReferenceCycleException(final String message) {
    super(message);
  }  
  public CoReferenceCycleException(final int code, final String message) {
      super(message);
      this.errorcode = code;
  }  
  public int getErrorcode() {
      return errorcode;
  }
} // CoReferenceCycleException
