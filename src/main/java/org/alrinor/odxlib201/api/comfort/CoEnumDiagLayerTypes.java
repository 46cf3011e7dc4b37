package org.alrinor.odxlib201.api.comfort;

/**
 * Types of DiagLayers
 * Defines the types of a diag layer within an inheritance hierarchy.
 * <ul>
 * <li>PROTOCOL - A protocol diag layer (pre-ECU diag layer)</li>
 * <li>FUNCTIONAL_GROUP - A functional group diag layer (post-ECU diag layer)</li>
 * <li>BASE_VARIANT - The BaseVariant of an ECU</li>
 * <li>ECU_VARIANT - An ECUVariant</li>
 * <li>ECU_SHARED_DATA - An ECU shared data diag layer</li>
 * </ul>
 *
 * 
 */
public enum CoEnumDiagLayerTypes {
  /** A protocol diag layer (pre-ECU diag layer) */
  PROTOCOL, 
  
  /** A functional group diag layer (post-ECU diag layer) */
  FUNCTIONAL_GROUP, 
  
  /** The BaseVariant of an ECU */
  BASE_VARIANT, 
  
  /** An ECUVariant */
  ECU_VARIANT, 
  
  /** An ECU shared data diag layer */
  ECU_SHARED_DATA
}
