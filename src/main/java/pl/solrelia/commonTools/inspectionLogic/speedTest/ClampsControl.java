/*
 * Static helpers that close or open the clamps before and after the rollers. They either issue
 * MainDriver commands or set the TUZ output flags for the RHB variant.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.inspectionData.OutputState;

public class ClampsControl {
    public static void  closeClampsAfterRollers(MainDriver mainDriver) {
        mainDriver.rhPForward();
    }
    public static void openClampsAfterRollers(MainDriver mainDriver) {
        mainDriver.rhPStop();
    }

    /**
     * The clamps close only for the RHS roller type, and any other type leaves them unchanged.
     */
    public static void closeClampsBeforeRollers(MainDriver mainDriver) {
        // tylko jesli używany typ RHS
        if(mainDriver.getOutputState().rhTyp == RollerType.RHS) {
            mainDriver.rhLBackward();
        }
    }
    public static void openClampsBeforeRollers(MainDriver mainDriver) {
        mainDriver.rhrLStop();
    }

    /**
     * Index 2 is set by both RHB close methods, and openClampsRHB clears all three indexes
     * together.
     */
    public static void closeClampsBeforeRollersRHB(MainDriver mainDriver) {
        OutputState outputState = mainDriver.getOutputState();
        outputState.TUZ[0] = true;
        outputState.TUZ[2] = true;
    }

    public static void closeClampsAfterRollersRHB(MainDriver mainDriver) {
        OutputState outputState = mainDriver.getOutputState();
        outputState.TUZ[1] = true;
        outputState.TUZ[2] = true;
    }

    public static void openClampsRHB(MainDriver mainDriver) {
        OutputState outputState = mainDriver.getOutputState();
        outputState.TUZ[0] = false;
        outputState.TUZ[1] = false;
        outputState.TUZ[2] = false;
    }
}
