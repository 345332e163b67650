/*
 * Holds one mutable future, null until set; Lombok generates its accessors.
 */
package pl.solrelia.commonTools.utils;

import java.util.concurrent.CompletableFuture;

import lombok.Data;

@Data
public class CompletableFutureContainer {
    CompletableFuture<Void> future = null;
}
