/*
 * Declares five named constants with no attached data or behaviour.
 */
package pl.solrelia.mcv.enums;

public  enum DistName {
  Philippines,
  Standard,
  Indonesia,
  Standalone,
  OTCLan,
}
