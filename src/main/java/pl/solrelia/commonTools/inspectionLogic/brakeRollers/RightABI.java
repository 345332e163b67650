package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.drivers.MainDriver;

public class RightABI extends BaseABI {

    public RightABI(MainDriver mainDriver, long time) {
        // The ovalisation phase is always off for the right side.
        super(mainDriver, AxleBrakeInspectionType.SINGLE_RIGHT, time, false);
    }

    /**
     * @see BaseABI#checkPositionCorrect()
     */
    @Override
    protected boolean checkPositionCorrect() {
        // The position is correct only with NP set and NL clear; there is no ignore option here,
        // unlike LeftABI.
        return !inputState.NL && inputState.NP;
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
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (state) {
            case TARING:
                state = ABIState.RIGHT_MOTORS_STARTING;
                break;
        }
    }
}
