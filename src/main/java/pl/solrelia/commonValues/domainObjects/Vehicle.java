/*
 * Plain mutable data holder for one vehicle, grouping identifiers, registration and technical
 * attributes and owner contact details, with no behavior of its own.
 */
package pl.solrelia.commonValues.domainObjects;

import java.sql.Date;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below.
 */
@Data
public class Vehicle {

    private int id;
    private int typeId;
    private String color;
    private String plateNumber;
    private String vin;
    private String motorNumber;
    /**
     * The JDBC date-only type java.sql.Date is used rather than java.util.Date.
     */
    private Date firstRegistrationDate;
    private String make;
    private String model;
    private int modelYear;
    private String category;
    private String destination;
    private int bodyType;
    private int axleNumber;
    private int exhaustNumber;
    private double curbWeight;
    private int fuelType;
    private double dmc;
    private String fileNumber;
    private String classification;
    private String denomination;
    private String ownerEmail;;
    private String ownerMobile;
    private String ownerName;
    private String ownerAddress;

}
