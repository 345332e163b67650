package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.drivers.MainDriver;

/**
 * Single left-side inspection that runs through the LEFT_ states handled in BaseABI.
 */
public class LeftABI extends BaseABI {
    /**
     * Creates a single left axle brake inspection class.
     *
     * @param mainDriver           instance of a driver.
     * @param time                 actual time.
     * @param ignoreNP             it ignores NP sensor when checking the position
     * @param ovalisationMeasurment it enables the ovalisation measurement phase
     */
    public LeftABI(MainDriver mainDriver, long time, boolean ignoreNP, boolean ovalisationMeasurment) {
        super(mainDriver, AxleBrakeInspectionType.SINGLE_LEFT, time, ovalisationMeasurment);
        this.ignoreNP = ignoreNP;
    }

    private final boolean ignoreNP;

    /**
     * @see BaseABI#checkPositionCorrect()
     */
    @Override
    protected boolean checkPositionCorrect() {
        // With ignoreNP only NL matters; otherwise NP must also be false.
        return ignoreNP ? inputState.NL : (inputState.NL && !inputState.NP);
    }

    /**
     * Main function of the class. It should be called cyclically. From time to time state of the rollers is checked
     * and some actions can be done if cycles continue, for example motors turn on.
     *
     * @param time actual time
     */
    @Override
    public void acceptIncomingData(long time) {
        if (acceptIncomingDataAndCheckStop(time)) {
            return;
        }
        switch (state) {
            case TARING:
            case INITIALIZATION:
                // Left-only start sequence; its timings count from the stoper restart done in the
                // base TARING step.
                state = ABIState.LEFT_MOTOR_STARTING;
                break;
            default:
        }
    }
}
