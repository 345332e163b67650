/*
 * Base for tests that measure both wheels of an axle; the position counts as correct only while
 * both NL and NP are set.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.drivers.MainDriver;

/**
 * Class defining abstract inspection for both wheels.
 */
public abstract class BothWheelsABI extends BaseABI {
    public BothWheelsABI(MainDriver driver, AxleBrakeInspectionType type, long time) {
        super(driver, type, time, false);
    }

    /**
     * @see BaseABI#checkPositionCorrect()
     */
    @Override
    protected boolean checkPositionCorrect() {
        return inputState.NL && inputState.NP;
    }
}
