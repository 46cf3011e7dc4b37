/*
 * Test rule: an ERROR for each diag layer without LONG-NAME, and an INFO without location naming
 * the rules that failed earlier in the run.
 */
package rules;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IRuleGroupInfoProvider;
import com.torvatec.odxchecker.checker201.IMessageQueue;
import com.torvatec.odxchecker.checker201.IOdxDataStorage;
import com.torvatec.odxchecker.checker201.IRuleExecutor;

import odx201.DIAGLAYER;
import odx201.ODX;

public class LayerRule implements ICheckRule, IRuleExecutor, IRuleGroupInfoProvider {

	/**
	 * Returning true lets the loader keep this rule.
	 */
	public boolean init() {
		return true;
	}

	public String getRuleGroupName() {
		return "Layers";
	}

	public String getDescription(String lang) {
		// Only the exact code DE gets German text; any other value, including null, gets English.
		return "DE".equals(lang) ? "Jede Schicht hat einen LONG-NAME" : "Each layer has a <LONG-NAME>";
	}

	public EnumSeverity getLevel() {
		return EnumSeverity.ERROR;
	}

	public int getPrio() {
		return 2;
	}

	public String getRuleGroupDescription(String lang) {
		return "Diag layer rules";
	}

	/**
	 * The document argument is not used: every document in the storage is scanned, and each layer
	 * without a LONG-NAME gets its own T-001 message.
	 */
	public void execute(ODX document, IOdxDataStorage data, IMessageQueue messageQueue, String idOfRule) {
		for (ODX odx : data.getAllOdx()) {
			for (DIAGLAYER layer : data.getDiagLayerByOdx(odx)) {
				if (!layer.isSetLONGNAME()) {
					messageQueue.writeMessage(this, "T-001", "no long name", getLevel(), layer);
				}
			}
		}
		// Lists the failed rules recorded so far, so the output depends on which rules have
		// already run.
		if (!data.getRulesFailed().isEmpty()) {
			// The null location means the message is not tied to any element.
			messageQueue.writeMessage(this, "T-002", "failed: " + data.getRulesFailed(), EnumSeverity.INFO, null);
		}
	}
}
