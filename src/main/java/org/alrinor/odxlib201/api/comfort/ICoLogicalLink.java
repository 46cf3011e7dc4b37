package org.alrinor.odxlib201.api.comfort;

import odx201.DIAGLAYER;
import odx201.PROTOCOL;

/**
 * This interface provides access to an ODX element of type "LOGICAL-LINK".
 *
 */
public interface ICoLogicalLink extends ICoObject {
  /**
   * Returns the diagnostic layer the logical link points to.
   * If the diagnostic layer is not referenced from the same project
   * then this returns null.
   *
   * @return the diagnostic layer.
   */
  DIAGLAYER getDiagLayer();

  /**
   * Returns the names of all Comparams set at the logical link.
   *
   * @return the names of all Comparams set at the logical link. Includes Comparams of the
   * inherited physical ECU layer.
   * @throws CoInvalidParameterException Invalid parameter.
   */
  String[] getComparamNames() throws CoInvalidParameterException;

  /**
   * Returns the COMPARAM value identified by the given name.
   *
   * Only types supported yet: SIMPLEVALUE.
   *
   * @param name The COMPARAM name.
   * @return the COMPARAM value, "" if not set.
   * @throws CoInvalidMethodCallException The Odx data type is not supported.
   * @throws CoInvalidParameterException Invalid parameter.
   */
  String getComparamValue(String name) throws CoInvalidMethodCallException, CoInvalidParameterException;

  /**
   * Sets the COMPARAM value identified by the given name. The value must be a
   * string.
   *
   * @param comparamName
   *          The COMPARAM name.
   * @param value
   *          The COMPARAM value.
   * @throws CoInvalidMethodCallException
   *           For wrong syntax or not supported Comparam type.
   * @throws CoInvalidParameterException
   *           Invalid parameter.
   */
  void setComparamValue(String comparamName,
                        String value) throws CoInvalidMethodCallException,
                                             CoInvalidParameterException;
  
  /**
   * Sets the COMPARAM value identified by the given name. The value must be a
   * string. This value is only set at the Physical Layer.
   *
   * @param comparamName
   *          The COMPARAM name.
   * @param value
   *          The COMPARAM value.
   * @throws CoInvalidMethodCallException
   *           For wrong syntax or not supported Comparam type.
   * @throws CoInvalidParameterException
   *           Invalid parameter.
   */
  void setComparamValueAtPhysicalLink(String comparamName,
                        String value) throws CoInvalidMethodCallException,
                                             CoInvalidParameterException;
  
  /**
   * After calling this method the physical layer will not have a value set for the comparam, in the XML a comparam-ref will be written.
   * If the physical layer already had a physicalcomparam tag, it will now be a comparam-ref tag.
   *
   * @param name The COMPARAM name.
   * @throws CoInvalidMethodCallException The Odx data type is not supported.
   */
  void unsetComparamValue(String name) throws CoInvalidMethodCallException;
  
  
  
   /**
   * Returns a list of Comparams which are overwritten somwhere between PhysLayer and LogLink.
   *
   * @return the names of all overwritten Comparams at the physical layer.
   */
  String[] getComparamNamesOverwritten(boolean includePhysicalCP);


  
  /**
   * Returns the used protocol diag layer.
   */
  public PROTOCOL getProtocolUsed();
 

  
  
} // ICoLogicalLink
