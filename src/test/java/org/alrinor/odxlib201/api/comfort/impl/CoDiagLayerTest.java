/*
 * Loads one ODX container with three layers in an inheritance chain and checks how CoDiagLayer
 * resolves what each layer can see. Protocol PR defines most objects, base variant BV inherits
 * from PR and from the shared data ESD, and ECU variant EV inherits from BV. The tests cover
 * lookup by short name, overriding and not-inherited objects, resolving SNREF and ODXLINK,
 * collecting the objects reachable from an object (reference cycles included), and minimum and
 * maximum bit lengths of params. Every test reloads the project before it runs.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.torvatec.odxchecker.checker201.Checker201;

import odx201.BASEVARIANT;
import odx201.ECUVARIANT;
import odx201.PARAM;
import odx201.PARAMS;
import odx201.RESPONSE;
import odx201.SNREF;
import odx201.STRUCTURE;
import odx201.VALUE;

import org.alrinor.odxlib201.api.comfort.CoEnumVisibStatus;
import org.alrinor.odxlib201.api.comfort.CoInvalidParameterException;
import org.alrinor.odxlib201.api.comfort.CoReferenceCycleException;
import org.alrinor.odxlib201.api.comfort.ICoProject;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CoDiagLayerTest {

	/**
	 * codedType is pasted right after xsi:type= and must bring the quoted type name, the closing >
	 * of the tag and its child elements, as bits() does; extra is placed after PHYSICAL-TYPE.
	 */
	static String dop(String id, String sn, String codedType, String extra) {
		return """
				<DATA-OBJECT-PROP ID="%s"><SHORT-NAME>%s</SHORT-NAME>
				<COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY></COMPU-METHOD>
				<DIAG-CODED-TYPE BASE-DATA-TYPE="A_UINT32" xsi:type=%s</DIAG-CODED-TYPE>
				<PHYSICAL-TYPE BASE-DATA-TYPE="A_UINT32"/>%s</DATA-OBJECT-PROP>""".formatted(id, sn, codedType, extra);
	}

	/**
	 * Fills the dop template with a fixed length of n bits.
	 */
	static String bits(int n) {
		return "\"STANDARD-LENGTH-TYPE\"><BIT-LENGTH>" + n + "</BIT-LENGTH>";
	}

	/**
	 * The 8-bit CODED-CONST at byte 0 that starts both the request and the response.
	 */
	static String sid() {
		return "<PARAM xsi:type=\"CODED-CONST\"><SHORT-NAME>SID</SHORT-NAME><BYTE-POSITION>0</BYTE-POSITION>"
				+ "<CODED-VALUE>34</CODED-VALUE><DIAG-CODED-TYPE xsi:type=\"STANDARD-LENGTH-TYPE\" BASE-DATA-TYPE=\"A_UINT32\">"
				+ "<BIT-LENGTH>8</BIT-LENGTH></DIAG-CODED-TYPE></PARAM>";
	}

	/**
	 * The DOP-REF may point at any referable object: besides DOPs, PR.SE uses it for
	 * ENV-DATA-DESC, END-OF-PDU-FIELD, TABLE and MUX.
	 */
	static String value(String bytePos, String dopId) {
		return "<PARAM xsi:type=\"VALUE\"><SHORT-NAME>V</SHORT-NAME><BYTE-POSITION>" + bytePos + "</BYTE-POSITION><DOP-REF ID-REF=\""
				+ dopId + "\"/></PARAM>";
	}

	/**
	 * It has no BYTE-POSITION, so it follows right after the param before it.
	 */
	static final String RES8 = "<PARAM xsi:type=\"RESERVED\"><SHORT-NAME>R</SHORT-NAME><BIT-LENGTH>8</BIT-LENGTH></PARAM>";

	static String struct(String id, String params) {
		// The short name is the ID without its first three characters, so PR.SO gets SO; every ID
		// passed in needs that prefix.
		return "<STRUCTURE ID=\"" + id + "\"><SHORT-NAME>" + id.substring(3) + "</SHORT-NAME><PARAMS>" + params + "</PARAMS></STRUCTURE>";
	}

	static String gnr(String id, String sn) {
		return "<GLOBAL-NEG-RESPONSE ID=\"" + id + "\"><SHORT-NAME>" + sn + "</SHORT-NAME><PARAMS/></GLOBAL-NEG-RESPONSE>";
	}

	/**
	 * D_COMMON exists in PR with 16 bits and in ESD with 8 bits, DS_C and GNR2 are defined both in
	 * PR and in BV, S_LOOP's param refers to S_LOOP itself, and EDD and EDO both hold the shared
	 * ENV-DATA EB by reference.
	 */
	static final String ODX = """
			<ODX MODEL-VERSION="2.0.1" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
			<DIAG-LAYER-CONTAINER ID="DLC"><SHORT-NAME>DLC</SHORT-NAME>
			<PROTOCOLS><PROTOCOL ID="PR"><SHORT-NAME>PR</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>
			<ENV-DATA-DESCS><ENV-DATA-DESC ID="PR.EDD"><SHORT-NAME>EDD</SHORT-NAME><PARAM-SNREF SHORT-NAME="DTC"/><ENV-DATAS>
			<ENV-DATA ID="PR.EA"><SHORT-NAME>EA</SHORT-NAME><PARAMS>""" + value("0", "PR.D16") + "</PARAMS><ALL-VALUE/></ENV-DATA>" + """
			<ENV-DATA ID="PR.EP"><SHORT-NAME>EP</SHORT-NAME><PARAMS>""" + value("0", "PR.DO") + "</PARAMS></ENV-DATA>" + """
			<ENV-DATA-REF ID-REF="PR.EB"/></ENV-DATAS></ENV-DATA-DESC>
			<ENV-DATA-DESC ID="PR.EDA"><SHORT-NAME>EDA</SHORT-NAME><PARAM-SNREF SHORT-NAME="DTC"/><ENV-DATAS>
			<ENV-DATA ID="PR.EC"><SHORT-NAME>EC</SHORT-NAME><PARAMS>""" + value("0", "PR.D16") + "</PARAMS><ALL-VALUE/></ENV-DATA>" + """
			</ENV-DATAS></ENV-DATA-DESC>
			<ENV-DATA-DESC ID="PR.EDO"><SHORT-NAME>EDO</SHORT-NAME><PARAM-SNREF SHORT-NAME="DTC"/><ENV-DATAS>
			<ENV-DATA ID="PR.EQ"><SHORT-NAME>EQ</SHORT-NAME><PARAMS>""" + value("0", "PR.DO") + "</PARAMS><ALL-VALUE/></ENV-DATA>" + """
			<ENV-DATA-REF ID-REF="PR.EB"/></ENV-DATAS></ENV-DATA-DESC></ENV-DATA-DESCS><DATA-OBJECT-PROPS>
			""" + dop("PR.D16", "D16", bits(16), "<UNIT-REF ID-REF=\"PR.U\"/>") + dop("PR.DC", "D_COMMON", bits(16), "")
			+ dop("PR.DSTR", "D_STR", "\"MIN-MAX-LENGTH-TYPE\" TERMINATION=\"END-OF-PDU\"><MAX-LENGTH>10</MAX-LENGTH><MIN-LENGTH>2</MIN-LENGTH>", "")
			+ dop("PR.DO", "D_OPEN", "\"MIN-MAX-LENGTH-TYPE\" TERMINATION=\"ZERO\"><MIN-LENGTH>0</MIN-LENGTH>", "")
			+ """
			</DATA-OBJECT-PROPS>
			<STRUCTURES><STRUCTURE ID="PR.SL"><SHORT-NAME>S_LOOP</SHORT-NAME><PARAMS><PARAM xsi:type="VALUE">
			<SHORT-NAME>P</SHORT-NAME><DOP-REF ID-REF="PR.SL"/></PARAM></PARAMS></STRUCTURE>
			""" + struct("PR.SO", value("1", "PR.DO") + RES8) + struct("PR.SD", RES8 + "<PARAM xsi:type=\"DYNAMIC\"><SHORT-NAME>DYN</SHORT-NAME></PARAM>")
			+ struct("PR.SF", value("0", "PR.D16")) + struct("PR.SE", value("0", "PR.EDD") + value("4", "PR.EDA") + value("6", "PR.EF")
					+ value("0", "PR.EDO") + value("0", "PR.TO") + value("0", "PR.MO")) + """
			</STRUCTURES><END-OF-PDU-FIELDS><END-OF-PDU-FIELD ID="PR.EF"><SHORT-NAME>EF</SHORT-NAME><ENV-DATA-DESC-REF ID-REF="PR.EDD"/>
			<MAX-NUMBER-OF-ITEMS>2</MAX-NUMBER-OF-ITEMS><MIN-NUMBER-OF-ITEMS>1</MIN-NUMBER-OF-ITEMS></END-OF-PDU-FIELD></END-OF-PDU-FIELDS>
			<MUXS><MUX ID="PR.MO"><SHORT-NAME>MO</SHORT-NAME><BYTE-POSITION>2</BYTE-POSITION><SWITCH-KEY><BYTE-POSITION>0</BYTE-POSITION>
			<DATA-OBJECT-PROP-REF ID-REF="PR.D16"/></SWITCH-KEY><CASES><CASE><SHORT-NAME>C1</SHORT-NAME><STRUCTURE-REF ID-REF="PR.SO"/>
			<LOWER-LIMIT>1</LOWER-LIMIT><UPPER-LIMIT>1</UPPER-LIMIT></CASE><CASE><SHORT-NAME>C2</SHORT-NAME><STRUCTURE-REF ID-REF="PR.SF"/>
			<LOWER-LIMIT>2</LOWER-LIMIT><UPPER-LIMIT>2</UPPER-LIMIT></CASE></CASES></MUX></MUXS>
			<ENV-DATAS><ENV-DATA ID="PR.EB"><SHORT-NAME>EB</SHORT-NAME><PARAMS>""" + value("0", "PR.D16") + "</PARAMS></ENV-DATA></ENV-DATAS>" + """
			<UNIT-SPEC><UNITS><UNIT ID="PR.U"><SHORT-NAME>KMH</SHORT-NAME><DISPLAY-NAME>km/h</DISPLAY-NAME></UNIT></UNITS></UNIT-SPEC>
			<TABLES><TABLE ID="PR.T1"><SHORT-NAME>T1</SHORT-NAME></TABLE><TABLE ID="PR.TO"><SHORT-NAME>TO</SHORT-NAME>
			<TABLE-ROW ID="PR.R1"><SHORT-NAME>R1</SHORT-NAME><KEY>1</KEY><STRUCTURE-REF ID-REF="PR.SO"/></TABLE-ROW>
			<TABLE-ROW ID="PR.R2"><SHORT-NAME>R2</SHORT-NAME><KEY>2</KEY><STRUCTURE-REF ID-REF="PR.SF"/></TABLE-ROW></TABLE></TABLES>
			</DIAG-DATA-DICTIONARY-SPEC>
			<DIAG-COMMS><DIAG-SERVICE ID="PR.DS_A"><SHORT-NAME>DS_A</SHORT-NAME><REQUEST-REF ID-REF="PR.RQ"/>
			<POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF="PR.RS"/></POS-RESPONSE-REFS></DIAG-SERVICE>
			<DIAG-SERVICE ID="PR.DS_B"><SHORT-NAME>DS_B</SHORT-NAME></DIAG-SERVICE>
			<DIAG-SERVICE ID="PR.DS_C"><SHORT-NAME>DS_C</SHORT-NAME></DIAG-SERVICE>
			<DIAG-SERVICE ID="PR.DS_L"><SHORT-NAME>DS_L</SHORT-NAME><REQUEST-REF ID-REF="PR.RQL"/></DIAG-SERVICE></DIAG-COMMS>
			<REQUESTS><REQUEST ID="PR.RQ"><SHORT-NAME>RQ</SHORT-NAME><PARAMS>""" + sid() + """
			<PARAM xsi:type="VALUE"><SHORT-NAME>SPEED</SHORT-NAME><BYTE-POSITION>1</BYTE-POSITION><DOP-REF ID-REF="PR.D16"/></PARAM>
			<PARAM xsi:type="RESERVED"><SHORT-NAME>RES</SHORT-NAME><BIT-LENGTH>4</BIT-LENGTH></PARAM></PARAMS></REQUEST>
			<REQUEST ID="PR.RQL"><SHORT-NAME>RQL</SHORT-NAME><PARAMS><PARAM xsi:type="VALUE"><SHORT-NAME>L</SHORT-NAME>
			<DOP-REF ID-REF="PR.SL"/></PARAM></PARAMS></REQUEST></REQUESTS>
			<POS-RESPONSES><POS-RESPONSE ID="PR.RS"><SHORT-NAME>RS</SHORT-NAME><PARAMS>""" + sid() + """
			<PARAM xsi:type="VALUE"><SHORT-NAME>TXT</SHORT-NAME><BYTE-POSITION>1</BYTE-POSITION><DOP-REF ID-REF="PR.DSTR"/></PARAM>
			<PARAM xsi:type="VALUE"><SHORT-NAME>COMMON</SHORT-NAME><DOP-SNREF SHORT-NAME="D_COMMON"/></PARAM>
			</PARAMS></POS-RESPONSE></POS-RESPONSES>
			<GLOBAL-NEG-RESPONSES>""" + gnr("PR.G1", "GNR1") + gnr("PR.G2", "GNR2") + """
			</GLOBAL-NEG-RESPONSES></PROTOCOL></PROTOCOLS>
			<BASE-VARIANTS><BASE-VARIANT ID="BV"><SHORT-NAME>BV</SHORT-NAME>
			<DIAG-COMMS><DIAG-SERVICE ID="BV.DS_C"><SHORT-NAME>DS_C</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS>
			<GLOBAL-NEG-RESPONSES>""" + gnr("BV.G2", "GNR2") + """
			</GLOBAL-NEG-RESPONSES><PARENT-REFS><PARENT-REF ID-REF="PR"><NOT-INHERITED-DIAG-COMMS><NOT-INHERITED-DIAG-COMM>
			<DIAG-COMM-SNREF SHORT-NAME="DS_B"/></NOT-INHERITED-DIAG-COMM></NOT-INHERITED-DIAG-COMMS></PARENT-REF>
			<PARENT-REF ID-REF="ESD"/></PARENT-REFS>
			<DIAG-VARIABLES><DIAG-VARIABLE ID="BV.V1"><SHORT-NAME>V1</SHORT-NAME></DIAG-VARIABLE>
			<DIAG-VARIABLE ID="BV.V2"><SHORT-NAME>V2</SHORT-NAME></DIAG-VARIABLE></DIAG-VARIABLES></BASE-VARIANT></BASE-VARIANTS>
			<ECU-VARIANTS><ECU-VARIANT ID="EV"><SHORT-NAME>EV</SHORT-NAME><PARENT-REFS><PARENT-REF ID-REF="BV">
			<NOT-INHERITED-VARIABLES><NOT-INHERITED-VARIABLE><DIAG-VARIABLE-SNREF SHORT-NAME="V2"/></NOT-INHERITED-VARIABLE>
			</NOT-INHERITED-VARIABLES></PARENT-REF></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS>
			<ECU-SHARED-DATAS><ECU-SHARED-DATA ID="ESD"><SHORT-NAME>ESD</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>
			""" + dop("ESD.DC", "D_COMMON", bits(8), "") + """
			</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></ECU-SHARED-DATA></ECU-SHARED-DATAS>
			</DIAG-LAYER-CONTAINER></ODX>""";

	ICoProject p;
	CoDiagLayer pr, bv, ev;

	@BeforeEach
	void load() throws Exception {
		// Each test gets a freshly loaded project, so no state carries over between tests.
		p = CoProjectTest.project(new Checker201(), ODX);
		pr = layer("PR");
		bv = layer("BV");
		ev = layer("EV");
	}

	CoDiagLayer layer(String sn) {
		// The raw layer found by short name is mapped to its comfort object through the project's
		// provider.
		return (CoDiagLayer) p.getICoProvider().get(p.getDiagLayerBySN(sn));
	}

	<T> T id(String id) {
		// The cast is unchecked, so a wrong target type fails only where the caller uses the
		// result.
		@SuppressWarnings("unchecked")
		T t = (T) p.getObjectByID(id);
		return t;
	}

	static boolean has(Object[] array, Object o) {
		return Arrays.asList(array).contains(o);
	}

	@Test
	void childSeesObjectsInheritedOverTwoLevels() {
		// DS_A reaches EV from PR through BV.
		assertSame(id("PR.DS_A"), ev.getDiagCommBySN("DS_A"));
		assertSame(id("PR.D16"), ev.getDopBaseBySN("D16"));
		assertSame(id("PR.T1"), ev.getTableBySN("T1"));
		assertSame(id("BV.V1"), ev.getDiagVariableBySN("V1"));
		assertTrue(has(ev.getGlobalNegResponse(), id("PR.G1")));
		assertTrue(has(ev.getDiagComm(CoEnumVisibStatus.INHERITED), id("PR.DS_A")));
		assertTrue(has(ev.getTable(CoEnumVisibStatus.INHERITED), id("PR.T1")));
		// EV defines no services itself, so all of them are inherited.
		assertEquals(0, ev.getDiagComm(CoEnumVisibStatus.INSIDE_DEFINED).length);
		assertSame(p.getDiagLayerBySN("BV"), ev.getBaseVariant());
	}

	@Test
	void notInheritedIsHiddenAndOwnObjectOverrides() throws Exception {
		// BV's parent ref to PR lists DS_B as not inherited, and EV, which inherits through BV,
		// does not see it either.
		assertNull(bv.getDiagCommBySN("DS_B"));
		assertNull(ev.getDiagCommBySN("DS_B"));
		assertFalse(has(bv.getDiagComm(), id("PR.DS_B")));
		// The excluded object is still reported under NOT_INHERITED.
		assertTrue(has(bv.getDiagComm(CoEnumVisibStatus.NOT_INHERITED), id("PR.DS_B")));
		// BV's own DS_C hides PR's one of the same short name, and EV gets BV's.
		assertSame(id("BV.DS_C"), bv.getDiagCommBySN("DS_C"));
		assertSame(id("BV.DS_C"), ev.getDiagCommBySN("DS_C"));
		assertTrue(has(bv.getDiagComm(CoEnumVisibStatus.INHERITED_AND_IGNORED), id("PR.DS_C")));
		assertFalse(has(bv.getDiagComm(), id("PR.DS_C")));

		assertNull(ev.getDiagVariableBySN("V2"));
		assertArrayEquals(new Object[] { id("BV.V2") }, ev.getDiagVariable(CoEnumVisibStatus.NOT_INHERITED));
		// V2 is removed by EV's NOT-INHERITED-VARIABLE, and only V1 is left.
		assertArrayEquals(new Object[] { id("BV.V1") }, ev.getDiagVariable());

		assertSame(id("BV.G2"), bv.getGlobalNegResponseBySN("GNR2"));
		assertTrue(has(bv.getGlobalNegResponse(CoEnumVisibStatus.INHERITED_AND_IGNORED), id("PR.G2")));
		// The overwritten objects are given per parent, and the parent can be named by its layer
		// or by its short name.
		assertArrayEquals(new Object[] { id("PR.G2") }, bv.getGlobalNegResponseOverwritten(p.getDiagLayerBySN("PR")));
		assertArrayEquals(new Object[] { id("PR.G2") }, bv.getGlobalNegResponseOverwritten("PR"));
		// EV is a child of BV and not a parent, and NONE names no layer; both are rejected.
		assertThrows(CoInvalidParameterException.class, () -> bv.getGlobalNegResponseOverwritten("EV"));
		assertThrows(CoInvalidParameterException.class, () -> bv.getGlobalNegResponseOverwritten("NONE"));
	}

	@Test
	void sharedDataParentClaimsShortNamesFirst() {
		// BV sees the ESD DOP although PR is listed first among its parent refs.
		assertSame(id("ESD.DC"), bv.getDopBaseBySN("D_COMMON"));
		assertTrue(has(bv.getDopBase(CoEnumVisibStatus.INHERITED_AND_IGNORED), id("PR.DC")));
		assertSame(id("ESD.DC"), ev.getDopBaseBySN("D_COMMON"));
		// PR itself still sees its own DOP.
		assertSame(id("PR.DC"), pr.getDopBaseBySN("D_COMMON"));
	}

	@Test
	void snrefAndOdxlinkTargetsAndDopOfParam() {
		RESPONSE rs = id("PR.RS");
		// Param index 2 is COMMON, which names its DOP by SNREF.
		VALUE common = (VALUE) rs.getPARAMS().getPARAMArray(2);
		// an SNREF is resolved among the objects visible in the asking layer
		assertSame(id("PR.DC"), pr.getLinkTargetBySnref(common.getDOPSNREF()));
		// The same SNREF gives a different target depending on the layer it is resolved in.
		assertSame(id("ESD.DC"), bv.getLinkTargetBySnref(common.getDOPSNREF()));
		assertSame(id("ESD.DC"), bv.getLinkTarget(common.getDOPSNREF()));
		assertSame(id("ESD.DC"), bv.getDopForParam(common));
		assertSame(id("PR.DC"), pr.getDopForParam(common));

		SNREF dsB = ((BASEVARIANT) p.getDiagLayerBySN("BV")).getPARENTREFS().getPARENTREFArray(0)
				.getNOTINHERITEDDIAGCOMMS().getNOTINHERITEDDIAGCOMMArray(0).getDIAGCOMMSNREF();
		// PR still sees DS_B, but BV has excluded it, so the SNREF resolves to nothing there.
		assertSame(id("PR.DS_B"), pr.getLinkTargetBySnref(dsB));
		assertNull(bv.getLinkTargetBySnref(dsB));
		SNREF v2 = ((ECUVARIANT) p.getDiagLayerBySN("EV")).getPARENTREFS().getPARENTREFArray(0)
				.getNOTINHERITEDVARIABLES().getNOTINHERITEDVARIABLEArray(0).getDIAGVARIABLESNREF();
		// V2 is visible in BV, where it is defined, and not in EV, which excludes it.
		assertSame(id("BV.V2"), bv.getLinkTarget(v2));
		assertNull(ev.getLinkTarget(v2));

		// TXT refers to its DOP by ODXLINK ID, so every layer gets the same target.
		VALUE txt = (VALUE) rs.getPARAMS().getPARAMArray(1);
		assertSame(id("PR.DSTR"), ev.getDopForParam(txt));
		assertSame(id("PR.DSTR"), ev.getLinkTarget(txt.getDOPREF()));
		assertSame(id("PR.DSTR"), ev.getLinkTargetByOdxlink(txt.getDOPREF()));
		assertNull(ev.getDopForParam(rs.getPARAMS().getPARAMArray(0)), "CODED-CONST has no DOP");
	}

	@Test
	void objectsUsedByFollowReferences() throws Exception {
		XmlObject ds = id("PR.DS_A");
		// The set holds the start object and everything reached from it: request, response, their
		// DOPs and the unit of D16.
		Set<XmlObject> used = pr.getObjectsUsedBy(ds);
		for (String i : List.of("PR.DS_A", "PR.RQ", "PR.RS", "PR.D16", "PR.U", "PR.DSTR", "PR.DC")) {
			assertTrue(used.contains(p.getObjectByID(i)), i);
		}
		// The param elements themselves belong to the set, not just the objects they refer to.
		assertTrue(used.contains(((RESPONSE) id("PR.RS")).getPARAMS().getPARAMArray(2)));
		// Objects that DS_A does not reach are left out.
		assertFalse(used.contains(id("PR.DS_B")));
		assertTrue(bv.getObjectsUsedBy(ds).contains(id("ESD.DC")), "SNREF DOP seen from BV");
		assertTrue(pr.getObjectsUsedBy(id("PR.EDD")).containsAll(List.of(id("PR.EA"), id("PR.EB"))), "inline and referenced ENV-DATA");
		// The list form begins with the start object and holds the same elements as the set.
		List<XmlObject> list = pr.getObjectsUsedByAsList(ds);
		assertSame(ds, list.get(0));
		assertEquals(Set.copyOf(list), used);
	}

	@Test
	void referenceCycleThrows() {
		// S_LOOP's only param refers to S_LOOP again; DS_L reaches that loop through request RQL
		// and its param L without ever returning to DS_L.
		XmlObject loop = id("PR.SL");
		// The walk comes back to its start object, and both the set form and the list form report
		// error code 1.
		assertEquals(1, assertThrows(CoReferenceCycleException.class, () -> pr.getObjectsUsedBy(loop)).getErrorcode());
		assertEquals(1, assertThrows(CoReferenceCycleException.class, () -> pr.getObjectsUsedByAsList(loop)).getErrorcode());
		// a cycle that does not pass the start object ends at the depth limit
		assertEquals(2, assertThrows(CoReferenceCycleException.class,
				() -> pr.getObjectsUsedBy(id("PR.DS_L"))).getErrorcode());
	}

	@Test
	void bitLengthsOfParams() throws Exception {
		// SID 8 bit at byte 0, 16 bit at byte 1, then 4 bit reserved: 28 bits, rounded to 32
		PARAMS rq = ((odx201.REQUEST) id("PR.RQ")).getPARAMS();
		assertEquals(32, pr.getBitLength(rq));
		// All three params have a fixed length, so the minimum, the maximum and getBitLength
		// agree.
		assertEquals(32, pr.getBitLengthMin(rq));
		assertEquals(32, pr.getBitLengthMax(rq));
		// SID, 2..10 byte field at byte 1, then D_COMMON by SNREF (16 bit in PR, 8 bit via ESD in BV)
		PARAMS rs = ((RESPONSE) id("PR.RS")).getPARAMS();
		// getBitLength returns -1 because the minimum and maximum differ.
		assertEquals(-1, pr.getBitLength(rs));
		// 8 + 16 + 16 = 40 with the shortest field, and 8 + 80 + 16 = 104 with the longest.
		assertEquals(40, pr.getBitLengthMin(rs));
		assertEquals(104, pr.getBitLengthMax(rs));
		// Seen from BV, D_COMMON has 8 bits: 8 + 16 + 8 = 32 and 8 + 80 + 8 = 96.
		assertEquals(32, bv.getBitLengthMin(rs));
		assertEquals(96, bv.getBitLengthMax(rs));
		PARAM res = rq.getPARAMArray(2);
		// A single PARAM can be measured as well, giving the 4 bits of RES.
		assertEquals(4, pr.getBitLengthMin(res));
		// a param of open length (0,-1) at byte 1, then 8 bits: the end stays open
		PARAMS open = ((STRUCTURE) id("PR.SO")).getPARAMS();
		assertEquals(-1, pr.getBitLength(open));
		// 8 bits up to byte 1, 0 for the open field, and 8 reserved bits give 16.
		assertEquals(16, pr.getBitLengthMin(open));
		assertEquals(-1, pr.getBitLengthMax(open));
		// a DYNAMIC param has no position; it follows an 8-bit param with open length
		PARAMS dyn = ((STRUCTURE) id("PR.SD")).getPARAMS();
		// Only RES8 counts toward the minimum; the DYNAMIC param leaves the maximum open.
		assertEquals(8, pr.getBitLengthMin(dyn));
		assertEquals(-1, pr.getBitLengthMax(dyn));
		// ENV-DATA-DESC: the 16-bit ALL-VALUE data comes first, then data of open length or of 16 bits
		PARAMS env = ((STRUCTURE) id("PR.SE")).getPARAMS();
		assertEquals(16, pr.getBitLengthMin(env.getPARAMArray(0)));
		assertEquals(-1, pr.getBitLengthMax(env.getPARAMArray(0)));
		// only an ALL-VALUE data of 16 bits
		assertEquals(16, pr.getBitLengthMin(env.getPARAMArray(1)));
		// END-OF-PDU-FIELD of one or two such ENV-DATA-DESC items
		assertEquals(16, pr.getBitLengthMin(env.getPARAMArray(2)));
		// One item is the minimum, and the item's own open length leaves the maximum open.
		assertEquals(-1, pr.getBitLengthMax(env.getPARAMArray(2)));
		// ALL-VALUE data of open length, then 16 bits
		assertEquals(16, pr.getBitLengthMin(env.getPARAMArray(3)));
		assertEquals(-1, pr.getBitLengthMax(env.getPARAMArray(3)));
		// TABLE and MUX (at byte 2) with one open and one 16-bit structure
		assertEquals(16, pr.getBitLengthMin(env.getPARAMArray(4)));
		assertEquals(-1, pr.getBitLengthMax(env.getPARAMArray(4)));
		// The 16 bits up to the MUX's byte position 2, plus the 16-bit minimum of either case
		// structure, give 32.
		assertEquals(32, pr.getBitLengthMin(env.getPARAMArray(5)));
		assertEquals(-1, pr.getBitLengthMax(env.getPARAMArray(5)));
	}
}
