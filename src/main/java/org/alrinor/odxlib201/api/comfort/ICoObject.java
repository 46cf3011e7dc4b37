package org.alrinor.odxlib201.api.comfort;

/**
 * Base interface for any Comfort objects.
 *
 */
public interface ICoObject {
} // ICoObject
