/*
 * A check rule as the checker loads it from the rules directory: init decides whether the rule is
 * used, the other methods describe it in the reports.
 */
package com.torvatec.odxchecker;

public interface ICheckRule {

	/**
	 * @return true if the rule is ready; a rule returning false is not loaded.
	 */
	boolean init();

	String getRuleGroupName();

	String getDescription(String lang);

	EnumSeverity getLevel();

	int getPrio();
}
