/*
 * The checker as a host application uses it: load a PDX and the rules, run the check and write
 * the reports.
 */
package com.torvatec.odxchecker;

import java.io.File;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface IChecker {

	List<IMessage> loadPdx(File pdxFile);

	void setRulePath(File rulePath) throws MalformedURLException;

	void setRulesLocation(URL rulePath, List<String> classNames);

	void reloadRules();

	List<IRuleWrapper> getRules();

	void setRuleMask(Map<String, String> ruleMask);

	void setRuleLanguage(String lang);

	void check();

	void check(IProgress progress);

	List<IMessage> getRuleViolations();

	List<IRuleGroup> getRuleGroups();

	List<IDiagLayer> getDiagLayers();

	List<String> getVersions();

	void setReportFormat(String format);

	void reportResult(Writer report);

	void reportRuleSet(Writer report);
}
