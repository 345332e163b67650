/*
 * Builds one process-wide snapshot of this host's IPv4 addresses, taken from interfaces that are
 * up and not loopback, and answers lookups against that list. getInstance uses double-checked
 * locking on a volatile field, so the interface scan runs only once. Addresses that change after
 * that scan are not seen.
 */
package pl.solrelia.commonTools.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IpTools {
    private static volatile IpTools instance;
    List<InetAddress> addresses = new ArrayList<>();


    public static IpTools getInstance() {
        if (instance == null) {
            synchronized (IpTools.class) {
                if (instance == null) {
                    // The constructor performs the interface scan, so the first caller pays for
                    // it.
                    instance = new IpTools();
                }
            }
        }
        return instance;
    }

    private IpTools() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                if (!iface.isLoopback() && iface.isUp()) {
                    Enumeration<InetAddress> addrs = iface.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress addr = addrs.nextElement();
                        // An address counts as IPv4 when its text has no colon, which IPv6
                        // literals always contain.
                        if (!addr.getHostAddress().contains(":")) { // tylko IPv4
                            addresses.add(addr);
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces is rethrown unchecked, so it surfaces from getInstance.
            throw new RuntimeException(e);
        }
    }

    public String getMyFirstIp(){
        // The first address follows interface enumeration order; with no addresses the loopback
        // literal is returned.
        if(addresses.size()>0){
            return addresses.get(0).getHostAddress();
        }
        return "127.0.0.1";
    }


    public InetAddress getMy192Address() {
        for (InetAddress addr : addresses) {
            if (addr.getHostAddress().startsWith("192.")) {
                return addr;
            }
        }
        // Null when no collected address text starts with "192.".
        return null;
    }

    public static String getMyIp() {
        // Static shortcut that creates the singleton on first use.
        return  getInstance().getMyFirstIp();
    }
}
