/*
 * Lists four inspection kinds as constants: TUZ, F1, F2 and F3.
 */
package pl.solrelia.commonTools.inspection;

public enum InspectionType {

    TUZ,F1,F2,F3
}
