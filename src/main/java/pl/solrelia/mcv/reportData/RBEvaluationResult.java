/*
 * Holds one evaluation result: measured and calculated brake-force coefficients, the difference,
 * resistance and ovality maxima with their criteria, the pass flags and an overall verdict. Lombok
 * @Data adds getters, setters, equals, hashCode and toString. The single constructor fills every
 * field as given and derives nothing.
 */
package pl.solrelia.mcv.reportData;

import lombok.Data;

/**
 * Lombok generates no no-argument constructor when an explicit constructor exists, so every
 * instance must be built through the full constructor below.
 */
@Data
public class RBEvaluationResult {
    // efficiency results
    private int RBEvaluationResultId;
    private double brakeForceCoefficientMeasured;
    private double brakeForceCoefficientCalculated;
    private double brakeForceCoefficientCriteria;
    private double minEfficiency;
    /**
     * passEfficiency is stored as passed in; nothing here compares minEfficiency or the measured
     * and calculated coefficients against brakeForceCoefficientCriteria.
     */
    private boolean passEfficiency;

    // difference results
    private double maxDifference;
    private double differenceCriteria;
    private boolean passDifference;

    // resistance results
    private double maxResistance;
    private boolean passResistance;

    // ovality results
    private double maxOvality;
    private double ovalityCriteria;
    private boolean passOvality;

    // brake force and mass evaluation results
    private double brakeForceSumMeasured;
    private double brakeForceSumCalculated;
    /**
     * Lombok names getters for boolean fields with an "is" prefix, so these fields are read
     * through isOcena_min_WSH_zmierzony and isOcena_min_WSH_obliczony.
     */
    private boolean Ocena_min_WSH_zmierzony;
    private boolean Ocena_min_WSH_obliczony;
    private double Masa_do_obliczen;
    private double w_k_tylnego;
    private double w_obu_kol;
    private double w_k_wszystkich;

    // overall result
    private boolean overallResult;

    /**
     * Arguments are positional and many share the types double or boolean, so swapping two of them
     * still compiles; the order follows the field declarations.
     */
    public RBEvaluationResult(int RBEvaluationResultId, double brakeForceCoefficientMeasured, double brakeForceCoefficientCalculated,
                              double brakeForceCoefficientCriteria, double minEfficiency, boolean passEfficiency,
                              double maxDifference, double differenceCriteria, boolean passDifference,
                              double maxResistance, boolean passResistance, double maxOvality, double ovalityCriteria,
                              boolean passOvality, double brakeForceSumMeasured, double brakeForceSumCalculated,
                              boolean ocena_min_WSH_zmierzony, boolean ocena_min_WSH_obliczony,
                              double masa_do_obliczen, double w_k_tylnego, double w_obu_kol, double w_k_wszystkich, boolean overallResult) {
        this.RBEvaluationResultId = RBEvaluationResultId;
        this.brakeForceCoefficientMeasured = brakeForceCoefficientMeasured;
        this.brakeForceCoefficientCalculated = brakeForceCoefficientCalculated;
        this.brakeForceCoefficientCriteria = brakeForceCoefficientCriteria;
        this.minEfficiency = minEfficiency;
        this.passEfficiency = passEfficiency;
        this.maxDifference = maxDifference;
        this.differenceCriteria = differenceCriteria;
        this.passDifference = passDifference;
        this.maxResistance = maxResistance;
        this.passResistance = passResistance;
        this.maxOvality = maxOvality;
        this.ovalityCriteria = ovalityCriteria;
        this.passOvality = passOvality;
        this.brakeForceSumMeasured = brakeForceSumMeasured;
        this.brakeForceSumCalculated = brakeForceSumCalculated;
        // No "this." is needed here because the lowercase parameter names do not shadow these
        // capitalised fields.
        Ocena_min_WSH_zmierzony = ocena_min_WSH_zmierzony;
        Ocena_min_WSH_obliczony = ocena_min_WSH_obliczony;
        Masa_do_obliczen = masa_do_obliczen;
        this.w_k_tylnego = w_k_tylnego;
        this.w_obu_kol = w_obu_kol;
        this.w_k_wszystkich = w_k_wszystkich;
        this.overallResult = overallResult;
    }
}
