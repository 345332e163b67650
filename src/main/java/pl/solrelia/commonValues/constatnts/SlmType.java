/*
 * Two-constant enum with no fields or behaviour of its own.
 */
package pl.solrelia.commonValues.constatnts;

public enum SlmType {
    KLAKSON,
    SILNIK
}
