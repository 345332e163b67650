/*
 * Tags which test variant a BaseABI subclass runs; each subclass constructor passes one.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

public enum AxleBrakeInspectionType {
    SIMPLE_TWO_WHEELS,
    TWO_WHEELS_4x4,
    TWO_WHEELS_ONE_BY_ONE,
    SINGLE_LEFT,
    SINGLE_RIGHT
}
