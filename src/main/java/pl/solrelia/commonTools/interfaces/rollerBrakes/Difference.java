package pl.solrelia.commonTools.interfaces.rollerBrakes;

public interface Difference {
    /**
     * Difference between the left and right braking forces, in percent.
     */
    double calcDifference(double valueLeft, double valueRight, double totalSilaHamowania);
}
