/*
 * Carries one vehicle record as a Lombok data object with generated getters, setters, equals,
 * hashCode and toString. Because a constructor is declared, Java adds no no-argument one, so each
 * instance is built with all 23 values in the order of the fields.
 */
package pl.solrelia.mcv.reportData;

import java.util.Date;

import lombok.Data;

@Data
public class VehicleData
{
    private int vId;
    private int typeId;
    private double dmc;
    private String plate;
    private String vin;
    private String brand;
    private String model;
    private int fuelType;
    private String vehicleType;
    private String category;
    private double gvw;
    private int axisCount;
    private int odometer;
    private int exhaustCount;
    private String color;
    /**
     * The Date is mutable and is stored and returned as the same reference, so a later change made
     * through it shows in this object and in its equals and hashCode.
     */
    private Date firstRegDate;
    private boolean awd;
    private String ownerEmail;
    private String ownerMobile;
    private String ownerName;
    private String ownerAddress;
    private String fileNumber;
    private String fuelTypes;

    /**
     * Copies each argument straight into its field without checks, so a null string or a null date
     * stays null.
     */
    public VehicleData(int vId, int typeId, double dmc, String plate, String vin,
            String brand, String model, int fuelType, String vehicleType, String category,
            double gvw, int axisCount, int odometer, int exhaustCount, String color,
            Date firstRegDate, boolean awd, String ownerEmail, String ownerMobile,
            String ownerName, String ownerAddress, String fileNumber, String fuelTypes)
    {
        this.vId = vId;
        this.typeId = typeId;
        this.dmc = dmc;
        this.plate = plate;
        this.vin = vin;
        this.brand = brand;
        this.model = model;
        this.fuelType = fuelType;
        this.vehicleType = vehicleType;
        this.category = category;
        this.gvw = gvw;
        this.axisCount = axisCount;
        this.odometer = odometer;
        this.exhaustCount = exhaustCount;
        this.color = color;
        this.firstRegDate = firstRegDate;
        this.awd = awd;
        this.ownerEmail = ownerEmail;
        this.ownerMobile = ownerMobile;
        this.ownerName = ownerName;
        this.ownerAddress = ownerAddress;
        this.fileNumber = fileNumber;
        this.fuelTypes = fuelTypes;
    }
}
