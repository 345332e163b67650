package pl.solrelia.mcv.inspection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.solrelia.mcv.enums.WybranyRodzajPomiaruRH;

/**
 * A repeated brake test on an axle drops that axle's earlier verdict when it reaches Obliczenia
 * (Pomiar_RH), so the new run shows no PASS/FAIL until its own verdict arrives.
 */
public class BrakeVerdictResetTest {
    @Test
    public void clearingAnAxleDropsOnlyItsVerdict() {
        BadanieOcena ocena = new BadanieOcena();
        for (int axle = 1; axle <= 2; axle++) {
            ocena.setTestPerformed(WybranyRodzajPomiaruRH.Roboczy, axle);
            RhAssessment a = ocena.getOcena(WybranyRodzajPomiaruRH.Roboczy, axle);
            a.isPresent = true;
            a.value = true;
        }
        ocena.wyczyscOceneHamulcaNaOsi(WybranyRodzajPomiaruRH.Roboczy, 1);
        assertFalse(ocena.checkIfEvaluationPerformed(WybranyRodzajPomiaruRH.Roboczy, 1));
        assertTrue(ocena.checkIfEvaluationPerformed(WybranyRodzajPomiaruRH.Roboczy, 2));
    }
}
