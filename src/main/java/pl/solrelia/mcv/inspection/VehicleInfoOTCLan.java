/*
 * Extends the base vehicle record with extra text fields, all private and reached through
 * Lombok-generated accessors. All inherited public fields and their defaults still apply.
 */
package pl.solrelia.mcv.inspection;

import lombok.Data;

@Data
public class VehicleInfoOTCLan extends VehicleInfo {
    /**
     * Every added field is a String left null until set, even values that look numeric, such as
     * seat count or engine displacement.
     */
    private String fuelType;
    private String powerSupply;
    private String catalyst;
    private String type;
    private String numberOfSeats;
    private String category;
    private String time;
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
    private String vehicleClassForSpeedControl;
    private String fingerprint;
}
