/*
 * Holds package-private string and boolean fields that Lombok's @Data exposes through generated
 * getters, setters, equals, hashCode and toString; strings start empty and flags start false.
 */
package pl.solrelia.mcv.repetytorValues;

import lombok.Data;

@Data
public class UTAC_SP_SERV_rep {
    String actualSpeed = "";
    boolean stable = false;
    String diff25 = "";
    boolean diff25ok = false;
    String diff55 = "";
    boolean diff55ok = false;
    String diff70 = "";
    boolean diff70ok = false;

    String baseSpeed = "";
    String roundedSpeed = "";

    String correctedSpeed1 = "";
    String correctedRoundedSpeed1 = "";
    String retenueSpeed1 = "";
    String retenueRoundedSpeed1 = "";

    String correctedSpeed2 = "";
    String correctedRoundedSpeed2 = "";
    String retenueSpeed2 = "";
    String retenueRoundedSpeed2 = "";

    String correctedSpeed3 = "";
    String correctedRoundedSpeed3 = "";
    String retenueSpeed3 = "";
    String retenueRoundedSpeed3 = "";

    String correctedSpeed4 = "";
    String correctedRoundedSpeed4 = "";
    String retenueSpeed4 = "";
    String retenueRoundedSpeed4 = "";

    boolean verified = false;
    boolean pass = false;
}
