/*
 * Mutable holder of sixteen boolean flags and three integer readings, with Lombok @Data supplying
 * accessors, equals, hashCode and toString; unset fields stay false or 0.
 */
package pl.solrelia.commonValues.driverData;

import lombok.Data;

@Data
public class InStatus {

    private boolean RHO_L;
    private boolean RHO_P;
    private boolean RHO_K;
    private boolean RHC_L;
    private boolean RHC_P;
    private boolean RHC_K;
    private boolean RHR_L;
    private boolean RHR_P;
    private boolean RHR_K;
    private boolean TUZ_L;
    private boolean TUZ_P;
    private boolean TUZ_K;
    private boolean SYG;
    private boolean LED;
    private boolean UBR;
    private boolean USP;
    private int SPTL;
    private int SPTP;
    private int SPTX;

}
