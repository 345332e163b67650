/*
 * Pairs a base64-encoded photo string and a description with an integer checkId, plus
 * Lombok-generated accessors.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

@Data
public class Photo {
    int checkId;
    String base64Photo;
    String description;

    public Photo(int checkId, String base64Photo, String description) {
        this.checkId = checkId;
        this.base64Photo = base64Photo;
        this.description = description;
    }
}
