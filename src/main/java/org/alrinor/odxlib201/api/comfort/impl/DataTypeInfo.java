/*
 * Holds the base data type, encoding and bit length of an ODX coded or physical type, and derives
 * from them the numeric range or bytefield maximum a value may take. The validate methods check an
 * input against that range. Numbers pass through validateValue(double), which asks getMinValue and
 * getMaxValue. Hex text and CValue bytefields end in validateDumpValue(byte[]), which checks the
 * length and the content of each byte. The range and dump methods switch on the encoding's
 * intValue code and throw IllegalStateException for codes they don't handle.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.math.BigInteger;
import java.util.Arrays;

import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.ENCODING;
import odx201.PHYSICALDATATYPE;
import odx201.PHYSICALTYPE;
import odx201.STANDARDLENGTHTYPE;

public class DataTypeInfo {
    protected DATATYPE.Enum dataType;
    protected ENCODING.Enum encoding;
    protected int bitLength;

    public DataTypeInfo(DIAGCODEDTYPE codedType) {
        dataType = codedType.getBASEDATATYPE();
        // a missing encoding is stored as ENCODING.NONE
        encoding = codedType.isSetBASETYPEENCODING() ? codedType.getBASETYPEENCODING()
                : ENCODING.NONE;
        // Only a STANDARDLENGTHTYPE carries a bit length; any other coded type is treated as 32
        // bits.
        bitLength = (codedType instanceof STANDARDLENGTHTYPE) ? 
        		(int) ((STANDARDLENGTHTYPE) codedType).getBITLENGTH() 
        		: 32;
    }
    public DataTypeInfo(PHYSICALTYPE physicalType) {
    	// Physical types carry no encoding or length, so they get ENCODING.NONE and 32 bits. Any
    	// physical base type not listed becomes A_UNICODE_2_STRING.
    	PHYSICALDATATYPE.Enum physDataType = physicalType.getBASEDATATYPE();
		if (physDataType == PHYSICALDATATYPE.A_INT_32) {
			dataType = DATATYPE.A_INT_32;
		} else if (physDataType == PHYSICALDATATYPE.A_UINT_32) {
			dataType = DATATYPE.A_UINT_32;
		} else if (physDataType == PHYSICALDATATYPE.A_FLOAT_64) {
			dataType = DATATYPE.A_FLOAT_64;
		} else if (physDataType == PHYSICALDATATYPE.A_FLOAT_32) {
			dataType = DATATYPE.A_FLOAT_32;
		} else if (physDataType == PHYSICALDATATYPE.A_BYTEFIELD) {
			dataType = DATATYPE.A_BYTEFIELD;
		} else {
			dataType = DATATYPE.A_UNICODE_2_STRING;
		}
        encoding = ENCODING.NONE;
        bitLength = 32;
	}
	/**
	 * @return the dataType
	 */
	public DATATYPE.Enum getDataType() {
		return dataType;
	}
	/**
	 * @return the bitLength
	 */
	public int getBitLength() {
		return bitLength;
	}
	/**
	 * @return the encoding
	 */
	public ENCODING.Enum getEncoding() {
		return encoding;
	}
	public boolean isInteger() {
	    return
	    dataType == DATATYPE.A_INT_32 ||
	    dataType == DATATYPE.A_UINT_32;
	}
	public boolean isFloat() {
	    return dataType == DATATYPE.A_FLOAT_32 ||
	    dataType == DATATYPE.A_FLOAT_64;
	    }
	public boolean isNumerical() {
		return isInteger() || isFloat();
	}
    public boolean isByteField() {
	    return dataType == DATATYPE.A_BYTEFIELD;
	    }
	public boolean isString() {
		return
		dataType == DATATYPE.A_ASCIISTRING || 
		dataType == DATATYPE.A_UTF_8_STRING || 
		dataType == DATATYPE.A_UNICODE_2_STRING;
	}
	public boolean isByteFieldOrString() {
	    return isByteField() || isString();
	    }
	public boolean hasEncoding() {
		return encoding != ENCODING.NONE;
	}
	/**
	 * The method returns the min value according to the encoding and
	 * bitlength
	 * @return minimum number
	 * <p>
	 * <table border="0">
	 * <td><b>precondition</b></td>
	 * <td><ul>
	 * <li> the datatype must be numerical </li>
	 * </ul></td>
	 * </table>
	 */
	public double getMinValue() throws IllegalStateException {
			double result = 0;
			// The signed lower bound depends on the encoding: 1C and SM give a symmetric
			// range, while 2C and NONE reach one further down. For bitLength 8 that is -127
			// versus -128. The shift is done in long, so bitLength 32 yields -2147483648 rather
			// than overflowing.
			if (dataType == DATATYPE.A_INT_32) {
				switch (encoding.intValue()) {
				case ENCODING.INT_X_1_C:
				case ENCODING.INT_SM:
					result = -((1L << (bitLength - 1)) - 1);
					break;
				case ENCODING.INT_X_2_C:
				case ENCODING.INT_NONE:
					result = -(1L << (bitLength - 1));
					break;
				default:
					throw new IllegalStateException("Invalid encoding for datatype");
				}
			} else if (dataType == DATATYPE.A_UINT_32) {
				// Unsigned types start at zero whatever the encoding, so this branch never checks
				// the code.
				result = 0;
			} else if (dataType == DATATYPE.A_FLOAT_32) {
				// Float types are unbounded here, so validateValue accepts any finite or infinite
				// float value.
				result = Double.NEGATIVE_INFINITY;
			} else if (dataType == DATATYPE.A_FLOAT_64) {
				result = Double.NEGATIVE_INFINITY;
			} else {
				throw new IllegalStateException("Invalid datatype for getMinValue()");
			}
			return result;
	    }

	/**
	 * The method returns the max value according to the encoding and
	 * bitlength
	 * @return maximum number
     * <p>
     * <table border="0">
     * <td><b>precondition</b></td>
     * <td><ul>
     * <li> the datatype must be numerical </li>
     * </ul></td>
     * </table>
	 */
	public double getMaxValue() throws IllegalStateException {
		double result = 0;
		if (dataType == DATATYPE.A_INT_32) {
			switch (encoding.intValue()) {
			case ENCODING.INT_X_1_C:
			case ENCODING.INT_SM:
				// Both encoding groups share the upper bound 2^(bitLength-1)-1, e.g. 127 for 8
				// bits.
				result = (1L << (bitLength - 1)) - 1;
				break;
			case ENCODING.INT_X_2_C:
			case ENCODING.INT_NONE:
				result = (1L << (bitLength - 1)) - 1;
				break;
			default:
				throw new IllegalStateException("Invalid encoding for datatype");
			}
		} else if (dataType == DATATYPE.A_UINT_32) {
			int remainingBits = bitLength;
			int integerPlaces;
			switch (encoding.intValue()) {
			// Bits left over after whole 4-bit digits form a leading binary part. For 10 bits, the
			// 2 leftover bits give 4, two digits make that 400, and minus 1 gives 399. For 12 bits
			// the result is 999.
			case ENCODING.INT_BCD_P: // one decimal digit per 4 bits
				result = 1;
				integerPlaces = remainingBits % 4;
				if (integerPlaces > 0) {
					result = 1 << integerPlaces;
					remainingBits -= integerPlaces;
				}
				while (remainingBits > 0) {
					result *= 10;
					remainingBits -= 4;
				}
				result -= 1;
				break;
			case ENCODING.INT_BCD_UP: // one decimal digit per 8 bits
				// More than 3 leftover bits count as one decimal digit, and fewer count as a
				// binary part. For 12 bits: 10, then 100, so 99. For 10 bits: 4, then 40, so 39.
				// For 16 bits the result is 99.
				result = 1;
				integerPlaces = remainingBits % 8;
				if (integerPlaces > 0) {
					if (integerPlaces > 3)
						result = 10;
					else
						result = 1 << integerPlaces;
					remainingBits -= integerPlaces;
				}
				while (remainingBits > 0) {
					result *= 10;
					remainingBits -= 8;
				}
				result -= 1;
				break;
			case ENCODING.INT_NONE:
				// Plain binary range: 8 bits give 255 and 32 bits give 4294967295.
				result = (1L << bitLength) - 1;
				break;
			default:
				throw new IllegalStateException("Invalid encoding for datatype");
			}
			// Caps every unsigned result at the 32-bit maximum; for example, 40 bits in the 4-bit
			// digit encoding would otherwise give 9999999999.
			if (result > 4294967295L)
				result = 4294967295L;
		} else if (dataType == DATATYPE.A_FLOAT_32) {
			result = Double.POSITIVE_INFINITY;
		} else if (dataType == DATATYPE.A_FLOAT_64) {
			result = Double.POSITIVE_INFINITY;
		} else {
			throw new IllegalStateException("Invalid datatype for getMaxValue()");
		}
		return result;
	}

	public BigInteger getMinDumpValue() throws IllegalStateException {
	    // Bytefields never go below zero because their bytes are read as an unsigned magnitude.
	    if (isByteField()) {
	        return  BigInteger.ZERO;
	    } else {
	        throw new IllegalStateException("Invalid datatype for getMinDumpValue()");
	    }
	}

	/**
     * @return maximum number
     * <p>
     * <table border="0">
     * <td><b>precondition</b></td>
     * <td><ul>
     * <li> the datatype must be A_BYTEFIELD </li>
     * </ul></td>
     * </table>
	 * @throws IllegalStateException
     */
    public BigInteger getMaxDumpValue() throws IllegalStateException {
        if (!isByteField()) {
            throw new IllegalStateException("Invalid datatype for getMaxDumpValue()");
        }
        // Bit lengths are truncated to whole bytes, so 12 bits give one byte. Fewer than 8 bits
        // give an empty array, whose value is zero.
        int byteLen = bitLength/8;
        byte[] hexByteMax = new byte[byteLen];
        byte hexByte;
        switch (encoding.intValue()) {
        case ENCODING.INT_BCD_P:
            // Every byte is set to its largest allowed value: 0x99 for BCD-P, 0x09 for BCD-UP and
            // 0xFF for NONE. With 16 bits and BCD-P the result is 0x9999 = 39321.
            hexByte = (byte) 0x99;
            break;
        case ENCODING.INT_BCD_UP:
            hexByte = 0x09;
            break;
        case ENCODING.INT_NONE:
            hexByte = (byte) 0xFF;
            break;
        default:
            throw new IllegalStateException("Invalid encoding for datatype");    
        }
        for (int i = 0; i < byteLen; i++) {
            hexByteMax[i] = hexByte;
        }
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so an all-0xFF array stays
        // positive.
        return new BigInteger(1, hexByteMax);
	}
    
	/**
	 * The method is used to validate a bytefield dump value.
	 * 
     * @param value
     *      CValue object for testing the value (value is bytefieldValue)
     * @return BigInteger result
     *      Result of testing the value.   
     * @throws IllegalStateException
     * 		data type is invalid or value is no "bytefieldValue" value
     * @throws NumberFormatException
     * 		value has no valid dump value (illegal bytefield length or content according to encoding)
     * <p>
     * <table border="0">
     * <td><b>precondition</b></td>
     * <td><ul>
     * <li> value must be a "BYTEFIELD" value</li>
     * </ul></td>
     * </table>
	 */
	public BigInteger validateDumpValue(CValue value) throws IllegalStateException, NumberFormatException {
	    if (!value.isValueSet())
	        throw new IllegalStateException("No value to test available in validateDumpValue()");
	    // Only TYPE_BYTEFIELD is accepted; its text from getBytefieldValue is then checked as hex
	    // digits.
	    if (value.getType() != CValue.TYPE_BYTEFIELD) {
	        throw new IllegalStateException("Invalid datatype for validateDumpValue()");
	    }
	    return validateDumpValue(value.getBytefieldValue());
	}
    public BigInteger validateDumpValue(String value) throws  IllegalStateException,NumberFormatException {
        BigInteger result = null;
    	// Each byte needs two hex digits. BigInteger itself rejects empty text and non-hex
    	// characters with NumberFormatException.
    	if (value.length() % 2 != 0) {
    		throw new NumberFormatException("bytefield has to be specified by an even number of hex digits");
    	}
    	result = new BigInteger(value, 16);
    	// toByteArray gives the minimal two's-complement form, so leading zero pairs in the text
    	// are dropped: 0001 yields the single byte 0x01 and is checked as one byte.
    	byte[] bytes = result.toByteArray();
    	// toByteArray() prepends a zero sign byte when the highest bit is set
    	if (bytes.length > value.length() / 2 && bytes.length > 1 && bytes[0] == 0) {
    		// Example: FF parses to 255, whose array is 00 FF. Two bytes exceed the one hex pair,
    		// so the sign byte is removed.
    		bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
    	}
    	return validateDumpValue(bytes);
    }
	/**
	 * The method is used to validate a bytefield dump value.
	 * 
     * @param bytes
     *      the bytefield to test
     * @return BigInteger result
     *      Result of testing the value.   
     * @throws IllegalStateException
     * 		data type or encoding is invalid
     * @throws NumberFormatException
     * 		value has no valid dump value (illegal bytefield length or content according to encoding)
	 */
	public BigInteger validateDumpValue(byte[] bytes) throws IllegalStateException,NumberFormatException {
	    // The type is checked here because the string overload reaches this method without any
	    // type check of its own.
	    if (dataType != DATATYPE.A_BYTEFIELD) {
	        throw new IllegalStateException("Invalid datatype for validateDumpValue()");
	    }
		int byteLen = bitLength/8;
		// Only bytefields that are too long are rejected; shorter ones pass.
		if (bytes.length > byteLen) {
			throw new NumberFormatException("bytefield is too long");
		}
		short maxByteValue; // short, because a Java byte is signed
		switch (encoding.intValue()) {
		case ENCODING.INT_BCD_P:
			maxByteValue = 0x99;
			break;
		case ENCODING.INT_BCD_UP:
			maxByteValue = 0x09;
			break;
		case ENCODING.INT_NONE:
			// NONE accepts any byte content, so it returns before the per-byte check.
			return new BigInteger(1, bytes);
		default:
			throw new IllegalStateException("Invalid encoding for datatype");
		}
		for (int i=0; i < bytes.length; i++) {
			// Masking with 0xFF reads the byte as 0..255. For example, 0xA0 becomes 160, which
			// exceeds 0x99 (153) and is rejected under BCD-P; 0x1A stays below it but its lower
			// half-byte is no decimal digit.
			char hex = (char) (bytes[i] & 0xFF);
			if (hex > maxByteValue || (hex & 0x0F) > 9) {
				throw new NumberFormatException("value of byte [" + i + "] exceeds the maximum value 0x" 
		    		+ (( maxByteValue > 9) ? "99" : "09")
		    		+ " according to the encoding");
			}
		}
		return new BigInteger(1, bytes);
	}
	
	/**
	 * The method is used to validate a given value.
     * @param value
     *      CValue object for testing the value
     * @return double result
     *      Result of testing the value (CValue object converted to double value)
     * <p>
     * <table border="0">
     * <td><b>precondition</b></td>
     * <td><ul>
     * <li> chosen datatype must be INTEGER or FLOAT </li>
     * </ul></td>
     * </table>
     * @throws IllegalStateException
     * 	    CVALUE object was not set, chosen data type missing or invalid
     * @throws NumberFormatException
     * 	    CVALUE object has no valid number (value out of min/max range according to type information)
	 */
	public double validateValue(CValue value) throws IllegalStateException,NumberFormatException {
	    double result;
	    if (!value.isValueSet())
	        throw new IllegalStateException("No value to test available in validateValue()");
	    result = 0;
	    // Each data type accepts exactly one CValue type code and reads the matching getter; any
	    // other pairing throws IllegalStateException.
	    if (dataType == DATATYPE.A_INT_32 && value.getType() == CValue.TYPE_INT32) {
            result = value.getInt32Value();
	    } else
	    if (dataType == DATATYPE.A_UINT_32 && value.getType() == CValue.TYPE_UINT32) {
            result = value.getUint32Value();
        } else
        if (dataType == DATATYPE.A_FLOAT_32 && value.getType() == CValue.TYPE_FLOAT32) {
            result = value.getFloat32Value();
        } else
        if (dataType == DATATYPE.A_FLOAT_64 && value.getType() == CValue.TYPE_FLOAT64) {
            result = value.getFloat64Value();
	    } else {
            throw new IllegalStateException("Invalid datatype for validateValue()");
        }
	    return validateValue(result);
	}
	public double validateValue(String value) throws IllegalStateException,NumberFormatException {
	    // Double.parseDouble accepts forms such as 1e3 and Infinity, and throws NumberFormatException
	    // for unparsable text. Infinite values are later clamped, e.g. Infinity becomes 255 for an
	    // 8-bit unsigned type with encoding NONE.
	    return validateValue(Double.parseDouble(value));
	}
   	public double validateValue(double value) throws IllegalStateException,NumberFormatException {
        if (!isNumerical()) {
            throw new IllegalStateException("Invalid datatype for validateValue()");
        }
        // getMinValue and getMaxValue run before any value check, so an integer type with an
        // unhandled encoding throws IllegalStateException even for a valid number.
        double min = getMinValue();
        if (value == Double.NEGATIVE_INFINITY)
            value = min;
        double max = getMaxValue();
        if (value == Double.POSITIVE_INFINITY)
            value = max;
        // Integer types first need a whole number within the 32-bit range; the negated comparisons
        // for A_INT_32 also reject NaN.
        if (dataType == DATATYPE.A_UINT_32
        && (value != Math.round(value) || value < 0 || value > 4294967295.0)) {
            throw new NumberFormatException("The value " + String.valueOf(value) + " is invalid, " +
            "because in case of A_UINT it must be a non-negative integer");
        } else
        if (dataType == DATATYPE.A_INT_32
        && (value != Math.round(value) || !(value >= -2147483648.0) || !(value <= 2147483647.0))) {
            throw new NumberFormatException("The value " + String.valueOf(value) + " is invalid, " +
            "because in case of A_INT it must be an integer");
        } else
        if (value < min) {
            throw new NumberFormatException("The value " + String.valueOf(value) + " is less than the minimum number " + min + " according to type, encoding, and bitlength");
        } else
        if (value > max) {
            throw new NumberFormatException("The value " + String.valueOf(value) + " is greater than the maximum number " + max + " according to type, encoding, and bitlength");
        }
        return value;
    }
}
