/*
 * Mutable Lombok bean like CheckListObject, except that wynik is a boolean rather than an int.
 */
package pl.solrelia.mcv.results;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor @NoArgsConstructor
public class CheckListObjectArchive {

    int id_pozycji;
    String nazwa;
    boolean wynik;

}
