/*
 * Drives the lift through a single UBR output flag: true raises it, false lowers it.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

import pl.solrelia.mcv.inspectionData.OutputState;

public class SingleUbrLift implements Lift {
    private final OutputState outputState;
    public SingleUbrLift(OutputState outputState) {
        this.outputState = outputState;
    }
    @Override
    public void liftUp() {
        outputState.UBR = true;
    }

    @Override
    public void liftDown() {
        outputState.UBR = false;
    }

    /**
     * Stopping lowers the lift, so any stopMotors call leaves it down.
     */
    @Override
    public void stop() {
        liftDown();
    }
}
