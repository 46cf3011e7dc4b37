/*
 * Checks an ODX SDGS tree against a validator specification of expected SDGs, SDs and captions,
 * and hands every deviation to a callback. The static entry point builds an instance and calls
 * validateSDGS, which hands off to the recursive validate. For each specified SDG, validate finds
 * the matching ODX SDGs and checks each one through validateSdg. validateSdg checks the caption,
 * recurses into sub-SDGs through validate, and checks the SDs. The callback is the only shared
 * state: it decides every CONDITION and receives every report.
 */
package com.torvatec.odxchecker.checker201;

import java.util.HashSet;
import java.util.List;

import odx201.cc.SDGS;

import org.apache.xmlbeans.XmlObject;

import sdgval.DESCRIPTION;
import sdgval.SD;
import sdgval.SDG;
import sdgval.SDGCAPTION;
import sdgval.SHORTNAME;
import sdgval.TEXT;

/**
 * SDG-Validation.
 *
 * <p>Validates that all SDG-SD conform to the settings in the validatorSDGS.</p>
 *
 */
public class SDGValidator {
    /**
     * Used both to evaluate CONDITION elements and to receive every report; the validator keeps no
     * other state.
     */
    private SDGCallback sdgCallback;

    SDGValidator(SDGCallback sdgCallback) {
        this.sdgCallback = sdgCallback;
    }

    /**
     * Start SDGS-Validation.
     */
    void validateSDGS(SDGS odxSDGS, sdgval.SDGS validatorSDGS) {
        // A failed top-level condition skips the whole tree silently, without any report.
        if (validatorSDGS.isSetCONDITION()) {
            if (!sdgCallback.fulfillsCondition(validatorSDGS, validatorSDGS.getCONDITION())) {
                return;
            }
        }
        // The ODX SDGS element is passed as the parent, so count errors for top-level SDGs are
        // reported against it.
        this.validate(odxSDGS, odxSDGS.getSDGList(), validatorSDGS.getSDGArray(), validatorSDGS.getIGNOREOTHERS());
    }

    /**
     * PRIVATE: The actual validation of SDG/SDGS.
     *
     * @param odxSDGs
     *            ODX-List
     * @param validatorSDGs
     *            Settings for validation
     */
    private void validate(XmlObject odxParent, List<odx201.cc.SDG> odxSDGs, SDG[] validatorSDGs, boolean ignoreOthers) {
        // Holds every ODX SDG matched by any spec entry, and is used after the loop to find
        // unknown SDGs; the set collapses an SDG matched by several entries.
        HashSet<odx201.cc.SDG> hashSetOdxSDGs = new HashSet<odx201.cc.SDG>();
        for (int i = 0; i < validatorSDGs.length; i++) {
            // ... check if SDG must be checked because of its CONDITION
            if (validatorSDGs[i].isSetCONDITION()) {
                if (!sdgCallback.fulfillsCondition(validatorSDGs[i], validatorSDGs[i].getCONDITION())) {
                    continue;
                }
            }

            // An entry whose condition fails never reaches this point, so its SDGs are not added
            // to the set and can later be reported as UNKNOWN.
            odx201.cc.SDG[] odxSDGsMatching = this.getMatchingSDGs(odxSDGs, validatorSDGs[i]);

            /* -------------- SDG exists? And validate the found SDG. */
            if (odxSDGsMatching.length > 0) {
                for (odx201.cc.SDG odxSDGMatching : odxSDGsMatching) {
                    hashSetOdxSDGs.add(odxSDGMatching);
                    this.validateSdg(odxSDGMatching, validatorSDGs[i]);
                }
            }

            /* -------------- Check Attribute 'minCount' */
            if (odxSDGsMatching.length < validatorSDGs[i].getMINCOUNT()) {
                String str = "";
                if (validatorSDGs[i].isSetSDGCAPTION()) {
                    str = "[SDG-CAPTION/SHORT-NAME='" + validatorSDGs[i].getSDGCAPTION().getSHORTNAME().getStringValue()
                            + "']";
                }
                if (validatorSDGs[i].getMINCOUNT() > 1) {
                    sdgCallback.report(SDGError.MINCOUNT, odxParent, validatorSDGs[i], "SDG" + str);
                } else {
                    sdgCallback.report(SDGError.NOTFOUND, odxParent, validatorSDGs[i], "SDG" + str);
                }
            }

            /* -------------- Check Attribut 'maxCount' */
            if (validatorSDGs[i].isSetMAXCOUNT()) {
                if (odxSDGsMatching.length > validatorSDGs[i].getMAXCOUNT()) {
                    sdgCallback.report(SDGError.MAXCOUNT, odxParent, validatorSDGs[i], "SDG");
                }
            }
        }


        // ... check if other SDGs exist
        if (ignoreOthers) {
            return;
        }
        // The set only holds elements of odxSDGs, so equal sizes mean all were matched and the
        // scan can be skipped. For example, with three ODX SDGs and two matched, the loop reports
        // the third.
        if (hashSetOdxSDGs.size() != odxSDGs.size()) {
            for (odx201.cc.SDG odxSDG : odxSDGs) {
                if (!hashSetOdxSDGs.contains(odxSDG)) {
                    // Null is passed as the spec element because no entry describes this SDG.
                    sdgCallback.report(SDGError.UNKNOWN, odxSDG, null, "SDG");
                }
            }
        }
    }

    /**
     * Validate the given single SDG.
     */
    private void validateSdg(odx201.cc.SDG odxSDG, SDG validatorSDG) {
        // ... check if SDG must be checked because of its CONDITION
        if (validatorSDG.isSetCONDITION()) {
            // A failed condition here skips the caption, sub-SDG and SD checks for this SDG.
            if (!sdgCallback.fulfillsCondition(validatorSDG, validatorSDG.getCONDITION())) {
                return;
            }
        }

        // ... Validate SDG-Caption
        if (validatorSDG.isSetSDGCAPTION()) {
            SDGCAPTION validatorSDGCAPTION = validatorSDG.getSDGCAPTION();
            if (odxSDG.isSetSDGCAPTION()) {
                this.validateSdgCaption(odxSDG.getSDGCAPTION(), validatorSDGCAPTION);
            }
            else if (validatorSDGCAPTION.getMINCOUNT() > 0) {
                sdgCallback.report(SDGError.NOTFOUND, odxSDG, validatorSDGCAPTION, "SDG-CAPTION");
            }
        }
        else if (!validatorSDG.getIGNOREOTHERS() && odxSDG.isSetSDGCAPTION()) {
            sdgCallback.report(SDGError.UNKNOWN, odxSDG.getSDGCAPTION(), null, "SDG-CAPTION");
        }

        // Recurses with this SDG as the parent for count reports, and with its own IGNOREOTHERS
        // controlling unknown sub-SDGs.
        this.validate(odxSDG, odxSDG.getSDGList(), validatorSDG.getSDGArray(), validatorSDG.getIGNOREOTHERS());

        SD[] validatorSDs = validatorSDG.getSDArray();
        List<odx201.cc.SD> odxSDs = odxSDG.getSDList();
        HashSet<odx201.cc.SD> hashSetOdxSDs = new HashSet<odx201.cc.SD>();
        for (int i = 0; i < validatorSDs.length; i++) {
            // Each specified SD is matched by SI against the first ODX SD carrying it.
            odx201.cc.SD odxSD = getMatchingSD(odxSDs, validatorSDs[i]);
            if (odxSD != null) {
                hashSetOdxSDs.add(odxSD);
                this.validateSD(odxSD, validatorSDs[i]);
            }
            else {
                if (validatorSDs[i].getMINCOUNT() > 0) {
                    // The message names the expected SI, for example SD[@SI=x] for SI "x".
                    sdgCallback.report(SDGError.NOTFOUND, odxSDG, validatorSDs[i], "SD[@SI=" + validatorSDs[i].getSI() + "]");
                }
            }
        }

        // ... check if other SDs exist
        if (!validatorSDG.getIGNOREOTHERS()) {
            for (odx201.cc.SD odxSD : odxSDs) {
                if (!hashSetOdxSDs.contains(odxSD)) {
                    sdgCallback.report(SDGError.UNKNOWN, odxSD, null, "SD[@SI=" + odxSD.getSI() + "]");
                }
            }
        }
    }

    /**
     * Run ODX-Validation against Validator-SDs.
     */
    private void validateSD(odx201.cc.SD odxSD, SD validatorSD) {
        // ... check if SD must be checked because of its CONDITION
        if (validatorSD.isSetCONDITION()) {
            if (!sdgCallback.fulfillsCondition(validatorSD, validatorSD.getCONDITION())) {
                return;
            }
        }
        // ... do the check
        String validatorSDString = validatorSD.getStringValue();
        // String.matches needs the whole value to match, so the pattern "A.*" accepts "AB" but not
        // "XAB".
        if (validatorSD.getISPATTERN()) {
            if (!odxSD.getStringValue().matches(validatorSDString)) {
                sdgCallback.report(SDGError.PATTERN, odxSD, validatorSD, "SD[@SI=" + odxSD.getSI() + "]");
            }
        }
        else {
            // An empty expected value accepts any ODX value in equality mode.
            if (validatorSDString.length() > 0 && !odxSD.getStringValue().equals(validatorSDString)) {
                sdgCallback.report(SDGError.UNEQUAL, odxSD, validatorSD, "SD[@SI=" + odxSD.getSI() + "]");
            }
        }
    }

    private void validateSdgCaption(odx201.cc.SDGCAPTION odxSDGCAPTION, SDGCAPTION validatorSDGCAPTION) {
        // ... check if SDGCAPTION must be checked because of its CONDITION
        if (validatorSDGCAPTION.isSetCONDITION()) {
            if (!sdgCallback.fulfillsCondition(validatorSDGCAPTION, validatorSDGCAPTION.getCONDITION())) {
                return;
            }
        }

        // ... do the checks
        SHORTNAME validatorSDGCAPTIONSHORTNAME = validatorSDGCAPTION.getSHORTNAME();
        // The short name is always checked, either as a full regex match or as exact equality.
        // Reports point at the XmlBeans typed node from xgetSHORTNAME, not at the plain string.
        if (validatorSDGCAPTIONSHORTNAME.getISPATTERN()) {
            if (!odxSDGCAPTION.getSHORTNAME().matches(validatorSDGCAPTIONSHORTNAME.getStringValue())) {
                sdgCallback.report(SDGError.PATTERN, odxSDGCAPTION.xgetSHORTNAME() , validatorSDGCAPTIONSHORTNAME, "SHORT-NAME");
            }
        }
        else if (!odxSDGCAPTION.getSHORTNAME().equals(validatorSDGCAPTIONSHORTNAME.getStringValue())) {
            sdgCallback.report(SDGError.UNEQUAL, odxSDGCAPTION.xgetSHORTNAME(), validatorSDGCAPTIONSHORTNAME, "SHORT-NAME");
        }

        if (validatorSDGCAPTION.isSetLONGNAME()) {
            TEXT validatorSDGCAPTIONLONGNAMETEXT = validatorSDGCAPTION.getLONGNAME();
            // A missing LONG-NAME is reported against the spec caption, and only when its MINCOUNT
            // is above zero.
            if (!odxSDGCAPTION.isSetLONGNAME()) {
                if (validatorSDGCAPTIONLONGNAMETEXT.getMINCOUNT() > 0) {
                    sdgCallback.report(SDGError.NOTFOUND, validatorSDGCAPTION, validatorSDGCAPTIONLONGNAMETEXT, "LONG-NAME");
                }
            }
            else if (validatorSDGCAPTIONLONGNAMETEXT.getISPATTERN()) {
                odx201.cc.TEXT odxSDGCAPTIONLONGNAMETEXT = odxSDGCAPTION.getLONGNAME();
                if (!odxSDGCAPTIONLONGNAMETEXT.getStringValue().matches(validatorSDGCAPTIONLONGNAMETEXT.getStringValue())) {
                    sdgCallback.report(SDGError.PATTERN, odxSDGCAPTIONLONGNAMETEXT, validatorSDGCAPTIONLONGNAMETEXT, "LONG-NAME");
                }
            }
            else {
                // As with SDs, an empty expected LONG-NAME accepts any text.
                String str = validatorSDGCAPTIONLONGNAMETEXT.getStringValue();
                if (str.length() > 0) {
                    if (!odxSDGCAPTION.getLONGNAME().getStringValue().equals(str)) {
                        sdgCallback.report(SDGError.UNEQUAL, odxSDGCAPTION.getLONGNAME(),
                                validatorSDGCAPTIONLONGNAMETEXT, "LONG-NAME");
                    }
                }
            }
        }
        else {
            // unknown LONG-NAME?
            if (!validatorSDGCAPTION.getIGNOREOTHERS() && odxSDGCAPTION.isSetLONGNAME()) {
                sdgCallback.report(SDGError.UNKNOWN, odxSDGCAPTION.getLONGNAME(),
                        null, "LONG-NAME");
            }
        }

        // Only the presence of DESC is checked; its content is never compared.
        if (validatorSDGCAPTION.isSetDESC()) {
            DESCRIPTION validatorDESCRIPTION = validatorSDGCAPTION.getDESC();
            if (!odxSDGCAPTION.isSetDESC()) {
                if (validatorDESCRIPTION.getMINCOUNT() > 0) {
                    sdgCallback.report(SDGError.NOTFOUND, validatorSDGCAPTION, validatorDESCRIPTION, "DESC");
                }
            }
        }
        else {
            // unknown DESC?
            if (!validatorSDGCAPTION.getIGNOREOTHERS() && odxSDGCAPTION.isSetDESC()) {
                sdgCallback.report(SDGError.UNKNOWN, odxSDGCAPTION.getDESC(), null, "DESC");
            }
        }
    }

    /**
     * Returns the first ODX SD whose SI equals the expected SI. An ODX SD without SI matches only
     * a spec SD whose SI is null, and null is returned when nothing matches.
     */
    private static odx201.cc.SD getMatchingSD(List<odx201.cc.SD> odxSDs, SD validatorSD) {
        String validatorSDSIString = validatorSD.getSI();
        for (odx201.cc.SD odxSD : odxSDs) {
            if (odxSD.isSetSI()) {
                if (odxSD.getSI().equals(validatorSDSIString)) {
                    return odxSD;
                }
            }
            else {
                if (validatorSDSIString == null) {
                    return odxSD;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ODX SDG whose caption short name equals the spec's. A spec caption with
     * MINCOUNT above zero and no such SDG yields an empty array. Otherwise SDGs are matched by
     * content through their SDs and the recursive sub-SDG results.
     */
    private odx201.cc.SDG[] getMatchingSDGs(List<odx201.cc.SDG> odxSDGs, SDG validatorSDG) {
        SDGCAPTION validatorSDGCAPTION = validatorSDG.getSDGCAPTION();
        String str = (validatorSDGCAPTION == null) ? null : validatorSDGCAPTION.getSHORTNAME().getStringValue();
        if (str != null) {
            for (odx201.cc.SDG odxSDG : odxSDGs) {
                if (str.equals(getSdgCaptionShortname(odxSDG))) {
                    return new odx201.cc.SDG[] {
                        odxSDG
                    };
                }
            }
        }

        if ((validatorSDGCAPTION != null) && (validatorSDGCAPTION.getMINCOUNT() > 0)) {
            // required SDG-CAPTION without a matching SHORT-NAME: no match
            return new odx201.cc.SDG[0];
        }

        // otherwise match the SDGs by their sub-SDGs and SDs
        HashSet<odx201.cc.SDG> hashSetOdxSDGs = new HashSet<odx201.cc.SDG>();
        SDG[] validatorSDGs = validatorSDG.getSDGArray();
        SD[] validatorSDs = validatorSDG.getSDArray();
        // An ODX SDG is added once any specified SD finds an SD in it by SI, or any specified
        // sub-SDG matches one of its sub-SDGs; the set keeps each SDG once.
        for (odx201.cc.SDG odxSDG : odxSDGs) {
            List<odx201.cc.SDG> odxSubSDGs = odxSDG.getSDGList();
            for (int i = 0; i < validatorSDGs.length; i++) {
                odx201.cc.SDG[] matchingSubSDGs = this.getMatchingSDGs(odxSubSDGs, validatorSDGs[i]);
                if (matchingSubSDGs.length > 0) {
                    hashSetOdxSDGs.add(odxSDG);
                }
            }

            List<odx201.cc.SD> odxSDs = odxSDG.getSDList();
            for (int i = 0; i < validatorSDs.length; i++) {
                odx201.cc.SD odxSD = getMatchingSD(odxSDs, validatorSDs[i]);
                if (odxSD != null) {
                    hashSetOdxSDGs.add(odxSDG);
                }
            }
        }

        // HashSet order is unspecified, so when several SDGs match, their validation and report
        // order follows hash order.
        return hashSetOdxSDGs.toArray(new odx201.cc.SDG[hashSetOdxSDGs.size()]);
    }

    /**
     * Returning null makes SDGs without a caption never match by name, since equals on a non-null
     * string returns false for null.
     */
    private String getSdgCaptionShortname(odx201.cc.SDG odxSDG) {
        if (!odxSDG.isSetSDGCAPTION()) {
            return null;
        }
        return odxSDG.getSDGCAPTION().getSHORTNAME();
    }

    /**
     * Call checker for SDGS.
     */
    public static void validate(SDGS odxSDGS, sdgval.SDGS validatorSDGS, SDGCallback sdgCallback) {
        SDGValidator sdgValidator = new SDGValidator(sdgCallback);
        sdgValidator.validateSDGS(odxSDGS, validatorSDGS);
    }
}
