/*
 * Immutable car summary; Lombok @Value adds getters, equals, hashCode and toString, and the
 * constructor sets all four fields.
 */
package pl.solrelia.mcv.inspection;

import lombok.Value;

@Value
public class SimpleCarInfo {
	private final int id_badania;
	private final String nr_rejestracyjny;
	private final String rodzaj_pojazdu;
	private final String naped_4x4;

	public SimpleCarInfo(int id_badania, String nr_rejestracyjny, String rodzaj_pojazdu, String naped_4x4) {
		super();
		this.id_badania = id_badania;
		this.nr_rejestracyjny = nr_rejestracyjny;
		this.rodzaj_pojazdu = rodzaj_pojazdu;
		this.naped_4x4 = naped_4x4;
	}

}
