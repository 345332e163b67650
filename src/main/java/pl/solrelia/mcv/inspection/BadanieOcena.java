/*
 * Keeps one inspection's assessments: single Assessment fields plus per-axle lists for Roboczy and
 * Postojowy brake results. Each public method switches on the measurement kind and delegates to a
 * private helper on the matching list. Any other kind leaves state unchanged or returns false.
 * Axle lookups return the first matching entry, or a fresh empty RhAssessment, so callers never
 * receive null.
 */
package pl.solrelia.mcv.inspection;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.mcv.enums.WybranyRodzajPomiaruRH;

public class BadanieOcena {
	public  Assessment unx = new  Assessment();
	public  Assessment tuz = new  Assessment();
	public  List<RhAssessment> rhRob = new ArrayList<>();
	public  List<RhAssessment> rhPos = new  ArrayList<>();
	public  Assessment szx = new  Assessment();
	public  Assessment gas = new  Assessment();
	public  Assessment hlt = new  Assessment();
	public  Assessment st20 = new  Assessment();
	public  Assessment slm = new  Assessment();

	public void wyczyscOceneHamulcaNaOsi(WybranyRodzajPomiaruRH rhtype,
			int osId) {
		switch (rhtype) {
		case Roboczy:
			wyczyscOcene(rhRob, osId);
			break;
		case Postojowy:
			wyczyscOcene(rhPos, osId);
			break;
		}

	}

	/**
	 * The blank replacement has os 0, so later lookups for this axle miss it and return a new
	 * empty assessment.
	 */
	private void wyczyscOcene(List<RhAssessment> rhList, int osId) {
		for (RhAssessment os : rhList) {
			if (os.os == osId) {
				rhList.set(rhList.indexOf(os), new RhAssessment());
				break;
			}
		}
	}

	/**
	 *
	 * @return true if service brake has been evaluated on both axles
	 */
	public boolean checkIfServiceBreakCheckedOnBothAxles() {
		// Only entries with isPresent set count; entries merely marked performed leave both flags
		// false.
		boolean firstAxlePerformed = false;
		boolean SecondAxlePerformed = false;
		for (RhAssessment ocena : rhRob) {
			if (ocena.os == 1 && ocena.isPresent) {
				firstAxlePerformed = true;
			}
			if (ocena.os == 2 && ocena.isPresent) {
				SecondAxlePerformed = true;
			}
		}
		if (firstAxlePerformed && SecondAxlePerformed) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A missing axle yields a fresh RhAssessment with isPresent false, so the answer is false
	 * rather than an exception.
	 */
	public boolean checkIfEvaluationPerformed(WybranyRodzajPomiaruRH rhtype,
			int osId) {
		switch (rhtype) {
		case Roboczy:
			RhAssessment ocena = getOcenaByNrOsi(osId, rhRob);
			if (ocena.isPresent) {
				return true;
			} else {
				return false;
			}
		case Postojowy:
			RhAssessment ocenaPst = getOcenaByNrOsi(osId, rhPos);
			if (ocenaPst.isPresent) {
				return true;
			} else {
				return false;
			}
		}

		return false;

	}

	/**
	 * check if test has been performed
	 *
	 * @param rhtype
	 * @param osId
	 */
	public boolean checkIfTestPerformed(WybranyRodzajPomiaruRH rhtype, int osId) {
		switch (rhtype) {
		case Roboczy:
			RhAssessment ocena = getOcenaByNrOsi(osId, rhRob);
			// performed is set by setTestPerformed or by the three-argument RhAssessment
			// constructor.
			if (ocena.performed) {
				return true;
			} else {
				return false;
			}
		case Postojowy:
			RhAssessment ocenaPst = getOcenaByNrOsi(osId, rhPos);
			if (ocenaPst.performed) {
				return true;
			} else {
				return false;
			}
		}

		return false;

	}

	/**
	 * set test as performed
	 *
	 * @param rhtype
	 * @param osId
	 */
	public void setTestPerformed(WybranyRodzajPomiaruRH rhtype, int osId) {
		switch (rhtype) {
		case Roboczy:
			setRhTestPerformed(osId, rhRob);
			break;
		case Postojowy:
			setRhTestPerformed(osId, rhPos);
			break;
		}

	}

	/**
	 * Marks the first entry for the axle; if none exists, appends one with performed true and
	 * isPresent false.
	 */
	private void setRhTestPerformed(int osId, List<RhAssessment> rh) {
		if (rh.size() > 0 ) {
			for (RhAssessment ocena: rh) {
				if (ocena.os == osId) {
					ocena.performed = true;
					return;
				}
			}
		}
		//jeżeli brak wpisu... TO TRZEBA TO WPISAĆ!
		rh.add(new RhAssessment(true, osId));

	}

	private RhAssessment getOcenaByNrOsi(int nr, List<RhAssessment> rh) {
		// This default is not added to the list, so changes a caller makes to it are lost.
		RhAssessment ret = new RhAssessment();
		for (RhAssessment ocena : rh) {
			if (ocena.os == nr) {
				ret = ocena;
				break;
			}
		}

		return ret;

	}

	/**
	 * Returns the list entry itself when found, so callers can change it in place; other kinds get
	 * a detached empty one.
	 */
	public RhAssessment getOcena(WybranyRodzajPomiaruRH rhtype, int osId) {
		RhAssessment ret= new RhAssessment();
		switch (rhtype) {
		case Roboczy:
			ret = getOcenaByNrOsi(osId, rhRob);
			break;
		case Postojowy:
			ret = getOcenaByNrOsi(osId, rhPos);
			break;
		}

		return ret;
	}
}
