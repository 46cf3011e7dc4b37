package org.alrinor.odxlib201.api.comfort;

/**
 * This interface provides access to a DESCRIPTION tag.
 *
 */

public interface ICoDescription extends ICoObject {
  /**
   * Returns the description contents as string with plain text without any markups.
   *
   * @return the text.
   */
  String getXml();

  /**
   * Returns the description contents as string with XHTML markups.
   *
   * @return the XHTML as string.
   */
  String getXhtml();

  /**
   * Sets the contents of this description.
   *
   * @param xml The new text with XML markups.
   * @throws CoInvalidParameterException Invalid parameters.
   */
  void setXml(String xml) throws CoInvalidParameterException;
  
  /**
   * Sets the contents of this description.
   *
   * @param xhtml The new text with XHTML markups.
   * @throws CoInvalidParameterException Invalid parameters.
   */
  void setXhtml(String xhtml) throws CoInvalidParameterException;
} // ICoDescription
