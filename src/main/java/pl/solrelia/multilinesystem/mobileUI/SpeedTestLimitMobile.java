/*
 * Lists the speed-test limits offered in the mobile UI, each with a display label, a numeric value
 * and a speed in km/h, where EXEMPTED has speed 0. EXEMPTED reads its label from app resources
 * when the enum is loaded, so MyApp's context must already exist by then.
 */
package pl.solrelia.multilinesystem.mobileUI;

import java.util.HashMap;
import java.util.Map;

import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;

public enum SpeedTestLimitMobile {
    ST20("20 KM/H", 20),
    ST30("30 KM/H", 30),
    EXEMPTED(MyApp.getAppContext().getResources().getString(R.string.st20_zwolniony), 0),
    ST40("40 KM/H", 40);

    public final String label;
    public final int value;
    public final int speed;

    private static final Map<String, SpeedTestLimitMobile> BY_LABEL = new HashMap<>();

    static {
        for (SpeedTestLimitMobile e : values()) {
            BY_LABEL.put(e.label, e);
        }
    }

    private SpeedTestLimitMobile(String label, int speed_){
        this.label = label;
        // value is the ordinal, so the declaration order fixes the numbers: ST20 0, ST30 1,
        // EXEMPTED 2, ST40 3.
        this.value = this.ordinal();
        this.speed = speed_;
    }

    public int getValue() {
        return value;
    }

    public int getSpeed() {
        return speed;
    }


    /**
     * Any number outside 0-3 becomes IllegalArgumentException rather than an array index error.
     */
    public static SpeedTestLimitMobile fromValue(int value) throws IllegalArgumentException {
        try {
            return values()[value];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Unknown enum value :"+ value);
        }
    }

}
