/*
 * Holds the figures and pass/fail flags of one speed test report as a mutable bean: a diameter
 * with its flag, a tolerance, three measurement points (25, 55 and 70), a bundle object, several
 * inspection check flags, a device serial number and a calibration result. Callers fill it through
 * setters in any order and read it back through getters. The class computes nothing itself, so
 * every ok flag and calculated value holds whatever a caller stored. equals, hashCode and toString
 * each walk the full field set, so two instances match only when every stored value matches.
 */
package pl.solrelia.mcv.reportData;

import pl.solrelia.mcv.inspectionData.OtcCertSpeedBoudle;

public class UtacCertificateSpeedTestData {
    /**
     * volatile makes a write from one thread visible to reads on other threads; only this field
     * and diameterOk carry it, so the other fields get no such visibility guarantee when one
     * instance is shared across threads.
     */
    volatile double diameter;
    volatile boolean diameterOk = false;
    /**
     * Defaults to 0.5 and is only stored, compared and printed; nothing in this class checks any
     * diff against it, so changing it never changes an ok flag.
     */
    double speedCriteria = 0.5;

    /**
     * First of three parallel groups with identical fields for the 25, 55 and 70 points; every
     * value starts at 0.0 and every flag at false, so a point that was never filled reads as zero
     * with a false flag and still takes part in equals and hashCode.
     */
    double speed25 = 0.0;
    double rpm25 = 0.0;
    double diff25 = 0.0;
    double calculated25 = 0.0;
    boolean speed25ok = false;

    double speed55 = 0.0;
    double rpm55 = 0.0;
    double diff55 = 0.0;
    double calculated55 = 0.0;
    boolean speed55ok = false;

    double speed70 = 0.0;
    double rpm70 = 0.0;
    double diff70 = 0.0;
    double calculated70 = 0.0;
    boolean speed70ok = false;

    /**
     * The only reference-typed fields are this one and deviceSerialNumber; both start as null, and
     * equals and hashCode handle null explicitly, so leaving them unset is allowed.
     */
    OtcCertSpeedBoudle otcCertSpeedBoudle;
    boolean calculationCorrect;
    boolean visualCheck;
    boolean deviceOperationL1e;
    boolean dataTransmissionOTC;

    boolean printingResults;
    boolean resistanceRotation;
    boolean speedSensorInstallation;

    String deviceSerialNumber;
    boolean calibrationPass;

    /**
     * Produces an instance holding the defaults above; neither the constructor nor any setter
     * validates its argument, so range checks such as a negative diameter or NaN speed must happen
     * in callers.
     */
    public UtacCertificateSpeedTestData() {
    }

    public void setCalculated25(double calculated25) {
        this.calculated25 = calculated25;
    }

    public void setCalculated55(double calculated55) {
        this.calculated55 = calculated55;
    }

    public void setCalculated70(double calculated70) {
        this.calculated70 = calculated70;
    }

    public void setCalculationCorrect(boolean calculationCorrect) {
        this.calculationCorrect = calculationCorrect;
    }

    public void setCalibrationPass(boolean calibrationPass) {
        this.calibrationPass = calibrationPass;
    }

    public void setDataTransmissionOTC(boolean dataTransmissionOTC) {
        this.dataTransmissionOTC = dataTransmissionOTC;
    }

    public void setDeviceOperationL1e(boolean deviceOperationL1e) {
        this.deviceOperationL1e = deviceOperationL1e;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    public void setDiameterOk(boolean diameterOk) {
        this.diameterOk = diameterOk;
    }

    public void setDiff25(double diff25) {
        this.diff25 = diff25;
    }

    public void setDiff55(double diff55) {
        this.diff55 = diff55;
    }

    public void setDiff70(double diff70) {
        this.diff70 = diff70;
    }

    /**
     * Stores the reference as given, so later changes made to that object show up through the
     * getter, equals, hashCode and toString of this instance.
     */
    public void setOtcCertSpeedBoudle(OtcCertSpeedBoudle otcCertSpeedBoudle) {
        this.otcCertSpeedBoudle = otcCertSpeedBoudle;
    }

    public void setPrintingResults(boolean printingResults) {
        this.printingResults = printingResults;
    }

    public void setResistanceRotation(boolean resistanceRotation) {
        this.resistanceRotation = resistanceRotation;
    }

    public void setRpm25(double rpm25) {
        this.rpm25 = rpm25;
    }

    public void setRpm55(double rpm55) {
        this.rpm55 = rpm55;
    }

    public void setRpm70(double rpm70) {
        this.rpm70 = rpm70;
    }

    public void setSpeed25(double speed25) {
        this.speed25 = speed25;
    }

    public void setSpeed25ok(boolean speed25ok) {
        this.speed25ok = speed25ok;
    }

    public void setSpeed55(double speed55) {
        this.speed55 = speed55;
    }

    public void setSpeed55ok(boolean speed55ok) {
        this.speed55ok = speed55ok;
    }

    public void setSpeed70(double speed70) {
        this.speed70 = speed70;
    }

    public void setSpeed70ok(boolean speed70ok) {
        this.speed70ok = speed70ok;
    }

    /**
     * Replacing the tolerance after the ok flags were set leaves those flags as they are, because
     * no flag is recomputed here.
     */
    public void setSpeedCriteria(double speedCriteria) {
        this.speedCriteria = speedCriteria;
    }

    public void setSpeedSensorInstallation(boolean speedSensorInstallation) {
        this.speedSensorInstallation = speedSensorInstallation;
    }

    public void setVisualCheck(boolean visualCheck) {
        this.visualCheck = visualCheck;
    }

    @Override
    public String toString() {
        // String concatenation calls toString on the bundle object, and a null bundle or null
        // serial number prints as the text null rather than throwing.
        return "UtacCertificateSpeedTestData(diameter=" + this.getDiameter() + ", diameterOk=" + this.isDiameterOk() + ", speedCriteria=" + this.getSpeedCriteria() + ", speed25=" + this.getSpeed25() + ", rpm25=" + this.getRpm25() + ", diff25=" + this.getDiff25() + ", calculated25=" + this.getCalculated25() + ", speed25ok=" + this.isSpeed25ok() + ", speed55=" + this.getSpeed55() + ", rpm55=" + this.getRpm55() + ", diff55=" + this.getDiff55() + ", calculated55=" + this.getCalculated55() + ", speed55ok=" + this.isSpeed55ok() + ", speed70=" + this.getSpeed70() + ", rpm70=" + this.getRpm70() + ", diff70=" + this.getDiff70() + ", calculated70=" + this.getCalculated70() + ", speed70ok=" + this.isSpeed70ok() + ", otcCertSpeedBoudle=" + this.getOtcCertSpeedBoudle() + ", calculationCorrect=" + this.isCalculationCorrect() + ", visualCheck=" + this.isVisualCheck() + ", deviceOperationL1e=" + this.isDeviceOperationL1e() + ", dataTransmissionOTC=" + this.isDataTransmissionOTC() + ", printingResults=" + this.isPrintingResults() + ", resistanceRotation=" + this.isResistanceRotation() + ", speedSensorInstallation=" + this.isSpeedSensorInstallation() + ", deviceSerialNumber=" + this.getDeviceSerialNumber() + ", calibrationPass=" + this.isCalibrationPass() + ")";
    }

    public double getDiameter() {
        return this.diameter;
    }

    public boolean isDiameterOk() {
        return this.diameterOk;
    }

    public double getSpeedCriteria() {
        return this.speedCriteria;
    }

    public double getSpeed25() {
        return this.speed25;
    }

    public double getRpm25() {
        return this.rpm25;
    }

    public double getDiff25() {
        return this.diff25;
    }

    public double getCalculated25() {
        return this.calculated25;
    }

    public boolean isSpeed25ok() {
        return this.speed25ok;
    }

    public double getSpeed55() {
        return this.speed55;
    }

    public double getRpm55() {
        return this.rpm55;
    }

    public double getDiff55() {
        return this.diff55;
    }

    public double getCalculated55() {
        return this.calculated55;
    }

    public boolean isSpeed55ok() {
        return this.speed55ok;
    }

    public double getSpeed70() {
        return this.speed70;
    }

    public double getRpm70() {
        return this.rpm70;
    }

    public double getDiff70() {
        return this.diff70;
    }

    public double getCalculated70() {
        return this.calculated70;
    }

    public boolean isSpeed70ok() {
        return this.speed70ok;
    }

    public OtcCertSpeedBoudle getOtcCertSpeedBoudle() {
        return this.otcCertSpeedBoudle;
    }

    public boolean isCalculationCorrect() {
        return this.calculationCorrect;
    }

    public boolean isVisualCheck() {
        return this.visualCheck;
    }

    public boolean isDeviceOperationL1e() {
        return this.deviceOperationL1e;
    }

    public boolean isDataTransmissionOTC() {
        return this.dataTransmissionOTC;
    }

    public boolean isPrintingResults() {
        return this.printingResults;
    }

    public boolean isResistanceRotation() {
        return this.resistanceRotation;
    }

    public boolean isSpeedSensorInstallation() {
        return this.speedSensorInstallation;
    }

    public String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public boolean isCalibrationPass() {
        return this.calibrationPass;
    }

    @Override
    public boolean equals(final Object o) {
        // Same reference is equal at once, which also skips all the field comparisons below.
        if (o == this) return true;
        if (!(o instanceof UtacCertificateSpeedTestData)) return false;
        final UtacCertificateSpeedTestData other = (UtacCertificateSpeedTestData) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to reject plain instances: then both base.equals(sub) and sub.equals(base)
        // return false.
        if (!other.canEqual((Object) this)) return false;
        // Double.compare orders values instead of using ==, so two NaN values count as equal while
        // 0.0 and -0.0 do not; for example a diameter of -0.0 against 0.0 makes this return false.
        if (Double.compare(this.getDiameter(), other.getDiameter()) != 0) return false;
        if (this.isDiameterOk() != other.isDiameterOk()) return false;
        if (Double.compare(this.getSpeedCriteria(), other.getSpeedCriteria()) != 0) return false;
        if (Double.compare(this.getSpeed25(), other.getSpeed25()) != 0) return false;
        if (Double.compare(this.getRpm25(), other.getRpm25()) != 0) return false;
        if (Double.compare(this.getDiff25(), other.getDiff25()) != 0) return false;
        if (Double.compare(this.getCalculated25(), other.getCalculated25()) != 0) return false;
        if (this.isSpeed25ok() != other.isSpeed25ok()) return false;
        if (Double.compare(this.getSpeed55(), other.getSpeed55()) != 0) return false;
        if (Double.compare(this.getRpm55(), other.getRpm55()) != 0) return false;
        if (Double.compare(this.getDiff55(), other.getDiff55()) != 0) return false;
        if (Double.compare(this.getCalculated55(), other.getCalculated55()) != 0) return false;
        if (this.isSpeed55ok() != other.isSpeed55ok()) return false;
        if (Double.compare(this.getSpeed70(), other.getSpeed70()) != 0) return false;
        if (Double.compare(this.getRpm70(), other.getRpm70()) != 0) return false;
        if (Double.compare(this.getDiff70(), other.getDiff70()) != 0) return false;
        if (Double.compare(this.getCalculated70(), other.getCalculated70()) != 0) return false;
        if (this.isSpeed70ok() != other.isSpeed70ok()) return false;
        if (this.isCalculationCorrect() != other.isCalculationCorrect()) return false;
        if (this.isVisualCheck() != other.isVisualCheck()) return false;
        if (this.isDeviceOperationL1e() != other.isDeviceOperationL1e()) return false;
        if (this.isDataTransmissionOTC() != other.isDataTransmissionOTC()) return false;
        if (this.isPrintingResults() != other.isPrintingResults()) return false;
        if (this.isResistanceRotation() != other.isResistanceRotation()) return false;
        if (this.isSpeedSensorInstallation() != other.isSpeedSensorInstallation()) return false;
        if (this.isCalibrationPass() != other.isCalibrationPass()) return false;
        // Reference fields are compared last; a null on one side matches only a null on the other,
        // otherwise the bundle's own equals decides.
        final Object this$otcCertSpeedBoudle = this.getOtcCertSpeedBoudle();
        final Object other$otcCertSpeedBoudle = other.getOtcCertSpeedBoudle();
        if (this$otcCertSpeedBoudle == null ? other$otcCertSpeedBoudle != null : !this$otcCertSpeedBoudle.equals(other$otcCertSpeedBoudle))
            return false;
        final Object this$deviceSerialNumber = this.getDeviceSerialNumber();
        final Object other$deviceSerialNumber = other.getDeviceSerialNumber();
        if (this$deviceSerialNumber == null ? other$deviceSerialNumber != null : !this$deviceSerialNumber.equals(other$deviceSerialNumber))
            return false;
        return true;
    }

    /**
     * Returning true for any instance of this type lets subclass instances compare equal to base
     * instances unless a subclass overrides this method.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof UtacCertificateSpeedTestData;
    }

    @Override
    public int hashCode() {
        // Folds every field into result by multiplying by 59 and adding, in the same order as
        // equals; from the defaults, diameter 0.0 has bits 0 so result becomes 1*59 + 0 = 59, then
        // diameterOk false adds 97 giving 59*59 + 97 = 3578.
        final int PRIME = 59;
        // int arithmetic overflows and wraps silently as more fields are folded in, which only
        // changes the hash value and never throws.
        int result = 1;
        final long $diameter = Double.doubleToLongBits(this.getDiameter());
        // The 64 bits of a double are folded to an int by XOR of the high and low 32-bit halves;
        // doubleToLongBits treats NaN and signed zero the same way Double.compare does, so
        // instances that are equal under equals get equal hashes.
        result = result * PRIME + (int) ($diameter >>> 32 ^ $diameter);
        // Each boolean adds one of two distinct primes, 79 for true and 97 for false, so a flipped
        // flag changes the hash.
        result = result * PRIME + (this.isDiameterOk() ? 79 : 97);
        final long $speedCriteria = Double.doubleToLongBits(this.getSpeedCriteria());
        result = result * PRIME + (int) ($speedCriteria >>> 32 ^ $speedCriteria);
        final long $speed25 = Double.doubleToLongBits(this.getSpeed25());
        result = result * PRIME + (int) ($speed25 >>> 32 ^ $speed25);
        final long $rpm25 = Double.doubleToLongBits(this.getRpm25());
        result = result * PRIME + (int) ($rpm25 >>> 32 ^ $rpm25);
        final long $diff25 = Double.doubleToLongBits(this.getDiff25());
        result = result * PRIME + (int) ($diff25 >>> 32 ^ $diff25);
        final long $calculated25 = Double.doubleToLongBits(this.getCalculated25());
        result = result * PRIME + (int) ($calculated25 >>> 32 ^ $calculated25);
        result = result * PRIME + (this.isSpeed25ok() ? 79 : 97);
        final long $speed55 = Double.doubleToLongBits(this.getSpeed55());
        result = result * PRIME + (int) ($speed55 >>> 32 ^ $speed55);
        final long $rpm55 = Double.doubleToLongBits(this.getRpm55());
        result = result * PRIME + (int) ($rpm55 >>> 32 ^ $rpm55);
        final long $diff55 = Double.doubleToLongBits(this.getDiff55());
        result = result * PRIME + (int) ($diff55 >>> 32 ^ $diff55);
        final long $calculated55 = Double.doubleToLongBits(this.getCalculated55());
        result = result * PRIME + (int) ($calculated55 >>> 32 ^ $calculated55);
        result = result * PRIME + (this.isSpeed55ok() ? 79 : 97);
        final long $speed70 = Double.doubleToLongBits(this.getSpeed70());
        result = result * PRIME + (int) ($speed70 >>> 32 ^ $speed70);
        final long $rpm70 = Double.doubleToLongBits(this.getRpm70());
        result = result * PRIME + (int) ($rpm70 >>> 32 ^ $rpm70);
        final long $diff70 = Double.doubleToLongBits(this.getDiff70());
        result = result * PRIME + (int) ($diff70 >>> 32 ^ $diff70);
        final long $calculated70 = Double.doubleToLongBits(this.getCalculated70());
        result = result * PRIME + (int) ($calculated70 >>> 32 ^ $calculated70);
        result = result * PRIME + (this.isSpeed70ok() ? 79 : 97);
        result = result * PRIME + (this.isCalculationCorrect() ? 79 : 97);
        result = result * PRIME + (this.isVisualCheck() ? 79 : 97);
        result = result * PRIME + (this.isDeviceOperationL1e() ? 79 : 97);
        result = result * PRIME + (this.isDataTransmissionOTC() ? 79 : 97);
        result = result * PRIME + (this.isPrintingResults() ? 79 : 97);
        result = result * PRIME + (this.isResistanceRotation() ? 79 : 97);
        result = result * PRIME + (this.isSpeedSensorInstallation() ? 79 : 97);
        result = result * PRIME + (this.isCalibrationPass() ? 79 : 97);
        final Object $otcCertSpeedBoudle = this.getOtcCertSpeedBoudle();
        // A null reference adds the fixed 43, matching equals where null equals only null;
        // otherwise the bundle's own hashCode is used, so that class's equals and hashCode must
        // agree with each other for this method to stay consistent with equals.
        result = result * PRIME + ($otcCertSpeedBoudle == null ? 43 : $otcCertSpeedBoudle.hashCode());
        final Object $deviceSerialNumber = this.getDeviceSerialNumber();
        result = result * PRIME + ($deviceSerialNumber == null ? 43 : $deviceSerialNumber.hashCode());
        return result;
    }
}
