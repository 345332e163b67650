/*
 * Describes one device by Type, addressIP, repetytorIP, protokol and params, all held as strings.
 */
package pl.solrelia.mcv.inspectionData;

public class Device {
    public String Type;
    public String addressIP;
    public String repetytorIP;
    public String protokol;
    public String params;

    /**
     * Runs only from inside the class or via reflection, and fills every field with an empty
     * string instead of null.
     */
    @SuppressWarnings("unused")
    private Device()
    {
        Type = "";
        addressIP = "";
        repetytorIP  = "";
        protokol = "";
        params = "";
    }
    /**
     * Stores the arguments as given, with no null or format checks.
     */
    public Device(String type, String addressIP, String repetytorIP, String protokol, String params) {
        Type = type;
        this.addressIP = addressIP;
        this.repetytorIP = repetytorIP;
        this.protokol = protokol;
        this.params = params;
    }
}
