/*
 * @Value makes this class immutable, with private final fields, getters, equals/hashCode and an
 * all-args constructor.
 */
package pl.solrelia.commonValues.domainObjects;

import lombok.Value;

@Value
public class FuelType {
    private int id;
    private String description;
}
