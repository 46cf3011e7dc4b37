/*
 * Loads a PDX archive into an ODX project, runs the loaded check rules over it, collects the
 * messages they write and renders them as an XML or HTML report. It also serves as the data source
 * the rules query: per-ODX caches of XPath search results, lookups of containing diag layers, link
 * targets, layer hierarchies and base DOPs, and comparison of limit strings. Callers load rules
 * with setRulePath or setRulesLocation and data with loadPdx before calling check. Each check run
 * clears the earlier messages, runs every active rule with this object as both message queue and
 * data storage, and then empties the caches. The report methods read the messages afterwards.
 */
package com.torvatec.odxchecker.checker201;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IChecker;
import com.torvatec.odxchecker.IDiagLayer;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IProgress;
import com.torvatec.odxchecker.IRuleGroup;
import com.torvatec.odxchecker.IRuleGroupInfoProvider;
import com.torvatec.odxchecker.IRuleWrapper;
import com.torvatec.odxchecker.impl.DiagLayer;
import com.torvatec.odxchecker.impl.FileFilter;
import com.torvatec.odxchecker.impl.Message;
import com.torvatec.odxchecker.impl.RuleGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.QName;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGDATADICTIONARYSPEC;
import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.HIERARCHYELEMENT;
import odx201.ODX;
import odx201.ODXDocument;
import odx201.ODXLINK;
import odx201.PHYSICALDATATYPE;
import odx201.cc.CATALOGDocument;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;
import org.alrinor.odxlib201.api.comfort.ICoProject;
import org.alrinor.odxlib201.api.comfort.IF_InheritanceResolver;
import org.alrinor.odxlib201.api.comfort.impl.ProjectOdxItem;

public class Checker201 implements IChecker, IMessageQueue, IOdxDataStorage {

	private static final Logger log = Logger.getLogger(Checker201.class.getName());

	/**
	 * Element names are given without a namespace, so cursor moves using them match only
	 * unqualified child elements.
	 */
	private static QName qname_longname = QName.valueOf("LONG-NAME");
	private static QName qname_shortname = QName.valueOf("SHORT-NAME");

	private RuleLoader ruleLoader = new RuleLoader();

	/**
	 * Stays null until loadPdx, setOdxProject or clearData runs; check returns at once while it is
	 * null.
	 */
	private ICoProject odxProject = null;

	/**
	 * Filled by writeMessage during a check run and emptied at the start of the next run, so it
	 * holds only the latest run's results.
	 */
	private ArrayList<IMessage> messages = new ArrayList<>();
	private String ruleLanguage = "";

	private ArrayList<IRuleWrapper> rules = new ArrayList<>();
	private String rulesLocation = "";
	/**
	 * Passed to the rule loader on every reload; setRuleMask replaces it only with a non-null map.
	 */
	private Map<String, String> ruleMask = new HashMap<>();
	/**
	 * Only "XML" and "HTML" select a report; any other value makes the report methods log an error
	 * and write nothing.
	 */
	private String reportFormat = "XML";
	private boolean isLongnameSupport = false;

	/**
	 * Collects the class names of rules whose execution threw during a run; clearCache empties it.
	 */
	private HashSet<String> rulesFailed = new HashSet<>();

	/**
	 * Maps each parsed ODX root to the archive entry it came from; replaced as a whole by
	 * setOdxProject.
	 */
	private Map<ODX, ZipEntry> odx2ZipEntry = new HashMap<>();
	private HashSet<ZipEntry> zipEntries = new HashSet<>();

	// caches for selectPath results per ODX
	private Map<ODX, List<DATAOBJECTPROP>> xmlDataObjectPropByOdx = new HashMap<>();
	/**
	 * Each cache is filled on first request for an ODX and holds an empty list when nothing
	 * matches, so the search runs at most once per ODX until clearCache.
	 */
	private Map<ODX, List<XmlObject>> xmlMuxByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlTableByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlRefElementByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlDiagServiceByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlEnvDataDescByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlUnitByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlSingleEcuJobByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlParamsByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlStructureByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlInputParamByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlDtcDopByOdx = new HashMap<>();
	private Map<ODX, List<XmlObject>> xmlStateChartByOdx = new HashMap<>();

	/**
	 * Caches the combined DOP list of each data dictionary spec; see
	 * getListOfBaseDopsFromDiagDataDictionarySpec.
	 */
	private Map<DIAGDATADICTIONARYSPEC, ArrayList<DOPBASE>> listOfBaseDopsFromDiagDataDictionarySpec = new HashMap<>();

	private Set<String> executedRulesInCurrentRun = new HashSet<>();

	private File pdxFile = null;
	private List<String> filesToBeChecked = null;

	@Override
	public ICoProject getOdxProject() {
		return odxProject;
	}

	/**
	 * Installs the project and its archive maps without copying them, and leaves pdxFile
	 * unchanged.
	 */
	public void setOdxProject(
			ICoProject odxProject,
			Map<ODX, ZipEntry> odx2ZipEntry,
			HashSet<ZipEntry> zipEntries) {

		this.odxProject = odxProject;
		this.odx2ZipEntry = odx2ZipEntry;
		this.zipEntries = zipEntries;
	}

	@Override
	public File getPdxFile() {

		return pdxFile;
	}

	/**
	 * Builds a display name from SHORT-NAME, or from LONG-NAME when long name support is on. With
	 * support on, SHORT-NAME "Foo" and an empty or absent LONG-NAME give "Foo (SN)", while a
	 * non-blank LONG-NAME is returned trimmed; with support off the short name is returned as is.
	 * A null object gives "?".
	 */
	@Override
	public String getElementName(XmlObject xo) {
		String retval = "?";

		if (xo != null) {
			XmlCursor c = xo.newCursor();

			// Without a SHORT-NAME the cursor stays on the element and the name stays "?".
			if (c.toChild(qname_shortname)) {
				retval = c.getTextValue();

				// Returns the cursor to the element itself so LONG-NAME is searched as a sibling of
				// SHORT-NAME rather than as a child of it.
				c.toParent();
			}
			if (isLongnameSupport && c.toChild(qname_longname)) {
				String ln = c.getTextValue().trim();

				if (ln.length() > 0) {
					retval = ln;
				} else {
					retval = retval + " (SN)";
				}
			} else if (isLongnameSupport) {
				retval = retval + " (SN)";
			}

			c.dispose();
		}

		return retval;
	}

	@Override
	public void writeMessage(ICheckRule rule, String code, String msg, EnumSeverity level, XmlObject location) {
		writeMessage(rule, code, msg, level, location, null);
	}

	/**
	 * Records one rule message. When an XML object is given, it resolves the element's path, its
	 * diag layer (searched upward when dl is null) and the ODX file it belongs to. A null rule,
	 * code or msg is logged and dropped.
	 */
	@Override
	public void writeMessage(ICheckRule rule, String code, String msg, EnumSeverity level, XmlObject location,
			DIAGLAYER dl) {
		if (rule == null | code == null | msg == null) {
			log.severe("invalid parameter NULL in writeMessage-method given by rule.");
			log.severe("rule:" + rule + " code:" + code + " msg:" + msg + " xpath:" + location);
			return;
		}

		XmlCursor c = null;
		if (location instanceof XmlObject) {
			try {
				c = location.newCursor();

				// The path is built from the innermost element outward, so this call moves the
				// cursor; it is disposed right after use.
				String xp = getODXPath(c, "");

				c.dispose();

				String dlLN = null;
				String dlSN = null;

				if (dl == null) {
					dl = getDiaglayerByInnerObject(location);
				}

				if (dl != null) {
					dlLN = dl.isSetLONGNAME() ? dl.getLONGNAME().getStringValue() : null;
					dlSN = dl.getSHORTNAME();
				}

				String fileName = getFileNameByInnerObject(location);

				messages.add(new Message(
						rule.getClass().getSimpleName(),
						rule.getRuleGroupName(),
						code,
						msg,
						level,
						xp,
						location,
						rule.getDescription(ruleLanguage),
						dlLN,
						dlSN,
						fileName));
			} finally {
				if (c != null) {
					c.dispose();
				}
			}

		} else {
			// This branch runs only when location is null, so the message carries an empty path and
			// no layer or file data.
			messages.add(new Message(
					rule.getClass().getSimpleName(),
					rule.getRuleGroupName(),
					code,
					msg,
					level,
					location == null ? "" : location.toString(),
					null,
					rule.getDescription(ruleLanguage),
					null,
					null,
					null));
		}
	}

	/**
	 * Builds a readable path by walking from the cursor up through its ancestors and prefixing one
	 * step per element, each step with a SHORT-NAME predicate when that child exists. For a
	 * DIAG-SERVICE named "S1" inside a BASE-VARIANT "BV", the result ends with
	 * "/BASE-VARIANT[SHORT-NAME='BV']/.../DIAG-SERVICE[SHORT-NAME='S1']".
	 */
	private String getODXPath(XmlCursor c, String s) {
		String tmp = "/";

		if (c.getName() == null) {
			return tmp + s;
		}

		tmp += c.getName().getLocalPart();

		if (c.toChild("SHORT-NAME")) {
			tmp += "[SHORT-NAME='" + c.getTextValue() + "']";
			c.toParent();
		}

		// Both operands are always evaluated: the cursor first moves to the parent, and the
		// start-document test then applies to that new position, so the walk ends at the root.
		if (c.toParent() & !c.isStartdoc()) {
			return getODXPath(c, tmp + s);
		} else {
			return tmp + s;
		}
	}

	/**
	 * A null language is ignored and the previous language is kept; the language selects the text
	 * returned by each rule's getDescription.
	 */
	public void setRuleLanguage(String lang) {
		if (lang != null) {
			ruleLanguage = lang;
		}
	}

	public String getRuleLanguage() {
		return ruleLanguage;
	}

	public void reloadRules() {
		try {
			setRulePath(null);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the current rule list before loading, so a failed load leaves no rules from the
	 * earlier set.
	 */
	public void setRulePath(File rulePath) throws MalformedURLException {
		rules.clear();
		// A null path, as reloadRules passes, loads again from the last directory given.
		if (rulePath != null) {
			rulesLocation = rulePath.getPath();
		}

		ruleLoader.loadRules(new File(rulesLocation), ruleMask, rules);
	}

	public void setRulesLocation(URL rulePath, List<String> classNames) {
		rules.clear();
		rulesLocation = rulePath.getPath();

		ruleLoader.loadRules(rulePath, classNames, ruleMask, this.rules);
	}

	public String getRulesLocation() {
		return rulesLocation;
	}

	public List<IRuleWrapper> getRules() {
		return rules;
	}

	public List<IMessage> getRuleViolations() {
		return messages;
	}

	/**
	 * Runs every active rule in list order and reports progress before each one. The progress
	 * counter counts inactive rules too, so with 10 rules the fifth rule reports 5 of 10 whatever
	 * the active flags are. On cancel, the messages gathered so far are discarded.
	 */
	public void check(IProgress progress) {

		messages.clear();

		if (odxProject == null)
		// no ODX are checked
		{
			return;
		}
		int progressValue = 0;
		for (IRuleWrapper rw : rules) {
			progressValue++;
			if (rw.getActive()) {
				if (progress != null) {
					progress.updateGUIInProgress(rw.getRule().getClass().getSimpleName(), progressValue,
							rules.size());
					if (progress.isCanceled()) {
						messages.clear();
						break;
					}
				}
				try {
					// Each rule object must also implement IRuleExecutor; if it does not, the cast
					// throws and the rule is logged and recorded as failed like any other rule
					// exception.
					((IRuleExecutor) rw.getRule()).execute(null, this, this, ruleLanguage);
				} catch (Exception e) {
					log.severe("Error during excecution of rule " + rw.getRule().getClass().getName());
					log.severe(e.getMessage());
					e.printStackTrace();
					getRulesFailed().add(rw.getRule().getClass().getName());
				}
			}
		}
		// Runs after cancel too, so cached search results never outlive a run.
		clearCache();
	}

	/**
	 * Does the same as the progress variant without reporting or cancel, and also catches Errors,
	 * so a rule that throws an Error does not stop the remaining rules.
	 */
	public void check() {
		messages.clear();

		if (odxProject == null)
		// no ODX are checked
		{
			return;
		}

		for (IRuleWrapper rw : rules) {
			if (rw.getActive()) {
				try {
					((IRuleExecutor) rw.getRule()).execute(null, this, this, ruleLanguage);
				} catch (Throwable e) {
					log.severe("Error during excecution of rule " + rw.getRule().getClass().getName());
					log.severe(e.getMessage());
					e.printStackTrace();
					getRulesFailed().add(rw.getRule().getClass().getName());
				}
			}
		}
		clearCache();
	}

	public void setFilesToBeChecked(List<String> filesToBeChecked) {
		this.filesToBeChecked = filesToBeChecked;
	}

	public void setRuleMask(Map<String, String> ruleMask) {
		if (ruleMask != null) {
			this.ruleMask = ruleMask;
		}
	}

	public Map<String, String> getRuleMask() {
		return ruleMask;
	}

	public void setReportFormat(String format) {
		// The format must not be null; it is upper-cased and trimmed, so " html " becomes "HTML".
		reportFormat = format.toUpperCase().trim();
	}

	public String getReportFormat() {
		return reportFormat;
	}

	public void setLongnameSupportInRuleMsg(boolean useLongname) {
		isLongnameSupport = useLongname;
	}

	public void reportRuleSet(Writer report) {
		if ("XML".equals(getReportFormat())) {
			reportXmlRuleSet(report);
		} else if ("HTML".equals(getReportFormat())) {
			// For HTML, the XML report is first rendered into memory and then passed through the
			// stylesheet, so both formats share one generator.
			StringWriter localWriter = new StringWriter();
			reportXmlRuleSet(localWriter);

			String xmlString = localWriter.toString();
			transformReport(report, xmlString, "ruleList2html.xsl");
		} else {
			log.severe("Unbekanntes Reportformat fuer RuleSet angefragt.");
		}
	}

	public void reportResult(Writer report) {
		if ("XML".equals(getReportFormat())) {
			reportXmlResult(report);
		} else if ("HTML".equals(getReportFormat())) {
			StringWriter localWriter = new StringWriter();
			reportXmlResult(localWriter);

			String xmlString = localWriter.toString();
			transformReport(report, xmlString, "result2html.xsl");
		} else {
			log.severe("Unbekanntes Reportformat fuer Result angefragt.");
		}
	}

	/**
	 * Transforms the given XML report string with the XSL stylesheet loaded from
	 * the class resource xslResource and writes the result to report.
	 */
	private void transformReport(Writer report, String xmlString, String xslResource) {
		// XSL Transformation von xmlString in target
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// The stylesheet is loaded as a class resource resolved relative to this class's package,
		// and the output goes straight to the caller's writer.
		try (Reader xsl = new InputStreamReader(Checker201.class.getResourceAsStream(xslResource))) {
			Transformer transformer = tFactory
					.newTransformer(new StreamSource(xsl));
			transformer.transform(
					new StreamSource(new StringReader(xmlString)),
					new StreamResult(report));
		} catch (TransformerFactoryConfigurationError e) {
			log.severe("Fehler beim Erstellen des XSL-Transformators.");
			e.printStackTrace();
		} catch (TransformerException | IOException e) {
			log.severe("Fehler bei XSL-Transformation eines Reports.");
			e.printStackTrace();
		}
	}

	// escapes a value for use inside an XML attribute
	private static String escapeXml(Object value) {
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; "a<b & c" becomes "a&lt;b &amp; c".
		return String.valueOf(value)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Writes the rule list and the result list as one XML document. The rule list contains only
	 * rules that produced at least one message, matched by simple class name. Messages with levels
	 * other than WARNING or ERROR are listed but counted in neither total.
	 */
	private void reportXmlResult(Writer report) {
		HashSet<String> rules4report = new HashSet<>();
		for (IMessage message : messages) {
			rules4report.add(message.getRule());
		}

		int errorCount = 0;
		int warningCount = 0;
		for (IMessage message : messages) {
			if (message.getLevel() == EnumSeverity.WARNING) {
				warningCount++;
			}
			if (message.getLevel() == EnumSeverity.ERROR) {
				errorCount++;
			}
		}

		try {
			report.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			report.write("<reportFile>");

			report.write("<ruleList>");
			for (IRuleWrapper rw : rules) {
				ICheckRule rule = rw.getRule();
				if (rules4report.contains(rule.getClass().getSimpleName())) {
					report.write("<rule name=\"" + rule.getClass().getSimpleName() +
							"\" level=\"" + rule.getLevel() +
							"\" prio=\"" + rule.getPrio() +
							"\" desc=\"" + escapeXml(rule.getDescription(ruleLanguage)) +
							"\"/>");
				}
			}
			report.write("</ruleList>");

			report.write("<resultLists errorCount=\"" + errorCount + "\" warningCount=\"" + warningCount + "\">");
			report.write("<resultList>");
			for (IMessage message : messages) {
				report.write("<result rule=\"" + escapeXml(message.getRule()) +
						"\" code=\"" + escapeXml(message.getCode()) +
						"\" level=\"" + message.getLevel() +
						"\" msg=\"" + escapeXml(message.getMsg()) +
						"\" xpath=\"" + escapeXml(message.getXpath()) +
						"\"/>");
			}
			report.write("</resultList>");
			report.write("</resultLists>");

			report.write("</reportFile>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every loaded rule, active or not, in list order.
	 */
	private void reportXmlRuleSet(Writer report) {
		try {
			report.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			report.write("<reportFile>");

			report.write("<ruleList>");
			for (IRuleWrapper rw : rules) {
				ICheckRule rule = rw.getRule();
				report.write("<rule name=\"" + rule.getClass().getSimpleName() +
						"\" level=\"" + rule.getLevel() +
						"\" prio=\"" + rule.getPrio() +
						"\" desc=\"" + escapeXml(rule.getDescription(ruleLanguage)) +
						"\"/>");
			}
			report.write("</ruleList>");

			report.write("</reportFile>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the project with an empty one and drops the messages; pdxFile and the archive maps
	 * keep their earlier values.
	 */
	public void clearData() {
		odxProject = ICoProject.Factory.newInstance(this);

		messages.clear();
	}

	/**
	 * Command-line start: checks a PDX file with the rules of a directory and writes the result
	 * report to standard output; the load problems go to standard error.
	 */
	public static void main(String[] args) throws MalformedURLException {
		if (args.length < 2 || args.length > 3) {
			System.err.println("Usage: Checker201 <pdx file> <rules directory> [XML|HTML]");
			return;
		}
		IChecker checker = new Checker201();
		for (IMessage message : checker.loadPdx(new File(args[0]))) {
			System.err.println(message.getCode() + " " + message.getMsg() + " " + message.getXpath());
		}
		checker.setRulePath(new File(args[1]));
		checker.check();
		checker.setReportFormat(args.length == 3 ? args[2] : "XML");
		Writer report = new OutputStreamWriter(System.out, StandardCharsets.UTF_8);
		checker.reportResult(report);
		try {
			report.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares two limit strings according to their ODX data type and returns a negative, zero or
	 * positive value like compareTo. Byte fields are read as hex, so "0A" against "FF" compares 10
	 * with 255 and gives a negative result. 32-bit integers are read as decimal and floats as
	 * doubles. Any other type returns -1, and a string that cannot be parsed throws
	 * NumberFormatException.
	 */
	@Override
	public int compareLimits(String lowerLimit, String upperLimit, DATATYPE.Enum datatype)
			throws NumberFormatException {
		if (datatype == DATATYPE.A_BYTEFIELD) {
			BigInteger lower = new BigInteger(lowerLimit, 16);
			BigInteger upper = new BigInteger(upperLimit, 16);
			return lower.compareTo(upper);
		} else if (datatype == DATATYPE.A_INT_32 || datatype == DATATYPE.A_UINT_32) {
			BigInteger lower = new BigInteger(lowerLimit, 10);
			BigInteger upper = new BigInteger(upperLimit, 10);
			return lower.compareTo(upper);
		} else if (datatype == DATATYPE.A_FLOAT_32 || datatype == DATATYPE.A_FLOAT_64) {
			double lower = Double.parseDouble(lowerLimit);
			double upper = Double.parseDouble(upperLimit);
			return Double.compare(lower, upper);
		}

		return -1;
	}

	/**
	 * Follows the same rules as the DATATYPE variant, applied to physical data types.
	 */
	@Override
	public int compareLimits(String lowerLimit, String upperLimit, PHYSICALDATATYPE.Enum datatype)
			throws NumberFormatException {
		if (datatype == PHYSICALDATATYPE.A_BYTEFIELD) {
			BigInteger lower = new BigInteger(lowerLimit, 16);
			BigInteger upper = new BigInteger(upperLimit, 16);
			return lower.compareTo(upper);
		} else if (datatype == PHYSICALDATATYPE.A_INT_32 || datatype == PHYSICALDATATYPE.A_UINT_32) {
			BigInteger lower = new BigInteger(lowerLimit, 10);
			BigInteger upper = new BigInteger(upperLimit, 10);
			return lower.compareTo(upper);
		} else if (datatype == PHYSICALDATATYPE.A_FLOAT_32 || datatype == PHYSICALDATATYPE.A_FLOAT_64) {
			double lower = Double.parseDouble(lowerLimit);
			double upper = Double.parseDouble(upperLimit);
			return Double.compare(lower, upper);
		}

		return -1;
	}

	@Override
	public List<DATAOBJECTPROP> getXmlDataObjectPropByOdx(ODX odx) {
		// Every match of the DATA-OBJECT-PROP search is cast to the typed class, so the list can
		// be handed out with its element type.
		if (xmlDataObjectPropByOdx.get(odx) == null) {
			List<DATAOBJECTPROP> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//DATA-OBJECT-PROP");
				for (XmlObject xo : selectPath) {
					list.add((DATAOBJECTPROP) xo);
				}
			}
			xmlDataObjectPropByOdx.put(odx, list);
		}
		return xmlDataObjectPropByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlMuxByOdx(ODX odx) {
		if (xmlMuxByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//MUX");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlMuxByOdx.put(odx, list);
		}
		return xmlMuxByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlTableByOdx(ODX odx) {
		if (xmlTableByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//TABLE");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlTableByOdx.put(odx, list);
		}
		return xmlTableByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlRefElementsByOdx(ODX odx) {
		// Scans every token of the whole ODX document, not only the diag layer container, and
		// collects each element whose local name ends with "-REF", in document order.
		if (xmlRefElementByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			XmlCursor c = odx.newCursor();
			while (c.hasNextToken()) {
				if (c.toNextToken() == XmlCursor.TokenType.START) {
					if (c.getName().getLocalPart().endsWith("-REF")) {
						list.add(c.getObject());
					}
				}
			}
			c.dispose();
			xmlRefElementByOdx.put(odx, list);
		}
		return xmlRefElementByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlDiagServiceByOdx(ODX odx) {
		if (xmlDiagServiceByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//DIAG-SERVICE");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlDiagServiceByOdx.put(odx, list);
		}
		return xmlDiagServiceByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlEnvDataDescByOdx(ODX odx) {
		if (xmlEnvDataDescByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//ENV-DATA-DESC");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlEnvDataDescByOdx.put(odx, list);
		}
		return xmlEnvDataDescByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlUnitByOdx(ODX odx) {
		if (xmlUnitByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//UNIT");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlUnitByOdx.put(odx, list);
		}
		return xmlUnitByOdx.get(odx);
	}

	/**
	 * Not cached: each call builds a new list in a fixed order of protocols, ECU shared data,
	 * functional groups, base variants and ECU variants. An ODX without a diag layer container
	 * gives an empty list.
	 */
	@Override
	public List<DIAGLAYER> getDiagLayerByOdx(ODX odx) {
		List<DIAGLAYER> retVal = new ArrayList<>();
		if (odx.isSetDIAGLAYERCONTAINER()) {
			if (odx.getDIAGLAYERCONTAINER().isSetPROTOCOLS()) {
				retVal.addAll(odx.getDIAGLAYERCONTAINER().getPROTOCOLS().getPROTOCOLList());
			}

			if (odx.getDIAGLAYERCONTAINER().isSetECUSHAREDDATAS()) {
				retVal.addAll(odx.getDIAGLAYERCONTAINER().getECUSHAREDDATAS().getECUSHAREDDATAList());
			}

			if (odx.getDIAGLAYERCONTAINER().isSetFUNCTIONALGROUPS()) {
				retVal.addAll(odx.getDIAGLAYERCONTAINER().getFUNCTIONALGROUPS().getFUNCTIONALGROUPList());
			}

			if (odx.getDIAGLAYERCONTAINER().isSetBASEVARIANTS()) {
				retVal.addAll(odx.getDIAGLAYERCONTAINER().getBASEVARIANTS().getBASEVARIANTList());
			}

			if (odx.getDIAGLAYERCONTAINER().isSetECUVARIANTS()) {
				retVal.addAll(odx.getDIAGLAYERCONTAINER().getECUVARIANTS().getECUVARIANTList());
			}
		}
		return retVal;
	}

	@Override
	public DIAGLAYER[] getDiagLayers(ODX odx) {
		return getDiagLayerByOdx(odx).toArray(new DIAGLAYER[0]);
	}

	@Override
	public List<XmlObject> getXmlSingleEcuJobByOdx(ODX odx) {
		if (xmlSingleEcuJobByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//SINGLE-ECU-JOB");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlSingleEcuJobByOdx.put(odx, list);
		}
		return xmlSingleEcuJobByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlParamsByOdx(ODX odx) {
		if (xmlParamsByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			// Unlike the other searches, this one runs on the whole ODX, so PARAMS elements under
			// a multiple-ECU job spec are found as well.
			if (odx.isSetDIAGLAYERCONTAINER() || odx.isSetMULTIPLEECUJOBSPEC()) {
				XmlObject[] selectPath = odx.selectPath("$this//PARAMS");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlParamsByOdx.put(odx, list);
		}
		return xmlParamsByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlStructureByOdx(ODX odx) {
		if (xmlStructureByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//STRUCTURE");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlStructureByOdx.put(odx, list);
		}
		return xmlStructureByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlImputParamByOdx(ODX odx) {
		if (xmlInputParamByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER() || odx.isSetMULTIPLEECUJOBSPEC()) {
				XmlObject[] selectPath = odx.selectPath("$this//INPUT-PARAM");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlInputParamByOdx.put(odx, list);
		}
		return xmlInputParamByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlDtcDopByOdx(ODX odx) {
		if (xmlDtcDopByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//DTC-DOP");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlDtcDopByOdx.put(odx, list);
		}
		return xmlDtcDopByOdx.get(odx);
	}

	@Override
	public List<XmlObject> getXmlStateCheartByOdx(ODX odx) {
		if (xmlStateChartByOdx.get(odx) == null) {
			List<XmlObject> list = new ArrayList<>();
			if (odx.isSetDIAGLAYERCONTAINER()) {
				XmlObject[] selectPath = odx.getDIAGLAYERCONTAINER().selectPath("$this//STATE-CHART");
				list.addAll(Arrays.asList(selectPath));
			}
			xmlStateChartByOdx.put(odx, list);
		}
		return xmlStateChartByOdx.get(odx);
	}

	@Override
	public DIAGLAYER getContainingLayer(XmlObject xo) {
		return getDiaglayerByInnerObject(xo);
	}

	/**
	 * Finds the nearest ODX ancestor of the object (the object itself is not tested) and returns
	 * the file name the project recorded for it. The result is null when no ODX ancestor exists or
	 * the project has no item for it.
	 */
	public String getFileNameByInnerObject(XmlObject xmlObject) {
		XmlCursor c = xmlObject.newCursor();

		ODX odx = null;

		while (c.toParent()) {
			if (c.isStart() && c.getName().getLocalPart().equals("ODX")) {
				odx = (ODX) c.getObject();
				break;
			}
		}

		c.dispose();

		if (odx == null) {
			return null;
		}

		ProjectOdxItem projectOdxItem = getOdxProject().getProjectItemByODX(odx);
		if (projectOdxItem != null) {
			return projectOdxItem.getFileName();
		}

		return null;
	}

	/**
	 * Returns the object itself when it is already a diag layer; otherwise it returns the nearest
	 * ancestor whose element name is one of the five layer kinds, or null when none is found.
	 */
	@Override
	public DIAGLAYER getDiaglayerByInnerObject(XmlObject xo) {
		if (xo instanceof DIAGLAYER) {
			return (DIAGLAYER) xo;
		}

		DIAGLAYER retval = null;

		XmlCursor c = xo.newCursor();
		while (c.toParent()) {
			if (c.isStart() && (c.getName().getLocalPart().equals("ECU-SHARED-DATA") ||
					c.getName().getLocalPart().equals("ECU-VARIANT") ||
					c.getName().getLocalPart().equals("BASE-VARIANT") ||
					c.getName().getLocalPart().equals("FUNCTIONAL-GROUP") ||
					c.getName().getLocalPart().equals("PROTOCOL"))
			) {
				retval = (DIAGLAYER) c.getObject();
				break;
			}
		}
		c.dispose();

		return retval;
	}

	/**
	 * Must run after each check run, because the caches are keyed by the ODX and spec objects and
	 * would otherwise return results for data that a later load replaced.
	 */
	public void clearCache() {
		executedRulesInCurrentRun.clear();
		rulesFailed.clear();

		xmlDataObjectPropByOdx.clear();
		xmlMuxByOdx.clear();
		xmlRefElementByOdx.clear();
		xmlTableByOdx.clear();
		xmlDiagServiceByOdx.clear();
		xmlEnvDataDescByOdx.clear();
		xmlUnitByOdx.clear();
		xmlSingleEcuJobByOdx.clear();
		xmlParamsByOdx.clear();
		xmlStructureByOdx.clear();
		xmlInputParamByOdx.clear();
		xmlDtcDopByOdx.clear();
		xmlStateChartByOdx.clear();

		listOfBaseDopsFromDiagDataDictionarySpec.clear();
	}

	@Override
	public HashSet<String> getRulesFailed() {
		return rulesFailed;
	}

	@Override
	public ZipEntry getZipEntryByODX(ODX odx) {
		return odx2ZipEntry.get(odx);
	}

	@Override
	public Set<ZipEntry> getZipEntries() {
		return zipEntries;
	}

	/**
	 * Combines the rules into one entry per group name. A group's status starts from its first
	 * rule and becomes mixed as soon as a rule with the other active flag appears. After that it
	 * stays mixed, because mixed matches neither test. A missing or empty group name becomes
	 * "Undefiniert" for language DE and "Undefined" otherwise. The description comes from the
	 * first rule in the group that provides one.
	 */
	public List<IRuleGroup> getRuleGroups() {
		HashMap<String, IRuleGroup.Status> groupMapStatus = new HashMap<>();
		HashMap<String, String> groupMapDesc = new HashMap<>();
		for (IRuleWrapper irw : getRules()) {
			String groupName = irw.getRule().getRuleGroupName();
			if (groupName == null || groupName.isEmpty()) {
				groupName = "DE".equals(getRuleLanguage()) ? "Undefiniert" : "Undefined";
			}
			if (!groupMapStatus.containsKey(groupName)) {
				groupMapStatus.put(groupName, (irw.getActive() ? IRuleGroup.Status.active : IRuleGroup.Status.inactive));
			} else {
				IRuleGroup.Status status = groupMapStatus.get(groupName);
				if ((status == IRuleGroup.Status.active && !irw.getActive())
						|| (status == IRuleGroup.Status.inactive && irw.getActive())) {
					groupMapStatus.put(groupName, IRuleGroup.Status.mixed);
				}
			}
			if (!groupMapDesc.containsKey(groupName) && (irw.getRule() instanceof IRuleGroupInfoProvider)) {
				groupMapDesc.put(groupName,
						((IRuleGroupInfoProvider) irw.getRule()).getRuleGroupDescription(getRuleLanguage()));
			}
		}
		// Group versions come from the rule loader by group name; a group with no recorded version
		// gets null.
		Map<String, String> groupMapVersion = ruleLoader.getMapRuleGroupJarVersion();
		ArrayList<IRuleGroup> groupList = new ArrayList<>();
		for (String groupName : groupMapStatus.keySet()) {
			groupList.add(new RuleGroup(groupName, groupMapDesc.get(groupName), groupMapStatus.get(groupName),
					groupMapVersion.get(groupName)));
		}
		return groupList;
	}

	/**
	 * Reads every archive entry. ODX files are parsed into the project, index.xml is parsed as the
	 * catalog, and all other entries go to otherZipEntries. Parse, I/O and project errors become
	 * APP-001 or APP-002 messages instead of being thrown, and they end the reading of entries.
	 * The completeness check and schema validation still run on whatever was loaded.
	 */
	private List<IMessage> addPdx(ICoProject proj, File file,
			Set<ZipEntry> otherZipEntries,
			Map<ODX, ZipEntry> odx2ZipEntry,
			HashSet<ZipEntry> zipEntries) {

		List<IMessage> messages = new ArrayList<>();

		try (ZipFile zfile = new ZipFile(file)) {
			XmlOptions xmlOptions = new XmlOptions();
			// Line numbers are kept so that parse and validation errors can report the line of the
			// problem.
			xmlOptions.setLoadLineNumbers();
			Enumeration<? extends ZipEntry> en = zfile.entries();
			while (en.hasMoreElements()) {
				ZipEntry entry = en.nextElement();
				zipEntries.add(entry);

				String filename = entry.getName();
				if (FileFilter.ODX.accept(filename)) {
					InputStream is = zfile.getInputStream(entry);
					ODXDocument doc = ODXDocument.Factory.parse(is, xmlOptions);
					proj.addOdx(doc, filename);
					odx2ZipEntry.put(doc.getODX(), entry);
				} else if (filename.equals("index.xml")) {
					InputStream is = zfile.getInputStream(entry);
					CATALOGDocument doc = CATALOGDocument.Factory.parse(is, xmlOptions);
					proj.addCatalog(doc);
				} else {
					otherZipEntries.add(entry);
				}
			}
		} catch (XmlException e) {
			String msg = e.getClass().getSimpleName() + ": " + e.getError().getMessage();
			Message message = new Message("Parse XML file", "APP", "APP-001", msg,
					EnumSeverity.ERROR, "Line: " + e.getError().getLine(), null, "", null, null, null);
			messages.add(message);
		} catch (IOException | CoInvalidParameterException e) {
			String msg = e.getClass().getSimpleName() + ": " + e.getMessage();
			Message message = new Message("Parse XML file", "APP", "APP-002", msg,
					EnumSeverity.ERROR, null, null, "", null, null, null);
			messages.add(message);
		} catch (Exception e) {
			// Only the three expected exception kinds become messages; any other exception is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}

		// fire an odxChanged event after adding the ODX files
		proj.fireOdxChanged(null);

		// A project that fails the completeness check adds one APP-003 error but stays loaded.
		if (!proj.checkCompleteness()) {
			Message message = new Message("Check project completeness", "APP", "APP-003","ODX data incomplete!",
					EnumSeverity.ERROR,null, null, "", null, null, null);
			messages.add(message);
		}

		// validate the ODX documents
		for (ODX odx : proj.getAllOdx()) {
			ArrayList<XmlError> validationErrors = new ArrayList<>();
			XmlOptions validationOptions = new XmlOptions();
			validationOptions.setErrorListener(validationErrors);
			// Validation errors collect in the listener list, and each one becomes its own APP-004
			// message tagged with the short name of the document's first child element.
			if (!odx.validate(validationOptions)) {
				XmlCursor c = null;
				try {
					c = odx.newCursor();
					c.toChild(0);
					c.toChild("SHORT-NAME");
					String sn = c.getTextValue();
					c.dispose();
					for (XmlError xmlValidationError : validationErrors) {
						Message message = new Message("Schema Validation", "APP", "APP-004",
								"ODX-File not valid! " + xmlValidationError.getMessage(),EnumSeverity.ERROR,
								"Line: " + xmlValidationError.getLine(), null, "", null, sn, null);
						messages.add(message);
					}
				} finally {
					if (c != null) {
						c.dispose();
					}
				}
			}
		}
		return messages;
	}



	/**
	 * Builds a new project and new archive maps, and installs them only after reading finishes, so
	 * the previous project stays in place while the new one loads. The returned list holds the
	 * load problems; it stays separate from the rule messages.
	 */
	public List<IMessage> loadPdx(File pdxFile) {
		ICoProject odxProject = ICoProject.Factory.newInstance(this);
		Set<ZipEntry> otherZipEntries = new HashSet<>();
		HashMap<ODX, ZipEntry> odx2ZipEntry = new HashMap<>();
		HashSet<ZipEntry> zipEntries = new HashSet<>();
		List<IMessage> messages = addPdx(odxProject, pdxFile, otherZipEntries, odx2ZipEntry, zipEntries);
		setOdxProject(odxProject, odx2ZipEntry, zipEntries);
		this.pdxFile = pdxFile;
		return messages;
	}

	/**
	 * Wraps each diag layer of the project into a plain value object with its class name, short
	 * name and, when set, long name.
	 */
	public List<IDiagLayer> getDiagLayers() {
		List<IDiagLayer> diagLayers = new ArrayList<>();
		DIAGLAYER[] diagLayerArray = getOdxProject().getDiagLayer();
		for (DIAGLAYER dl : diagLayerArray) {
			DiagLayer diagLayer = new DiagLayer();
			diagLayer.setClassName(dl.getClass().getSimpleName());
			diagLayer.setShortName(dl.getSHORTNAME());
			if (dl.isSetLONGNAME()) {
				diagLayer.setLongName(dl.getLONGNAME().getStringValue());
			}
			diagLayers.add(diagLayer);
		}

		return diagLayers;
	}

	/**
	 * Matches short names without regard to case and returns the first hit in the combined list
	 * order, so a DATA-OBJECT-PROP named "Speed" wins over a STRUCTURE named "SPEED". A null spec
	 * or name gives null.
	 */
	@Override
	public DOPBASE getBaseDopFromDiagDataDictionarySpecBySn(DIAGDATADICTIONARYSPEC ddds, String sn) {
		if (ddds == null || sn == null) {
			return null;
		}
		for (DOPBASE baseDop : getListOfBaseDopsFromDiagDataDictionarySpec(ddds)) {
			if (baseDop.getSHORTNAME().equalsIgnoreCase(sn)) {
				return baseDop;
			}
		}
		return null;
	}

	@Override
	public List<DOPBASE> getListOfBaseDopsFromDiagDataDictionarySpec(DIAGDATADICTIONARYSPEC ddds) {
		if (ddds == null) {
			return null;
		}
		ArrayList<DOPBASE> baseDops = listOfBaseDopsFromDiagDataDictionarySpec.get(ddds);
		if (baseDops != null) {
			return baseDops;
		}
		baseDops = new ArrayList<>();
		if (ddds.isSetDATAOBJECTPROPS()) {
			baseDops.addAll(ddds.getDATAOBJECTPROPS().getDATAOBJECTPROPList());
		}
		if (ddds.isSetDTCDOPS()) {
			baseDops.addAll(ddds.getDTCDOPS().getDTCDOPList());
		}
		if (ddds.isSetENVDATAS()) {
			baseDops.addAll(ddds.getENVDATAS().getENVDATAList());
		}
		if (ddds.isSetENVDATADESCS()) {
			baseDops.addAll(ddds.getENVDATADESCS().getENVDATADESCList());
		}
		if (ddds.isSetSTRUCTURES()) {
			baseDops.addAll(ddds.getSTRUCTURES().getSTRUCTUREList());
		}
		if (ddds.isSetMUXS()) {
			baseDops.addAll(ddds.getMUXS().getMUXList());
		}
		if (ddds.isSetSTATICFIELDS()) {
			baseDops.addAll(ddds.getSTATICFIELDS().getSTATICFIELDList());
		}
		if (ddds.isSetDYNAMICLENGTHFIELDS()) {
			baseDops.addAll(ddds.getDYNAMICLENGTHFIELDS().getDYNAMICLENGTHFIELDList());
		}
		if (ddds.isSetDYNAMICENDMARKERFIELDS()) {
			baseDops.addAll(ddds.getDYNAMICENDMARKERFIELDS().getDYNAMICENDMARKERFIELDList());
		}
		if (ddds.isSetENDOFPDUFIELDS()) {
			baseDops.addAll(ddds.getENDOFPDUFIELDS().getENDOFPDUFIELDList());
		}
		listOfBaseDopsFromDiagDataDictionarySpec.put(ddds, baseDops);
		return baseDops;
	}

	@Override
	public XmlObject getElementByID(ODXLINK odxLink) {
		return odxProject.getLinkTarget(odxLink);
	}

	@Override
	public XmlObject getElementByID(XmlObject link) {
		return odxProject.getLinkTarget(link);
	}


	@Override
	public IF_InheritanceResolver getInheritanceResolver(DIAGLAYER target) {
		// The provider lookup result is cast to an inheritance resolver, so the provider must hold
		// one for the given layer.
		return (IF_InheritanceResolver) odxProject.getICoProvider().get(target);
	}


	private List<DIAGLAYER> getDiagLayersByParentRef(DIAGLAYER diagLayer) {
		List<DIAGLAYER> diagLayers = new ArrayList<>();
		// The descendant search finds PARENT-REF elements at any depth under the layer, and
		// targets that do not resolve to a diag layer are dropped.
		for (XmlObject parentRef : diagLayer.selectPath("$this//PARENT-REF")) {
			XmlObject xmlObject = getElementByID(parentRef);
			if (xmlObject instanceof DIAGLAYER) {
				diagLayers.add((DIAGLAYER) xmlObject);
			}
		}
		return diagLayers;
	}

	/**
	 * Only hierarchy elements can carry IMPORT-REFS; for any other layer, or when none are set, it
	 * returns an empty list.
	 */
	private List<DIAGLAYER> getDiagLayersByImportRef(DIAGLAYER diagLayer) {
		if (diagLayer instanceof HIERARCHYELEMENT && ((HIERARCHYELEMENT) diagLayer).isSetIMPORTREFS()) {
			List<DIAGLAYER> diagLayers = new ArrayList<>();
			for (ODXLINK importRef : ((HIERARCHYELEMENT) diagLayer).getIMPORTREFS().getIMPORTREFList()) {
				XmlObject xmlObject = getElementByID(importRef);
				if (xmlObject instanceof DIAGLAYER) {
					diagLayers.add((DIAGLAYER) xmlObject);
				}
			}
			return diagLayers;
		}
		return new ArrayList<>();
	}

	private List<DIAGLAYER> getDiagLayersReferenced(DIAGLAYER diagLayer) {
		List<DIAGLAYER> diaglayers = new ArrayList<>();
		diaglayers.addAll(getDiagLayersByParentRef(diagLayer));
		diaglayers.addAll(getDiagLayersByImportRef(diagLayer));
		return diaglayers;
	}


	/**
	 * Adds the given layer, then visits the layers it references, depth first, and collects parent
	 * and import references transitively into one set. A layer already in the set is not visited
	 * again, so a layer reached by two paths, or through a reference cycle, appears once.
	 */
	private void getDiagLayersInvolved(DIAGLAYER diagLayer, HashSet<DIAGLAYER> layers) {
		if (!layers.contains(diagLayer)) {
			layers.add(diagLayer);
			for (DIAGLAYER referenced : getDiagLayersReferenced(diagLayer)) {
				getDiagLayersInvolved(referenced, layers);
			}
		}
	}

	@Override
	public DIAGLAYER[] getDiagLayersInvolved(DIAGLAYER diagLayer) {
		HashSet<DIAGLAYER> layers = new HashSet<>();
		getDiagLayersInvolved(diagLayer, layers);
		return layers.toArray(new DIAGLAYER[0]);
	}

	@Override
	public DIAGLAYER[] getDiagLayersByParentHierarchy(DIAGLAYER diagLayer) {
		return getDiagLayersByParentHierarchy(diagLayer, null).toArray(new DIAGLAYER[0]);
	}

	/**
	 * Collects every layer reached through PARENT-REF links, level by level, into one shared set.
	 * The starting layer itself is not added unless a reference leads back to it. Only layers new to
	 * the set are descended into, so parent references in a cycle end.
	 */
	private HashSet<DIAGLAYER> getDiagLayersByParentHierarchy(DIAGLAYER diagLayer, HashSet<DIAGLAYER> layers) {
		if (layers == null) {
			layers = new HashSet<>();
		}

		List<DIAGLAYER> parents = getDiagLayersByParentRef(diagLayer);
		parents.removeAll(layers);
		layers.addAll(parents);

		for (DIAGLAYER parent : parents) {
			getDiagLayersByParentHierarchy(parent, layers);
		}

		return layers;
	}

	@Override
	public List<String> getFilesToBeChecked() {
		return filesToBeChecked;
	}

	@Override
	public ODX[] getAllOdx() {
		return odxProject.getAllOdx();
	}

	/**
	 * Lists each rule group's version as "group: version", in the iteration order of the loader's
	 * map.
	 */
	public List<String> getVersions() {
		List<String> versions = new ArrayList<>();
		for (Map.Entry<String, String> entry : ruleLoader.getMapRuleGroupJarVersion().entrySet()) {
			versions.add(entry.getKey() + ": " + entry.getValue());
		}
		return versions;

	}
}
