/*
 * Holds a station's lines in a mutable list that starts empty.
 */
package pl.solrelia.mcv.configurationData;

import java.util.ArrayList;

public class StationConfiguration {

	public ArrayList<Line> lines = new ArrayList<Line>();
	
	public StationConfiguration() {
		
	}
}
