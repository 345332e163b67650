/*
 * Immutable device record; Lombok @Value derives equals and hashCode from all four fields.
 */
package pl.solrelia.commonTools.UdpListener;

import lombok.Value;

@Value
public class SolreliaDeviceInfo {
    String name;
    String version;
    String serial;
    String ip;


}
