/*
 * Tests SDGValidator.validate, which compares the SDGS of an ODX layer with an SDGS spec and
 * reports each difference to a callback. The odx helper wraps SDG text in a minimal schema-valid
 * protocol layer. The validate helper parses a spec in the urn:sdgval namespace and runs the
 * validator, and Recorder keeps each report with its actual and expected elements, so tests can
 * check the kind, path, order and target of every report.
 */
package com.torvatec.odxchecker.checker201;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import odx201.ODXDocument;
import odx201.cc.SDGS;

import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;

import sdgval.SDGSDocument;

class SDGValidatorTest {

	/**
	 * Recorder maps error codes to these names by index, so the expected strings rely on this
	 * order matching SDGError's codes.
	 */
	static final String[] KIND = { "UNEQUAL", "NOTFOUND", "MINCOUNT", "MAXCOUNT", "UNKNOWN", "PATTERN" };

	/** Records every report as "KIND message"; the condition "off" is never fulfilled. */
	static class Recorder extends SDGCallback {
		final List<String> reports = new ArrayList<>();
		final List<XmlObject> actual = new ArrayList<>();
		final List<XmlObject> expected = new ArrayList<>();

		@Override
		public void report(SDGError error, XmlObject actualSDG, XmlObject expectedSDG, String message) {
			reports.add(KIND[error.getCode()] + " " + message);
			actual.add(actualSDG);
			expected.add(expectedSDG);
		}

		@Override
		public boolean fulfillsCondition(XmlObject actualSDG, String requiredSDGType) {
			// Every condition except the literal "off" counts as fulfilled, which lets a spec
			// switch an entry off by name.
			return !"off".equals(requiredSDGType);
		}
	}

	/** The SDGS of a protocol layer, as the checker finds them in an ODX document. */
	static SDGS odx(String sdgs) throws Exception {
		ODXDocument doc = ODXDocument.Factory.parse("<ODX><DIAG-LAYER-CONTAINER ID=\"D\"><SHORT-NAME>D</SHORT-NAME>"
				+ "<PROTOCOLS><PROTOCOL ID=\"P\"><SHORT-NAME>P</SHORT-NAME><SDGS>" + sdgs
				+ "</SDGS></PROTOCOL></PROTOCOLS></DIAG-LAYER-CONTAINER></ODX>");
		// Each fixture must be schema-valid ODX, so a failure comes from the validator and not
		// from broken input.
		assertTrue(doc.validate());
		return doc.getODX().getDIAGLAYERCONTAINER().getPROTOCOLS().getPROTOCOLArray(0).getSDGS();
	}

	static Recorder validate(SDGS odx, String spec) throws Exception {
		// Specs are written without a namespace; the replace puts urn:sdgval on the root SDGS as
		// the default namespace, which the child elements inherit.
		SDGSDocument doc = SDGSDocument.Factory.parse(spec.replace("<SDGS", "<SDGS xmlns=\"urn:sdgval\""));
		assertTrue(doc.validate());
		Recorder r = new Recorder();
		SDGValidator.validate(odx, doc.getSDGS(), r);
		return r;
	}

	/**
	 * A caption with ID, long name and description, plus four SDs, A, C, E and F, that several
	 * tests reuse.
	 */
	static final String ECU = """
			<SDG><SDG-CAPTION ID="C1"><SHORT-NAME>ECU</SHORT-NAME><LONG-NAME>Engine</LONG-NAME><DESC>d</DESC></SDG-CAPTION>
			<SD SI="A">12</SD><SD SI="C">x12</SD><SD SI="E">any</SD><SD SI="F">AB</SD></SDG>""";

	@Test
	void reportsMissingMandatorySdAndWrongValues() throws Exception {
		SDGS odx = odx(ECU);
		Recorder r = validate(odx, """
				<SDGS IGNORE-OTHERS="true"><SDG><SDG-CAPTION IGNORE-OTHERS="true"><SHORT-NAME>ECU</SHORT-NAME></SDG-CAPTION>
				<SD SI="A">13</SD><SD SI="B"/><SD SI="O" MIN-COUNT="0"/><SD SI="C" IS-PATTERN="true">[0-9]+</SD>
				<SD SI="E"/><SD SI="F" IS-PATTERN="true">A.*</SD></SDG></SDGS>""");
		// A is 12 against 13, so UNEQUAL; B is absent, so NOTFOUND; O with MIN-COUNT 0 may be
		// absent. "x12" fails [0-9]+, so the whole value must match the pattern. An empty spec
		// value for E accepts any value, and "AB" matches A.*.
		assertEquals(List.of("UNEQUAL SD[@SI=A]", "NOTFOUND SD[@SI=B]", "PATTERN SD[@SI=C]"), r.reports);
		assertSame(odx.getSDGArray(0).getSDArray(0), r.actual.get(0));
		assertSame(odx.getSDGArray(0), r.actual.get(1), "missing SD is reported against its SDG");
		assertEquals("B", ((sdgval.SD) r.expected.get(1)).getSI());
	}

	@Test
	void reportsCountViolationsOfSdgs() throws Exception {
		SDGS odx = odx("<SDG><SD SI=\"K\">1</SD></SDG><SDG><SD SI=\"K\">2</SD></SDG>");
		Recorder r = validate(odx, """
				<SDGS><SDG><SDG-CAPTION><SHORT-NAME>MISSING</SHORT-NAME></SDG-CAPTION></SDG>
				<SDG MIN-COUNT="2"><SDG-CAPTION><SHORT-NAME>TWO</SHORT-NAME></SDG-CAPTION></SDG>
				<SDG MAX-COUNT="1"><SD SI="K"/></SDG><SDG MIN-COUNT="0"><SD SI="Q"/></SDG></SDGS>""");
		// MISSING has no match, so NOTFOUND; TWO needs two but has none, so MINCOUNT rather than
		// NOTFOUND. The K spec matches both ODX SDGs, so it exceeds MAX-COUNT 1, and its path is
		// plain SDG because it has no caption. Q with MIN-COUNT 0 may be absent.
		assertEquals(List.of("NOTFOUND SDG[SDG-CAPTION/SHORT-NAME='MISSING']", "MINCOUNT SDG[SDG-CAPTION/SHORT-NAME='TWO']",
				"MAXCOUNT SDG"), r.reports);
		assertSame(odx, r.actual.get(0), "top-level counts are reported against the ODX SDGS");
	}

	@Test
	void reportsUnknownSdgsAndCaptionParts() throws Exception {
		SDGS odx = odx(ECU + "<SDG><SDG-CAPTION ID=\"C2\"><SHORT-NAME>EXTRA</SHORT-NAME></SDG-CAPTION></SDG>");
		Recorder r = validate(odx, "<SDGS><SDG IGNORE-OTHERS=\"true\"><SDG-CAPTION><SHORT-NAME>ECU</SHORT-NAME>"
				+ "</SDG-CAPTION></SDG></SDGS>");
		// Without IGNORE-OTHERS on the spec caption, LONG-NAME and DESC are unknown; without it on
		// the root, EXTRA is an unknown SDG, reported with a null expected element.
		assertEquals(List.of("UNKNOWN LONG-NAME", "UNKNOWN DESC", "UNKNOWN SDG"), r.reports);
		assertSame(odx.getSDGArray(1), r.actual.get(2));
		assertNull(r.expected.get(2));
		// A spec SDG without a caption still matches ECU through SD A; the ODX caption and the SDs
		// C, E and F are then each unknown.
		assertEquals(List.of("UNKNOWN SDG-CAPTION", "UNKNOWN SD[@SI=C]", "UNKNOWN SD[@SI=E]", "UNKNOWN SD[@SI=F]"),
				validate(odx(ECU), "<SDGS><SDG><SD SI=\"A\"/></SDG></SDGS>").reports);

		// A LONG-NAME pattern and an empty DESC are satisfied by "Engine" and "d", so nothing is
		// reported.
		assertEquals(List.of(), validate(odx, """
				<SDGS IGNORE-OTHERS="true"><SDG IGNORE-OTHERS="true"><SDG-CAPTION>
				<SHORT-NAME>ECU</SHORT-NAME><LONG-NAME IS-PATTERN="true">Eng.*</LONG-NAME><DESC/></SDG-CAPTION></SDG></SDGS>""")
				.reports);
		// Without IS-PATTERN, Engine against Motor is UNEQUAL, and a DESC in the spec that the ODX
		// lacks is NOTFOUND.
		assertEquals(List.of("UNEQUAL LONG-NAME", "NOTFOUND DESC"), validate(odx(
				"<SDG><SDG-CAPTION ID=\"C\"><SHORT-NAME>ECU</SHORT-NAME><LONG-NAME>Engine</LONG-NAME></SDG-CAPTION></SDG>"),
				"<SDGS><SDG><SDG-CAPTION><SHORT-NAME>ECU</SHORT-NAME><LONG-NAME>Motor</LONG-NAME><DESC/></SDG-CAPTION></SDG></SDGS>")
				.reports);
	}

	@Test
	void failedConditionsSkipChecks() throws Exception {
		SDGS odx = odx(ECU);
		// A failed root condition skips the whole spec, so even the missing SD Z is not reported.
		assertEquals(List.of(), validate(odx, "<SDGS CONDITION=\"off\"><SDG><SD SI=\"Z\"/></SDG></SDGS>").reports);
		// a skipped entry matches nothing, so its ODX SDG counts as unknown
		assertEquals(List.of("UNKNOWN SDG"), validate(odx, "<SDGS><SDG CONDITION=\"off\"><SDG-CAPTION>"
				+ "<SHORT-NAME>ECU</SHORT-NAME></SDG-CAPTION><SD SI=\"B\"/></SDG></SDGS>").reports);
		// A failed condition on an SD skips its value check, so 99 against 12 is not reported.
		assertEquals(List.of(), validate(odx, "<SDGS><SDG IGNORE-OTHERS=\"true\"><SDG-CAPTION IGNORE-OTHERS=\"true\">"
				+ "<SHORT-NAME>ECU</SHORT-NAME></SDG-CAPTION><SD SI=\"A\" CONDITION=\"off\">99</SD></SDG></SDGS>").reports);
	}

	@Test
	void matchesCaptionlessSpecBySubSdgContent() throws Exception {
		SDGS odx = odx("<SDG><SDG><SDG-CAPTION ID=\"I\"><SHORT-NAME>INNER</SHORT-NAME></SDG-CAPTION></SDG></SDG>"
				+ "<SDG><SD SI=\"Z\">1</SD></SDG>");
		// The captionless spec SDG matches the first ODX SDG through its inner caption INNER. That
		// stays within MAX-COUNT 1, and the second SDG, which holds only SD Z, is unknown.
		Recorder r = validate(odx, "<SDGS><SDG MAX-COUNT=\"1\"><SDG><SDG-CAPTION><SHORT-NAME>INNER</SHORT-NAME>"
				+ "</SDG-CAPTION></SDG></SDG></SDGS>");
		assertEquals(List.of("UNKNOWN SDG"), r.reports);
		assertSame(odx.getSDGArray(1), r.actual.get(0));
	}
}
