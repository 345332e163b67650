/*
 * Timestamped sample with a state string, L and P weights, and the minimum and maximum of each,
 * all zero or empty at the start.
 */
package pl.solrelia.mcv.inspectionData;

public class TUZ_point {
    public long             time = 0;
	public String state = "";
	public double weight_L = 0.0;
	public double weight_P = 0.0;
	public double weight_L_min = 0.0;
	public double weight_P_min = 0.0;
	public double weight_L_max = 0.0;
	public double weight_P_max = 0.0;
}
