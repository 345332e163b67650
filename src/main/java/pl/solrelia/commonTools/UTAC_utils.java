/*
 * Speed correction helpers that apply a formula picked by a string code and cut results to a fixed
 * number of decimals.
 */
package pl.solrelia.commonTools;

public class UTAC_utils {



    public static double calculateCorectedSpeed(double speedInMeasured, String wildcard){
        double result = 0;
        // Code "1" and any unknown code keep the input, "2" subtracts a fixed offset, and "3" and
        // "4" apply cubic polynomials.
        switch(wildcard) {
            case "1":
                result = speedInMeasured;
                break;
            case "2":
                result = speedInMeasured - 9.63;
                break;
            case "3":
                result = 0.544315*speedInMeasured + 0.0094674*Math.pow(speedInMeasured,2) - 0.00006860*Math.pow(speedInMeasured,3) +0.618234;
                break;
            case "4":
                result = 1.270864*speedInMeasured - 0.0066146*Math.pow(speedInMeasured,2) + 0.0000087*Math.pow(speedInMeasured,3) - 0.7109094;
                break;
            default:
                result = speedInMeasured;
                break;
        }


        return trimDouble(result,3);
    }

    public static double calculatePreservedSpeed(double speed){
        double result = speed/Math.pow((1.05),2) - 2.5;
        return trimDouble(result,3);
    }

    /**
     * Floors rather than rounds, so 1.23456 with 3 digits gives 1.234, and negatives move down,
     * -1.2345 becoming -1.235.
     */
    static double trimDouble(double val, int afterDot){
        return Math.floor(val * Math.pow(10,afterDot))/ Math.pow(10,afterDot);
    }

    public static double roundDownToInteger(double value){
        double floor = Math.floor(value);

        // Rounds up only from a fraction of 0.6, so 2.5 gives 2 and 2.75 gives 3;
        // roundingToDecimalN applies this after shifting, turning 1.234 at 2 digits into 1.23.
        if((value - floor) < 0.6){
            return floor;
        }
        return floor+1;
    }

    public static double roundingToDecimalN(double value, int afterComma) {
        return roundDownToInteger(value * Math.pow(10, afterComma))/ Math.pow(10, afterComma);
    }
}
