/*
 * Holds one parsed record of key=value text as strings, plus the results of the checks run on it.
 * The setters are package-private, so records are filled by classes in this package such as
 * CIReader.processData, while callers elsewhere get read-only access through the public getters.
 * No field is converted or validated here; the boolean flags only report what CIReader decided.
 */
package pl.solrelia.commonTools.OTCLan;

public class CIData {
    /**
     * Filled from key C001; the fields below it map in order to keys C002 through C012 in
     * CIReader.readLine.
     */
    private String plate;
    private String registrationDate;
    private String fuelType;
    private String powerSupply;
    private String catalyst;
    private String make;
    private String model;
    private String type;
    private String gvrw;
    private String numberOfSeats;
    private String category;
    /**
     * Set from C012; CIReader.verifyC012 passes only when this is non-null.
     */
    private String time;
    /**
     * CIReader.readLine has no key for this field or for those down to soundLevel, so they stay
     * null in records built by processData.
     */
    private String dieselOpacityLimit;
    private String internationalCategory;
    private String engineDisplacement;
    private String curbWeight;
    private String environmentalClass;
    private String engineSpeed;
    private String obdPresence;
    private String obfcmDataCollectionAgreement;
    private String vehicleTypeForEOBD;
    private String soundLevel;
    /**
     * Set from C023; CIReader.verifyClass accepts only the exact strings "1" to "4", or null when
     * the line is absent.
     */
    private String vehicleClassForSpeedControl;

    /**
     * Value of the EMPREINTE line, compared by CIReader.verifyFingerprint with SHA1Tools.encrypt
     * of the text up to and including the EMPREINTE= marker.
     */
    private String fingerprint;
    /**
     * CIReader sets this to the conjunction of the three flags below, each of which it computes
     * separately.
     */
    private boolean correct;
    private boolean fingerprintCorrect;
    private boolean classCorrect;
    /**
     * True when a C012 value was present, that is, when time is non-null.
     */
    private boolean c012Correct;

    /**
     * Each setter stores its argument unchanged, so null is accepted and a repeated call simply
     * overwrites the field.
     */
    void setC012Correct(boolean c012Correct) {
        this.c012Correct = c012Correct;
    }

    void setCatalyst(String catalyst) {
        this.catalyst = catalyst;
    }

    void setCategory(String category) {
        this.category = category;
    }

    void setClassCorrect(boolean classCorrect) {
        this.classCorrect = classCorrect;
    }

    void setCorrect(boolean correct) {
        this.correct = correct;
    }

    void setCurbWeight(String curbWeight) {
        this.curbWeight = curbWeight;
    }

    void setDieselOpacityLimit(String dieselOpacityLimit) {
        this.dieselOpacityLimit = dieselOpacityLimit;
    }

    void setEngineDisplacement(String engineDisplacement) {
        this.engineDisplacement = engineDisplacement;
    }

    void setEngineSpeed(String engineSpeed) {
        this.engineSpeed = engineSpeed;
    }

    void setEnvironmentalClass(String environmentalClass) {
        this.environmentalClass = environmentalClass;
    }

    void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    void setFingerprintCorrect(boolean fingerprintCorrect) {
        this.fingerprintCorrect = fingerprintCorrect;
    }

    void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    void setGvrw(String gvrw) {
        this.gvrw = gvrw;
    }

    void setInternationalCategory(String internationalCategory) {
        this.internationalCategory = internationalCategory;
    }

    void setMake(String make) {
        this.make = make;
    }

    void setModel(String model) {
        this.model = model;
    }

    void setNumberOfSeats(String numberOfSeats) {
        this.numberOfSeats = numberOfSeats;
    }

    void setObdPresence(String obdPresence) {
        this.obdPresence = obdPresence;
    }

    void setObfcmDataCollectionAgreement(String obfcmDataCollectionAgreement) {
        this.obfcmDataCollectionAgreement = obfcmDataCollectionAgreement;
    }

    void setPlate(String plate) {
        this.plate = plate;
    }

    void setPowerSupply(String powerSupply) {
        this.powerSupply = powerSupply;
    }

    void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    void setSoundLevel(String soundLevel) {
        this.soundLevel = soundLevel;
    }

    void setTime(String time) {
        this.time = time;
    }

    void setType(String type) {
        this.type = type;
    }

    void setVehicleClassForSpeedControl(String vehicleClassForSpeedControl) {
        this.vehicleClassForSpeedControl = vehicleClassForSpeedControl;
    }

    void setVehicleTypeForEOBD(String vehicleTypeForEOBD) {
        this.vehicleTypeForEOBD = vehicleTypeForEOBD;
    }

    /**
     * Getters return the stored strings as they are; fields with no matching input line read null.
     */
    public String getPlate() {
        return plate;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getPowerSupply() {
        return powerSupply;
    }

    public String getCatalyst() {
        return catalyst;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getType() {
        return type;
    }

    public String getGvrw() {
        return gvrw;
    }

    public String getNumberOfSeats() {
        return numberOfSeats;
    }

    public String getCategory() {
        return category;
    }

    public String getTime() {
        return time;
    }

    public String getDieselOpacityLimit() {
        return dieselOpacityLimit;
    }

    public String getInternationalCategory() {
        return internationalCategory;
    }

    public String getEngineDisplacement() {
        return engineDisplacement;
    }

    public String getCurbWeight() {
        return curbWeight;
    }

    public String getEnvironmentalClass() {
        return environmentalClass;
    }

    public String getEngineSpeed() {
        return engineSpeed;
    }

    public String getObdPresence() {
        return obdPresence;
    }

    public String getObfcmDataCollectionAgreement() {
        return obfcmDataCollectionAgreement;
    }

    public String getVehicleTypeForEOBD() {
        return vehicleTypeForEOBD;
    }

    public String getSoundLevel() {
        return soundLevel;
    }

    public String getVehicleClassForSpeedControl() {
        return vehicleClassForSpeedControl;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isFingerprintCorrect() {
        return fingerprintCorrect;
    }

    public boolean isClassCorrect() {
        return classCorrect;
    }

    public boolean isC012Correct() {
        return c012Correct;
    }

    @Override
    public String toString() {
        // Prints only the first twelve fields, with the numberOfSeats value under the label
        // counter; the flags, fingerprint and remaining fields are omitted.
        return "CIData{" +
                "plate='" + plate + '\'' +
                ", registrationDate='" + registrationDate + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", powerSupply='" + powerSupply + '\'' +
                ", catalyst='" + catalyst + '\'' +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", type='" + type + '\'' +
                ", gvrw='" + gvrw + '\'' +
                ", counter='" + numberOfSeats + '\'' +
                ", category='" + category + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
