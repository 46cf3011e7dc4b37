/*
 * Implemented by a rule that describes its rule group.
 */
package com.torvatec.odxchecker;

public interface IRuleGroupInfoProvider {

	String getRuleGroupDescription(String lang);
}
