/*
 * Drives the lift through a single LED output flag: true raises it, false lowers it.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

import pl.solrelia.mcv.inspectionData.OutputState;

public class SingleLedLift implements Lift {
    private final OutputState outputState;
    

    public SingleLedLift(OutputState outputState) {
        this.outputState = outputState;
    }

    @Override
    public void liftUp() {
        outputState.LED = true;
    }

    @Override
    public void liftDown() {
        outputState.LED = false;
    }

    /**
     * Stopping lowers the lift, so any stopMotors call leaves it down.
     */
    @Override
    public void stop() {
        liftDown();
    }
}
