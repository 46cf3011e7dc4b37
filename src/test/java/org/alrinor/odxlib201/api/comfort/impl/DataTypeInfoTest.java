/*
 * Checks DataTypeInfo, which works out value limits from a type's base data type, encoding and bit
 * length, and validates numbers, text, CValue objects and byte dumps against those limits. The
 * info helper builds STANDARD-LENGTH types from XML snippets, and the tests cover signed and BCD
 * ranges, types without a bit length, value validation and byte-field dump limits.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import odx201.MINMAXLENGTHTYPE;
import odx201.PHYSICALTYPE;
import odx201.STANDARDLENGTHTYPE;

import org.apache.xmlbeans.XmlOptions;
import org.junit.jupiter.api.Test;

class DataTypeInfoTest {
	/**
	 * Replacing the document element lets the root element T of each snippet, whose name does not
	 * matter, be parsed as the type itself.
	 */
	static final XmlOptions OPTS = new XmlOptions().setLoadReplaceDocumentElement(null);

	/** Coded type of the given base type, bit length and encoding (null: none given). */
	static DataTypeInfo info(String type, int bits, String encoding) throws Exception {
		// A null encoding leaves out the BASE-TYPE-ENCODING attribute entirely.
		return new DataTypeInfo(STANDARDLENGTHTYPE.Factory.parse("<T BASE-DATA-TYPE=\"" + type + "\""
				+ (encoding == null ? "" : " BASE-TYPE-ENCODING=\"" + encoding + "\"") + "><BIT-LENGTH>" + bits + "</BIT-LENGTH></T>", OPTS));
	}

	@Test
	void integerRangesFollowEncodingAndBitLength() throws Exception {
		// two's complement reaches one further down than one's complement and sign-magnitude
		assertEquals(-128, info("A_INT32", 8, "2C").getMinValue());
		assertEquals(-127, info("A_INT32", 8, "1C").getMinValue());
		assertEquals(-127, info("A_INT32", 8, "SM").getMinValue());
		assertEquals(127, info("A_INT32", 8, "SM").getMaxValue());
		// Limits come back as doubles, so 32-bit two's complement gives -2^31 exactly.
		assertEquals(-2147483648.0, info("A_INT32", 32, "2C").getMinValue());
		assertEquals(255, info("A_UINT32", 8, null).getMaxValue());
		// BCD-P: one digit per 4 bits, leftover bits a binary part; BCD-UP: one digit per byte
		assertEquals(999, info("A_UINT32", 12, "BCD-P").getMaxValue());
		// 10 bits give two digits, 99, and the two leftover bits form a leading 0..3, so the
		// maximum is 399.
		assertEquals(399, info("A_UINT32", 10, "BCD-P").getMaxValue());
		// 40 bits would hold ten digits, but the result is capped at the A_UINT32 maximum 2^32-1.
		assertEquals(4294967295.0, info("A_UINT32", 40, "BCD-P").getMaxValue());
		assertEquals(99, info("A_UINT32", 12, "BCD-UP").getMaxValue());
		// 10 bits give one whole byte, one digit 9, and two leftover bits, a leading 0..3, so the
		// maximum is 39.
		assertEquals(39, info("A_UINT32", 10, "BCD-UP").getMaxValue());
		// A two's complement encoding on an unsigned type raises an exception instead of giving a
		// range.
		assertThrows(IllegalStateException.class, () -> info("A_UINT32", 8, "2C").getMaxValue());
		// types without a bit length count as 32 bits
		assertEquals(4294967295.0, new DataTypeInfo(MINMAXLENGTHTYPE.Factory.parse(
				"<T BASE-DATA-TYPE=\"A_UINT32\" TERMINATION=\"ZERO\"><MIN-LENGTH>1</MIN-LENGTH></T>", OPTS)).getMaxValue());
		assertEquals(4294967295.0, new DataTypeInfo(PHYSICALTYPE.Factory.parse("<T BASE-DATA-TYPE=\"A_UINT32\"/>", OPTS)).getMaxValue());
		// String types have no numeric range.
		assertThrows(IllegalStateException.class, () -> info("A_ASCIISTRING", 8, null).getMinValue());
	}

	@Test
	void validateValueChecksNumberAgainstType() throws Exception {
		DataTypeInfo u8 = info("A_UINT32", 8, null);
		// A number inside [0,255] comes back as its value.
		assertEquals(255, u8.validateValue("255"));
		assertThrows(NumberFormatException.class, () -> u8.validateValue("256"));
		assertThrows(NumberFormatException.class, () -> u8.validateValue("-1"));
		// Fractions are rejected for integer types.
		assertThrows(NumberFormatException.class, () -> u8.validateValue("2.5"));
		// Infinities are clamped to the ends of the range rather than rejected.
		assertEquals(255, u8.validateValue("Infinity"));
		assertEquals(0, u8.validateValue("-Infinity"));
		DataTypeInfo s8 = info("A_INT32", 8, "1C");
		assertEquals(-127, s8.validateValue(-127.0));
		// -128 is below the one's complement minimum of -127.
		assertThrows(NumberFormatException.class, () -> s8.validateValue(-128.0));
		assertEquals(1e300, info("A_FLOAT64", 64, null).validateValue("1e300"));
		// Byte fields take no numeric value.
		assertThrows(IllegalStateException.class, () -> info("A_BYTEFIELD", 8, null).validateValue(1.0));
		// a CValue must have the type's own type code and a value
		assertEquals(7, u8.validateValue(new CValue(CValue.TYPE_UINT32, "7")));
		assertThrows(NumberFormatException.class, () -> u8.validateValue(new CValue(CValue.TYPE_UINT32, "300")));
		assertThrows(IllegalStateException.class, () -> u8.validateValue(new CValue(CValue.TYPE_INT32, "7")));
		// A CValue created without a value is rejected.
		assertThrows(IllegalStateException.class, () -> u8.validateValue(new CValue(CValue.TYPE_UINT32)));
	}

	@Test
	void bytefieldRangesAndDumpValidation() throws Exception {
		// BCD-P allows a 9 in every nibble of the 16 bits.
		assertEquals(BigInteger.valueOf(0x9999), info("A_BYTEFIELD", 16, "BCD-P").getMaxDumpValue());
		// BCD-UP uses only the low nibble of each byte.
		assertEquals(BigInteger.valueOf(0x0909), info("A_BYTEFIELD", 16, "BCD-UP").getMaxDumpValue());
		assertEquals(BigInteger.valueOf(0xFFFF), info("A_BYTEFIELD", 16, null).getMaxDumpValue());
		// 12 bits cover only one whole byte, so the limit is 0xFF.
		assertEquals(BigInteger.valueOf(0xFF), info("A_BYTEFIELD", 12, null).getMaxDumpValue());
		assertEquals(BigInteger.valueOf(255), info("A_BYTEFIELD", 8, null).validateDumpValue("FF"));
		// Dump text is read as hexadecimal and the result keeps that bit pattern, 0x99, not a
		// decimal reading.
		assertEquals(BigInteger.valueOf(0x99), info("A_BYTEFIELD", 16, "BCD-P").validateDumpValue("0099"));
		// Under BCD-P every nibble must be a decimal digit, whichever position it is in.
		assertThrows(NumberFormatException.class, () -> info("A_BYTEFIELD", 16, "BCD-P").validateDumpValue("A0"));
		assertThrows(NumberFormatException.class, () -> info("A_BYTEFIELD", 16, "BCD-P").validateDumpValue("1A"));
		assertThrows(NumberFormatException.class, () -> info("A_BYTEFIELD", 16, "BCD-UP").validateDumpValue("0A"));
		// Three bytes do not fit in 16 bits.
		assertThrows(NumberFormatException.class, () -> info("A_BYTEFIELD", 16, null).validateDumpValue("010203"));
		// An odd number of hex digits is rejected.
		assertThrows(NumberFormatException.class, () -> info("A_BYTEFIELD", 16, null).validateDumpValue("ABC"));
		assertEquals(BigInteger.valueOf(0x0A0B), info("A_BYTEFIELD", 16, null).validateDumpValue(new CValue(CValue.TYPE_BYTEFIELD, "0A0B")));
		// Byte arrays are read big-endian, so {1,2} is 0x0102.
		assertEquals(BigInteger.valueOf(0x0102), info("A_BYTEFIELD", 16, "BCD-P").validateDumpValue(new byte[] { 1, 2 }));
		assertThrows(IllegalStateException.class, () -> info("A_BYTEFIELD", 16, null).validateDumpValue(new CValue(CValue.TYPE_UINT32, "1")));
		// Dumps are accepted only for byte fields.
		assertThrows(IllegalStateException.class, () -> info("A_UINT32", 16, null).validateDumpValue("01"));
	}
}
