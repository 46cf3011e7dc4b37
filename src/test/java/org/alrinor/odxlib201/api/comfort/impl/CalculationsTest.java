/*
 * Exercises the static conversions of Calculations. calculate turns a coded value given as text
 * into a physical CValue, and calculateReverse turns a physical value back, both driven by the
 * COMPU-METHOD of a DATA-OBJECT-PROP. Each test builds the DOP as ODX text with small string
 * helpers and parses it with XMLBeans, so every fragment must fit the odx201 schema. The tests
 * cover each compu category, choosing a scale by its limits, default values, formatting with radix
 * and precision, and the coded value of constant params. Failures are expected as
 * CalculationException unless a test names another exception type.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import static org.alrinor.odxlib201.api.comfort.impl.Calculations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.torvatec.odxchecker.checker201.IOdxDataStorage;

import odx201.DATAOBJECTPROP;
import odx201.PARAM;
import odx201.PARAMS;
import odx201.RADIX;

import org.apache.xmlbeans.XmlOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CalculationsTest {
	/**
	 * Namespace declaration added to elements that carry xsi:type, so the attribute can be
	 * resolved when the fragment is parsed on its own.
	 */
	static final String XSI = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
	/** The root element of a parsed text only wraps the content of the object. */
	static final XmlOptions OPTS = new XmlOptions().setLoadReplaceDocumentElement(null);

	/**
	 * The 8-bit length is the reason a coded 256 is rejected in the IDENTICAL test.
	 */
	static String coded(String type) {
		return "<DIAG-CODED-TYPE xsi:type=\"STANDARD-LENGTH-TYPE\" BASE-DATA-TYPE=\"" + type + "\" " + XSI
				+ "><BIT-LENGTH>8</BIT-LENGTH></DIAG-CODED-TYPE>";
	}

	/** ODX text of a DOP with an 8-bit coded type and an optional COMPU-INTERNAL-TO-PHYS. */
	static String dopXml(String category, String codedType, String phys, String itp) {
		return "<DATA-OBJECT-PROP ID=\"d1\"><SHORT-NAME>D</SHORT-NAME><COMPU-METHOD><CATEGORY>" + category + "</CATEGORY>"
				+ (itp == null ? "" : "<COMPU-INTERNAL-TO-PHYS>" + itp + "</COMPU-INTERNAL-TO-PHYS>") + "</COMPU-METHOD>"
				+ coded(codedType) + "<PHYSICAL-TYPE BASE-DATA-TYPE=\"" + phys + "\"/></DATA-OBJECT-PROP>";
	}

	/**
	 * Every DOP in this class is built from text through this single parse call with OPTS.
	 */
	static DATAOBJECTPROP parse(String xml) throws Exception {
		return DATAOBJECTPROP.Factory.parse(xml, OPTS);
	}

	static DATAOBJECTPROP dop(String category, String codedType, String phys, String itp) throws Exception {
		return parse(dopXml(category, codedType, phys, itp));
	}

	/** The DOP with its COMPU-INTERNAL-TO-PHYS turned into COMPU-PHYS-TO-INTERNAL. */
	static DATAOBJECTPROP p2i(String dopXml) throws Exception {
		// The plain text replace rewrites both the opening and the closing tag, because only those
		// tags contain INTERNAL-TO-PHYS.
		return parse(dopXml.replace("INTERNAL-TO-PHYS", "PHYS-TO-INTERNAL"));
	}

	/**
	 * lower and upper are raw XML inserted as given, and an empty string leaves that limit out; a
	 * null den leaves out the COMPU-DENOMINATOR.
	 */
	static String rat(String lower, String upper, String num, String den) {
		return "<COMPU-SCALE>" + lower + upper + "<COMPU-RATIONAL-COEFFS><COMPU-NUMERATOR>" + num + "</COMPU-NUMERATOR>"
				+ (den == null ? "" : "<COMPU-DENOMINATOR>" + den + "</COMPU-DENOMINATOR>") + "</COMPU-RATIONAL-COEFFS></COMPU-SCALE>";
	}

	static String scales(String s) {
		return "<COMPU-SCALES>" + s + "</COMPU-SCALES>";
	}

	/** 200 scales, more than a byte counts, made from their index. */
	static String many(IntFunction<String> scale) {
		// The scale for index i comes from the function, so the indices run from 0 to 199.
		return scales(IntStream.range(0, 200).mapToObj(scale).collect(Collectors.joining()));
	}

	/**
	 * Shorthand for the expected CalculationException, used by most negative cases.
	 */
	static void fails(Executable e) {
		assertThrows(CalculationException.class, e);
	}

	@Test
	void linearConvertsBothWays() throws Exception {
		// phys = (-40 + 0.5 * x) / 2
		DATAOBJECTPROP d = dop("LINEAR", "A_UINT32", "A_FLOAT64", scales(rat("", "", "<V>-40</V><V>0.5</V>", "<V>2</V>")));
		// (-40 + 0.5 * 100) / 2 = 10 / 2 = 5.
		assertEquals(5.0, calculate("100", d).getFloat64Value());
		// The inverse solves the same formula: (2 * 5 + 40) / 0.5 = 100.
		assertEquals(100, calculateReverse("5", d).getUint32Value());
		// integer calculation: (1 + 3 * 4) / 2 = 6.5 is truncated to 6
		DATAOBJECTPROP i = dop("LINEAR", "A_UINT32", "A_UINT32", scales(rat("", "", "<V>1</V><V>3</V>", "<V>2</V>")));
		assertEquals(6, calculate("4", i).getUint32Value());
		// a FLOAT32 side makes the calculation floating: 0.5 * 3
		assertEquals(1.5f, calculate("3", dop("LINEAR", "A_UINT32", "A_FLOAT32", scales(rat("", "", "<V>0</V><V>0.5</V>", null)))).getFloat32Value());
		// signed integers: -5 + 2 * x
		DATAOBJECTPROP s = dop("LINEAR", "A_INT32", "A_INT32", scales(rat("", "", "<V>-5</V><V>2</V>", null)));
		// -5 + 2 * -3 = -11.
		assertEquals(-11, calculate("-3", s).getInt32Value());
		// (-7 + 5) / 2 = -1.
		assertEquals(-1, calculateReverse("-7", s).getInt32Value());
		// falling function 10 - x on [0,10]
		DATAOBJECTPROP f = dop("LINEAR", "A_UINT32", "A_FLOAT64", scales(rat("<LOWER-LIMIT>0</LOWER-LIMIT>", "<UPPER-LIMIT>10</UPPER-LIMIT>", "<V>10</V><V>-1</V>", null)));
		// 10 - x = 3 gives x = 7, which lies inside the limits [0,10].
		assertEquals(7, calculateReverse("3", f).getUint32Value());
		// 10 - x = -1 would need x = 11, which lies outside the upper limit 10.
		fails(() -> calculateReverse("-1", f));
		// a LINEAR method allows only one scale and at most two numerator values
		fails(() -> calculate("4", dop("LINEAR", "A_UINT32", "A_UINT32", scales(rat("", "", "<V>1</V>", null) + rat("", "", "<V>1</V>", null)))));
		fails(() -> calculate("4", dop("LINEAR", "A_UINT32", "A_UINT32", scales(rat("", "", "<V>1</V><V>1</V><V>1</V>", null)))));
		// COMPU-PHYS-TO-INTERNAL x = 4 * phys is evaluated in reverse and inverted forward
		DATAOBJECTPROP p = p2i(dopXml("LINEAR", "A_UINT32", "A_FLOAT64", scales(rat("", "", "<V>0</V><V>4</V>", null))));
		// The reverse direction evaluates 4 * 5 directly, giving 20.
		assertEquals(20, calculateReverse("5", p).getUint32Value());
		// Forward, the method is inverted: 20 / 4 = 5.
		assertEquals(5.0, calculate("20", p).getFloat64Value());
	}

	@Test
	void identicalCopiesValueAndChecksTypes() throws Exception {
		DATAOBJECTPROP d = dop("IDENTICAL", "A_UINT32", "A_UINT32", null);
		assertEquals(42, calculate("42", d).getUint32Value());
		assertEquals(42, calculateReverse("42", d).getUint32Value());
		// coded value above the 8-bit range
		assertThrows(NumberFormatException.class, () -> calculate("256", d));
		// Two different string types pass IDENTICAL, and the text is copied as it is.
		assertEquals("abc", calculate("abc", dop("IDENTICAL", "A_ASCIISTRING", "A_UNICODE2STRING", null)).getStringValue());
		// The numeric types UINT32 and INT32 do not count as matching for IDENTICAL.
		fails(() -> calculate("1", dop("IDENTICAL", "A_UINT32", "A_INT32", null)));
		// LINEAR does not allow string types
		fails(() -> calculate("1", dop("LINEAR", "A_ASCIISTRING", "A_FLOAT64", null)));
	}

	/**
	 * Two scales: x on [0,100), which is open at 100, and 2 * x on [100,200].
	 */
	static final String SCALE_LINEAR = rat("<LOWER-LIMIT>0</LOWER-LIMIT>", "<UPPER-LIMIT INTERVAL-TYPE=\"OPEN\">100</UPPER-LIMIT>", "<V>0</V><V>1</V>", null)
			+ rat("<LOWER-LIMIT>100</LOWER-LIMIT>", "<UPPER-LIMIT>200</UPPER-LIMIT>", "<V>0</V><V>2</V>", null);

	@Test
	void scaleLinearPicksScaleByLimits() throws Exception {
		DATAOBJECTPROP d = dop("SCALE-LINEAR", "A_UINT32", "A_FLOAT64", scales(SCALE_LINEAR));
		assertEquals(50.0, calculate("50", d).getFloat64Value());
		// 100 is outside the open upper end of the first scale
		assertEquals(200.0, calculate("100", d).getFloat64Value());
		// 50 lies in the range 0..100 that the first scale maps onto, so x = 50.
		assertEquals(50, calculateReverse("50", d).getUint32Value());
		// 300 lies outside the first scale's range, and in the second scale 2 * x = 300 gives x =
		// 150.
		assertEquals(150, calculateReverse("300", d).getUint32Value());
		// a constant scale is inverted by its COMPU-INVERSE-VALUE or its closed lower limit
		DATAOBJECTPROP c = dop("SCALE-LINEAR", "A_UINT32", "A_FLOAT64", scales(
				rat("<LOWER-LIMIT>0</LOWER-LIMIT>", "<UPPER-LIMIT>9</UPPER-LIMIT>", "<V>0</V><V>1</V>", null)
				+ rat("<LOWER-LIMIT>20</LOWER-LIMIT>", "<UPPER-LIMIT>29</UPPER-LIMIT>", "<V>88</V><V>0</V>", null)
				+ rat("<LOWER-LIMIT>10</LOWER-LIMIT>", "<UPPER-LIMIT>19</UPPER-LIMIT><COMPU-INVERSE-VALUE><V>15</V></COMPU-INVERSE-VALUE>", "<V>99</V>", null)));
		// 12 falls in the third listed scale [10,19], so scales are matched by their limits and
		// not by the order they are listed in.
		assertEquals(99.0, calculate("12", c).getFloat64Value());
		// The constant 99 comes back as its COMPU-INVERSE-VALUE 15.
		assertEquals(15, calculateReverse("99", c).getUint32Value());
		// The constant scale 88 has no inverse value, so its closed lower limit 20 is returned.
		assertEquals(20, calculateReverse("88", c).getUint32Value());
		// 9 goes through the identity scale [0,9].
		assertEquals(9, calculateReverse("9", c).getUint32Value());
		// a constant scale whose constant is not y gives way to the next scale
		DATAOBJECTPROP k = dop("SCALE-LINEAR", "A_UINT32", "A_FLOAT64", scales(
				rat("<LOWER-LIMIT>0</LOWER-LIMIT>", "<UPPER-LIMIT>9</UPPER-LIMIT>", "<V>0</V><V>1</V>", null)
				+ rat("<LOWER-LIMIT>10</LOWER-LIMIT>", "<UPPER-LIMIT>20</UPPER-LIMIT><COMPU-INVERSE-VALUE><V>15</V></COMPU-INVERSE-VALUE>", "<V>10</V>", null)
				+ rat("<LOWER-LIMIT>21</LOWER-LIMIT>", "<UPPER-LIMIT>30</UPPER-LIMIT><COMPU-INVERSE-VALUE><V>25</V></COMPU-INVERSE-VALUE>", "<V>20</V>", null)));
		// x = 10 lies outside the first scale's [0,9], so the constant 10 of the second scale
		// matches and gives its inverse value 15.
		assertEquals(15, calculateReverse("10", k).getUint32Value());
		// The second scale's constant 10 differs from 20, so the third scale answers with 25.
		assertEquals(25, calculateReverse("20", k).getUint32Value());
		// No scale yields 40 and there is no default, so the reverse fails.
		fails(() -> calculateReverse("40", k));
		DATAOBJECTPROP m = dop("SCALE-LINEAR", "A_UINT32", "A_FLOAT64", many(i -> rat("<LOWER-LIMIT>" + i + "</LOWER-LIMIT>",
				"<UPPER-LIMIT INTERVAL-TYPE=\"OPEN\">" + (i + 1) + "</UPPER-LIMIT>", "<V>0</V><V>2</V>", null)));
		// 150 falls in the scale [150,151), and 2 * 150 = 300.
		assertEquals(300.0, calculate("150", m).getFloat64Value());
		assertEquals(150, calculateReverse("300", m).getUint32Value());
	}

	@Test
	void valueOutsideScales() throws Exception {
		DATAOBJECTPROP withDefault = dop("SCALE-LINEAR", "A_UINT32", "A_FLOAT64",
				scales(SCALE_LINEAR) + "<COMPU-DEFAULT-VALUE><V>-1</V></COMPU-DEFAULT-VALUE>");
		// 250 is outside both [0,100) and [100,200], so the COMPU-DEFAULT-VALUE -1 is returned.
		assertEquals(-1.0, calculate("250", withDefault).getFloat64Value());
		// 500 = 2 * 250 lies beyond the mapped range 200..400 of the second scale
		fails(() -> calculateReverse("500", withDefault));
		DATAOBJECTPROP noDefault = dop("SCALE-LINEAR", "A_UINT32", "A_FLOAT64", scales(SCALE_LINEAR));
		// Without a default value, an input outside every scale fails.
		fails(() -> calculate("250", noDefault));
	}

	/**
	 * A text table scale whose COMPU-CONST holds the text VT; inverse is raw XML and may be empty.
	 */
	static String tt(String lower, String upper, String inverse, String vt) {
		return "<COMPU-SCALE>" + lower + upper + inverse + "<COMPU-CONST><VT>" + vt + "</VT></COMPU-CONST></COMPU-SCALE>";
	}

	@Test
	void textTableLooksUpTextAndInverse() throws Exception {
		DATAOBJECTPROP d = dop("TEXTTABLE", "A_UINT32", "A_UNICODE2STRING", scales(
				tt("<LOWER-LIMIT>0</LOWER-LIMIT>", "<UPPER-LIMIT>0</UPPER-LIMIT>", "", "off")
				+ tt("<LOWER-LIMIT>1</LOWER-LIMIT>", "<UPPER-LIMIT>1</UPPER-LIMIT>", "", "on")
				+ tt("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">1</LOWER-LIMIT>", "<UPPER-LIMIT>5</UPPER-LIMIT>",
						"<COMPU-INVERSE-VALUE><V>3</V></COMPU-INVERSE-VALUE>", "mid")
				+ tt("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">5</LOWER-LIMIT>", "<UPPER-LIMIT>9</UPPER-LIMIT>", "", "high"))
				+ "<COMPU-DEFAULT-VALUE><VT>invalid</VT></COMPU-DEFAULT-VALUE>");
		assertEquals("off", calculate("0", d).getStringValue());
		assertEquals("on", calculate("1", d).getStringValue());
		// 5 is inside (1,5] because the upper limit is closed.
		assertEquals("mid", calculate("5", d).getStringValue());
		// 10 is beyond every scale, so the default text is returned.
		assertEquals("invalid", calculate("10", d).getStringValue());
		// "on" has no inverse value, and its closed lower limit 1 is returned.
		assertEquals(1, calculateReverse("on", d).getUint32Value());
		// "mid" has an open lower limit, so its COMPU-INVERSE-VALUE 3 is used.
		assertEquals(3, calculateReverse("mid", d).getUint32Value());
		// an open lower limit without inverse value cannot be inverted
		fails(() -> calculateReverse("high", d));
		// An unknown text fails in reverse even though a default text exists.
		fails(() -> calculateReverse("unknown", d));
		// COMPU-PHYS-TO-INTERNAL looks up the text in reverse and the constant forward
		DATAOBJECTPROP p = p2i(dopXml("TEXTTABLE", "A_UINT32", "A_UNICODE2STRING", scales(
				"<COMPU-SCALE><LOWER-LIMIT>on</LOWER-LIMIT><COMPU-CONST><V>1</V></COMPU-CONST></COMPU-SCALE>")));
		// The lower limit holds the text and the constant V holds the internal value.
		assertEquals(1, calculateReverse("on", p).getUint32Value());
		assertEquals("on", calculate("1", p).getStringValue());
		DATAOBJECTPROP m = dop("TEXTTABLE", "A_UINT32", "A_UNICODE2STRING", many(i -> tt("<LOWER-LIMIT>" + i + "</LOWER-LIMIT>", "<UPPER-LIMIT>" + i + "</UPPER-LIMIT>", "", "t" + i)));
		// The lookup still finds the right entry among 200 scales, t0 to t199.
		assertEquals("t150", calculate("150", m).getStringValue());
		assertEquals(150, calculateReverse("t150", m).getUint32Value());
	}

	@Test
	void textTableMatchesBytefieldsAsHexAndStringsAsText() throws Exception {
		DATAOBJECTPROP b = dop("TEXTTABLE", "A_BYTEFIELD", "A_UNICODE2STRING", scales(
				tt("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">0A</LOWER-LIMIT>", "<UPPER-LIMIT>0F</UPPER-LIMIT>", "", "x"))
				+ "<COMPU-DEFAULT-VALUE><VT>none</VT></COMPU-DEFAULT-VALUE>");
		// Bytefield limits are compared as hex numbers, and 0F sits at the closed upper end of
		// (0A,0F].
		assertEquals("x", calculate("0F", b).getStringValue());
		// The open lower limit excludes 0A itself, so the default text is used.
		assertEquals("none", calculate("0A", b).getStringValue());
		DATAOBJECTPROP s = dop("TEXTTABLE", "A_ASCIISTRING", "A_UNICODE2STRING", scales(
				tt("<LOWER-LIMIT>AB</LOWER-LIMIT>", "", "", "y")));
		assertEquals("y", calculate("AB", s).getStringValue());
		// "ab" sorts after "AB" but is not matched, so a string scale with only a lower limit
		// matches just that text, with case counted.
		fails(() -> calculate("ab", s));
	}

	/**
	 * One interpolation point: x in LOWER-LIMIT and y in the constant V.
	 */
	static String pt(String x, String y) {
		return "<COMPU-SCALE><LOWER-LIMIT>" + x + "</LOWER-LIMIT><COMPU-CONST><V>" + y + "</V></COMPU-CONST></COMPU-SCALE>";
	}

	@Test
	void tabIntpInterpolatesBothWays() throws Exception {
		DATAOBJECTPROP d = dop("TAB-INTP", "A_UINT32", "A_FLOAT64", scales(pt("0", "0") + pt("10", "100") + pt("20", "300")));
		// Halfway between (0,0) and (10,100) gives 50.
		assertEquals(50.0, calculate("5", d).getFloat64Value());
		// 100 + (300 - 100) * (15 - 10) / 10 = 200.
		assertEquals(200.0, calculate("15", d).getFloat64Value());
		assertEquals(5, calculateReverse("50", d).getUint32Value());
		// Reverse interpolation on the same segment: 100 + 200 * 5 / 10 = 200 means x = 15.
		assertEquals(15, calculateReverse("200", d).getUint32Value());
		// 25 is past the last point x = 20, and no extrapolation takes place.
		fails(() -> calculate("25", d));
		// 301 is above the largest y, 300.
		fails(() -> calculateReverse("301", d));
		// COMPU-PHYS-TO-INTERNAL points (phys, x) are interpolated in reverse and inverted forward
		DATAOBJECTPROP p = p2i(dopXml("TAB-INTP", "A_UINT32", "A_FLOAT64", scales(pt("0", "0") + pt("50", "10"))));
		// On (0,0)-(50,10), phys 25 is halfway, giving x = 5.
		assertEquals(5, calculateReverse("25", p).getUint32Value());
		// Forward, the points are inverted: x 5 is halfway from 0 to 10, giving phys 25.
		assertEquals(25.0, calculate("5", p).getFloat64Value());
		DATAOBJECTPROP m = dop("TAB-INTP", "A_UINT32", "A_FLOAT64", many(i -> pt("" + i, "" + 2 * i)));
		// The points are (i, 2 * i), so x 150 gives 300.
		assertEquals(300.0, calculate("150", m).getFloat64Value());
		assertEquals(150, calculateReverse("300", m).getUint32Value());
		// falling x sequence; integer result 50 + 50 * 15 / 20 = 87.5 is truncated
		DATAOBJECTPROP f = dop("TAB-INTP", "A_UINT32", "A_UINT32", scales(pt("20", "50") + pt("0", "100")));
		assertEquals(87, calculate("5", f).getUint32Value());
		// at least two points are needed
		fails(() -> calculate("0", dop("TAB-INTP", "A_UINT32", "A_FLOAT64", scales(pt("0", "0")))));
	}

	/**
	 * Numerator coefficients are listed from the constant term upward, and no denominator is
	 * given.
	 */
	static double atInfinity(String x, String num) throws Exception {
		return calculate(x, dop("RAT-FUNC", "A_FLOAT64", "A_FLOAT64", scales(rat("", "", num, null)))).getFloat64Value();
	}

	@Test
	void ratFuncEvaluatesQuotientOfPolynomials() throws Exception {
		// (1 + x^2) / (1 + x) at x = 3 gives 10 / 4
		String r = scales(rat("", "", "<V>1</V><V>0</V><V>1</V>", "<V>1</V><V>1</V>"));
		DATAOBJECTPROP d = dop("RAT-FUNC", "A_UINT32", "A_FLOAT64", r);
		// (1 + 0 * 3 + 1 * 9) / (1 + 1 * 3) = 10 / 4 = 2.5.
		assertEquals(2.5, calculate("3", d).getFloat64Value());
		// With a UINT32 physical type, 2.5 is truncated to 2.
		assertEquals(2, calculate("3", dop("RAT-FUNC", "A_UINT32", "A_UINT32", r)).getUint32Value());
		// RAT-FUNC has no reverse calculation, so this fails.
		fails(() -> calculateReverse("2.5", d));
		// infinite input: the sign follows the degree and the leading coefficient
		assertEquals(Double.POSITIVE_INFINITY, atInfinity("-Infinity", "<V>5</V><V>0</V><V>3</V>"));
		// 5 + 3 * x has odd degree, so at -Infinity it goes to -Infinity.
		assertEquals(Double.NEGATIVE_INFINITY, atInfinity("-Infinity", "<V>5</V><V>3</V>"));
		// The zero top coefficient does not count toward the degree, so 5 + 0 * x stays 5 instead
		// of becoming 0 * Infinity.
		assertEquals(5.0, atInfinity("Infinity", "<V>5</V><V>0</V>"));
	}

	@Test
	void scaleRatFuncUsesScaleOfValue() throws Exception {
		DATAOBJECTPROP d = dop("SCALE-RAT-FUNC", "A_INT32", "A_FLOAT64", scales(
				rat("<LOWER-LIMIT>-10</LOWER-LIMIT>", "<UPPER-LIMIT>10</UPPER-LIMIT>", "<V>0</V><V>0</V><V>1</V>", null)
				+ rat("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">10</LOWER-LIMIT>", "", "<V>1</V>", "<V>0</V><V>1</V>")));
		// -4 falls in [-10,10] with x * x, giving 16.
		assertEquals(16.0, calculate("-4", d).getFloat64Value());
		// 20 falls in (10, no upper limit) with 1 / (0 + x), giving 1 / 20 = 0.05.
		assertEquals(0.05, calculate("20", d).getFloat64Value());
		// -20 lies below every scale and there is no default.
		fails(() -> calculate("-20", d));
		// SCALE-RAT-FUNC has no reverse calculation either.
		fails(() -> calculateReverse("16", d));
	}

	@Test
	void compuCodeIsNotSupported() throws Exception {
		DATAOBJECTPROP d = dop("COMPUCODE", "A_UINT32", "A_UINT32", null);
		// COMPUCODE fails with its own exception type in both directions, not with
		// CalculationException.
		assertThrows(NotSupportedCompuCategory.class, () -> calculate("1", d));
		assertThrows(NotSupportedCompuCategory.class, () -> calculateReverse("1", d));
	}

	@Test
	void calculateAndFormatUsesRadixAndPrecision() throws Exception {
		// The replace adds DISPLAY-RADIX to PHYSICAL-TYPE, because its self-closing end is the
		// only place followed by the closing DATA-OBJECT-PROP tag.
		String hex = dopXml("IDENTICAL", "A_UINT32", "A_UINT32", null).replace("\"/></DATA", "\" DISPLAY-RADIX=\"HEX\"/></DATA");
		// HEX output is lowercase and has no prefix or padding.
		assertEquals("ff", calculateAndFormat("255", parse(hex)));
		// 7 * 0.1 = 0.7000000000000001 printed with two fraction digits
		String prec = dopXml("LINEAR", "A_UINT32", "A_FLOAT64", scales(rat("", "", "<V>0</V><V>0.1</V>", null)))
				.replace("\"/></DATA", "\"><PRECISION>2</PRECISION></PHYSICAL-TYPE></DATA");
		assertEquals("0.70", calculateAndFormat("7", parse(prec)));
	}

	@Test
	void formatCValueRadixes() throws Exception {
		CValue c = new CValue(CValue.TYPE_UINT32, "255");
		assertEquals("ff", formatCValue(c, RADIX.HEX.intValue(), -1));
		assertEquals("255", formatCValue(c, RADIX.DEC.intValue(), -1));
		assertEquals("11111111", formatCValue(c, RADIX.BIN.intValue(), -1));
		// 255 = 3 * 64 + 7 * 8 + 7, which is 377 in octal.
		assertEquals("377", formatCValue(c, RADIX.OCT.intValue(), -1));
		// signed integers are always decimal, floats use the precision
		assertEquals("-1", formatCValue(new CValue(CValue.TYPE_INT32, "-1"), RADIX.HEX.intValue(), -1));
		// Precision 2 cuts 3.14159 down to 3.14.
		assertEquals("3.14", formatCValue(new CValue(CValue.TYPE_FLOAT64, "3.14159"), RADIX.DEC.intValue(), 2));
	}

	static PARAM param(String type, String body) throws Exception {
		// The PARAM is parsed inside a PARAMS wrapper and element 0 is returned; its XMLBeans
		// class follows the xsi:type attribute.
		return PARAMS.Factory.parse("<PARAMS><PARAM xsi:type=\"" + type + "\" " + XSI + "><SHORT-NAME>P</SHORT-NAME>" + body
				+ "</PARAM></PARAMS>", OPTS).getPARAMArray(0);
	}

	/** Storage whose getElementByID returns found. */
	static IOdxDataStorage storage(Object found) {
		// The ID argument is ignored, so every lookup yields found, and every other method returns
		// null.
		return (IOdxDataStorage)Proxy.newProxyInstance(CalculationsTest.class.getClassLoader(),
				new Class<?>[] { IOdxDataStorage.class }, (o, m, a) -> m.getName().equals("getElementByID") ? found : null);
	}

	@Test
	void codedConstValues() throws Exception {
		// A CODED-CONST takes its value from CODED-VALUE and needs neither the storage nor the
		// third argument.
		CValue c = getCodedConstValue(param("CODED-CONST", "<CODED-VALUE>34</CODED-VALUE>" + coded("A_UINT32")), null, null);
		assertEquals(34, c.getUint32Value());
		// a PHYS-CONST is coded through the referenced DOP: (2 * 5 + 40) / 0.5 = 100
		DATAOBJECTPROP d = dop("LINEAR", "A_UINT32", "A_FLOAT64", scales(rat("", "", "<V>-40</V><V>0.5</V>", "<V>2</V>")));
		PARAM pc = param("PHYS-CONST", "<PHYS-CONSTANT-VALUE>5</PHYS-CONSTANT-VALUE><DOP-REF ID-REF=\"d1\"/>");
		// The PHYS-CONST 5 goes through the DOP returned by the storage, in reverse.
		assertEquals(100, getCodedConstValue(pc, storage(d), null).getUint32Value());
		// When the storage finds no DOP, the coded value cannot be computed.
		fails(() -> getCodedConstValue(pc, storage(null), null));
		// A RESERVED param has no constant, so the result is null instead of an exception.
		assertNull(getCodedConstValue(param("RESERVED", "<BIT-LENGTH>8</BIT-LENGTH>"), null, null));
	}
}
