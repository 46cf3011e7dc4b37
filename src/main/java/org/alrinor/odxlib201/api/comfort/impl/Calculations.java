/*
 * Converts a value string between the coded side and the physical side of a DATA-OBJECT-PROP by
 * applying its COMPU-METHOD, and turns the resulting CValue back into text. calculate and
 * calculateReverse wrap both sides in DataTypeInfo objects and check that the category allows both base data
 * types. They then dispatch on the category's int value to the rational, text-table or
 * table-interpolation helpers. The reverse path reuses the forward helpers with the two DataTypeInfo objects
 * swapped, or inverts a linear scale algebraically. Each helper picks the first matching
 * COMPU-SCALE, computes a double and passes it to a createCValue overload, which narrows it to the
 * target type. Static per-category tables, filled once in the static block, bound how many scales
 * and coefficients a category may use.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import com.torvatec.odxchecker.checker201.IOdxDataStorage;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import odx201.CODEDCONST;
import odx201.COMPUCATEGORY;
import odx201.COMPUDEFAULTVALUE;
import odx201.COMPUMETHOD;
import odx201.COMPUSCALE;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.INTERVALTYPE;
import odx201.PARAM;
import odx201.PHYSCONST;
import odx201.PHYSICALTYPE;
import odx201.RADIX;
import odx201.RESERVED;
import odx201.V;

import org.apache.xmlbeans.XmlObject;

/**
 * Only static members are declared; the shared state is limited to the limit tables and type maps
 * set up at class load.
 */
public class Calculations {
    // Limits indexed by the int value of the COMPU-CATEGORY
    private static int[] minNumerators = new int[9];
    private static int[] maxNumerators = new int[9];
    private static int[] minDenominators = new int[9];
    private static int[] maxDenominators = new int[9];
    /**
     * The scale-count bounds are checked by every helper before it reads a COMPU-SCALE, so a
     * category with a maximum of 0 rejects any scale list.
     */
    private static int[] minScales = new int[9];
    private static int[] maxScales = new int[9];
    /**
     * The literal pairs each category name with the '|'-joined coded base data type names it
     * accepts; checkCategoryTypes looks entries up by the category name string.
     */
    private static HashMap categoryDataTypes = new ValueSetMap("IDENTICAL=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64|A_ASCIISTRING|A_UTF8STRING|A_UNICODE2STRING|A_BYTEFIELD;LINEAR=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64;SCALE-LINEAR=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64;TEXTTABLE=A_UINT32|A_INT32|A_ASCIISTRING|A_UTF8STRING|A_UNICODE2STRING|A_BYTEFIELD;COMPUCODE=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64|A_ASCIISTRING|A_UTF8STRING|A_UNICODE2STRING|A_BYTEFIELD;TAB-INTP=A_UINT32|A_INT32|A_FLOAT32|A_FLOAT64;RAT-FUNC=A_UINT32|A_INT32|A_FLOAT32|A_FLOAT64;SCALE-RAT-FUNC=A_UINT32|A_INT32|A_FLOAT32|A_FLOAT64");
    /**
     * Same layout as categoryDataTypes but for the physical type, so TEXTTABLE here accepts only
     * A_UNICODE2STRING while its coded side allows integers, strings and byte fields.
     */
    private static HashMap categoryPhysTypes = new ValueSetMap("IDENTICAL=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64|A_ASCIISTRING|A_UTF8STRING|A_UNICODE2STRING|A_BYTEFIELD;LINEAR=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64;SCALE-LINEAR=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64;TEXTTABLE=A_UNICODE2STRING;COMPUCODE=A_INT32|A_UINT32|A_FLOAT32|A_FLOAT64|A_ASCIISTRING|A_UTF8STRING|A_UNICODE2STRING|A_BYTEFIELD;TAB-INTP=A_UINT32|A_INT32|A_FLOAT32|A_FLOAT64;RAT-FUNC=A_UINT32|A_INT32|A_FLOAT32|A_FLOAT64;SCALE-RAT-FUNC=A_UINT32|A_INT32|A_FLOAT32|A_FLOAT64");

    /**
     * A fixed locale keeps formatDouble output using '.' as the decimal separator whatever the JVM
     * default locale is.
     */
    private static Locale formatLocale = new Locale("en");

    /**
     * Rounds toward zero, so 2.7 becomes 2 and -2.7 becomes -2; integer calculations use it to
     * drop fractions after division or interpolation.
     */
    public static double trunc(double value) {
        return (value < 0.0D) ? Math.ceil(value) : Math.floor(value);
    }

    /**
     * Gives the limit of a polynomial at plus or minus infinity from its highest non-zero
     * coefficient. An empty array yields 1 so that a missing denominator acts as 1, and an
     * all-zero array yields 0.
     */
    private static double polynomialAtInfinity(double x, V[] coefficients) {
        if (coefficients.length == 0)
            return 1.0D;
        int degree;
        // Scans down from the top index to find the degree of the polynomial, skipping trailing
        // zero coefficients.
        for (degree = coefficients.length - 1; degree >= 0 && coefficients[degree].getDoubleValue() == 0.0D; degree--);
        if (degree < 0)
            return 0.0D;
        if (degree == 0)
            return coefficients[0].getDoubleValue();
        // At minus infinity an odd degree flips the sign; for example V = [0, 0, -3] at minus
        // infinity has degree 2, sign stays 1, the negative leading coefficient makes it -1, so the
        // result is minus infinity.
        double sign = (x == Double.NEGATIVE_INFINITY) ? Math.pow(-1.0D, degree) : 1.0D;
        if (coefficients[degree].getDoubleValue() < 0.0D)
            sign *= -1.0D;
        return (sign < 0.0D) ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
    }

    /**
     * Evaluates sum V[k] * x^k with Horner's scheme from the highest index down; for V = [1, 2] at
     * x = 3 the loop gives 2, then 2 * 3 + 1 = 7. Infinite inputs go to polynomialAtInfinity, and
     * an empty array returns 1.
     */
    private static double evaluatePolynomial(DATATYPE.Enum calculationType, V[] coefficients, double x) {
        int i = coefficients.length;
        if (i > 0) {
            if (x == Double.NEGATIVE_INFINITY || x == Double.POSITIVE_INFINITY)
                return polynomialAtInfinity(x, coefficients);
            double result = 0.0D;
            // For an INT32 calculation both x and each coefficient are cast to int first, so x =
            // 2.9 is used as 2 and a coefficient of 0.5 as 0; UINT32 does the same through long.
            if (calculationType == DATATYPE.A_INT_32) {
                int intX = (int)x;
                while (i-- > 0)
                    result = result * intX + (int)coefficients[i].getDoubleValue();
            } else if (calculationType == DATATYPE.A_UINT_32) {
                long longX = (long)x;
                while (i-- > 0)
                    result = result * longX + (long)coefficients[i].getDoubleValue();
            } else {
                while (i-- > 0)
                    result = result * x + coefficients[i].getDoubleValue();
            }
            return result;
        }
        return 1.0D;
    }

    /**
     * Picks the arithmetic type for a pair of sides: any FLOAT64 or FLOAT32 side gives FLOAT64,
     * two UINT32 sides give UINT32, and every other pairing, string types included, gives INT32.
     */
    public static DATATYPE.Enum getCalculationType(DataTypeInfo inType, DataTypeInfo outType) {
        return (inType.getDataType() == DATATYPE.A_FLOAT_64 || outType.getDataType() == DATATYPE.A_FLOAT_64)
                ? DATATYPE.A_FLOAT_64 : ((inType.getDataType() == DATATYPE.A_FLOAT_32 || outType.getDataType() == DATATYPE.A_FLOAT_32) ? DATATYPE.A_FLOAT_64 : ((inType.getDataType() == DATATYPE.A_UINT_32 && outType.getDataType() == DATATYPE.A_UINT_32) ? DATATYPE.A_UINT_32 : DATATYPE.A_INT_32));
    }

    /**
     * Runs the forward calculation and formats the result with the physical type's display radix
     * and precision.
     */
    public static String calculateAndFormat(String value, DATAOBJECTPROP dop) throws CalculationException, NotSupportedCompuCategory {
        CValue cValue = calculate(value, dop);
        PHYSICALTYPE physicalType = dop.getPHYSICALTYPE();
        // A precision of -1 marks it as unset, which makes formatDouble fall back to
        // String.valueOf.
        int precision = -1;
        if (physicalType.isSetPRECISION())
            precision = (int)physicalType.getPRECISION();
        // Without a DISPLAY-RADIX the int value of RADIX.DEC is passed, and formatUnsigned treats
        // it through its switch like any other radix value.
        return formatCValue(cValue, physicalType.isSetDISPLAYRADIX() ? physicalType.getDISPLAYRADIX().intValue() : RADIX.DEC.intValue(), precision);
    }

    /**
     * Forward conversion from the coded string to a physical CValue. The coded type is read from
     * DIAG-CODED-TYPE and the physical type from PHYSICAL-TYPE, and both are checked against the
     * category tables before any scale is read.
     */
    public static CValue calculate(String value, DATAOBJECTPROP dop) throws CalculationException, NumberFormatException, ArithmeticException, NotSupportedCompuCategory {
        COMPUMETHOD compuMethod = dop.getCOMPUMETHOD();
        try {
            DataTypeInfo codedType = new DataTypeInfo(dop.getDIAGCODEDTYPE());
            DataTypeInfo physType = new DataTypeInfo(dop.getPHYSICALTYPE());
            checkCategoryTypes(compuMethod.getCATEGORY().toString(), codedType.getDataType().toString(), physType.getDataType().toString());
            switch (compuMethod.getCATEGORY().intValue()) {
                // IDENTICAL does no arithmetic: the input string becomes a value of the physical
                // type unchanged.
                case COMPUCATEGORY.INT_IDENTICAL:
                    // The return value of codedType.validateValue is not used here, so only the call's side effects
                    // or exceptions matter before the string is copied across.
                    if (codedType.isNumerical())
                        codedType.validateValue(value);
                    return createCValue(value, physType);
                case COMPUCATEGORY.INT_LINEAR:
                case COMPUCATEGORY.INT_SCALE_LINEAR:
                case COMPUCATEGORY.INT_RAT_FUNC:
                case COMPUCATEGORY.INT_SCALE_RAT_FUNC:
                    // These four categories share the rational-coefficient evaluation in
                    // intMethod.
                    return intMethod(value, codedType, physType, compuMethod);
                case COMPUCATEGORY.INT_TEXTTABLE:
                    return textTableMethod(value, codedType, physType, compuMethod);
                case COMPUCATEGORY.INT_TAB_INTP:
                    return tabIntpMethod(value, codedType, physType, compuMethod);
                default:
                    break;
            }
        } catch (NullPointerException nullPointerException) {
            // A missing sub-element such as an absent COMPU-METHOD or CATEGORY surfaces as a
            // NullPointerException and is reported with the DOP short name.
            throw new CalculationException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" contains errors (required subelements missing)");
        } catch (NumberFormatException numberFormatException) {
            // NumberFormatException is caught before the broader Exception handler so that it
            // keeps its own type while the message gains the DOP short name.
            throw new NumberFormatException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" contains errors (invalid number format)\nAdditional info: " + numberFormatException
                    .getMessage());
        } catch (ArithmeticException arithmeticException) {
            throw new ArithmeticException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" results in arithmetic error (e.g. division by 0)\nAdditional info: " + arithmeticException
                    .getMessage());
        } catch (InvalidParameterException iPE) {
            // createCValue turns a NumberFormatException from a DataTypeInfo conversion into
            // InvalidParameterException, so this branch reports values that do not fit the
            // physical type.
            throw new CalculationException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" cannot be calculated, because the result exceeds the physical data type\nAdditional info: " + iPE
                    .getMessage());
        } catch (Exception exception) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" cannot be calculated, maybe, it contains errors\nAdditional info: " + exception
                    .getMessage());
        }
        // Reached only when the switch matched no supported category, because each handled
        // case returns.
        throw new NotSupportedCompuCategory("COMPU-METHOD of type " + compuMethod
                .getCATEGORY().toString() + " of DOP \"" + dop
                .getSHORTNAME() + "\"  is not supported yet.");
    }

    /**
     * Inverse conversion from a physical string to a coded CValue; it mirrors calculate with the
     * roles of the two DataTypeInfo objects swapped.
     */
    public static CValue calculateReverse(String value, DATAOBJECTPROP dop) throws NotSupportedCompuCategory, NumberFormatException, ArithmeticException, CalculationException {
        COMPUMETHOD compuMethod = dop.getCOMPUMETHOD();
        try {
            DataTypeInfo codedType = new DataTypeInfo(dop.getDIAGCODEDTYPE());
            DataTypeInfo physType = new DataTypeInfo(dop.getPHYSICALTYPE());
            checkCategoryTypes(compuMethod.getCATEGORY().toString(), codedType.getDataType().toString(), physType.getDataType().toString());
            switch (compuMethod.getCATEGORY().intValue()) {
                case COMPUCATEGORY.INT_IDENTICAL:
                    // For IDENTICAL the physical side is consulted first and the string is
                    // then built as a coded-type value.
                    if (physType.isNumerical())
                        physType.validateValue(value);
                    // Only the target type changes on this path; the text of the value is not
                    // transformed.
                    return createCValue(value, codedType);
                case COMPUCATEGORY.INT_LINEAR:
                case COMPUCATEGORY.INT_SCALE_LINEAR:
                case COMPUCATEGORY.INT_RAT_FUNC:
                case COMPUCATEGORY.INT_SCALE_RAT_FUNC:
                    return reverseMethod(value, codedType, physType, compuMethod);
                case COMPUCATEGORY.INT_TEXTTABLE:
                    return reverseTextTableMethod(value, codedType, physType, compuMethod);
                case COMPUCATEGORY.INT_TAB_INTP:
                    return reverseTabIntpMethod(value, codedType, physType, compuMethod);
                default:
                    break;
            }
        } catch (NullPointerException nullPointerException) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" contains errors (required subelements missing)");
        } catch (NumberFormatException numberFormatException) {
            throw new NumberFormatException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" contains errors (invalid number format)\nAdditional info: " + numberFormatException
                    .getMessage());
        } catch (ArithmeticException arithmeticException) {
            throw new ArithmeticException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" results in arithmetic error (e.g. division by 0)\nAdditional info: " + arithmeticException
                    .getMessage());
        } catch (InvalidParameterException iPE) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" cannot be calculated, because the result exceeds the internal data type\nAdditional info: " + iPE
                    .getMessage());
        } catch (Exception exception) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + dop
                    .getSHORTNAME() + "\" cannot be calculated, maybe, it contains errors\nAdditional info: " + exception
                    .getMessage());
        }
        throw new NotSupportedCompuCategory("COMPU-METHOD of type " + compuMethod
                .getCATEGORY().toString() + " of DOP \"" + dop
                .getSHORTNAME() + "\"  is not supported yet.");
    }

    /**
     * Prefers COMPU-INTERNAL-TO-PHYS and evaluates its scales forward; an absent COMPU-SCALES
     * element becomes an empty array, which the scale-count check in rationalMethod then judges.
     */
    private static CValue intMethod(String value, DataTypeInfo codedType, DataTypeInfo physType, COMPUMETHOD compuMethod) throws CalculationException {
        if (compuMethod.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return rationalMethod(value, codedType, physType, scales, compuDefaultValue, compuMethod
                    .getCATEGORY());
        }
        if (compuMethod.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return linearMethod(value, codedType, physType, scales, compuDefaultValue, compuMethod
                    .getCATEGORY());
        }
        throw new CalculationException("COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Prefers COMPU-PHYS-TO-INTERNAL, evaluated forward with physical as input. Failing that, it
     * inverts the COMPU-INTERNAL-TO-PHYS scales algebraically through linearMethod, passing the
     * physical side as its input type.
     */
    private static CValue reverseMethod(String value, DataTypeInfo codedType, DataTypeInfo physType, COMPUMETHOD compuMethod) throws CalculationException {
        if (compuMethod.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return rationalMethod(value, physType, codedType, scales, compuDefaultValue, compuMethod
                    .getCATEGORY());
        }
        if (compuMethod.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return linearMethod(value, physType, codedType, scales, compuDefaultValue, compuMethod
                    .getCATEGORY());
        }
        throw new CalculationException("Neither COMPU-PHYS-TO-INTERNAL nor COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Finds the first scale whose limits contain the converted input and evaluates its rational
     * function; when no scale matches, the COMPU-DEFAULT-VALUE is used.
     */
    private static CValue rationalMethod(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE[] scales, COMPUDEFAULTVALUE compuDefaultValue, COMPUCATEGORY.Enum category) throws CalculationException {
        int i = category.intValue();
        if (scales.length < minScales[i] || scales.length > maxScales[i])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[i] + " and " + maxScales[i] + " in case of a " + category
                    .toString() + " function");
        // The numeric input comes from inType.validateValue, so limits are compared against that double
        // rather than the raw string.
        double input = inType.validateValue(value);
        int index = 0;
        // The search stops at the first match, so where scales overlap the earlier one in document
        // order wins.
        while (index < scales.length && !
                isInScaleLimits(input, inType, scales[index]))
            index++;
        return (index >= scales.length) ? defaultValue(value, outType, compuDefaultValue) : evaluateRationalScale(input, inType, outType, scales[index], category);
    }

    /**
     * Computes numerator(x) / denominator(x) for one scale. For example, numerator [1, 2] and
     * denominator [2] at x = 3 give 7 / 2 = 3.5, which an integer calculation type truncates to 3.
     */
    private static CValue evaluateRationalScale(double x, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE scale, COMPUCATEGORY.Enum category) throws CalculationException {
        if (!scale.isSetCOMPURATIONALCOEFFS())
            throw new CalculationException("No COMPU-RATIONAL-COEFFS found");
        V[] numerator = scale.getCOMPURATIONALCOEFFS().getCOMPUNUMERATOR().getVArray();
        V[] denominator = new V[0];
        // Without a COMPU-DENOMINATOR the empty array makes evaluatePolynomial return 1, so the
        // result equals the numerator.
        if (scale.getCOMPURATIONALCOEFFS().isSetCOMPUDENOMINATOR())
            denominator = scale.getCOMPURATIONALCOEFFS().getCOMPUDENOMINATOR().getVArray();
        checkCoefficientCounts(numerator.length, denominator.length, category);
        DATATYPE.Enum calculationType = getCalculationType(inType, outType);
        double numeratorValue = evaluatePolynomial(calculationType, numerator, x);
        double denominatorValue = evaluatePolynomial(calculationType, denominator, x);
        // This is double division, so a zero denominator yields an infinity or NaN instead of an
        // ArithmeticException; createCValue then handles those values for integer targets.
        double result = numeratorValue / denominatorValue;
        if (calculationType == DATATYPE.A_INT_32 || calculationType == DATATYPE.A_UINT_32)
            result = trunc(result);
        return createCValue(result, outType);
    }

    /**
     * Inverts a linear scale: only LINEAR and SCALE_LINEAR are accepted, and each scale is tried
     * in order until inverseRationalScale returns a value.
     */
    private static CValue linearMethod(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE[] scales, COMPUDEFAULTVALUE compuDefaultValue, COMPUCATEGORY.Enum category) throws CalculationException {
        if (category != COMPUCATEGORY.LINEAR && category != COMPUCATEGORY.SCALE_LINEAR)
            throw new CalculationException("COMPU-METHOD of CATEGORY " + category.toString() + " is not invertable.");
        int i = category.intValue();
        if (scales.length < minScales[i] || scales.length > maxScales[i])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[i] + " and " + maxScales[i] + " in case of a " + category
                    .toString() + " function");
        double y = inType.validateValue(value);
        int index = 0;
        // A null from inverseRationalScale means this scale's range or limits did not fit, so the
        // loop moves on to the next scale.
        while (index < scales.length) {
            CValue cValue = inverseRationalScale(y, inType, outType, scales[index], category);
            if (cValue != null)
                return cValue;
            index++;
        }
        // noScaleFound throws CalculationException, so this path never returns a value.
        return noScaleFound(value, inType, outType, compuDefaultValue);
    }

    /**
     * Solves y = (n0 + n1 * x) / den for x as x = (den * y - n0) / n1. For example, numerator [1,
     * 2] and denominator [1] with y = 7 give (7 - 1) / 2 = 3. Returns null when y is outside the
     * scale's mapped range or x is outside its limits.
     */
    private static CValue inverseRationalScale(double y, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE scale, COMPUCATEGORY.Enum category) throws CalculationException {
        if (!scale.isSetCOMPURATIONALCOEFFS())
            throw new CalculationException("No COMPU-RATIONAL-COEFFS found");
        V[] numerator = scale.getCOMPURATIONALCOEFFS().getCOMPUNUMERATOR().getVArray();
        V[] denominator = new V[0];
        if (scale.getCOMPURATIONALCOEFFS().isSetCOMPUDENOMINATOR())
            denominator = scale.getCOMPURATIONALCOEFFS().getCOMPUDENOMINATOR().getVArray();
        checkCoefficientCounts(numerator.length, denominator.length, category);
        // A numerator without a non-zero slope makes the scale constant. It can only be inverted
        // when y equals that constant, and then the answer comes from COMPU-INVERSE-VALUE or a
        // CLOSED lower limit.
        if (numerator.length < 2 || numerator[1].getDoubleValue() == 0.0D) {
            // Evaluating at 0 gives the constant value, since the slope term is absent or zero;
            // the comparison is done on CValues built with the same type as the input.
            CValue constantValue = evaluateRationalScale(0.0D, outType, inType, scale, category);
            CValue yValue = createCValue(y, inType);
            if (constantValue.equals(yValue)) {
                if (scale.isSetCOMPUINVERSEVALUE()) {
                    String inverseValue = scale.getCOMPUINVERSEVALUE().getV().getStringValue();
                    return createCValue(inverseValue, outType);
                }
                if (scale.isSetLOWERLIMIT() && scale
                        .getLOWERLIMIT().getINTERVALTYPE() == INTERVALTYPE.CLOSED) {
                    String inverseValue = scale.getLOWERLIMIT().getStringValue();
                    return createCValue(inverseValue, outType);
                }
                throw new CalculationException("COMPU-SCALE found for " + y + " is not invertable");
            }
            return null;
        }
        // Each branch casts the coefficients to the calculation type. y stays a double, so the
        // division itself is done in double precision and truncated afterwards for integer types.
        double x = 0.0D;
        DATATYPE.Enum calculationType = getCalculationType(outType, inType);
        if (calculationType == DATATYPE.A_INT_32) {
            int n0 = (int)numerator[0].getDoubleValue();
            int n1 = (int)numerator[1].getDoubleValue();
            int den = (int)((denominator.length > 0) ? denominator[0].getDoubleValue() : 1.0D);
            x = (den * y - n0) / n1;
        } else if (calculationType == DATATYPE.A_UINT_32) {
            long n0 = (long)numerator[0].getDoubleValue();
            long n1 = (long)numerator[1].getDoubleValue();
            long den = (long)((denominator.length > 0) ? denominator[0].getDoubleValue() : 1.0D);
            x = (den * y - n0) / n1;
        } else {
            double n0 = numerator[0].getDoubleValue();
            double n1 = numerator[1].getDoubleValue();
            double den = (denominator.length > 0) ? denominator[0].getDoubleValue() : 1.0D;
            x = (den * y - n0) / n1;
        }
        if (calculationType == DATATYPE.A_INT_32 || calculationType == DATATYPE.A_UINT_32)
            x = trunc(x);
        // The range check runs before the limit check, so an input outside the mapped range
        // returns null without the computed x being compared to the limits.
        return !isInScaleRange(y, inType, outType, scale, category) ? null : (!
                isInScaleLimits(x, outType, scale)) ? null : createCValue(x, outType);
    }

    private static double scaleValue(double value, DataTypeInfo typeInfo, COMPUSCALE scale) throws CalculationException {
        return 0.0D;
    }

    /**
     * Builds one limit object per bound with the side's DataTypeInfo, and passes the pair to checkValidInterval before
     * testing; the value passes only when both objects accept it.
     */
    private static boolean isInScaleLimits(double value, DataTypeInfo typeInfo, COMPUSCALE scale) throws CalculationException {
        Interval lowerLimit = new Interval(scale.getLOWERLIMIT(), typeInfo, false);
        Interval upperLimit = new Interval(scale.getUPPERLIMIT(), typeInfo, true);
        Interval.checkValidInterval(lowerLimit, upperLimit);
        return (lowerLimit.contains(value) && upperLimit.contains(value));
    }

    /**
     * Checks a hex-string value against a scale's limits read as base-16 BigIntegers. An INFINITE
     * interval type, an absent limit or an empty limit string leaves that side open, and an OPEN
     * one rejects a value equal to the bound.
     */
    private static boolean isInHexLimits(BigInteger value, COMPUSCALE scale) throws CalculationException {
        int lowerType = INTERVALTYPE.INT_INFINITE;
        BigInteger lower = null;
        if (scale.isSetLOWERLIMIT()) {
            String limit = scale.getLOWERLIMIT().getStringValue();
            if (limit != null && limit.length() > 0) {
                lower = new BigInteger(limit, 16);
                lowerType = scale.getLOWERLIMIT().getINTERVALTYPE().intValue();
                // A limit whose interval type is INFINITE is dropped even when its text was parsed, so it
                // places no bound.
                if (lowerType == INTERVALTYPE.INT_INFINITE)
                    lower = null;
            }
        }
        int upperType = INTERVALTYPE.INT_INFINITE;
        BigInteger upper = null;
        if (scale.isSetUPPERLIMIT()) {
            String limit = scale.getUPPERLIMIT().getStringValue();
            if (limit != null && limit.length() > 0) {
                upper = new BigInteger(limit, 16);
                upperType = scale.getUPPERLIMIT().getINTERVALTYPE().intValue();
                if (upperType == INTERVALTYPE.INT_INFINITE)
                    upper = null;
            }
        }
        // A lower bound above the upper one is an error, and equal bounds are allowed only when
        // both sides are CLOSED.
        if (lower != null && upper != null) {
            int comparison = lower.compareTo(upper);
            if (comparison > 0)
                throw new CalculationException("A scale does not define a valid interval");
            if (comparison == 0 && (lowerType != INTERVALTYPE.INT_CLOSED || upperType != INTERVALTYPE.INT_CLOSED))
                throw new CalculationException("A scale does not define a valid interval");
        }
        if (lower != null) {
            int comparison = value.compareTo(lower);
            if (comparison < 0)
                return false;
            // For example, with lower 0A OPEN and upper 0F CLOSED, the value 0A is
            // rejected and 0F is accepted.
            if (comparison == 0 && lowerType == INTERVALTYPE.INT_OPEN)
                return false;
        }
        if (upper != null) {
            int comparison = value.compareTo(upper);
            if (comparison > 0)
                return false;
            if (comparison == 0 && upperType == INTERVALTYPE.INT_OPEN)
                return false;
        }
        return true;
    }

    /**
     * Maps the scale's internal limits through the forward function and tests whether the physical
     * input lies between the two results, including both ends. The limits are taken from each
     * limit object's limitValue.
     */
    private static boolean isInScaleRange(double y, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE scale, COMPUCATEGORY.Enum category) throws CalculationException {
        Interval lowerLimit = new Interval(scale.getLOWERLIMIT(), outType, false);
        Interval upperLimit = new Interval(scale.getUPPERLIMIT(), outType, true);
        Interval.checkValidInterval(lowerLimit, upperLimit);
        CValue mappedLower = evaluateRationalScale(lowerLimit.limitValue, outType, inType, scale, category);
        CValue mappedUpper = evaluateRationalScale(upperLimit.limitValue, outType, inType, scale, category);
        CValue yValue = createCValue(y, inType);
        // A falling function gives f(lower) > f(upper), so the second branch swaps the bounds. For
        // example, f(x) = 10 - x over 0..10 maps to 10..0, and an input of 3 passes.
        return (mappedLower.compareTo(mappedUpper) <= 0) ?
                !(mappedLower.compareTo(yValue) > 0 || yValue.compareTo(mappedUpper) > 0) :
                !(mappedLower.compareTo(yValue) < 0 || yValue.compareTo(mappedUpper) < 0);
    }

    /**
     * Text-table forward lookup from the COMPU-INTERNAL-TO-PHYS scales, with the default value
     * used when no scale matches.
     */
    private static CValue textTableMethod(String value, DataTypeInfo codedType, DataTypeInfo physType, COMPUMETHOD compuMethod) throws CalculationException {
        if (compuMethod.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return textTableValue(value, codedType, physType, scales, compuDefaultValue);
        }
        if (compuMethod.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return reverseTextTableValue(value, codedType, physType, scales, compuDefaultValue);
        }
        throw new CalculationException("COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Reverse text-table lookup: COMPU-PHYS-TO-INTERNAL is applied forward with the sides swapped,
     * otherwise the COMPU-INTERNAL-TO-PHYS scales are searched by their constants.
     */
    private static CValue reverseTextTableMethod(String value, DataTypeInfo codedType, DataTypeInfo physType, COMPUMETHOD compuMethod) throws CalculationException {
        if (compuMethod.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return textTableValue(value, physType, codedType, scales, compuDefaultValue);
        }
        if (compuMethod.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return reverseTextTableValue(value, physType, codedType, scales, compuDefaultValue);
        }
        throw new CalculationException("Neither COMPU-PHYS-TO-INTERNAL nor COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Finds the scale matching the coded input and returns its COMPU-CONST. The match mode depends
     * on the input side: numeric limits when isNumerical() holds, hex limits when isByteField()
     * holds, and otherwise exact text equality with LOWER-LIMIT.
     */
    private static CValue textTableValue(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE[] scales, COMPUDEFAULTVALUE compuDefaultValue) throws CalculationException {
        if (scales.length < minScales[COMPUCATEGORY.INT_TEXTTABLE] || scales.length > maxScales[COMPUCATEGORY.INT_TEXTTABLE])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[COMPUCATEGORY.INT_TEXTTABLE] + " and " + maxScales[COMPUCATEGORY.INT_TEXTTABLE] + " in case of a TEXTABLE function");
        int index = -1;
        // The input is converted once, and then each scale's limits are tested in order; the first
        // scale that contains it is used.
        if (inType.isNumerical()) {
            double input = inType.validateValue(value);
            for (index = 0; index < scales.length && !
                    isInScaleLimits(input, inType, scales[index]); index++);
        } else if (!inType.isByteField()) {
            for (index = 0; index < scales.length; index++) {
                if (!scales[index].isSetLOWERLIMIT())
                    throw new CalculationException("LOWER-LIMIT not specifed");
                if (value.equals(scales[index].getLOWERLIMIT().getStringValue()))
                    break;
            }
        } else {
            // In this branch the input must be a base-16 string; any other text makes the
            // BigInteger constructor throw NumberFormatException.
            BigInteger bigInteger = new BigInteger(value, 16);
            for (index = 0; index < scales.length && !
                    isInHexLimits(bigInteger, scales[index]); index++);
        }
        if (index >= scales.length || index == -1)
            return defaultValue(value, outType, compuDefaultValue);
        if (!scales[index].isSetCOMPUCONST())
            throw new CalculationException("No COMPU-CONST value found");
        // An output side for which isByteFieldOrString() holds takes the text VT of the constant; every
        // other side takes its V value.
        if (outType.isByteFieldOrString()) {
            if (!scales[index].getCOMPUCONST().isSetVT())
                throw new CalculationException("No VT found in the COMPU-CONST");
            return createCValue(scales[index].getCOMPUCONST().getVT().getStringValue(), outType);
        }
        if (!scales[index].getCOMPUCONST().isSetV())
            throw new CalculationException("No V found in the COMPU-CONST");
        return createCValue(scales[index].getCOMPUCONST().getV().getStringValue(), outType);
    }

    /**
     * Searches the scales by their COMPU-CONST instead of by their limits, then returns the
     * scale's COMPU-INVERSE-VALUE or, failing that, its CLOSED lower limit.
     */
    private static CValue reverseTextTableValue(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE[] scales, COMPUDEFAULTVALUE compuDefaultValue) throws CalculationException {
        if (scales.length < minScales[COMPUCATEGORY.INT_TEXTTABLE] || scales.length > maxScales[COMPUCATEGORY.INT_TEXTTABLE])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[COMPUCATEGORY.INT_TEXTTABLE] + " and " + maxScales[COMPUCATEGORY.INT_TEXTTABLE] + " in case of a TEXTABLE function");
        int index = -1;
        if (inType.isNumerical()) {
            double input = inType.validateValue(value);
            for (index = 0; index < scales.length; index++) {
                if (!scales[index].isSetCOMPUCONST() || !scales[index].getCOMPUCONST().isSetV())
                    throw new CalculationException("No COMPU-CONST/V value found");
                // Numeric constants are compared with exact double equality, so 1.0 matches 1 but
                // 0.1 + 0.2 would not match 0.3.
                if (scales[index].getCOMPUCONST().getV().getDoubleValue() == input)
                    break;
            }
        } else if (inType.isByteField()) {
            BigInteger bigInteger = new BigInteger(value, 16);
            for (index = 0; index < scales.length; index++) {
                if (!scales[index].isSetCOMPUCONST() || !scales[index].getCOMPUCONST().isSetVT())
                    throw new CalculationException("No COMPU-CONST/VT value found");
                // Both sides are parsed as hex numbers, so 0A and A are treated as equal.
                if (bigInteger.equals(new BigInteger(scales[index].getCOMPUCONST().getVT().getStringValue(), 16)))
                    break;
            }
        } else {
            for (index = 0; index < scales.length; index++) {
                if (!scales[index].isSetCOMPUCONST() || !scales[index].getCOMPUCONST().isSetVT())
                    throw new CalculationException("No COMPU-CONST/VT value found");
                if (value.equals(scales[index].getCOMPUCONST().getVT().getStringValue()))
                    break;
            }
        }
        if (index >= scales.length || index == -1)
            return noScaleFound(value, inType, outType, compuDefaultValue);
        // An explicit inverse value takes precedence over the lower limit.
        if (scales[index].isSetCOMPUINVERSEVALUE()) {
            String inverseValue = scales[index].getCOMPUINVERSEVALUE().getV().getStringValue();
            return createCValue(inverseValue, outType);
        }
        // An open lower limit does not name a value that belongs to the interval, so only a CLOSED
        // one can serve as the inverse.
        if (scales[index].isSetLOWERLIMIT() && scales[index]
                .getLOWERLIMIT().getINTERVALTYPE() == INTERVALTYPE.CLOSED) {
            String inverseValue = scales[index].getLOWERLIMIT().getStringValue();
            return createCValue(inverseValue, outType);
        }
        throw new CalculationException("COMPU-SCALE found for " + value + " is not invertable");
    }

    /**
     * Table interpolation forward, using the COMPU-INTERNAL-TO-PHYS scales as points.
     */
    private static CValue tabIntpMethod(String value, DataTypeInfo codedType, DataTypeInfo physType, COMPUMETHOD compuMethod) throws CalculationException {
        if (compuMethod.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return tabIntpValue(value, codedType, physType, scales, compuDefaultValue);
        }
        if (compuMethod.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return reverseTabIntpValue(value, codedType, physType, scales, compuDefaultValue);
        }
        throw new CalculationException("COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Table interpolation in reverse; COMPU-PHYS-TO-INTERNAL is applied forward with the sides
     * swapped, otherwise the forward points are interpolated backwards.
     */
    private static CValue reverseTabIntpMethod(String value, DataTypeInfo codedType, DataTypeInfo physType, COMPUMETHOD compuMethod) throws CalculationException {
        if (compuMethod.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return tabIntpValue(value, physType, codedType, scales, compuDefaultValue);
        }
        if (compuMethod.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] scales = compuMethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE compuDefaultValue = compuMethod.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return reverseTabIntpValue(value, physType, codedType, scales, compuDefaultValue);
        }
        throw new CalculationException("Neither COMPU-PHYS-TO-INTERNAL nor COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Treats each scale as a point, with LOWER-LIMIT as x and COMPU-CONST V as y, and interpolates
     * linearly on the first pair of neighbours that brackets the input. At least two scales are
     * required, and both rising and falling x sequences work.
     */
    private static CValue tabIntpValue(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE[] scales, COMPUDEFAULTVALUE compuDefaultValue) throws CalculationException {
        if (scales.length < minScales[COMPUCATEGORY.INT_TAB_INTP] || scales.length > maxScales[COMPUCATEGORY.INT_TAB_INTP])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[COMPUCATEGORY.INT_TAB_INTP] + " and " + maxScales[COMPUCATEGORY.INT_TAB_INTP] + " in case of a TAB-INTP function");
        DATATYPE.Enum calculationType = getCalculationType(inType, outType);
        double input = inType.validateValue(value);
        // The x values are parsed with Double.parseDouble and not through a DataTypeInfo object, so a non-numeric
        // limit throws NumberFormatException, which calculate reports with the DOP short name.
        double x0 = Double.parseDouble(scales[0].getLOWERLIMIT().getStringValue());
        double y0 = scales[0].getCOMPUCONST().getV().getDoubleValue();
        for (int index = 1; index < scales.length; index++) {
            double x1 = Double.parseDouble(scales[index].getLOWERLIMIT().getStringValue());
            double y1 = scales[index].getCOMPUCONST().getV().getDoubleValue();
            // The test accepts the input between two neighbouring points in either direction, so
            // the first bracketing segment wins if the x values go back and forth.
            if ((x0 <= input && input <= x1) || (x0 >= input && input >= x1)) {
                double result;
                // Exact endpoint hits return the stored y directly and skip the interpolation
                // arithmetic.
                if (input == x0) {
                    result = y0;
                } else if (input == x1) {
                    result = y1;
                } else {
                    // For example, points (0, 0) and (10, 100) with input 2.5 give 0 + 100 * 2.5 /
                    // 10 = 25.
                    result = y0 + (y1 - y0) * (input - x0) / (x1 - x0);
                }
                // Integer calculation types drop the fraction toward zero, so 25.7 becomes 25.
                if (calculationType == DATATYPE.A_INT_32 || calculationType == DATATYPE.A_UINT_32)
                    result = trunc(result);
                return createCValue(result, outType);
            }
            x0 = x1;
            y0 = y1;
        }
        // An input outside every segment falls back to the COMPU-DEFAULT-VALUE.
        return defaultValue(value, outType, compuDefaultValue);
    }

    /**
     * Inverse of tabIntpValue: it searches the y values for the bracketing segment and
     * interpolates x. With points (0, 0) and (10, 100), y = 25 gives 0 + 25 * 10 / 100 = 2.5.
     */
    private static CValue reverseTabIntpValue(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUSCALE[] scales, COMPUDEFAULTVALUE compuDefaultValue) throws CalculationException {
        if (scales.length < minScales[COMPUCATEGORY.INT_TAB_INTP] || scales.length > maxScales[COMPUCATEGORY.INT_TAB_INTP])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[COMPUCATEGORY.INT_TAB_INTP] + " and " + maxScales[COMPUCATEGORY.INT_TAB_INTP] + " in case of a TAB-INTP function");
        DATATYPE.Enum calculationType = getCalculationType(outType, inType);
        double input = inType.validateValue(value);
        double x0 = Double.parseDouble(scales[0].getLOWERLIMIT().getStringValue());
        double y0 = scales[0].getCOMPUCONST().getV().getDoubleValue();
        for (int index = 1; index < scales.length; index++) {
            double x1 = Double.parseDouble(scales[index].getLOWERLIMIT().getStringValue());
            double y1 = scales[index].getCOMPUCONST().getV().getDoubleValue();
            // When the y values are not monotonic several segments may bracket the input, and the
            // first one in scale order is used.
            if ((y0 <= input && input <= y1) || (y0 >= input && input >= y1)) {
                double result;
                if (input == y0) {
                    result = x0;
                } else if (input == y1) {
                    result = x1;
                } else {
                    result = x0 + (input - y0) * (x1 - x0) / (y1 - y0);
                }
                if (calculationType == DATATYPE.A_INT_32 || calculationType == DATATYPE.A_UINT_32)
                    result = trunc(result);
                return createCValue(result, outType);
            }
            x0 = x1;
            y0 = y1;
        }
        return noScaleFound(value, inType, outType, compuDefaultValue);
    }

    /**
     * Builds the result from COMPU-DEFAULT-VALUE, choosing VT or V by the output side as
     * textTableValue does; without a default value the missing scale is reported.
     */
    private static CValue defaultValue(String value, DataTypeInfo typeInfo, COMPUDEFAULTVALUE compuDefaultValue) throws CalculationException {
        if (compuDefaultValue != null) {
            if (typeInfo.isByteFieldOrString()) {
                if (!compuDefaultValue.isSetVT())
                    throw new CalculationException("No VT found in the COMPU-DEFAULT-VALUE");
                return createCValue(compuDefaultValue.getVT().getStringValue(), typeInfo);
            }
            if (!compuDefaultValue.isSetV())
                throw new CalculationException("No V found in the COMPU-DEFAULT-VALUE");
            return createCValue(compuDefaultValue.getV().getStringValue(), typeInfo);
        }
        throw new CalculationException("No COMPU-SCALE found for the value " + value);
    }

    /**
     * Throws CalculationException in every case; the DataTypeInfo objects and the default value are not read.
     */
    private static CValue noScaleFound(String value, DataTypeInfo inType, DataTypeInfo outType, COMPUDEFAULTVALUE compuDefaultValue) throws CalculationException {
        throw new CalculationException("No COMPU-SCALE found for the value " + value);
    }

    /**
     * Wraps the result of typeInfo.getDataType() in a new CValue; the string overload then sets the value on
     * it.
     */
    public static CValue createCValue(DataTypeInfo typeInfo) {
        return new CValue(typeInfo.getDataType());
    }

    /**
     * Builds a CValue of typeInfo's type from text. IllegalStateException from the DataTypeInfo calls becomes
     * CalculationException, and NumberFormatException becomes InvalidParameterException, which the
     * public entry points report as exceeding the data type.
     */
    public static CValue createCValue(String value, DataTypeInfo typeInfo) throws CalculationException, NumberFormatException {
        try {
            // The result of this call is not used, so only its exceptions or side effects matter.
            if (typeInfo.isInteger())
                typeInfo.validateValue(value);
            // When isFloat() holds, the string is replaced by the decimal text of its
            // converted double before it is stored.
            if (typeInfo.isFloat())
                value = String.valueOf(typeInfo.validateValue(value));
        } catch (IllegalStateException iSE) {
            throw new CalculationException(iSE.getMessage());
        } catch (NumberFormatException nFE) {
            throw new InvalidParameterException(nFE.getMessage());
        }
        CValue cValue = createCValue(typeInfo);
        cValue.setValueByString(value);
        return cValue;
    }

    /**
     * Narrows a computed double to typeInfo's type. FLOAT32 is cast to float, which can lose
     * precision, and FLOAT64 is stored unchanged; TYPE_FLOAT32 and TYPE_FLOAT64 are the type codes
     * formatCValue switches on.
     */
    public static CValue createCValue(double value, DataTypeInfo typeInfo) throws CalculationException, InvalidParameterException {
        try {
            if (typeInfo.isInteger())
                typeInfo.validateValue(value);
        } catch (IllegalStateException iSE) {
            throw new CalculationException(iSE.getMessage());
        } catch (NumberFormatException nFE) {
            throw new InvalidParameterException(nFE.getMessage());
        }
        if (typeInfo.getDataType() == DATATYPE.A_FLOAT_32) {
            CValue cValue = new CValue(CValue.TYPE_FLOAT32);
            cValue.setFloat32Value((float)value);
            return cValue;
        }
        if (typeInfo.getDataType() == DATATYPE.A_FLOAT_64) {
            CValue cValue = new CValue(CValue.TYPE_FLOAT64);
            cValue.setValueByDouble(value);
            return cValue;
        }
        // For integer types an infinite result, such as one from division by zero, is replaced by
        // the values that typeInfo returns from getMinValue() and getMaxValue().
        double min = typeInfo.getMinValue();
        if (value == Double.NEGATIVE_INFINITY)
            value = min;
        double max = typeInfo.getMaxValue();
        if (value == Double.POSITIVE_INFINITY)
            value = max;
        // Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2; a NaN input becomes 0
        // and an out-of-range value is clamped to the long range before the long overload checks
        // it.
        return createCValue(Math.round(value), typeInfo);
    }

    /**
     * Builds an integer CValue, with type code TYPE_UINT32 for UINT32 and TYPE_INT32 for INT32. The value is first
     * passed through typeInfo.validateValue, whose result replaces it, and then narrowed to int for INT32.
     */
    public static CValue createCValue(long value, DataTypeInfo typeInfo) throws CalculationException, InvalidParameterException {
        try {
            value = (long)typeInfo.validateValue(value);
        } catch (IllegalStateException iSE) {
            throw new CalculationException(iSE.getMessage());
        } catch (NumberFormatException nFE) {
            throw new InvalidParameterException(nFE.getMessage());
        }
        if (typeInfo.getDataType() == DATATYPE.A_UINT_32) {
            CValue cValue = new CValue(CValue.TYPE_UINT32);
            cValue.setUint32Value(value);
            return cValue;
        }
        if (typeInfo.getDataType() == DATATYPE.A_INT_32) {
            CValue cValue = new CValue(CValue.TYPE_INT32);
            cValue.setInt32Value((int)value);
            return cValue;
        }
        // This IllegalStateException is thrown outside the try block, so it is not turned into a
        // CalculationException here.
        throw new IllegalStateException("Unallowed data type");
    }

    /**
     * Formats by the CValue's type code. Only TYPE_UINT32 uses the radix and only the float types use
     * the precision; TYPE_INT32 is always decimal and TYPE_STRING returns the stored string as it is.
     */
    public static String formatCValue(CValue cValue, int radix, int precision) throws CalculationException {
        int type = cValue.getType();
        switch (type) {
            default:
                throw new CalculationException("Unknown type index: " + type);
            case CValue.TYPE_INT32:
                return String.valueOf(cValue.getInt32Value());
            case CValue.TYPE_UINT32:
                return formatUnsigned(cValue.getUint32Value(), radix);
            case CValue.TYPE_STRING:
                return cValue.getStringValue();
            case CValue.TYPE_FLOAT32:
                return formatDouble(cValue.getFloat32Value(), precision);
            case CValue.TYPE_FLOAT64:
                return formatDouble(cValue.getFloat64Value(), precision);
            // TYPE_BYTEFIELD leaves the switch and is formatted by getValueAsString.
            case CValue.TYPE_BYTEFIELD:
                break;
        }
        return cValue.getValueAsString();
    }

    /**
     * Negative values are rejected. RADIX HEX gives hex (255 becomes "ff" in lower case), OCT gives
     * octal, BIN gives binary ("11111111"), and any other value gives decimal.
     */
    private static String formatUnsigned(long value, int radix) throws CalculationException {
        String result;
        if (value < 0L)
            throw new CalculationException("In case of UINT the result value must be a non-negative integer");
        switch (radix) {
            default:
                result = Long.toString(value);
                break;
            case RADIX.INT_HEX:
                result = Long.toHexString(value);
                break;
            case RADIX.INT_OCT:
                result = Long.toOctalString(value);
                break;
            case RADIX.INT_BIN:
                result = Long.toBinaryString(value);
                break;
        }
        return result;
    }

    /**
     * Formats with exactly precision fraction digits; a negative count returns String.valueOf
     * instead.
     */
    private static String formatDouble(double value, int precision) {
        if (precision < 0)
            return String.valueOf(value);
        // A fresh instance is taken on every call, so no formatter state is shared between calls.
        DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getInstance(formatLocale);
        String pattern = "0";
        // A precision of 2 builds the pattern "0.00", so 3.14159 prints as "3.14". A precision of
        // 0 leaves the pattern "0", and DecimalFormat's default half-even rounding prints 2.5 as
        // "2".
        if (precision > 0) {
            pattern = pattern + ".";
            for (int i = 0; i < precision; i++)
                pattern = pattern + "0";
        }
        decimalFormat.applyPattern(pattern);
        return decimalFormat.format(value);
    }

    /**
     * Returns the coded value of a constant parameter, or null for a RESERVED parameter that lacks
     * a coded value or type, or for any other parameter kind. Callers must handle the null result.
     */
    public static CValue getCodedConstValue(PARAM param, IOdxDataStorage dataStorage, DIAGLAYER diagLayer) throws NotSupportedCompuCategory, CalculationException {
        if (param instanceof PHYSCONST) {
            DOPBASE dop = null;
            PHYSCONST physConst = (PHYSCONST)param;
            XmlObject xmlObject = null;
            // A DOP-REF is resolved by ID through the data storage, and a DOP-SNREF by short name
            // through the layer's inheritance resolver; an ID that resolves to something other
            // than a DOPBASE leaves dop null.
            if (physConst.isSetDOPREF()) {
                xmlObject = dataStorage.getElementByID(physConst.getDOPREF());
                if (xmlObject instanceof DOPBASE)
                    dop = (DOPBASE)xmlObject;
            } else if (physConst.isSetDOPSNREF()) {
                dop = dataStorage.getInheritanceResolver(diagLayer)
                        .getDop(physConst.getDOPSNREF().getSHORTNAME());
            }
            // The physical constant is converted to its coded form through the reverse
            // calculation, so every COMPU-METHOD rule applies to it as well.
            if (dop instanceof DATAOBJECTPROP)
                return calculateReverse(physConst.getPHYSCONSTANTVALUE(), (DATAOBJECTPROP)dop);
            throw new CalculationException("A DATA-OBJECT-PROP was not found");
        }
        // A coded constant already holds the coded value, so it only needs to be typed with its
        // own DIAG-CODED-TYPE.
        if (param instanceof CODEDCONST)
            return createCValue(((CODEDCONST)param).getCODEDVALUE(), new DataTypeInfo(((CODEDCONST)param).getDIAGCODEDTYPE()));
        if (param instanceof RESERVED) {
            RESERVED reserved = (RESERVED)param;
            return (reserved.isSetCODEDVALUE() && reserved.isSetDIAGCODEDTYPE()) ? createCValue(reserved.getCODEDVALUE(), new DataTypeInfo(reserved.getDIAGCODEDTYPE())) : null;
        }
        return null;
    }

    /**
     * Checks that the coded type name and the physical type name are both allowed for the
     * category, and that an unknown category name is reported as unsupported. The first argument
     * is the category name, the second the coded type name and the third the physical type name.
     */
    private static void checkCategoryTypes(String category, String codedType, String physType) throws CalculationException, NotSupportedCompuCategory {
        DelimitedSet codedTypes = (DelimitedSet)categoryDataTypes.get(category);
        if (codedTypes == null)
            throw new NotSupportedCompuCategory("COMPU-METHODs of type \"" + category + "\" are not supported yet.");
        if (!codedTypes.contains(codedType))
            throw new CalculationException("In case of " + category + " the DIAG-CODED-TYPE/BASE-DATA-TYPE must be " + codedTypes
                    .toString());
        DelimitedSet physTypes = (DelimitedSet)categoryPhysTypes.get(category);
        if (physTypes == null)
            throw new NotSupportedCompuCategory("COMPU-METHODs of type \"" + category + "\" are not supported yet.");
        if (!physTypes.contains(physType))
            throw new CalculationException("In case of " + category + " the PHYSICAL-TYPE/BASE-DATA-TYPE must be " + physTypes
                    .toString());
        // IDENTICAL also requires both types to agree. For example, A_UINT32 with A_UINT32 passes
        // and A_ASCIISTRING with A_UNICODE2STRING passes, but A_UINT32 with A_INT32 fails, and so
        // does A_BYTEFIELD with A_UNICODE2STRING.
        if (category.equals("IDENTICAL")) {
            if (codedType.equals(physType))
                return;
            if (codedType.endsWith("STRING") && physType
                    .equals("A_UNICODE2STRING"))
                return;
        } else {
            // Categories other than IDENTICAL need only the two list checks above.
            return;
        }
        throw new CalculationException("In case of IDENTICAL the DIAG-CODED-TYPE/BASE-DATA-TYPE must be equal to PHYSICAL-TYPE/BASE-DATA-TYPE");
    }

    /**
     * Checks the numerator and denominator V counts against the per-category tables. For LINEAR,
     * a numerator needs 1 or 2 values and a denominator 0 or 1; categories whose maximum is 0
     * reject any coefficient.
     */
    private static void checkCoefficientCounts(int numeratorCount, int denominatorCount, COMPUCATEGORY.Enum category) throws CalculationException {
        int i = category.intValue();
        if (numeratorCount < minNumerators[i] || numeratorCount > maxNumerators[i])
            throw new CalculationException("Numerator must contain between " + minNumerators[i] + " and " + maxNumerators[i] + " V-Values in case of a " + category
                    .toString() + " function");
        if (denominatorCount < minDenominators[i] || denominatorCount > maxDenominators[i])
            throw new CalculationException("Denominator must contain between " + minDenominators[i] + " and " + maxDenominators[i] + " V-Values in case of a " + category
                    .toString() + " function");
    }

    static {
        // Index 0 is never assigned, so its bounds stay at 0. RAT-FUNC and SCALE-RAT-FUNC allow
        // numerators and denominators of any length, while LINEAR and SCALE-LINEAR restrict them to
        // linear form.
        minNumerators[COMPUCATEGORY.INT_LINEAR] = 1;
        maxNumerators[COMPUCATEGORY.INT_LINEAR] = 2;
        minNumerators[COMPUCATEGORY.INT_SCALE_LINEAR] = 1;
        maxNumerators[COMPUCATEGORY.INT_SCALE_LINEAR] = 2;
        minNumerators[COMPUCATEGORY.INT_COMPUCODE] = 0;
        maxNumerators[COMPUCATEGORY.INT_COMPUCODE] = 0;
        minNumerators[COMPUCATEGORY.INT_IDENTICAL] = 0;
        maxNumerators[COMPUCATEGORY.INT_IDENTICAL] = 0;
        minNumerators[COMPUCATEGORY.INT_RAT_FUNC] = 1;
        maxNumerators[COMPUCATEGORY.INT_RAT_FUNC] = Integer.MAX_VALUE;
        minNumerators[COMPUCATEGORY.INT_SCALE_RAT_FUNC] = 1;
        maxNumerators[COMPUCATEGORY.INT_SCALE_RAT_FUNC] = Integer.MAX_VALUE;
        minNumerators[COMPUCATEGORY.INT_TAB_INTP] = 0;
        maxNumerators[COMPUCATEGORY.INT_TAB_INTP] = 0;
        minNumerators[COMPUCATEGORY.INT_TEXTTABLE] = 0;
        maxNumerators[COMPUCATEGORY.INT_TEXTTABLE] = 0;
        minDenominators[COMPUCATEGORY.INT_LINEAR] = 0;
        maxDenominators[COMPUCATEGORY.INT_LINEAR] = 1;
        minDenominators[COMPUCATEGORY.INT_SCALE_LINEAR] = 0;
        maxDenominators[COMPUCATEGORY.INT_SCALE_LINEAR] = 1;
        minDenominators[COMPUCATEGORY.INT_COMPUCODE] = 0;
        maxDenominators[COMPUCATEGORY.INT_COMPUCODE] = 0;
        minDenominators[COMPUCATEGORY.INT_IDENTICAL] = 0;
        maxDenominators[COMPUCATEGORY.INT_IDENTICAL] = 0;
        minDenominators[COMPUCATEGORY.INT_RAT_FUNC] = 0;
        maxDenominators[COMPUCATEGORY.INT_RAT_FUNC] = Integer.MAX_VALUE;
        minDenominators[COMPUCATEGORY.INT_SCALE_RAT_FUNC] = 0;
        maxDenominators[COMPUCATEGORY.INT_SCALE_RAT_FUNC] = Integer.MAX_VALUE;
        minDenominators[COMPUCATEGORY.INT_TAB_INTP] = 0;
        maxDenominators[COMPUCATEGORY.INT_TAB_INTP] = 0;
        minDenominators[COMPUCATEGORY.INT_TEXTTABLE] = 0;
        maxDenominators[COMPUCATEGORY.INT_TEXTTABLE] = 0;
        // LINEAR and RAT-FUNC need exactly one scale, while SCALE-LINEAR and SCALE-RAT-FUNC need at
        // least one with no upper bound.
        minScales[COMPUCATEGORY.INT_LINEAR] = 1;
        maxScales[COMPUCATEGORY.INT_LINEAR] = 1;
        minScales[COMPUCATEGORY.INT_SCALE_LINEAR] = 1;
        maxScales[COMPUCATEGORY.INT_SCALE_LINEAR] = Integer.MAX_VALUE;
        minScales[COMPUCATEGORY.INT_COMPUCODE] = 0;
        maxScales[COMPUCATEGORY.INT_COMPUCODE] = 0;
        minScales[COMPUCATEGORY.INT_IDENTICAL] = 0;
        maxScales[COMPUCATEGORY.INT_IDENTICAL] = 0;
        minScales[COMPUCATEGORY.INT_RAT_FUNC] = 1;
        maxScales[COMPUCATEGORY.INT_RAT_FUNC] = 1;
        minScales[COMPUCATEGORY.INT_SCALE_RAT_FUNC] = 1;
        maxScales[COMPUCATEGORY.INT_SCALE_RAT_FUNC] = Integer.MAX_VALUE;
        // TAB-INTP needs at least two scales, because interpolation works on neighbouring pairs;
        // TEXTTABLE needs at least one.
        minScales[COMPUCATEGORY.INT_TAB_INTP] = 2;
        maxScales[COMPUCATEGORY.INT_TAB_INTP] = Integer.MAX_VALUE;
        minScales[COMPUCATEGORY.INT_TEXTTABLE] = 1;
        maxScales[COMPUCATEGORY.INT_TEXTTABLE] = Integer.MAX_VALUE;
    }
}
