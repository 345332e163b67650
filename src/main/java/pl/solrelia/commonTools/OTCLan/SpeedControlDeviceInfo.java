/*
 * Holds, as plain strings, the data that SpeedControlResultWriter writes into the [IDENTIFICATION]
 * section of the result file. The thirteen-argument constructor takes its parameters in the CM01
 * to CM13 output order, not in field order, so callers must keep that sequence. The no-argument
 * constructor fills the equipment and certificate fields with fixed values and leaves the per-test
 * fields null until their setters are called. The two hosting-equipment fields have no setters, so
 * only the constructors set them.
 */
package pl.solrelia.commonTools.OTCLan;

public class SpeedControlDeviceInfo {

    /**
     * The fields from here to the hosting certificate are the ones the no-argument constructor
     * presets.
     */
    private String equipmentBrand;
    private String equipmentModelType;
    private String qualificationCertificateNumber;
    private String firmwareVersion;
    private String versionOfSCdeviceSpecification;
    private String otcLanQualificationCetificateNumber;
    private String hostingEquipmentBrand;
    private String otcLanCertificateOfHostingEquipment;


    /**
     * Null or empty values among these are left out of the written file, not written blank.
     */
    private String speedControlDeviceSerialNumber;
    /**
     * Must be null or ISO local date-time text such as 2024-03-05T10:00:00, which the writer
     * reformats to 05032024; other text makes the writer throw a DateTimeParseException.
     */
    private String dateOfLastCalibration;
    private String vehicleRegistrationNumber;
    /**
     * Written exactly as given under CM09, with no date formatting; the end time goes out the same
     * way under CM10.
     */
    private String startDateTimeOfTest;
    private String endDateTimeOfTest;

    /**
     * Parameter order follows the output keys: brand CM01, model CM02, qualification certificate
     * CM03, serial number CM04, firmware CM05, calibration date CM06, specification version CM07,
     * registration CM08, test start CM09, test end CM10, LAN certificate CM11, hosting brand CM12,
     * hosting certificate CM13.
     */
    public SpeedControlDeviceInfo(String equipmentBrand, String equipmentModelType, String qualificationCertificateNumber, String speedControlDeviceSerialNumber, String firmwareVersion, String dateOfLastCalibration, String versionOfSCdeviceSpecification, String vehicleRegistrationNumber, String startDateTimeOfTest, String endDateTimeOfTest, String otcLanQualificationCetificateNumber, String hostingEquipmentBrand, String otcLanCertificateOfHostingEquipment) {
        this.equipmentBrand = equipmentBrand;
        this.equipmentModelType = equipmentModelType;
        this.qualificationCertificateNumber = qualificationCertificateNumber;
        this.speedControlDeviceSerialNumber = speedControlDeviceSerialNumber;
        this.firmwareVersion = firmwareVersion;
        this.dateOfLastCalibration = dateOfLastCalibration;
        this.versionOfSCdeviceSpecification = versionOfSCdeviceSpecification;
        this.vehicleRegistrationNumber = vehicleRegistrationNumber;
        this.startDateTimeOfTest = startDateTimeOfTest;
        this.endDateTimeOfTest = endDateTimeOfTest;
        this.otcLanQualificationCetificateNumber = otcLanQualificationCetificateNumber;
        this.hostingEquipmentBrand = hostingEquipmentBrand;
        this.otcLanCertificateOfHostingEquipment = otcLanCertificateOfHostingEquipment;
    }

    /**
     * Serial number, calibration date, registration, and test start and end stay null here, so a
     * file written before their setters run omits CM04, CM06, CM08, CM09 and CM10.
     */
    public SpeedControlDeviceInfo() {
        this.equipmentBrand = "EXAMPLE SP. Z O.O.";
        this.equipmentModelType = "SPM-1000";
        this.qualificationCertificateNumber = "CEL-25-004";
        this.firmwareVersion = "3.1 LAN5.01";
        this.versionOfSCdeviceSpecification = "CEL02";
        this.otcLanQualificationCetificateNumber = "25/LAN/ECE/0232";
        this.hostingEquipmentBrand = "N/A AUTONOME";
        this.otcLanCertificateOfHostingEquipment = "N/A AUTONOME";
    }


    public void setEquipmentBrand(String equipmentBrand) {
        this.equipmentBrand = equipmentBrand;
    }

    public String getEquipmentBrand() {
        return equipmentBrand;
    }

    public void setEquipmentModelType(String equipmentModelType) {
        this.equipmentModelType = equipmentModelType;
    }

    public String getEquipmentModelType() {
        return equipmentModelType;
    }

    public void setQualificationCertificateNumber(String qualificationCertificateNumber) {
        this.qualificationCertificateNumber = qualificationCertificateNumber;
    }

    public String getQualificationCertificateNumber() {
        return qualificationCertificateNumber;
    }

    public void setSpeedControlDeviceSerialNumber(String speedControlDeviceSerialNumber) {
        this.speedControlDeviceSerialNumber = speedControlDeviceSerialNumber;
    }

    public String getSpeedControlDeviceSerialNumber() {
        return speedControlDeviceSerialNumber;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setDateOfLastCalibration(String dateOfLastCalibration) {
        this.dateOfLastCalibration = dateOfLastCalibration;
    }

    public String getDateOfLastCalibration() {
        return dateOfLastCalibration;
    }

    public void setVersionOfSCdeviceSpecification(String versionOfSCdeviceSpecification) {
        this.versionOfSCdeviceSpecification = versionOfSCdeviceSpecification;
    }

    public String getVersionOfSCdeviceSpecification() {
        return versionOfSCdeviceSpecification;
    }

    public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
        this.vehicleRegistrationNumber = vehicleRegistrationNumber;
    }

    public String getVehicleRegistrationNumber() {
        return vehicleRegistrationNumber;
    }

    public void setStartDateTimeOfTest(String startDateTimeOfTest) {
        this.startDateTimeOfTest = startDateTimeOfTest;
    }

    public String getStartDateTimeOfTest() {
        return startDateTimeOfTest;
    }

    public void setEndDateTimeOfTest(String endDateTimeOfTest) {
        this.endDateTimeOfTest = endDateTimeOfTest;
    }

    public String getEndDateTimeOfTest() {
        return endDateTimeOfTest;
    }

    public void setOtcLanQualificationCetificateNumber(String otcLanQualificationCetificateNumber) {
        this.otcLanQualificationCetificateNumber = otcLanQualificationCetificateNumber;
    }

    public String getOtcLanQualificationCetificateNumber() {
        return otcLanQualificationCetificateNumber;
    }

    /**
     * Read-only: changing the hosting values needs the full constructor.
     */
    public String getHostingEquipmentBrand() {
        return hostingEquipmentBrand;
    }

    public String getOtcLanCertificateOfHostingEquipment() {
        return otcLanCertificateOfHostingEquipment;
    }
}
