/*
 * Empty class with no fields or methods; instances carry no state.
 */
package pl.solrelia.commonValues.domainObjects;

public class InspectionComments {
}
