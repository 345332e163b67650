/*
 * Selects whether MinMaxHeap bounds its window by milliseconds or by element count.
 */
package pl.solrelia.commonTools.utils;

public enum SizeType {
    MILISICONDS,
    QTY;
}
