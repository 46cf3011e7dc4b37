package org.alrinor.odxlib201.api.comfort;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;

/**
 * This interface provides access to an ODX element of type
 * "SESSIONDESC".
 *
 * 
 */

public interface ICoSessionDesc extends ICoObject {
	 /**
	 * Return the flash diagnostic service for the given diagnostic layer.
	 * 
	 * @param diagLayer
	 *            The diagnostic layer to return the service for (not null).
	 * 
	 * @return The flash diagnostic service of the given diagnostic layer or
	 *         null if not found.
	 * 
	 * @throws CoInvalidParameterException
	 *             The given diagnostic layer is null.
	 */
	public DIAGCOMM getFlashDiagComm(DIAGLAYER diagLayer) throws CoInvalidParameterException;

	/**
	 * Return references to all diagnostic layers the session description is associated to.
	 * 
	 * @return An array containing all diagnostic layer (maybe null). 
	 */
	public DIAGLAYER[] getDiagLayerSupported();
} // ICoSessionDesc
