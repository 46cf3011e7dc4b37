package org.alrinor.odxlib201.api.comfort;

/**
 * Inheritance resolving view of a {@link ICoDiagLayer}.
 * Usage: see the description of the methods provided by the standard {@link ICoDiagLayer} interface.
 *
 */
public interface IF_InheritanceResolver extends ICoDiagLayer {
} // IF_InheritanceResolver
