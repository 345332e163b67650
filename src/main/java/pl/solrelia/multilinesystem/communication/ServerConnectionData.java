/*
 * Keeps one process-wide store of server connection settings, plus the list of devices reported
 * busy, which setCurrentBusyDevs fills and isDeviceBusy searches.
 */
package pl.solrelia.multilinesystem.communication;

import java.util.ArrayList;

public class ServerConnectionData {

    private static volatile ServerConnectionData instance;

    public String baseUrl = "";
    public int mjsPin = 123;
    public String currServerIp = "";
    public ArrayList<String> currBusyDevs = new ArrayList<>();
    public long currBusyDevsLastTime = System.currentTimeMillis();
    public String currSelectedDev = "HOME";
    public int restCount = 0;
    public int inspectorId = -1;

    private ServerConnectionData() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists.
     */
    public static ServerConnectionData getInstance() {
        if (instance == null) {
            synchronized (ServerConnectionData.class) {
                if (instance == null) {
                    instance = new ServerConnectionData();
                }
            }
        }
        return instance;
    }

    public void setBaseUrl(String value) {
        baseUrl = "http://" + value + ":8080";
    }


    public void setCurrentBusyDevs(String data) {
        // Replaces the whole list: "A&B" gives [A, B], while "" gives one empty entry because
        // split returns [""].
        currBusyDevs.clear();
        String[] s = data.split("&");
        for (int i = 0; i < s.length; i++) {
            currBusyDevs.add(s[i]);
        }
    }

    public boolean isDeviceBusy(String doewName) {
        boolean found = false;
        // An exact, case-sensitive match against the stored names.
        for (String s : currBusyDevs) {
            if (s.equals(doewName)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
