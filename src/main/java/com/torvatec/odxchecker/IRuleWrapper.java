/*
 * A loaded rule together with its activation flag.
 */
package com.torvatec.odxchecker;

public interface IRuleWrapper {

	ICheckRule getRule();

	Boolean getActive();
}
