/*
 * Checks Intervals and Interval: building ranges from COMPU-SCALE limits and a coded type,
 * subtracting ranges or single values, and testing whether one interval contains another, for
 * integer, floating and byte-field types. Results are turned into strings such as [0,2] or
 * (1.5,10.0], so whole result sets can be compared as sets of strings; null in such a string marks
 * an unbounded end. For a string type, createRange gives null, subtractRange an empty set and
 * contains false, while the Interval constructor throws.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import odx201.COMPUSCALE;
import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.MINMAXLENGTHTYPE;
import odx201.STANDARDLENGTHTYPE;

import org.apache.xmlbeans.XmlOptions;
import org.junit.jupiter.api.Test;

class IntervalsTest {
	static final XmlOptions OPTS = new XmlOptions().setLoadReplaceDocumentElement(null);
	/**
	 * Short names for the three base types the tests switch between.
	 */
	static final DATATYPE.Enum U = DATATYPE.A_UINT_32, F = DATATYPE.A_FLOAT_64, B = DATATYPE.A_BYTEFIELD;

	/** Scale holding the two limits (each "" for none). */
	static COMPUSCALE scale(String lower, String upper) throws Exception {
		// Both limits go inside one wrapper element, so either may be an empty string.
		return COMPUSCALE.Factory.parse("<S>" + lower + upper + "</S>", OPTS);
	}

	/**
	 * enc is a raw attribute string with a leading space, or empty for none; the bit length is
	 * fixed at 8.
	 */
	static DIAGCODEDTYPE coded(String type, String enc) throws Exception {
		return STANDARDLENGTHTYPE.Factory.parse("<T BASE-DATA-TYPE=\"" + type + "\"" + enc + "><BIT-LENGTH>8</BIT-LENGTH></T>", OPTS);
	}

	/**
	 * A limit missing from the scale reaches createRange as null.
	 */
	static Interval range(String lower, String upper, DIAGCODEDTYPE dct, DATATYPE.Enum type) throws Exception {
		COMPUSCALE s = scale(lower, upper);
		return Intervals.createRange(s.getLOWERLIMIT(), s.getUPPERLIMIT(), dct, type);
	}

	static String str(Interval i) {
		// Brackets mark closed ends and parentheses open ones.
		return (i.isLowerClosed() ? "[" : "(") + i.getLower() + "," + i.getUpper() + (i.isUpperClosed() ? "]" : ")");
	}

	static Set<String> str(Set<Interval> s) {
		return s.stream().map(IntervalsTest::str).collect(Collectors.toSet());
	}

	@Test
	void rangeFromLimitsMinusInterval() throws Exception {
		// subtractFromRanges changes the set in place, so the same set carries its results from
		// one step to the next.
		Set<Interval> set = new HashSet<>();
		set.add(range("<LOWER-LIMIT>0</LOWER-LIMIT>", "<UPPER-LIMIT>10</UPPER-LIMIT>", coded("A_UINT32", ""), U));
		// [0,10] minus [3,5]: integer ends step to 2 and 6.
		Intervals.subtractFromRanges(set, new Interval(3L, true, 5L, true), U);
		assertEquals(Set.of("[0,2]", "[6,10]"), str(set));
		// A single value removes just that point, so [6,10] becomes [7,10].
		Intervals.subtractFromRanges(set, (Object)6L, U);
		assertEquals(Set.of("[0,2]", "[7,10]"), str(set));
		// [1,8] overlaps both pieces, trimming [0,2] to [0,0] and [7,10] to [9,10].
		Intervals.subtractFromRanges(set, new Interval(1L, true, 8L, true), U);
		assertEquals(Set.of("[0,0]", "[9,10]"), str(set));
	}

	@Test
	void createRangeFromLimitsAndCodedType() throws Exception {
		DIAGCODEDTYPE u8 = coded("A_UINT32", "");
		// open integer limits step one unit inward
		assertEquals("[1,9]", str(range("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">0</LOWER-LIMIT>",
				"<UPPER-LIMIT INTERVAL-TYPE=\"OPEN\">10</UPPER-LIMIT>", u8, U)));
		// missing or infinite limits take the range of the coded type
		assertEquals("[0,255]", str(range("", "<UPPER-LIMIT INTERVAL-TYPE=\"INFINITE\"/>", u8, U)));
		// With no lower limit, the 8-bit two's complement minimum -128 is used.
		assertEquals("[-128,5]", str(range("", "<UPPER-LIMIT>5</UPPER-LIMIT>", coded("A_INT32", " BASE-TYPE-ENCODING=\"2C\""), DATATYPE.A_INT_32)));
		DIAGCODEDTYPE noLength = MINMAXLENGTHTYPE.Factory.parse("<T BASE-DATA-TYPE=\"A_UINT32\" TERMINATION=\"ZERO\"><MIN-LENGTH>1</MIN-LENGTH></T>", OPTS);
		// For this coded type without a bit length, the missing lower end is expected to stay
		// unbounded.
		assertEquals("[null,3]", str(range("", "<UPPER-LIMIT>3</UPPER-LIMIT>", noLength, U)));
		// byte dumps are hexadecimal
		assertEquals("[10,254]", str(range("<LOWER-LIMIT>0A</LOWER-LIMIT>", "<UPPER-LIMIT INTERVAL-TYPE=\"OPEN\">FF</UPPER-LIMIT>", coded("A_BYTEFIELD", ""), B)));
		// With no limits, the largest BCD-P byte 0x99 is used, printed in decimal as 153.
		assertEquals("[0,153]", str(range("", "", coded("A_BYTEFIELD", " BASE-TYPE-ENCODING=\"BCD-P\""), B)));
		// floating limits keep their openness
		assertEquals("(1.5," + Double.MAX_VALUE + "]", str(range("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">1.5</LOWER-LIMIT>", "", null, F)));
		// A_FLOAT32 uses -Float.MAX_VALUE widened to double.
		assertEquals("[" + (double)-Float.MAX_VALUE + ",2.0)", str(range("", "<UPPER-LIMIT INTERVAL-TYPE=\"OPEN\">2</UPPER-LIMIT>", null, DATATYPE.A_FLOAT_32)));
		assertNull(range("", "", u8, DATATYPE.A_ASCIISTRING));
	}

	/**
	 * Runs subtractRange and turns the resulting pieces into strings.
	 */
	static Set<String> minus(Interval r, Interval ex, DATATYPE.Enum t) {
		return str(Intervals.subtractRange(r, ex, t));
	}

	@Test
	void subtractRangeIntegers() {
		Interval r = new Interval(0L, true, 10L, true);
		assertEquals(Set.of("[0,2]", "[6,10]"), minus(r, new Interval(3L, true, 5L, true), U));
		// Subtracting the open interval (3,5) keeps 3 and 5 in the pieces.
		assertEquals(Set.of("[0,3]", "[5,10]"), minus(r, new Interval(3L, false, 5L, false), U));
		assertEquals(Set.of("[4,10]"), minus(r, new Interval(-5L, true, 3L, true), U));
		// An excluded interval without an upper bound cuts off everything from 10 upward.
		assertEquals(Set.of("[0,9]"), minus(r, new Interval(10L, true, null, true), U));
		assertEquals(Set.of(), minus(r, new Interval(0L, true, 10L, true), U));
		// no overlap: r itself comes back
		Set<Interval> same = Intervals.subtractRange(r, new Interval(10L, false, 20L, true), U);
		assertSame(r, same.iterator().next());
		// Unbounded ends survive on both sides of the removed part.
		assertEquals(Set.of("[null,2]", "[6,null]"), minus(new Interval(null, true, null, true), new Interval(3L, true, 5L, true), U));
		assertEquals(Set.of(), minus(r, new Interval(3L, true, 5L, true), DATATYPE.A_ASCIISTRING));
	}

	@Test
	void subtractRangeFloatsAndDumps() {
		Interval r = new Interval(0.0, true, 10.0, true);
		// Floats have no next value, so the closed ends of the excluded part become open ends in
		// the result.
		assertEquals(Set.of("[0.0,3.0)", "(5.0,10.0]"), minus(r, new Interval(3.0, true, 5.0, true), F));
		// The open ends of the excluded part stay in the pieces as closed ends.
		assertEquals(Set.of("[0.0,3.0]", "[5.0,10.0]"), minus(r, new Interval(3.0, false, 5.0, false), F));
		// The overlap is the single point 10, so only the upper end of r turns open.
		assertEquals(Set.of("[0.0,10.0)"), minus(r, new Interval(10.0, true, 20.0, true), F));
		// (10,20] does not touch r, so r comes back unchanged.
		assertEquals(Set.of(str(r)), minus(r, new Interval(10.0, false, 20.0, true), F));
		Interval d = new Interval(BigInteger.ZERO, true, BigInteger.valueOf(255), true);
		// Byte-field values are BigIntegers and step by one, like integers.
		assertEquals(Set.of("[0,15]", "[32,255]"), minus(d, new Interval(BigInteger.valueOf(16), true, BigInteger.valueOf(31), true), B));
	}

	@Test
	void containsWholeInterval() {
		Interval r = new Interval(0L, true, 10L, true);
		// At a shared end, the inner interval may be more open than the outer one.
		assertTrue(Intervals.contains(r, new Interval(0L, false, 10L, true), U));
		// The reverse fails, because 0 lies in the inner interval but not in the outer one.
		assertFalse(Intervals.contains(new Interval(0L, false, 10L, true), new Interval(0L, true, 5L, true), U));
		assertFalse(Intervals.contains(r, new Interval(5L, true, 11L, true), U));
		// An unbounded end never fits inside a bounded interval.
		assertFalse(Intervals.contains(r, new Interval(5L, true, null, true), U));
		assertTrue(Intervals.contains(new Interval(null, true, null, true), new Interval(-5L, true, 5L, true), U));
		// For floats the ends count: 10.0 lies outside [0,10).
		assertFalse(Intervals.contains(new Interval(0.0, true, 10.0, false), new Interval(0.0, true, 10.0, true), F));
		assertTrue(Intervals.contains(new Interval(0.0, true, 10.0, true), new Interval(0.0, true, 10.0, false), F));
		assertFalse(Intervals.contains(r, r, DATATYPE.A_ASCIISTRING));
	}

	@Test
	void limitEndsContainValues() throws Exception {
		// Reuses the 8-bit unsigned type from DataTypeInfoTest.
		DataTypeInfo u8 = DataTypeInfoTest.info("A_UINT32", 8, null);
		COMPUSCALE s = scale("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">0</LOWER-LIMIT>", "<UPPER-LIMIT>10</UPPER-LIMIT>");
		// The boolean tells the constructor whether the limit is the upper end (true) or the lower
		// end (false).
		Interval lo = new Interval(s.getLOWERLIMIT(), u8, false), up = new Interval(s.getUPPERLIMIT(), u8, true);
		assertFalse(lo.contains(0));
		// Values are compared as numbers, so a fraction just above the open end 0 is inside.
		assertTrue(lo.contains(0.5));
		assertTrue(up.contains(10));
		assertFalse(up.contains(10.5));
		// a missing or infinite limit is the end of the type's range
		Interval open = new Interval(null, u8, true);
		// With no limit, the upper end becomes the type maximum 255.
		assertTrue(open.contains(255));
		assertFalse(open.contains(256));
		// An INFINITE limit ignores its text 5 and takes the type minimum 0.
		assertTrue(new Interval(scale("<LOWER-LIMIT INTERVAL-TYPE=\"INFINITE\">5</LOWER-LIMIT>", "").getLOWERLIMIT(), u8, false).contains(0));
		// equal ends need both to be closed; the lower end must not lie above the upper one
		COMPUSCALE p = scale("<LOWER-LIMIT>5</LOWER-LIMIT>", "<UPPER-LIMIT>5</UPPER-LIMIT>");
		// Both ends are closed at 5, so no exception is raised.
		Interval.checkValidInterval(new Interval(p.getLOWERLIMIT(), u8, false), new Interval(p.getUPPERLIMIT(), u8, true));
		COMPUSCALE q = scale("<LOWER-LIMIT INTERVAL-TYPE=\"OPEN\">5</LOWER-LIMIT>", "<UPPER-LIMIT>5</UPPER-LIMIT>");
		assertThrows(CalculationException.class, () -> Interval.checkValidInterval(new Interval(q.getLOWERLIMIT(), u8, false), new Interval(q.getUPPERLIMIT(), u8, true)));
		// A lower end of 5 above an upper end of 0 is rejected.
		assertThrows(CalculationException.class, () -> Interval.checkValidInterval(new Interval(p.getLOWERLIMIT(), u8, false), new Interval(s.getLOWERLIMIT(), u8, true)));
		// 300 lies outside the 8-bit range, so construction fails while the limit is parsed.
		assertThrows(NumberFormatException.class, () -> new Interval(scale("<LOWER-LIMIT>300</LOWER-LIMIT>", "").getLOWERLIMIT(), u8, false));
		// A string type has no range, so even a missing limit cannot be built.
		assertThrows(IllegalArgumentException.class, () -> new Interval(null, DataTypeInfoTest.info("A_ASCIISTRING", 8, null), false));
	}
}
