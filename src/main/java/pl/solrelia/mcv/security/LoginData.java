/*
 * Immutable bundle of credentials and phone identification, filled only by the constructor; Lombok
 * @Data adds getters, equals, hashCode and a toString that includes the password.
 */
package pl.solrelia.mcv.security;

import lombok.Data;

@Data
public final class LoginData {
    public final String login, password;

    public final String phoneId;
    public final String phoneIp;

    public LoginData(String login, String password, String phoneId, String phoneIp) {
        this.login = login;
        this.password = password;
        this.phoneId = phoneId;
        this.phoneIp = phoneIp;
    }
}
