/*
 * Multiplies the absolute left-right difference by 100000 and divides it by totalSilaHamowania
 * times MobileData.G; when the two values sum to zero or less it returns 100.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.interfaces.rollerBrakes.Difference;
import pl.solrelia.mcv.MobileData;

public class DiffOverWeight implements Difference {

    @Override
    public double calcDifference(double valueLeft, double valueRight, double totalSilaHamowania) {
        return valueLeft + valueRight > 0
                ? Math.abs(valueLeft - valueRight) * 100000 / (totalSilaHamowania * MobileData.G)
                : 100;
    }
}
