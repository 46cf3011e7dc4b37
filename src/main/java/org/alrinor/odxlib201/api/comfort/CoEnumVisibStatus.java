/*
 * Classifies how an element becomes visible in a diagnostic layer. ICoDiagLayer takes these
 * constants as a filter for its global negative responses, diag variables, DOPs and tables.
 */
package org.alrinor.odxlib201.api.comfort;

/**
 * Visibility status.
 * <ul>
 * <li>INSIDE_DEFINED - Defined in the diag layer, not overwritten, not import</li>
 * <li>INHERITED - Inherited, inside defined elements, owner is an inherited diag layer</li>
 * <li>INHERITED_AND_IGNORED - Inherited and ignored, inside defined elements, owner is an inherited diag layer, but there is an inside defined element which overwrites it</li>
 * <li>NOT_INHERITED - Not inherited = outside defined, owner is an inside definded element (from an other diag layer)</li>
 * <li>IMPORTED - Imported, defined at an other diag layer ("by import")</li>
 * <li>SNREF_VISIBLE - Visibility is defined by an "SNREF"</li>
 * </ul>
 *
 * 
 */
public enum CoEnumVisibStatus {
  INSIDE_DEFINED,
  INHERITED,
  /**
   * Differs from INHERITED only because a locally defined element overrides the inherited one.
   * Filters for effective elements must treat the two apart.
   */
  INHERITED_AND_IGNORED,
  NOT_INHERITED,
  IMPORTED,
  SNREF_VISIBLE
}
