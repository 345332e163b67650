/*
 * Gives the left-right difference as a percent of their sum, for example 300 and 200 give
 * 100*100/500 = 20; a non-positive sum gives 100.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.interfaces.rollerBrakes.Difference;

public class DiffOverSum implements Difference {

    @Override
    public double calcDifference(double valueLeft, double valueRight, double totalSilaHamowania) {
        return valueLeft + valueRight > 0
                ? Math.abs(valueLeft - valueRight) * 100 / (valueLeft + valueRight)
                : 100;
    }
}
