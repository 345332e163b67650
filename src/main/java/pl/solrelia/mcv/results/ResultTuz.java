/*
 * Immutable value holder for one axle of one inspection: two int keys and seven doubles, set once
 * through the Lombok all-args constructor in field order, with generated getters, equals, hashCode
 * and toString.
 */
package pl.solrelia.mcv.results;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class ResultTuz {
    @Getter public final int inspectionId;
    @Getter public final int axleNumber;

    @Getter public final double wL;
    @Getter public final double wP;
    @Getter public final double stat_L;
    @Getter public final double stat_P;
    @Getter public final double min_L;
    @Getter public final double min_P;
    @Getter public final double diff;
}
