/*
 * Fixed set of SDG error kinds passed to SDGCallback.report, each a shared instance holding an
 * integer code. The constructor is private, so the six constants below are the only instances and
 * can be compared by identity.
 */
package com.torvatec.odxchecker.checker201;

/**
 * Holds the SDGErrors.
 */
public class SDGError {

    /**
     * Codes run from 0 to 5; for example NOTFOUND.getCode() gives 1.
     */
    public final static int CODE_UNEQUAL = 0;
    public final static int CODE_NOTFOUND = 1;
    public final static int CODE_MINCOUNT = 2;
    public final static int CODE_MAXCOUNT = 3;
    public final static int CODE_UNKNOWN = 4;
    public final static int CODE_PATTERN = 5;

    public final static SDGError UNEQUAL = new SDGError(CODE_UNEQUAL);
    public final static SDGError NOTFOUND = new SDGError(CODE_NOTFOUND);
    public final static SDGError MINCOUNT = new SDGError(CODE_MINCOUNT);
    public final static SDGError MAXCOUNT = new SDGError(CODE_MAXCOUNT);
    public final static SDGError UNKNOWN = new SDGError(CODE_UNKNOWN);
    public final static SDGError PATTERN = new SDGError(CODE_PATTERN);

    private int errorCode;

    private SDGError(int code) {
        errorCode = code;
    }

    public int getCode() {
        return errorCode;
    }

}
