/*
 * Fills the four speed classes of a certificate bundle from one measured speed and compares them
 * with the second set of classes read through getClass1I to getClass4I. The base speed is rounded
 * to one decimal. Each class then gets its class-specific corrected speed and the retained speed
 * derived from it. checkRounded compares the rounded retained values of the two sets and sets
 * per-class OK flags. clearInserts and the isInserted checks work only on the second set.
 */
package pl.solrelia.commonTools.utils;

import pl.solrelia.commonTools.UTAC_utils;
import pl.solrelia.mcv.inspectionData.OtcCalculatedSpeedForClass;
import pl.solrelia.mcv.inspectionData.OtcCertSpeedBoudle;

public class UtacSpeedBundleCalculator {
    public static void calculateSpeedBundle(OtcCertSpeedBoudle src, double srcSpeed) {
        // Rounding first means all four classes are corrected from the same one-decimal value,
        // which is also stored as the base speed.
        double baseSpeed = UTAC_utils.roundingToDecimalN( srcSpeed, 1);
        src.setBaseSpeed(baseSpeed);
        // The class is passed to UTAC_utils as a string key; the four calls differ only in that
        // key and the target class.
        double correctedSpdKW = UTAC_utils.calculateCorectedSpeed(baseSpeed, "1");
        calculateForClass(src.getClass1(), correctedSpdKW);

        correctedSpdKW = UTAC_utils.calculateCorectedSpeed(baseSpeed, "2");
        calculateForClass(src.getClass2(), correctedSpdKW);

        correctedSpdKW = UTAC_utils.calculateCorectedSpeed(baseSpeed, "3");
        calculateForClass(src.getClass3(), correctedSpdKW);

        correctedSpdKW = UTAC_utils.calculateCorectedSpeed(baseSpeed, "4");
        calculateForClass(src.getClass4(), correctedSpdKW);
    }

    private static void calculateForClass(OtcCalculatedSpeedForClass src, double corrected) {
        // Corrected and correctedMax get the same value here.
        src.setCorrected(corrected);
        src.setCorrectedMax(corrected);
        // The retained speed is derived from the unrounded corrected speed, not from its
        // rounded-down form.
        src.setCorrectedRounded(UTAC_utils.roundDownToInteger(corrected));
        double retained = UTAC_utils.calculatePreservedSpeed(corrected);
        src.setRetenue(retained);
        src.setRetenueRounded(UTAC_utils.roundDownToInteger(retained));
    }

    /**
     * Zeroes only the second set of classes and leaves the computed classes untouched.
     */
    public static void clearInserts(OtcCertSpeedBoudle odf) {
        clearClass(odf.getClass1I());
        clearClass(odf.getClass2I());
        clearClass(odf.getClass3I());
        clearClass(odf.getClass4I());
    }

    private static void clearClass(OtcCalculatedSpeedForClass ocsfc){
        ocsfc.setCorrected(0);
        ocsfc.setCorrectedMax(0);
        ocsfc.setCorrectedRounded(0);
        ocsfc.setRetenue(0);
        ocsfc.setRetenueRounded(0);
    }

    public static boolean isRetainedInserted(OtcCertSpeedBoudle dataFrame) {
        // True only when all four rounded retained values exceed 1.0, so values zeroed by
        // clearInserts count as not inserted.
        if(dataFrame.getClass1I().getRetenueRounded()>1.0 &&
                dataFrame.getClass2I().getRetenueRounded()>1.0 &&
                dataFrame.getClass3I().getRetenueRounded()>1.0 &&
                dataFrame.getClass4I().getRetenueRounded()>1.0)

            return true;
        return false;

    }
    public static boolean isInserted(OtcCertSpeedBoudle dataFrame) {
        // Evaluation stops at the first class that fails.
        return isClassInserted(dataFrame.getClass1I()) &&
                isClassInserted(dataFrame.getClass2I()) &&
                isClassInserted(dataFrame.getClass3I()) &&
                isClassInserted(dataFrame.getClass4I());

    }

    private static boolean isClassInserted(OtcCalculatedSpeedForClass ocsfc){
        // Every one of the five fields must exceed 1.0, so a single zeroed or small value fails
        // the class.
        if(ocsfc.getCorrected() > 1.0 &&
                ocsfc.getCorrectedMax() > 1.0 &&
                ocsfc.getCorrectedRounded() > 1.0 &&
                ocsfc.getRetenue() > 1.0 &&
                ocsfc.getRetenueRounded() > 1.0)
            return true;
        return false;
    }
    public static boolean checkRounded(OtcCertSpeedBoudle sams){

        // Classes match when their rounded retained speeds differ by less than 0.5: 87.0 against
        // 87.0 passes, and 87.0 against 88.0 fails.
        sams.setClass1OK(  Math.abs( sams.getClass1().getRetenueRounded()  - sams.getClass1I().getRetenueRounded()  ) < 0.5);
        sams.setClass2OK(  Math.abs( sams.getClass2().getRetenueRounded()  - sams.getClass2I().getRetenueRounded()  ) < 0.5);
        sams.setClass3OK(  Math.abs( sams.getClass3().getRetenueRounded()  - sams.getClass3I().getRetenueRounded()  ) < 0.5);
        sams.setClass4OK(  Math.abs( sams.getClass4().getRetenueRounded()  - sams.getClass4I().getRetenueRounded()  ) < 0.5);

        // All four flags are stored before the combined result is returned, so per-class outcomes
        // stay readable even when the overall check fails.
        return sams.isClass1OK() && sams.isClass2OK() && sams.isClass3OK() && sams.isClass4OK();
    }
}
