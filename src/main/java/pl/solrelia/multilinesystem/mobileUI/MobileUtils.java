/*
 * Keeps process-wide mobile UI session state in one lazily created singleton: distribution,
 * speed-test limit, login, vehicle and photo flags, phone id and IP, and the test start time.
 * setDistName drives the rest: it picks the distribution and then recomputes the speed-test limit
 * and the fingerprint requirement from it. As a TestLimitHolder, it maps one to one between its
 * own SpeedTestLimitMobile values and the shared SpeedTestLimit enum. checkSerialSpt1000 matches
 * the speed-control device's serial against discovered SPM-1000 units and brings the current line
 * configuration in line with the unit it finds.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.commonTools.interfaces.TestLimitHolder;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.SpeedTestLimit;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.common_tools.Device_info;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_tools.UniDevFinder;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.tools.Version;

public class MobileUtils implements TestLimitHolder {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile MobileUtils instance = null;
    public static int MAX_RESOLUTION = 16;
    boolean isPhotoTaken;
    int checklistId;
    /**
     * Defaults that stay in force until setDistName or a speed-limit setter changes them.
     */
    SpeedTestLimitMobile currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST20;
    DistName distName = DistName.Standard;
    boolean vehicleTaken;
    boolean isLoged;
    Version serverVersionRequire = Version.tryParse("1.3.0.7");
    SpeedControlDeviceInfo speedControlDeviceInfo = null;
    String phoneId;
    String phoneIp;
    LocalDateTime testBeginTime;
    boolean fingerAuthorizationRequired;
    boolean skipOnStop = false;
    boolean restLoggerOn = false;



    private MobileUtils() {

    }
    /**
     * Only the static reference is cleared; callers still holding the old object keep it, and the
     * next getInstance builds a new one with all defaults.
     */
    public void clear() {
        instance = null;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MobileUtils getInstance() {
        if (instance == null) {
            synchronized (MobileUtils.class) {
                if (instance == null) {
                    instance = new MobileUtils();
                }
            }
        }
        return instance;
    }

    public SpeedControlDeviceInfo getSpeedControlDeviceInfo() {
        return speedControlDeviceInfo;
    }

    public void setSpeedControlDeviceInfo(SpeedControlDeviceInfo speedControlDeviceInfo) {
        this.speedControlDeviceInfo = speedControlDeviceInfo;
    }

    public LocalDateTime getTestBeginTime() {
        return testBeginTime;
    }

    public void setTestBeginTime(LocalDateTime testBeginTime) {
        this.testBeginTime = testBeginTime;
    }

    public boolean isSkipOnStop() {
        return skipOnStop;
    }

    public void setSkipOnStop(boolean skipOnStop) {
        this.skipOnStop = skipOnStop;
    }
    public boolean isRestLoggerOn() {
        return restLoggerOn;
    }

    public void setRestLoggerOn(boolean restLoggerOn) {
        this.restLoggerOn = restLoggerOn;
    }

    /**
     * Both spellings "Philippines" and "Philipines" map to Philippines. Any unlisted string leaves
     * distName as it was, yet the limit and the fingerprint flag are still recomputed. Switching
     * on a null String throws NullPointerException.
     */
    public void setDistName(String dist) {
        System.out.println("distname: " + dist);
        switch (dist) {
            case "Philippines":
                this.distName = DistName.Philippines;
                break;
            case "Standard":
                this.distName = DistName.Standard;
                break;
            case "Standalone":
                this.distName = DistName.Standalone;
                break;
            case "OTCLan":
                this.distName = DistName.OTCLan;
                break;
            case "Philipines":
                this.distName = DistName.Philippines;
                break;
            case "Indonesia":
                this.distName = DistName.Indonesia;
                break;
        }
        resetSpeedTestType();
        setFingerAuthorizationRequired();
    }
    private void setFingerAuthorizationRequired() {
        // Only Philippines requires fingerprint authorization; for example, "Indonesia" sets it to
        // false.
        fingerAuthorizationRequired = distName.equals(DistName.Philippines);
        System.out.println("$$$$$$$$$$$$$$$$$$$$$ "+ fingerAuthorizationRequired);
    }

    public boolean isFingerAuthorizationRequired() {
        return  fingerAuthorizationRequired;
    }

    public DistName getDistName() {
        if(distName != null){
            return distName;
        }else return DistName.Philippines;

    }

    public Version getServerVersionRequire() {
        return serverVersionRequire;
    }

    public int getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(int cl) {
        checklistId = cl;
    }

    public boolean getPhotoTaken() {
        return isPhotoTaken;
    }

    public void setPhotoTaken(boolean b) {
        isPhotoTaken = b;
    }

    public void setPhoneId(Context context) {
        phoneId = getDeviceId(context);
    }

    public String getPhoneId() {
        return phoneId;
    }

    public boolean isVehicleTaken() {
        return vehicleTaken;
    }

    public void setVehicleTaken(boolean b) {
        this.vehicleTaken = b;
    }

    public boolean isLoged() {
        return isLoged;
    }

    public void setLoged(boolean b) {
        this.isLoged = b;
    }

    public SpeedTestLimitMobile getCurrentSpeedTestLimit() {
        return currentSpeedTestLimitMobile;
    }

    public void setCurrentSpeedTestLimit(SpeedTestLimitMobile speedTestLimitMobile) {
        this.currentSpeedTestLimitMobile = speedTestLimitMobile;
    }

    /**
     * Philippines gives ST20, Indonesia ST40 and Standard ST30. Standalone and OTCLan keep
     * whatever limit was already set.
     */
    public void resetSpeedTestType(){
        switch (getDistName().name()) {
            case "Philippines":
            case "Philipines":
                this.currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST20;
                break;
            case "Indonesia":
                this.currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST40;
                break;
            case "Standard":
                this.currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST30;
                break;

        }
    }

    public static String getDeviceId(Context context) {
        // Returns the Android per-device ANDROID_ID from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setIPaddress(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());

        phoneIp = ip;
    }

    public String getPhoneIp() {
        return phoneIp;
    }

    @Override
    public void setSpeedTestLimit(SpeedTestLimit speedTestLimit) {
        // Copies a shared limit into the mobile enum constant of the same name.
        switch (speedTestLimit) {
            case ST20:
                currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST20;
                break;
            case ST30:
                currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST30;
                break;
            case ST40:
                currentSpeedTestLimitMobile = SpeedTestLimitMobile.ST40;
                break;
            case EXEMPTED:
                currentSpeedTestLimitMobile = SpeedTestLimitMobile.EXEMPTED;
                break;
        }
    }

    @Override
    public SpeedTestLimit getSpeedTestLimit() {
        // Reverse of setSpeedTestLimit; any constant not listed ends in IllegalArgumentException.
        switch (currentSpeedTestLimitMobile) {
            case ST20:
                return SpeedTestLimit.ST20;
            case ST30:
                return SpeedTestLimit.ST30;
            case ST40:
                return SpeedTestLimit.ST40;
            case EXEMPTED:
                return SpeedTestLimit.EXEMPTED;
                default:
                    throw new IllegalArgumentException("Unknown SpeedTestLimitMobile: " + currentSpeedTestLimitMobile);
        }
    }


    /**
     * Returns true only when the serial reported by the speed-control device belongs to a
     * discovered SPM-1000. The line config file is requested whether or not a match is found.
     */
    public boolean checkSerialSpt1000() {
        boolean isCorrect = false;
        UniDevFinder finder = UniDevFinder.getInstance();
        Map<String, Device_info> spm1000Map = new HashMap<>();
        for (Device_info device : finder.lista_urzadzen) {
            if (device.name.equals("SPM-1000")) {
                // Keyed by serial, so if two discovered units share a serial, the one seen later
                // replaces the earlier one.
                spm1000Map.put(device.getSerial(), device);
            }
        }
        //compare with serial from speedtest
        Device_info spm = spm1000Map.get(speedControlDeviceInfo.getSpeedControlDeviceSerialNumber());
        if (spm != null) isCorrect = true;
        if (isCorrect) {
            // A match also writes the serial into the report data held statically by KartaPojazdu.
            KartaPojazdu.utacSpmReportData.setTesterSerialNumber(spm.getSerial());
            Line currentLine = LineConfigurationManager.getInstance().currentLineConfiguration;
            //working with serial, check if in line config file, update ip if its different, or add to line config if its not exist
            Device devicee = null;
            if (currentLine != null) {
                devicee = currentLine.getDeviceByType("SPM-1000");
            }
            if (devicee != null) {
                // The in-memory line device and the database row are both updated, so the IP stays
                // the same in both places.
                if (!devicee.addressIP.equals(spm.getIp())) { //update ip because it differs from the found device
                    devicee.addressIP = spm.getIp();
                    Logika.getInstance().databaseAdapter.updateDeviceIp("SPM-1000", spm.getIp());
                }
            } else {
                // Argument order follows NewDeviceActivity: line id, type, IP, then description,
                // repeater IP, protocol, parameters, stage and model left empty, and finally the
                // serial.
                Logika.getInstance().databaseAdapter.addDevice(currentLine.idLine, spm.getName(), spm.getIp(), "", "", "", "", "", "", spm.getSerial());
            }
        }
        ServerConnectionHandler.getInstance().serverConnection.getLinieConfigFile(false);
        return isCorrect;
    }
}
