/*
 * Speed test variants: single or double, passive or active.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

public enum SpeedTestType {
    SINGLE_PASSIVE,
    SINGLE_ACTIVE,
    DOUBLE_PASSIVE,
    DOUBLE_ACTIVE,
}
