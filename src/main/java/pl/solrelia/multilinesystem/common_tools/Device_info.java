/*
 * Plain mutable record for one connected device: name, version, serial number, IP address, time of
 * the last incoming report and a receive counter, each with a getter and setter and no checks.
 */
package pl.solrelia.multilinesystem.common_tools;

import java.time.LocalDateTime;

//informacje o urządzeniu wpędzające do listy podłączonych elemetów
public class Device_info {
    public String name, ver, serial, ip ;
    /**
     * Null until set, and nothing here fills it in.
     */
    public LocalDateTime last_incoming_report;
    /**
     * Starts at 0, and only setIncrement_rx changes it, so counting is left to callers.
     */
    public int increment_rx;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public LocalDateTime getLast_incoming_report() {
        return last_incoming_report;
    }

    public void setLast_incoming_report(LocalDateTime last_incoming_report) {
        this.last_incoming_report = last_incoming_report;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getIncrement_rx() {
        return increment_rx;
    }

    public void setIncrement_rx(int increment_rx) {
        this.increment_rx = increment_rx;
    }
}
