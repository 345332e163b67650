/*
 * Five-constant enum; OutputState.RH_typ starts at NOT_SET.
 */
package pl.solrelia.commonValues.constatnts;

public enum TypRolek {
    NOT_SET,
    RHO,
    RHC,
    RHE,
    RHS
}
