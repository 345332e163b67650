/*
 * Immutable per-axle record for one inspection, holding mostly _L and _P value pairs plus one
 * difference and two flags; @Value adds getters, equals and hashCode, and the fields are also
 * public.
 */
package pl.solrelia.mcv.results;

import lombok.Value;

@Value
public final class ResultRh {

    public final int inspectionId;
    /**
     * Together with inspectionId, this identifies which axle the record describes.
     */
    public final int axleNumber;
    public final double opory_L;
    public final double opory_P;
    public final double silaKoncowaL;
    public final double silaKoncowaP;
    /**
     * A single value rather than a pair; this class stores it as given and derives nothing.
     */
    public final double difference;
    public final boolean poslizgL;
    public final boolean poslizgP;


    public final double bms_nacisk_raport_L;
    public final double bms_nacisk_raport_P;
    public final double bms_cisnienie_raport_L;
    public final double bms_cisnienie_raport_P;

    public final double waga_raport_L;
    public final double waga_raport_P;

    /**
     * Takes fifteen positional arguments with many adjacent doubles, so swapping an _L and a _P
     * argument still compiles but stores wrong data; keep the order matching the field
     * declarations.
     */
    public ResultRh(int inspectionId, int axleNumber, double opory_L,
                    double opory_P, double silaKoncowaL, double silaKoncowaP,
                    double difference, boolean poslizgL, boolean poslizgP, double bms_nacisk_raport_L, double bms_nacisk_raport_P, double bms_cisnienie_raport_L, double bms_cisnienie_raport_P, double waga_raport_L, double waga_raport_P) {
        this.inspectionId = inspectionId;
        this.axleNumber = axleNumber;
        this.opory_L = opory_L;
        this.opory_P = opory_P;
        this.silaKoncowaL = silaKoncowaL;
        this.silaKoncowaP = silaKoncowaP;
        this.difference = difference;
        this.poslizgL = poslizgL;
        this.poslizgP = poslizgP;

        this.bms_nacisk_raport_L = bms_nacisk_raport_L;
        this.bms_nacisk_raport_P = bms_nacisk_raport_P;
        this.bms_cisnienie_raport_L = bms_cisnienie_raport_L;
        this.bms_cisnienie_raport_P = bms_cisnienie_raport_P;
        this.waga_raport_L = waga_raport_L;
        this.waga_raport_P = waga_raport_P;
    }
}
