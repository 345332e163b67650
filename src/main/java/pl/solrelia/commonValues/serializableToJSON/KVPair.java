/*
 * Immutable pair of strings, created through the Lombok builder, which calls the package-private
 * constructor; Lombok also adds getters, equality and toString.
 */
package pl.solrelia.commonValues.serializableToJSON;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Builder
@ToString
@EqualsAndHashCode
@Getter()
@Slf4j
public final class KVPair {
    private final String key;
    private final String value;

    KVPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
