/*
 * Declares an empty public class with no fields or methods.
 */
package pl.solrelia.commonTools.uqlp;

public class UQLP {
}
