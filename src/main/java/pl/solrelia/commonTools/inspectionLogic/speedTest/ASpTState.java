/*
 * States of the speed-test state machine that BaseASpT steps through on each data tick.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

public enum ASpTState {
    // Speed Test State
    NO_INSPECTION,
    EMERGENCY_STOP,
    INITIALISATION,
    WAITING_FOR_POSITION,
    POSITION_CORRECT,
    LIFT_DOWN,
    MEASUREMENT,
    CALCULATION,
    FINISHED,
    LIFT_UP
}
