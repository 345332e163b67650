/*
 * Runs one roller brake test of an axle as a state machine that advances on each call, given the
 * current time. Each call to acceptIncomingDataAndCheckStop first refreshes the input-change
 * timers, tared forces and weights from the shared InputState. It then acts on the current state,
 * writing gauge values and motor commands to MainDriver and OutputState. The subclasses'
 * acceptIncomingData call it first, then move the test out of TARING into their own starting
 * state, because the base switch never leaves TARING by itself. motorStart and finishTest are the
 * outside triggers, and results are read through the getters once CALCULATION has run.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.UniDevice;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;

@SuppressWarnings("DuplicatedCode")
public abstract class BaseABI implements UniDevice {
    /**
     * Time elapsed since inputState.OL and inputState.OP last changed value, in the same units as
     * the time argument.
     */
    long LOL;
    long LOP;
    /**
     * When OL or OP has not changed for more than this many time units, the side is marked blocked
     * and then counts as slipping.
     */
    protected final long CHECK_LATENCY = 5000;
    /**
     * Raw roller readings captured while the axle stands still; they are subtracted from every
     * later reading, so forces start from zero.
     */
    double tara_L = 0;
    double tara_P = 0;
    /**
     * Highest tared force seen on each side during the resistance phases.
     */
    double opory_L = 0;
    double opory_P = 0;
    /**
     * Set when a side stops because of PL/PP, a blocked flag or a low hzL/hzP frequency; cleared
     * only by INITIALIZATION or reset().
     */
    boolean poslizg_L = false;
    boolean poslizg_P = false;
    /**
     * Last force sample taken during measurement; CALCULATION raises it to max_sila_kolo if the
     * peak was higher.
     */
    double sila_koncowa_L = 0;
    double sila_koncowa_P = 0;
    float czas_przerwy_postojowy_ms = 3000;
    /**
     * Wheel weights frozen while the axle waits in POSITION_CORRECT, so the difference shown
     * during MEASUREMENT uses the weight taken before the rollers turned.
     */
    double waga_raport_L = 0;
    double waga_raport_P = 0;
    /**
     * Running peak of sila_koncowa during measurement; POSITION_CORRECT sets it back to zero on
     * every cycle.
     */
    double max_sila_kolo_L = 0;
    double max_sila_kolo_P = 0;
    /**
     * Previous OL/OP values, used to detect a change so that lastOlChange/lastOpChange can be
     * stamped.
     */
    boolean lastOl = false;
    boolean lastOp = false;
    double sila_L = 0;
    double sila_P = 0;
    double waga_L = 0;
    double waga_P = 0;
    double waga_suma = 0;
    /**
     * Computed on each call by checkOL/checkOP, before the state switch runs.
     */
    boolean blockedL = false;
    boolean blockedR = false;
    /**
     * Compared against inputState.hzL and hzP; a reading below 8 is treated as the wheel slipping.
     */
    private final int lowFrequencyLimit = 8;
    protected final MainDriver mainDriver;
    protected final InputState inputState;
    protected final OutputState outputState;
    protected final AxleBrakeInspectionType abiType;
    private final boolean ovalisationMeasurment;
    long lastOpChange;
    long lastOlChange;

    /**
     * stoper times the current phase and is restarted at each transition; stoper_t is stopped and
     * reset at INITIALIZATION and stopped again at CALCULATION.
     */
    Stoper stoper;
    Stoper stoper_t;

    protected ABIState state;

    /**
     * Seeds the change timestamps with the start time, so LOL and LOP start at zero and the sides
     * are not reported as blocked until CHECK_LATENCY has passed.
     */
    public BaseABI(MainDriver mainDriver,
                   AxleBrakeInspectionType abiType,
                   long time,
                   boolean ovalisationMeasurment) {
        this.mainDriver = mainDriver;
        inputState = mainDriver.getInputState();
        outputState = mainDriver.getOutputState();
        this.abiType = abiType;
        this.ovalisationMeasurment = ovalisationMeasurment;
        lastOpChange = time;
        lastOlChange = time;
        stoper = new Stoper(time);
        stoper_t = new Stoper(time);
        state = ABIState.INITIALIZATION;
    }

    public AxleBrakeInspectionType getAbiType() {
        return abiType;
    }

    public double getOpory_L() {
        return opory_L;
    }

    public double getOpory_P() {
        return opory_P;
    }

    public boolean isPoslizg_L() {
        return poslizg_L;
    }

    public boolean isPoslizg_P() {
        return poslizg_P;
    }

    public double getSila_koncowa_L() {
        return sila_koncowa_L;
    }

    public double getSila_koncowa_P() {
        return sila_koncowa_P;
    }

    public void setCzas_przerwy_postojowy_ms(float czas_przerwy_postojowy_ms) {
        this.czas_przerwy_postojowy_ms = czas_przerwy_postojowy_ms;
    }

    public double getWaga_raport_L() {
        return waga_raport_L;
    }

    public double getWaga_raport_P() {
        return waga_raport_P;
    }

    public double getMax_sila_kolo_L() {
        return max_sila_kolo_L;
    }

    public double getMax_sila_kolo_P() {
        return max_sila_kolo_P;
    }

    public Stoper getStoper() {
        return stoper;
    }

    public Stoper getStoper_t() {
        return stoper_t;
    }

    public double getSila_L() {
        return sila_L;
    }

    public double getSila_P() {
        return sila_P;
    }

    public double getWaga_L() {
        return waga_L;
    }

    public double getWaga_P() {
        return waga_P;
    }

    public ABIState getState() {
        return state;
    }

    /**
     * Clears the measured results and the tares, but not state, the stoppers or the edge timers,
     * so it does not restart the sequence by itself.
     */
    public void reset() {
        tara_L = 0;
        tara_P = 0;
        opory_L = 0;
        opory_P = 0;
        poslizg_L = false;
        poslizg_P = false;
        sila_koncowa_L = 0;
        sila_koncowa_P = 0;
        waga_raport_L = 0;
        waga_raport_P = 0;
        max_sila_kolo_L = 0;
        max_sila_kolo_P = 0;
    }

    /**
     * Returns true only when the T input is set; the caller must then skip its own state handling.
     * The input refresh still runs before that check, so gauges and weights stay current even
     * during an emergency stop.
     */
    protected boolean acceptIncomingDataAndCheckStop(long time) {
        if (lastOl != inputState.OL) {
            lastOl = inputState.OL;
            lastOlChange = time;
        }
        if (lastOp != inputState.OP) {
            lastOp = inputState.OP;
            lastOpChange = time;
        }
        // Example: OL last changed at 1000 and time is 7000, so LOL is 6000; that exceeds
        // CHECK_LATENCY, which sets blockedL.
        LOL = time - lastOlChange;
        mainDriver.lastOL = LOL;
        LOP = time - lastOpChange;
        // The raw rhLVal minus tara_L is passed through moveToRange with the bounds 0 and
        // rhZegaryZakres.
        sila_L = MathTools.moveToRange(inputState.rhLVal - tara_L, 0, mainDriver.rhZegaryZakres);
        sila_P = MathTools.moveToRange(inputState.rhPVal - tara_P, 0, mainDriver.rhZegaryZakres);
        waga_L = inputState.getRhWeightLeft();
        waga_P = inputState.getRhWeightRight();
        waga_suma = waga_L + waga_P;
        blockedL = checkOL();
        blockedR = checkOP();
        // Checked before the switch, so an emergency stop overrides any phase on the same call.
        if (inputState.T) {
            state = ABIState.EMERGENCY_STOP;
            return true;
        }
        switch (state) {
            case INITIALIZATION:
                // Runs once per test: it clears the gauges and slip flags, stops the motors and
                // restarts the timers, then waits for the axle position.
                outputState.pos = 20;
                mainDriver.rhZegarL = 0;
                mainDriver.rhZegarP = 0;
                mainDriver.rhRoznica = "-";
                poslizg_L = false;
                poslizg_P = false;
                mainDriver.rhPoslizgP = false;
                mainDriver.rhPoslizgL = false;
                outputState.USP = false;
                stoper_t.Stop(time);
                stoper_t.Reset(time);
                stoper.Restart(time);
                mainDriver.rhStopAll();
                state = ABIState.WRONG_POSITION;
                break;
            case WRONG_POSITION:
                // Stays here showing the axle load until checkPositionCorrect, which each subclass
                // defines, reports the wheels in place.
                mainDriver.rhNaciskOsi = String.format("%.0f", waga_suma);
                if (checkPositionCorrect()) {
                    state = ABIState.POSITION_CORRECT;
                    stoper.Restart(time);
                }
                break;
            case POSITION_CORRECT:
                // Keeps re-taking the tare and the report weights on every cycle while the axle is
                // idle, so the values used are the ones from just before motorStart. Losing the
                // position sends the test back to WRONG_POSITION.
                tara_L = inputState.rhLVal;
                tara_P = inputState.rhPVal;
                mainDriver.rhNaciskOsi = String.format("%.0f", waga_suma);
                waga_raport_L = waga_L;
                waga_raport_P = waga_P;
                max_sila_kolo_L = 0;
                max_sila_kolo_P = 0;
                if (!checkPositionCorrect()) {
                    state = ABIState.WRONG_POSITION;
                    stoper.Restart(time);
                }
                break;
            // Takes the tare one last time and restarts stoper; the subclass then chooses the next
            // state within the same call.
            case TARING:
                tara_L = inputState.rhLVal;
                tara_P = inputState.rhPVal;
                stoper.Restart(time);
                break;
            case MOTORS_STARTING:
                inputState.isRhTestOn = true;
                mainDriver.rhZegarL = sila_L;
                mainDriver.rhZegarP = sila_P;
                // Timeline from stoper: 0–500 sound on, 500–2000 left motor forward, 2000–3000
                // right motor forward, 3000–4000 both run. At 4000 or more USP is set and
                // resistance measurement starts.
                if (stoper.getTotal_ms(time) < 500) {
                    outputState.Sound = true;
                } else if (stoper.getTotal_ms(time) < 2000) {
                    outputState.Sound = false;
                    mainDriver.rhLForward();
                } else if (stoper.getTotal_ms(time) < 3000) {
                    mainDriver.rhPForward();
                } else if (stoper.getTotal_ms(time) < 4000) {
                    // both motors running, waiting before measurement starts
                } else {
                    outputState.USP = true;
                    stoper.Restart(time);
                    state = ABIState.RESISTANCE_MEASUREMENT;
                }
                break;
            case RESISTANCE_MEASUREMENT:
                // Keeps the peak force over the 3000-long window that follows motor start-up.
                opory_L = Math.max(opory_L, sila_L);
                opory_P = Math.max(opory_P, sila_P);
                mainDriver.rhZegarL = sila_L;
                mainDriver.rhZegarP = sila_P;
                if (stoper.getTotal_ms(time) > 3000) {
                    stoper.Restart(time);
                    state = ovalisationMeasurment ? ABIState.OVALISATION_MEASUREMENT : ABIState.MEASUREMENT;
                }
                break;
            case MEASUREMENT:
                mainDriver.rhZegarL = sila_L;
                mainDriver.rhZegarP = sila_P;
                // diffPercentageWithWeight receives waga_raport_L, the left weight frozen in
                // POSITION_CORRECT.
                mainDriver.rhRoznica = String.format("%.0f", MathTools.diffPercentageWithWeight(sila_L, sila_P, waga_raport_L)) + "%";
                sila_koncowa_L = sila_L;
                sila_koncowa_P = sila_P;
                // Example: samples of 250, 400 and 380 leave sila_koncowa at 380 and max_sila_kolo
                // at 400, so CALCULATION reports 400.
                max_sila_kolo_L = Math.max(max_sila_kolo_L, sila_koncowa_L);
                max_sila_kolo_P = Math.max(max_sila_kolo_P, sila_koncowa_P);
                blockedL = false;
                blockedR = false;
                checkStopReasonsBothSides(time);
                // The measurement ends after 30000 at most, even without a stop condition.
                if (stoper.getTotal_ms(time) > 30000) {
                    stopAndGoTOCalculation(time);
                }
                break;
            case LEFT_MOTOR_STARTING:
                inputState.isRhTestOn = true;
                mainDriver.rhZegarL = sila_L;
                mainDriver.rhZegarP = sila_P;
                // Shorter single-side start: sound until 500, the left motor from 500, and at 2000
                // or more USP is set and resistance measurement begins.
                if (stoper.getTotal_ms(time) < 500) {
                    outputState.Sound = true;
                } else if (stoper.getTotal_ms(time) < 2000) {
                    outputState.Sound = false;
                    mainDriver.rhLForward();
                } else {
                    outputState.USP = true;
                    stoper.Restart(time);
                    state = ABIState.LEFT_RESISTANCE_MEASUREMENT;
                }
                break;
            case LEFT_RESISTANCE_MEASUREMENT:
                opory_L = Math.max(opory_L, sila_L);
                mainDriver.rhZegarL = sila_L;
                if (stoper.getTotal_ms(time) > 3000) {
                    stoper.Restart(time);
                    // Like the two-side phase, but the stop checks run here too, so slip or a
                    // position loss during the resistance window already ends the test.
                    state = ovalisationMeasurment ? ABIState.LEFT_OVALISATION_MEASUREMENT : ABIState.LEFT_MEASUREMENT;
                }
                checkLeftShoudStop(time);
                break;
            case LEFT_OVALISATION_MEASUREMENT:
                // nie ma kódu
                state = ABIState.LEFT_MEASUREMENT;
                break;
            case LEFT_MEASUREMENT:
                mainDriver.rhZegarL = sila_L;
                sila_koncowa_L = sila_L;
                max_sila_kolo_L = Math.max(max_sila_kolo_L, sila_koncowa_L);
                checkLeftShoudStop(time);
                if (stoper.getTotal_ms(time) > 30000) {
                    stopAndGoTOCalculation(time);
                }
                break;
            case CALCULATION:
                inputState.isRhTestOn = false;
                stoper_t.Stop(time);
                mainDriver.rhStopAll();
                outputState.USP = false;
                // Reports the peak rather than the last sample when the force fell off before the
                // stop.
                if (max_sila_kolo_L > sila_koncowa_L) {
                    sila_koncowa_L = max_sila_kolo_L;
                }
                if (max_sila_kolo_P > sila_koncowa_P) {
                    sila_koncowa_P = max_sila_kolo_P;
                }
                mainDriver.rhZegarL = sila_koncowa_L;
                mainDriver.rhZegarP = sila_koncowa_P;
                stoper.Restart(time);
                state = ABIState.FINISHED;
                break;
            // Passes through to EVALUATION on the next call.
            case FINISHED:
                stoper.Restart(time);
                state = ABIState.EVALUATION;
                break;
        }
        return false;
    }

    /**
     * Losing the position only stops the test, while PL, blockedL or a low hzL also marks the left
     * side as slipping.
     */
    private void checkLeftShoudStop(long time) {
        if (!checkPositionCorrect() || inputState.PL || blockedL || inputState.hzL < lowFrequencyLimit) {
            if (inputState.PL || blockedL || inputState.hzL < lowFrequencyLimit) {
                poslizg_L = true;
                mainDriver.rhPoslizgL = true;
            }
            stopAndGoTOCalculation(time);
        }
    }

    /**
     * Stops on a lost NL or NP sensor or on any slip sign from either side, and marks only the
     * side or sides whose own slip signs fired.
     */
    private void checkStopReasonsBothSides(long time) {
        if (!inputState.NL || !inputState.NP || inputState.PL || inputState.PP || blockedL || blockedR
                || inputState.hzL < lowFrequencyLimit || inputState.hzP < lowFrequencyLimit) {
            if (inputState.PL || blockedL || inputState.hzL < lowFrequencyLimit) {
                poslizg_L = true;
                mainDriver.rhPoslizgL = true;
            }
            if (inputState.PP || blockedR || inputState.hzP < lowFrequencyLimit) {
                poslizg_P = true;
                mainDriver.rhPoslizgP = true;
            }
            stopAndGoTOCalculation(time);
        }
    }

    /**
     * Cuts motor power right away; the figures are computed on the next call, in CALCULATION.
     */
    private void stopAndGoTOCalculation(long time) {
        mainDriver.rhStopAll();
        outputState.USP = false;
        stoper.Restart(time);
        state = ABIState.CALCULATION;
    }

    /**
     * The caller's start request; it is accepted only when the axle is standing correctly,
     * otherwise it returns false and nothing changes.
     */
    public boolean motorStart() {
        if (state == ABIState.POSITION_CORRECT) {
            state = ABIState.TARING;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends a running measurement early; it returns false in any other state, including resistance
     * measurement.
     */
    public boolean finishTest() {
        if (state == ABIState.MEASUREMENT
                || state == ABIState.LEFT_MEASUREMENT
                || state == ABIState.RIGHT_MEASUREMENT) {
            state = ABIState.CALCULATION;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the T input, this is invoked from outside and also stops the motors and clears USP at
     * once.
     */
    @Override
    public void emergencyStop() {
        state = ABIState.EMERGENCY_STOP;
        mainDriver.rhStopAll();
        outputState.USP = false;
    }

    /**
     * True once OL has stayed unchanged for more than CHECK_LATENCY.
     */
    private boolean checkOL() {
        return CHECK_LATENCY < LOL;
    }

    private boolean checkOP() {
        return CHECK_LATENCY < LOP;
    }

    /**
     * Puts the test into NO_INSPECTION and stops the motors.
     */
    @Override
    public void stopDevice() {
        state = ABIState.NO_INSPECTION;
        mainDriver.rhStopAll();
        outputState.USP = false;
    }

    /**
     * Main function of the class. It should be called cyclically. From time to time state of the rollers is checked
     * and some actions can be done if cycles continue, for example motors turn on.
     *
     * @param time actual time
     */
    public abstract void acceptIncomingData(long time);

    /**
     * It checks if position of the axle is correct based on NL and NP sensors.
     *
     * @return true if axle position is correct.
     */
    protected abstract boolean checkPositionCorrect();

}
