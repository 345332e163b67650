/*
 * Holds a calibration and an input state. Its calculate method runs four private steps in a fixed
 * order: calculateUNX, calculateTUZ, calculateRH, then calculateSPT.
 */
package pl.solrelia.commonTools.drivers;

import pl.solrelia.mcv.Calibration.Kalibracja;
import pl.solrelia.mcv.inspectionData.InputRowData;
import pl.solrelia.mcv.inspectionData.InputState;

public class Calibrator {

    private final Kalibracja kalibracja;
    private final InputState inputState;

    public Calibrator(Kalibracja kalibracja, InputState inputState, InputRowData inputRowData) {
        this.kalibracja = kalibracja;
        this.inputState = inputState;
    }

    public void calculate() {
        calculateUNX();
        calculateTUZ();
        calculateRH();
        calculateSPT();
    }

    private void calculateSPT() {
    }

    private void calculateRH() {
    }

    private void calculateTUZ() {
    }

    private void calculateUNX() {
    }

}
