/*
 * Plain description of a diag layer: the class name of its ODX type, its short and long name.
 */
package com.torvatec.odxchecker;

public interface IDiagLayer {

	String getClassName();

	String getShortName();

	String getLongName();
}
