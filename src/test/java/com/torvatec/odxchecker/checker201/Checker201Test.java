/*
 * Tests Checker201 end to end against a sample PDX rebuilt in a JUnit temporary directory. The pdx
 * helper zips name/text pairs, rulesDir writes DirRule.class and a jar of chosen rule classes, and
 * the checker helper combines both into a loaded instance. The tests cover loading and its APP
 * error codes, rule loading with masks, check runs with progress and cancellation, XML and HTML
 * reports, rule groups, and the data storage queries. Each test builds its own checker and files,
 * so only the constant paths are shared.
 */
package com.torvatec.odxchecker.checker201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.IDiagLayer;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IProgress;
import com.torvatec.odxchecker.IRuleGroup;
import com.torvatec.odxchecker.IRuleWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGLAYER;
import odx201.HIERARCHYELEMENT;
import odx201.ODX;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Checker201Test {

	/**
	 * Resolved relative to the working directory, so the tests must run from the folder that
	 * contains example/pdx.
	 */
	private static final Path SAMPLE = Path.of("example", "pdx");
	/**
	 * Minimal catalog stored as index.xml; the loading tests show that a PDX without such an entry
	 * yields APP-003.
	 */
	private static final String CATALOG = "<CATALOG><SHORT-NAME>PDX</SHORT-NAME></CATALOG>";

	/**
	 * JUnit injects a fresh directory for each test, so the fixed names test.pdx and rules never
	 * clash across tests.
	 */
	@TempDir
	Path tmp;

	/** Zips the named entries (name, text) into a PDX file. */
	private File pdx(String... nameAndText) throws Exception {
		// The name is always the same, so a second call in one test overwrites the first file;
		// dataStorageFindsElementsLayersAndNames has already loaded the first file before it
		// writes the cycle PDX.
		File file = tmp.resolve("test.pdx").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
			// Arguments come as name/text pairs, for example ("index.xml", CATALOG, "a.odx", text)
			// gives two entries; an odd count makes nameAndText[i + 1] throw
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < nameAndText.length; i += 2) {
				zip.putNextEntry(new ZipEntry(nameAndText[i]));
				// Text is stored as UTF-8 bytes; each entry is closed by the next putNextEntry or
				// by closing the stream.
				zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/**
	 * Holds the sample catalog and one ODX-D file, which the loading test shows gives one ODX, two
	 * zip entries and the two layers UDS and ENGINE.
	 */
	private File samplePdx() throws Exception {
		return pdx("index.xml", Files.readString(SAMPLE.resolve("index.xml")),
				"sample.odx-d", Files.readString(SAMPLE.resolve("sample.odx-d")));
	}

	private static void copyClass(Class<?> clazz, OutputStream out) throws Exception {
		// Reads the compiled class from the test classpath, so rules.LayerRule becomes
		// /rules/LayerRule.class; a class that cannot be found gives a null stream and transferTo
		// then throws.
		try (InputStream in = clazz.getResourceAsStream("/" + clazz.getName().replace('.', '/') + ".class")) {
			in.transferTo(out);
		}
	}

	/** A rules directory with DirRule.class and a jar (JAR-Version 1.2.3) of the given rules, in order. */
	private File rulesDir(Class<?>... jarRules) throws Exception {
		// createDirectories does not fail if the folder already exists.
		Path dir = Files.createDirectories(tmp.resolve("rules"));
		try (OutputStream out = Files.newOutputStream(dir.resolve("DirRule.class"))) {
			// DirRule is in the default package, so its class file goes straight into the
			// directory rather than into a package folder.
			copyClass(Class.forName("DirRule"), out);
		}
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The custom JAR-Version attribute is the value that getRuleGroups and getVersions later
		// report as 1.2.3 for the Layers group.
		manifest.getMainAttributes().putValue("JAR-Version", "1.2.3");
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("rules.jar")), manifest)) {
			for (Class<?> rule : jarRules) {
				// Entry names follow the package path, so rules.LayerRule is stored as
				// rules/LayerRule.class, where a class loader on the jar looks for it.
				jar.putNextEntry(new ZipEntry(rule.getName().replace('.', '/') + ".class"));
				copyClass(rule, jar);
			}
		}
		return dir.toFile();
	}

	/**
	 * Asserts that the sample loads with no messages before the rule path is set, so every test
	 * using this helper starts from a loaded PDX, DirRule and the given jar rules.
	 */
	private Checker201 checker(Class<?>... jarRules) throws Exception {
		Checker201 checker = new Checker201();
		assertTrue(checker.loadPdx(samplePdx()).isEmpty());
		checker.setRulePath(rulesDir(jarRules));
		return checker;
	}

	private static List<String> names(List<IRuleWrapper> rules) {
		List<String> names = new ArrayList<>();
		for (IRuleWrapper rule : rules) {
			// Inactive rules get the suffix " off", for example "rules.ThrowingRule off"; sorting
			// afterwards means comparisons do not depend on the order in which rules were loaded.
			names.add(rule.getRule().getClass().getName() + (rule.getActive() ? "" : " off"));
		}
		names.sort(null);
		return names;
	}

	@Test
	void mainChecksPdxWithRulesAndPrintsReport() throws Exception {
		File pdx = samplePdx();
		File ruleDir = rulesDir(rules.LayerRule.class);
		// Keeps the real streams so the finally block restores them even if main throws, which
		// stops later tests from writing into these buffers.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(stdout, true, StandardCharsets.UTF_8));
			System.setErr(new PrintStream(stderr, true, StandardCharsets.UTF_8));
			// The first call gives a PDX, a rules directory and the XML format; the second gives
			// only the PDX, and the stderr assertion shows that this prints the usage text. Both
			// calls write into the same captured stdout.
			Checker201.main(new String[] { pdx.getPath(), ruleDir.getPath(), "XML" });
			Checker201.main(new String[] { pdx.getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String report = stdout.toString(StandardCharsets.UTF_8);
		assertTrue(report.startsWith("<?xml"), report);
		// Apostrophes in the xpath appear as &apos; because the XML report escapes attribute
		// values.
		assertTrue(report.contains("<result rule=\"LayerRule\" code=\"T-001\" level=\"ERROR\" msg=\"no long name\" "
				+ "xpath=\"/ODX/DIAG-LAYER-CONTAINER[SHORT-NAME=&apos;SAMPLE&apos;]/BASE-VARIANTS/"
				+ "BASE-VARIANT[SHORT-NAME=&apos;ENGINE&apos;]\"/>"), report);
		assertTrue(report.contains("<result rule=\"DirRule\" code=\"T-003\""), report);
		assertTrue(stderr.toString(StandardCharsets.UTF_8).contains("Usage: Checker201 <pdx file>"));
	}

	@Test
	void loadPdxReadsOdxAndCatalogAndListsLayers() throws Exception {
		Checker201 checker = new Checker201();
		// An empty list means the catalog was found and there were no parse, read or schema
		// errors.
		assertEquals(List.of(), checker.loadPdx(samplePdx()));
		assertEquals(1, checker.getAllOdx().length);
		// The zip entries include index.xml as well as the ODX file, so there are two entries but
		// only one ODX.
		assertEquals(2, checker.getZipEntries().size());
		assertEquals("sample.odx-d", checker.getZipEntryByODX(checker.getAllOdx()[0]).getName());

		List<IDiagLayer> layers = checker.getDiagLayers();
		assertEquals(2, layers.size());
		Map<String, IDiagLayer> byName = new HashMap<>();
		for (IDiagLayer layer : layers) {
			byName.put(layer.getShortName(), layer);
		}
		assertEquals("Unified diagnostic services", byName.get("UDS").getLongName());
		// Only the prefix is checked, so the class name may carry more text after the ODX type
		// name.
		assertTrue(byName.get("UDS").getClassName().startsWith("PROTOCOL"));
		// ENGINE has no LONG-NAME in the sample, so its long name stays null; this is the layer
		// that LayerRule reports.
		assertNull(byName.get("ENGINE").getLongName());
		assertTrue(byName.get("ENGINE").getClassName().startsWith("BASEVARIANT"));
	}

	@Test
	void loadPdxReportsParseIoAndSchemaErrors() throws Exception {
		// The ODX text breaks off inside an open tag on its third line, so the parse error puts
		// "Line: 3" in the xpath field.
		List<IMessage> parse = new Checker201().loadPdx(pdx("index.xml", CATALOG,
				"a.odx", "<?xml version=\"1.0\"?>\n<ODX>\n<DIAG-LAYER-CONTAINER"));
		assertEquals(1, parse.size());
		assertEquals("APP-001", parse.get(0).getCode());
		assertEquals(EnumSeverity.ERROR, parse.get(0).getLevel());
		assertEquals("Line: 3", parse.get(0).getXpath());

		// A missing file gives two messages in this order: APP-002 for the read failure, then
		// APP-003 because no catalog was loaded.
		List<IMessage> io = new Checker201().loadPdx(tmp.resolve("missing.pdx").toFile());
		assertEquals(2, io.size());
		assertEquals("APP-002", io.get(0).getCode());
		assertEquals("APP-003", io.get(1).getCode(), "nothing loaded, so no catalog");

		String invalid = "<ODX><DIAG-LAYER-CONTAINER ID=\"C\"><SHORT-NAME>CONT</SHORT-NAME>\n"
				+ "<BASE-VARIANTS><BASE-VARIANT><SHORT-NAME>BV</SHORT-NAME><UNKNOWN/></BASE-VARIANT>\n"
				+ "</BASE-VARIANTS></DIAG-LAYER-CONTAINER></ODX>";
		List<IMessage> schema = new Checker201().loadPdx(pdx("index.xml", CATALOG, "b.odx-d", invalid, "readme.txt", "not ODX"));
		assertEquals(2, schema.size(), schema.toString());
		for (IMessage message : schema) {
			assertEquals("APP-004", message.getCode());
			assertEquals("CONT", message.getDiagLayerShortName());
			assertEquals("Line: 2", message.getXpath());
		}
	}

	@Test
	void loadPdxWithoutCatalogReportsIncompleteProject() throws Exception {
		Checker201 checker = new Checker201();
		// Without index.xml the ODX is still loaded and its layers are listed, but APP-003 is
		// returned.
		List<IMessage> messages = checker.loadPdx(pdx("sample.odx-d", Files.readString(SAMPLE.resolve("sample.odx-d"))));
		assertEquals(1, messages.size(), messages.toString());
		assertEquals("APP-003", messages.get(0).getCode());
		assertEquals("ODX data incomplete!", messages.get(0).getMsg());
		assertEquals(1, checker.getAllOdx().length);
		assertEquals(2, checker.getDiagLayers().size());
	}

	@Test
	void rulesLoadFromDirectoryAndJarsWithMaskAndInit() throws Exception {
		// NoInitRule is in the jar but not in the expected list, so the checker does not load it.
		Checker201 checker = checker(rules.ThrowingRule.class, rules.NoInitRule.class, rules.LayerRule.class);
		assertEquals(List.of("DirRule", "rules.LayerRule", "rules.ThrowingRule"), names(checker.getRules()));

		// The mask takes effect only after reloadRules. Only the lower-case value deactivates a
		// rule: DirRule, masked with "FALSE", stays active.
		checker.setRuleMask(Map.of("rules.ThrowingRule", "false", "DirRule", "FALSE"));
		checker.reloadRules();
		assertEquals(List.of("DirRule", "rules.LayerRule", "rules.ThrowingRule off"), names(checker.getRules()));

		// Loads only the named class files from that URL, so the jar rules drop out and DirRule
		// alone remains.
		checker.setRulesLocation(tmp.resolve("rules").toUri().toURL(), List.of("DirRule.class"));
		assertEquals(List.of("DirRule"), names(checker.getRules()));

		// A directory that does not exist gives an empty rule list rather than an exception.
		checker.setRulePath(tmp.resolve("nothing").toFile());
		assertTrue(checker.getRules().isEmpty());
	}

	@Test
	void checkRecordsMessagesAndRulesThatThrow() throws Exception {
		Checker201 checker = checker(rules.ThrowingRule.class, rules.LayerRule.class);
		// Masking DirRule off removes its T-003 message, leaving only the LayerRule message and
		// ThrowingRule's failure record.
		checker.setRuleMask(Map.of("DirRule", "false"));
		checker.reloadRules();
		checker.check();

		List<IMessage> messages = checker.getRuleViolations();
		assertEquals(2, messages.size(), messages.toString());
		// The test expects the rule's own message before the failure record.
		IMessage layer = messages.get(0);
		assertEquals("LayerRule", layer.getRule());
		assertEquals("Layers", layer.getGroup());
		assertEquals("T-001", layer.getCode());
		assertEquals(EnumSeverity.ERROR, layer.getLevel());
		assertTrue(layer.getXpath().endsWith("/BASE-VARIANT[SHORT-NAME='ENGINE']"), layer.getXpath());
		assertEquals("ENGINE", layer.getDiagLayerShortName());
		assertNull(layer.getDiagLayerLongName());
		assertEquals("sample.odx-d", layer.getFileName());
		assertEquals("Each layer has a <LONG-NAME>", layer.getDescription());

		IMessage failed = messages.get(1);
		// A throwing rule does not stop the run. It is recorded as a message that lists the
		// failing class names in brackets, with an empty xpath and a null file name.
		assertEquals("failed: [rules.ThrowingRule]", failed.getMsg());
		assertEquals("", failed.getXpath());
		assertNull(failed.getFileName());

		// A second run still gives two messages, so check replaces earlier results instead of
		// adding to them.
		checker.check();
		assertEquals(2, checker.getRuleViolations().size(), "earlier messages and failures are cleared");
	}

	@Test
	void checkWithProgressCountsAllRulesAndCancels() throws Exception {
		// Three rules are loaded here, DirRule, LayerRule and ThrowingRule; ThrowingRule is masked
		// off below.
		Checker201 checker = checker(rules.ThrowingRule.class, rules.LayerRule.class);
		checker.setRuleMask(Map.of("rules.ThrowingRule", "false"));
		checker.reloadRules();
		List<String> calls = new ArrayList<>();
		// One-element array so the anonymous IProgress can read a flag that the test changes
		// between runs.
		boolean[] cancel = { false };
		IProgress progress = new IProgress() {
			public void updateGUIInProgress(String ruleName, int current, int total) {
				calls.add(ruleName + " " + current + "/" + total);
			}

			public boolean isCanceled() {
				return cancel[0];
			}
		};
		checker.check(progress);
		// There are two calls for the two active rules, but the total is 3. So the total counts
		// every loaded rule, and current is the rule's 1-based position in getRules, for example
		// "LayerRule 2/3" when LayerRule is second.
		assertEquals(2, calls.size(), calls.toString());
		assertFalse(checker.getRuleViolations().isEmpty());
		for (IRuleWrapper rule : checker.getRules()) {
			if (rule.getRule() instanceof rules.LayerRule) {
				int position = checker.getRules().indexOf(rule) + 1;
				assertTrue(calls.contains("LayerRule " + position + "/3"), calls.toString());
			}
		}

		calls.clear();
		// With the cancel flag set, the run makes one progress call and records no message.
		cancel[0] = true;
		checker.check(progress);
		assertEquals(1, calls.size());
		assertTrue(checker.getRuleViolations().isEmpty());
	}

	@Test
	void resultReportInXmlAndHtml() throws Exception {
		Checker201 checker = checker(rules.LayerRule.class);
		checker.check();

		StringWriter xml = new StringWriter();
		checker.reportResult(xml);
		// One error comes from LayerRule and one warning from DirRule, the only two rules loaded
		// here.
		assertTrue(xml.toString().contains("<resultLists errorCount=\"1\" warningCount=\"1\">"), xml.toString());
		// The angle brackets in the description are escaped inside the attribute.
		assertTrue(xml.toString().contains("desc=\"Each layer has a &lt;LONG-NAME&gt;\""), xml.toString());

		// The format name is trimmed and compared without regard to case, so " html " selects
		// HTML.
		checker.setReportFormat(" html ");
		StringWriter html = new StringWriter();
		checker.reportResult(html);
		assertTrue(html.toString().contains("<html>"), html.toString());
		assertTrue(html.toString().contains("<td>T-001</td>"), html.toString());
		assertTrue(html.toString().contains("<td>DirRule</td>"), html.toString());

		// An unknown format writes nothing at all, and no exception is thrown.
		checker.setReportFormat("PDF");
		StringWriter none = new StringWriter();
		checker.reportResult(none);
		assertEquals("", none.toString());
	}

	@Test
	void ruleSetReportInXmlAndHtml() throws Exception {
		Checker201 checker = checker(rules.ThrowingRule.class, rules.LayerRule.class);
		// The language goes to getDescription. LayerRule answers DE with German text, while
		// ThrowingRule's description stays English.
		checker.setRuleLanguage("DE");

		StringWriter xml = new StringWriter();
		checker.reportRuleSet(xml);
		// Rule names in the report are simple class names with no package.
		assertTrue(xml.toString().contains("<rule name=\"ThrowingRule\" level=\"WARNING\" prio=\"1\" desc=\"Always throws\"/>"));
		assertTrue(xml.toString().contains("<rule name=\"LayerRule\" level=\"ERROR\" prio=\"2\" desc=\"Jede Schicht hat einen LONG-NAME\"/>"));
		assertTrue(xml.toString().contains("<rule name=\"DirRule\""));

		checker.setReportFormat("HTML");
		StringWriter html = new StringWriter();
		checker.reportRuleSet(html);
		assertTrue(html.toString().contains("<td>ThrowingRule</td>"), html.toString());
		assertTrue(html.toString().contains("<td>Jede Schicht hat einen LONG-NAME</td>"), html.toString());
	}

	@Test
	void ruleGroupsCombineStatusDescriptionAndJarVersion() throws Exception {
		Checker201 checker = checker(rules.ThrowingRule.class, rules.LayerRule.class);
		checker.setRuleMask(Map.of("rules.ThrowingRule", "false"));
		checker.reloadRules();

		Map<String, IRuleGroup> groups = new HashMap<>();
		for (IRuleGroup group : checker.getRuleGroups()) {
			groups.put(group.getName(), group);
		}
		// DirRule's null group name puts it in a group called Undefined, so there are two groups.
		assertEquals(2, groups.size(), groups.keySet().toString());
		IRuleGroup layers = groups.get("Layers");
		// Layers holds the active LayerRule and the masked ThrowingRule, so its status is mixed.
		assertEquals(IRuleGroup.Status.mixed, layers.getStatus());
		assertEquals("Diag layer rules", layers.getDescription());
		assertEquals("1.2.3", layers.getVersion());
		IRuleGroup undefined = groups.get("Undefined");
		assertEquals(IRuleGroup.Status.active, undefined.getStatus());
		assertNull(undefined.getDescription());
		assertNull(undefined.getVersion());
		// Only groups that have a version are listed, each as "name: version".
		assertEquals(List.of("Layers: 1.2.3"), checker.getVersions());
	}

	@Test
	void dataStorageFindsElementsLayersAndNames() throws Exception {
		Checker201 checker = new Checker201();
		checker.loadPdx(samplePdx());
		ODX odx = checker.getAllOdx()[0];
		DIAGLAYER[] layers = checker.getDiagLayers(odx);
		DIAGLAYER protocol = layers[0];
		// The cast gives access to getPARENTREFS, which is used below.
		HIERARCHYELEMENT engine = (HIERARCHYELEMENT) layers[1];
		assertEquals("UDS", protocol.getSHORTNAME());
		assertEquals("ENGINE", engine.getSHORTNAME());

		List<DATAOBJECTPROP> dops = checker.getXmlDataObjectPropByOdx(odx);
		assertEquals(1, dops.size());
		assertEquals(protocol, checker.getContainingLayer(dops.get(0)));
		// Looking up a short name that is not in the dictionary returns null rather than throwing.
		assertEquals(dops.get(0), checker.getBaseDopFromDiagDataDictionarySpecBySn(protocol.getDIAGDATADICTIONARYSPEC(), "speed"));
		assertNull(checker.getBaseDopFromDiagDataDictionarySpecBySn(protocol.getDIAGDATADICTIONARYSPEC(), "RPM"));

		// ENGINE's first PARENT-REF resolves by ID to the UDS protocol, which is also the only
		// layer its parent walk returns.
		assertEquals(protocol, checker.getElementByID(engine.getPARENTREFS().getPARENTREFList().get(0)));
		assertEquals(List.of(protocol), List.of(checker.getDiagLayersByParentHierarchy(engine)));
		// Involved layers include the layer itself with its parents, so ENGINE and UDS give 2.
		assertEquals(2, checker.getDiagLayersInvolved(engine).length);
		assertEquals(1, checker.getXmlRefElementsByOdx(odx).size());
		assertNotNull(checker.getInheritanceResolver(engine));

		assertEquals("ENGINE", checker.getElementName(engine));
		// With long-name support on, a layer without a LONG-NAME shows its short name marked
		// "(SN)", a layer with one shows the long name, and null gives "?".
		checker.setLongnameSupportInRuleMsg(true);
		assertEquals("ENGINE (SN)", checker.getElementName(engine));
		assertEquals("Unified diagnostic services", checker.getElementName(protocol));
		assertEquals("?", checker.getElementName(null));

		// Comparison depends on the data type: byte fields compare as hex, so 0A is below FF;
		// integers compare by value, so 10 is above 9 although it sorts lower as text; floats
		// compare by value, so 1.5 equals 1.50.
		assertTrue(checker.compareLimits("0A", "FF", DATATYPE.A_BYTEFIELD) < 0);
		assertTrue(checker.compareLimits("10", "9", DATATYPE.A_INT_32) > 0);
		assertEquals(0, checker.compareLimits("1.5", "1.50", DATATYPE.A_FLOAT_64));
		assertEquals(-1, checker.compareLimits("b", "a", DATATYPE.A_ASCIISTRING));

		// ENGINE and GEAR are each other's parents: both walks end, each layer once
		String cycle = Files.readString(SAMPLE.resolve("sample.odx-d"))
				.replace("<PARENT-REF ID-REF=\"PR.UDS\"/>", "<PARENT-REF ID-REF=\"PR.UDS\"/><PARENT-REF ID-REF=\"BV.GEAR\"/>")
				.replace("</BASE-VARIANTS>", "<BASE-VARIANT ID=\"BV.GEAR\"><SHORT-NAME>GEAR</SHORT-NAME><PARENT-REFS>"
						+ "<PARENT-REF ID-REF=\"BV.ENGINE\"/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS>");
		// After loading again on the same checker, the cycle file is first in getAllOdx and GEAR
		// is its third layer.
		checker.loadPdx(pdx("index.xml", CATALOG, "cycle.odx-d", cycle));
		DIAGLAYER gear = checker.getDiagLayers(checker.getAllOdx()[0])[2];
		assertEquals("GEAR", gear.getSHORTNAME());
		// In the cycle, GEAR's parent walk reaches ENGINE, UDS and GEAR itself, each once, so the
		// count is 3; the set of involved layers also stops at 3.
		assertEquals(3, checker.getDiagLayersByParentHierarchy(gear).length);
		assertEquals(3, checker.getDiagLayersInvolved(gear).length);
	}
}
