package org.alrinor.odxlib201.api.comfort;

/**
 * This interface provides access to an ODX file with category
 * "COMPARAM-SPEC".
 *
 */
public interface ICoComparamSpec extends ICoObject {
} // ICoComparamSpec
