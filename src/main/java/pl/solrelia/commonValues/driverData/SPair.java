/*
 * Immutable pairing of a name with a value, equality covering both.
 */
package pl.solrelia.commonValues.driverData;

import lombok.Value;

@Value
public class SPair {
    String name;
    /**
     * Boxed, so it may hold null.
     */
    Double v;

    public SPair(String name, Double v) {
        this.name = name;
        this.v = v;
    }
}
