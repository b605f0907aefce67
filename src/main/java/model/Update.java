/*
 * Gson fills the private fields by reflection from JSON keys with the same names, and the getters
 * only read them. Every value stays a String, including version and the 0/1 flags, so callers must
 * parse or compare text.
 */
package model;

/**
 * The update feed that Dashbord.checkForUpdate reads with Gson.
 */
public class Update {

    private String version;
    private String displaydialogue;
    private String text;
    private String forceuse;
    private String versionname;

    public String getVersion() {
        return version;
    }

    public String getDisplaydialogue() {
        return displaydialogue;
    }

    public String getText() {
        return text;
    }

    public String getForceuse() {
        return forceuse;
    }

    public String getVersionname() {
        return versionname;
    }
}
