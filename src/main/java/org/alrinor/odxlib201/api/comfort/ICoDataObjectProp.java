/*
 * Converts values of a data object property between internal (coded) and physical form.
 * Internal-to-physical accepts bytes, a Number or a hex string. Each conversion returns Object,
 * because the result may be a number, a string or bytes. The two data-type getters report the
 * internal and physical types, and either returns null when unset. Each conversion reports bad
 * arguments with CoInvalidParameterException and unusable DOP definitions with
 * CoInvalidOdxDataException.
 */
package org.alrinor.odxlib201.api.comfort;

import odx201.DATATYPE;
import odx201.PHYSICALDATATYPE;

/**
 * Interface for all DOP-classes (they are derived from the class "DOPBASE").
 * 
 *
 */
public interface ICoDataObjectProp extends ICoObject {
  
  /**
   * Calculate the physical value (converted according to the DOP specification) from the internal value.
   *
   * @param value The value as byte-array (in internal data format).
   * @return The physical value (only bytes of data according to datatype).
   * @throws CoInvalidParameterException Invalid parameters.
   * @throws CoInvalidOdxDataException Invalid DOP data.
   */
  Object calcInternToPhys(byte[] value) throws CoInvalidParameterException, CoInvalidOdxDataException;

  /**
   * Calculate the physical value (converted according to the DOP specification) from the internal value.
   *
   * @param value The value as integer/long (in internal data format).
   * @return The physical value (number or string).
   * @throws CoInvalidParameterException Invalid parameters.
   * @throws CoInvalidOdxDataException Invalid DOP data.
   */
  Object calcInternToPhys(Number value) throws CoInvalidParameterException, CoInvalidOdxDataException;

  /**
   * Calculate the physical value (converted according to the DOP specification) from the internal value.
   * The String needs to be a hex-string.
   *
   * @param value The value as string (in internal data format).
   * @return The physical value (number or string).
   * @throws CoInvalidParameterException Invalid parameters.
   * @throws CoInvalidOdxDataException Invalid DOP data.
   */
  Object calcInternToPhys(String value) throws CoInvalidParameterException, CoInvalidOdxDataException;

  /**
   * Calculate the internal value from the physical value (according to the DOP specification).
   *
   * @param value The physical input value.
   * @return The internal value.
   * @throws CoInvalidParameterException Invalid parameters.
   * @throws CoInvalidOdxDataException Invalid DOP data.
   */
  Object calcPhysToIntern(Number value) throws CoInvalidParameterException, CoInvalidOdxDataException;
  

  /**
   * Byte-array form of the physical-to-internal conversion, with the same exceptions as
   * calcPhysToIntern(Number).
   */
  Object calcPhysToIntern(byte[] value) throws CoInvalidParameterException, CoInvalidOdxDataException;

  
  /**
   * Text form of the physical-to-internal conversion. Its result is Object, like the other
   * overloads.
   */
  Object calcPhysToIntern(String value) throws CoInvalidParameterException, CoInvalidOdxDataException;

  /**
   * Return the value of "DIAG-CODED-TYPE/@DATA-TYPE".
   * @return The attribute value, null if not set.
   */
  DATATYPE.Enum getDataTypeInternal();

  /**
   * Return the value of "PARAM/@DATA-TYPE".
   * @return The attribute value, null if not set.
   */
  PHYSICALDATATYPE.Enum getDataTypePhysical();
} // ICoDataObjectProp
