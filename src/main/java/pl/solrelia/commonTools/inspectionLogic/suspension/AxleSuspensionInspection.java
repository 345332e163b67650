/*
 * Runs one axle's suspension test as a state machine that advances one step per new_data call,
 * using the caller's timer value. Each phase measures its duration as the gap between the current
 * timer and this.timer, which is reset on every phase change. The vehicle must first be judged in
 * position (WAIT_FOR_POSITION and POSITION_CORRECT), then startMotors records the static readings
 * and starts the left-wheel and then right-wheel runs, and CALCULATION turns the lowest readings
 * into wL and wP. inputState.T or emergencyStop forces EVALUATION with zero results until init is
 * called. The state and position flags are volatile, so their writes are visible to getters on any
 * thread.
 */
package pl.solrelia.commonTools.inspectionLogic.suspension;

import java.util.List;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.enums.SuspensionInspectionState;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.TUZ_point;

public class AxleSuspensionInspection {
    /**
     * Stopped and reset during INITIALISATION and restarted by startMotors.
     */
    private final Stoper stoper_t = new Stoper();
    final InputState inputState;
    final MainDriver mainDriver;
    /**
     * Caller-owned list: cleared on INITIALISATION, then given one point per new_data call in both
     * wheel phases.
     */
    private final List<TUZ_point> listaTuz;
    private volatile boolean emergencyStopped;
    private volatile SuspensionInspectionState stan_pomiaru;
    private volatile boolean moveLeft, moveRight, minimalMassL, minimalMassP;
    /**
     * Timer value at the last phase change, used as the base for all phase durations.
     */
    long timer;
    /**
     * startMotors sets min_L and min_P to the static readings, and the wheel phases only lower
     * them, so min never exceeds stat; wL and wP hold the resulting percentages.
     */
    double min_L, min_P, stat_L, stat_P, wL, wP;

    public SuspensionInspectionState getStan_pomiaru() {
        return stan_pomiaru;
    }

    public AxleSuspensionInspection(InputState inputState, MainDriver mainDriver, List<TUZ_point> listaTuz) {
        this.inputState = inputState;
        this.mainDriver = mainDriver;
        this.listaTuz = listaTuz;

        emergencyStopped = false;
        stan_pomiaru = SuspensionInspectionState.INITIALISATION;
    }

    public Stoper getStoper_t() {
        return stoper_t;
    }

    public double getMin_L() {
        return (min_L);
    }

    public double getMin_P() {
        return (min_P);
    }

    public double getStat_L() {
        return stat_L;
    }

    public double getStat_P() {
        return stat_P;
    }

    public double getWL() {
        return wL;
    }

    public double getWP() {
        return wP;
    }

    public boolean isMoveLeft() {
        return moveLeft;
    }

    public boolean isMoveRight() {
        return moveRight;
    }

    public boolean isEmergencyStopped() {
        return emergencyStopped;
    }

    public boolean isMinimalMassL() {
        return minimalMassL;
    }

    public boolean isMinimalMassP() {
        return minimalMassP;
    }

    /**
     * Call once per sample with the current timer. The two stop checks run before the switch on
     * every call, whatever the state.
     */
    public void new_data(long timer) {

        // Once stopped, each call only repeats the stop command; init clears the flag.
        if (emergencyStopped) {
            mainDriver.tuzAllStop();
            return;
        }

        // inputState.T being set stops the test from any state, including EVALUATION.
        if (inputState.T) {
            emergencyStop();
            return;
        }

        switch (stan_pomiaru) {
            case INITIALISATION -> {
                this.timer = timer;
                stan_pomiaru = SuspensionInspectionState.WAIT_FOR_POSITION;
                // Discards points from any earlier run before a new one starts.
                listaTuz.clear();
                stoper_t.Stop(timer);
                stoper_t.Reset(timer);
            }

            case WAIT_FOR_POSITION -> {
                // The 100-unit wait counts from the last phase change, not from when the position
                // first became correct, so one correct reading taken after that gap is enough.
                if (czyNajazdPoprawny())
                    if (timer - this.timer > 100) {
                        stan_pomiaru = SuspensionInspectionState.POSITION_CORRECT;
                        this.timer = timer;
                    }
            }

            // This state does not advance by itself; only startMotors moves it on to
            // LEFT_WHEEL_INSPECTION.
            case POSITION_CORRECT -> {
                if (!czyNajazdPoprawny())
                    if (timer - this.timer > 100) {
                        stan_pomiaru = SuspensionInspectionState.WAIT_FOR_POSITION;
                        this.timer = timer;
                    }
            }
            case LEFT_WHEEL_INSPECTION -> {
                // A point is logged on every call in all three sub-phases, not only while the
                // minimum is being tracked.
                Add_to_list_diag("Pomiar koło L", timer);
                // Elapsed time 0–3999 runs the left motor, 4000–4049 stops it, 4050–8049 keeps it
                // stopped while tracking the minimum, and 8050 or more moves on. Example: base
                // 1000, call at 6000, elapsed 5000, so the minimum is tracked.
                if (timer - this.timer < 4000)
                    mainDriver.tuzLOn();
                else if (timer - this.timer < 4050)
                    mainDriver.tuzAllStop();
                else if (timer - this.timer < 8050) {
                    mainDriver.tuzAllStop();
                    min_L = Math.min(min_L, inputState.tuzLValMin);
                } else {
                    // Resetting the base gives the right wheel its own timeline starting from
                    // zero.
                    stan_pomiaru = SuspensionInspectionState.RIGHT_WHEEL_INSPECTION;
                    this.timer = timer;
                }
            }
            // Same timeline as the left wheel, but with the right motor and tuzPValMin.
            case RIGHT_WHEEL_INSPECTION -> {
                Add_to_list_diag("Pomiar koło P", timer);
                if (timer - this.timer < 4000)
                    mainDriver.tuzPOn();
                else if (timer - this.timer < 4050)
                    mainDriver.tuzAllStop();
                else if (timer - this.timer < 8050) {
                    mainDriver.tuzAllStop();
                    min_P = Math.min(min_P, inputState.tuzPValMin);
                } else {
                    stan_pomiaru = SuspensionInspectionState.CALCULATION;
                    this.timer = timer;
                }
            }
            // Runs for a single call. wL and wP are set here or in emergencyStop.
            case CALCULATION -> {
                stan_pomiaru = SuspensionInspectionState.INSPECTION_FINISHED;
                wL = Stopien_przylegania(stat_L, min_L);
                wP = Stopien_przylegania(stat_P, min_P);
            }

            case INSPECTION_FINISHED -> {
                // EVALUATION has no case, so later calls do nothing beyond the two stop checks.
                stan_pomiaru = SuspensionInspectionState.EVALUATION;
            }

        }
    }

    /**
     * Returns true only when both sides total more than 50 and both diffPercentage results are
     * under 95. As side effects it sets the mass flags and the move hints.
     */
    private boolean czyNajazdPoprawny() {
        minimalMassL = inputState.tuzLL + inputState.tuzLP > 50;
        minimalMassP = inputState.tuzPL + inputState.tuzPP > 50;
        // Cleared on each call so a hint from an earlier reading does not persist.
        moveLeft = false;
        moveRight = false;
        boolean unbalancedL = MathTools.diffPercentage(inputState.tuzLL, inputState.tuzLP) < 95;
        boolean unbalancedP = MathTools.diffPercentage(inputState.tuzPL, inputState.tuzPP) < 95;
        if (minimalMassL && minimalMassP) {
            if (unbalancedL && unbalancedP) return true;
            else {
                // Example: tuzLL 100, tuzPL 100, tuzLP 40, tuzPP 50 gives 200 > 180, so moveRight
                // is set.
                if (inputState.tuzLL + inputState.tuzPL > 2 * (inputState.tuzLP + inputState.tuzPP))
                    moveRight = true;
                if (inputState.tuzLP + inputState.tuzPP > 2 * (inputState.tuzLL + inputState.tuzPL))
                    moveLeft = true;
            }
        }
        return false;
    }

    /**
     * Stops the motors and returns to INITIALISATION. min, stat, wL and wP keep their old values
     * until the next run overwrites them.
     */
    public void init() {
        mainDriver.tuzAllStop();
        emergencyStopped = false;
        stan_pomiaru = SuspensionInspectionState.INITIALISATION;
    }

    /**
     * Records the current and min/max readings of both sides with a label and a timestamp.
     */
    void Add_to_list_diag(String state, long time) {
        TUZ_point tuz_point = new TUZ_point();
        tuz_point.time = time;
        tuz_point.state = state;
        tuz_point.weight_L = inputState.tuzLVal;
        tuz_point.weight_P = inputState.tuzPVal;
        tuz_point.weight_L_min = inputState.tuzLValMin;
        tuz_point.weight_P_min = inputState.tuzPValMin;
        tuz_point.weight_L_max = inputState.tuzLValMax;
        tuz_point.weight_P_max = inputState.tuzPValMax;
        listaTuz.add(tuz_point);
    }

    /**
     * @return kod błędu
     */
    public int startMotors(long timer) {
        // Accepted only in POSITION_CORRECT and returns 0; in any other state it returns -1 and
        // changes nothing.
        if (stan_pomiaru == SuspensionInspectionState.POSITION_CORRECT) {
            stan_pomiaru = SuspensionInspectionState.LEFT_WHEEL_INSPECTION;
            this.timer = timer;
            // The static reading is also the starting minimum, so a wheel whose reading never
            // drops scores 100.
            stat_L = min_L = inputState.tuzLVal;
            stat_P = min_P = inputState.tuzPVal;
            stoper_t.Restart(timer);
            return 0;
        }
        return -1;
    }

    /**
     * min and stat keep their values; only the results are zeroed.
     */
    public void emergencyStop() {
        mainDriver.tuzAllStop();
        wL = 0;
        wP = 0;
        emergencyStopped = true;
        stan_pomiaru = SuspensionInspectionState.EVALUATION;
    }

    /**
     * min as a percentage of stat. Example: stat 400, min 300 gives 75. A stat of zero or below
     * returns 0, so there is no division by zero.
     */
    double Stopien_przylegania(double stat, double min) {
        return stat > 0.0 ? min / stat * 100 : 0;
    }
}
