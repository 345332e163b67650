/*
 * Keeps a running mean of the last size values in a circular buffer, updating a stored sum on each
 * add so the average needs no scan.
 */
package pl.solrelia.commonTools.utils;

/**
 * DoubleWalkingAverageFilter
 */

public class DoubleWalkingAvgFilter {
    private final int size;
    private final double[] window;

    private int count = 0;
    private int index = 0;
    private double sum = 0.0;


    public DoubleWalkingAvgFilter(int size) {
        this.size = size;
        this.window = new double[size];
    }

    public void add(double value) {

        if (count < size) {
            count++;
        } else {
            // Once the buffer is full, the slot about to be overwritten holds the oldest value, so
            // it leaves the sum first.
            sum -= window[index];
        }
        window[index] = value;
        sum += value;
        index = (index + 1) % size;
    }

    public double getAvg() {
        return count == 0 ? 0.0 : sum / count;
    }
}
