/*
 * Value object of a rule group as Checker201.getRuleGroups builds it.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.IRuleGroup;

/**
 * Immutable holder of one group's name, description, combined status and manifest version. The
 * description and version may be null, as the checker test shows for the Undefined group.
 */
public class RuleGroup implements IRuleGroup {

	private String name;
	private String description;
	private Status status;
	private String version;

	public RuleGroup(String name, String description, Status status, String version) {
		this.name = name;
		this.description = description;
		this.status = status;
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
