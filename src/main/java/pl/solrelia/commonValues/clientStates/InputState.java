/*
 * Mutable holder of input readings. Every field is public, starts at zero, false, an empty string
 * or a dash string, and is read and written directly, with no methods checking the values.
 */
package pl.solrelia.commonValues.clientStates;

public class InputState {

    public double unxValAnal = 0.0;
    public double unxVal = 0.0;

    public double tuzLVal = 0.0;
    public double tuzPVal = 0.0;

    public double tuzLValMin = 0.0;
    public double tuzPValMin = 0.0;

    public double tuzLValMax = 0.0;
    public double tuzPValMax = 0.0;

    public double rhLVal = 0.0;
    public double rhPVal = 0.0;

    public double BTT = 0.0;

    public int hzL = 0;
    public int hzP = 0;

    public boolean NL = false;
    public boolean NP = false;
    public boolean OL = false;
    public boolean OP = false;
    public boolean PL = false;
    public boolean PP = false;

    /**
     * The arrays are allocated once with lengths 9, 9 and 8, so valid indexes are 0 to 8 for the
     * first two and 0 to 7 for waga. Assigning a new array to one of these fields can change those
     * bounds for every reader.
     */
    public double[] naciski = new double[9];
    public double[] cisnienia = new double[9];
    public double[] waga = new double[8];

    public String st20Status = "-----";
    public boolean st20IsDown = false;
    public double st20Kmh = 0.0;

    public double slmDb = 0.0;

    public byte hltLastState = 0;
    public String hltResultStr = "";
    public long hltLastResponseTime = 0L;

}
