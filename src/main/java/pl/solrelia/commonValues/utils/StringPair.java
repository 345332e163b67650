package pl.solrelia.commonValues.utils;

import lombok.Value;

/**
 * Equality and hash cover both key and value.
 */
@Value
public class StringPair {
    String key;
    String value;
}
