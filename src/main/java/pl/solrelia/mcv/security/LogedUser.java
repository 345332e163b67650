/*
 * Mutable record of the signed-in user: a login flag plus login, name and token strings, all
 * public, starting as false or empty. equals and hashCode use only the strings, compared
 * null-safely, so the flag never affects equality. toString prints all five values, token
 * included.
 */
package pl.solrelia.mcv.security;

public class LogedUser {
    /**
     * Flaga czy użytkownik jest zalogowany
     */
    public boolean isLogin = false;
    /**
     * Strings start empty rather than null, but the setters accept null, which equals and hashCode
     * treat as its own value.
     */
    public String login = "";
    public String firstName = "";
    public String lastName = "";
    public String token = "";

    /**
     * Lets a subclass that overrides this refuse equality; equals calls it on the other object so
     * the result holds both ways.
     */
    protected boolean canEqual(Object o) {
        return o instanceof LogedUser;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LogedUser)) {
            return false;
        }
        LogedUser other = (LogedUser) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Values are read through the getters, so a subclass that overrides a getter changes what
        // is compared.
        String thisLogin = getLogin();
        String otherLogin = other.getLogin();
        if (thisLogin == null ? otherLogin != null : !thisLogin.equals(otherLogin)) {
            return false;
        }
        String thisLoginAgain = getLogin();
        String otherLoginAgain = other.getLogin();
        if (thisLoginAgain == null ? otherLoginAgain != null : !thisLoginAgain.equals(otherLoginAgain)) {
            return false;
        }
        String thisFirstName = getFirstName();
        String otherFirstName = other.getFirstName();
        if (thisFirstName == null ? otherFirstName != null : !thisFirstName.equals(otherFirstName)) {
            return false;
        }
        String thisLastName = getLastName();
        String otherLastName = other.getLastName();
        if (thisLastName == null ? otherLastName != null : !thisLastName.equals(otherLastName)) {
            return false;
        }
        String thisToken = getToken();
        String otherToken = other.getToken();
        if (thisToken == null ? otherToken != null : !thisToken.equals(otherToken)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String thisLogin = getLogin();
        // Starts from the first string's hash plus 59, then for each further string multiplies by
        // 59 and adds its hash, using 43 for null; it reads the same strings that equals compares,
        // so equal users hash alike.
        int result = (thisLogin == null ? 43 : thisLogin.hashCode()) + 59;
        String thisLoginAgain = getLogin();
        result = result * 59 + (thisLoginAgain == null ? 43 : thisLoginAgain.hashCode());
        String thisFirstName = getFirstName();
        result = result * 59 + (thisFirstName == null ? 43 : thisFirstName.hashCode());
        String thisLastName = getLastName();
        result = result * 59 + (thisLastName == null ? 43 : thisLastName.hashCode());
        String thisToken = getToken();
        return result * 59 + (thisToken != null ? thisToken.hashCode() : 43);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Sets only the boolean flag; the login string has no setter and is assigned directly.
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "LogedUser(isLogin=" + isLogin() + ", login=" + getLogin() + ", firstName=" + getFirstName()
                + ", lastName=" + getLastName() + ", token=" + getToken() + ")";
    }

    public boolean isLogin() {
        return isLogin;
    }

    public String getLogin() {
        return login;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }
}
