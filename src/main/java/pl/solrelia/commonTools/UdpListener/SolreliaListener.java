/*
 * Counts how often each device announces itself, using a LanternListener in plain-text mode whose
 * callback parses name, version, serial and sender IP. nameIpMap caches one SolreliaDeviceInfo per
 * name and IP pair. That cached object is the key whose count in deviceInfoMap rises with each
 * datagram.
 */
package pl.solrelia.commonTools.UdpListener;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SolreliaListener {
    Map<String, Map<String, SolreliaDeviceInfo>> nameIpMap = new ConcurrentHashMap<>();
    Map<SolreliaDeviceInfo, Integer> deviceInfoMap = new ConcurrentHashMap<>();
    private final LanternListener lanternListener;

    public SolreliaListener(long timeout) {
        // With a positive timeout this blocks for that time, so the maps already hold what arrived
        // in that window when the constructor returns.
        lanternListener = new LanternListener(timeout, this::incrementOrAdd);
    }

    /**
     * Returns the live map, which keeps changing until close is called.
     */
    public Map<SolreliaDeviceInfo, Integer> getDeviceInfoMap() {
        return deviceInfoMap;
    }

    private void incrementOrAdd(String message, InetAddress remoteAddress) {
        String data = message;
        // The message holds only the datagram's bytes, so the last field has no trailing NULs.
        String[] s = data.split(";");
        try {
            String name;
            String version;
            String serial;
            //parsing data
            name = s[0].split("=")[1];
            version = s[1].split("=")[1];
            serial = s[2].split("=")[1];
            SolreliaDeviceInfo solreliaDeviceInfo;
            String ip = remoteAddress.toString().replace("/", "");


            if (nameIpMap.containsKey(name)) {
                Map<String, SolreliaDeviceInfo> ipSolreliaDeviceInfoMap = nameIpMap.get(name);
                if (ipSolreliaDeviceInfoMap.containsKey(ip)) {
                    // The first record seen for a name and IP is kept, so a later version or
                    // serial from that address still counts against it.
                    solreliaDeviceInfo = ipSolreliaDeviceInfoMap.get(ip);
                } else {
                    solreliaDeviceInfo = new SolreliaDeviceInfo(name, version, serial, ip);
                    ipSolreliaDeviceInfoMap.put(ip, solreliaDeviceInfo);
                }

            } else {
                solreliaDeviceInfo = new SolreliaDeviceInfo(name, version, serial, ip);
                Map<String, SolreliaDeviceInfo> newIpSolreliaDeviceInfoMap = new ConcurrentHashMap<>();
                newIpSolreliaDeviceInfoMap.put(ip, solreliaDeviceInfo);
                nameIpMap.put(name, newIpSolreliaDeviceInfoMap);
            }
            // Two datagrams from one device give a count of 2.
            if (deviceInfoMap.containsKey(solreliaDeviceInfo)) {
                deviceInfoMap.put(solreliaDeviceInfo, deviceInfoMap.get(solreliaDeviceInfo) + 1);
            } else {
                deviceInfoMap.put(solreliaDeviceInfo, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            lanternListener.close();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
