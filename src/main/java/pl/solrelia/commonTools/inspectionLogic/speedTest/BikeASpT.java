/*
 * Adds motor handling to the base state machine. A tick that began in LIFT_DOWN enables or
 * disables the drive according to useMotor. faster and slower change only the left output HZ_l,
 * and only during measurement with the motor in use.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;

public class BikeASpT extends BaseASpT {

    private final boolean useMotor;

    public BikeASpT(InputState inputState, OutputState outputState, MainDriver mainDriver, Lift lift, long speedTestTimeMs, boolean useMotor) {
        super(inputState, outputState, mainDriver, lift, speedTestTimeMs);
        this.useMotor = useMotor;
    }

    @Override
    public void acceptIncomingData(long time) {
        // Captured before the base tick, so the tick that moves LIFT_DOWN to MEASUREMENT still
        // sets the motor flags.
        ASpTState lastState = getState();
        if (acceptIncomingDataAndCheckStop(time)) {
            return;
        }

        switch (lastState) {
            case LIFT_DOWN -> {
                mainDriver.napendzanieSilnikow = useMotor;
                inputState.isSpeedTesterTestOn = useMotor;
            }
            case EMERGENCY_STOP -> {
                emergencyStop();
            }
        }
    }

    @Override
    public boolean faster(boolean fast) {
        if (state != ASpTState.MEASUREMENT || !useMotor) {
            return false;
        }

        // The flag sets the step size, not the direction: with HZ_l at 5950, a fast step gives
        // min(6050, 6000) = 6000.
        int step = fast ? 100 : 10;
        mainDriver.HZ_l = Math.min(mainDriver.HZ_l + step, maksPredkosc);
        return true;
    }

    @Override
    public boolean slower(boolean fast) {
        if (state != ASpTState.MEASUREMENT || !useMotor) {
            return false;
        }

        int step = fast ? 100 : 10;
        mainDriver.HZ_l = Math.max(mainDriver.HZ_l - step, 0);
        return true;
    }

    @Override
    public void stopDevice() {
        state = ASpTState.NO_INSPECTION;
        stopMotors();
    }

}
