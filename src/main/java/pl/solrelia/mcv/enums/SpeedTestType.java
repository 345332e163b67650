/*
 * Pairs each speed test with a label and a speed, but value is the ordinal, not the speed. Because
 * EXEMPTED is declared third, fromValue(2) returns EXEMPTED and fromValue(3) returns ST40. An
 * index outside 0 to 3 turns the array exception into an IllegalArgumentException.
 */
package pl.solrelia.mcv.enums;

import java.util.HashMap;
import java.util.Map;

public  enum SpeedTestType
{

    ST20("20 KM/H", 20),

    ST30("30 KM/H", 30),

    EXEMPTED("EXEMPTED", 0),

    ST40("40 KM/H", 40);

    private SpeedTestType(String lab, int spd)
    {
        label = lab;
        // value follows declaration order, so reordering the constants changes every value.
        value = ordinal();
        speed = spd;
    }

    public int getValue()
    {
        return value;
    }

    public int getSpeed()
    {
        return speed;
    }
    public static SpeedTestType fromValue(int value)
        throws IllegalArgumentException
    {
        try
        {
            return values()[value];
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown enum value :").append(value).toString());
        }
    }

    public final String label;
    public final int value;
    public final int speed;
    private static final Map<String, SpeedTestType> BY_LABEL;

    static 
    {
        BY_LABEL = new HashMap<>();
        SpeedTestType values[] = values();
        int i = 0;
        do
        {
            // The loop ends once every constant is in BY_LABEL; if two labels were equal, the
            // later constant would win.
            if(i >= values.length)
                break;
            SpeedTestType speedtest = values[i];
            BY_LABEL.put(speedtest.label, speedtest);
            i++;
        } while(true);
    }
}
