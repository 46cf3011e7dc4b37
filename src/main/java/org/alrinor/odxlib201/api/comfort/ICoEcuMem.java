package org.alrinor.odxlib201.api.comfort;

/**
 * This interface provides access to an ODX element of type
 * "ECU-MEM".
 *
 * 
 */

public interface ICoEcuMem extends ICoObject {
} // ICoEcuMem
