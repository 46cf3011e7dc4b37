/*
 * Lists the eight kinds of category an ODX document can hold. The constants carry no data of their
 * own.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * ODX categories.
 * <ul>
 * <li>DIAG_LAYER_CONTAINER</li>
 * <li>COMPARAM_SPEC</li>
 * <li>COMPARAM_SUBSET</li>
 * <li>MULTIPLE_ECU_JOB_SPEC</li>
 * <li>VEHICLE_INFO_SPEC</li>
 * <li>FLASH</li>
 * <li>ECU_CONFIG</li>
 * <li>FUNCTION_DICTIONARY</li>
 * </ul>
 *
 * 
 */
public enum CoEnumOdxCategory {
  /**
   * The declaration order fixes each constant's ordinal, so reordering changes ordinal() and
   * compareTo results.
   */
  DIAG_LAYER_CONTAINER, 
  COMPARAM_SPEC, 
  COMPARAM_SUBSET, 
  MULTIPLE_ECU_JOB_SPEC, 
  VEHICLE_INFO_SPEC, 
  FLASH,
  ECU_CONFIG,
  FUNCTION_DICTIONARY
}
