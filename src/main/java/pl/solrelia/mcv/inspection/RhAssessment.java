package pl.solrelia.mcv.inspection;

import lombok.Data;

@Data
public class RhAssessment {

	public boolean isPresent;
	public int os;
	public boolean value;
	public boolean performed;

	/**
	 * os stays 0 and performed stays false.
	 */
	public RhAssessment() {
		super();
		isPresent = false;

	}

	/**
	 * konstruktor tworzący obiekt o danym stanie wykonania bez te oceny
	 * @param performed
	 * @param osId
	 */
	public RhAssessment(boolean performed, int osId) {
		isPresent = false;
		this.performed = performed;
		this.os = osId;
	}

	/**
	 * konstruktor tworzący pełny objekt z oceną
	 * @param isPresent
	 * @param osId
	 * @param ocena
	 */
	public RhAssessment(boolean isPresent, int osId, boolean ocena) {
		this.isPresent = isPresent;
		this.os = osId;
		this.value = ocena;
		this.performed = true;

	}

}
