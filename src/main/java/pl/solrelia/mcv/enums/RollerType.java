/*
 * Declares roller types; NotSet comes first, so its ordinal is zero.
 */
package pl.solrelia.mcv.enums;

public  enum RollerType {
	NotSet, RHO, RHC, RHE, RHS, RHT;
}
