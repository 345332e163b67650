/*
 * Plain record of device identity strings and a confirmed flag. The strings start empty rather
 * than null, and confirmed starts false.
 */
package pl.solrelia.mcv.inspectionData;

public class cFingerprint {
	public boolean confirmed = false;
	public String deviceName = "";
	public String deviceSn = "";
	public String deviceBoard = "";
	public String deviceBrand = "";
	public String deviceIdData = "";
	public String deviceManufacturer = "";
	public String deviceProduct = "";
	public String deviceUnical = "";
}
