/*
 * Runs one speed test as a state machine that advances on each acceptIncomingDataAndCheckStop
 * call, using a time value supplied by the caller. Each tick first checks the T input for an
 * emergency stop, then scales the raw input speed into mainDriver.st20Speed and acts on the
 * current state. The test raises the lift and waits until positionCorrectLiftDown is called, then
 * lowers the lift and averages a stable speed. The finishing states zero the motor outputs. stoper
 * times the lift and stop phases, stoper_t times the stable-speed window, and stopMotors zeroes
 * the outputs on a background thread before switching the drive off.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.UniDevice;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;

public abstract class BaseASpT implements UniDevice {
    double speed = 0;
    double averageSpeed = 0;
    double sumSpeed = 0;
    int countSpeed = 0;
    /**
     * Band around pkt_odchylenia within which a reading counts as stable: with the reference at
     * 50, a reading of 53.9 counts and 54 resets the window.
     */
    double max_odchylka_detakcji_zaliczenia = 4;
    double min_predkosc_zaliczenia = 10;  //10kmh
    double pkt_odchylenia = 0;   // punkt, od którego liczymy odchylenie
    /**
     * The stable window must run longer than this, in time units of the caller's time value,
     * before the average is calculated.
     */
    long czas_badania_ms = 5_000;
    /**
     * Upper bound that BikeASpT applies when raising HZ_l.
     */
    int maksPredkosc = 6_000;
    /**
     * Divisor from the raw input to st20Speed: a raw value of 1500 becomes 15.0.
     */
    protected double speedTestFactor = 100.0;  // 100bit = 1km/h
    protected final InputState inputState;
    protected final OutputState outputState;
    protected final MainDriver mainDriver;
    protected final Lift lift;
    final Stoper stoper_t, stoper;
    public Stoper getStoper() {
        return stoper;
    }
    public Stoper getStoper_t() {
        return stoper_t;
    }
    ASpTState state;
    /**
     * Written by both the tick thread and the background stop thread, hence volatile.
     */
    protected volatile boolean motorStopped = true;
    public ASpTState getState() {
        return state;
    }
    public double getSpeed() {
        return speed;
    }
    public double getAverageSpeed() {
        return averageSpeed;
    }
    public BaseASpT(InputState inputState, OutputState outputState, MainDriver mainDriver, Lift lift, long speedTestTimeMs) {
        this.inputState = inputState;
        this.outputState = outputState;
        this.mainDriver = mainDriver;
        this.lift = lift;
        stoper_t = new Stoper(speedTestTimeMs);
        stoper = new Stoper(speedTestTimeMs);
        state = ASpTState.INITIALISATION;
        lastPrintDebug = System.currentTimeMillis();
    }

    /**
     * @return true if the test should not continue with any extra logic
     */
    protected boolean acceptIncomingDataAndCheckStop(long time) {
        if (inputState.T) {
            emergencyStop();
            return true;
        }
        printDebug();
        // The left input is scaled on every tick, including states that do nothing else.
        mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
        speed = mainDriver.st20Speed;
        switch (state) {
            case EMERGENCY_STOP -> {
                emergencyStop();
                return true;
            }
            // Runs once: it clears the accumulators, raises the lift and waits, and only
            // positionCorrectLiftDown moves the test on.
            case INITIALISATION -> {
                mainDriver.HZ_l = 0;
                mainDriver.HZ_p = 0;
                mainDriver.st20MaxSpeed = 120;
                sumSpeed = 0.0;
                countSpeed = 0;
                averageSpeed = 0.0;
                lift.liftUp();
                stoper.Restart(time);
                state = ASpTState.WAITING_FOR_POSITION;
            }
            case LIFT_DOWN -> {
                lift.liftDown();
                // After 3 s of lowering, both timers restart so the measurement window starts from
                // zero.
                if(stoper.getTotal_ms(time) > 3_000) {
                    state = ASpTState.MEASUREMENT;
                    stoper.Restart(time);
                    stoper_t.Restart(time);
                }
            }
            case MEASUREMENT -> {
                debugCounter++;
                if(debugCounter > 100) {
                    System.out.println("pkt odchylenia = " + pkt_odchylenia + ", czas badania = " + czas_badania_ms + ", stoper = " + stoper_t.getTotal_ms(time) + ", speed = " + mainDriver.st20Speed + ", min_predkosc_zaliczenia = " + min_predkosc_zaliczenia);
                    debugCounter = 0;
                }
                // pkt_odchylenia starts at 0, so a first reading of 30 is out of band and becomes
                // the new reference, and a following 31 counts.
                if(mainDriver.st20Speed > min_predkosc_zaliczenia && Math.abs(pkt_odchylenia - mainDriver.st20Speed) < max_odchylka_detakcji_zaliczenia) {
                    countSpeed++;
                    sumSpeed += mainDriver.st20Speed;
                    // The switch happens in the same tick that counted a sample, so countSpeed is
                    // at least 1 in CALCULATION.
                    if(stoper_t.getTotal_ms(time) > czas_badania_ms) {
                        this.state = ASpTState.CALCULATION;
                    }
                } else {
                    // Any out-of-band reading discards the collected samples and re-anchors the
                    // reference at the current speed.
                    stoper_t.Restart(time);
                    countSpeed = 0;
                    sumSpeed = 0;
                    pkt_odchylenia = mainDriver.st20Speed;
                }
            }
            case CALCULATION -> {
                mainDriver.HZ_l = 0;
                mainDriver.HZ_p = 0;
                // Example: ten counted samples summing to 300 give an average of 30.
                averageSpeed = sumSpeed / countSpeed;
                mainDriver.stopSpeedTest = false;
                state = ASpTState.FINISHED;
                // Restarted so that stopMotorAndNotice measures its 3 s from the end of the
                // calculation.
                stoper.Restart(time);
            }
            case FINISHED -> {
                stopMotorAndNotice(time);
            }
            case LIFT_UP -> {
                stopMotorAndNotice(time);
                lift.liftUp();
            }
            default -> {
                // NO_INSPECTION, WAITING_FOR_POSITION and POSITION_CORRECT
                return false;
            }
        }
        return false;
    }

    /**
     * Zeroes the outputs and clears the drive flags on every tick, but sets motorStopped only once
     * stoper exceeds 3 s since its last restart.
     */
    private void stopMotorAndNotice(long time) {
        mainDriver.HZ_l = 0;
        mainDriver.HZ_p = 0;
        if(stoper.getTotal_ms(time) > 3_000) {
            motorStopped = true;
        }
        mainDriver.napendzanieSilnikow = false;
        inputState.isSpeedTesterTestOn = false;
    }

    @Override
    public void emergencyStop() {
        stopMotors();
        state = ASpTState.EMERGENCY_STOP;
    }
    public abstract void acceptIncomingData(long time);
    public abstract boolean faster(boolean fast);
    public abstract boolean slower(boolean fast);
    /**
     * stopMotors lowers or stops the lift through lift.stop, and subsequent ticks in LIFT_UP raise
     * it again.
     */
    public void liftUp() {
        this.state = ASpTState.LIFT_UP;
        stopMotors();
    }
    public boolean startMotor() {
        return false;
    }
    /**
     * Accepted only while waiting for position; returns whether the state changed.
     */
    public boolean positionCorrectLiftDown(long time) {
        if(this.state == ASpTState.WAITING_FOR_POSITION) {
            this.state = ASpTState.LIFT_DOWN;
            stoper.Restart(time);
            return true;
        }
        return false;
    }


    private int debugCounter = 0;
    volatile long lastPrintDebug;
    /**
     * Uses the wall clock, not the caller's time, and prints at most once per second.
     */
    public void printDebug() {
        long now = System.currentTimeMillis();
        if(now - lastPrintDebug > 1000) {
            System.out.println("***********\n punkt odchylenia = " + pkt_odchylenia + ", czas badania = " + czas_badania_ms + ", stoper = " + stoper_t.getTotal_ms(now));
            lastPrintDebug = now;
        }
    }

    /**
     * The lift is always stopped, and the motor shutdown runs only when motorStopped is false.
     */
    protected void stopMotors() {
        lift.stop();
        if(motorStopped) return;

        // keep zeroing the motor outputs for a while before switching the drive off
        new Thread(() -> {
            // 100 passes at 20 ms keep the outputs at zero for about 2 s before the drive is
            // switched off.
            for(int i = 0; i < 100; i++) {
                mainDriver.HZ_l = 0;
                mainDriver.HZ_p = 0;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mainDriver.napendzanieSilnikow = false;
            inputState.isSpeedTesterTestOn = false;
            motorStopped = true;
        }).start();
    }
}
