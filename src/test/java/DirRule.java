/*
 * Test rule in the default package, loaded from a class file of the rules directory.
 */
import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.checker201.IMessageQueue;
import com.torvatec.odxchecker.checker201.IOdxDataStorage;
import com.torvatec.odxchecker.checker201.IRuleExecutor;

import odx201.ODX;

/**
 * Sits in the default package so the rules directory can hold it as a bare DirRule.class file. Its
 * null group name puts it in the Undefined group.
 */
public class DirRule implements ICheckRule, IRuleExecutor {

	public boolean init() {
		return true;
	}

	public String getRuleGroupName() {
		return null;
	}

	public String getDescription(String lang) {
		return "Directory rule";
	}

	public EnumSeverity getLevel() {
		return EnumSeverity.WARNING;
	}

	public int getPrio() {
		return 3;
	}

	/**
	 * Writes exactly one message per run, counting the ODX files and pointing at the first file's
	 * container; index 0 requires at least one loaded ODX.
	 */
	public void execute(ODX document, IOdxDataStorage data, IMessageQueue messageQueue, String idOfRule) {
		messageQueue.writeMessage(this, "T-003", "odx files: " + data.getAllOdx().length, getLevel(),
				data.getAllOdx()[0].getDIAGLAYERCONTAINER());
	}
}
