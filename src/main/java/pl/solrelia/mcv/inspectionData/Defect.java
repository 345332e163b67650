/*
 * Defect entry whose fields are mapped to JSON keys by Gson @SerializedName. The axle key fills
 * axleString as text, and parseAxleInt derives axleInt from it.
 */
package pl.solrelia.mcv.inspectionData;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Defect {
    @SerializedName("nameFr")
    final String nameFr;
    @SerializedName("nameAr")
    final String nameAr;
    @SerializedName("code")
    final String code;
    @SerializedName("eval")
    final String eval;
    @SerializedName("comment")
    final String comment;
    @SerializedName("position")
    final String position;
    @SerializedName("axle")
    final String axleString;
    int axleInt;
    @SerializedName("status")
    final int status;

    /**
     * Null or non-numeric text gives 0. For example, "2" becomes 2 and "A" becomes 0.
     */
    public void parseAxleInt() {
        try {
            axleInt = Integer.parseInt(axleString);
        } catch (NumberFormatException e) {
            axleInt = 0;
        }
    }
}
