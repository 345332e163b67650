/*
 * Driver contract: parses a StringBuilder frame, builds a String frame, reports an IP and a port,
 * and accepts a Device.
 */
package pl.solrelia.commonTools.interfaces;

import pl.solrelia.mcv.inspectionData.Device;

public interface SolreliaDriver {
    void analyzeFrame(StringBuilder pakiet);

    String buildFrame();
    String getIp();
    int getPort();

    void setDevice(Device device);

}
