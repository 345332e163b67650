/*
 * Declares a class that has no fields or methods.
 */
package pl.solrelia.multilinesystem.tools;

public class UrlDownload {
}
