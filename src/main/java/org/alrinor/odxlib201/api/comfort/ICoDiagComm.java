package org.alrinor.odxlib201.api.comfort;

/**
 * This interface provides access to an Odx element of type "DIAG-COMM".
 *
 */

public interface ICoDiagComm extends ICoObject {
} // ICoDiagComm
