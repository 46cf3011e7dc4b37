/*
 * Checks how CValue, a typed value holder, parses text for its type (hex for bytefields, decimal
 * for numbers), prints it back, and orders values with equals and compareTo, both within one type
 * and across types. A value is built either from a type alone and then filled by a setter, or from
 * a type and its text in one step.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import static org.junit.jupiter.api.Assertions.*;

import odx201.DATATYPE;

import org.junit.jupiter.api.Test;

class CValueTest {
	@Test
	void valuesFromTextAndBytes() throws Exception {
		// The DATATYPE enum constructor and the int TYPE_ constants both select the type.
		CValue b = new CValue(DATATYPE.A_BYTEFIELD);
		// Hex input may be lowercase; getValueAsString prints uppercase with two digits per byte,
		// so the leading zero of 0A is kept.
		b.setValueByString("0aff");
		assertArrayEquals(new byte[] { 0x0A, (byte)0xFF }, b.getBytefieldValue());
		assertEquals("0AFF", b.getValueAsString());
		b.setBytefieldValue(new byte[] { 1, (byte)0x80 });
		assertEquals("0180", b.getValueAsString());
		// ABC has an odd number of hex digits and fails with NumberFormatException, while the
		// range errors below use CalculationException.
		assertThrows(NumberFormatException.class, () -> new CValue(CValue.TYPE_BYTEFIELD, "ABC"));
		// decimal text for integer types is truncated toward zero
		assertEquals(3, new CValue(CValue.TYPE_INT32, "3.9").getInt32Value());
		assertEquals(-3, new CValue(CValue.TYPE_INT32, "-3.9").getInt32Value());
		assertEquals(4294967295L, new CValue(CValue.TYPE_UINT32, "4294967295").getUint32Value());
		assertEquals(7, new CValue(CValue.TYPE_UINT32, "7.5").getUint32Value());
		// UINT32 text must lie in 0..4294967295; one step past either end throws.
		assertThrows(CalculationException.class, () -> new CValue(CValue.TYPE_UINT32, "-1"));
		assertThrows(CalculationException.class, () -> new CValue(CValue.TYPE_UINT32, "4294967296"));
		assertEquals("1000.0", new CValue(CValue.TYPE_FLOAT32, "1e3").getValueAsString());
		assertThrows(CalculationException.class, () -> new CValue(9));
	}

	@Test
	void equalsAndCompareToByType() throws Exception {
		// bytefields compare as unsigned numbers
		assertEquals(new CValue(CValue.TYPE_BYTEFIELD, "000A"), new CValue(CValue.TYPE_BYTEFIELD, "0A"));
		// 0x0100 = 256 is greater than 0xFF = 255, although the text 0100 sorts before FF.
		assertTrue(new CValue(CValue.TYPE_BYTEFIELD, "0100").compareTo(new CValue(CValue.TYPE_BYTEFIELD, "FF")) > 0);
		assertTrue(new CValue(CValue.TYPE_UINT32, "4294967295").compareTo(new CValue(CValue.TYPE_UINT32, "1")) > 0);
		assertTrue(new CValue(CValue.TYPE_INT32, "-2").compareTo(new CValue(CValue.TYPE_INT32, "1")) < 0);
		assertEquals(0, new CValue(CValue.TYPE_FLOAT64, "1.5").compareTo(new CValue(CValue.TYPE_FLOAT64, "1.50")));
		assertNotEquals(new CValue(CValue.TYPE_INT32, "1"), new CValue(CValue.TYPE_UINT32, "1"));
		assertEquals(-4, new CValue(CValue.TYPE_INT32, "1").compareTo(new CValue(CValue.TYPE_UINT32, "1")));
		CValue unset = new CValue(CValue.TYPE_INT32);
		// A value created without text does not equal even itself, and it still compares against a
		// set value.
		assertNotEquals(unset, unset);
		assertEquals(-3, unset.compareTo(new CValue(CValue.TYPE_INT32, "1")));
	}
}
