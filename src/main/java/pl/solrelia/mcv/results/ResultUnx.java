/*
 * Immutable holder pairing an inspection id and axle number with one double result, with Lombok
 * constructor, getters, equals, hashCode and toString.
 */
package pl.solrelia.mcv.results;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class ResultUnx {
    @Getter public final int inspectionId;
    @Getter public final int axleNumber;
    @Getter public final double result;
}
