package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.drivers.MainDriver;

/**
 * Both rollers run together through MOTORS_STARTING and MEASUREMENT.
 */
public class WheelsTogetherABI extends BothWheelsABI {

    /**
     * Creates instance of the class.
     *
     * @param mainDriver chain driver
     * @param time       actual time passed to the stoper
     */
    public WheelsTogetherABI(MainDriver mainDriver, long time) {
        super(mainDriver, AxleBrakeInspectionType.SIMPLE_TWO_WHEELS, time);
    }

    /**
     * Main function of the class. It should be called cyclically. From time to time state of the rollers is checked
     * and some actions can be done if cycles continue, for example motors turn on.
     *
     * @param time actual time
     */
    @Override
    public void acceptIncomingData(long time) {
        if(acceptIncomingDataAndCheckStop(time)) {
            return;
        }
        switch (state) {
            case TARING:
                // The motor start timeline counts from the stoper restart done in the base TARING
                // step.
                state = ABIState.MOTORS_STARTING;
                break;
            default:
        }
    }
}
