/*
 * Holds one list row as five public fields copied straight from the constructor arguments, without
 * checks or conversion.
 */
package pl.solrelia.multilinesystem.custom_arrays;

public class Lista_pojazdow_model {

    public int id_badania;
    public String nr_rejestracyjny;
    public String rodzaj_pojazdu;
    public String naped_4x4;
    public boolean correct;

    public Lista_pojazdow_model(int id_badania, String nr_rejestracyjny, String rodzaj_pojazdu, String naped_4x4, boolean correct) {
        this.id_badania = id_badania;
        this.nr_rejestracyjny = nr_rejestracyjny;
        this.rodzaj_pojazdu = rodzaj_pojazdu;
        this.naped_4x4 = naped_4x4;
        this.correct = correct;
    }
}
