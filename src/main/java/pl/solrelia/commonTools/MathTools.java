/*
 * Stateless numeric helpers: percentage differences, angle and distance conversions, clamping,
 * opacity conversion and lenient integer parsing.
 */
package pl.solrelia.commonTools;

import pl.solrelia.mcv.MobileData;

public class MathTools
{
	/**
	 * Scales the absolute difference by 1000/(BaseMass*MobileData.G) and then by 100; a zero mass
	 * returns 0 before the division could give an infinity.
	 */
	public static double diffPercentageWithWeight(double ActualVal, double PreviousVal, double BaseMass)
	{
		double ret = 0;

		if( BaseMass==0 ) return 0;
		if( ActualVal==PreviousVal ) return 0;

		if( ActualVal<PreviousVal )
		{
			ret = (PreviousVal-ActualVal) *1000/(BaseMass * MobileData.G);
		}
		else
		{
			ret = (ActualVal-PreviousVal)*1000/(BaseMass * MobileData.G);
		}

		return ret*100;
	}

	/**
	 * Divides the absolute difference by the larger value, so 80 and 100 give 20/100*100 = 20.
	 */
	public static double diffPercentage(double previousVal, double actualVal)
	{
		if( actualVal==previousVal ) return 0;

		return Math.abs(actualVal - previousVal) / Math.max(actualVal, previousVal) * 100;
	}

	static double ARC_TO_DEG = 57.2957795;

	public static double degreesToMeters(double degree)
	{
		double rad = degree/360*2*Math.PI;
		double tan = Math.tan(rad)*1000;

		return tan;
	}

	/**
	 * With Meters=1000, width_d is 10 and atan(10/10) is 45 degrees, so 45*TrapWidth is returned;
	 * Meters=0 makes the quotient infinite and the result about 0.
	 */
	public static double metersToDegrees(double Meters,double TrapWidth)
	{
		double width_m = 10;
		double width_d = Math.abs(Meters)/100;
		double arc = Math.atan(width_m/width_d);
		double deg = 90-arc*ARC_TO_DEG;
		return deg*TrapWidth;
	}

	public static double moveToRange(double inValue, double rangeLow,double rangeHigh)
	{
		return Math.min(Math.max(rangeLow,inValue),rangeHigh);
	}

	/**
	 * Inverse of OpacityPercentageToK: k=1 gives about 63.2 percent, and 63.2 maps back to about
	 * 1.
	 */
	public static double OpacityKToPercentage(double k)
	{
		return (1-Math.exp(-k))*100;
	}

	public static double OpacityPercentageToK(double proc)
	{
		return -Math.log(1-proc/100);
	}

	public static int tryParseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}


	public static double hcdToCd(double hcd)
	{
		return hcd*100;
	}

	public static double roznica(double x, double y)
	{
		if (x == y) return 0;

		if (x < y)
		{
			return 100*(1-x/y);
		}
		else
		{
			return 100*(1-y/x);
		}
	}

}
