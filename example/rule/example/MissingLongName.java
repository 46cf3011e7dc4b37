/*
 * Example check rule: reports every diag layer that has no LONG-NAME.
 */
package example;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.checker201.IMessageQueue;
import com.torvatec.odxchecker.checker201.IOdxDataStorage;
import com.torvatec.odxchecker.checker201.IRuleExecutor;

import odx201.DIAGLAYER;
import odx201.ODX;

/**
 * Implements both the descriptive ICheckRule side and the IRuleExecutor side, so the checker loads
 * and runs the same instance.
 */
public class MissingLongName implements ICheckRule, IRuleExecutor {

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public String getRuleGroupName() {
		return "Example";
	}

	@Override
	public String getDescription(String lang) {
		return "Every diag layer has a LONG-NAME.";
	}

	@Override
	public EnumSeverity getLevel() {
		return EnumSeverity.WARNING;
	}

	@Override
	public int getPrio() {
		return 1;
	}

	@Override
	public void execute(ODX document, IOdxDataStorage data, IMessageQueue messageQueue, String idOfRule) {
		// Walks every ODX file in the data storage, not just the document argument, so the layers
		// of the whole PDX are checked in one call.
		for (ODX odx : data.getAllOdx()) {
			for (DIAGLAYER layer : data.getDiagLayerByOdx(odx)) {
				// isSetLONGNAME is the XMLBeans test for an optional element being present, so
				// only a layer with no LONG-NAME element is reported; an empty LONG-NAME counts as
				// set.
				if (!layer.isSetLONGNAME()) {
					// The message carries the rule's own level, WARNING, and the layer as the
					// element it points at.
					messageQueue.writeMessage(this, "EX-001", "Diag layer " + messageQueue.getElementName(layer)
							+ " has no LONG-NAME.", getLevel(), layer);
				}
			}
		}
	}
}
