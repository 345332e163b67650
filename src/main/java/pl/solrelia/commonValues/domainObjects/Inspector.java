/*
 * Lombok @Data and @AllArgsConstructor add getters, setters, equals/hashCode, toString and an
 * eleven-argument constructor in field order.
 */
package pl.solrelia.commonValues.domainObjects;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Inspector {
    private int id;
    private String firstName;
    private String lastName;
    private String password;
    private String newPassword;
    /**
     * Three adjacent int fields, so swapping them in the positional constructor compiles without
     * error.
     */
    private int permAdmin;
    private int permDiagnostic;
    private int permManager;
    private String login;
    private String token;
    private Date tokenDatetime;
}
