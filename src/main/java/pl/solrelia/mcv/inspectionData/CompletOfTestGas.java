/*
 * Gas test outcome: done and overall flags, both false at first, plus idle and fastidle readings
 * that are created up front so neither starts null.
 */
package pl.solrelia.mcv.inspectionData;

public class CompletOfTestGas {
    public boolean wykonany;
    public boolean OverallResult;
    public Idle idle;
    public Idle fastidle;

    public CompletOfTestGas() {
        wykonany = false;
        OverallResult = false;
        idle = new Idle();
        fastidle = new Idle();
    }
}
