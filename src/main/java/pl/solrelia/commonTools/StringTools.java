package pl.solrelia.commonTools;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Locale;

public class StringTools
{

	public static DecimalFormat df2 = new DecimalFormat("#.##");

	public static double seaftyFromStringToDouble(String value_str)
	{
		// "X" maps to the marker -99999. Any other unparsable text gives 0. Comma decimals are
		// accepted, and null throws.
		if( value_str.equals("X") )
		{
			return -99999;
		}
		else
		{
			double ret = 0;
			try {
				ret = Double.parseDouble(value_str.replace(',','.'));
			} catch (Exception e)
			{

			}

			return ret;
		}
	}

	public static String clearQuote(String value_str)
	{
		// Drops the first and last characters whatever they are. Input shorter than two characters
		// throws.
		return value_str.substring(1,value_str.length()-1);
	}

	public static String Set_text_value(String format, double wartosc)
	{
		if( Double.isNaN(wartosc) ) return "";

		// Locale.US forces a dot decimal separator. NaN becomes an empty string rather than "NaN".
		return String.format(Locale.US,format,wartosc);
	}

	public static String insertRandomly(String mainString, String subString) {
		// Tworzenie instancji SecureRandom
		SecureRandom secureRandom = new SecureRandom();

		// Losowanie indeksu w zakresie długości mainString
		// (+1, aby uwzględnić możliwość wstawienia na końcu)
		int insertPosition = secureRandom.nextInt(mainString.length() + 1);

		// Wstawianie subString w wybranym miejscu
		return mainString.substring(0, insertPosition) + subString + mainString.substring(insertPosition);
	}


	public static String tenDigitString() {
		SecureRandom random = new SecureRandom();
		// Shifting right clears the sign bit, and the modulo keeps ten digits. The result is
		// zero-padded, e.g. 42 becomes "0000000042".
		long number = random.nextLong() >>> 1; // Zapewnia wartość nieujemną
		return String.format("%010d", number % 10000000000L); // Zapewnia dziesięciocyfrowy format z przedziału 0 do 9,999,999,999
	}

	public static String tenDigitStringNonZeroFirst() {
		SecureRandom random = new SecureRandom();
		// The first digit is 1 to 9, so the result never starts with 0.
		int firstDigit = random.nextInt(9) + 1; // Pierwsza cyfra od 1 do 9
		String remainingDigits = String.format("%09d", Math.abs(random.nextLong()) % 1000000000L); // Pozostałe 9 cyfr
		return firstDigit + remainingDigits;
	}

}
