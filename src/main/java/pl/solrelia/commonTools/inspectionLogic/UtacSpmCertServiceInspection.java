/*
 * Guides an operator through a speed check at three points: about 20–35, about 50–65 and over 65.
 * At each point it compares a speed read from InputState with one computed from an entered
 * diameter and a probe value. Each call to aktualizacjaStanuPomiaru smooths the raw reading and
 * adds it to a time-stamped min/max window. It then applies the low-battery override and runs one
 * step of a stage machine that posts operator messages through repSender. For each point the code
 * waits until the smoothed speed is in range and steady, buttonSet captures the window average,
 * and a probe setter triggers the comparison. Results collect in utacCertificateSpeedTestData.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.Map;

import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.UTAC_utils;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.utils.DoubleWalkingAvgFilter;
import pl.solrelia.commonTools.utils.MinMaxHeap;
import pl.solrelia.commonTools.utils.SizeType;
import pl.solrelia.commonTools.utils.UtacSpeedBundleCalculator;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.UtacServiceStage;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OtcCertSpeedBoudle;
import pl.solrelia.mcv.reportData.UtacCertificateSpeedTestData;

public class UtacSpmCertServiceInspection
        implements Interface_LogikaDev {
    /**
     * A point passes when the absolute difference between captured and computed speed is at most
     * 0.5 + 0.01, so a difference of 0.51 passes and 0.52 fails. The value is also stored as the
     * report's speed criteria.
     */
    public static final double CALIBRATION_CRITERIUM = 0.5;
    /**
     * Window for speedHeap: 3 000 units of SizeType.MILISICONDS, filled with each sample paired
     * with its tick time.
     */
    static final int stableSize = 3_000;
    static final SizeType stableSizeType = SizeType.MILISICONDS;
    /**
     * Speed counts as steady when both window max and window min lie within this of the window
     * average. Leaving a SET stage needs more than 1.1 times this (0.0825), so a spread hovering
     * near 0.075 does not flip stages every tick.
     */
    static final Double stableDiff = 0.075;
    /**
     * Saved only when the stage machine first enters LOW_BATTERY, so later low ticks do not
     * overwrite it with LOW_BATTERY itself.
     */
    private volatile UtacServiceStage utacServisStageBackForLowBattery = UtacServiceStage.INIT;

    ////////	PROPERTIES

    public UtacServiceStage getUtacServiceStage() {
        return utacServiceStage;
    }

    /**
     * Leaves WAIT_FOR_DIAMETER only once this exceeds 50; getCalcSpeed scales linearly with it.
     */
    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    /**
     * Read only in WAIT_FOR_25_DATA, where a value above 900 triggers the comparison. A value set
     * earlier is kept and fires as soon as that stage is reached.
     */
    public void setProbe25(double probe25) {
        this.probe25 = probe25;
    }

    public double getSpeed25() {
        return speed25;
    }

    /**
     * Captured speed minus computed speed, so it is positive when the captured reading is higher.
     */
    public double getDiff25() {
        return diff25;
    }

    public boolean isSpeed25ok() {
        return speed25ok;
    }

    /**
     * Read only in WAIT_FOR_55_DATA, where it must exceed 2 000.
     */
    public void setProbe55(double probe55) {
        this.probe55 = probe55;
    }

    public double getSpeed55() {
        return speed55;
    }

    public double getDiff55() {
        return diff55;
    }

    public boolean isSpeed55ok() {
        return speed55ok;
    }

    /**
     * Read only in WAIT_FOR_70_DATA, where it must exceed 3 000, after which the stage machine
     * reaches END.
     */
    public void setProbe70(double probe70) {
        this.probe70 = probe70;
    }

    public double getSpeed70() {
        return speed70;
    }

    public double getDiff70() {
        return diff70;
    }

    public boolean isSpeed70ok() {
        return speed70ok;
    }

    /**
     * 10-sample walking average of the raw left-side speed, refreshed on every tick.
     */
    public double getFilteredSpeed() {
        return filteredSpeed;
    }

    public boolean isSpeedStable() {
        return speedStable;
    }

    public OtcCertSpeedBoudle getSpeedBoudle() {
        return speedBoudle;
    }

    public UtacCertificateSpeedTestData getUtacCertificateSpeedTestData() {
        return utacCertificateSpeedTestData;
    }

    /**
     * Set by buttonSet from the window average via roundingToDecimalN with 1.
     */
    private double speed25 = 0;
    private double diff25 = 0;
    /**
     * These ok flags start false and are only ever set true in the shown code.
     */
    private boolean speed25ok = false;
    private double speed55 = 0;
    private double diff55 = 0;
    private boolean speed55ok = false;
    private double speed70 = 0;
    private double diff70 = 0;
    private boolean speed70ok = false;
    private volatile double filteredSpeed = 0;
    /**
     * Window average, refreshed each tick; buttonSet copies this, not filteredSpeed, into the
     * captured speeds.
     */
    double avg = 0;
    /**
     * True while a point is held steady in a SET stage; cleared on falling back or once the probe
     * comparison runs.
     */
    volatile boolean speedStable = false;
    /**
     * wyliczone dane prędkościowe prezentowane po wykonaniu badania
     */
    OtcCertSpeedBoudle speedBoudle = new OtcCertSpeedBoudle();
    UtacCertificateSpeedTestData utacCertificateSpeedTestData = new UtacCertificateSpeedTestData();

    ////////

    private final InputState inputState;
    private final RepetiteurSenderI repSender;
    private final Map<String, String> stLangPack;
    /**
     * Volatile, as are the diameter and probe fields below, so values written by another thread
     * are seen on the next tick.
     */
    private volatile UtacServiceStage utacServiceStage;
    private volatile double diameter;
    private volatile double probe25;
    private volatile double probe55;
    private volatile double probe70;
    private final MinMaxHeap<Double> speedHeap;
    private DoubleWalkingAvgFilter speedFilter;
    /**
     * Times the 3 s settle period in each WAIT_FOR stage before stability is judged.
     */
    private final Stoper stoper;


    ////////	CONSTRUCTOR

    public UtacSpmCertServiceInspection(InputState _inputState, RepetiteurSenderI _repSender, Map<String, String> _langPack, long time) {
        inputState = _inputState;
        repSender = _repSender;
        stLangPack = _langPack;

        // All probes start at 0, so no data stage can fire until a setter supplies a value above
        // its threshold.
        utacServiceStage = UtacServiceStage.INIT;
        diameter = 0.0;
        probe25 = 0.0;
        probe55 = 0.0;
        probe70 = 0.0;
        speedHeap = new MinMaxHeap<Double>(stableSize, stableSizeType);
        speedFilter = new DoubleWalkingAvgFilter(10);
        stoper = new Stoper(time);
        // Attaches speedBoudle to the report before any stage runs; buttonSet later passes
        // speedBoudle to UtacSpeedBundleCalculator at the 55 point.
        utacCertificateSpeedTestData.setOtcCertSpeedBoudle(speedBoudle);
        utacCertificateSpeedTestData.setSpeedCriteria(CALIBRATION_CRITERIUM);
    }

    ////////	OVERRIDES

    @Override
    public void aktualizacjaStanuPomiaru(long time) {
        // Filtering, then the window, then the average all run before the stage logic, so every
        // check below sees this tick's sample.
        double st20Kmh_lewa = inputState.st20Kmh_lewa;
        speedFilter.add(st20Kmh_lewa);
        filteredSpeed = speedFilter.getAvg();

        ///	filtrowanie i statystyka
        speedHeap.add(time, filteredSpeed);
        avg = speedHeap.getAvg();
        // Battery hysteresis: 11.5 enters LOW_BATTERY, 15 stays there, 20.5 restores the saved
        // stage. Values between 12 and 20 change nothing.
        if (inputState.stanBateriiSPTM < 12.0) {
            if (!utacServiceStage.equals(UtacServiceStage.LOW_BATTERY))
                utacServisStageBackForLowBattery = utacServiceStage;
            utacServiceStage = UtacServiceStage.LOW_BATTERY;
        } else if (inputState.stanBateriiSPTM > 20.0) {
            if (utacServiceStage.equals(UtacServiceStage.LOW_BATTERY))
                utacServiceStage = utacServisStageBackForLowBattery;
        }
        // Each call runs exactly one case, so a stage set here is first acted on at the next tick.
        switch (utacServiceStage) {
            case INIT:
                // INIT runs only once, because it moves straight on.
                repSender.setKomunikat(stLangPack.get("utacSCS_input_diameter"), Constants.WHITE);
                utacServiceStage = UtacServiceStage.WAIT_FOR_DIAMETER;
                break;
            case WAIT_FOR_DIAMETER:
                if (diameter > 50) {
                    repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_20_and_35"), Constants.WHITE);
                    utacServiceStage = UtacServiceStage.WAIT_FOR_25;
                    stoper.Start(time);
                }
                break;
            case WAIT_FOR_25:
                // The stopwatch started on entering this stage. While speed is in range but not
                // steady, the timer keeps running and stability is rechecked every tick. Out of
                // range restarts it, so another full 3 s is needed.
                if (stoper.getTotal_ms(time) > 3_000) {
                    if (filteredSpeed > 20 && filteredSpeed < 35) {
                        // Example: avg 25.00, max 25.06, min 24.95 gives deviations 0.06 and 0.05,
                        // both under 0.075, so the point is steady.
                        if (Math.abs(speedHeap.getMax() - avg) < stableDiff &&
                                Math.abs(avg - speedHeap.getMin()) < stableDiff) {
                            speedStable = true;
                            repSender.setKomunikat(stLangPack.get("utacSCS_confirm_speed"), Constants.WHITE);
                            utacServiceStage = UtacServiceStage.SET_25;
                        } else {
                            repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_20_and_35"), Constants.WHITE);
                            speedStable = false;
                        }
                    } else {
                        repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_20_and_35"), Constants.WHITE);
                        stoper.Start(time);
                    }
                }
                break;
            case SET_25:
                // Example: with avg 25.00, a max of 25.09 deviates 0.09, above 0.0825, so the
                // stage machine drops back. The stopwatch is not restarted, so the next check can
                // run at once.
                if (Math.abs(speedHeap.getMax() - avg) > stableDiff * 1.1
                        || Math.abs(avg - speedHeap.getMin()) > stableDiff * 1.1) {
                    speedStable = false;
                    repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_20_and_35"), Constants.WHITE);
                    utacServiceStage = UtacServiceStage.WAIT_FOR_25;
                }
                break;
            case WAIT_FOR_25_DATA:
                if (probe25 > 900) {
                    repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_50_and_65"), Constants.WHITE);
                    utacServiceStage = UtacServiceStage.WAIT_FOR_55;
                    // Computed speed from the entered probe value, rounded with roundingToDecimalN
                    // to one decimal before differencing, so both operands carry one decimal.
                    double calcSpeed = UTAC_utils.roundingToDecimalN(getCalcSpeed(probe25), 1);
                    diff25 = speed25 - calcSpeed;
                    // The ok flag is set only when the tolerance holds; a failing point keeps its
                    // earlier value.
                    if (Math.abs(diff25) <= CALIBRATION_CRITERIUM + 0.01) speed25ok = true;
                    utacCertificateSpeedTestData.setCalculated25(calcSpeed);
                    utacCertificateSpeedTestData.setDiff25(diff25);
                    utacCertificateSpeedTestData.setSpeed25(speed25);
                    utacCertificateSpeedTestData.setSpeed25ok(speed25ok);
                    speedStable = false;
                    // Restarting here begins the 3 s settle wait for the next point.
                    stoper.Start(time);
                }
                break;
            case WAIT_FOR_55:
                // Same settle-and-steady logic as the 25 point, with range 50–65.
                if (stoper.getTotal_ms(time) > 3_000) { //TODO wartość 3sek na ustabilizowanie
                    if (filteredSpeed > 50 && filteredSpeed < 65) {
                        if (Math.abs(speedHeap.getMax() - avg) < stableDiff &&
                                Math.abs(avg - speedHeap.getMin()) < stableDiff) {
                            speedStable = true;
                            repSender.setKomunikat(stLangPack.get("utacSCS_confirm_speed"), Constants.WHITE);
                            utacServiceStage = UtacServiceStage.SET_55;
                        } else {
                            repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_50_and_65"), Constants.WHITE);
                            speedStable = false;
                        }
                    } else {
                        repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_50_and_65"), Constants.WHITE);
                        stoper.Start(time);
                    }
                }
                break;
            case SET_55:
                if (Math.abs(speedHeap.getMax() - avg) > stableDiff * 1.1
                        || Math.abs(avg - speedHeap.getMin()) > stableDiff * 1.1) {
                    speedStable = false;
                    repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_45_and_65"), Constants.WHITE); //TODO lang klucz
                    utacServiceStage = UtacServiceStage.WAIT_FOR_55;
                }
                break;
            case WAIT_FOR_55_DATA:
                // Same comparison as the 25 point, but it needs a probe above 2 000.
                if (probe55 > 2_000) {
                    repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_over65"), Constants.WHITE);
                    utacServiceStage = UtacServiceStage.WAIT_FOR_70;
                    double calcSpeed = UTAC_utils.roundingToDecimalN(getCalcSpeed(probe55), 1);
                    diff55 = speed55 - calcSpeed;
                    if (Math.abs(diff55) <= CALIBRATION_CRITERIUM + 0.01) speed55ok = true;
                    utacCertificateSpeedTestData.setCalculated55(calcSpeed);
                    utacCertificateSpeedTestData.setDiff55(diff55);
                    utacCertificateSpeedTestData.setSpeed55(speed55);
                    utacCertificateSpeedTestData.setSpeed55ok(speed55ok);
                    speedStable = false;
                    stoper.Start(time);
                }
                break;
            case WAIT_FOR_70:
                if (stoper.getTotal_ms(time) > 3_000) {
                    // Only a lower bound here; any smoothed speed above 65 qualifies.
                    if (filteredSpeed > 65) {
                        if (Math.abs(speedHeap.getMax() - avg) < stableDiff &&
                                Math.abs(avg - speedHeap.getMin()) < stableDiff) {
                            speedStable = true;
                            repSender.setKomunikat(stLangPack.get("utacSCS_confirm_speed"), Constants.WHITE);
                            utacServiceStage = UtacServiceStage.SET_70;
                        } else {
                            repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_over65"), Constants.WHITE);
                            speedStable = false;
                        }
                    } else {
                        repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_over65"), Constants.WHITE);
                        stoper.Start(time);
                    }
                }
                break;
            case SET_70:
                if (Math.abs(speedHeap.getMax() - avg) > stableDiff * 1.1
                        || Math.abs(avg - speedHeap.getMin()) > stableDiff * 1.1) {
                    speedStable = false;
                    repSender.setKomunikat(stLangPack.get("utacSCS_set_speed_between_over65"), Constants.WHITE);
                    utacServiceStage = UtacServiceStage.WAIT_FOR_70;
                }
                break;
            case WAIT_FOR_70_DATA:
                // Last comparison: no stopwatch restart follows, and END has no case, so later
                // ticks fall to default and only the battery override can still change the stage.
                if (probe70 > 3_000) {
                    double calcSpeed = UTAC_utils.roundingToDecimalN(getCalcSpeed(probe70), 1);
                    diff70 = speed70 - calcSpeed;
                    if (Math.abs(diff70) <= CALIBRATION_CRITERIUM + 0.01) speed70ok = true;
                    utacCertificateSpeedTestData.setCalculated70(calcSpeed);
                    utacCertificateSpeedTestData.setDiff70(diff70);
                    utacCertificateSpeedTestData.setSpeed70(speed70);
                    utacCertificateSpeedTestData.setSpeed70ok(speed70ok);
                    utacServiceStage = UtacServiceStage.END;
                    repSender.setKomunikat(stLangPack.get("utacSCS_check_caclulated_data"), Constants.WHITE); //TODO lang klucz
                }
                break;
            case LOW_BATTERY:
                // Posted in red on every tick until the battery reading exceeds 20.
                repSender.setKomunikat(stLangPack.get("OtcLanCalibrationLowBattery"), Constants.RED);
                break;
            default:
                break;
        }
    }

    private double getCalcSpeed(double probe) {
        // Example: diameter 100 and probe 1000 give 100·π·1000·6/100000 = 6π ≈ 18.85.
        return diameter * Math.PI * probe * 6.0 / 100000.0;
    }

    public void buttonSet() {
        // Acts only in a SET stage, while the point is steady; in any other stage a press is
        // ignored.
        switch (utacServiceStage) {
            case SET_25:
                speed25 = UTAC_utils.roundingToDecimalN(avg, 1);
                repSender.setKomunikat(stLangPack.get("utacSCS_input_measurement_20_35"), Constants.WHITE);
                utacCertificateSpeedTestData.setSpeed25(speed25);
                utacServiceStage = UtacServiceStage.WAIT_FOR_25_DATA;
                break;
            case SET_55:
                speed55 = UTAC_utils.roundingToDecimalN(avg, 1);
                // Only the 55 point computes the speed bundle.
                UtacSpeedBundleCalculator.calculateSpeedBundle(speedBoudle, speed55);
                repSender.setKomunikat(stLangPack.get("utacSCS_input_measurement_50_65"), Constants.WHITE);
                utacCertificateSpeedTestData.setSpeed55(speed55);
                utacServiceStage = UtacServiceStage.WAIT_FOR_55_DATA;
                break;
            case SET_70:
                speed70 = UTAC_utils.roundingToDecimalN(avg, 1);
                repSender.setKomunikat(stLangPack.get("utacSCS_input_measurement_over65"), Constants.WHITE);
                utacCertificateSpeedTestData.setSpeed70(speed70);
                utacServiceStage = UtacServiceStage.WAIT_FOR_70_DATA;
                break;
            default:
                break;
        }
    }

    @Override
    public void close() {
    }

    /**
     * Empty: gestures are ignored, and operator input arrives through buttonSet and the setters
     * instead.
     */
    @Override
    public void eventGest(EventGest gest) {
    }
}
