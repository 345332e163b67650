/*
 * Declares no fields or methods, so instances carry no state of their own.
 */
package pl.solrelia.mcv.inspectionData;

public class InputRowData {}
