/*
 * A rule group as listed by the checker: its name, description, version from the jar manifest
 * and whether its rules are active, inactive or both.
 */
package com.torvatec.odxchecker;

public interface IRuleGroup {

	enum Status {
		active, inactive, mixed
	}

	String getName();

	String getDescription();

	Status getStatus();

	String getVersion();
}
