/*
 * Test rule whose execution throws.
 */
package rules;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.checker201.IMessageQueue;
import com.torvatec.odxchecker.checker201.IOdxDataStorage;
import com.torvatec.odxchecker.checker201.IRuleExecutor;

import odx201.ODX;

/**
 * Reports the same group name, Layers, as LayerRule.
 */
public class ThrowingRule implements ICheckRule, IRuleExecutor {

	public boolean init() {
		return true;
	}

	public String getRuleGroupName() {
		return "Layers";
	}

	public String getDescription(String lang) {
		return "Always throws";
	}

	public EnumSeverity getLevel() {
		return EnumSeverity.WARNING;
	}

	public int getPrio() {
		return 1;
	}

	public void execute(ODX document, IOdxDataStorage data, IMessageQueue messageQueue, String idOfRule) {
		// Throws on every call, so a run that reaches this rule exercises how the executor handles
		// a failing rule; NoInitRule inherits this body.
		throw new IllegalStateException("rule fault");
	}
}
