package org.alrinor.odxlib201.api.comfort;

/**
 * This interface provides access to an ODX element of type
 * "INFOCOMPONENT".
 *
 */

public interface ICoInfoComponent extends ICoObject {
} // ICoInfoComponent
