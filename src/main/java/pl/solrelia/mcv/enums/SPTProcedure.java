/*
 * Declares two procedure variants as plain constants without attached data.
 */
package pl.solrelia.mcv.enums;

public  enum SPTProcedure {
	STANDARD, FRENCH_OTC;
}
