package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.drivers.MainDriver;

/**
 * Class handles two wheels one by one measurement of the both sides, starting with the left side.
 */
public class OneByOneSimpleABI extends BothWheelsABI {
    /**
     * Selects whether the left start is followed by LEFT_RESISTANCE_MEASUREMENT or
     * LEFT_MEASUREMENT.
     */
    private final boolean checkResistant;

    /**
     * Creates instance of the class for one by one two wheels axle brake inspection.
     *
     * @param mainDriver     chain driver.
     * @param time           actual time.
     * @param checkResistant it tells if resistant phase should be checked.
     */
    public OneByOneSimpleABI(MainDriver mainDriver, long time, boolean checkResistant) {
        super(mainDriver, AxleBrakeInspectionType.TWO_WHEELS_ONE_BY_ONE, time);
        this.checkResistant = checkResistant;
    }

    /**
     * Main function of the class. It should be called cyclically. From time to time state of the rollers is checked
     * and some actions can be done if cycles continue, for example motors turn on.
     *
     * @param time actual time
     */
    @Override
    public void acceptIncomingData(long time) {
        // The base step runs first, and the switch below sees the state it left.
        if (acceptIncomingDataAndCheckStop(time)) {
            return;
        }
        switch (state) {
            case TARING:
                // Left side goes first; the start timings count from the stoper restart done in
                // the base TARING step.
                state = ABIState.LEFT_MOTOR_STARTING;
                break;
            case LEFT_MOTOR_STARTING:
                if (stoper.getTotal_ms(time) > 2000) {
                    if (checkResistant) {
                        state = ABIState.LEFT_RESISTANCE_MEASUREMENT;
                    } else {
                        state = ABIState.LEFT_MEASUREMENT;
                    }
                }
                break;
            default:
        }
    }
}
