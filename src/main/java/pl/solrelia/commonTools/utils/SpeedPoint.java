/*
 * Immutable pair of a time and a speed, with Lombok getters, equals and hashCode.
 */
package pl.solrelia.commonTools.utils;

import lombok.Value;

@Value
public class SpeedPoint {
    long time;
    double speed;
}
