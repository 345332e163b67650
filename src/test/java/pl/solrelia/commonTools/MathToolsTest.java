/*
 * Checks MathTools' two left/right difference helpers against hand-computed values, including the
 * same result with swapped arguments and the zero cases.
 */
package pl.solrelia.commonTools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Left/right differences: diffPercentage (suspension and service brake results) and diffPercentageWithWeight (brake card). */
public class MathToolsTest {

    @Test
    public void differenceIsRelativeToTheLargerValue() {
        // 80 and 100 differ by 20, which is 20% of the larger value 100 and not 25% of the smaller
        // one.
        assertEquals(20.0, MathTools.diffPercentage(80, 100), 1e-9);
        assertEquals(20.0, MathTools.diffPercentage(100, 80), 1e-9);
    }

    @Test
    public void equalValuesIncludingZerosGiveNoDifference() {
        assertEquals(0.0, MathTools.diffPercentage(0, 0), 0);
    }

    @Test
    public void brakeDifferenceIsRelativeToTheWheelWeight() {
        // A 0.5 difference times 1000, over 500 times 9.81, times 100, is 500/4905*100, about
        // 10.19 percent.
        double expected = 0.5 * 1000 / (500 * 9.81) * 100;
        assertEquals(expected, MathTools.diffPercentageWithWeight(1.5, 1.0, 500), 1e-9);
        assertEquals(expected, MathTools.diffPercentageWithWeight(1.0, 1.5, 500), 1e-9);
    }

    @Test
    public void brakeDifferenceWithoutWeightIsZero() {
        // A zero weight gives 0 rather than a division result.
        assertEquals(0.0, MathTools.diffPercentageWithWeight(1.5, 1.0, 0), 0);
    }
}
