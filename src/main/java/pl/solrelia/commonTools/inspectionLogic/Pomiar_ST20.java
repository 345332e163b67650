/*
 * Runs a roller speed-tester inspection as a state machine that advances one step per tick.
 * aktualizacjaStanuPomiaru is called repeatedly with the current time: it reads speeds and sensor
 * flags from the driver's InputState, moves stan_pomiaru forward, and writes platform, lift or LED
 * outputs. eventGest turns operator gestures into speed-limit selection and state changes. Three
 * flows share the machine: a standard test that averages a held speed over a fixed time, a
 * tricycle variant that drives the rollers and ramps them down, and a French OTC procedure that
 * times acceleration past 25 km/h and records corrected speeds. Results go to the server
 * connection, to static report data in KartaPojazdu, and to a repeater display object refreshed
 * every tick.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import pl.solrelia.commonTools.Logger;
import pl.solrelia.commonTools.UTAC_utils;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.speedTest.ClampsControl;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.commonTools.interfaces.TestLimitHolder;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.commonTools.utils.DoubleWalkingAvgFilter;
import pl.solrelia.commonTools.utils.MinMaxHeap;
import pl.solrelia.commonTools.utils.SizeType;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.enums.SPTProcedure;
import pl.solrelia.mcv.enums.SpeedTestLimit;
import pl.solrelia.mcv.enums.SpeedTestType;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.VehicleInfoOTCLan;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.repetytorValues.ST20_rep;

public class Pomiar_ST20 implements Interface_LogikaDev {

    /**
     * Fraction of the recent average left speed below which a new reading counts as a sensor drop;
     * with an average of 40 km/h, any reading under 28 flags the problem.
     */
    private static final double CHECK_HEAP_COEFICIENT = 0.7;
    /**
     * Passed together with SizeType.MILISICONDS when the sensor-check heap is built in the
     * constructor.
     */
    private static final int CHECK_HEAP_SIZE = 300;
    public String Nazwa_klasa = "Pomiar_ST20";
    boolean platforma_w_dol = false;
    boolean podnoszenie_windy = false;
    boolean opuszczanie_windy = false;
    boolean testStarted = false;
    /**
     * Volatile because it is written both by the tick method and by gesture handling.
     */
    public volatile Stan_pomiaru stan_pomiaru = Stan_pomiaru.Inicjalizacja;
    /**
     * Half-width of the acceptance band: a sample counts only if it lies within this many km/h of
     * pkt_odchylenia. getSt20Rep also shows the target speed plus and minus this value.
     */
    double max_odchylka_detakcji_zaliczenia = 4;
    /**
     * Samples at or below this speed never count toward the average and restart the measuring
     * window.
     */
    double min_predkosc_zaliczenia = 10;
    /**
     * Length of the unbroken run of accepted samples needed before a measurement window completes.
     */
    long czas_badania_ms = 5000;
    /**
     * Reference speed for the acceptance band; it moves to the current speed whenever a sample
     * falls outside the band.
     */
    double pkt_odchylenia = 0;
    int liczba_probek = 0;
    double suma_predkosci = 0;
    double sredni_wynik = 0;
    double predkosc_zadana_kmh;
    /**
     * Divisor applied to raw speed readings. It is recomputed every tick as 1 or 10, and is always
     * 100 for a tricycle tester.
     */
    double speedTestFactor = 1;
    public boolean badanieTrojkolowca = false;
    public boolean badanieSPTM = false;
    private final Map<String, String> stLangPack;
    private final DistName distName;
    private final ServerConnection serverConnection;
    private final BiConsumer<String, String> postDemoInfo;
    private final TwoStringLogger log;
    public SPTProcedure procedure;
    private final Consumer<String> consumer;
    Function<String, Integer> zliczWykonaneBadania;
    DoubleWalkingAvgFilter avgFilter;
    /**
     * Time spent in Opuszczanie_tw before measuring starts; defaults to 5000 ms and is replaced by
     * the lift_time device parameter when that parses.
     */
    long czasOpuszczaniaWindyTW = 5000;
    double ostatniBlad = 0;
    double ostatniCzas = 0;
    double[] ostatnieBledy = new double[8];
    int numerProbki = 0;
    /**
     * Guards stop_inverters so only one ramp-down thread is started until Inicjalizacja clears it
     * again.
     */
    volatile boolean invertersAreBeingStopped=false;
    long timer, timer2, timer_rampa;                                   // timer do poprawnego pomiaru predkosci
    long czasStartuBadania;
    /**
     * Keeps results from being sent twice. It is reset when a lowering state runs or a French OTC
     * test is prepared.
     */
    boolean resultSend = false;
    /**
     * Highest corrected speed seen above 25 km/h in the French OTC flow; replaced by the
     * stabilised window average when the speed settles.
     */
    double skorygowanaPredkoscMaks = 0;
    /**
     * Set once the corrected speed falls more than 5 km/h below its maximum, and stays set until
     * the next French OTC preparation. It decides the timeout reason code and blocks ending the
     * test by stabilisation.
     */
    private boolean spadekPredkosciOPonad5km = false;
    private int innerLoopsCounter = 0;
    /**
     * Linear ramp parameters captured when the rollers start to stop: the driver's current
     * frequencies and slopes that bring each of them to zero in 1.5 s.
     */
    double rampSlopeLeft, rampSlopeRight, rampStartLeft, rampStartRight;
    /**
     * Cleared by an abort or a sensor error, so that the zatrzymanie state neither sends nor
     * reports a result.
     */
    private boolean shouldSendResult = true;

    private final BadanieOcena badanieOcena;
    private final ProcessData processData;
    private final TestLimitHolder testLimitHolder;
    private final RepetiteurSenderI repSender;
    private final Logger logger;
    MainDriver mainDriver;
    final InputState inputState;
    final OutputState outputState;
    /**
     * True when an SPT20T or ST20TW device is configured on a line with no TUZ device. It selects
     * sensor-driven lift control and which output block runs at the end of each tick.
     */
    final boolean TUZcommunication;
    long czasPrzyspieszeniaDo25;
    long czasZakonczeniaStabilizacji;
    long czasZakonczeniaBadania;
    /**
     * Window of corrected speeds used to detect stabilisation in the French OTC flow. It is
     * created only in przygotowanieDoBadaniaFrenchOTC, so that method must run before
     * przyspieszanie_powyzej_25 is reached.
     */
    MinMaxHeap<Double> minMaxHeap;
    /**
     * Recent scaled left-speed samples with their timestamps, checked each tick for a sudden drop
     * in the reading.
     */
    MinMaxHeap<Double> checkSensorHeap;
    /**
     * Set when the heap check sees a drop; only the constructor sets it back to false.
     */
    volatile boolean sensorProblemDetectedByHeap;
    /**
     * Running minimum kept in raw, unscaled units and seeded with the left reading at
     * construction. The drop check only runs while the recent scaled average is above this value
     * divided by speedTestFactor.
     */
    private double beginingSpeed;

    /**
     * Wires the collaborators and detects the tricycle and SPM1000 variants from the line
     * configuration. It then shows the tester title, pushes the first display frame, and clears
     * the sensor-error flag in the report data. The "ST" notice goes to the consumer parameter,
     * while the field keeps consumer1.
     */
    public Pomiar_ST20(MainDriver mainDriver, BadanieOcena badanieOcena, ProcessData processData, Line line, TestLimitHolder testLimitHolder,
                       RepetiteurSenderI repSender, Map<String, String> stLangPack,
                       DistName distName, ServerConnection serverConnection, BiConsumer<String, String> postDemoInfo,
                       Consumer<String> consumer, TwoStringLogger log, Logger logger, long timer_rampa, SPTProcedure procedure, Consumer<String> consumer1,
                       Function<String, Integer> zliczWykonaneBadania) {
        this.mainDriver = mainDriver;
        this.inputState = mainDriver.getInputState();
        this.outputState = mainDriver.getOutputState();
        this.badanieOcena = badanieOcena;
        this.processData = processData;
        this.testLimitHolder = testLimitHolder;
        this.repSender = repSender;
        this.stLangPack = stLangPack;
        this.distName = distName;
        this.serverConnection = serverConnection;
        this.postDemoInfo = postDemoInfo;
        this.log = log;
        this.logger = logger;
        this.procedure = procedure;
        this.consumer = consumer1;
        this.zliczWykonaneBadania = zliczWykonaneBadania;
        avgFilter = new DoubleWalkingAvgFilter(10);
        badanieOcena.st20.isPresent = false;
        System.out.println("Pomiar_ST20 init");
        TUZcommunication = (line.isDeviceAvailable("SPT20T") || line.isDeviceAvailable("ST20TW")) && !line.isDeviceAvailable("TUZ");
        Device spt20t = line.getDeviceByType("ST20TW");
        if (spt20t != null) {
            if (spt20t.Type.equals("ST20TW")) {
                badanieTrojkolowca = true;
                // Device params are a ';'-separated list of key=value pairs, and only lift_time is
                // read. For example "lift_time=7000" gives a 7000 ms lowering time, while a
                // missing or unparsable value keeps the 5000 ms default.
                String[] str = spt20t.params.split(";");
                for (String s : str) {
                    String[] param = s.split("=");
                    if (param[0].equals("lift_time")) {
                        try {
                            czasOpuszczaniaWindyTW = Long.parseLong(param[1]);
                        } catch (Exception ignored) {
                            logger.logInfo("wejście w pomiar SPT czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                        }
                    }
                }
            }
        }

        Device spm1000 = line.getDeviceByType("SPM1000");
        if (spm1000 != null) {
            // Any SPM1000 device makes a CLICK start measuring at once without lowering, and
            // disables the clamp gestures.
            badanieSPTM = true;
        }

        // The repeater is initialised and sent a first frame before any tick runs.
        repSender.init();
        repSender.setKomunikat(stLangPack.get("st20_speed_tester"), Constants.WHITE);
        repSender.Send_to_repetytorST(getSt20Rep());
        consumer.accept("ST");
        this.logger.logInfo("wejście w pomiar SPT czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
        checkSensorHeap = new MinMaxHeap<>(CHECK_HEAP_SIZE, SizeType.MILISICONDS);
        sensorProblemDetectedByHeap = false;
        KartaPojazdu.utacSpmReportData.setSensorError(false);
        // Stored unscaled; the tick compares it against heap values multiplied back by
        // speedTestFactor.
        beginingSpeed=inputState.st20Kmh_lewa;
    }

    public long getTimer_rampa() {
        return timer_rampa;
    }

    public long getCzasOpuszczaniaWindyTW() {
        return czasOpuszczaniaWindyTW;
    }

    @Override
    public synchronized void aktualizacjaStanuPomiaru(long timer_aktualny) {
        getSt20Rep();
        // Counts ticks; the battery check is ignored for the first ten ticks and the speed print
        // fires on every tenth.
        innerLoopsCounter++;
        if (inputState != null && mainDriver != null) {
            // inputState.T forces Stop_awaryjny on every tick it is set. The exception is a
            // TUZ-controlled line that is not a tricycle tester, where that input instead ends
            // lifting in Inicjalizacja and Podnoszenie.
            if (inputState.T && !(TUZcommunication && !badanieTrojkolowca)) {
                stan_pomiaru = Stan_pomiaru.Stop_awaryjny;
            }

            // Checked every tick after the tenth, so a low battery overrides whatever state the
            // switch would otherwise run.
            if (inputState.stanBateriiSPTM < 20 && innerLoopsCounter > 10) {
                stan_pomiaru = Stan_pomiaru.LowBattery;
            }

            // A negative left reading forces SensorError; a non-negative one clears FlagaST before
            // the scale factor is computed.
            if (inputState.st20Kmh_lewa < 0) {
                stan_pomiaru = Stan_pomiaru.SensorError;
            } else {
                mainDriver.FlagaST = false;
            }

            // FlagaST selects 10 instead of 1, and the tricycle variant always uses 100. Because a
            // non-negative reading has just cleared FlagaST, the factor is 10 only on ticks with a
            // negative reading. Example: a raw reading of 450 with factor 10 gives 45 km/h.
            speedTestFactor = (mainDriver.FlagaST ? 1 : 0) * 9 + 1;
            speedTestFactor = badanieTrojkolowca ? 100 : speedTestFactor;

            // A stop request during measurement starts the 1.5 s roller ramp-down. During French
            // OTC straightening or acceleration it aborts the test. In every case the request flag
            // is consumed on this tick.
            if (mainDriver.stopSpeedTest) {
                if (stan_pomiaru == Stan_pomiaru.Pomiar || stan_pomiaru == Stan_pomiaru.Pomiar_tw) {// tylko dla windy
                    timer_rampa = timer_aktualny;
                    rampStartLeft = mainDriver.HZ_l;
                    rampStartRight = mainDriver.HZ_p;
                    // This slope reaches zero after 1.5 s; starting from 50 Hz it is about -33.3
                    // Hz per second.
                    rampSlopeLeft = -(rampStartLeft / 1.5);
                    rampSlopeRight = -(rampStartRight / 1.5);
                    stan_pomiaru = Stan_pomiaru.Zatrzymanie_rolek_rampa;
                    inputState.zezwolNaZmianePredkosci = false;
                    platforma_w_dol = false;
                } else if (stan_pomiaru == Stan_pomiaru.Wyprostowanie_kol
                        || stan_pomiaru == Stan_pomiaru.przyspieszanie_do_25
                        || stan_pomiaru == Stan_pomiaru.przyspieszanie_powyzej_25
                ) {
                    stan_pomiaru = Stan_pomiaru.WcisnietoPrzerwanieBadania;
                }
                mainDriver.stopSpeedTest = false;
            }

            // Scaled left speed, used by the drop detector, the French OTC filter and the log
            // messages.
            double predkoscLewa = inputState.st20Kmh_lewa / speedTestFactor;

        ///   Periodo check sensor
            if(innerLoopsCounter%10==0){
                System.out.println(predkoscLewa);
            }


            // The drop detector needs more than five stored samples. It first lowers beginingSpeed
            // to the heap maximum when that is smaller. It then flags a problem when the average
            // is above 10 and above the scaled baseline and the new reading is below 70% of the
            // average: with an average of 40 and a baseline of 20, a reading of 27 is flagged.
            // Only during French OTC acceleration does this also switch the state to SensorError.
            if (checkSensorHeap.getCount() > 5) {
                double maxHeap = checkSensorHeap.getMax();
                if(maxHeap * speedTestFactor < beginingSpeed){
                    beginingSpeed = maxHeap * speedTestFactor;
                }
                if (checkSensorHeap.getAvg() > 10 && checkSensorHeap.getAvg() > (beginingSpeed / speedTestFactor)) {
                    if (predkoscLewa < checkSensorHeap.getAvg()*CHECK_HEAP_COEFICIENT) {
                        sensorProblemDetectedByHeap = true;
                        if (stan_pomiaru == Stan_pomiaru.przyspieszanie_do_25
                                || stan_pomiaru == Stan_pomiaru.przyspieszanie_powyzej_25) {
                            stan_pomiaru = Stan_pomiaru.SensorError;
                        }
                    }
                }
            }
            // The reading is added after the comparison, so it is not part of the average it was
            // tested against.
            checkSensorHeap.add(timer_aktualny, predkoscLewa);
            // Only the French OTC flow feeds the moving-average filter; its states read
            // avgFilter.getAvg() instead of the raw speed.
            if (SPTProcedure.FRENCH_OTC.equals(procedure)) {
                avgFilter.add(predkoscLewa);
            }

///  main machine stan
            switch (stan_pomiaru) {
                // Resets the display range to 120, or 8 when FlagaST is set, then routes to the
                // variant's waiting state. Tricycle testers zero both drives and request lifting;
                // French OTC needs a selected vehicle; TUZ lines keep lifting until inputState.T
                // is set.
                case Inicjalizacja:
                    System.out.println("init:" + mainDriver.HZ_l + mainDriver.HZ_p);
                    // Re-arms stop_inverters for the next test.
                    invertersAreBeingStopped=false;
                    repSender.setKomunikat(stLangPack.get("st20_speed_tester"), Constants.WHITE);
                    mainDriver.st20MaxSpeed = 120.0;
                    if (mainDriver.FlagaST) {
                        mainDriver.st20MaxSpeed = 8.0;
                    }
                    timer = timer_aktualny;
                    platforma_w_dol = false;
                    if (badanieTrojkolowca) {
                        podnoszenie_windy = true;
                        mainDriver.HZ_p = 0;
                        mainDriver.HZ_l = 0;
                        stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_najazd_tw;
                        ostatniBlad = 0;
                        ostatniCzas = 0;
                        Arrays.fill(ostatnieBledy, 0);
                    } else if (SPTProcedure.FRENCH_OTC.equals(procedure)) {
                        if (processData.aktualnie_wybrany_pojazd == null) {
                            stan_pomiaru = Stan_pomiaru.NieWybranoPojazduFrenchOTC;
                        } else {
                            przygotowanieDoBadaniaFrenchOTC();
                            stan_pomiaru = Stan_pomiaru.Wyprostowanie_kol;
                        }
                    } else if (TUZcommunication) {
                        if (!inputState.T) {
                            podnoszenie_windy = true;
                        } else {
                            podnoszenie_windy = false;
                            stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_najazd;
                            logger.logInfo("ST inicjacja zakonczona wejscie w oczekiwanie na" + predkoscLewa + "czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                        }
                    } else {
                        stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_najazd;
                    }
                    break;
                // Waits for a CLICK gesture while only the live speed is updated.
                case Oczekiwanie_na_najazd:
                    mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;

                    break;
                // Lowers the platform. TUZ lines wait for the st20IsDown sensor; other lines wait
                // 3 s from timer, which the CLICK that entered this state set.
                case Opuszczanie:
                    repSender.setKomunikat(stLangPack.get("st20_opuszczanie"), Constants.ORANGE);

                    mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
                    platforma_w_dol = true;
                    resultSend = false;
                    if (TUZcommunication) {
                        if (!inputState.st20IsDown) {
                            opuszczanie_windy = true;
                        } else {
                            opuszczanie_windy = false;
                            stan_pomiaru = Stan_pomiaru.Pomiar;
                            logger.logInfo("ST opuszczanie, wejscie w pomiar " + mainDriver.st20Speed + "czujnik dolny = " + inputState.st20IsDown +
                                    ", czujnik gorny: " + inputState.T);
                        }
                    } else {
                        if (timer_aktualny - timer > 3000) {
                            timer = timer_aktualny;
                            timer2 = timer_aktualny;
                            stan_pomiaru = Stan_pomiaru.Pomiar;
                        }
                    }
                    break;
                // Standard measurement: each tick either extends the current run of in-band
                // samples or restarts it. With reference 50, a reading of 52.5 is counted, while
                // 55 resets the sum and count and becomes the new reference. Once in-band samples
                // have lasted more than czas_badania_ms, the state moves to Obliczenia.
                case Pomiar:
                    // A fresh Assessment object replaces badanieOcena.st20 on every tick of this
                    // state.
                    badanieOcena.st20 = new Assessment();
                    String komunikat = stLangPack.get("st20_utrzymuj_predkosc") +
                            String.format(" %.0f %s", predkosc_zadana_kmh, "km/h");
                    repSender.setKomunikat(komunikat, Constants.YELLOW);
                    mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
                    if (mainDriver.st20Speed > min_predkosc_zaliczenia && (Math.abs(pkt_odchylenia - mainDriver.st20Speed) < max_odchylka_detakcji_zaliczenia)) {
                        liczba_probek++;
                        suma_predkosci += mainDriver.st20Speed;
                        if (timer_aktualny - timer2 > czas_badania_ms) {
                            stan_pomiaru = Stan_pomiaru.Obliczenia;
                        }
                    } else {
                        liczba_probek = 0;
                        suma_predkosci = 0;
                        pkt_odchylenia = mainDriver.st20Speed;
                        timer2 = timer_aktualny;
                    }
                    break;
                // Averages the accepted samples, or gives 0 when none were accepted; samples of
                // 50, 51 and 52 give 51. The result is sent once, guarded by resultSend.
                case Obliczenia:
                    // Clears any stop request so it cannot fire again once the test has finished.
                    mainDriver.stopSpeedTest = false;
                    sredni_wynik = liczba_probek > 0 ? (suma_predkosci / liczba_probek) : 0;
                    if (!resultSend) {
                        Wyslanie_wynikow_na_serwer();
                        resultSend = true;
                    }
                    stan_pomiaru = Stan_pomiaru.Pomiar_zakonczony;
                    break;
                // Stores the result in the static speedTest card. While both scaled speeds exceed
                // 1, it stays here, showing a stop message and sleeping one second per tick inside
                // the synchronized method. When either speed drops to 1 or below, it moves to
                // Evaluation.
                case Pomiar_zakonczony:
                    System.out.println("pomiar zakonczony: " + mainDriver.st20Speed);
                    KartaPojazdu.speedTest.byloBadanie = true;
                    // The card's exempted flag follows the currently selected limit, not the one
                    // active when the test started.
                    KartaPojazdu.speedTest.exempted = testLimitHolder.getSpeedTestLimit().equals(SpeedTestLimit.EXEMPTED);
                    KartaPojazdu.speedTest.averageResult = String.format("%.2f", sredni_wynik);
                    KartaPojazdu.speedTest.setSpeed = String.valueOf(predkosc_zadana_kmh);
                    if (inputState.st20Kmh_lewa / speedTestFactor > 1 && inputState.st20Kmh_prawa / speedTestFactor > 1) {
                        repSender.setKomunikat(stLangPack.get("st20_stop"), Constants.YELLOW);
                        try {
                            Thread.sleep(Constants.SECOND);
                        } catch (Exception ignored) {
                        }
                        logger.logInfo("ST Pomiar_zakonczony but speed is " + mainDriver.st20Speed + "czujnik dolny = "
                                + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                    } else {
                        repSender.setKomunikat(stLangPack.get("st20_pomiar_zakonczony"), Constants.WHITE);
                        platforma_w_dol = false;
                        stan_pomiaru = Stan_pomiaru.Evaluation;
                        logger.logInfo("ST change state from Pomiar_zakonczony to Evaluation czujnik dolny = "
                                + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                    }
                    // From here on the display shows the average result rather than the live
                    // speed.
                    mainDriver.st20Speed = sredni_wynik;
                    break;
                // Tricycle waiting state: shows the speed of the side under test (the right side
                // when the left is not selected) and asks for at least one side before a click can
                // start.
                case Oczekiwanie_na_najazd_tw:
                    platforma_w_dol = false;
                    testStarted = false;
                    if (!mainDriver.badanie_lewa_strona) {
                        mainDriver.st20Speed = inputState.st20Kmh_prawa / speedTestFactor;
                    } else {
                        mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
                    }
                    if (!mainDriver.badanie_lewa_strona && !mainDriver.badanie_prawa_strona) {
                        repSender.setKomunikat(stLangPack.get("rhb_at_least_one_roll"), Constants.ORANGE);
                    } else {
                        repSender.setKomunikat(stLangPack.get("slm_kliknija_aby_rozpoczac_pomiar"), Constants.GREEN);
                    }
                    break;
                // Tricycle lowering marks the tester as running and waits czasOpuszczaniaWindyTW
                // before measuring.
                case Opuszczanie_tw:
                    repSender.setKomunikat(stLangPack.get("st20_opuszczanie"), Constants.ORANGE);
                    inputState.isSpeedTesterTestOn = true;
                    platforma_w_dol = true;
                    podnoszenie_windy = false;
                    resultSend = false;
                    if (!mainDriver.badanie_lewa_strona) {
                        mainDriver.st20Speed = inputState.st20Kmh_prawa / speedTestFactor;
                    } else {
                        mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
                    }
                    if (timer_aktualny - timer > czasOpuszczaniaWindyTW) {
                        timer = timer_aktualny;
                        timer2 = timer_aktualny;
                        stan_pomiaru = Stan_pomiaru.Pomiar_tw;
                        ostatniBlad = 0;
                        ostatniCzas = 0;
                    }
                    break;
                // Uses the same acceptance-window logic as Pomiar, but a completed window starts
                // the roller ramp-down instead of going straight to Obliczenia. This is the only
                // place that allows speed changes.
                case Pomiar_tw:
                    inputState.zezwolNaZmianePredkosci = true;
                    platforma_w_dol = true;
                    podnoszenie_windy = false;
                    if (!mainDriver.badanie_lewa_strona) {
                        mainDriver.st20Speed = inputState.st20Kmh_prawa / speedTestFactor;
                    } else {
                        mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
                    }
                    badanieOcena.st20 = new Assessment();
                    String komunikat2 = stLangPack.get("st20_utrzymuj_predkosc") + String.format(" %.0f %s", predkosc_zadana_kmh, "km/h");

                    repSender.setKomunikat(komunikat2, Constants.YELLOW);
                    if (mainDriver.st20Speed > min_predkosc_zaliczenia && (Math.abs(pkt_odchylenia - mainDriver.st20Speed) < max_odchylka_detakcji_zaliczenia)) {
                        liczba_probek++;
                        suma_predkosci += mainDriver.st20Speed;
                        if (timer_aktualny - timer2 > czas_badania_ms) {
                            timer_rampa = timer_aktualny;
                            rampStartLeft = mainDriver.HZ_l;
                            rampStartRight = mainDriver.HZ_p;
                            rampSlopeLeft = -(rampStartLeft / 1.5);
                            rampSlopeRight = -(rampStartRight / 1.5);
                            stan_pomiaru = Stan_pomiaru.Zatrzymanie_rolek_rampa;
                            inputState.zezwolNaZmianePredkosci = false;
                            platforma_w_dol = false;
                        }
                    } else {
                        liczba_probek = 0;
                        suma_predkosci = 0;
                        pkt_odchylenia = mainDriver.st20Speed;
                        timer2 = timer_aktualny;
                    }
                    break;

                // Ramps the roller frequencies linearly to zero over 1.5 s and keeps unselected
                // sides at 0; from 50 Hz, 0.6 s into the ramp gives 30 Hz, truncated to int. After
                // 2.5 s it lifts the platform if both raw speeds are below 300. Otherwise it sets
                // timer_rampa back so elapsed time reads 2250 ms, which rechecks 250 ms later and
                // holds off the 2750 ms move to Obliczenia until the rollers slow.
                case Zatrzymanie_rolek_rampa:
                    if (timer_aktualny - timer_rampa < 1500) {
                        double czas = (timer_aktualny - timer_rampa) / 1000.0;
                        double nowaCzestotliwoscLewa = rampSlopeLeft * czas + rampStartLeft;
                        double nowaCzestotliwoscPrawa = rampSlopeRight * czas + rampStartRight;
                        nowaCzestotliwoscLewa = nowaCzestotliwoscLewa >= 0 ? nowaCzestotliwoscLewa : 0;
                        nowaCzestotliwoscPrawa = nowaCzestotliwoscPrawa >= 0 ? nowaCzestotliwoscPrawa : 0;
                        mainDriver.HZ_l = mainDriver.badanie_lewa_strona ? (int) nowaCzestotliwoscLewa : 0;
                        mainDriver.HZ_p = mainDriver.badanie_prawa_strona ? (int) nowaCzestotliwoscPrawa : 0;
                    } else {
                        mainDriver.HZ_l = 0;
                        mainDriver.HZ_p = 0;
                    }
                    if (timer_aktualny - timer_rampa > 2500) {
                        // The 300 threshold applies to raw readings, not to values divided by
                        // speedTestFactor.
                        if (inputState.st20Kmh_lewa < 300 && inputState.st20Kmh_prawa < 300) {
                            inputState.isSpeedTesterTestOn = false;
                            inputState.zezwolNaZmianePredkosci = false;
                            platforma_w_dol = false;
                            podnoszenie_windy = true;
                        } else {
                            timer_rampa = timer_aktualny - 2250;
                            System.out.println("predkosci" + inputState.st20Kmh_lewa + ", " + inputState.st20Kmh_prawa);
                        }
                    }
                    if (timer_aktualny - timer_rampa > 2750) {
                        stan_pomiaru = Stan_pomiaru.Obliczenia;
                    }
                    break;

                // Shows exempted, PASS or FAIL; a verdict appears only once
                // badanieOcena.st20.isPresent is set.
                case Evaluation:
                    if (testLimitHolder.getSpeedTestLimit().equals(SpeedTestLimit.EXEMPTED)) {
                        repSender.setKomunikat(stLangPack.get("st20_zwolniony"), Constants.WHITE);
                    } else if (badanieOcena.st20.isPresent) {
                        if (testLimitHolder.getSpeedTestLimit().equals(SpeedTestLimit.EXEMPTED)) {
                            repSender.setKomunikat(stLangPack.get("st20_zwolniony"), Constants.WHITE);
                        } else if (badanieOcena.st20.value) {
                            repSender.setKomunikat("PASS", Constants.GREEN);
                        } else {
                            repSender.setKomunikat("FAIL", Constants.RED);
                        }
                    }
                    break;
                // TUZ lines lift until inputState.T is set, then tell the driver to leave. On
                // other lines this state only clears the platform-down flag.
                case Podnoszenie:
                    platforma_w_dol = false;
                    if (TUZcommunication) {
                        if (!inputState.T) {
                            podnoszenie_windy = true;
                        } else {
                            podnoszenie_windy = false;
                            stan_pomiaru = Stan_pomiaru.Wyjazd;
                            logger.logInfo("podnoszenie zakonczone stan ustawiony na wyjazd , czujnik dolny = " +
                                    inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                            repSender.setKomunikat(stLangPack.get("st20_leave_the_device"), Constants.YELLOW);
                        }
                    }
                    break;
                // Lowers the truck lift after a DOWN gesture in Wyjazd, until st20IsDown is set.
                case opuszczanieWindyCiezarowej:
                    if (TUZcommunication) {
                        if (!inputState.st20IsDown) {
                            opuszczanie_windy = true;
                        } else {
                            opuszczanie_windy = false;
                            stan_pomiaru = Stan_pomiaru.windaCiezarowaOpuszczona;
                            logger.logInfo("opuszczanie zakonczone stan ustawiony na winda opuszczona , czujnik dolny = "
                                    + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                            repSender.setKomunikat("TEST COMPLETED", Constants.YELLOW);
                        }
                    }
                    break;

                // Shows the emergency message, with an extra line while inputState.T is set, and
                // blocks speed changes; a CLICK returns to Inicjalizacja.
                case Stop_awaryjny:
                    repSender.setKomunikat(stLangPack.get("Stop_emergency") + (inputState.T ? "\n" + stLangPack.get("rygiel") : ""), Constants.RED);
                    inputState.zezwolNaZmianePredkosci = false;
                    break;
                case NieWybranoPojazduFrenchOTC:
                    repSender.setKomunikat(stLangPack.get("vehicle_not_selected"), Constants.YELLOW);
                    break;
                // French OTC pre-start check: an averaged speed above 2 km/h moves to a state
                // asking the driver to stop, and dropping back below 2 returns here.
                case OczeniwanieNaNajazdFrenchOTC:
                    repSender.setKomunikat(stLangPack.get("tap_zeby_rozpoczac_otc"), Constants.WHITE);
                    mainDriver.st20Speed = avgFilter.getAvg();
                    if (mainDriver.st20Speed > 2) {
                        stan_pomiaru = Stan_pomiaru.PredkoscPrzedRozpoczeciemBadaniaFrenchOTC;
                    }
                    break;
                case PredkoscPrzedRozpoczeciemBadaniaFrenchOTC:
                    repSender.setKomunikat(stLangPack.get("speed_detected_stop_the_vehicle"), Constants.WHITE);
                    mainDriver.st20Speed = avgFilter.getAvg();
                    if (mainDriver.st20Speed < 2) {
                        stan_pomiaru = Stan_pomiaru.OczeniwanieNaNajazdFrenchOTC;
                    }
                    break;
                // The test proper starts once the averaged speed exceeds 5 km/h; that moment
                // starts chrono A.
                case Wyprostowanie_kol:
                    repSender.setKomunikat(stLangPack.get("przyspiesz_do_5km"), Constants.WHITE);
                    mainDriver.st20Speed = avgFilter.getAvg();
                    if (mainDriver.st20Speed > 5) {
                        stan_pomiaru = Stan_pomiaru.przyspieszanie_do_25;
                        czasZakonczeniaStabilizacji = timer_aktualny;
                    }
                    break;
                // Ends with stop reason 5 if 25 km/h is not passed within 30 s of starting.
                // Otherwise the moment of passing 25 starts chrono B and the running maximum is
                // reset.
                case przyspieszanie_do_25:
                    repSender.setKomunikat(stLangPack.get("przyspiesz_maksymalnie"), Constants.WHITE);
                    mainDriver.st20Speed = avgFilter.getAvg();
                    if (timer_aktualny - czasZakonczeniaStabilizacji > 30000) {
                        stan_pomiaru = Stan_pomiaru.ZatrzymmanieNieOsiagnieto25;
                        czasPrzyspieszeniaDo25 = timer_aktualny;
                    } else if (mainDriver.st20Speed > 25) {
                        stan_pomiaru = Stan_pomiaru.przyspieszanie_powyzej_25;
                        czasPrzyspieszeniaDo25 = timer_aktualny;
                        skorygowanaPredkoscMaks = 0;
                    }
                    break;
                // Tracks the corrected speed for the selected vehicle's class; the cast requires a
                // VehicleInfoOTCLan vehicle. The test ends after 30 s above 25 (reason 3 after a
                // drop, 4 without), immediately above 60 (reason 2), or by stabilisation.
                // Stabilisation (reason 1) needs a window spread under 1 km/h, more than 3 s after
                // passing 25, with no drop.
                case przyspieszanie_powyzej_25:
                    mainDriver.st20Speed = UTAC_utils.calculateCorectedSpeed(avgFilter.getAvg(), ((VehicleInfoOTCLan) processData.aktualnie_wybrany_pojazd).getVehicleClassForSpeedControl());
                    if (mainDriver.st20Speed > skorygowanaPredkoscMaks) {
                        skorygowanaPredkoscMaks = mainDriver.st20Speed;
                    }
                    if (skorygowanaPredkoscMaks - mainDriver.st20Speed > 5) {
                        spadekPredkosciOPonad5km = true;
                    }
                    if (timer_aktualny - czasPrzyspieszeniaDo25 > 30000) {
                        if (spadekPredkosciOPonad5km) {
                            stan_pomiaru = Stan_pomiaru.PrzekroczonoCzasPowyzej25kmZeSpadkiemPredkosci;
                        } else {
                            stan_pomiaru = Stan_pomiaru.PrzekroczonoCzasPowyzej25km;
                        }
                        czasZakonczeniaBadania = timer_aktualny;
                    } else if (mainDriver.st20Speed > 60) {
                        stan_pomiaru = Stan_pomiaru.Przekroczono60km;
                        czasZakonczeniaBadania = timer_aktualny;
                    } else {
                        // The window is filled only in the branch that can end by stabilisation,
                        // so readings above 60 never enter it.
                        minMaxHeap.add(timer_aktualny, mainDriver.st20Speed);
                        if (minMaxHeap.getMax() - minMaxHeap.getMin() < 1) {
                            if (timer_aktualny - czasPrzyspieszeniaDo25 > 3000) {
                                if (!spadekPredkosciOPonad5km) {
                                    stan_pomiaru = Stan_pomiaru.StabilizacjaPredkosci;
                                    // On stabilisation the reported maximum becomes the window
                                    // average rounded to three decimals.
                                    skorygowanaPredkoscMaks = UTAC_utils.roundingToDecimalN(minMaxHeap.getAvg(), 3);
                                    czasZakonczeniaBadania = timer_aktualny;
                                }
                            }
                        }

                    }
                    break;
                // Each end state writes the report with its stop reason code, sends once, and then
                // moves to zatrzymanie.
                case ZatrzymmanieNieOsiagnieto25:
                    // czasZakonczeniaBadania is not updated on this path, which is why
                    // zapiszWynikiOctLan sets chrono B to 0 for reason 5.
                    zapiszWynikiOctLan(czasZakonczeniaStabilizacji, czasPrzyspieszeniaDo25, czasZakonczeniaBadania, "5", skorygowanaPredkoscMaks);
                    wyslijWynikiOTCLan();
                    stan_pomiaru = Stan_pomiaru.zatrzymanie;
                    break;
                case Przekroczono60km:
                    zapiszWynikiOctLan(czasZakonczeniaStabilizacji, czasPrzyspieszeniaDo25, czasZakonczeniaBadania, "2", skorygowanaPredkoscMaks);
                    wyslijWynikiOTCLan();
                    stan_pomiaru = Stan_pomiaru.zatrzymanie;
                    break;
                case StabilizacjaPredkosci:
                    zapiszWynikiOctLan(czasZakonczeniaStabilizacji, czasPrzyspieszeniaDo25, czasZakonczeniaBadania, "1", skorygowanaPredkoscMaks);
                    wyslijWynikiOTCLan();
                    stan_pomiaru = Stan_pomiaru.zatrzymanie;
                    break;
                case PrzekroczonoCzasPowyzej25kmZeSpadkiemPredkosci:
                    zapiszWynikiOctLan(czasZakonczeniaStabilizacji, czasPrzyspieszeniaDo25, czasZakonczeniaBadania, "3", skorygowanaPredkoscMaks);
                    wyslijWynikiOTCLan();
                    stan_pomiaru = Stan_pomiaru.zatrzymanie;
                    break;
                case PrzekroczonoCzasPowyzej25km:
                    zapiszWynikiOctLan(czasZakonczeniaStabilizacji, czasPrzyspieszeniaDo25, czasZakonczeniaBadania, "4", skorygowanaPredkoscMaks);
                    wyslijWynikiOTCLan();
                    stan_pomiaru = Stan_pomiaru.zatrzymanie;
                    break;
                // Operator abort: moves to zatrzymanie with result sending disabled.
                case WcisnietoPrzerwanieBadania:
                    stan_pomiaru = Stan_pomiaru.zatrzymanie;
                    repSender.setKomunikat(stLangPack.get("testAborted"), Constants.YELLOW);
                    shouldSendResult = false;
                    break;
                // Stays here repeating the message; the state is also forced on every tick whose
                // raw left reading is negative.
                case SensorError:
                    repSender.setKomunikat(stLangPack.get("sensor_error"), Constants.RED);
                    KartaPojazdu.utacSpmReportData.setSensorError(true);
                    shouldSendResult = false;
                    break;
                case LowBattery:
                    repSender.setKomunikat(stLangPack.get("low_battery"), Constants.RED);
                    break;
                // Final state. On an OTCLan distribution it sends the result once; elsewhere it
                // shows whether saving the OTC report succeeded, failed after an attempt, or is
                // still pending.
                case zatrzymanie:
                    mainDriver.st20Speed = inputState.st20Kmh_lewa / speedTestFactor;
                    if (shouldSendResult) {
                        if (distName.equals(DistName.OTCLan) && !resultSend) {
                            resultSend = true;
                            serverConnection.sendResultST20(
                                    0,
                                    KartaPojazdu.speedTest.exempted,
                                    KartaPojazdu.speedTest.averageResult.isEmpty() ? 0.0 : Double.parseDouble(KartaPojazdu.speedTest.averageResult),
                                    KartaPojazdu.speedTest.setSpeed.isEmpty() ? 0.0 : Double.parseDouble(KartaPojazdu.speedTest.setSpeed));
                        } else {
                            if (KartaPojazdu.utacSpmReportData.isOtcSaveingSucces()) {
                                repSender.setKomunikat(stLangPack.get("wyslanieOtcUdane"), Constants.WHITE);
                            } else if (KartaPojazdu.utacSpmReportData.isTryToSaveOTC()) {
                                repSender.setKomunikat(stLangPack.get("wyslanieNieudane"), Constants.RED);
                            } else {
                                repSender.setKomunikat(stLangPack.get("tryOTC"), Constants.ORANGE);
                            }
                        }
                    }
                    break;
            }
            // The French OTC procedure drives no lift or LED outputs.
            if (SPTProcedure.FRENCH_OTC.equals(procedure)) {
                return;
            }
            // Tricycle TUZ lines switch LED and UBR together, on only while lifting. Other TUZ
            // lines set the three TUZ outputs to a lowering pattern, a lifting pattern or all off.
            // Non-TUZ lines light the LED while the platform is up and pass the down request to
            // the driver.
            if (TUZcommunication) {
                if (badanieTrojkolowca) {
                    if (platforma_w_dol) {
                        outputState.LED = false;
                        outputState.UBR = false;
                    } else if (podnoszenie_windy) {
                        outputState.LED = true;
                        outputState.UBR = true;
                    } else {
                        outputState.LED = false;
                        outputState.UBR = false;
                    }
                } else {
                    if (opuszczanie_windy) {
                        outputState.TUZ[0] = true;
                        outputState.TUZ[1] = false;
                        outputState.TUZ[2] = true;
                    } else if (podnoszenie_windy) {
                        outputState.TUZ[0] = false;
                        outputState.TUZ[1] = true;
                        outputState.TUZ[2] = true;
                    } else {
                        outputState.TUZ[0] = false;
                        outputState.TUZ[1] = false;
                        outputState.TUZ[2] = false;
                    }
                }
            }else{
                outputState.LED=!platforma_w_dol;
                mainDriver.st20MovePlatformDown=platforma_w_dol;
            }

        }
    }

    /**
     * Sends the card's values once on OTCLan distributions, parsing the stored strings and using 0
     * for empty ones; the test id passed is always 0.
     */
    private void wyslijWynikiOTCLan() {
        if (distName.equals(DistName.OTCLan) && !resultSend) {
            resultSend = true;
            serverConnection.sendResultST20(
                    0,
                    KartaPojazdu.speedTest.exempted,
                    KartaPojazdu.speedTest.averageResult.isEmpty() ? 0.0 : Double.parseDouble(KartaPojazdu.speedTest.averageResult),
                    KartaPojazdu.speedTest.setSpeed.isEmpty() ? 0.0 : Double.parseDouble(KartaPojazdu.speedTest.setSpeed));
        }
    }

    /**
     * Builds the French OTC report. Chrono A runs from passing 5 km/h to passing 25, and chrono B
     * from passing 25 to the end, each in seconds rounded to one decimal. With times of 10000,
     * 14200 and 20000 ms they are 4.2 and 5.8, and the test time is formatted as "10,0" with the
     * French decimal comma.
     */
    private void zapiszWynikiOctLan(long czasZakoczeniaStabilizacji, long czasPrzyspieszeniaDo25, long czasZakoczeniaBadania, String powodZakoczeniaBadania, double maksymalnaPrzekorygowanaPredkosc) {
        double chronoA = (czasPrzyspieszeniaDo25 - czasZakoczeniaStabilizacji) / 1000.0;
        double chronoB = "5".equals(powodZakoczeniaBadania) ? 0 : (czasZakoczeniaBadania - czasPrzyspieszeniaDo25) / 1000.0;
        chronoA = UTAC_utils.roundingToDecimalN(chronoA, 1);
        chronoB = UTAC_utils.roundingToDecimalN(chronoB, 1);

        KartaPojazdu.utacSpmReportData.setTestTime(String.format(Locale.FRANCE, "%.1f", chronoA + chronoB));
        // The test counter comes from the supplied function keyed by registration number, so a
        // vehicle must be selected.
        KartaPojazdu.speedTest.testCounter = zliczWykonaneBadania.apply(processData.aktualnie_wybrany_pojazd.nrRejestracyjny).toString();
        KartaPojazdu.speedTest.chronoADuration = Double.toString(chronoA);
        KartaPojazdu.speedTest.chronoBDuration = Double.toString(chronoB);
        KartaPojazdu.speedTest.reasonForStopping = powodZakoczeniaBadania;
        // Corrected and retained speeds are stored as whole numbers via roundDownToInteger; the
        // retained value comes from UTAC_utils.calculatePreservedSpeed.
        KartaPojazdu.speedTest.maxCorrecresSpeed = Integer.toString((int) UTAC_utils.roundDownToInteger(maksymalnaPrzekorygowanaPredkosc));
        double maksymalnaPrzekorgowanaPredkoscZachowana = UTAC_utils.calculatePreservedSpeed(maksymalnaPrzekorygowanaPredkosc);
        KartaPojazdu.speedTest.retainedSpeed = Integer.toString((int) UTAC_utils.roundDownToInteger(maksymalnaPrzekorgowanaPredkoscZachowana));

        // Reason 2 overwrites both speeds with ">60" and reason 5 with "<25"; the other reasons
        // keep the numbers.
        switch (powodZakoczeniaBadania) {
            case "1":
                break;
            case "2":
                KartaPojazdu.speedTest.maxCorrecresSpeed = ">60";
                KartaPojazdu.speedTest.retainedSpeed = ">60";

                break;
            case "3":
                break;
            case "4":
                break;
            case "5":
                KartaPojazdu.speedTest.maxCorrecresSpeed = "<25";
                KartaPojazdu.speedTest.retainedSpeed = "<25";
                break;
        }
        // Control result is "2" for speeds over 60 and "3" when 25 was never reached. Otherwise it
        // is "1" if the retained speed is under 45 and "2" if not, so 44.9 gives "1" and 45 gives
        // "2". This code then selects the French verdict text.
        KartaPojazdu.speedTest.controlResult = KartaPojazdu.speedTest.maxCorrecresSpeed.equals(">60") ? "2" : powodZakoczeniaBadania.equals("5") ? "3" : maksymalnaPrzekorgowanaPredkoscZachowana < 45 ? "1" : "2";
        KartaPojazdu.utacSpmReportData.setCorrectedSpeed(KartaPojazdu.speedTest.maxCorrecresSpeed);
        KartaPojazdu.utacSpmReportData.setRetenueSpeed(KartaPojazdu.speedTest.retainedSpeed);
        switch (KartaPojazdu.speedTest.controlResult) {
            case "1":
                KartaPojazdu.utacSpmReportData.setTestResult("V\u00e9hicule conforme");
                break;
            case "2":
                KartaPojazdu.utacSpmReportData.setTestResult("V\u00e9hicule non-conforme");
                break;
            case "3":
                KartaPojazdu.utacSpmReportData.setTestResult("Vitesse inf\u00e9rieure \u00e0 25 km/h");
                break;
            default:
                break;
        }
    }

    /**
     * Nulls the speedTest card fields before a new French OTC test.
     */
    private void wyczyscWynikiOctLan() {
        KartaPojazdu.speedTest.testCounter = null;
        KartaPojazdu.speedTest.chronoADuration = null;
        KartaPojazdu.speedTest.chronoBDuration = null;
        KartaPojazdu.speedTest.reasonForStopping = null;
        KartaPojazdu.speedTest.maxCorrecresSpeed = null;
        KartaPojazdu.speedTest.retainedSpeed = null;
        KartaPojazdu.speedTest.controlResult = null;
    }

    /**
     * Resets the report text fields to empty and its flags to false, including the sensor-error
     * flag.
     */
    private void wyczyscUtacSpmReportData() {
        KartaPojazdu.utacSpmReportData.setCorrectedSpeed("");
        KartaPojazdu.utacSpmReportData.setRetenueSpeed("");
        KartaPojazdu.utacSpmReportData.setTestTime("");
        KartaPojazdu.utacSpmReportData.setTestResult("");
        KartaPojazdu.utacSpmReportData.setSensorError(false);
        KartaPojazdu.utacSpmReportData.setOtcSaveingSucces(false);
        KartaPojazdu.utacSpmReportData.setTryToSaveOTC(false);
    }

    /**
     * Runs the ramp-down on a new thread, so the caller returns at once; further calls do nothing
     * until Inicjalizacja clears the flag.
     */
    private void stop_inverters() {
        if (!invertersAreBeingStopped) {
            invertersAreBeingStopped=true;
            Runnable runnable = () -> stop_inverters_thread();
            new Thread(runnable).start();
        }
    }
    /**
     * Same 1.5 s linear ramp as Zatrzymanie_rolek_rampa, but timed by the wall clock in 10 ms
     * steps. After zeroing both drives it waits 500 ms and then clears isSpeedTesterTestOn. An
     * interrupt during the ramp ends the thread with a RuntimeException; one during the final wait
     * is only logged, and the flag is still cleared.
     */
    private void stop_inverters_thread() {
        long Timer = System.currentTimeMillis();
        double czasRampowania = 1.5;
        double aktualnaCzestotliwoscLewa = mainDriver.HZ_l;
        double aktualnaCzestotliwoscPrawa = mainDriver.HZ_p;
        double nowaCzestotliwoscLewa;
        double nowaCzestotliwoscPrawa;
        double a1 = -(aktualnaCzestotliwoscLewa / czasRampowania);
        double a2 = -(aktualnaCzestotliwoscPrawa / czasRampowania);
        double czas;
        while (System.currentTimeMillis() - Timer < czasRampowania * 1000) {
            czas = (System.currentTimeMillis() - Timer) / 1000.0;
            nowaCzestotliwoscLewa = a1 * czas + aktualnaCzestotliwoscLewa;
            nowaCzestotliwoscPrawa = a2 * czas + aktualnaCzestotliwoscPrawa;
            nowaCzestotliwoscLewa = nowaCzestotliwoscLewa >= 0 ? nowaCzestotliwoscLewa : 0;
            nowaCzestotliwoscPrawa = nowaCzestotliwoscPrawa >= 0 ? nowaCzestotliwoscPrawa : 0;
            mainDriver.HZ_l = mainDriver.badanie_lewa_strona ? (int) nowaCzestotliwoscLewa : 0;
            mainDriver.HZ_p = mainDriver.badanie_prawa_strona ? (int) nowaCzestotliwoscPrawa : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        mainDriver.HZ_l =0;
        mainDriver.HZ_p =0;
        try {
            Thread.sleep(500);
        }catch (InterruptedException e) {
            log.i("SPT20TW", "Bl\u0105d watku od zatrzymania falownikow.");
        }
        this.inputState.isSpeedTesterTestOn = false;
    }

    private double sumaCalek(double[] tab) {
        double suma = 0;
        for (int i = 0; i < tab.length; i++) {
            if (tab[i] != 0) {
                continue;
            }
            suma += tab[i];
        }
        return (suma);
    }

    // One object, refreshed on every tick: the repeater loop resends this same object.
    private final ST20_rep st20_rep = new ST20_rep();

    /**
     * Formats the live speed, display range and target band as whole numbers; a 40 km/h target
     * with the 4 km/h band shows 36 to 44.
     */
    private ST20_rep getSt20Rep() {
        st20_rep.st20_current_speed = String.format("%.0f", mainDriver.st20Speed);
        st20_rep.st20_zakres_max = String.format("%.0f", mainDriver.st20MaxSpeed);
        st20_rep.st20_zadana_min = String.format("%.0f", predkosc_zadana_kmh - max_odchylka_detakcji_zaliczenia);
        st20_rep.st20_zadana_max = String.format("%.0f", predkosc_zadana_kmh + max_odchylka_detakcji_zaliczenia);
        return st20_rep;
    }

    @Override
    public void eventGest(EventGest gest) {
        eventGest(gest, System.currentTimeMillis());
    }

    /**
     * UP and DOWN cycle the speed limit before a test starts and step between end states. LEFT and
     * RIGHT open or close clamps in idle states. CLICK starts, finishes or resets a test depending
     * on the state.
     */
    public void eventGest(EventGest gest, long timer_current) {

        switch (gest) {
            case UP:
                int speedtestLimitValue;
                // The limit is cycled as a SpeedTestType value and converted by enum name in both
                // directions, so valueOf throws if a name has no match. UP cycles 0, 1, 2, 0 on
                // most distributions and toggles 0 and 2 on Philippines. On Indonesia, 3 becomes 2
                // and any other value becomes 3.
                if (!SPTProcedure.FRENCH_OTC.equals(procedure)) {
                    if (!testStarted) {
                        speedtestLimitValue = SpeedTestType.valueOf(testLimitHolder.getSpeedTestLimit().name()).getValue();
                        if (!distName.equals(DistName.Indonesia)) {
                            if (distName.equals(DistName.Philippines)) {
                                speedtestLimitValue = speedtestLimitValue == 0 ? 2 : 0;
                            } else {
                                if (speedtestLimitValue < 2) {
                                    speedtestLimitValue++;
                                    if (distName.equals(DistName.Philippines)) {
                                        if (speedtestLimitValue == 2) {
                                            speedtestLimitValue++;
                                        }
                                    }
                                } else {
                                    speedtestLimitValue = 0;
                                }
                            }
                        } else {
                            if (speedtestLimitValue == 3) {
                                speedtestLimitValue = 2;
                            } else {
                                speedtestLimitValue = 3;
                            }
                        }
                        testLimitHolder.setSpeedTestLimit(SpeedTestLimit.valueOf(SpeedTestType.fromValue(speedtestLimitValue).name()));
                    }
                }
                logger.logInfo("gest Up przy stanie pomiaru " + stan_pomiaru + " i predkosci_L " + inputState.st20Kmh_lewa / speedTestFactor + " prawa: " + inputState.st20Kmh_prawa / speedTestFactor
                        + ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                // UP in Evaluation lifts the platform only when both scaled speeds are under 2.
                if (stan_pomiaru == Stan_pomiaru.Evaluation) {
                    if (inputState.st20Kmh_lewa / speedTestFactor < 2 && inputState.st20Kmh_prawa / speedTestFactor < 2) {
                        stan_pomiaru = Stan_pomiaru.Podnoszenie;
                        logger.logInfo("Up przy evaluation stan przestawiono na podnoszenie, przy predkosci_L " + inputState.st20Kmh_lewa / speedTestFactor + " predkosc_p: " + inputState.st20Kmh_prawa / speedTestFactor +
                                ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                    }
                }
                break;
            case DOWN:
                if (!SPTProcedure.FRENCH_OTC.equals(procedure)) {
                    if (!testStarted) {
                        // DOWN cycles 2, 1, 0, 2 on most distributions and toggles 0 and 2 on
                        // Philippines. On Indonesia, 2 becomes 3 and anything else becomes 2.
                        speedtestLimitValue = SpeedTestType.valueOf(testLimitHolder.getSpeedTestLimit().name()).getValue();
                        if (distName.equals(DistName.Indonesia)) {
                            speedtestLimitValue = (speedtestLimitValue == 2) ? 3 : 2;
                        } else if (distName.equals(DistName.Philippines)) {
                            speedtestLimitValue = (speedtestLimitValue == 0) ? 2 : 0;
                        } else {
                            if (speedtestLimitValue > 0) {
                                speedtestLimitValue--;
                                if (distName.equals(DistName.Philippines)) {
                                    if (speedtestLimitValue == 2) {
                                        speedtestLimitValue--;
                                    }
                                }
                            } else {
                                speedtestLimitValue = 2;
                            }
                        }
                        SpeedTestType.fromValue(speedtestLimitValue);
                        testLimitHolder.setSpeedTestLimit(SpeedTestLimit.valueOf(SpeedTestType.fromValue(speedtestLimitValue).name()));
                    }
                }
                logger.logInfo("gest Down przy stanie pomiaru " + stan_pomiaru + " i predkosci_L " + inputState.st20Kmh_lewa / speedTestFactor + " prawa: " + inputState.st20Kmh_prawa / speedTestFactor
                        + ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                // DOWN after the driver was asked to leave starts lowering the truck lift.
                if (stan_pomiaru == Stan_pomiaru.Wyjazd) {
                    stan_pomiaru = Stan_pomiaru.opuszczanieWindyCiezarowej;
                }
                break;
            case RIGHT:
                // Clamp gestures are ignored for SPM1000 testers and French OTC, and are honoured
                // only in the idle and evaluation states listed. RHS rollers and tricycle testers
                // each get their own clamp call.
                if (!badanieSPTM && !SPTProcedure.FRENCH_OTC.equals(procedure)) {
                    if (stan_pomiaru == Stan_pomiaru.Inicjalizacja
                            || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd
                            || stan_pomiaru == Stan_pomiaru.Evaluation
                            || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd_tw) {
                        if (outputState.rhTyp == RollerType.RHS) {
                            ClampsControl.closeClampsAfterRollers(mainDriver);
                        }
                        if (badanieTrojkolowca) {
                            ClampsControl.closeClampsAfterRollersRHB(mainDriver);
                        }
                    }
                }
                break;
            case LEFT:
                if (!badanieSPTM && !SPTProcedure.FRENCH_OTC.equals(procedure)) {
                    if (stan_pomiaru == Stan_pomiaru.Inicjalizacja
                            || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd
                            || stan_pomiaru == Stan_pomiaru.Evaluation
                            || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd_tw) {
                        if (outputState.rhTyp == RollerType.RHS) {
                            ClampsControl.openClampsAfterRollers(mainDriver);
                        }
                        if (badanieTrojkolowca) {
                            ClampsControl.openClampsRHB(mainDriver);
                        }
                    }
                }
             break;
            case CLICK:
                logger.logInfo("gest Click przy stanie pomiaru " + stan_pomiaru + " i predkosci_L " + inputState.st20Kmh_lewa / speedTestFactor + " prawa: " + inputState.st20Kmh_prawa / speedTestFactor
                        + ", czujnik dolny = " + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                // Start. An exempted limit goes straight to Obliczenia, skipping measurement.
                // Otherwise a tricycle with active drives needs a chosen side, French OTC is
                // prepared afresh, SPM1000 measures at once, and other testers lower first. The
                // target speed is taken from the limit selected at that moment.
                if (stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd
                        || stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_najazd_tw
                        || stan_pomiaru == Stan_pomiaru.OczeniwanieNaNajazdFrenchOTC) {
                    if (testLimitHolder.getSpeedTestLimit().equals(SpeedTestLimit.EXEMPTED)) {
                        stan_pomiaru = Stan_pomiaru.Obliczenia;
                    } else {
                        if (badanieTrojkolowca) {
                            if (mainDriver.napendzanieSilnikow) {
                                if (mainDriver.badanie_prawa_strona || mainDriver.badanie_lewa_strona) {
                                    logger.logInfo("Start pomiaru st20tw, lewa: "
                                            + mainDriver.badanie_lewa_strona + " prawa: "
                                            + mainDriver.badanie_prawa_strona + " falownik: " + mainDriver.napendzanieSilnikow);
                                    stan_pomiaru = Stan_pomiaru.Opuszczanie_tw;
                                }
                            } else {
                                stan_pomiaru = Stan_pomiaru.Opuszczanie_tw;
                            }
                            ostatniBlad = 0;
                            ostatniCzas = 0;
                        } else if (SPTProcedure.FRENCH_OTC.equals(procedure)) {
                            przygotowanieDoBadaniaFrenchOTC();
                            stan_pomiaru = Stan_pomiaru.Wyprostowanie_kol;
                            czasStartuBadania = System.currentTimeMillis();
                        } else {
                            if (badanieSPTM) {
                                stan_pomiaru = Stan_pomiaru.Pomiar;
                            } else {
                                stan_pomiaru = Stan_pomiaru.Opuszczanie;
                            }
                        }
                        timer = timer_current;
                        testStarted = true;
                        predkosc_zadana_kmh = testLimitHolder.getSpeedTestLimit().getValue();
                    }
                }
                // These checks are separate ifs, so a state set earlier in the same click is seen
                // by the later ones; a click during Pomiar ends measurement with the samples
                // gathered so far.
                if (stan_pomiaru == Stan_pomiaru.Pomiar) {
                    stan_pomiaru = Stan_pomiaru.Obliczenia;
                }
                // A click after a finished measurement lifts the platform only once both scaled
                // speeds are under 2, and unlocks limit selection.
                if (stan_pomiaru == Stan_pomiaru.Pomiar_zakonczony) {
                    if (inputState.st20Kmh_lewa / speedTestFactor < 2 && inputState.st20Kmh_prawa / speedTestFactor < 2) {
                        stan_pomiaru = Stan_pomiaru.Podnoszenie;
                        logger.logInfo("gest click przy pomiar zakonczony przejscie do Podnoszenie , czujnik dolny = "
                                + inputState.st20IsDown + ", czujnik gorny: " + inputState.T);
                        testStarted = false;
                    }
                }
                if (stan_pomiaru == Stan_pomiaru.Evaluation) {
                    stan_pomiaru = Stan_pomiaru.Inicjalizacja;
                }
                if (stan_pomiaru == Stan_pomiaru.Stop_awaryjny) {
                    mainDriver.stopSpeedTest = false;
                    stan_pomiaru = Stan_pomiaru.Inicjalizacja;
                }
                // A click during tricycle measurement is an emergency stop that ramps the drives
                // down on a background thread.
                if (stan_pomiaru == Stan_pomiaru.Pomiar_tw) {
                    stan_pomiaru = Stan_pomiaru.Stop_awaryjny;
                    stop_inverters();
                    testStarted = false;
                }
                break;
        }
    }

    /**
     * Resets everything a French OTC run accumulates: a new stabilisation window and speed filter,
     * cleared card and report data, and cleared drop and sent flags.
     */
    private void przygotowanieDoBadaniaFrenchOTC() {
        minMaxHeap = new MinMaxHeap<>(3000, SizeType.MILISICONDS);
        avgFilter = new DoubleWalkingAvgFilter(10);
        // Calls the consumer1 stored at construction with an empty string.
        consumer.accept("");
        wyczyscWynikiOctLan();
        wyczyscUtacSpmReportData();
        spadekPredkosciOPonad5km = false;
        resultSend = false;
        czasStartuBadania = System.currentTimeMillis();
    }

    /**
     * Ramps down the drives, deselects both sides, turns off LED and UBR and closes the repeater,
     * leaving platforma_w_dol set to true.
     */
    @Override
    public void close() {
        stop_inverters();
        platforma_w_dol = true;
        podnoszenie_windy = false;
        testStarted = false;
        mainDriver.badanie_prawa_strona = false;
        mainDriver.badanie_lewa_strona = false;
        outputState.LED = false;
        outputState.UBR = false;
        repSender.close();
    }


    /**
     * Standard result upload, skipped when no vehicle is selected. It sends the selected vehicle's
     * test id, whether the current limit is exempted, the average and the target speed.
     */
    void Wyslanie_wynikow_na_serwer() {
        if (processData.aktualnie_wybrany_pojazd == null) {
            return;
        }
        serverConnection.sendResultST20(
                processData.aktualnie_wybrany_pojazd.idBadania,
                testLimitHolder.getSpeedTestLimit().equals(SpeedTestLimit.EXEMPTED),
                sredni_wynik,
                predkosc_zadana_kmh);
    }


    /**
     * States of the measurement machine, covering the standard, tricycle (_tw), truck-lift and
     * French OTC flows plus shared error states. Wyjazd and windaCiezarowaOpuszczona have no case
     * in the tick switch, so the machine idles there until a gesture moves it.
     */
    public enum Stan_pomiaru {
        Inicjalizacja,
        Oczekiwanie_na_najazd,      // czekac na najazd pojazdem a zapewne i na klik button
        Opuszczanie,                // Sczytywanie predkosci przy opuszczaniu i oczekiwanie na ustalone sie jej
        Pomiar,
        Obliczenia,
        Pomiar_zakonczony,
        Podnoszenie,
        Evaluation,                 // prezentowanie wyniku testu, wczesniej juz to powinno byc obliczone
        Wyjazd,
        opuszczanieWindyCiezarowej,
        windaCiezarowaOpuszczona,
        Oczekiwanie_na_najazd_tw,
        Opuszczanie_tw,
        Pomiar_tw,
        Zatrzymanie_rolek_rampa,
        Stop_awaryjny,
        NieWybranoPojazduFrenchOTC,
        OczeniwanieNaNajazdFrenchOTC,
        PredkoscPrzedRozpoczeciemBadaniaFrenchOTC,
        Wyprostowanie_kol,
        przyspieszanie_do_25,
        przyspieszanie_powyzej_25,
        ZatrzymmanieNieOsiagnieto25,
        Przekroczono60km,
        PrzekroczonoCzasPowyzej25km,
        PrzekroczonoCzasPowyzej25kmZeSpadkiemPredkosci,
        StabilizacjaPredkosci,
        WcisnietoPrzerwanieBadania,
        SensorError,
        LowBattery, zatrzymanie,
    }
}
