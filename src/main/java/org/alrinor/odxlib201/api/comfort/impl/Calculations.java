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
    private static Locale byteLocale = new Locale("en");

    /**
     * Rounds toward zero, so 2.7 becomes 2 and -2.7 becomes -2; integer calculations use it to
     * drop fractions after division or interpolation.
     */
    public static double trunc(double paramDouble) {
        return (paramDouble < 0.0D) ? Math.ceil(paramDouble) : Math.floor(paramDouble);
    }

    /**
     * Gives the limit of a polynomial at plus or minus infinity from its highest non-zero
     * coefficient. An empty array yields 1 so that a missing denominator acts as 1, and an
     * all-zero array yields 0.
     */
    private static double polynomialAtInfinity(double paramDouble, V[] paramArrayOfV) {
        if (paramArrayOfV.length == 0)
            return 1.0D;
        int i;
        // Scans down from the top index to find the degree of the polynomial, skipping trailing
        // zero coefficients.
        for (i = paramArrayOfV.length - 1; i >= 0 && paramArrayOfV[i].getDoubleValue() == 0.0D; i--);
        if (i < 0)
            return 0.0D;
        if (i == 0)
            return paramArrayOfV[0].getDoubleValue();
        // At minus infinity an odd degree flips the sign; for example V = [0, 0, -3] at minus
        // infinity has degree 2, d stays 1, the negative leading coefficient makes it -1, so the
        // result is minus infinity.
        double d = (paramDouble == Double.NEGATIVE_INFINITY) ? Math.pow(-1.0D, i) : 1.0D;
        if (paramArrayOfV[i].getDoubleValue() < 0.0D)
            d *= -1.0D;
        return (d < 0.0D) ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
    }

    /**
     * Evaluates sum V[k] * x^k with Horner's scheme from the highest index down; for V = [1, 2] at
     * x = 3 the loop gives 2, then 2 * 3 + 1 = 7. Infinite inputs go to polynomialAtInfinity, and
     * an empty array returns 1.
     */
    private static double evaluatePolynomial(DATATYPE.Enum paramEnum, V[] paramArrayOfV, double paramDouble) {
        int i = paramArrayOfV.length;
        if (i > 0) {
            if (paramDouble == Double.NEGATIVE_INFINITY || paramDouble == Double.POSITIVE_INFINITY)
                return polynomialAtInfinity(paramDouble, paramArrayOfV);
            double d = 0.0D;
            // For an INT32 calculation both x and each coefficient are cast to int first, so x =
            // 2.9 is used as 2 and a coefficient of 0.5 as 0; UINT32 does the same through long.
            if (paramEnum == DATATYPE.A_INT_32) {
                int j = (int)paramDouble;
                while (i-- > 0)
                    d = d * j + (int)paramArrayOfV[i].getDoubleValue();
            } else if (paramEnum == DATATYPE.A_UINT_32) {
                long l1 = (long)paramDouble;
                while (i-- > 0)
                    d = d * l1 + (long)paramArrayOfV[i].getDoubleValue();
            } else {
                double d1 = paramDouble;
                while (i-- > 0)
                    d = d * d1 + paramArrayOfV[i].getDoubleValue();
            }
            return d;
        }
        return 1.0D;
    }

    /**
     * Picks the arithmetic type for a pair of sides: any FLOAT64 or FLOAT32 side gives FLOAT64,
     * two UINT32 sides give UINT32, and every other pairing, string types included, gives INT32.
     */
    public static DATATYPE.Enum getCalculationType(DataTypeInfo paramd1, DataTypeInfo paramd2) {
        return (paramd1.getDataType() == DATATYPE.A_FLOAT_64 || paramd2.getDataType() == DATATYPE.A_FLOAT_64)
                ? DATATYPE.A_FLOAT_64 : ((paramd1.getDataType() == DATATYPE.A_FLOAT_32 || paramd2.getDataType() == DATATYPE.A_FLOAT_32) ? DATATYPE.A_FLOAT_64 : ((paramd1.getDataType() == DATATYPE.A_UINT_32 && paramd2.getDataType() == DATATYPE.A_UINT_32) ? DATATYPE.A_UINT_32 : DATATYPE.A_INT_32));
    }

    /**
     * Runs the forward calculation and formats the result with the physical type's display radix
     * and precision.
     */
    public static String calculateAndFormat(String paramString, DATAOBJECTPROP paramDATAOBJECTPROP) throws CalculationException, NotSupportedCompuCategory {
        CValue cValue = calculate(paramString, paramDATAOBJECTPROP);
        PHYSICALTYPE pHYSICALTYPE = paramDATAOBJECTPROP.getPHYSICALTYPE();
        // A precision of -1 marks it as unset, which makes formatDouble fall back to
        // String.valueOf.
        int i = -1;
        if (pHYSICALTYPE.isSetPRECISION())
            i = (int)pHYSICALTYPE.getPRECISION();
        // Without a DISPLAY-RADIX the int value of RADIX.DEC is passed, and formatUnsigned treats
        // it through its switch like any other radix value.
        return formatCValue(cValue, pHYSICALTYPE.isSetDISPLAYRADIX() ? pHYSICALTYPE.getDISPLAYRADIX().intValue() : RADIX.DEC.intValue(), i);
    }

    /**
     * Forward conversion from the coded string to a physical CValue. The coded type is read from
     * DIAG-CODED-TYPE and the physical type from PHYSICAL-TYPE, and both are checked against the
     * category tables before any scale is read.
     */
    public static CValue calculate(String paramString, DATAOBJECTPROP paramDATAOBJECTPROP) throws CalculationException, NumberFormatException, ArithmeticException, NotSupportedCompuCategory {
        COMPUMETHOD cOMPUMETHOD = paramDATAOBJECTPROP.getCOMPUMETHOD();
        try {
            DataTypeInfo d1 = new DataTypeInfo(paramDATAOBJECTPROP.getDIAGCODEDTYPE());
            DataTypeInfo d2 = new DataTypeInfo(paramDATAOBJECTPROP.getPHYSICALTYPE());
            checkCategoryTypes(cOMPUMETHOD.getCATEGORY().toString(), d1.getDataType().toString(), d2.getDataType().toString());
            int i = cOMPUMETHOD.getCATEGORY().intValue();
            switch (i) {
                // Category value 1 does no arithmetic: the input string becomes a value of the
                // physical type unchanged.
                case 1:
                    // The return value of d1.validateValue is not used here, so only the call's side effects
                    // or exceptions matter before the string is copied across.
                    if (d1.isNumerical())
                        d1.validateValue(paramString);
                    return createCValue(paramString, d2);
                case 2:
                case 3:
                case 7:
                case 8:
                    // These four category values share the rational-coefficient evaluation in
                    // intMethod.
                    return intMethod(paramString, d1, d2, cOMPUMETHOD);
                case 4:
                    return textTableMethod(paramString, d1, d2, cOMPUMETHOD);
                case 6:
                    return tabIntpMethod(paramString, d1, d2, cOMPUMETHOD);
                default:
                    break;
            }
        } catch (NullPointerException nullPointerException) {
            // A missing sub-element such as an absent COMPU-METHOD or CATEGORY surfaces as a
            // NullPointerException and is reported with the DOP short name.
            throw new CalculationException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" contains errors (required subelements missing)");
        } catch (NumberFormatException numberFormatException) {
            // NumberFormatException is caught before the broader Exception handler so that it
            // keeps its own type while the message gains the DOP short name.
            throw new NumberFormatException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" contains errors (invalid number format)\nAdditional info: " + numberFormatException
                    .getMessage());
        } catch (ArithmeticException arithmeticException) {
            throw new ArithmeticException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" results in arithmetic error (e.g. division by 0)\nAdditional info: " + arithmeticException
                    .getMessage());
        } catch (InvalidParameterException iPE) {
            // createCValue turns a NumberFormatException from a DataTypeInfo conversion into
            // InvalidParameterException, so this branch reports values that do not fit the
            // physical type.
            throw new CalculationException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" cannot be calculated, because the result exceeds the physical data type\nAdditional info: " + iPE
                    .getMessage());
        } catch (Exception exception) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" cannot be calculated, maybe, it contains errors\nAdditional info: " + exception
                    .getMessage());
        }
        // Reached only when the switch matched no supported category value, because each handled
        // case returns.
        throw new NotSupportedCompuCategory("COMPU-METHOD of type " + cOMPUMETHOD
                .getCATEGORY().toString() + " of DOP \"" + paramDATAOBJECTPROP
                .getSHORTNAME() + "\"  is not supported yet.");
    }

    /**
     * Inverse conversion from a physical string to a coded CValue; it mirrors calculate with the
     * roles of the two DataTypeInfo objects swapped.
     */
    public static CValue calculateReverse(String paramString, DATAOBJECTPROP paramDATAOBJECTPROP) throws NotSupportedCompuCategory, NumberFormatException, ArithmeticException, CalculationException {
        COMPUMETHOD cOMPUMETHOD = paramDATAOBJECTPROP.getCOMPUMETHOD();
        try {
            DataTypeInfo d1 = new DataTypeInfo(paramDATAOBJECTPROP.getDIAGCODEDTYPE());
            DataTypeInfo d2 = new DataTypeInfo(paramDATAOBJECTPROP.getPHYSICALTYPE());
            checkCategoryTypes(cOMPUMETHOD.getCATEGORY().toString(), d1.getDataType().toString(), d2.getDataType().toString());
            int i = cOMPUMETHOD.getCATEGORY().intValue();
            switch (i) {
                case 1:
                    // For category value 1 the physical side is consulted first and the string is
                    // then built as a coded-type value.
                    if (d2.isNumerical())
                        d2.validateValue(paramString);
                    // Only the target type changes on this path; the text of the value is not
                    // transformed.
                    return createCValue(paramString, d1);
                case 2:
                case 3:
                case 7:
                case 8:
                    return reverseMethod(paramString, d1, d2, cOMPUMETHOD);
                case 4:
                    return reverseTextTableMethod(paramString, d1, d2, cOMPUMETHOD);
                case 6:
                    return reverseTabIntpMethod(paramString, d1, d2, cOMPUMETHOD);
                default:
                    break;
            }
        } catch (NullPointerException nullPointerException) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" contains errors (required subelements missing)");
        } catch (NumberFormatException numberFormatException) {
            throw new NumberFormatException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" contains errors (invalid number format)\nAdditional info: " + numberFormatException
                    .getMessage());
        } catch (ArithmeticException arithmeticException) {
            throw new ArithmeticException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" results in arithmetic error (e.g. division by 0)\nAdditional info: " + arithmeticException
                    .getMessage());
        } catch (InvalidParameterException iPE) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" cannot be calculated, because the result exceeds the internal data type\nAdditional info: " + iPE
                    .getMessage());
        } catch (Exception exception) {
            throw new CalculationException("COMPU-METHOD of DOP \"" + paramDATAOBJECTPROP
                    .getSHORTNAME() + "\" cannot be calculated, maybe, it contains errors\nAdditional info: " + exception
                    .getMessage());
        }
        throw new NotSupportedCompuCategory("COMPU-METHOD of type " + cOMPUMETHOD
                .getCATEGORY().toString() + " of DOP \"" + paramDATAOBJECTPROP
                .getSHORTNAME() + "\"  is not supported yet.");
    }

    /**
     * Prefers COMPU-INTERNAL-TO-PHYS and evaluates its scales forward; an absent COMPU-SCALES
     * element becomes an empty array, which the scale-count check in rationalMethod then judges.
     */
    private static CValue intMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUMETHOD paramCOMPUMETHOD) throws CalculationException {
        if (paramCOMPUMETHOD.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return rationalMethod(paramString, paramd1, paramd2, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE, paramCOMPUMETHOD
                    .getCATEGORY());
        }
        if (paramCOMPUMETHOD.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return linearMethod(paramString, paramd1, paramd2, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE, paramCOMPUMETHOD
                    .getCATEGORY());
        }
        throw new CalculationException("COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Prefers COMPU-PHYS-TO-INTERNAL, evaluated forward with physical as input. Failing that, it
     * inverts the COMPU-INTERNAL-TO-PHYS scales algebraically through linearMethod, passing the
     * physical side as paramd1.
     */
    private static CValue reverseMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUMETHOD paramCOMPUMETHOD) throws CalculationException {
        if (paramCOMPUMETHOD.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return rationalMethod(paramString, paramd2, paramd1, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE, paramCOMPUMETHOD
                    .getCATEGORY());
        }
        if (paramCOMPUMETHOD.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return linearMethod(paramString, paramd2, paramd1, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE, paramCOMPUMETHOD
                    .getCATEGORY());
        }
        throw new CalculationException("Neither COMPU-PHYS-TO-INTERNAL nor COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Finds the first scale whose limits contain the converted input and evaluates its rational
     * function; when no scale matches, the COMPU-DEFAULT-VALUE is used.
     */
    private static CValue rationalMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE[] paramArrayOfCOMPUSCALE, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE, COMPUCATEGORY.Enum paramEnum) throws CalculationException {
        int i = paramEnum.intValue();
        if (paramArrayOfCOMPUSCALE.length < minScales[i] || paramArrayOfCOMPUSCALE.length > maxScales[i])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[i] + " and " + maxScales[i] + " in case of a " + paramEnum
                    .toString() + " function");
        // The numeric input comes from paramd1.validateValue, so limits are compared against that double
        // rather than the raw string.
        double d = paramd1.validateValue(paramString);
        int b = 0;
        // The search stops at the first match, so where scales overlap the earlier one in document
        // order wins.
        while (b < paramArrayOfCOMPUSCALE.length && !
                isInScaleLimits(d, paramd1, paramArrayOfCOMPUSCALE[b]))
            b++;
        return (b >= paramArrayOfCOMPUSCALE.length) ? defaultValue(paramString, paramd2, paramCOMPUDEFAULTVALUE) : evaluateRationalScale(d, paramd1, paramd2, paramArrayOfCOMPUSCALE[b], paramEnum);
    }

    /**
     * Computes numerator(x) / denominator(x) for one scale. For example, numerator [1, 2] and
     * denominator [2] at x = 3 give 7 / 2 = 3.5, which an integer calculation type truncates to 3.
     */
    private static CValue evaluateRationalScale(double paramDouble, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE paramCOMPUSCALE, COMPUCATEGORY.Enum paramEnum) throws CalculationException {
        if (!paramCOMPUSCALE.isSetCOMPURATIONALCOEFFS())
            throw new CalculationException("No COMPU-RATIONAL-COEFFS found");
        V[] arrayOfV1 = paramCOMPUSCALE.getCOMPURATIONALCOEFFS().getCOMPUNUMERATOR().getVArray();
        V[] arrayOfV2 = new V[0];
        // Without a COMPU-DENOMINATOR the empty array makes evaluatePolynomial return 1, so the
        // result equals the numerator.
        if (paramCOMPUSCALE.getCOMPURATIONALCOEFFS().isSetCOMPUDENOMINATOR())
            arrayOfV2 = paramCOMPUSCALE.getCOMPURATIONALCOEFFS().getCOMPUDENOMINATOR().getVArray();
        checkCoefficientCounts(arrayOfV1.length, arrayOfV2.length, paramEnum);
        DATATYPE.Enum eNUM = getCalculationType(paramd1, paramd2);
        double d1 = evaluatePolynomial(eNUM, arrayOfV1, paramDouble);
        double d2 = evaluatePolynomial(eNUM, arrayOfV2, paramDouble);
        // This is double division, so a zero denominator yields an infinity or NaN instead of an
        // ArithmeticException; createCValue then handles those values for integer targets.
        d2 = d1 / d2;
        if (eNUM == DATATYPE.A_INT_32 || eNUM == DATATYPE.A_UINT_32)
            d2 = trunc(d2);
        return createCValue(d2, paramd2);
    }

    /**
     * Inverts a linear scale: only LINEAR and SCALE_LINEAR are accepted, and each scale is tried
     * in order until inverseRationalScale returns a value.
     */
    private static CValue linearMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE[] paramArrayOfCOMPUSCALE, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE, COMPUCATEGORY.Enum paramEnum) throws CalculationException {
        if (paramEnum != COMPUCATEGORY.LINEAR && paramEnum != COMPUCATEGORY.SCALE_LINEAR)
            throw new CalculationException("COMPU-METHOD of CATEGORY " + paramEnum.toString() + " is not invertable.");
        int i = paramEnum.intValue();
        if (paramArrayOfCOMPUSCALE.length < minScales[i] || paramArrayOfCOMPUSCALE.length > maxScales[i])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[i] + " and " + maxScales[i] + " in case of a " + paramEnum
                    .toString() + " function");
        double d = paramd1.validateValue(paramString);
        int b = 0;
        // A null from inverseRationalScale means this scale's range or limits did not fit, so the
        // loop moves on to the next scale.
        while (b < paramArrayOfCOMPUSCALE.length) {
            CValue cValue = inverseRationalScale(d, paramd1, paramd2, paramArrayOfCOMPUSCALE[b], paramEnum);
            if (cValue != null)
                return cValue;
            b++;
        }
        // noScaleFound throws CalculationException, so this path never returns a value.
        return noScaleFound(paramString, paramd1, paramd2, paramCOMPUDEFAULTVALUE);
    }

    /**
     * Solves y = (n0 + n1 * x) / den for x as x = (den * y - n0) / n1. For example, numerator [1,
     * 2] and denominator [1] with y = 7 give (7 - 1) / 2 = 3. Returns null when y is outside the
     * scale's mapped range or x is outside its limits.
     */
    private static CValue inverseRationalScale(double paramDouble, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE paramCOMPUSCALE, COMPUCATEGORY.Enum paramEnum) throws CalculationException {
        if (!paramCOMPUSCALE.isSetCOMPURATIONALCOEFFS())
            throw new CalculationException("No COMPU-RATIONAL-COEFFS found");
        V[] arrayOfV1 = paramCOMPUSCALE.getCOMPURATIONALCOEFFS().getCOMPUNUMERATOR().getVArray();
        V[] arrayOfV2 = new V[0];
        if (paramCOMPUSCALE.getCOMPURATIONALCOEFFS().isSetCOMPUDENOMINATOR())
            arrayOfV2 = paramCOMPUSCALE.getCOMPURATIONALCOEFFS().getCOMPUDENOMINATOR().getVArray();
        checkCoefficientCounts(arrayOfV1.length, arrayOfV2.length, paramEnum);
        // A numerator without a non-zero slope makes the scale constant. It can only be inverted
        // when y equals that constant, and then the answer comes from COMPU-INVERSE-VALUE or a
        // CLOSED lower limit.
        if (arrayOfV1.length < 2 || arrayOfV1[1].getDoubleValue() == 0.0D) {
            // Evaluating at 0 gives the constant value, since the slope term is absent or zero;
            // the comparison is done on CValues built with the same type as the input.
            CValue cValue1 = evaluateRationalScale(0.0D, paramd2, paramd1, paramCOMPUSCALE, paramEnum);
            CValue cValue2 = createCValue(paramDouble, paramd1);
            if (cValue1.equals(cValue2)) {
                if (paramCOMPUSCALE.isSetCOMPUINVERSEVALUE()) {
                    String str = paramCOMPUSCALE.getCOMPUINVERSEVALUE().getV().getStringValue();
                    return createCValue(str, paramd2);
                }
                if (paramCOMPUSCALE.isSetLOWERLIMIT() && paramCOMPUSCALE
                        .getLOWERLIMIT().getINTERVALTYPE() == INTERVALTYPE.CLOSED) {
                    String str = paramCOMPUSCALE.getLOWERLIMIT().getStringValue();
                    return createCValue(str, paramd2);
                }
                throw new CalculationException("COMPU-SCALE found for " + paramDouble + " is not invertable");
            }
            return null;
        }
        // Each branch casts the coefficients to the calculation type. y stays a double, so the
        // division itself is done in double precision and truncated afterwards for integer types.
        double d = 0.0D;
        DATATYPE.Enum eNUM = getCalculationType(paramd2, paramd1);
        if (eNUM == DATATYPE.A_INT_32) {
            double d1 = paramDouble;
            int i = (int)arrayOfV1[0].getDoubleValue();
            int j = (int)arrayOfV1[1].getDoubleValue();
            int k = (int)((arrayOfV2.length > 0) ? arrayOfV2[0].getDoubleValue() : 1.0D);
            d = (k * d1 - i) / j;
        } else if (eNUM == DATATYPE.A_UINT_32) {
            double d1 = paramDouble;
            long l1 = (long)arrayOfV1[0].getDoubleValue();
            long l2 = (long)arrayOfV1[1].getDoubleValue();
            long l3 = (long)((arrayOfV2.length > 0) ? arrayOfV2[0].getDoubleValue() : 1.0D);
            d = (l3 * d1 - l1) / l2;
        } else {
            double d1 = paramDouble;
            double d2 = arrayOfV1[0].getDoubleValue();
            double d3 = arrayOfV1[1].getDoubleValue();
            double d4 = (arrayOfV2.length > 0) ? arrayOfV2[0].getDoubleValue() : 1.0D;
            d = (d4 * d1 - d2) / d3;
        }
        if (eNUM == DATATYPE.A_INT_32 || eNUM == DATATYPE.A_UINT_32)
            d = trunc(d);
        // The range check runs before the limit check, so an input outside the mapped range
        // returns null without the computed x being compared to the limits.
        return !isInScaleRange(paramDouble, paramd1, paramd2, paramCOMPUSCALE, paramEnum) ? null : (!
                isInScaleLimits(d, paramd2, paramCOMPUSCALE)) ? null : createCValue(d, paramd2);
    }

    private static double scaleValue(double paramDouble, DataTypeInfo paramd, COMPUSCALE paramCOMPUSCALE) throws CalculationException {
        return 0.0D;
    }

    /**
     * Builds one limit object per bound with the side's DataTypeInfo, and passes the pair to checkValidInterval before
     * testing; the value passes only when both objects accept it.
     */
    private static boolean isInScaleLimits(double paramDouble, DataTypeInfo paramd, COMPUSCALE paramCOMPUSCALE) throws CalculationException {
        Interval e1 = new Interval(paramCOMPUSCALE.getLOWERLIMIT(), paramd, false);
        Interval e2 = new Interval(paramCOMPUSCALE.getUPPERLIMIT(), paramd, true);
        Interval.checkValidInterval(e1, e2);
        return (e1.contains(paramDouble) && e2.contains(paramDouble));
    }

    /**
     * Checks a hex-string value against a scale's limits read as base-16 BigIntegers. Interval
     * type 3, an absent limit or an empty limit string leaves that side open, and type 1 rejects a
     * value equal to the bound.
     */
    private static boolean isInHexLimits(BigInteger paramBigInteger, COMPUSCALE paramCOMPUSCALE) throws CalculationException {
        int i = 3;
        BigInteger bigInteger1 = null;
        if (paramCOMPUSCALE.isSetLOWERLIMIT()) {
            String str = paramCOMPUSCALE.getLOWERLIMIT().getStringValue();
            if (str != null && str.length() > 0) {
                bigInteger1 = new BigInteger(str, 16);
                i = paramCOMPUSCALE.getLOWERLIMIT().getINTERVALTYPE().intValue();
                // A limit whose interval type is 3 is dropped even when its text was parsed, so it
                // places no bound.
                if (i == 3)
                    bigInteger1 = null;
            }
        }
        int j = 3;
        BigInteger bigInteger2 = null;
        if (paramCOMPUSCALE.isSetUPPERLIMIT()) {
            String str = paramCOMPUSCALE.getUPPERLIMIT().getStringValue();
            if (str != null && str.length() > 0) {
                bigInteger2 = new BigInteger(str, 16);
                j = paramCOMPUSCALE.getUPPERLIMIT().getINTERVALTYPE().intValue();
                if (j == 3)
                    bigInteger2 = null;
            }
        }
        // A lower bound above the upper one is an error, and equal bounds are allowed only when
        // both sides have interval type 2.
        if (bigInteger1 != null && bigInteger2 != null) {
            int k = bigInteger1.compareTo(bigInteger2);
            if (k > 0)
                throw new CalculationException("A scale does not define a valid interval");
            if (k == 0 && (i != 2 || j != 2))
                throw new CalculationException("A scale does not define a valid interval");
        }
        if (bigInteger1 != null) {
            int k = paramBigInteger.compareTo(bigInteger1);
            if (k < 0)
                return false;
            // For example, with lower 0A of type 1 and upper 0F of type 2, the value 0A is
            // rejected and 0F is accepted.
            if (k == 0 && i == 1)
                return false;
        }
        if (bigInteger2 != null) {
            int k = paramBigInteger.compareTo(bigInteger2);
            if (k > 0)
                return false;
            if (k == 0 && j == 1)
                return false;
        }
        return true;
    }

    /**
     * Maps the scale's internal limits through the forward function and tests whether the physical
     * input lies between the two results, including both ends. The limits are taken from each
     * limit object's limitValue.
     */
    private static boolean isInScaleRange(double paramDouble, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE paramCOMPUSCALE, COMPUCATEGORY.Enum paramEnum) throws CalculationException {
        Interval e1 = new Interval(paramCOMPUSCALE.getLOWERLIMIT(), paramd2, false);
        Interval e2 = new Interval(paramCOMPUSCALE.getUPPERLIMIT(), paramd2, true);
        Interval.checkValidInterval(e1, e2);
        CValue cValue1 = evaluateRationalScale(e1.limitValue, paramd2, paramd1, paramCOMPUSCALE, paramEnum);
        CValue cValue2 = evaluateRationalScale(e2.limitValue, paramd2, paramd1, paramCOMPUSCALE, paramEnum);
        CValue cValue3 = createCValue(paramDouble, paramd1);
        // A falling function gives f(lower) > f(upper), so the second branch swaps the bounds. For
        // example, f(x) = 10 - x over 0..10 maps to 10..0, and an input of 3 passes.
        return (cValue1.compareTo(cValue2) <= 0) ? (
                (cValue1.compareTo(cValue3) > 0 || cValue3.compareTo(cValue2) > 0) ? false : true) : (
                (cValue1.compareTo(cValue3) < 0 || cValue3.compareTo(cValue2) < 0) ? false : true);
    }

    /**
     * Text-table forward lookup from the COMPU-INTERNAL-TO-PHYS scales, with the default value
     * used when no scale matches.
     */
    private static CValue textTableMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUMETHOD paramCOMPUMETHOD) throws CalculationException {
        if (paramCOMPUMETHOD.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return textTableValue(paramString, paramd1, paramd2, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        if (paramCOMPUMETHOD.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return reverseTextTableValue(paramString, paramd1, paramd2, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        throw new CalculationException("COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Reverse text-table lookup: COMPU-PHYS-TO-INTERNAL is applied forward with the sides swapped,
     * otherwise the COMPU-INTERNAL-TO-PHYS scales are searched by their constants.
     */
    private static CValue reverseTextTableMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUMETHOD paramCOMPUMETHOD) throws CalculationException {
        if (paramCOMPUMETHOD.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return textTableValue(paramString, paramd2, paramd1, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        if (paramCOMPUMETHOD.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return reverseTextTableValue(paramString, paramd2, paramd1, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        throw new CalculationException("Neither COMPU-PHYS-TO-INTERNAL nor COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Finds the scale matching the coded input and returns its COMPU-CONST. The match mode depends
     * on the input side: numeric limits when isNumerical() holds, hex limits when isByteField()
     * holds, and otherwise exact text equality with LOWER-LIMIT.
     */
    private static CValue textTableValue(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE[] paramArrayOfCOMPUSCALE, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE) throws CalculationException {
        if (paramArrayOfCOMPUSCALE.length < minScales[4] || paramArrayOfCOMPUSCALE.length > maxScales[4])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[4] + " and " + maxScales[4] + " in case of a TEXTABLE function");
        int b = -1;
        // The input is converted once, and then each scale's limits are tested in order; the first
        // scale that contains it is used.
        if (paramd1.isNumerical()) {
            double d = paramd1.validateValue(paramString);
            for (b = 0; b < paramArrayOfCOMPUSCALE.length && !
                    isInScaleLimits(d, paramd1, paramArrayOfCOMPUSCALE[b]); b++);
        } else if (!paramd1.isByteField()) {
            for (b = 0; b < paramArrayOfCOMPUSCALE.length; b++) {
                if (!paramArrayOfCOMPUSCALE[b].isSetLOWERLIMIT())
                    throw new CalculationException("LOWER-LIMIT not specifed");
                if (paramString.equals(paramArrayOfCOMPUSCALE[b].getLOWERLIMIT().getStringValue()))
                    break;
            }
        } else {
            // In this branch the input must be a base-16 string; any other text makes the
            // BigInteger constructor throw NumberFormatException.
            BigInteger bigInteger = new BigInteger(paramString, 16);
            for (b = 0; b < paramArrayOfCOMPUSCALE.length && !
                    isInHexLimits(bigInteger, paramArrayOfCOMPUSCALE[b]); b++);
        }
        if (b >= paramArrayOfCOMPUSCALE.length || b == -1)
            return defaultValue(paramString, paramd2, paramCOMPUDEFAULTVALUE);
        if (!paramArrayOfCOMPUSCALE[b].isSetCOMPUCONST())
            throw new CalculationException("No COMPU-CONST value found");
        // An output side for which isByteFieldOrString() holds takes the text VT of the constant; every
        // other side takes its V value.
        if (paramd2.isByteFieldOrString()) {
            if (!paramArrayOfCOMPUSCALE[b].getCOMPUCONST().isSetVT())
                throw new CalculationException("No VT found in the COMPU-CONST");
            return createCValue(paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getVT().getStringValue(), paramd2);
        }
        if (!paramArrayOfCOMPUSCALE[b].getCOMPUCONST().isSetV())
            throw new CalculationException("No V found in the COMPU-CONST");
        return createCValue(paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getV().getStringValue(), paramd2);
    }

    /**
     * Searches the scales by their COMPU-CONST instead of by their limits, then returns the
     * scale's COMPU-INVERSE-VALUE or, failing that, its CLOSED lower limit.
     */
    private static CValue reverseTextTableValue(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE[] paramArrayOfCOMPUSCALE, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE) throws CalculationException {
        if (paramArrayOfCOMPUSCALE.length < minScales[4] || paramArrayOfCOMPUSCALE.length > maxScales[4])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[4] + " and " + maxScales[4] + " in case of a TEXTABLE function");
        int b = -1;
        if (paramd1.isNumerical()) {
            double d = paramd1.validateValue(paramString);
            for (b = 0; b < paramArrayOfCOMPUSCALE.length; b++) {
                if (!paramArrayOfCOMPUSCALE[b].isSetCOMPUCONST() || !paramArrayOfCOMPUSCALE[b].getCOMPUCONST().isSetV())
                    throw new CalculationException("No COMPU-CONST/V value found");
                // Numeric constants are compared with exact double equality, so 1.0 matches 1 but
                // 0.1 + 0.2 would not match 0.3.
                if (paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getV().getDoubleValue() == d)
                    break;
            }
        } else if (paramd1.isByteField()) {
            BigInteger bigInteger = new BigInteger(paramString, 16);
            for (b = 0; b < paramArrayOfCOMPUSCALE.length; b++) {
                if (!paramArrayOfCOMPUSCALE[b].isSetCOMPUCONST() || !paramArrayOfCOMPUSCALE[b].getCOMPUCONST().isSetVT())
                    throw new CalculationException("No COMPU-CONST/VT value found");
                // Both sides are parsed as hex numbers, so 0A and A are treated as equal.
                if (bigInteger.equals(new BigInteger(paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getVT().getStringValue(), 16)))
                    break;
            }
        } else {
            for (b = 0; b < paramArrayOfCOMPUSCALE.length; b++) {
                if (!paramArrayOfCOMPUSCALE[b].isSetCOMPUCONST() || !paramArrayOfCOMPUSCALE[b].getCOMPUCONST().isSetVT())
                    throw new CalculationException("No COMPU-CONST/VT value found");
                if (paramString.equals(paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getVT().getStringValue()))
                    break;
            }
        }
        if (b >= paramArrayOfCOMPUSCALE.length || b == -1)
            return noScaleFound(paramString, paramd1, paramd2, paramCOMPUDEFAULTVALUE);
        // An explicit inverse value takes precedence over the lower limit.
        if (paramArrayOfCOMPUSCALE[b].isSetCOMPUINVERSEVALUE()) {
            String str = paramArrayOfCOMPUSCALE[b].getCOMPUINVERSEVALUE().getV().getStringValue();
            return createCValue(str, paramd2);
        }
        // An open lower limit does not name a value that belongs to the interval, so only a CLOSED
        // one can serve as the inverse.
        if (paramArrayOfCOMPUSCALE[b].isSetLOWERLIMIT() && paramArrayOfCOMPUSCALE[b]
                .getLOWERLIMIT().getINTERVALTYPE() == INTERVALTYPE.CLOSED) {
            String str = paramArrayOfCOMPUSCALE[b].getLOWERLIMIT().getStringValue();
            return createCValue(str, paramd2);
        }
        throw new CalculationException("COMPU-SCALE found for " + paramString + " is not invertable");
    }

    /**
     * Table interpolation forward, using the COMPU-INTERNAL-TO-PHYS scales as points.
     */
    private static CValue tabIntpMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUMETHOD paramCOMPUMETHOD) throws CalculationException {
        if (paramCOMPUMETHOD.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return tabIntpValue(paramString, paramd1, paramd2, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        if (paramCOMPUMETHOD.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return reverseTabIntpValue(paramString, paramd1, paramd2, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        throw new CalculationException("COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Table interpolation in reverse; COMPU-PHYS-TO-INTERNAL is applied forward with the sides
     * swapped, otherwise the forward points are interpolated backwards.
     */
    private static CValue reverseTabIntpMethod(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUMETHOD paramCOMPUMETHOD) throws CalculationException {
        if (paramCOMPUMETHOD.isSetCOMPUPHYSTOINTERNAL()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUPHYSTOINTERNAL().getCOMPUDEFAULTVALUE();
            return tabIntpValue(paramString, paramd2, paramd1, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        if (paramCOMPUMETHOD.isSetCOMPUINTERNALTOPHYS()) {
            COMPUSCALE[] arrayOfCOMPUSCALE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES() ? paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray()
                    : new COMPUSCALE[0];
            COMPUDEFAULTVALUE cOMPUDEFAULTVALUE = paramCOMPUMETHOD.getCOMPUINTERNALTOPHYS().getCOMPUDEFAULTVALUE();
            return reverseTabIntpValue(paramString, paramd2, paramd1, arrayOfCOMPUSCALE, cOMPUDEFAULTVALUE);
        }
        throw new CalculationException("Neither COMPU-PHYS-TO-INTERNAL nor COMPU-INTERNAL-TO-PHYS not found");
    }

    /**
     * Treats each scale as a point, with LOWER-LIMIT as x and COMPU-CONST V as y, and interpolates
     * linearly on the first pair of neighbours that brackets the input. At least two scales are
     * required, and both rising and falling x sequences work.
     */
    private static CValue tabIntpValue(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE[] paramArrayOfCOMPUSCALE, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE) throws CalculationException {
        if (paramArrayOfCOMPUSCALE.length < minScales[6] || paramArrayOfCOMPUSCALE.length > maxScales[6])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[6] + " and " + maxScales[6] + " in case of a TAB-INTP function");
        DATATYPE.Enum eNUM = getCalculationType(paramd1, paramd2);
        double d1 = paramd1.validateValue(paramString);
        // The x values are parsed with Double.valueOf and not through a DataTypeInfo object, so a non-numeric
        // limit throws NumberFormatException, which calculate reports with the DOP short name.
        double d2 = Double.valueOf(paramArrayOfCOMPUSCALE[0].getLOWERLIMIT().getStringValue()).doubleValue();
        double d3 = paramArrayOfCOMPUSCALE[0].getCOMPUCONST().getV().getDoubleValue();
        for (int b = 1; b < paramArrayOfCOMPUSCALE.length; b++) {
            double d4 = Double.valueOf(paramArrayOfCOMPUSCALE[b].getLOWERLIMIT().getStringValue()).doubleValue();
            double d5 = paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getV().getDoubleValue();
            // The test accepts the input between two neighbouring points in either direction, so
            // the first bracketing segment wins if the x values go back and forth.
            if ((d2 <= d1 && d1 <= d4) || (d2 >= d1 && d1 >= d4)) {
                double d6;
                // Exact endpoint hits return the stored y directly and skip the interpolation
                // arithmetic.
                if (d1 == d2) {
                    d6 = d3;
                } else if (d1 == d4) {
                    d6 = d5;
                } else {
                    // For example, points (0, 0) and (10, 100) with input 2.5 give 0 + 100 * 2.5 /
                    // 10 = 25.
                    d6 = d3 + (d5 - d3) * (d1 - d2) / (d4 - d2);
                }
                // Integer calculation types drop the fraction toward zero, so 25.7 becomes 25.
                if (eNUM == DATATYPE.A_INT_32 || eNUM == DATATYPE.A_UINT_32)
                    d6 = trunc(d6);
                return createCValue(d6, paramd2);
            }
            d2 = d4;
            d3 = d5;
        }
        // An input outside every segment falls back to the COMPU-DEFAULT-VALUE.
        return defaultValue(paramString, paramd2, paramCOMPUDEFAULTVALUE);
    }

    /**
     * Inverse of tabIntpValue: it searches the y values for the bracketing segment and
     * interpolates x. With points (0, 0) and (10, 100), y = 25 gives 0 + 25 * 10 / 100 = 2.5.
     */
    private static CValue reverseTabIntpValue(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUSCALE[] paramArrayOfCOMPUSCALE, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE) throws CalculationException {
        if (paramArrayOfCOMPUSCALE.length < minScales[6] || paramArrayOfCOMPUSCALE.length > maxScales[6])
            throw new CalculationException("The number of COMPU-SCALEs must be between " + minScales[6] + " and " + maxScales[6] + " in case of a TAB-INTP function");
        DATATYPE.Enum eNUM = getCalculationType(paramd2, paramd1);
        double d1 = paramd1.validateValue(paramString);
        double d2 = Double.valueOf(paramArrayOfCOMPUSCALE[0].getLOWERLIMIT().getStringValue()).doubleValue();
        double d3 = paramArrayOfCOMPUSCALE[0].getCOMPUCONST().getV().getDoubleValue();
        for (int b = 1; b < paramArrayOfCOMPUSCALE.length; b++) {
            double d4 = Double.valueOf(paramArrayOfCOMPUSCALE[b].getLOWERLIMIT().getStringValue()).doubleValue();
            double d5 = paramArrayOfCOMPUSCALE[b].getCOMPUCONST().getV().getDoubleValue();
            // When the y values are not monotonic several segments may bracket the input, and the
            // first one in scale order is used.
            if ((d3 <= d1 && d1 <= d5) || (d3 >= d1 && d1 >= d5)) {
                double d6;
                if (d1 == d3) {
                    d6 = d2;
                } else if (d1 == d5) {
                    d6 = d4;
                } else {
                    d6 = d2 + (d1 - d3) * (d4 - d2) / (d5 - d3);
                }
                if (eNUM == DATATYPE.A_INT_32 || eNUM == DATATYPE.A_UINT_32)
                    d6 = trunc(d6);
                return createCValue(d6, paramd2);
            }
            d2 = d4;
            d3 = d5;
        }
        return noScaleFound(paramString, paramd1, paramd2, paramCOMPUDEFAULTVALUE);
    }

    /**
     * Builds the result from COMPU-DEFAULT-VALUE, choosing VT or V by the output side as
     * textTableValue does; without a default value the missing scale is reported.
     */
    private static CValue defaultValue(String paramString, DataTypeInfo paramd, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE) throws CalculationException {
        if (paramCOMPUDEFAULTVALUE != null) {
            if (paramd.isByteFieldOrString()) {
                if (!paramCOMPUDEFAULTVALUE.isSetVT())
                    throw new CalculationException("No VT found in the COMPU-DEFAULT-VALUE");
                return createCValue(paramCOMPUDEFAULTVALUE.getVT().getStringValue(), paramd);
            }
            if (!paramCOMPUDEFAULTVALUE.isSetV())
                throw new CalculationException("No V found in the COMPU-DEFAULT-VALUE");
            return createCValue(paramCOMPUDEFAULTVALUE.getV().getStringValue(), paramd);
        }
        throw new CalculationException("No COMPU-SCALE found for the value " + paramString);
    }

    /**
     * Throws CalculationException in every case; the DataTypeInfo objects and the default value are not read.
     */
    private static CValue noScaleFound(String paramString, DataTypeInfo paramd1, DataTypeInfo paramd2, COMPUDEFAULTVALUE paramCOMPUDEFAULTVALUE) throws CalculationException {
        throw new CalculationException("No COMPU-SCALE found for the value " + paramString);
    }

    /**
     * Wraps the result of paramd.getDataType() in a new CValue; the string overload then sets the value on
     * it.
     */
    public static CValue createCValue(DataTypeInfo paramd) {
        return new CValue(paramd.getDataType());
    }

    /**
     * Builds a CValue of paramd's type from text. IllegalStateException from the DataTypeInfo calls becomes
     * CalculationException, and NumberFormatException becomes InvalidParameterException, which the
     * public entry points report as exceeding the data type.
     */
    public static CValue createCValue(String paramString, DataTypeInfo paramd) throws CalculationException, NumberFormatException {
        try {
            // The result of this call is not used, so only its exceptions or side effects matter.
            if (paramd.isInteger())
                paramd.validateValue(paramString);
            // When isFloat() holds, the string is replaced by the decimal text of its
            // converted double before it is stored.
            if (paramd.isFloat())
                paramString = String.valueOf(paramd.validateValue(paramString));
        } catch (IllegalStateException iSE) {
            throw new CalculationException(iSE.getMessage());
        } catch (NumberFormatException nFE) {
            throw new InvalidParameterException(nFE.getMessage());
        }
        CValue cValue = createCValue(paramd);
        cValue.setValueByString(paramString);
        return cValue;
    }

    /**
     * Narrows a computed double to paramd's type. FLOAT32 is cast to float, which can lose
     * precision, and FLOAT64 is stored unchanged; the type codes 3 and 4 are the ones formatCValue
     * switches on.
     */
    public static CValue createCValue(double paramDouble, DataTypeInfo paramd) throws CalculationException, InvalidParameterException {
        try {
            if (paramd.isInteger())
                paramd.validateValue(paramDouble);
        } catch (IllegalStateException iSE) {
            throw new CalculationException(iSE.getMessage());
        } catch (NumberFormatException nFE) {
            throw new InvalidParameterException(nFE.getMessage());
        }
        if (paramd.getDataType() == DATATYPE.A_FLOAT_32) {
            CValue cValue1 = new CValue(3);
            cValue1.setFloat32Value((float)paramDouble);
            return cValue1;
        }
        if (paramd.getDataType() == DATATYPE.A_FLOAT_64) {
            CValue cValue1 = new CValue(4);
            cValue1.setValueByDouble(paramDouble);
            return cValue1;
        }
        // For integer types an infinite result, such as one from division by zero, is replaced by
        // the values that paramd returns from getMinValue() and getMaxValue().
        double d1 = paramd.getMinValue();
        if (paramDouble == Double.NEGATIVE_INFINITY)
            paramDouble = d1;
        double d2 = paramd.getMaxValue();
        if (paramDouble == Double.POSITIVE_INFINITY)
            paramDouble = d2;
        // Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2; a NaN input becomes 0
        // and an out-of-range value is clamped to the long range before the long overload checks
        // it.
        return createCValue(Math.round(paramDouble), paramd);
    }

    /**
     * Builds an integer CValue, with type code 1 for UINT32 and 0 for INT32. The value is first
     * passed through paramd.validateValue, whose result replaces it, and then narrowed to int for INT32.
     */
    public static CValue createCValue(long paramLong, DataTypeInfo paramd) throws CalculationException, InvalidParameterException {
        try {
            paramLong = (long)paramd.validateValue(paramLong);
        } catch (IllegalStateException iSE) {
            throw new CalculationException(iSE.getMessage());
        } catch (NumberFormatException nFE) {
            throw new InvalidParameterException(nFE.getMessage());
        }
        if (paramd.getDataType() == DATATYPE.A_UINT_32) {
            CValue cValue = new CValue(1);
            cValue.setUint32Value(paramLong);
            return cValue;
        }
        if (paramd.getDataType() == DATATYPE.A_INT_32) {
            CValue cValue = new CValue(0);
            cValue.setInt32Value((int)paramLong);
            return cValue;
        }
        // This IllegalStateException is thrown outside the try block, so it is not turned into a
        // CalculationException here.
        throw new IllegalStateException("Unallowed data type");
    }

    /**
     * Formats by the CValue's type code. Only code 1 uses the radix and only codes 3 and 4 use the
     * precision; code 0 is always decimal and code 2 returns the stored string as it is.
     */
    public static String formatCValue(CValue paramCValue, int paramInt1, int paramInt2) throws CalculationException {
        int i = paramCValue.getType();
        switch (i) {
            default:
                throw new CalculationException("Unknown type index: " + i);
            case 0:
                return String.valueOf(paramCValue.getInt32Value());
            case 1:
                return formatUnsigned(paramCValue.getUint32Value(), paramInt1);
            case 2:
                return paramCValue.getStringValue();
            case 3:
                return formatDouble(paramCValue.getFloat32Value(), paramInt2);
            case 4:
                return formatDouble(paramCValue.getFloat64Value(), paramInt2);
            // Type code 5 leaves the switch and is formatted by getValueAsString.
            case 5:
                break;
        }
        return paramCValue.getValueAsString();
    }

    /**
     * Negative values are rejected. A radix int of 1 gives hex (255 becomes "ff" in lower case), 4
     * gives octal, 3 gives binary ("11111111"), and any other value gives decimal.
     */
    private static String formatUnsigned(long paramLong, int paramInt) throws CalculationException {
        String str;
        if (paramLong < 0L)
            throw new CalculationException("In case of UINT the result value must be a non-negative integer");
        switch (paramInt) {
            default:
                str = Long.toString(paramLong);
                break;
            case 1:
                str = Long.toHexString(paramLong);
                break;
            case 4:
                str = Long.toOctalString(paramLong);
                break;
            case 3:
                str = Long.toBinaryString(paramLong);
                break;
        }
        return str;
    }

    /**
     * Formats with exactly paramInt fraction digits; a negative count returns String.valueOf
     * instead.
     */
    private static String formatDouble(double paramDouble, int paramInt) {
        if (paramInt < 0)
            return String.valueOf(paramDouble);
        // A fresh instance is taken on every call, so no formatter state is shared between calls.
        DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getInstance(byteLocale);
        String str = "0";
        // A precision of 2 builds the pattern "0.00", so 3.14159 prints as "3.14". A precision of
        // 0 leaves the pattern "0", and DecimalFormat's default half-even rounding prints 2.5 as
        // "2".
        if (paramInt > 0) {
            str = str + ".";
            for (byte b = 0; b < paramInt; b++)
                str = str + "0";
        }
        decimalFormat.applyPattern(str);
        return decimalFormat.format(paramDouble);
    }

    /**
     * Returns the coded value of a constant parameter, or null for a RESERVED parameter that lacks
     * a coded value or type, or for any other parameter kind. Callers must handle the null result.
     */
    public static CValue getCodedConstValue(PARAM paramPARAM, IOdxDataStorage paramIOdxDataStorage, DIAGLAYER paramDIAGLAYER) throws NotSupportedCompuCategory, CalculationException {
        if (paramPARAM instanceof PHYSCONST) {
            DOPBASE dOPBASE = null;
            PHYSCONST pHYSCONST = (PHYSCONST)paramPARAM;
            XmlObject xmlObject = null;
            // A DOP-REF is resolved by ID through the data storage, and a DOP-SNREF by short name
            // through the layer's inheritance resolver; an ID that resolves to something other
            // than a DOPBASE leaves dOPBASE null.
            if (pHYSCONST.isSetDOPREF()) {
                xmlObject = paramIOdxDataStorage.getElementByID(pHYSCONST.getDOPREF());
                if (xmlObject instanceof DOPBASE)
                    dOPBASE = (DOPBASE)xmlObject;
            } else if (pHYSCONST.isSetDOPSNREF()) {
                dOPBASE = paramIOdxDataStorage.getInheritanceResolver(paramDIAGLAYER)
                        .getDop(pHYSCONST.getDOPSNREF().getSHORTNAME());
            }
            // The physical constant is converted to its coded form through the reverse
            // calculation, so every COMPU-METHOD rule applies to it as well.
            if (dOPBASE != null && dOPBASE instanceof DATAOBJECTPROP)
                return calculateReverse(((PHYSCONST)paramPARAM).getPHYSCONSTANTVALUE(), (DATAOBJECTPROP)dOPBASE);
            throw new CalculationException("A DATA-OBJECT-PROP was not found");
        }
        // A coded constant already holds the coded value, so it only needs to be typed with its
        // own DIAG-CODED-TYPE.
        if (paramPARAM instanceof CODEDCONST)
            return createCValue(((CODEDCONST)paramPARAM).getCODEDVALUE(), new DataTypeInfo(((CODEDCONST)paramPARAM).getDIAGCODEDTYPE()));
        if (paramPARAM instanceof RESERVED) {
            RESERVED rESERVED = (RESERVED)paramPARAM;
            return (rESERVED.isSetCODEDVALUE() && rESERVED.isSetDIAGCODEDTYPE()) ? createCValue(rESERVED.getCODEDVALUE(), new DataTypeInfo(rESERVED.getDIAGCODEDTYPE())) : null;
        }
        return null;
    }

    /**
     * Checks that the coded type name and the physical type name are both allowed for the
     * category, and that an unknown category name is reported as unsupported. The first argument
     * is the category name, the second the coded type name and the third the physical type name.
     */
    private static void checkCategoryTypes(String paramString1, String paramString2, String paramString3) throws CalculationException, NotSupportedCompuCategory {
        DelimitedSet f1 = (DelimitedSet)categoryDataTypes.get(paramString1);
        if (f1 == null)
            throw new NotSupportedCompuCategory("COMPU-METHODs of type \"" + paramString1 + "\" are not supported yet.");
        if (!f1.contains(paramString2))
            throw new CalculationException("In case of " + paramString1 + " the DIAG-CODED-TYPE/BASE-DATA-TYPE must be " + f1
                    .toString());
        DelimitedSet f2 = (DelimitedSet)categoryPhysTypes.get(paramString1);
        if (f2 == null)
            throw new NotSupportedCompuCategory("COMPU-METHODs of type \"" + paramString1 + "\" are not supported yet.");
        if (!f2.contains(paramString3))
            throw new CalculationException("In case of " + paramString1 + " the PHYSICAL-TYPE/BASE-DATA-TYPE must be " + f2
                    .toString());
        // IDENTICAL also requires both types to agree. For example, A_UINT32 with A_UINT32 passes
        // and A_ASCIISTRING with A_UNICODE2STRING passes, but A_UINT32 with A_INT32 fails, and so
        // does A_BYTEFIELD with A_UNICODE2STRING.
        if (paramString1.equals("IDENTICAL")) {
            if (paramString2.equals(paramString3))
                return;
            if (paramString2.endsWith("STRING") && paramString3
                    .equals("A_UNICODE2STRING"))
                return;
        } else {
            // Categories other than IDENTICAL need only the two list checks above.
            return;
        }
        throw new CalculationException("In case of IDENTICAL the DIAG-CODED-TYPE/BASE-DATA-TYPE must be equal to PHYSICAL-TYPE/BASE-DATA-TYPE");
    }

    /**
     * Checks the numerator and denominator V counts against the per-category tables. For index 2,
     * a numerator needs 1 or 2 values and a denominator 0 or 1; indexes whose maximum is 0 reject
     * any coefficient.
     */
    private static void checkCoefficientCounts(int paramInt1, int paramInt2, COMPUCATEGORY.Enum paramEnum) throws CalculationException {
        int i = paramEnum.intValue();
        if (paramInt1 < minNumerators[i] || paramInt1 > maxNumerators[i])
            throw new CalculationException("Numerator must contain between " + minNumerators[i] + " and " + maxNumerators[i] + " V-Values in case of a " + paramEnum
                    .toString() + " function");
        if (paramInt2 < minDenominators[i] || paramInt2 > maxDenominators[i])
            throw new CalculationException("Denominator must contain between " + minDenominators[i] + " and " + maxDenominators[i] + " V-Values in case of a " + paramEnum
                    .toString() + " function");
    }

    static {
        // Index 0 is never assigned, so its bounds stay at 0. Indexes 7 and 8 allow numerators and
        // denominators of any length, while 2 and 3 restrict them to linear form.
        minNumerators[2] = 1;
        maxNumerators[2] = 2;
        minNumerators[3] = 1;
        maxNumerators[3] = 2;
        minNumerators[5] = 0;
        maxNumerators[5] = 0;
        minNumerators[1] = 0;
        maxNumerators[1] = 0;
        minNumerators[7] = 1;
        maxNumerators[7] = Integer.MAX_VALUE;
        minNumerators[8] = 1;
        maxNumerators[8] = Integer.MAX_VALUE;
        minNumerators[6] = 0;
        maxNumerators[6] = 0;
        minNumerators[4] = 0;
        maxNumerators[4] = 0;
        minDenominators[2] = 0;
        maxDenominators[2] = 1;
        minDenominators[3] = 0;
        maxDenominators[3] = 1;
        minDenominators[5] = 0;
        maxDenominators[5] = 0;
        minDenominators[1] = 0;
        maxDenominators[1] = 0;
        minDenominators[7] = 0;
        maxDenominators[7] = Integer.MAX_VALUE;
        minDenominators[8] = 0;
        maxDenominators[8] = Integer.MAX_VALUE;
        minDenominators[6] = 0;
        maxDenominators[6] = 0;
        minDenominators[4] = 0;
        maxDenominators[4] = 0;
        // Indexes 2 and 7 need exactly one scale, while 3 and 8 need at least one with no upper
        // bound.
        minScales[2] = 1;
        maxScales[2] = 1;
        minScales[3] = 1;
        maxScales[3] = Integer.MAX_VALUE;
        minScales[5] = 0;
        maxScales[5] = 0;
        minScales[1] = 0;
        maxScales[1] = 0;
        minScales[7] = 1;
        maxScales[7] = 1;
        minScales[8] = 1;
        maxScales[8] = Integer.MAX_VALUE;
        // Index 6 needs at least two scales, because interpolation works on neighbouring pairs;
        // index 4 needs at least one.
        minScales[6] = 2;
        maxScales[6] = Integer.MAX_VALUE;
        minScales[4] = 1;
        maxScales[4] = Integer.MAX_VALUE;
    }
}
