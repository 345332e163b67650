package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.drivers.MainDriver;

/**
 * Class handles 4x4 one by one measurement of the both sides, starting with the left side.
 */
public class OneByOne4x4ABI extends BothWheelsABI {

    /**
     * Creates instance of the class. Axle is supposed to be 4x4 type.
     *
     * @param mainDriver chain driver
     * @param time       actual time passed to the stoper
     */
    public OneByOne4x4ABI(MainDriver mainDriver, long time) {
        super(mainDriver, AxleBrakeInspectionType.TWO_WHEELS_4x4, time);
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
        // The base step has already run for this cycle, so this switch sees the state it left.
        switch (state) {
            case TARING:
                // Left side goes first; the following timings count from the TARING restart.
                state = ABIState.LEFT_MOTOR_STARTING;
                break;
            case LEFT_MOTOR_STARTING:
                if (stoper.getTotal_ms(time) > 500) {
                    // Runs alongside the base left start, turning the right roller backward from
                    // 500 ms.
                    mainDriver.rhPBackward();
                }
                if (stoper.getTotal_ms(time) > 2000) {
                    state = ABIState.LEFT_RESISTANCE_MEASUREMENT;
                }
                break;
            default:
        }
    }
}
