/*
 * Integer command and query codes for a lights test device, grouped into reading results, task
 * status, measurement modes, movement, light queries, emergency stop and automatic measurement.
 */
package pl.solrelia.mcv;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class LightsConstatnts {

    /**
     * The codes are all distinct, so they can be used together as switch cases; a new code must
     * not reuse an existing value.
     */
    public static final int HANDLE_READ_RESULTS = 21;

    public static final int GET_TASK_STATUS = 81;
    public static final int START_POSITION = 82;

    public static final int MEASUREMENT_HEAD_LIGHTS = 67;
    public static final int TWO_LIGHTS_SYSTEM = 68;
    public static final int BOTH_DIPPED_AND_HEAD_LIGTHS = 69;
    public static final int FOUR_LIGHTS_SYSTEM = 70;
    public static final int MOVE_RIGHT = 71;
    public static final int SET_CENTRAL_ELEVATION = 72;
    public static final int MEASUREMENT_DIPPED_BEAM = 75;
    public static final int MOVE_LEFT = 76;

    public static final int OUT_LEFT_LIGHT_QUERY = 79;
    public static final int OUT_RIGHT_LIGHT_QUERY = 80;

    /**
     * This group is not in numeric order: 88 comes before 86 and 87.
     */
    public static final int EMERGENCY_STOP = 88;
    public static final int MOVE_DOWN = 86;
    public static final int MOVE_UP = 87;

    public static final int RIGHT_LIGHT_QUERY = 78;
    public static final int LEFT_LIGHT_QUERY = 77;

    /**
     * The comments give the same values as characters; every code other than 21 falls in 65–90,
     * the range of ASCII 'A' to 'Z'.
     */
    public static final int AUTOMATIC_MEASUREMENT_BOTH = 65; //'A'
    public static final int AUTOMATIC_MEASUREMENT_LEFT_LIGHT = 90; //'Z'
    public static final int AUTOMATIC_MEASUREMENT_RIGHT_LIGHT = 89; //'Y'

}
