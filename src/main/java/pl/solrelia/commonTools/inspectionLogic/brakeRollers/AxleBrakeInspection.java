/*
 * Runs a brake-roller test as a state machine that advances one step each time
 * aktualizacjaStanuPomiaru is called with the current time in milliseconds. Each call reads sensor
 * data from InputState and subtracts the tare offsets from the left and right roller readings. It
 * then publishes gauge values, text and slip flags to MainDriver and switches the roller motors
 * and the Sound and USP outputs. The current stage is held in stan_pomiaru. Some stages move on by
 * themselves on stopwatch timeouts or sensor changes, while Inicjalizacja,
 * Postojowy_pauza_przed_pomiarem_kola_P and STOP_awaryjny are only left when a caller sets a new
 * stage through setStan_pomiaru or complete. Results such as rolling resistance, peak and final
 * braking force, report weights and slip flags stay in fields and are read back through the
 * getters.
 */
package pl.solrelia.commonTools.inspectionLogic.brakeRollers;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.enums.RhSurveyStage;
import pl.solrelia.mcv.enums.WybranyRodzajPomiaruRH;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

/**
 * Ta klasa obsługuje rolki hamulcowe na Stanowisku Badania Hamulców
 *
 */
@Deprecated
public class AxleBrakeInspection {

    /**
     * Milliseconds that OL or OP may hold one value before checkOL or checkOP reports the roller
     * as blocked. The comparison is strict, so a signal unchanged for 5000 ms is not blocked, but
     * one unchanged for 5001 ms is.
     */
    private final long CHECK_LATENCY = 5000;

    /**
     * Tare offsets subtracted from the raw rhLVal and rhPVal readings. They are recaptured on
     * every tick of Najazd_poprawny and once more in Tarowanie, so the zero point is the last
     * reading taken before the motors start.
     */
    double tara_L=0;
    double tara_P=0;
    /**
     * Peak rolling resistance per side, raised with Math.max during the opory stages; nothing in
     * this class lowers them again.
     */
    double opory_L=0;
    double opory_P=0;
    /**
     * Slip flags, cleared in Inicjalizacja and set when PL or PP, or in some stages a blocked
     * roller, ends a measurement. They are mirrored into mainDriver.rhPoslizgL and
     * mainDriver.rhPoslizgP.
     */
    boolean poslizg_L=false;
    boolean poslizg_P=false;
    /**
     * Final braking force per side: the last reading taken during measurement, raised to the peak
     * value in Obliczenia.
     */
    double sila_koncowa_L=0;
    double sila_koncowa_P=0;
    /**
     * Pause in ms between the left and right runs of the H4x4 sequence, default 3000. The long
     * stopwatch value is compared against it as a float.
     */
    float czas_przerwy_postojowy_ms=3000;

    /**
     * Wheel weights stored at run-on for the report. Motocykl_najazd_poprawny stores the sum of
     * both sides in waga_raport_L.
     */
    double waga_raport_L=0;
    double waga_raport_P=0;
    /**
     * Peak braking force per side, reset to 0 in each run-on stage and raised with Math.max while
     * measuring.
     */
    double max_sila_kolo_L=0;
    double max_sila_kolo_P=0;
    /**
     * timer is set when Wspomaganie_zjazdu_start hands over to the motor start. timer2 holds the
     * last tick in Wspomaganie_zjazdu_oczekiwanie at which NL or NP was set.
     */
    long timer=0;
    long timer2=0;

    /**
     * Current stage. It is volatile, so a stage written by setStan_pomiaru or complete on another
     * thread is seen by the next tick.
     */
    private volatile RhSurveyStage stan_pomiaru = RhSurveyStage.Inicjalizacja;

    private final InputState inputState;
    private final OutputState outputState;
    private final MainDriver mainDriver;
    private final ProcessData processData;

    /**
     * Edge tracking for the OL and OP inputs: the last seen value, the time of its last change and
     * the time elapsed since then. These are updated at the top of each tick and read by checkOL
     * and checkOP.
     */
    long lastOlChange  ;
    long lastOpChange;
    long timeSinceOlChange;
    long timeSinceOpChange;
    boolean lastOl=false;
    boolean lastOp=false;


    /**
     * stoper times each stage and is restarted on almost every stage change. stoper_t is stopped
     * and reset in Inicjalizacja and stopped again in Obliczenia; otherwise it is only exposed
     * through getStoper_t.
     */
    Stoper stoper ;
    Stoper stoper_t ;

    /**
     * Selected test kind, Roboczy by default. It decides which way Tarowanie branches and whether
     * the percentage difference between sides is shown.
     */
    volatile WybranyRodzajPomiaruRH wybrany_rodzaj_pomiaru;



    /**
     * Seeds both change times with the start time, so the blocked-roller gaps are measured from
     * construction. If they were seeded with zero, any start time above 5000 would flag both
     * rollers as blocked until their signals first changed.
     */
    public AxleBrakeInspection(InputState inputState, OutputState outputState, MainDriver mainDriver, ProcessData processData, long time) {

        this.inputState = inputState;
        this.outputState = outputState;
        this.mainDriver = mainDriver;
        this.processData = processData;

        lastOpChange = lastOlChange = time;

         stoper = new Stoper(time);
         stoper_t = new Stoper(time);
         wybrany_rodzaj_pomiaru = WybranyRodzajPomiaruRH.Roboczy;
    }

    public double getOpory_L() {
        return opory_L;
    }

    public double getOpory_P() {
        return opory_P;
    }

    public boolean isPoslizg_L() {
        return poslizg_L;
    }

    public boolean isPoslizg_P() {
        return poslizg_P;
    }

    public double getSila_koncowa_L() {
        return sila_koncowa_L;
    }

    public double getSila_koncowa_P() {
        return sila_koncowa_P;
    }

    /**
     * Only the H4x4_Pauza_przed_pomiarem_P stage reads this value.
     */
    public void setCzas_przerwy_postojowy_ms(float czas_przerwy_postojowy_ms) {
        this.czas_przerwy_postojowy_ms = czas_przerwy_postojowy_ms;
    }

    public double getWaga_raport_L() {
        return waga_raport_L;
    }

    public double getWaga_raport_P() {
        return waga_raport_P;
    }

    public double getMax_sila_kolo_L() {
        return max_sila_kolo_L;
    }

    public double getMax_sila_kolo_P() {
        return max_sila_kolo_P;
    }

    public RhSurveyStage getStan_pomiaru() {
        return stan_pomiaru;
    }

    /**
     * Besides complete, this is the only way to enter stages that no branch of the switch assigns,
     * such as Tarowanie, Motocykl_start_silnika, Trojkolowiec_start_silnika and
     * H4x4_Start_silnikow_L.
     */
    public void setStan_pomiaru(RhSurveyStage stan_pomiaru) {
        this.stan_pomiaru = stan_pomiaru;
    }

    public WybranyRodzajPomiaruRH getWybrany_rodzaj_pomiaru() {
        return wybrany_rodzaj_pomiaru;
    }

    public void setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH wybrany_rodzaj_pomiaru) {
        this.wybrany_rodzaj_pomiaru = wybrany_rodzaj_pomiaru;
    }

    public Stoper getStoper() {
        return stoper;
    }

    public Stoper getStoper_t() {
        return stoper_t;
    }

    /**
     * Runs one tick: update the OL and OP edge tracking, compute the tared readings and blocked
     * flags, apply the emergency input, then execute exactly one switch branch. Call it repeatedly
     * with a non-decreasing time, because every timeout is measured as the current time minus a
     * stored start.
     */
    public void aktualizacjaStanuPomiaru(long time) {

        // The change time is recorded only on the tick where OL flips, so the gap grows while the
        // signal holds still. For example, if OL flips at 10000 and then stays, the gap at 15001
        // is 5001 and checkOL returns true.
        if(lastOl!=inputState.OL){
            lastOl = inputState.OL;
            lastOlChange = time;
        }

        if(lastOp!=inputState.OP){
            lastOp = inputState.OP;
            lastOpChange = time;
        }

        timeSinceOlChange = time-lastOlChange;
        // Only the OL gap is published to MainDriver; the OP gap stays inside this class.
        mainDriver.lastOL = timeSinceOlChange;
        timeSinceOpChange = time - lastOpChange;



        // Each reading is the raw value minus its tare, passed to MathTools.moveToRange with
        // bounds 0 and rhZegaryZakres. For example, raw 1250 with tare 50 gives 1200 before the
        // range step.
        double pomiar_L = MathTools.moveToRange(inputState.rhLVal - tara_L, 0, mainDriver.rhZegaryZakres);
        double pomiar_P = MathTools.moveToRange(inputState.rhPVal - tara_P, 0, mainDriver.rhZegaryZakres);

        double rhWeightLeft  = inputState.getRhWeightLeft();
        double rhWeightRight = inputState.getRhWeightRight();
        double weight        = rhWeightLeft + rhWeightRight;
        // Both blocked flags are computed on every tick, but only the H4x4, Motocykl and
        // Trojkolowiec braking stages act on them.
        boolean blockedL     = checkOL();
        boolean blockedP     = checkOP();

        // The emergency input is checked before the switch, so the same tick already runs the
        // STOP_awaryjny branch and stops all motors.
        if (inputState.T) {
            stan_pomiaru = RhSurveyStage.STOP_awaryjny;
        }

        // jesli nie chcemy badac jakiejs strony, to traktujemy to jakby tam bylo N=1
        boolean N_L = (mainDriver.badanie_lewa_strona) ? inputState.NL:true;
        boolean N_P = (mainDriver.badanie_prawa_strona) ? inputState.NP:true;

        switch (stan_pomiaru){

            case Inicjalizacja:{
                // This branch repeats on every tick until a caller picks another stage. Each time
                // it clears the gauges, slip flags and USP, stops and zeroes stoper_t, restarts
                // stoper and stops all motors.
                outputState.pos = 20;
                mainDriver.rhZegarL = 0;
                mainDriver.rhZegarP = 0;
                mainDriver.rhRoznica = "-";

                poslizg_L = false;
                poslizg_P = false;
                mainDriver.rhPoslizgP = false;
                mainDriver.rhPoslizgL = false;
                outputState.USP = false;
                stoper_t.Stop(time);
                stoper_t.Reset(time);
                stoper.Restart(time);
                mainDriver.rhStopAll();

            }

            break;

            case Najazd_niepoprawny:{

                // "%.0f" rounds to a whole number, so 1234.6 is shown as "1235". The stage
                // advances only when both raw NL and NP are set; the substituted N_L and N_P are
                // not used here.
                mainDriver.rhNaciskOsi = String.format("%.0f", weight);

                if (inputState.NL && inputState.NP){
                    stan_pomiaru = RhSurveyStage.Najazd_poprawny;
                    stoper.Restart(time);
                }

            }
            break;

            case Najazd_poprawny:{
                // The tare is recaptured and the peaks zeroed on every tick while the vehicle
                // stands here, so a run starts from the latest idle reading. Losing NL or NP drops
                // the stage back to Najazd_niepoprawny.
                tara_L = inputState.rhLVal;
                tara_P = inputState.rhPVal;
                mainDriver.rhNaciskOsi = String.format("%.0f", weight);
                waga_raport_L = rhWeightLeft;
                waga_raport_P = rhWeightRight;
                max_sila_kolo_L = 0;
                max_sila_kolo_P = 0;

                if (!inputState.NL || !inputState.NP){
                    stan_pomiaru = RhSurveyStage.Najazd_niepoprawny;
                    stoper.Restart(time);
                }

            }
            break;

            case Tarowanie:{

                // The tare is taken once more, then the stage branches. Roboczy runs both motors
                // together, while Postojowy and Awaryjny measure the left and right wheels one
                // after the other. Any other mode leaves the stage in Tarowanie, re-taring on each
                // tick.
                tara_L = inputState.rhLVal;
                tara_P = inputState.rhPVal;
                stoper.Restart(time);

                if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy){
                    stan_pomiaru = RhSurveyStage.Start_silnikow;
                } else if(wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Postojowy||wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Awaryjny){
                    stan_pomiaru = RhSurveyStage.Postojowy_start_silnika_L;
                }

            }
            break;

            case Start_silnikow:{
                inputState.isRhTestOn = true;
                mainDriver.rhZegarL = pomiar_L;
                mainDriver.rhZegarP = pomiar_P;

                // Timeline on stoper: 0–500 ms beep; 500–2000 ms left motor forward, called on
                // every tick in that window; 2000–3000 ms right motor forward; 3000–4000 ms idle.
                // From 4000 ms, USP is set, the stopwatch is restarted and rolling resistance is
                // measured.
                if(stoper.getTotal_ms(time)<500){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2000){
                    outputState.Sound  = false;

                    mainDriver.rhLForward();

                } else if (stoper.getTotal_ms(time)<3000) {
                    mainDriver.rhPForward();

                } else if (stoper.getTotal_ms(time)<4000) {

                } else {
                    outputState.USP = true;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Pomiar_oporow_toczenia;
                }
            }
            break;

            case Pomiar_oporow_toczenia:{

                // Keeps the peak resistance over the window. The stage moves on only once the
                // stopwatch exceeds 3000, so a tick at exactly 3000 ms stays here.
                opory_L = Math.max(opory_L,pomiar_L);
                opory_P = Math.max(opory_P,pomiar_P);

                mainDriver.rhZegarL = pomiar_L;
                mainDriver.rhZegarP = pomiar_P;

                if (stoper.getTotal_ms(time)>3000){
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Pomiar_zasadniczy;
                }

            }
            break;

            case Pomiar_zasadniczy:{

                mainDriver.rhZegarL = pomiar_L;
                mainDriver.rhZegarP = pomiar_P;

                // The difference is shown only for Roboczy. It is weighted with waga_raport_L
                // through MathTools.diffPercentageWithWeight and shown as a whole percent.
                if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy) {
                    mainDriver.rhRoznica = String.format("%.0f",MathTools.diffPercentageWithWeight(pomiar_L,pomiar_P,waga_raport_L))+ "%";
                }

                sila_koncowa_L = pomiar_L;
                sila_koncowa_P = pomiar_P;
                max_sila_kolo_L = Math.max(max_sila_kolo_L,pomiar_L);
                max_sila_kolo_P = Math.max(max_sila_kolo_P,pomiar_P);


                // Measurement continues while both NL and NP are set, neither side slips and at
                // most 30000 ms have passed. For example, PL at 12000 ms marks left slip and ends
                // the run, while a run with no slip simply ends at 30001 ms.
                if(     (inputState.NL && inputState.NP &&  !inputState.PL && !inputState.PP)
                        && stoper.getTotal_ms(time)<=30000                  ){

                }
                else   {

                    if (inputState.PL)     {
                        poslizg_L = true;
                        mainDriver.rhPoslizgL = true;
                    }

                    if (inputState.PP)     {
                        poslizg_P = true;
                        mainDriver.rhPoslizgP = true;
                    }

                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Obliczenia;
                }
            }
            break;

            case Obliczenia:{
                // Runs for a single tick: clears isRhTestOn, stops stoper_t and all motors, then
                // hands over to Pomiar_zakonczony.
                inputState.isRhTestOn = false;
                stoper_t.Stop(time);
                mainDriver.rhStopAll();

                // The final force becomes the larger of the last reading and the peak, and that
                // value is shown on the gauges. For example, a last reading of 800 with a peak of
                // 950 gives 950.
                if (max_sila_kolo_L>sila_koncowa_L) sila_koncowa_L = max_sila_kolo_L;
                if (max_sila_kolo_P>sila_koncowa_P) sila_koncowa_P = max_sila_kolo_P;
                mainDriver.rhZegarL = sila_koncowa_L;
                mainDriver.rhZegarP = sila_koncowa_P;

                stoper.Restart(time);
                stan_pomiaru = RhSurveyStage.Pomiar_zakonczony;
            }
            break;

            case Pomiar_zakonczony:{
                // Only hands over to Evaluation, which falls into the default branch and does
                // nothing in this class.
                stoper.Restart(time);
                stan_pomiaru = RhSurveyStage.Evaluation;
               }
            break;

            case Postojowy_start_silnika_L:{
                inputState.isRhTestOn = true;
                mainDriver.rhZegarL = pomiar_L;


                // Left parking-brake start: beep from 0–500 ms, then left motor forward from
                // 500–2000 ms, with the right motor backward when naped4X4 equals "T". The first
                // tick inside 2000–3000 ms sets USP and starts the left measurement.
                if(stoper.getTotal_ms(time)<500){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2000){
                    outputState.Sound  = false;

                    mainDriver.rhLForward();

                    if ((processData.aktualnie_wybrany_pojazd.naped4X4.equals("T"))) mainDriver.rhPBackward();

                } else if (stoper.getTotal_ms(time)<3000) {
                    outputState.USP = true;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Postojowy_pomiar_kola_L;
                }
            }
            break;

            case Postojowy_pomiar_kola_L:{
                mainDriver.rhZegarL = pomiar_L;
                sila_koncowa_L = pomiar_L;
                max_sila_kolo_L = Math.max(max_sila_kolo_L, pomiar_L);

                // The left parking measurement ends when NL or NP is lost, on left slip, or after
                // 30000 ms; PP is not checked here.
                if(     (inputState.NL && inputState.NP &&  !inputState.PL)
                        && stoper.getTotal_ms(time)<=30000  ){

                }
                else   {

                    if (inputState.PL)     {
                        poslizg_L = true;
                        mainDriver.rhPoslizgL = true;
                    }

                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    // The pause stage never advances by itself; a caller must move it on, for
                    // example to Postojowy_start_silnika_P.
                    stan_pomiaru = RhSurveyStage.Postojowy_pauza_przed_pomiarem_kola_P;
                }
            }
            break;

            case Postojowy_pauza_przed_pomiarem_kola_P:{
                inputState.isRhTestOn = false;
            }
            break;

            case Postojowy_start_silnika_P:{
                inputState.isRhTestOn = true;
                mainDriver.rhZegarP = pomiar_P;


                // Mirror of the left start: right motor forward, left motor backward when naped4X4
                // equals "T", and the measurement starts on the first tick inside 2000–3000 ms.
                if(stoper.getTotal_ms(time)<500){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2000){
                    outputState.Sound  = false;

                    mainDriver.rhPForward();

                    if ((processData.aktualnie_wybrany_pojazd.naped4X4.equals("T"))) mainDriver.rhLBackward();

                } else if (stoper.getTotal_ms(time)<3000) {
                    outputState.USP = true;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Postojowy_pomiar_kola_P;
                }
            }
            break;

            case Postojowy_pomiar_kola_P:{
                mainDriver.rhZegarP = pomiar_P;
                sila_koncowa_P = pomiar_P;
                max_sila_kolo_P = Math.max(max_sila_kolo_P, pomiar_P);

                // Ends when NL or NP is lost, on right slip, or after 30000 ms; PL is not checked.
                // The run then goes to Obliczenia.
                if(     (inputState.NL && inputState.NP &&  !inputState.PP)
                        && stoper.getTotal_ms(time)<=30000  ){

                }
                else   {

                    if (inputState.PP)     {
                        poslizg_P = true;
                        mainDriver.rhPoslizgP = true;
                    }

                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Obliczenia;
                }
            }
            break;

            case H4x4_Start_silnikow_L:{
                mainDriver.rhZegarL = pomiar_L;

                // H4x4 left start: beep from 0–500 ms, then left forward with right backward from
                // 500–2000 ms, then idle until 3000 ms. After that, USP is set and left resistance
                // is measured.
                if(stoper.getTotal_ms(time)<500){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2000){
                    outputState.Sound  = false;

                    mainDriver.rhLForward();
                    mainDriver.rhPBackward();

                } else if (stoper.getTotal_ms(time)<3000) {

                } else {
                    outputState.USP = true;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.H4x4_Pomiar_oporow_toczenia_L;
                }
            }
            break;

            case H4x4_Pomiar_oporow_toczenia_L: {
                opory_L = Math.max(opory_L,pomiar_L);

                mainDriver.rhZegarL = pomiar_L;

                if (stoper.getTotal_ms(time)>3000){
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.H4x4_Zasadniczy_L;
                }
            }
            break;

            case H4x4_Zasadniczy_L: {
                mainDriver.rhZegarL = pomiar_L;
                sila_koncowa_L = pomiar_L;
                max_sila_kolo_L = Math.max(max_sila_kolo_L, pomiar_L);

                // Besides the usual end conditions, the run also ends when blockedL is set,
                // meaning OL has been unchanged for more than 5000 ms. A blocked roller is
                // recorded as left slip.
                if(     (inputState.NL && inputState.NP &&  !inputState.PL && !inputState.PP)
                        && stoper.getTotal_ms(time)<=30000   &&   !blockedL               ){

                }


                else   {

                    if (inputState.PL || blockedL)     {
                        poslizg_L = true;
                        mainDriver.rhPoslizgL = true;
                    }

                    System.out.println("zatrzymanie pomiaru blockedL " + blockedL);

                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.H4x4_Pauza_przed_pomiarem_P;
                }
            }
            break;

            case H4x4_Pauza_przed_pomiarem_P: {
                // Waits czas_przerwy_postojowy_ms, 3000 by default, after the left run before
                // starting the right one.
                if (stoper.getTotal_ms(time)>czas_przerwy_postojowy_ms) {
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.H4x4_Start_silnikow_P;
                }
            }
            break;

            case H4x4_Start_silnikow_P: {
                System.out.println("H4x4_Start_silnikow_P stoper: "+stoper.getTotal_ms(time));
                mainDriver.rhZegarP = pomiar_P;

                if(stoper.getTotal_ms(time)<500){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2000){
                    outputState.Sound  = false;

                    // The right run reverses the motor directions: left backward, right forward.
                    mainDriver.rhLBackward();
                    mainDriver.rhPForward();

                } else if (stoper.getTotal_ms(time)<3000) {

                } else {
                    outputState.USP = true;                     // === OPORY ===
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.H4x4_Pomiar_oporow_toczenia_P;
                }
            }
            break;

            case H4x4_Pomiar_oporow_toczenia_P: {
                opory_P = Math.max(opory_P,pomiar_P);

                mainDriver.rhZegarP = pomiar_P;

                if (stoper.getTotal_ms(time)>3000){
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.H4x4_Zasadniczy_P;
                }

            }
            break;

            case H4x4_Zasadniczy_P: {
                mainDriver.rhZegarP = pomiar_P;
                sila_koncowa_P = pomiar_P;
                max_sila_kolo_P = Math.max(max_sila_kolo_P, pomiar_P);

                // Also ends on blockedP, which is recorded as right slip, and then goes to
                // Obliczenia.
                if(     (inputState.NL && inputState.NP &&  !inputState.PL && !inputState.PP)
                        && stoper.getTotal_ms(time)<=30000   &&   !blockedP  ){

                }
                else   {

                    if (inputState.PP || blockedP)     {
                        poslizg_P = true;
                        mainDriver.rhPoslizgP = true;
                    }

                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Obliczenia;
                }
            }
            break;

            case Motocykl_najazd_niepoprawny:{

                mainDriver.rhNaciskOsi = String.format("%.0f", weight);


                // For a motorcycle, run-on is correct only when NL is set and NP is clear, meaning
                // the single wheel is on the left roller only.
                if (inputState.NL && !inputState.NP){
                    stan_pomiaru = RhSurveyStage.Motocykl_najazd_poprawny;
                }

            }
            break;

            case Motocykl_najazd_poprawny:{

                mainDriver.rhNaciskOsi = String.format("%.0f", weight);
                // The combined weight of both sides is stored as the left report weight.
                waga_raport_L = weight;
                max_sila_kolo_L = 0;

                if (!inputState.NL || inputState.NP){
                    stan_pomiaru = RhSurveyStage.Motocykl_najazd_niepoprawny;

                }
            }
            break;

            case Motocykl_start_silnika:{

                inputState.isRhTestOn = true;
                mainDriver.rhZegarL = pomiar_L;
                mainDriver.rhZegarP = 0;
                mainDriver.rhRoznica = "0";

                // Timeline: beep from 0–1500 ms, left motor forward from 1500–2500 ms, then USP is
                // set and resistance is measured. The right gauge stays at 0 and the difference is
                // shown as "0".
                if (stoper.getTotal_ms(time) < 1500) {
                    outputState.Sound = true;
                } else if (stoper.getTotal_ms(time) < 2500) {
                    outputState.Sound = false;
                    mainDriver.rhLForward();
                } else {
                    outputState.USP = true;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Motocykl_oproy_toczenia;
                }
            }
            break;

            case Motocykl_oproy_toczenia:{

                opory_L = Math.max(opory_L,pomiar_L);

                mainDriver.rhZegarL = pomiar_L;

                if (stoper.getTotal_ms(time)>3000){
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Motocykl_sily_hamowania;
                }

            }
            break;

            case Motocykl_sily_hamowania:{

                mainDriver.rhZegarL = pomiar_L;

                max_sila_kolo_L = Math.max(max_sila_kolo_L,pomiar_L);
                sila_koncowa_L = pomiar_L;

                // Ends when NL is lost, NP appears, PL or blockedL is set, or 30000 ms have
                // passed.
                if(     (inputState.NL && !inputState.NP &&  !inputState.PL)
                        && stoper.getTotal_ms(time)<=30000   &&   !blockedL  )                {

                }
                else   {

                    if (inputState.PL|| blockedL)     {
                        poslizg_L = true;
                        mainDriver.rhPoslizgL = true;
                    }

                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Obliczenia;
                }
            }
            break;


            case Trojkolowiec_najazd_niepoprawny:{

                mainDriver.rhNaciskOsi = String.format("%.0f", weight);

                // jesli chcemy badac konkretna strone to dla niej czekamy na N=1, a drugą traktujemy jakby tam było N=1
                if ((N_L && N_P) && (mainDriver.badanie_lewa_strona || mainDriver.badanie_prawa_strona)) {
                    // Because an unselected side counts as N set, the stage advances once every
                    // selected side is set, provided at least one side is selected.
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Trojkolowiec_najazd_poprawny;
                }
            }
            break;

            case Trojkolowiec_najazd_poprawny:{

                mainDriver.rhNaciskOsi = String.format("%.0f", weight);

                waga_raport_L = rhWeightLeft;
                waga_raport_P = rhWeightRight;

                if (mainDriver.badanie_lewa_strona)  waga_raport_L = rhWeightLeft;
                if (mainDriver.badanie_prawa_strona) waga_raport_P = rhWeightRight;

                max_sila_kolo_L = 0;
                max_sila_kolo_P = 0;

                //jesli chcemy badac konkretną strone, to dla niej czekamy na N=1, a na drugą nie patrzymy
                if (!(N_L && N_P) || !(mainDriver.badanie_lewa_strona || mainDriver.badanie_prawa_strona)) {
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Trojkolowiec_najazd_niepoprawny;
                }

            }
            break;

            case Trojkolowiec_start_silnika:{

                 // The final forces are zeroed on every tick of the start, so an unselected side
                 // reports 0 at the end.
                 sila_koncowa_L = 0;
                 sila_koncowa_P = 0;
                inputState.isRhTestOn = true;
                // Gauges show only the selected sides. The difference is shown only when both
                // sides are selected and the mode is Roboczy; otherwise it is "-".
                mainDriver.rhZegarL = (mainDriver.badanie_lewa_strona) ? pomiar_L : 0;
                mainDriver.rhZegarP = (mainDriver.badanie_prawa_strona) ? pomiar_P : 0;
                mainDriver.rhRoznica = ((mainDriver.badanie_lewa_strona && mainDriver.badanie_prawa_strona) && (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy)) ? String.format("%.0f",MathTools.diffPercentageWithWeight(pomiar_L,pomiar_P,waga_raport_L))+"%" : "-";


                // Timeline: beep from 0–1500 ms, selected motors forward from 1500–2500 ms, then
                // USP is set and resistance is measured.
                if(stoper.getTotal_ms(time)<1500){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2500){
                    outputState.Sound  = false;
                    if (mainDriver.badanie_lewa_strona) mainDriver.rhLForward();
                    if (mainDriver.badanie_prawa_strona) mainDriver.rhPForward();
                } else {
                    outputState.USP = true;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Trojkolowiec_opory_toczenia;
                }
            }
            break;

            case Trojkolowiec_opory_toczenia:{

                // Only the selected sides update their resistance peaks and gauges.
                if (mainDriver.badanie_lewa_strona) opory_L = Math.max(opory_L,pomiar_L);
                if (mainDriver.badanie_prawa_strona) opory_P = Math.max(opory_P,pomiar_P);

                mainDriver.rhZegarL = (mainDriver.badanie_lewa_strona) ? pomiar_L : 0;
                mainDriver.rhZegarP = (mainDriver.badanie_prawa_strona) ? pomiar_P : 0;
                mainDriver.rhRoznica = ((mainDriver.badanie_lewa_strona && mainDriver.badanie_prawa_strona) && (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy)) ? String.format("%.0f",MathTools.diffPercentageWithWeight(pomiar_L,pomiar_P,waga_raport_L))+"%" : "-";

                if (stoper.getTotal_ms(time)>3000){
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Trojkolowiec_sily_hamowania;
                }
            }
            break;

            case Trojkolowiec_sily_hamowania:{

                mainDriver.rhRoznica = ((mainDriver.badanie_lewa_strona && mainDriver.badanie_prawa_strona) && (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy)) ? String.format("%.0f",MathTools.diffPercentageWithWeight(pomiar_L,pomiar_P,waga_raport_L))+"%" : "-";



                if (mainDriver.badanie_lewa_strona){
                    mainDriver.rhZegarL = pomiar_L;
                    max_sila_kolo_L = Math.max(max_sila_kolo_L,pomiar_L);
                    sila_koncowa_L = pomiar_L;
                }

                if (mainDriver.badanie_prawa_strona){
                    mainDriver.rhZegarP = pomiar_P;
                    max_sila_kolo_P = Math.max(max_sila_kolo_P,pomiar_P);
                    sila_koncowa_P = pomiar_P;
                }




                // Each flag is set only when a selected side loses its N signal. An unselected
                // side never triggers it, because its N value was substituted with true.
                boolean czy_niepoprawna_oba = mainDriver.badanie_lewa_strona && !N_L;
                boolean czy_niepoprawna_piete = mainDriver.badanie_prawa_strona && !N_P;

                // PL and PP end the run even on an unselected side, but the slip flag below is set
                // only for a selected side. A blocked roller ends the run only on a selected side.
                if(  !czy_niepoprawna_oba && !czy_niepoprawna_piete &&
                        !inputState.PL && !inputState.PP &&
                        stoper.getTotal_ms()<=30000   &&
                        !(mainDriver.badanie_lewa_strona && blockedL) &&
                        !(mainDriver.badanie_prawa_strona && blockedP)

                        ){
                    // pomiar w tracie
                }
                else   {
                    if ((inputState.PL || blockedL) && mainDriver.badanie_lewa_strona)     {
                        poslizg_L = true;
                        mainDriver.rhPoslizgL = true;
                    }
                    if ((inputState.PP || blockedP) && mainDriver.badanie_prawa_strona)     {
                        poslizg_P = true;
                        mainDriver.rhPoslizgP = true;
                    }
                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Obliczenia;
                }
            }
            break;

            // ==============  A U T O M A T Y C Z N Y    ====================== //

            case Wspomaganie_zjazdu_start:{
                // The downhill-assist stages form a loop: wait 3000 ms, start the motors backward,
                // then wait for the wheels to leave and start over.
                if (stoper.getTotal_ms(time)>3000){
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Wspomaganie_zjazdu_silniki_start;
                    timer = time;
                }
            }
            break;

            case Wspomaganie_zjazdu_silniki_start:{
                // Beep from 0–1000 ms, left motor backward from 1000–2000 ms, right motor backward
                // from 2000–3000 ms. The waiting stage is then entered with the motors still
                // running.
                if (stoper.getTotal_ms(time)<1000){
                    outputState.Sound  = true;
                } else if (stoper.getTotal_ms(time)<2000){
                    outputState.Sound  = false;

                    mainDriver.rhLBackward();

                } else if (stoper.getTotal_ms(time)<3000) {

                    mainDriver.rhPBackward();

                } else {

                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Wspomaganie_zjazdu_oczekiwanie;
                }
            }
            break;

            case Wspomaganie_zjazdu_oczekiwanie:{


                // timer2 is refreshed while either N sensor is set, so time minus timer2 is how
                // long both sensors have been clear.
                if (inputState.NL || inputState.NP){
                    timer2 = time;
                }

                // Both exits stop all motors and restart the cycle: either 20000 ms in total, or
                // both sensors clear for more than 2000 ms. For example, if the wheels leave at
                // 5000 ms, the motors stop on the first tick after 7000.
                if (stoper.getTotal_ms(time)>20000){
                    mainDriver.rhStopAll();
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Wspomaganie_zjazdu_start;
                }

                if (time-timer2>2000){

                    mainDriver.rhStopAll();
                    stoper.Restart(time);
                    stan_pomiaru = RhSurveyStage.Wspomaganie_zjazdu_start;
                }
            }
            break;

            case STOP_awaryjny:{
                // Repeats on every tick. While T stays set, the stage is forced back here before
                // the switch even if a caller sets another stage.
                inputState.isRhTestOn = false;
                mainDriver.rhStopAll();
            }
            break;

            default: break;
        }

        }

    /**
     * Ends a stage from outside: sets the given stage, stops all motors, clears USP and restarts
     * stoper. These are the same exit steps the measuring branches perform, but without setting
     * slip flags.
     */
    public void complete(RhSurveyStage stan_pomiaru, long time){

        this.stan_pomiaru = stan_pomiaru;
        mainDriver.rhStopAll();
        outputState.USP = false;
        stoper.Restart(time);

    }

    /**
     * Uses the gap computed at the top of the current tick, so it must run after the edge update,
     * as aktualizacjaStanuPomiaru does.
     */
    private boolean checkOL(){


        return CHECK_LATENCY < timeSinceOlChange;

    }

    private boolean checkOP(){

        return CHECK_LATENCY < timeSinceOpChange;

    }

}
