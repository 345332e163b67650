/*
 * Plain mutable holder for one snapshot of numeric readings and on/off flags, with Lombok
 * generating accessors, equality, string form, a builder and both constructors.
 */
package pl.solrelia.commonValues.driverData;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A no-argument construction leaves every double at 0.0 and every boolean false; the builder does
 * the same for fields it is not given.
 */
@Builder
@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class OutStatus {
    /**
     * The all-arguments constructor takes values in this declaration order, so reordering or
     * inserting fields silently changes its positional meaning.
     */
    private double A0;
    private double A1;
    private double A2;
    private double A3;
    private double A4;
    private double A5;
    private double A6;
    private double A7;
    private double A8;
    private double A2i;
    private double A3i;
    private double A4i;
    private double A5i;
    private double A2a;
    private double A3a;
    private double A4a;
    private double A5a;
    private double N;
    private double C;
    private double W;
    private double WPrecision;
    private double battery;
    private boolean NL;
    private boolean NP;
    private boolean OL;
    private boolean OP;
    private boolean PL;
    private boolean PP;
    private double HzL;
    private double HzP;
    private double ST20_status;
    private double ST20_kmh;
    private boolean ST20_DOWN;
    private boolean T;
    private boolean EmergencyStop;
}
