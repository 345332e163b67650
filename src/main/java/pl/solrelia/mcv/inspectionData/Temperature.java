/*
 * A temperature reading with its minimum and maximum, all starting at 0.0.
 */
package pl.solrelia.mcv.inspectionData;

public class Temperature {
	public double tempValue = 0.0;
	public double tempMin = 0.0;
	public double tempMax = 0.0;
}
