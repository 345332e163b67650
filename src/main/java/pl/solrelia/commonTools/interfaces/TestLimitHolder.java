/*
 * Holds a SpeedTestLimit through a matching getter and setter pair.
 */
package pl.solrelia.commonTools.interfaces;

import pl.solrelia.mcv.enums.SpeedTestLimit;

public interface TestLimitHolder {
    SpeedTestLimit getSpeedTestLimit();
    void setSpeedTestLimit(SpeedTestLimit speedTestLimit);
}
