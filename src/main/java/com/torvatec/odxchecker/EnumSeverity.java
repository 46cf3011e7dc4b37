/*
 * Severity of a message written by a check rule or by the checker itself; the result report
 * counts ERROR and WARNING messages.
 */
package com.torvatec.odxchecker;

public enum EnumSeverity {
	INFO, WARNING, ERROR
}
