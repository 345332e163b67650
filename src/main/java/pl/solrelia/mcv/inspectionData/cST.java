/*
 * Speed test result, read by KartaPojazdu.Czy_byl_pomiar_ST through isByloBadanie. It has two
 * constructors: the no-argument one, which KartaPojazdu.Zerowanie uses, and one that sets all
 * thirteen fields at once. The fields are public as well as exposed through getters, so code can
 * write them directly.
 */
package pl.solrelia.mcv.inspectionData;

public class cST {
    public boolean byloBadanie;
    public boolean exempted;
    public String averageResult;
    public String setSpeed;
    public String testCounter;
    public String classOfVehicle;
    public String sourceOfVehicleInfo;
    public String chronoADuration;
    public String chronoBDuration;
    public String reasonForStopping;
    public String maxCorrecresSpeed;
    public String retainedSpeed;
    public String controlResult;

    /**
     * Only four fields are set here, and the nine other string fields stay null, so their getters
     * return null until those fields are assigned.
     */
    public cST() {
        byloBadanie = false;
        exempted = false;
        averageResult = "";
        setSpeed = "";
    }

    /**
     * The class has getters only and no setters, so any change goes through the public fields.
     */
    public boolean isByloBadanie() {
        return byloBadanie;
    }

    public boolean isExempted() {
        return exempted;
    }

    public String getAverageResult() {
        return averageResult;
    }

    public String getSetSpeed() {
        return setSpeed;
    }

    public String getTestCounter() {
        return testCounter;
    }

    public String getClassOfVehicle() {
        return classOfVehicle;
    }

    public String getSourceOfVehicleInfo() {
        return sourceOfVehicleInfo;
    }

    public String getChronoADuration() {
        return chronoADuration;
    }

    public String getChronoBDuration() {
        return chronoBDuration;
    }

    public String getReasonForStopping() {
        return reasonForStopping;
    }

    public String getMaxCorrecresSpeed() {
        return maxCorrecresSpeed;
    }

    public String getRetainedSpeed() {
        return retainedSpeed;
    }

    public String getControlResult() {
        return controlResult;
    }

    /**
     * Stores each argument as given, including nulls, with no checks. The parameter order is the
     * two flags first, then eleven strings.
     */
    public cST(boolean byloBadanie, boolean exempted, String averageResult, String setSpeed, String testCounter, String classOfVehicle, String sourceOfVehicleInfo, String chronoADuration, String chronoBDuration, String reasonForStopping, String maxCorrecresSpeed, String retainedSpeed, String controlResult) {
        this.byloBadanie = byloBadanie;
        this.exempted = exempted;
        this.averageResult = averageResult;
        this.setSpeed = setSpeed;
        this.testCounter = testCounter;
        this.classOfVehicle = classOfVehicle;
        this.sourceOfVehicleInfo = sourceOfVehicleInfo;
        this.chronoADuration = chronoADuration;
        this.chronoBDuration = chronoBDuration;
        this.reasonForStopping = reasonForStopping;
        this.maxCorrecresSpeed = maxCorrecresSpeed;
        this.retainedSpeed = retainedSpeed;
        this.controlResult = controlResult;
    }
}
