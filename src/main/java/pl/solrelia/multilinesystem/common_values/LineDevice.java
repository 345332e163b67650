/*
 * Plain mutable record of one device on a line, with public fields for its identifiers, addresses,
 * model and free-text parameters.
 */
package pl.solrelia.multilinesystem.common_values;

public class LineDevice {
    public int id;
    public String lineId;
    public String stage;
    public String type;
    public String model;
    public String protocol;
    public String ipAddress;
    public String serialNo;
    public String parameters;
    public String description;
    public String repIp;
}
