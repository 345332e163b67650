package pl.solrelia.mcv.inspectionData;

import lombok.Data;

@Data
public class OtcCertSpeedBoudle {

    private double baseSpeed;
    private OtcCalculatedSpeedForClass class1I;    // class I
    private OtcCalculatedSpeedForClass class2I;    // class II
    private OtcCalculatedSpeedForClass class3I;    // class III
    private OtcCalculatedSpeedForClass class4I;    // class IV

    private OtcCalculatedSpeedForClass class1;    // class I
    private OtcCalculatedSpeedForClass class2;    // class II
    private OtcCalculatedSpeedForClass class3;    // class III
    private OtcCalculatedSpeedForClass class4;    // class IV


    /**
     * These default to false until they are set.
     */
    private boolean class1OK;    // class I
    private boolean class2OK;    // class II
    private boolean class3OK;    // class III
    private boolean class4OK;    // class IV


    public OtcCertSpeedBoudle() {
        class1I = new OtcCalculatedSpeedForClass();
        class2I = new OtcCalculatedSpeedForClass();
        class3I = new OtcCalculatedSpeedForClass();
        class4I = new OtcCalculatedSpeedForClass();
        class1 = new OtcCalculatedSpeedForClass();
        class2 = new OtcCalculatedSpeedForClass();
        class3 = new OtcCalculatedSpeedForClass();
        class4 = new OtcCalculatedSpeedForClass();
    }

    @Override
    public String toString() {
        // Nests each result's own toString output, so the whole bundle prints as one line.
        return "OtcCertSpeedBoudle(" +
                "baseSpeed=" + baseSpeed +
                ", class1I=" + class1I +
                ", class2I=" + class2I +
                ", class3I=" + class3I +
                ", class4I=" + class4I +
                ", class1=" + class1 +
                ", class2=" + class2 +
                ", class3=" + class3 +
                ", class4=" + class4 +
                ", class1OK=" + class1OK +
                ", class2OK=" + class2OK +
                ", class3OK=" + class3OK +
                ", class4OK=" + class4OK +
                ")";
    }
}
