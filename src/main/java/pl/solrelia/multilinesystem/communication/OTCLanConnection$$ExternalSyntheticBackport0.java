/*
 * Declares an empty final class with no fields or methods.
 */
package pl.solrelia.multilinesystem.communication;

public final class OTCLanConnection$$ExternalSyntheticBackport0 {
}
