package org.alrinor.odxlib201.api.comfort;

import odx201.DIAGLAYER;
import odx201.FLASHCLASS;
import odx201.SESSIONDESC;

/**
 * This interface provides access to an ODX element of type
 * "ECU-MEM-CONNECTOR".
 *
 * 
 */

public interface ICoEcuMemConnector extends ICoObject {
       /**
	 * Return references to all flash classes.
	 * 
	 * @return An array, never null.
	 */
	public FLASHCLASS[] getFlashClass();

	/**
	 * Return references to all session descriptions.
	 * 
	 * @return An array, never null.
	 */
	public SESSIONDESC[] getSessionDesc();

	/**
	 * Returns all session descriptions of the given flash class. 
	 * 
	 * @param flashClass
	 *            Reference to the flash class.
	 * 
	 * @return An array, never null.
	 */
	public SESSIONDESC[] getSessionDescByFlashClass(FLASHCLASS flashClass);
	
	/**
	 * Return diagnostic layer references.
	 * 
	 * @return An array, never null.
	 */
	public DIAGLAYER[] getDiagLayerSupported();
} // ICoEcuMemConnector
