/*
 * Static helpers that open and close the clamps before and after the rollers through a MainDriver.
 * The plain variants send motion or stop commands straight to the driver. The RHB variants only
 * set or clear flags in the TUZ array of the driver's OutputState.
 */
package pl.solrelia.multilinesystem.logika;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.inspectionData.OutputState;

public class ClampsControl {

    public static void closeClampsAfterRollers(MainDriver mainDriver){
        mainDriver.rhPForward();
    }

    public static void openClampsAfterRollers(MainDriver mainDriver){
        mainDriver.rhPStop();
    }

    public static void closeClampsBeforeRollers(MainDriver mainDriver){
        OutputState outputState = mainDriver.getOutputState();
        // Closing before the rollers does nothing unless the output state reports roller type RHS.
        if(outputState.rhTyp == RollerType.RHS){
            mainDriver.rhLBackward();
        }
    }

    public static void openClampsBeforeRollers(MainDriver mainDriver){
        mainDriver.rhrLStop();
    }

    public static void closeClampsBeforeRollersRHB(MainDriver mainDriver){
        OutputState outputState = mainDriver.getOutputState();
        // Closing before the rollers sets indices 0 and 2, and closing after sets 1 and 2, so
        // index 2 is shared by both. openClampsRHB clears all three flags.
        outputState.TUZ[0] = true;
        outputState.TUZ[2] = true;
    }

    public static void closeClampsAfterRollersRHB(MainDriver mainDriver){
        OutputState outputState = mainDriver.getOutputState();
        outputState.TUZ[1] = true;
        outputState.TUZ[2] = true;
    }

    public static void openClampsRHB(MainDriver mainDriver){
        OutputState outputState = mainDriver.getOutputState();
        outputState.TUZ[0] = false;
        outputState.TUZ[1] = false;
        outputState.TUZ[2] = false;
    }
}
