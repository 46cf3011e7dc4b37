/*
 * Converts values of a DTC data object property. It stands apart from ICoDataObjectProp, because
 * its physical values are typed as Long and physical-to-internal takes a primitive long. getDtc
 * lists the DTCs and returns null when the DTC-DOP is not well defined.
 */
package org.alrinor.odxlib201.api.comfort;

import odx201.DTC;

/**
 * This interface provides access to an DTC-DOP data object property.
 * 
 */
public interface ICoDtcDop extends ICoObject {
	

	/*
	 * 
	 * indices are NOT supported
	 * 
	 */
	Long calcInternToPhys(byte[] val) throws CoInvalidParameterException, CoInvalidOdxDataException;

	/**
	 * Hex-string input counterpart of the byte-array conversion. It returns Long, and indices are
	 * not supported.
	 */
	Long calcInternToPhys(String val) throws CoInvalidParameterException, CoInvalidOdxDataException;

	/**
	 * Number input form. Like the other overloads, it returns a Long physical value.
	 */
	Long calcInternToPhys(Number val) throws CoInvalidParameterException,
			CoInvalidOdxDataException;
	

	/**
	 * For DTC-Objects the PhysicalValue has only Type Long
	 * 
	 * @param value the physical value
	 * @return the internal value
	 * @throws CoInvalidParameterException Invalid parameters.
	 * @throws CoInvalidOdxDataException Invalid DOP data.
	 */
	Object calcPhysToIntern(long value) throws CoInvalidParameterException,	CoInvalidOdxDataException;


    /**
     * Retrieve the associated DTCs
     *
     * returns null, if the DTC-DOP is not well defined
     * 
     * @return the DTCs 
     */
    DTC[] getDtc();

}
