/*
 * Holds one speed test report as a Lombok data object; code outside the package reaches its
 * package-private fields only through the generated getters and setters.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class UtacSpmReportData
{
    String testerMake;
    String testerModel;
    String testerSerialNumber;
    String testerSoftwareVersion;
    String Plate;
    String cdcVersion;
    /**
     * The fields from here to testResult are volatile, so a value set by one thread is seen by the
     * next read in another without locking.
     */
    volatile String testStartAt;
    volatile String testEndAt;
    volatile String CorrectedSpeed;
    volatile String RetenueSpeed;
    volatile String VehicleClass;
    volatile String testTime;
    volatile String testResult;

    boolean sensorError;
    boolean tryToSaveOTC;
    boolean otcSaveingSucces;


    public UtacSpmReportData()
    {
        testerMake = "ACME";
        testerModel = "SPM-1000";
        testerSerialNumber = "";
        testerSoftwareVersion = "1.0.0";
        Plate = "";
        cdcVersion = "CDC 10 B 20/05/2025";
        testStartAt = "";
        testEndAt = "";
        CorrectedSpeed = "";
        RetenueSpeed = "";
        VehicleClass = "Not Set Yet";
        testTime = "";
        testResult = "";

        sensorError = false;
        tryToSaveOTC = false;
        otcSaveingSucces = false;
    }
}
