/*
 * Lift actuator; liftRelease is optional and does nothing by default.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

public interface Lift {
    void stop();
    void liftUp();
    void liftDown();
    default void liftRelease() {}
}
