/*
 * Exercises a comfort project built over parsed ODX 2.0.1 documents: two schema-valid sample
 * containers, one holding a protocol, a base variant, a service and a shared variable, the other
 * an ECU variant that reaches into the first through cross-document references. Most tests build
 * the project through the project helper, which registers the project on a Checker201 storage
 * before adding documents and fires one change notification after all of them. The tests then
 * check lookups by short name, ID and OID, link resolution, import and inheritance relations, the
 * storage's file filter and the rejection of duplicate names.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.torvatec.odxchecker.checker201.Checker201;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.ECUVARIANT;
import odx201.ODXDocument;
import odx201.cc.CATALOGDocument;

import org.alrinor.odxlib201.api.comfort.CoEnumVisibStatus;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;
import org.alrinor.odxlib201.api.comfort.ICoDiagLayer;
import org.alrinor.odxlib201.api.comfort.ICoProject;
import org.junit.jupiter.api.Test;

class CoProjectTest {

	/**
	 * First container: PR carries the OID oid-pr, BV inherits from PR through a PARENT-REF without
	 * DOCREF, and BV lists VAR through a DIAG-VARIABLE-REF that also has no DOCREF, while VAR
	 * itself is defined in the shared data layer ESD of the same document.
	 */
	static final String DOC_A = """
			<ODX MODEL-VERSION="2.0.1"><DIAG-LAYER-CONTAINER ID="A"><SHORT-NAME>DLC_A</SHORT-NAME>
			<PROTOCOLS><PROTOCOL ID="A.PR" OID="oid-pr"><SHORT-NAME>PR</SHORT-NAME></PROTOCOL></PROTOCOLS>
			<BASE-VARIANTS><BASE-VARIANT ID="A.BV"><SHORT-NAME>BV</SHORT-NAME>
			<DIAG-COMMS><DIAG-SERVICE ID="A.DS"><SHORT-NAME>DS</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS>
			<PARENT-REFS><PARENT-REF ID-REF="A.PR"/></PARENT-REFS>
			<DIAG-VARIABLES><DIAG-VARIABLE-REF ID-REF="A.VAR"/></DIAG-VARIABLES></BASE-VARIANT></BASE-VARIANTS>
			<ECU-SHARED-DATAS><ECU-SHARED-DATA ID="A.ESD"><SHORT-NAME>ESD</SHORT-NAME>
			<DIAG-VARIABLES><DIAG-VARIABLE ID="A.VAR"><SHORT-NAME>VAR</SHORT-NAME></DIAG-VARIABLE></DIAG-VARIABLES>
			</ECU-SHARED-DATA></ECU-SHARED-DATAS></DIAG-LAYER-CONTAINER></ODX>""";

	/**
	 * Second container, whose EV points into DOC_A: its DIAG-COMM-REF uses DOCTYPE CONTAINER with
	 * the container name DLC_A, while its parent and import refs use DOCTYPE LAYER with layer
	 * names. LOCAL's three related refs are, in this order, a resolvable LAYER ref, a ref without
	 * DOCREF and a ref with an unknown container name, and linkTargetsByIdDocrefAndOid relies on
	 * that order.
	 */
	static final String DOC_B = """
			<ODX MODEL-VERSION="2.0.1"><DIAG-LAYER-CONTAINER ID="B"><SHORT-NAME>DLC_B</SHORT-NAME>
			<ECU-VARIANTS><ECU-VARIANT ID="B.EV"><SHORT-NAME>EV</SHORT-NAME>
			<DIAG-COMMS><DIAG-COMM-REF ID-REF="A.DS" DOCREF="DLC_A" DOCTYPE="CONTAINER"/>
			<DIAG-SERVICE ID="B.LOCAL"><SHORT-NAME>LOCAL</SHORT-NAME><RELATED-DIAG-COMM-REFS>
			<RELATED-DIAG-COMM-REF ID-REF="A.DS" DOCREF="BV" DOCTYPE="LAYER"><RELATION-TYPE>r</RELATION-TYPE></RELATED-DIAG-COMM-REF>
			<RELATED-DIAG-COMM-REF ID-REF="A.DS"><RELATION-TYPE>r</RELATION-TYPE></RELATED-DIAG-COMM-REF>
			<RELATED-DIAG-COMM-REF ID-REF="A.DS" DOCREF="NONE" DOCTYPE="CONTAINER"><RELATION-TYPE>r</RELATION-TYPE></RELATED-DIAG-COMM-REF>
			</RELATED-DIAG-COMM-REFS></DIAG-SERVICE></DIAG-COMMS>
			<IMPORT-REFS><IMPORT-REF ID-REF="A.ESD" DOCREF="ESD" DOCTYPE="LAYER"/></IMPORT-REFS>
			<PARENT-REFS><PARENT-REF ID-REF="A.BV" DOCREF="BV" DOCTYPE="LAYER"/></PARENT-REFS>
			<DIAG-VARIABLES><DIAG-VARIABLE-REF ID-REF="A.VAR" DOCREF="DLC_A" DOCTYPE="CONTAINER"/></DIAG-VARIABLES>
			</ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER></ODX>""";

	/**
	 * Validating here means a broken fixture fails at once with a clear message instead of causing
	 * confusing assertion failures later.
	 */
	static ODXDocument odx(String xml) throws Exception {
		ODXDocument doc = ODXDocument.Factory.parse(xml);
		assertTrue(doc.validate(), "test data must be schema valid");
		return doc;
	}

	/** Builds the project the way Checker201.loadPdx does: addOdx for each file, then fireOdxChanged. */
	static ICoProject project(Checker201 storage, String... docs) throws Exception {
		ICoProject p = ICoProject.Factory.newInstance(storage);
		// The storage is linked to the project before any document is added, and each call passes
		// a fresh empty map and set, so tests share no state.
		storage.setOdxProject(p, new HashMap<>(), new HashSet<>());
		for (int i = 0; i < docs.length; i++) {
			// Files are named f0.odx-d, f1.odx-d and so on in argument order, so with DOC_A, DOC_B
			// the name f1.odx-d refers to DOC_B.
			p.addOdx(odx(docs[i]), "f" + i + ".odx-d");
		}
		// Fired once with null, after every document has been added.
		p.fireOdxChanged(null);
		return p;
	}

	/**
	 * Keeps the array order, so tests can check how layers are sorted.
	 */
	static List<String> names(DIAGLAYER[] layers) {
		return Arrays.stream(layers).map(DIAGLAYER::getSHORTNAME).toList();
	}

	@Test
	void addOdxAndCatalogGivesLayersByShortName() throws Exception {
		Checker201 storage = new Checker201();
		ICoProject p = project(storage, DOC_A, DOC_B);
		// A project has no catalog until addCatalog is called.
		assertNull(p.getCatalog());
		p.addCatalog(CATALOGDocument.Factory.parse("<CATALOG><SHORT-NAME>PDX</SHORT-NAME></CATALOG>"));
		assertEquals("PDX", p.getCatalog().getSHORTNAME());
		assertTrue(p.checkCompleteness());

		// sorted by kind: shared data, protocol, functional group, base variant, ECU variant
		assertEquals(List.of("ESD", "PR", "BV", "EV"), names(p.getDiagLayer()));
		DIAGLAYER ev = p.getDiagLayerBySN("EV");
		assertTrue(ev instanceof ECUVARIANT);
		assertNull(p.getDiagLayerBySN("NONE"));
		// The storage's inheritance resolver must hand back the very same BV instance the project
		// returns, so both work on one object model.
		assertSame(p.getDiagLayerBySN("BV"), storage.getInheritanceResolver(ev).getBaseVariant());

		// DIAG-COMM-REF and DIAG-VARIABLE-REF into the other document count as imported
		CoDiagLayer coEv = (CoDiagLayer) p.getICoProvider().get(ev);
		Object ds = p.getObjectByID("A.DS");
		assertSame(ds, coEv.getDiagCommBySN("DS"));
		// DS reaches EV only through the DIAG-COMM-REF, so it is expected among the services
		// listed with IMPORTED visibility.
		assertTrue(Arrays.asList(coEv.getDiagComm(CoEnumVisibStatus.IMPORTED)).contains(ds));
		assertSame(p.getObjectByID("A.VAR"), coEv.getDiagVariableBySN("VAR"));
		// a DIAG-VARIABLE-REF without DOCREF is resolved in its own document
		ICoDiagLayer coBv = p.getICoProvider().get(p.getDiagLayerBySN("BV"));
		assertArrayEquals(new Object[] { p.getObjectByID("A.VAR") }, coBv.getDiagVariable(CoEnumVisibStatus.IMPORTED));
		assertSame(p.getObjectByID("A.VAR"), coBv.getDiagVariableBySN("VAR"));
		// LOCAL is defined inside EV itself and is found by short name alongside the imported DS.
		assertSame(p.getObjectByID("B.LOCAL"), coEv.getDiagCommBySN("LOCAL"));

		// getOdx honours the storage's file filter, getAllOdx does not
		assertEquals(2, p.getOdx().length);
		// f1.odx-d is the name the helper gave DOC_B, so only DLC_B remains.
		storage.setFilesToBeChecked(List.of("f1.odx-d"));
		assertEquals(List.of("DLC_B"),
				Arrays.stream(p.getOdx()).map(o -> o.getDIAGLAYERCONTAINER().getSHORTNAME()).toList());
		assertEquals(2, p.getAllOdx().length);
	}

	@Test
	void rejectsDuplicateDocumentOrLayerShortNames() throws Exception {
		// Only DOC_A is loaded, so the container name DLC_A and the layer name BV are now taken.
		ICoProject p = project(new Checker201(), DOC_A);
		// The ID differs, but the container short name DLC_A is the same.
		String sameDoc = "<ODX><DIAG-LAYER-CONTAINER ID=\"X\"><SHORT-NAME>DLC_A</SHORT-NAME></DIAG-LAYER-CONTAINER></ODX>";
		assertThrows(CoInvalidParameterException.class, () -> p.addOdx(odx(sameDoc), "x.odx-d"));
		// The container name is new, but the protocol reuses BV, the short name of DOC_A's base
		// variant, so layer names clash even between different layer kinds.
		String sameLayer = "<ODX><DIAG-LAYER-CONTAINER ID=\"Y\"><SHORT-NAME>DLC_Y</SHORT-NAME><PROTOCOLS>"
				+ "<PROTOCOL ID=\"Y.P\"><SHORT-NAME>BV</SHORT-NAME></PROTOCOL></PROTOCOLS></DIAG-LAYER-CONTAINER></ODX>";
		assertThrows(CoInvalidParameterException.class, () -> p.addOdx(odx(sameLayer), "y.odx-d"));
		// uniqueness holds per category only
		p.addOdx(odx("<ODX><COMPARAM-SPEC ID=\"C\"><SHORT-NAME>DLC_A</SHORT-NAME></COMPARAM-SPEC></ODX>"), "c.odx-c");
		// A null document is rejected with the same exception type.
		assertThrows(CoInvalidParameterException.class, () -> p.addOdx(null, "n.odx-d"));
	}

	@Test
	void linkTargetsByIdDocrefAndOid() throws Exception {
		ICoProject p = project(new Checker201(), DOC_A, DOC_B);
		DIAGSERVICE ds = (DIAGSERVICE) p.getObjectByID("A.DS");
		DIAGSERVICE local = (DIAGSERVICE) p.getObjectByID("B.LOCAL");
		DIAGLAYER bv = p.getDiagLayerBySN("BV");
		DIAGLAYER ev = p.getDiagLayerBySN("EV");

		// ODXLINK without DOCREF: resolved in the document holding the link
		assertSame(p.getDiagLayerBySN("PR"), p.getLinkTarget(((BASEVARIANT) bv).getPARENTREFS().getPARENTREFArray(0)));
		// with DOCREF and DOCTYPE: CONTAINER names a document, LAYER the document of a layer
		assertSame(ds, p.getLinkTarget(ev.getDIAGCOMMS().getDIAGCOMMREFArray(0)));
		// DOCTYPE LAYER with DOCREF BV finds the document that holds layer BV, then finds the ID
		// A.BV inside it.
		assertSame(bv, p.getLinkTarget(((ECUVARIANT) ev).getPARENTREFS().getPARENTREFArray(0)));
		var related = local.getRELATEDDIAGCOMMREFS().getRELATEDDIAGCOMMREFList();
		assertSame(ds, p.getLinkTarget(related.get(0)));
		// With no DOCREF, A.DS is searched in DOC_B, which does not define it.
		assertNull(p.getLinkTarget(related.get(1)), "an ID of another document needs a DOCREF");
		assertNull(p.getLinkTarget(related.get(2)), "unknown DOCREF");
		// A non-link element gives null rather than an exception.
		assertNull(p.getLinkTarget(ds), "not a link");

		assertSame(p.getDiagLayerBySN("PR"), p.getObjectByOID("oid-pr"));
		assertNull(p.getObjectByID("NONE"));
		// The anchor is the enclosing layer: the related ref sits in LOCAL, inside EV.
		assertSame(ev, p.getDiagLayerAnchorOfElement(related.get(0)));
		// A layer is not its own anchor.
		assertNull(p.getDiagLayerAnchorOfElement(ev));
	}

	@Test
	void layersByImportAndInheritance() throws Exception {
		ICoProject p = project(new Checker201(), DOC_A, DOC_B);
		ICoDiagLayer ev = p.getICoProvider().get(p.getDiagLayerBySN("EV"));
		ICoDiagLayer pr = p.getICoProvider().get(p.getDiagLayerBySN("PR"));
		ICoDiagLayer esd = p.getICoProvider().get(p.getDiagLayerBySN("ESD"));

		// The first flag sets the direction: true lists the layers this one imports or inherits
		// from, false lists those that import or inherit from it.
		assertEquals(List.of("ESD"), names(ev.getDiagLayerByImport(true, false)));
		assertEquals(List.of("EV"), names(esd.getDiagLayerByImport(false, false)));
		assertEquals(List.of("BV"), names(ev.getDiagLayerByInheritance(true, false)));
		// The second flag follows the chain, from EV to BV to PR; results are compared as sets
		// because their order is not asserted.
		assertEquals(Set.of("BV", "PR"), Set.copyOf(names(ev.getDiagLayerByInheritance(true, true))));
		assertEquals(List.of("BV"), names(pr.getDiagLayerByInheritance(false, false)));
		assertEquals(Set.of("BV", "EV"), Set.copyOf(names(pr.getDiagLayerByInheritance(false, true))));
		// ESD has no parent refs.
		assertEquals(0, esd.getDiagLayerByInheritance(true, true).length);
	}

	@Test
	void fireOdxChangedPicksUpAddedLayer() throws Exception {
		// This project is built without setOdxProject, so only the project itself is exercised.
		ICoProject p = ICoProject.Factory.newInstance(new Checker201());
		ODXDocument a = odx(DOC_A);
		p.addOdx(a, "a.odx-d");
		p.fireOdxChanged(a);
		// The new ECU variant is added straight into the XML object tree, so the project's lookups
		// do not know it yet.
		ECUVARIANT added = a.getODX().getDIAGLAYERCONTAINER().addNewECUVARIANTS().addNewECUVARIANT();
		added.setSHORTNAME("NEW");
		added.setID("A.NEW");
		added.addNewPARENTREFS().addNewPARENTREF().setIDREF("A.BV");
		assertNull(p.getDiagLayerBySN("NEW"));

		// A second fire for the same document picks up the edit.
		p.fireOdxChanged(a);
		assertSame(added, p.getDiagLayerBySN("NEW"));
		assertSame(added, p.getObjectByID("A.NEW"));
		// NEW is an ECU variant, so it sorts after BV, matching the kind order checked in the
		// first test.
		assertEquals(List.of("ESD", "PR", "BV", "NEW"), names(p.getDiagLayer()));
		// NEW inherits from BV through its parent ref to A.BV, so DS becomes visible in it by
		// short name.
		assertSame(p.getObjectByID("A.DS"), p.getICoProvider().get(added).getDiagCommBySN("DS"));
	}
}
