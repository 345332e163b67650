/*
 * Mutable state record with a three-element flag array for each of four output groups, a roller
 * type that starts at NotSet, and several single flags. The constructor allocates the arrays, and
 * all their flags start false.
 */
package pl.solrelia.mcv.inspectionData;

import pl.solrelia.mcv.enums.RollerType;

public class OutputState {
    
	public boolean RHO[];
	public boolean RHC[];
	public boolean RHR[];
	public boolean TUZ[];
	public RollerType rhTyp = RollerType.NotSet;
	public boolean speed_slow = false;
	public boolean pierwszaRamka = true;
	public int pos = 20;
	
	public boolean UBR;
	public boolean Sound;
	public boolean LED;
	public boolean USP;

	public OutputState(){
		RHO = new boolean[3];
		RHC = new boolean[3];
		RHR = new boolean[3];
		TUZ = new boolean[3];
	}
}
