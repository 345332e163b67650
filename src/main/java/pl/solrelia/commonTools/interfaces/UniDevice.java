/*
 * Two no-argument calls a device offers: emergencyStop and stopDevice.
 */
package pl.solrelia.commonTools.interfaces;

public interface UniDevice {
    void emergencyStop();
    void stopDevice();
}
