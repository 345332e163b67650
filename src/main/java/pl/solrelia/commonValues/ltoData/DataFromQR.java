/*
 * Holds the fifteen string fields read from a vehicle QR code and prints them as a labelled,
 * multi-line text. An instance comes from the no-argument constructor (all fields null), from the
 * full constructor, or from getEmpty (all fields empty strings). Lombok's @Data adds setters,
 * equals and hashCode, but it skips the getters and toString written here, because methods with
 * those names already exist.
 */
package pl.solrelia.commonValues.ltoData;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataFromQR {
    /**
     * The fields have no access modifier, so classes in the same package can read and write them
     * directly without going through the setters.
     */
    String specVersion, engineNumber, daid, timestamp,vehicleMake, dauri, validFrom, validTo ;
    String colour , vin, numbers, plateNumber, mvFileNumber, letters, cid;

    /**
     * Every parameter is a String, so swapping two arguments still compiles and silently stores
     * values in the wrong fields; callers must follow this exact order.
     */
    public DataFromQR(String specVersion, String engineNumber, String daid, String timestamp, String vehicleMake,
            String dauri, String validFrom, String validTo, String colour, String vin, String numbers,
            String plateNumber, String mvFileNumber, String letters, String cid) {
        this.specVersion = specVersion;
        this.engineNumber = engineNumber;
        this.daid = daid;
        this.timestamp = timestamp;
        this.vehicleMake = vehicleMake;
        this.dauri = dauri;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.colour = colour;
        this.vin = vin;
        this.numbers = numbers;
        this.plateNumber = plateNumber;
        this.mvFileNumber = mvFileNumber;
        this.letters = letters;
        this.cid = cid;
    }
    
    public String getSpecVersion() {
        return this.specVersion;
    }

    public String getEngineNumber() {
        return this.engineNumber;
    }

    public String getDaid() {
        return this.daid;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getVehicleMake() {
        return this.vehicleMake;
    }

    public String getDauri() {
        return this.dauri;
    }

    public String getValidFrom() {
        return this.validFrom;
    }

    public String getValidTo() {
        return this.validTo;
    }

    public String getColour() {
        return this.colour;
    }

    public String getVin() {
        return this.vin;
    }

    public String getNumbers() {
        return this.numbers;
    }

    public String getPlateNumber() {
        return this.plateNumber;
    }

    public String getMvFileNumber() {
        return this.mvFileNumber;
    }

    public String getLetters() {
        return this.letters;
    }

    public String getCid() {
        return this.cid;
    }

    /**
     * Filling every field with an empty string instead of null makes toString print blank values
     * after each label rather than the word "null".
     */
    public static DataFromQR getEmpty(){
        return new DataFromQR("","","","","","","","","","","","","","","");
    }

    @Override
    public String toString(){
        // The plate number comes first without a newline; each later label starts with a newline
        // and a space. Any null field is printed as "null".
        String res ="Plate Number: "+this.plateNumber+
                    "\n Specification Version: "+this.specVersion+ "\n Engine Number: "+ this.engineNumber
                    +"\n DAID: "+ this.daid +"\n Timestamp: "+ this.timestamp +"\n Vehicle Make: "+this.vehicleMake
                    +"\n DAURI: "+this.dauri+"\n Valid From: "+ this.validFrom+"\n Valid To: "+
                    this.validTo+"\n Colour: "+ this.colour +"\n VIN: "+ this.vin+"\n Numbers: "+
                    this.numbers+"\n mv File Number: "+this.mvFileNumber+ "\n letters: "+ this.letters +
                    "\n CID: "+this.cid;
        return res;
    }
}
