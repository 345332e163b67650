/*
 * Declares thirteen service stages as plain constants without attached data.
 */
package pl.solrelia.mcv.enums;

public  enum UtacServiceStage {
	INIT, WAIT_FOR_DIAMETER, WAIT_FOR_25, SET_25, WAIT_FOR_25_DATA, WAIT_FOR_55, SET_55, WAIT_FOR_55_DATA, WAIT_FOR_70, SET_70, WAIT_FOR_70_DATA, END, LOW_BATTERY; 
}
