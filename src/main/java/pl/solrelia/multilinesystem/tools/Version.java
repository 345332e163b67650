/*
 * Parses, compares and prints four-part dotted version numbers in the form
 * major.minor.bulid.revision.
 */
package pl.solrelia.multilinesystem.tools;

public class Version {
    int major, minor, bulid, revision;

    public Version(int major, int minor, int bulid, int revision) {
        this.major = major;
        this.minor = minor;
        this.bulid = bulid;
        this.revision = revision;
    }

    /**
     * Missing trailing parts count as 0 and parts beyond the fourth are ignored, so "2.5" becomes
     * 2.5.0.0. A non-numeric part throws NumberFormatException.
     */
    public Version(String version) {
        String[] split = version.split("\\.");
        int i = 0;
        major = Integer.parseInt(split[i++]);
        minor = split.length >= 2 ? Integer.parseInt(split[i++]) : 0;
        bulid = split.length >= 3 ? Integer.parseInt(split[i++]) : 0;
        revision = split.length >= 4 ? Integer.parseInt(split[i]) : 0;
    }

    public boolean isGreaterOrEqualsThen(Version version) {
        if (major < version.major)
            return false;
        if (major > version.major)
            return true;
        if (minor < version.minor)
            return false;
        if (minor > version.minor)
            return true;
        if (bulid < version.bulid)
            return false;
        if (bulid > version.bulid)
            return true;
        return version.revision <= revision;
    }

    public boolean isEqual(Version version) {
        return major == version.major && minor == version.minor && bulid == version.bulid && revision == version.revision;
    }

    public static Version tryParse(String s) {
        try {
            // Removes every 'v', not just a leading one, so " v1.2.3 " parses as 1.2.3.0. Any
            // failure, including a null argument, returns null.
            s = s.trim().replace("v", "");
            return new Version(s);
        } catch (Exception ignored) {

        }
        return null;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d.%d", major, minor, bulid, revision);
    }
}
