/*
 * Exposes the logical links of an ODX vehicle information element as an array.
 */
package org.alrinor.odxlib201.api.comfort;

import odx201.LOGICALLINK;

/**
 * This interface provides access to an ODX vehicle information element.
 *
 */

public interface ICoVehicleInformation extends ICoObject {
	public LOGICALLINK[] getLogicalLink();
} // ICoVehicleInformation
