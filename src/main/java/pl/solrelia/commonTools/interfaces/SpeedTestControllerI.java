/*
 * Speed-test control: stop, slower or faster with an updKant flag, and get/set pairs for whether
 * the left and right sides have been tested.
 */
package pl.solrelia.commonTools.interfaces;

public interface SpeedTestControllerI {
    void stop();

    void slower(boolean updKant);

    void faster(boolean updKant);

    boolean isLeftTested();

    boolean isRightTested();

    void setLeftTested(boolean left);

    void setRightTested(boolean right);
}
