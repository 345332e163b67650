/*
 * Holds one vehicle's inspection results in static fields that the whole program shares: one list
 * per measurement kind, a speed test, a device fingerprint and report data. Zerowanie must run
 * before any list is indexed, because the lists start empty and it fills each one with nine fresh
 * entries. The Czy_byl_pomiar methods then report whether any entry of a kind has byloBadanie set.
 */
package pl.solrelia.mcv.inspectionData;

import java.util.ArrayList;

import pl.solrelia.mcv.reportData.UtacSpmReportData;

public class KartaPojazdu {
	public static ArrayList<cUNX> listUNX = new ArrayList<cUNX>();
	public static ArrayList<cTUZ> listTUZ = new ArrayList<cTUZ>();
	public static ArrayList<cRH> listRhRob = new ArrayList<cRH>();
	public static ArrayList<cRH> listRhPos = new ArrayList<cRH>();
	public static ArrayList<cRH> listRhAwa = new ArrayList<cRH>();
	
	public static cFingerprint fingerPrint = new cFingerprint();
	public static cST speedTest = new cST();

	public static UtacSpmReportData utacSpmReportData = new UtacSpmReportData();
	
	/**
	 * Clears and refills the existing list objects instead of making new ones. fingerPrint is left
	 * unchanged, speedTest gets a fresh object, and the report's sensor error flag is reset to
	 * false.
	 */
	public static void Zerowanie(){
		listUNX.clear();
        listTUZ.clear();
        listRhRob.clear();
        listRhPos.clear();
        listRhAwa.clear();

		speedTest = new cST();

		  for(int j = 0; j < 9; j++){
		   listUNX.add(new cUNX());
		   listTUZ.add(new cTUZ());
		   listRhRob.add(new cRH());
		   listRhPos.add(new cRH());
		   listRhAwa.add(new cRH());
		  }
		  utacSpmReportData.setSensorError(false);
	}
	
	/**
	 * Returns false for an empty list, for example before the first Zerowanie call.
	 */
	public static boolean Czy_byl_pomiar_UNX(){
		for(int i = 0; i < listUNX.size(); i++){
			if(listUNX.get(i).byloBadanie) return true;
		}
		return false;
	}
	
	public static boolean Czy_byl_pomiar_TUZ(){
		for(int i = 0; i < listTUZ.size(); i++){
			if(listTUZ.get(i).byloBadanie) return true;
		}
		return false;
	}
	
	public static boolean Czy_byl_pomiar_RH_rob(){
		for(int i = 0; i < listRhRob.size(); i++){
			if(listRhRob.get(i).byloBadanie) return true;
		}
		return false;
	}
	
	public static boolean Czy_byl_pomiar_RH_pos(){
		for(int i = 0; i < listRhPos.size(); i++){
			if(listRhPos.get(i).byloBadanie) return true;
		}
		return false;
	}
	
	public static boolean Czy_byl_pomiar_RH_awa(){
		for(int i = 0; i < listRhAwa.size(); i++){
			if(listRhAwa.get(i).byloBadanie) return true;
		}
		return false;
	}

	public static boolean Czy_byl_pomiar_ST(){
		return speedTest.isByloBadanie();
	}
}
