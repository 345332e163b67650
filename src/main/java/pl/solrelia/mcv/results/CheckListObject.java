/*
 * Mutable Lombok bean: getters, setters, equals, hashCode, toString and both constructors are
 * generated.
 */
package pl.solrelia.mcv.results;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor @NoArgsConstructor
public class CheckListObject {

    int id;
    String nazwa;
    int wynik;
}
