/*
 * Holds one acceleration record: an index, min/max bounds for k, N and rpm, and a rise time.
 * Lombok @Data adds the accessors, equals, hashCode and toString.
 */
package pl.solrelia.mcv.inspectionData;

import lombok.Data;

@Data
public class Acceleration {
    public int num_acceleration;
    public double kMin;
    public double kMax;
    public double NMin;
    public double NMax;
    public double rpmMin;
    public double rpmMax;
    public double riseTime;

    /**
     * Sets every double to 0. num_acceleration keeps Java's default of 0, so a new instance is all
     * zeros.
     */
    public Acceleration() {
        kMin = 0;
        kMax = 0;
        NMin = 0;
        NMax = 0;
        rpmMin = 0;
        rpmMax = 0;
        riseTime = 0;
    }

    public Acceleration(int num_acceleration, double kMin, double kMax, double NMin, double NMax, double rpmMin, double rpmMax, double riseTime)
    {
        this.num_acceleration = num_acceleration;
        this.kMin = kMin;
        this.kMax = kMax;
        this.NMin = NMin;
        this.NMax = NMax;
        this.rpmMin = rpmMin;
        this.rpmMax = rpmMax;
        this.riseTime = riseTime;

    }
}
