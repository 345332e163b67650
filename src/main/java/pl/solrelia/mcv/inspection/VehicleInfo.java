/*
 * Mutable data holder for one vehicle's inspection record. Lombok's @Data adds getters, setters,
 * equals, hashCode and toString over these fields, which are also public for direct access.
 */
package pl.solrelia.mcv.inspection;

import java.util.Date;

import lombok.Data;

@Data
public class VehicleInfo {
    public int idBadania = 0;
    public String nrRejestracyjny = "";
    public String rodzajPojazdu = "O";
    public String naped4X4 = "N";
    public int idPojazdu = 0;
    public String vin = "";
    public double dmc = 0;
    /**
     * The registration date is the only reference field with no initial value, so it stays null
     * until assigned. Every string field starts as an empty string or a fixed letter.
     */
    public Date data1EjRejestracji;
    public String marka = "";
    public String model = "";
    public int liczbaOsi = 0;
    public String kategoriaPojazdu = "";
    public int stanLicznika = 0;
    public int rodzajPaliwa = 0;
    public int liczbaWydechow = 1;
    public String kolor = "";
    /**
     * Starts at 2.5 rather than zero.
     */
    public double kavg = 2.5;
    public boolean newData = false;
    public String identyfikator = "";
    public boolean correct = true;
}
