/*
 * Holds one ODX internal value tagged with a fixed type code, converting it from strings, doubles
 * or longs into a per-type field and back into a string. A constructor chooses the type once,
 * either as a TYPE_ constant or mapped from a DATATYPE or PHYSICALDATATYPE enum by mapDatatype,
 * and nothing changes it afterwards. Every setter writes only the field that belongs to that type
 * and then marks the value as set. equals, compareTo and getValueAsString read that same field and
 * treat an unset value specially. Integer types are range-checked or narrowed on entry, and
 * BYTEFIELD values travel as hex strings.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.math.BigInteger;

import odx201.DATATYPE;
import odx201.PHYSICALDATATYPE;

/**
 * This class represents internal values of various data types used by ODX.<br>
 * <br>
 * It verifies ranges in order to prevent e.g. overflow or out-of-range.<br>
 * <br>
 * Furthermore CValue encapsulates the calculation of the internal values and their different
 * representations.<br>
 * <br>
 * Parameters of CValue objects are: <br>
 * <ul>
 * <li>the internal data type (int32, uint32, float32, float64, string or bytefield)
 * <li>the internal value of one of the Java numeric data types (e.g. int, long, float, double, byte)
 * or of a string
 * </ul>
 * <br>
 * CValue implements the Comparable interface and provides methods to compare it with other CValues
 * of the same type. The equals method has been overridden.<br>
 * <br>
 * Primarily important are the method getValueAsString() and the method setValueByString(String
 * value).<br>
 * They return or set values depending on the data type.
 */

public class CValue implements Comparable
{
	/**
	 * Only the field matching type carries a value: every setter writes just that one, so the
	 * others keep their Java defaults (0 or null).
	 */
	private int intValue; // internal type TYPE_INT32
	private long uint32Value; // internal type TYPE_UINT32
	private String stringValue = null; // internal type TYPE_STRING
	private float floatValue; // internal type TYPE_FLOAT32
	private double doubleValue; // internal type TYPE_FLOAT64
	private byte[] bytefieldValue; // internal type TYPE_BYTEFIELD
	/**
	 * Every constructed object holds one of the six TYPE_ codes here: unknown codes make
	 * CValue(int) and CValue(int, String) throw, and mapDatatype returns only known codes.
	 */
	private int type; // data type of CValue object
	/**
	 * False until a setter succeeds; while false, getValueAsString returns null, equals returns
	 * false and compareTo returns -3.
	 */
	private boolean valueSet; // indicates if value has been defined or not

	/**
	 * The codes 0 to 5 are the only types the switch statements accept; any other int reaches a
	 * default branch that throws CalculationException.
	 */
	public static final int TYPE_INT32 = 0;
	public static final int TYPE_UINT32 = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_FLOAT32 = 3;
	public static final int TYPE_FLOAT64 = 4;
	public static final int TYPE_BYTEFIELD = 5;

	/**
	 * Construct a CValue object of type <code>type</code> by <code>value</code>.
	 * @param type
	 * @param value
	 * @throws CalculationException
	 */
	public CValue(int type, String value) throws CalculationException
	{
		// type is assigned first because setValueByString switches on it; an unknown code
		// therefore surfaces as the CalculationException from its default branch.
		this.type = type;
		setValueByString(value);
		valueSet = true;
	}

	/**
	 * Constructor of CValue. The Data Type of the CValue object is merely needed in order
	 * to get the correct internal representation and to perform plausibility checks.
	 * 
	 * @param type The type of this CValue.
	 * @throws CalculationException Thrown if the type is unknown.
	 */
	public CValue(int type) throws CalculationException
	{
		this.type = type;

		// The switch only validates the code and stores no value, so getValueAsString returns null
		// until a setter is called.
		switch (type)
		{
			case TYPE_INT32:
			case TYPE_UINT32:
			case TYPE_STRING:
			case TYPE_FLOAT32:
			case TYPE_FLOAT64:
			case TYPE_BYTEFIELD:
				valueSet=false;
				break;
			default:
			throw new CalculationException("Unknown data type");
		}
	
	}

	/**
	 * Constructs a CValue object of type <code>DATATYPE</code> by the correct type that is 
	 * corresponding to <code>DATATYPE</code>.
	 * 
	 * @param type
	 */
	public CValue(DATATYPE.Enum type)
	{      
		// mapDatatype falls back to TYPE_STRING for any enum value it does not list, so this
		// constructor never throws.
		this.type=mapDatatype(type);
		valueSet = false;
	}
	
	/**
	 * Constructs a CValue object of type <code>PHYSICALDATATYPE</code> by the correct type
	 * that is corresponding to <code>PHYSICALDATATYPE</code>.
	 * 
	 * @param type
	 */
	public CValue(PHYSICALDATATYPE.Enum type)
	{      
		// Same fallback as the DATATYPE constructor: an unlisted enum value gives TYPE_STRING.
		this.type=mapDatatype(type);
		valueSet = false;
	}
	
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other)
	{
		if(other instanceof CValue)
		{
			CValue o = (CValue) other;
			// Both sides must hold a value, so an unset CValue is unequal even to itself.
			if (valueSet && o.valueSet)
			{
				if (type != o.type) // values of non-compatible types will never be equal
				{
					return false; 
				}
				
				if (type == TYPE_INT32)
				{
					return (intValue == o.intValue);
				}
				else if (type == TYPE_UINT32)
				{
					return (uint32Value == o.uint32Value);
				}
				else if (type == TYPE_FLOAT32)
				{
					// Primitive == is used, so NaN is unequal to itself and 0.0f equals -0.0f.
					return (floatValue == o.floatValue);
				}
				else if (type == TYPE_FLOAT64)
				{
					return (doubleValue == o.doubleValue);
				}
				else if (type == TYPE_BYTEFIELD)
				// Comparison is done by transforming the binary values to a non-negative BigInteger value,
				// so the bytes are treated as unsigned.
				{
					// Example: {0x00, 0x0A} and {0x0A} both become 10 and are equal, so arrays
					// that differ only in leading zero bytes are equal.
					return (new BigInteger(1,bytefieldValue).equals(new BigInteger(1,o.bytefieldValue)));
				}
				else if (type == TYPE_STRING)
				{
					return (stringValue.equals(o.stringValue));
				}
			}
		}
		return false;
	}


	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object other)
	{
		if(other instanceof CValue)
		{
			CValue o = (CValue) other;
			if (valueSet && o.valueSet)
			{
				// Mismatches are reported as return values, never by throwing, so a negative
				// result can be either an ordering or one of these fixed codes.
				if (type != o.type) // values of non-compatible types cannot be compared
				{
					return -4; // the value of the parameter object does not conform with the type of this CValue
				}
				
				if (type == TYPE_INT32)
				{
					return new Integer(intValue).compareTo(new Integer(o.intValue));
				}
				else if (type == TYPE_UINT32)
				{
					return new Long(uint32Value).compareTo(new Long(o.uint32Value));
				}
				else if (type == TYPE_FLOAT32)
				{
					// Float.compare ranks -0.0f below 0.0f and NaN above every other value,
					// treating NaN as equal to NaN.
					return Float.compare(floatValue, o.floatValue);
				}
				else if (type == TYPE_FLOAT64)
				{
					return Double.compare(doubleValue, o.doubleValue);
				}
				else if (type == TYPE_BYTEFIELD)
				// Comparison is done by transforming the binary values to a non-negative BigInteger value,
				// so the bytes are treated as unsigned.
				{
					// Example: {0x01, 0x00} is 256 and ranks above {0xFF} at 255; array length
					// matters only after leading zero bytes are dropped.
					return (new BigInteger(1,bytefieldValue).compareTo(new BigInteger(1,o.bytefieldValue)));
				}
				else if (type == TYPE_STRING)
				{
					// Lexicographic order by UTF-16 code units, as String.compareTo defines it.
					return (stringValue.compareTo(o.stringValue));
				}
				return -5; // unknown value type for comparison
			}
			else return -3; // CValues without values cannot be compared
		}
		else return -2; // parameter objects to be compared to CValue must be a CValue themselves
	}

	
	/**
	 * Set the internal value of this CValue as <code>String</code>. It is automatically transformed
	 * to the correct internal representation depending on the data type of the CValue object.<br>
	 * <br>
	 * In case of BYTEFIELD the value must be passed in hex format.
	 * <br>
	 * In case of UINT32 the value must be a non-negative integer.<br>
	 *
	 * @param value The String value to set as internal base type (int, long, float, double byte[]
	 *        or String).
	 * @throws CalculationException Thrown if the type is CValue.TYPE_UINT32 and the value is 
	 * 							  not in range of non-negative UINT32, or if the type is unknown.
	 * @see #getValueAsString
	 */
	public void setValueByString(String value) throws CalculationException
	{
		// Each case parses into the one field for type; valueSet is set only after the switch, so
		// any exception leaves it unchanged.
		switch (type)
		{
			case TYPE_INT32:
				try
				{
					intValue = Integer.valueOf(value).intValue();
				}
				catch (NumberFormatException e)
				{
					// Decimal text fails Integer parsing and falls back to Double, truncating
					// toward zero: "3.9" gives 3 and "-3.9" gives -3. Text beyond int range, e.g.
					// "3000000000", also lands here, and the narrowing saturates it to 2147483647.
					// Non-numeric text makes Double.valueOf throw NumberFormatException.
					intValue = Double.valueOf(value).intValue();
				}
				break;
							
			case TYPE_UINT32:
				try
				{
					uint32Value = Long.valueOf(value).longValue();
				}
				catch (NumberFormatException e)
				{
					// Same fallback for decimal text as INT32: "7.5" gives 7.
					uint32Value = Double.valueOf(value).longValue();
				}
				// The check runs after assignment, so for "-1" or "4294967296" the field is
				// already overwritten when the exception is thrown, while valueSet keeps its
				// previous state.
				if (uint32Value < 0 || uint32Value > 4294967295L)
				{
					throw new CalculationException("In case of UINT32 the value must be a non-negative integer. Found: " + value);
				}
				break;

			case TYPE_STRING:
				// Stored as given, without parsing or trimming.
				stringValue = value;
				break;

			case TYPE_FLOAT32:
				// Float.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
				floatValue = Float.valueOf(value).floatValue();
				break;

			case TYPE_FLOAT64:
				doubleValue = Double.valueOf(value).doubleValue();
				break;

			case TYPE_BYTEFIELD:
			    // parse the string and insert hex values into bytefieldValue
				int stringlength = value.length();
				// Each byte needs exactly two hex digits; an odd length throws the unchecked
				// NumberFormatException, not CalculationException.
				if (stringlength % 2 != 0)
				{
					throw new NumberFormatException("The value must be in HexBin format. Found: "+value);
				}
				// Example: "0AFF" gives 2 bytes; pairs "0A" and "FF" parse to 10 and 255, and the
				// cast stores 255 as byte -1. An empty string yields a zero-length array, and a
				// non-hex pair makes parseInt throw NumberFormatException.
				int bytefieldlength = stringlength/2;
				bytefieldValue = new byte[bytefieldlength];
				for (int i=0; i<bytefieldlength; i++)
				{
					String s = value.substring(i*2,i*2+2);
					int intval = Integer.parseInt(s,16);
					bytefieldValue[i] = (byte) intval;
				}
				break;

			default:
				throw new CalculationException("Unknown data type");
   		}
		
		valueSet=true;
	}

	/**
	 * Transforms a double value to the correct internal representation. For numeric values this is the
	 * Java double data type. The value is transformed to an adequate sub type, i.e. integer types are
	 * limited to their range and the highest or lowest int in the range. For UINT32 negative values
	 * are rejected.
	 * 
	 * @param value The internal value in double format.
	 * @throws CalculationException Thrown if the type of this CValue is TYPE_UINT32 and the value is
	 *         negative, or if the type is unknown.
	 */
	public void setValueByDouble(double value) throws CalculationException
	{
		switch (type)
		{
			case TYPE_INT32: // integers are limited to their type range without rounding
				// Example: 2.5e9 becomes 2147483647, -7.8 becomes -7 and NaN becomes 0.
				intValue = (int) value;
				break;

			case TYPE_UINT32:
				// The long cast drops the fraction first (4.9 gives 4, -0.5 gives 0 and is
				// accepted). setUint32Value rejects only negatives, so 5e9 is stored as
				// 5000000000.
				setUint32Value((long)value);
				break;

			case TYPE_STRING: // no rounding for strings
				// Example: 3 becomes "3.0" and 1e10 becomes "1.0E10".
				stringValue = String.valueOf(value);
				break;

			case TYPE_FLOAT32:
				// Narrowing rounds to the nearest float; magnitudes beyond float range become
				// Infinity.
				floatValue = (float) value;
				break;

			case TYPE_FLOAT64:
				doubleValue = value;
				break;

			case TYPE_BYTEFIELD:
				// Unchecked exception, unlike the CalculationException of the default branch.
				throw new NumberFormatException("Cannot transform double to BYTEFIELD");

			default: // unknown type
				throw new CalculationException("Unknown data type");
		}

		valueSet=true;
	}

	/**
	 * Transforms a long value to the correct internal representation. For numeric values this is the
	 * Java long data type. For INT32 the value is truncated to its lower 32 bits. For UINT32 lower and
	 * upper bounds are ignored in order to allow out-of-range internal values.
	 * 
	 * @param value The internal value in long format.
	 * @throws CalculationException Thrown if the type of this CValue is unknown.
	 */
	public void setValueByLong(long value) throws CalculationException
	{
		switch (type)
		{
			case TYPE_INT32: // only the lower 32 bits are kept
				// Example: 4294967297L keeps only its low 32 bits and becomes 1.
				intValue = (int) value;
				break;
			case TYPE_UINT32:
				// Stored without any check, so a negative such as -1 is kept and getValueAsString
				// then returns "-1".
				uint32Value = value;
				break;
			case TYPE_STRING: // no rounding for strings
				stringValue = String.valueOf(value);
				break;
			case TYPE_FLOAT32:
				// Widening to float can lose precision: 16777217L becomes 16777216.0f.
				floatValue = value;
				break;
			case TYPE_FLOAT64:
				doubleValue = value;
				break;
			case TYPE_BYTEFIELD:
				throw new NumberFormatException("Cannot transform long to BYTEFIELD");
			default: // unknown type
				throw new CalculationException("Unknown data type");
		}
			
		valueSet=true;
	}

	/**
	 * Retrieves the current internal value from CValue as <code>String</code>. The formatting is
	 * done depending on the data type of CValue and its internal representation.<br>
	 * <br>
	 * In case of BYTEFIELD the value is returned in hex format. In case of UINT32 an unsigned long
	 * integer value is returned.<br>
	 * 
	 * @return The String value.
	 * @throws CalculationException Thrown if the type of this CValue is unknown.
	 * @see #setValueByString
	 */
	public String getValueAsString() throws CalculationException
	{
		// An unset value gives null rather than an exception.
		if (!(valueSet))
		{
			return null;
		}

		switch (type)
		{
			case TYPE_INT32:
				return String.valueOf(intValue);

			case TYPE_UINT32:
				return String.valueOf(uint32Value);

			case TYPE_STRING:
				return stringValue;

			case TYPE_FLOAT32:
				return String.valueOf(floatValue);
		
			case TYPE_FLOAT64:
				return String.valueOf(doubleValue);

			case TYPE_BYTEFIELD:
				// Each byte becomes exactly two uppercase hex digits, so {0x0A, (byte)0xFF} gives
				// "0AFF", which setValueByString parses back to the same bytes; lowercase input
				// comes back uppercase.
				String s = "";
				for (int i=0; i<bytefieldValue.length; i++)
				{
					// The byte widens to a sign-extended int, e.g. (byte)0xFF becomes -1 with hex
					// FFFFFFFF; toHexPadded keeps only the last two digits.
					s += toHexPadded(bytefieldValue[i], 1);
				}
				return s;

			default:
				throw new CalculationException("Unknown data type");
		}
	}
	
	/**
	 * Transforms an integer value to a hex string of a defined number of bytes.
	 * 
	 * @param i The value as integer.
	 * @param bytes The desired number of bytes.
	 * @return A representation of the value as hex string (padded to a defined number of bytes).
	 */
	private String toHexPadded(int i, int bytes)
	{
		// toHexString treats the int as unsigned, so a negative gives eight digits.
		String s = Integer.toHexString(i).toUpperCase();
		int len = s.length();
		// Left-pads with zeros until there are at least two digits per requested byte: 10 gives
		// "A", then "0A".
		while (len/2 < bytes)
		{
			s = "0" + s;
			len++;
		}
		// An odd digit count, e.g. "123" from 0x123, gets one more zero so the digits pair into
		// whole bytes.
		if ((len&1)==1)
		{
			s = "0" + s;
		}
		// Keeps only the lowest bytes*2 digits: "0123" with bytes 1 gives "23", and "FFFFFFFF"
		// gives "FF".
		return s.substring(s.length()-bytes*2);
	}
	
	/**
	 * Gets the byte[] representation of a BYTEFIELD of this CValue, if CValue's type is TYPE_BYTEFIELD.<br>
	 * <br>
	 * Returns null if no BYTEFIELD value has been set.
	 *
	 * @return The byte array as value of this CValue object.
	 */
	public byte[] getBytefieldValue()
	{
		// Returns the internal array itself, not a copy. For other types, or before a bytefield is
		// set, the result is null.
		return bytefieldValue;
	}

	
	/**
	 * Sets a byte[] object representing a BYTEFIELD to this CValue object, if CValue's type is TYPE_BYTEFIELD.
	 *
	 * @param data The byte array as value of this CValue object.
	 */
	public void setBytefieldValue(byte[] data)
	{
		// Type mismatch throws the unchecked IllegalArgumentException, as all typed setters do,
		// unlike the CalculationException of the string and number setters.
		if (type != TYPE_BYTEFIELD)
		{
			throw new IllegalArgumentException("The passed value does not conform with the type of this CValue");
		}
		
		// The caller's array is stored by reference, so later changes to it change this value;
		// null is stored too and still marks the value as set.
		bytefieldValue = data;
	
		valueSet=true;
	}

	
	/**
	 * Gets the float representation of a TYPE_FLOAT32 CValue object, if CValue's type is TYPE_FLOAT32.<br>
	 *
	 * @return The float value of this CValue object.
	 */
	public float getFloat32Value()
	{
		// Reads the field regardless of type and valueSet; for other types this is 0.0f.
		return floatValue;
	}

	/**
	 * Sets a float representation of a TYPE_FLOAT32 to this CValue object, if CValue's type is TYPE_FLOAT32.
	 *
	 * @param value The float value of this CValue object.
	 */
	public void setFloat32Value(float value)
	{
		if (type != TYPE_FLOAT32)
		{
			throw new IllegalArgumentException("The passed value does not conform with the type of this CValue");
		}

		floatValue = value;
	
		valueSet=true;
	}

	
	/**
	 * Gets the double representation of a TYPE_FLOAT64 CValue object, if CValue's type is TYPE_FLOAT64.<br>
	 *
	 * @return The double value of this CValue object.
	 */
	public double getFloat64Value()
	{
		// Reads the field regardless of type and valueSet; for other types this is 0.0.
		return doubleValue;
	}

	/**
	 * Sets a double representation of a TYPE_FLOAT64 to this CValue object, if CValue's type is TYPE_FLOAT64.
	 *
	 * @param value The double value of this CValue object.
	 */
	public void setFloat64Value(double value)
	{
		if (type != TYPE_FLOAT64)
		{
			throw new IllegalArgumentException("The passed value does not conform with the type of this CValue");
		}

		doubleValue = value;
	
		valueSet=true;
	}


	/**
	 * Gets the int representation of a TYPE_INT32 CValue object, if CValue's type is TYPE_INT32.<br>
	 *
	 * @return The int value of this CValue object.
	 */
	public int getInt32Value()
	{
		// Returns 0 both when unset and when 0 was stored; isValueSet tells them apart.
		return intValue;
	}

	/**
	 * Sets an int representation of a TYPE_INT32 to this CValue object, if CValue's type is TYPE_INT32.
	 *
	 * @param value The int value of this CValue object.
	 */
	public void setInt32Value(int value)
	{
		if (type != TYPE_INT32)
		{
			throw new IllegalArgumentException("The passed value does not conform with the type of this CValue");
		}

		intValue = value;
	
		valueSet=true;
	}

	
	/**
	 * Gets the String representation of a TYPE_STRING CValue object, if CValue's type is TYPE_STRING.<br>
	 *
	 * @return The String value of this CValue object.
	 */
	public String getStringValue()
	{
		// null both for other types and before a string is set.
		return stringValue;
	}

	/**
	 * Sets a String representation of a TYPE_STRING to this CValue object, if CValue's type is TYPE_STRING.
	 *
	 * @param value The String value of this CValue object.
	 */
	public void setStringValue(String value)
	{
		if (type != TYPE_STRING)
		{
			throw new IllegalArgumentException("The passed value does not conform with the type of this CValue");
		}

		stringValue = value;
	
		valueSet=true;
	}

	
	/**
	 * Gets the long representation of a TYPE_UINT32 CValue object, if CValue's type is TYPE_UINT32.<br>
	 *
	 * @return The long value of this CValue object.
	 */
	public long getUint32Value()
	{
		// Reads the field unchecked; a value stored through setValueByLong may be negative or
		// above 4294967295 here.
		return uint32Value;
	}

	/**
	 * Sets an long representation of a TYPE_UINT32 to this CValue object, if CValue's type is TYPE_UINT32.
	 * <br>
	 * In case of UINT32 the value must be a non-negative integer.
	 *
	 * @param value The long value of this CValue object.
	 * @throws CalculationException Thrown if the value is negative.
	 */
	public void setUint32Value(long value) throws CalculationException
	{
		if (type != TYPE_UINT32)
		{
			throw new IllegalArgumentException("The passed value does not conform with the type of this CValue");
		}
		else
		{
			// Only the lower bound is checked. setValueByDouble routes through this method, while
			// setValueByLong writes the field directly.
			if (value < 0)
			{
				throw new CalculationException("In case of UINT32 the value must be a non-negative integer. Found: " + value);
			}
			else
			{
				uint32Value = value;
		
				valueSet=true;
			}
		}
	}
	
	
	/**
	 * Can be used to find out if a value has been set on the object.
	 *
	 * @return boolean Has a value been set?
	 */
	public boolean isValueSet()
	{
		// The only way to tell an unset numeric value from a stored 0, since the getters return 0
		// in both cases.
		return valueSet;
	}


	public int getType()
	{
		return type;
	}
	
	
	public static int mapDatatype(DATATYPE.Enum type)
	{
		// Any DATATYPE value not listed below falls through to TYPE_STRING.
		if(type==DATATYPE.A_INT_32)
		{
			return TYPE_INT32;
		}
		else if(type==DATATYPE.A_UINT_32)
		{
			return TYPE_UINT32;
		}
		else if(type==DATATYPE.A_FLOAT_32)
		{
			return TYPE_FLOAT32;
		}
		else if(type==DATATYPE.A_FLOAT_64)
		{
			return TYPE_FLOAT64;
		}
		else if(type==DATATYPE.A_BYTEFIELD)
		{
			return TYPE_BYTEFIELD;
		}
		else
		{
			return TYPE_STRING;
		}
	}
	
	public static int mapDatatype(PHYSICALDATATYPE.Enum type)
	{
		// Same mapping as for DATATYPE, applied to the physical data type enum, with the same
		// TYPE_STRING fallback.
		if(type==PHYSICALDATATYPE.A_INT_32)
		{
			return TYPE_INT32;
		}
		else if(type==PHYSICALDATATYPE.A_UINT_32)
		{
			return TYPE_UINT32;
		}
		else if(type==PHYSICALDATATYPE.A_FLOAT_32)
		{
			return TYPE_FLOAT32;
		}
		else if(type==PHYSICALDATATYPE.A_FLOAT_64)
		{
			return TYPE_FLOAT64;
		}
		else if(type==PHYSICALDATATYPE.A_BYTEFIELD)
		{
			return TYPE_BYTEFIELD;
		}
		else
		{
			return TYPE_STRING;
		}
	}
	
}
