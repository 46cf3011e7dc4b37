/*
 * Interval arithmetic over typed bounds: subtractRange cuts one Interval out of another,
 * subtractFromRanges applies that cut across a mutable set, contains tests enclosure, and
 * createRange turns a pair of ODX LIMIT elements into an Interval. The data-type code decides how
 * bounds are read: Long for codes 1 and 2, BigInteger for 8, Double for 3 and 4, so bounds of any
 * other class make the casts fail. A null bound means unbounded on that side. For integers and
 * byte dumps an open limit is turned into a closed one by stepping one unit, while floating bounds
 * keep their open/closed flags. The getRange helpers supply default limits when a LIMIT is missing
 * or infinite.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.INTERVALTYPE;
import odx201.LIMIT;
import odx201.STANDARDLENGTHTYPE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class Intervals {

	/** not a real set operation!
	 * result list could contain different interval objects describing same interval
	 * @param r range to subtract from
	 * @param ex interval to subtract
	 * @param dataType data type of the interval bounds
	 * @return remaining parts of r
	 * @throws NumberFormatException
	 */
	public static Set<Interval> subtractRange(Interval r, Interval ex, DATATYPE.Enum dataType) throws NumberFormatException {
		// Result set; it stays empty when ex covers all of r or the type code is not handled.
		HashSet<Interval> seti = new HashSet<Interval>();
		boolean r_lowerClosed = r.isLowerClosed();
		boolean r_upperClosed = r.isUpperClosed();
		boolean ex_lowerClosed = ex.isLowerClosed();
		boolean ex_upperClosed = ex.isUpperClosed();

		// find intersection
		int lower_lower=0, lower_upper=0, upper_lower=0, upper_upper=0; // relation of comparison
		// Each relation reads like compareTo: lower_lower compares r's lower with ex's lower,
		// lower_upper r's lower with ex's upper, upper_lower r's upper with ex's lower,
		// upper_upper r's upper with ex's upper. A null bound counts as infinite on its side, and
		// when values tie the open/closed flags break the tie, so a closed end reaches further
		// than an open one at the same value.
		switch (dataType.intValue()) {
		case DATATYPE.INT_A_INT_32 : // integer types
		case DATATYPE.INT_A_UINT_32 :
		{
			// r lower vs ex lower
			if (r.getLower() == null)
				if (ex.getLower() == null) lower_lower = 0;
				else lower_lower = -1;
			else
				if (ex.getLower() == null) lower_lower = 1;
				else {
					// Equal lower values: a closed lower starts before an open one, so [3 against
					// (3 gives -1, and (3 against [3 gives 1.
					lower_lower = ((Long)r.getLower()).compareTo((Long)ex.getLower());
					if (lower_lower == 0) 
						if (r_lowerClosed) 
							if (ex_lowerClosed) lower_lower = 0;
							else lower_lower = -1;
						else 
							if (ex_lowerClosed) lower_lower = 1;
							else lower_lower = 0;
				}

			// r lower vs ex upper
			if (r.getLower() == null)
				if (ex.getUpper() == null) lower_upper = -1;
				else lower_upper = -1;
			else
				if (ex.getUpper() == null) lower_upper = -1;
				else {
					// A null on either side is taken as overlapping (-1). On equal values the two
					// only share that point when both ends are closed (0); any open end makes r
					// start after ex ends (1), e.g. r=(5,.. against ex=..,5].
					lower_upper = ((Long)r.getLower()).compareTo((Long)ex.getUpper());
					if (lower_upper == 0) 
						if (r_lowerClosed) 
							if (ex_upperClosed) lower_upper = 0;
							else lower_upper = 1;
						else 
							if (ex_upperClosed) lower_upper = 1;
							else lower_upper = 1;
				}

			// r upper vs ex lower
			if (r.getUpper() == null)
				if (ex.getLower() == null) upper_lower = 1;
				else upper_lower = 1;
			else
				if (ex.getLower() == null) upper_lower = 1;
				else {
					// Mirror of the check above: any null reads as overlapping (1); equal values
					// overlap only when both ends are closed, otherwise -1 means r ends before ex
					// starts.
					upper_lower = ((Long)r.getUpper()).compareTo((Long)ex.getLower());
					if (upper_lower == 0) 
						if (r_upperClosed) 
							if (ex_lowerClosed) upper_lower = 0;
							else upper_lower = -1;
						else 
							if (ex_lowerClosed) upper_lower = -1;
							else upper_lower = -1;
				}

			// r upper vs ex upper
			if (r.getUpper() == null) 
				if (ex.getUpper() == null) upper_upper = 0;
				else upper_upper = 1;
			else
				if (ex.getUpper() == null) upper_upper = -1;
				else {
					// Equal upper values: a closed upper reaches past an open one, so ..,5]
					// against ..,5) gives 1.
					upper_upper = ((Long)r.getUpper()).compareTo((Long)ex.getUpper());
					if (upper_upper == 0) 
						if (r_upperClosed) 
							if (ex_upperClosed) upper_upper = 0;
							else upper_upper = 1;
						else 
							if (ex_upperClosed) upper_upper = -1;
							else upper_upper = 0;
				}
		}
		break;
		// Byte-dump bounds are BigInteger values; the four comparisons keep the same null and tie
		// rules as the integer branch.
		case DATATYPE.INT_A_BYTEFIELD : // byte dump
		{
			// r lower vs ex lower
			if (r.getLower() == null)
				if (ex.getLower() == null) lower_lower = 0;
				else lower_lower = -1;
			else
				if (ex.getLower() == null) lower_lower = 1;
				else {
					lower_lower = ((BigInteger)r.getLower()).compareTo((BigInteger)ex.getLower());
					if (lower_lower == 0) 
						if (r_lowerClosed) 
							if (ex_lowerClosed) lower_lower = 0;
							else lower_lower = -1;
						else 
							if (ex_lowerClosed) lower_lower = 1;
							else lower_lower = 0;
				}

			// r lower vs ex upper
			if (r.getLower() == null)
				if (ex.getUpper() == null) lower_upper = -1;
				else lower_upper = -1;
			else
				if (ex.getUpper() == null) lower_upper = -1;
				else {
					lower_upper = ((BigInteger)r.getLower()).compareTo((BigInteger)ex.getUpper());
					if (lower_upper == 0) 
						if (r_lowerClosed) 
							if (ex_upperClosed) lower_upper = 0;
							else lower_upper = 1;
						else 
							if (ex_upperClosed) lower_upper = 1;
							else lower_upper = 1;
				}

			// r upper vs ex lower
			if (r.getUpper() == null)
				if (ex.getLower() == null) upper_lower = 1;
				else upper_lower = 1;
			else
				if (ex.getLower() == null) upper_lower = 1;
				else {
					upper_lower = ((BigInteger)r.getUpper()).compareTo((BigInteger)ex.getLower());
					if (upper_lower == 0) 
						if (r_upperClosed) 
							if (ex_lowerClosed) upper_lower = 0;
							else upper_lower = -1;
						else 
							if (ex_lowerClosed) upper_lower = -1;
							else upper_lower = -1;
				}

			// r upper vs ex upper
			if (r.getUpper() == null) 
				if (ex.getUpper() == null) upper_upper = 0;
				else upper_upper = 1;
			else
				if (ex.getUpper() == null) upper_upper = -1;
				else {
					upper_upper = ((BigInteger)r.getUpper()).compareTo((BigInteger)ex.getUpper());
					if (upper_upper == 0) 
						if (r_upperClosed) 
							if (ex_upperClosed) upper_upper = 0;
							else upper_upper = 1;
						else 
							if (ex_upperClosed) upper_upper = -1;
							else upper_upper = 0;
				}
		}
		break;
		// Double bounds with the same rules; Double.compareTo orders NaN above every other value
		// and -0.0 below 0.0.
		case DATATYPE.INT_A_FLOAT_32 : // floating point types
		case DATATYPE.INT_A_FLOAT_64 :
		{
			// r lower vs ex lower
			if (r.getLower() == null)
				if (ex.getLower() == null) lower_lower = 0;
				else lower_lower = -1;
			else
				if (ex.getLower() == null) lower_lower = 1;
				else {
					lower_lower = ((Double)r.getLower()).compareTo((Double)ex.getLower());
					if (lower_lower == 0) 
						if (r_lowerClosed) 
							if (ex_lowerClosed) lower_lower = 0;
							else lower_lower = -1;
						else 
							if (ex_lowerClosed) lower_lower = 1;
							else lower_lower = 0;
				}

			// r lower vs ex upper
			if (r.getLower() == null)
				if (ex.getUpper() == null) lower_upper = -1;
				else lower_upper = -1;
			else
				if (ex.getUpper() == null) lower_upper = -1;
				else {
					lower_upper = ((Double)r.getLower()).compareTo((Double)ex.getUpper());
					if (lower_upper == 0) 
						if (r_lowerClosed) 
							if (ex_upperClosed) lower_upper = 0;
							else lower_upper = 1;
						else 
							if (ex_upperClosed) lower_upper = 1;
							else lower_upper = 1;
				}

			// r upper vs ex lower
			if (r.getUpper() == null)
				if (ex.getLower() == null) upper_lower = 1;
				else upper_lower = 1;
			else
				if (ex.getLower() == null) upper_lower = 1;
				else {
					upper_lower = ((Double)r.getUpper()).compareTo((Double)ex.getLower());
					if (upper_lower == 0) 
						if (r_upperClosed) 
							if (ex_lowerClosed) upper_lower = 0;
							else upper_lower = -1;
						else 
							if (ex_lowerClosed) upper_lower = -1;
							else upper_lower = -1;
				}

			// r upper vs ex upper
			if (r.getUpper() == null) 
				if (ex.getUpper() == null) upper_upper = 0;
				else upper_upper = 1;
			else
				if (ex.getUpper() == null) upper_upper = -1;
				else {
					upper_upper = ((Double)r.getUpper()).compareTo((Double)ex.getUpper());
					if (upper_upper == 0) 
						if (r_upperClosed) 
							if (ex_upperClosed) upper_upper = 0;
							else upper_upper = 1;
						else 
							if (ex_upperClosed) upper_upper = -1;
							else upper_upper = 0;
				}
		}
		break;
		// Any other type code returns the empty set without comparing anything.
		default : 
			return seti;
		}

		// r lies wholly after ex (lower_upper > 0) or wholly before it (upper_lower < 0), so r
		// itself is returned; subtractFromRanges depends on getting that same object back.
		if ((lower_upper > 0) || (upper_lower < 0)) { // no intersection
			seti.add(r);
			return seti;
		}
		// splittings
		Interval h;
		// The two overlap from here. A left part of r survives when r starts before ex, a right
		// part when r ends after ex; if neither holds, ex covers r and the set comes back empty.
		// Integer example: r=[0,10], ex=[3,5] gives lower_lower -1 and upper_upper 1, producing
		// [0,2] and [6,10].
		if (lower_lower < 0) {
			if (upper_upper > 0) {
				// left part
				h = new Interval();
				h.setLower(r.getLower());
				h.setLowerClosed(r.isLowerClosed());
				switch (dataType.intValue()) {
					case DATATYPE.INT_A_INT_32 :
					case DATATYPE.INT_A_UINT_32 :
					{
						// The integer left part ends just below ex as a closed bound: a closed ex
						// lower of 3 leaves upper 2, an open lower of 3 leaves 3 itself.
						h.setUpper(((ex.getLower() != null)&&(ex_lowerClosed))?new Long(((Long)ex.getLower()).longValue()-1):ex.getLower());
						h.setUpperClosed(true);
					}
					break;
					case DATATYPE.INT_A_BYTEFIELD :
					{
						h.setUpper(((ex.getLower() != null)&&(ex_lowerClosed))?((BigInteger)ex.getLower()).subtract(BigInteger.ONE):ex.getLower());
						h.setUpperClosed(true);
					}
					break;
					case DATATYPE.INT_A_FLOAT_32 :
					case DATATYPE.INT_A_FLOAT_64 :
					{
						// Floating values cannot step by one unit, so the left part ends at ex's
						// lower value, open when ex includes that value and closed when it does
						// not.
						h.setUpper(ex.getLower());
						h.setUpperClosed(!ex_lowerClosed);
					}			
					break;
				}
				seti.add(h);
				// right part
				h = new Interval();
				h.setUpper(r.getUpper());
				h.setUpperClosed(r.isUpperClosed());
				switch (dataType.intValue()) {
					case DATATYPE.INT_A_INT_32 :
					case DATATYPE.INT_A_UINT_32 :
					{
						// The integer right part starts just above ex as a closed bound: closed ex
						// upper 5 gives 6, open upper 5 gives 5.
						h.setLower(((ex.getUpper() != null)&&(ex_upperClosed))?new Long(((Long)ex.getUpper()).longValue()+1):ex.getUpper());
						h.setLowerClosed(true);
					}
					break;
					case DATATYPE.INT_A_BYTEFIELD :
					{
						h.setLower(((ex.getUpper() != null)&&(ex_upperClosed))?((BigInteger)ex.getUpper()).add(BigInteger.ONE):ex.getUpper());
						h.setLowerClosed(true);
					}
					break;
					case DATATYPE.INT_A_FLOAT_32 :
					case DATATYPE.INT_A_FLOAT_64 :
					{
						// Same idea on the right: starts at ex's upper value, open when ex
						// includes it.
						h.setLower(ex.getUpper());
						h.setLowerClosed(!ex_upperClosed);
					}			
					break;
				}
				seti.add(h);

			} else {
				// left part
				h = new Interval();
				// ex reaches to or past r's upper end, so only the left part remains, built the
				// same way as in the two-part case.
				h.setLower(r.getLower());
				h.setLowerClosed(r.isLowerClosed());
				switch (dataType.intValue()) {
				case DATATYPE.INT_A_INT_32 :
				case DATATYPE.INT_A_UINT_32 :
				{
					h.setUpper(((ex.getLower() != null)&&(ex_lowerClosed))?new Long(((Long)ex.getLower()).longValue()-1):ex.getLower());
					h.setUpperClosed(true);
				}
				break;
				case DATATYPE.INT_A_BYTEFIELD :
				{
					h.setUpper(((ex.getLower() != null)&&(ex_lowerClosed))?((BigInteger)ex.getLower()).subtract(BigInteger.ONE):ex.getLower());
					h.setUpperClosed(true);
				}
				break;
				case DATATYPE.INT_A_FLOAT_32 :
				case DATATYPE.INT_A_FLOAT_64 :
				{
					h.setUpper(ex.getLower());
					h.setUpperClosed(!ex_lowerClosed);
				}			
				break;
				}
				seti.add(h);
			}

		} else if (upper_upper > 0) { // right part
			h = new Interval();
			h.setUpper(r.getUpper());
			h.setUpperClosed(r.isUpperClosed());
			switch (dataType.intValue()) {
			case DATATYPE.INT_A_INT_32 :
			case DATATYPE.INT_A_UINT_32 :
			{
				h.setLower(((ex.getUpper() != null)&&(ex_upperClosed))?new Long(((Long)ex.getUpper()).longValue()+1):ex.getUpper());
				h.setLowerClosed(true);
			}
			break;
			case DATATYPE.INT_A_BYTEFIELD :
			{
				h.setLower(((ex.getUpper() != null)&&(ex_upperClosed))?((BigInteger)ex.getUpper()).add(BigInteger.ONE):ex.getUpper());
				h.setLowerClosed(true);
			}
			break;
			case DATATYPE.INT_A_FLOAT_32 :
			case DATATYPE.INT_A_FLOAT_64 :
			{
				h.setLower(ex.getUpper());
				h.setLowerClosed(!ex_upperClosed);
			}			
			break;
			}
			seti.add(h);
		}

		return seti;
	}

	/** in-situ subtraction of an interval from a set of intervals
	 * 
	 * @param sr set of intervals, modified in place
	 * @param ex interval to subtract
	 * @param dataType data type of the interval bounds
	 */
	public static void subtractFromRanges(Set<Interval> sr, Interval ex, DATATYPE.Enum dataType) {
		Iterator<Interval> iter = sr.iterator();
		Interval intv ;
		Set<Interval> sintv;
		while (iter.hasNext()) {
			intv = iter.next();
			sintv = Intervals.subtractRange(intv, ex, dataType);
			// intv stays only when every piece is already in sr, as when ex misses it and the
			// single piece is intv itself; an empty result means ex covers intv and it is dropped.
			if ((sintv.size() == 0) || (!sr.containsAll(sintv))) {
				iter.remove();
				sr.addAll(sintv);
				// sr changed after iter.remove, so a fresh iterator is required; restarting also
				// passes the new pieces through the same check. Example: {[0,10]} minus [3,5] over
				// integers becomes {[0,2],[6,10]}.
				iter = sr.iterator(); 
			}
		}
	}

	public static void subtractFromRanges(Set<Interval> sr, Object value, DATATYPE.Enum dataType) {
		Iterator<Interval> iter = sr.iterator();
		Interval intv ;
		Set<Interval> sintv;
		// ex is built from value as both bounds with both flags true, so a single point is cut
		// out; over integers {[0,10]} minus 5 becomes {[0,4],[6,10]}.
		Interval ex = new Interval(value, true, value, true);
		while (iter.hasNext()) {
			intv = iter.next();
			sintv = Intervals.subtractRange(intv, ex, dataType);
			if ((sintv.size() == 0) || (!sr.containsAll(sintv))) {
				iter.remove();
				sr.addAll(sintv);
				iter = sr.iterator(); 
			}
		}
	}

	public static Interval createRange(LIMIT lower, LIMIT upper, DIAGCODEDTYPE dct, DATATYPE.Enum dataType) 
			throws NumberFormatException {
		Interval range = new Interval();
		// Missing or INFINITE limits take the coded type's full range; finite ones are parsed from
		// the limit's text, and a failed parse falls back to the same default, which is null
		// unless some limit was missing or infinite. An unhandled type code returns null.
		switch (dataType.intValue()) {
		case DATATYPE.INT_A_INT_32 : // integer types
		case DATATYPE.INT_A_UINT_32 :
		{
			long[] irange = null;
			if ((lower == null)||(upper == null)||
					(lower.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE))||
					(upper.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE))) {
				// A_INT_32 takes the signed range, other integer types the unsigned one; either is
				// null when dct is not a STANDARDLENGTHTYPE, leaving that side unbounded.
				if (dataType.equals(DATATYPE.A_INT_32)) irange = getRangeINT(dct);
				else irange = getRangeUINT(dct);
			} 
			if ((lower == null)||(lower.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE)))
				range.setLower((irange==null)?null:new Long(irange[0]));
			else {
				Long l = parseLong(lower.getStringValue(), (irange==null)?null:new Long(irange[0]));
				if ((l != null)&&(lower.getINTERVALTYPE().equals(INTERVALTYPE.OPEN)))
					l = new Long(l.longValue()+1); // from lower limit > x to x+1
				range.setLower(l);
			}
			if ((upper == null)||(upper.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE)))
				range.setUpper((irange==null)?null:new Long(irange[1]));
			else {
				Long l = parseLong(upper.getStringValue(), (irange==null)?null:new Long(irange[1]));
				if ((l != null)&&(upper.getINTERVALTYPE().equals(INTERVALTYPE.OPEN)))
					l = new Long(l.longValue()-1); 
				range.setUpper(l);
			}
		}
		break;
		case DATATYPE.INT_A_BYTEFIELD : // byte dump
		{
			BigInteger[] irange = null;
			if ((lower == null)||(upper == null)||
					(lower.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE))||
					(upper.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE)))
				irange = getRangeDUMP(dct);
			if ((lower == null)||(lower.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE)))
				range.setLower((irange==null)?null:irange[0]);
			else{ 
				// Byte-dump limits are read as hexadecimal text, and an OPEN limit is stepped by
				// one as for integers.
				BigInteger b = parseHexBigInteger(lower.getStringValue(), (irange==null)?null:irange[0]);
				if ((b != null)&&(lower.getINTERVALTYPE().equals(INTERVALTYPE.OPEN)))
					b = b.add(BigInteger.ONE); 
				range.setLower(b);
			}
			if ((upper == null)||(upper.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE)))
				range.setUpper((irange==null)?null:irange[1]);
			else{
				BigInteger b = parseHexBigInteger(upper.getStringValue(), (irange==null)?null:irange[1]);
				if ((b != null)&&(upper.getINTERVALTYPE().equals(INTERVALTYPE.OPEN)))
					b = b.subtract(BigInteger.ONE); 
				range.setUpper(b);
			}
		}
		break;
		case DATATYPE.INT_A_FLOAT_32 : // floating point types
		case DATATYPE.INT_A_FLOAT_64 :
		{
			double[] frange = null;
			if ((lower == null)||(upper == null)||
					(lower.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE))||
					(upper.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE))) {
				// A_FLOAT_64 gets the double range, other float types the float range.
				if (dataType.equals(DATATYPE.A_FLOAT_64)) frange = getRangeFLOAT64();
				else frange = getRangeFLOAT32();
			}
			if ((lower == null)||(lower.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE))) 
				range.setLower((frange==null)?null:new Double(frange[0]));
			else {
				range.setLower(parseDouble(lower.getStringValue(), (frange==null)?null:new Double(frange[0])));
				// Floating limits keep their openness: only CLOSED sets the flag true, so OPEN
				// yields an open bound instead of a stepped value.
				range.setLowerClosed(INTERVALTYPE.CLOSED.equals(lower.getINTERVALTYPE()));
			}
			if ((upper == null)||(upper.getINTERVALTYPE().equals(INTERVALTYPE.INFINITE)))
				range.setUpper((frange==null)?null:new Double(frange[1]));
			else{
				range.setUpper(parseDouble(upper.getStringValue(), (frange==null)?null:new Double(frange[1])));
				range.setUpperClosed(INTERVALTYPE.CLOSED.equals(upper.getINTERVALTYPE()));
			}
		}
		break;
		default:
			return null;
		}
		return range;
	}

	/**
	 * Hexadecimal parse; any NumberFormatException returns b_default instead.
	 */
	private static BigInteger  parseHexBigInteger (String txt, BigInteger b_default) {
		try {
			return new BigInteger(txt, 16);
		} catch (NumberFormatException nfe) {
			return b_default;
		}		
	}
	
	/**
	 * Decimal parse; l_default replaces it on NumberFormatException.
	 */
	private static Long parseLong (String txt, Long l_default) {
		try {
			return new Long(txt);
		} catch (NumberFormatException nfe) {
			return l_default;
		}		
	}

	/**
	 * Decimal parse; d_default replaces it on NumberFormatException.
	 */
	private static Double parseDouble (String txt, Double d_default) {
		try {
			return new Double(txt);
		} catch (NumberFormatException nfe) {
			return d_default;
		}		
	}

	/**
	 * Builds a debug string with one element per line between braces; an Interval prints as
	 * [lower,lowerClosed,upper,upperClosed,], e.g. [0,true,2,true,], and an empty set gives "{
	 * empty }".
	 */
	public static String printSet(Set<Interval> s) {
		StringBuffer sb = new StringBuffer("{");
		if (s.size() > 0) {
			sb.append("\n");
			Iterator<Interval> iter = s.iterator();
			Object o;
			while (iter.hasNext()) {
				o = iter.next();
				if (o instanceof Interval) {
					sb.append("[");
					Interval r = (Interval)o;
					sb.append(r.getLower());
					sb.append(",");
					sb.append(r.isLowerClosed());
					sb.append(",");
					sb.append(r.getUpper());
					sb.append(",");
					sb.append(r.isUpperClosed());
					sb.append(",");
					sb.append("]");
				} else if (o instanceof XmlObject) {
					// XML nodes print their simple class name plus the SHORT-NAME child's text
					// when one exists; the cursor is disposed after use.
					XmlCursor xc = ((XmlObject)o).newCursor();
					String s_class = xc.getObject().getClass().getName();
					sb.append(s_class.substring(s_class.lastIndexOf('.')+1));
					if (xc.toChild("SHORT-NAME")) sb.append(" "+xc.getTextValue());
					xc.dispose();
				} else {
					sb.append(o.toString());
				}
				sb.append('\n');
			}
		} else {
			sb.append(" empty "); 
		}
		sb.append("}"); 
		return sb.toString();
	}

	/** determines range of unsigned integer values for given bit size
	 * 
	 * @param dct coded type
	 * @return long[0] - min value; long[1] - max value 
	 */
	public static long[] getRangeUINT(DIAGCODEDTYPE dct){
		// Null unless dct is a STANDARDLENGTHTYPE; otherwise DataTypeInfo's min and max, cast to
		// long.
		if (!(dct instanceof STANDARDLENGTHTYPE)) return null;

		DataTypeInfo help = new DataTypeInfo(dct);
		long[] range = new long[] {(long)help.getMinValue(),(long)help.getMaxValue()};

		return range;
	}

	/** determines range of signed integer values for given bit size
	 * 
	 * @param dct coded type
	 * @return long[0] - min value; long[1] - max value 
	 */
	public static long[] getRangeINT(DIAGCODEDTYPE dct){
		// Null unless dct is a STANDARDLENGTHTYPE; otherwise DataTypeInfo's min and max for dct,
		// cast to long.
		if (!(dct instanceof STANDARDLENGTHTYPE)) return null;

		DataTypeInfo help = new DataTypeInfo(dct);
		long[] range = new long[] {(long)help.getMinValue(),(long)help.getMaxValue()};

		return range;
	}

	/**determines range of floating point values of 32bit according IEEE 754
	 * 
	 * @return double[0] - min value; double[1] - max value
	 */
	public static double[] getRangeFLOAT32(){
		// Float.MIN_VALUE is the smallest positive float, so the lowest value is the negated
		// Float.MAX_VALUE.
		double[] range = new double[] {-Float.MAX_VALUE,Float.MAX_VALUE};
		return range;
	}

	/**determines range of floating point values of 64bit according IEEE 754
	 * 
	 * @return double[0] - min value; double[1] - max value
	 */
	public static double[] getRangeFLOAT64(){
		// Same construction with the double limits.
		double[] range = new double[] {-Double.MAX_VALUE,Double.MAX_VALUE};
		return range;
	}

	/** determines range of byte dump values
	 * 
	 * @param dct coded type
	 * @return dump[0] - min value; dump[1] - max value
	 */
	public static BigInteger[] getRangeDUMP(DIAGCODEDTYPE dct){
		// Null unless dct is a STANDARDLENGTHTYPE; otherwise DataTypeInfo's BigInteger min and
		// max.
		if (!(dct instanceof STANDARDLENGTHTYPE)) return null;

		DataTypeInfo help = new DataTypeInfo(dct);
		BigInteger[] range = new BigInteger[] {help.getMinDumpValue(),help.getMaxDumpValue()};

		return range;
	}

	/** checks whether range r contains whole interval ex
	 * 
	 * @param r enclosing range
	 * @param ex interval to check
	 * @param dataType data type of the interval bounds
	 * @return true if r contains ex or one of them is null
	 * @throws NumberFormatException
	 */
	public static boolean contains(Interval r, Interval ex, DATATYPE.Enum dataType) throws NumberFormatException {
		if ((r == null)||(ex == null)) return true;

		boolean r_lowerClosed = r.isLowerClosed();
		boolean r_upperClosed = r.isUpperClosed();
		boolean ex_lowerClosed = ex.isLowerClosed();
		boolean ex_upperClosed = ex.isUpperClosed();

		// compare bounds
		int lower_lower=0, upper_upper=0; // relation of comparison
		// Only lower_lower and upper_upper are needed, with the same null and tie rules as
		// subtractRange. Integer example: r=[0,10], ex=(0,10] give -1 and 0, so r contains ex;
		// r=(0,10], ex=[0,5] give lower_lower 1, so it does not.
		switch (dataType.intValue()) {
		case DATATYPE.INT_A_INT_32 : // integer types
		case DATATYPE.INT_A_UINT_32 :
		{
			// r lower vs ex lower
			if (r.getLower() == null)
				if (ex.getLower() == null) lower_lower = 0;
				else lower_lower = -1;
			else
				if (ex.getLower() == null) lower_lower = 1;
				else {
					lower_lower = ((Long)r.getLower()).compareTo((Long)ex.getLower());
					if (lower_lower == 0) 
						if (r_lowerClosed) 
							if (ex_lowerClosed) lower_lower = 0;
							else lower_lower = -1;
						else 
							if (ex_lowerClosed) lower_lower = 1;
							else lower_lower = 0;
				}

			// r upper vs ex upper
			if (r.getUpper() == null) 
				if (ex.getUpper() == null) upper_upper = 0;
				else upper_upper = 1;
			else
				if (ex.getUpper() == null) upper_upper = -1;
				else {
					upper_upper = ((Long)r.getUpper()).compareTo((Long)ex.getUpper());
					if (upper_upper == 0) 
						if (r_upperClosed) 
							if (ex_upperClosed) upper_upper = 0;
							else upper_upper = 1;
						else 
							if (ex_upperClosed) upper_upper = -1;
							else upper_upper = 0;
				}
		}
		break;
		case DATATYPE.INT_A_BYTEFIELD : // byte dump
		{
			// r lower vs ex lower
			if (r.getLower() == null)
				if (ex.getLower() == null) lower_lower = 0;
				else lower_lower = -1;
			else
				if (ex.getLower() == null) lower_lower = 1;
				else {
					lower_lower = ((BigInteger)r.getLower()).compareTo((BigInteger)ex.getLower());
					if (lower_lower == 0) 
						if (r_lowerClosed) 
							if (ex_lowerClosed) lower_lower = 0;
							else lower_lower = -1;
						else 
							if (ex_lowerClosed) lower_lower = 1;
							else lower_lower = 0;
				}

			// r upper vs ex upper
			if (r.getUpper() == null) 
				if (ex.getUpper() == null) upper_upper = 0;
				else upper_upper = 1;
			else
				if (ex.getUpper() == null) upper_upper = -1;
				else {
					upper_upper = ((BigInteger)r.getUpper()).compareTo((BigInteger)ex.getUpper());
					if (upper_upper == 0) 
						if (r_upperClosed) 
							if (ex_upperClosed) upper_upper = 0;
							else upper_upper = 1;
						else 
							if (ex_upperClosed) upper_upper = -1;
							else upper_upper = 0;
				}
		}
		break;
		case DATATYPE.INT_A_FLOAT_32 : // floating point types
		case DATATYPE.INT_A_FLOAT_64 :
		{
			// r lower vs ex lower
			if (r.getLower() == null)
				if (ex.getLower() == null) lower_lower = 0;
				else lower_lower = -1;
			else
				if (ex.getLower() == null) lower_lower = 1;
				else {
					lower_lower = ((Double)r.getLower()).compareTo((Double)ex.getLower());
					if (lower_lower == 0) 
						if (r_lowerClosed) 
							if (ex_lowerClosed) lower_lower = 0;
							else lower_lower = -1;
						else 
							if (ex_lowerClosed) lower_lower = 1;
							else lower_lower = 0;
				}

			// r upper vs ex upper
			if (r.getUpper() == null) 
				if (ex.getUpper() == null) upper_upper = 0;
				else upper_upper = 1;
			else
				if (ex.getUpper() == null) upper_upper = -1;
				else {
					upper_upper = ((Double)r.getUpper()).compareTo((Double)ex.getUpper());
					if (upper_upper == 0) 
						if (r_upperClosed) 
							if (ex_upperClosed) upper_upper = 0;
							else upper_upper = 1;
						else 
							if (ex_upperClosed) upper_upper = -1;
							else upper_upper = 0;
				}
		}
		break;
		default : 
			// Unhandled type codes count as not contained.
			return false;
		}

		// r must start no later and end no earlier than ex.
		if ((lower_lower <= 0) && (upper_upper >= 0)) return true;
		else return false;
	}

}
