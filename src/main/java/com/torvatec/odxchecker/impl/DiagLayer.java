/*
 * Value object of a diag layer as Checker201.getDiagLayers lists it.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.IDiagLayer;

/**
 * Mutable bean with a no-argument constructor, so every field is null until its setter runs; a
 * layer with no LONG-NAME keeps a null long name, as the checker test expects for ENGINE.
 */
public class DiagLayer implements IDiagLayer {

	private String className;
	private String shortName;
	private String longName;

	@Override
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}
}
