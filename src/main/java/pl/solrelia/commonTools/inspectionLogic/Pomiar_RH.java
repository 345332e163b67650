/*
 * Runs the roller brake test screen for one axle at a time. An AxleBrakeInspection, built in the
 * constructor, holds the survey stage, the chosen brake type, the stopwatch and the measured
 * forces. Each call to aktualizacjaStanuPomiaru first lets that inspection advance, then uses the
 * stage read at the start of the call to set the repeater message and the MainDriver display
 * fields. eventGest turns operator gestures into brake-type changes, axle changes, clamp commands
 * or stage jumps, and every jump goes through New_state. When a pass reaches Obliczenia, its
 * results go to the server once, guarded by resultSend, which Inicjalizacja clears for the next
 * pass.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.Stoper;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.brakeRollers.AxleBrakeInspection;
import pl.solrelia.commonTools.inspectionLogic.speedTest.ClampsControl;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.RhSurveyStage;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.enums.WybranyRodzajPomiaruRH;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.cRH;
import pl.solrelia.mcv.repetytorValues.RH_rep;

/**
 * The methods overridden here are aktualizacjaStanuPomiaru(long), eventGest(EventGest) and
 * close(). Most shared state lives in MainDriver fields: nrOsi, the rhZegar gauges,
 * rhDzwigniaHamulca, rhRoznica and czasPomiaru. This class writes those fields and getRhRep reads
 * them back for the repeater.
 */
public class Pomiar_RH implements Interface_LogikaDev
{
    private final String Nazwa_klasa = "Pomiar_RH";
    private final MainDriver mainDriver;
    private final InputState inputState;
    private final OutputState outputState;
    private final BadanieOcena badanieOcena;
    private final ProcessData processData;
    private final RepetiteurSenderI repSender;
    private final Map<String, String> rhLangPack;
    private final DistName distName;
    private final ServerConnection serverConnection;
    private final BiConsumer<String, String> postDemoInfo;
    private final Line linia;
    private final TwoStringLogger log;
    /**
     * Whole seconds as text. At Inicjalizacja it is parsed with Integer.parseInt and multiplied by
     * 1000, so "5" gives a 5000 ms parking-brake pause. A non-numeric value throws
     * NumberFormatException on that tick.
     */
    private final String czasZalaczeniaDrugiejRolki;
    long timer;
    long timer2;
    long ostatnie_przeslanie_na_repetytor = System.currentTimeMillis();

    /**
     * Owns the stage and the measurement data. This class reads the stage through getStan_pomiaru
     * and changes it only through setStan_pomiaru (via New_state) or complete.
     */
    private final AxleBrakeInspection axleBrakeInspection;
    /**
     * Obtained from axleBrakeInspection.getStoper(). It drives the 3000 ms timeout in
     * Wspomaganie_zjazdu_brak_najazdu and is restarted by a click in the parking-brake pause
     * before the right wheel.
     */
    Stoper stoper;
    /**
     * Total test time shown as czasPomiaru. It starts at construction, restarts when a click
     * confirms a correct approach, and stops when a click aborts or ends the left parking-brake
     * wheel.
     */
    Stoper stoper_t;
    boolean waitingForResults = false;

    /**
     * Pedal force and pedal pressure sent with the server results. Only Pomiar_zasadniczy writes
     * them and Inicjalizacja zeroes them, so a pass that skips the main phase reports zeros.
     */
    double bms_nacisk_raport_L = 0, bms_nacisk_raport_P = 0, bms_cisnienie_raport_L = 0, bms_cisnienie_raport_P = 0;
    /**
     * Makes Obliczenia send results once per pass, although that stage can last several ticks.
     * Inicjalizacja sets it back to false.
     */
    boolean resultSend = false;

    /**
     * The steps run in order. Shared input and output state are taken from mainDriver, the axle is
     * reset to 1, and the repeater is initialised and gets a first frame. "RH" is reported to
     * demoAmounts. Then the inspection is built with the start time czas.
     */
    public Pomiar_RH(MainDriver mainDriver, BadanieOcena badanieOcena, ProcessData processData, RepetiteurSenderI repSender,
                     Map<String, String> rhLangPack, DistName distName, ServerConnection serverConnection, BiConsumer<String, String> postDemoInfo,
                     Consumer<String> demoAmounts, Line linia, TwoStringLogger log, String czasZalaczeniaDrugiejRolki, long czas)
    {

        this.mainDriver = mainDriver;
        this.inputState = mainDriver.getInputState();
        this.outputState = mainDriver.getOutputState();
        this.badanieOcena = badanieOcena;
        this.processData = processData;
        this.repSender = repSender;
        this.rhLangPack = rhLangPack;
        this.distName = distName;
        this.serverConnection = serverConnection;
        this.postDemoInfo = postDemoInfo;
        this.linia = linia;
        this.log = log;
        this.czasZalaczeniaDrugiejRolki = czasZalaczeniaDrugiejRolki;
        mainDriver.nrOsi = 1;

        // init comes before the first Send_to_repetytorRh. getRhRep already reflects the
        // MainDriver fields at this point.
        repSender.init();
        repSender.Send_to_repetytorRh(getRhRep());

        demoAmounts.accept("RH");

        axleBrakeInspection = new AxleBrakeInspection(inputState, outputState, mainDriver, processData, czas);

        // The evaluation check runs only when service-brake results exist. The screen then reopens
        // on Evaluation for axle 1 instead of starting a new measurement.
        if(!badanieOcena.rhRob.isEmpty()) {
            if (badanieOcena.checkIfEvaluationPerformed(WybranyRodzajPomiaruRH.Roboczy, 1))
                axleBrakeInspection.setStan_pomiaru(RhSurveyStage.Evaluation);
        }

        // Code 0 matches the Roboczy branch of setWybrany_rodzaj_pomiaru. New_state reads this
        // code to tag demo reports.
        processData.rodz_aktualnego_hamulca = 0;
        stoper = axleBrakeInspection.getStoper();
        // Starts the total-time stopwatch from the same czas given to the inspection.
        stoper_t = new Stoper(czas);
    }

    AxleBrakeInspection getAxleBrakeInspection()
    {
        return axleBrakeInspection;
    }


    public WybranyRodzajPomiaruRH getWybrany_rodzaj_pomiaru()
    {
        return axleBrakeInspection.getWybrany_rodzaj_pomiaru();
    }

    /**
     * Sets the type on the inspection and mirrors it as a number in processData: Postojowy 1,
     * Awaryjny 2, Wspomaganie_zjazdu 3, anything else 0. New_state only tells 0 apart from
     * non-zero, so every code except 0 is tagged "pos" in demo reports.
     */
    public void setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH wybranyRodzajPomiaruRH) {
        axleBrakeInspection.setWybrany_rodzaj_pomiaru(wybranyRodzajPomiaruRH);
        if (wybranyRodzajPomiaruRH == WybranyRodzajPomiaruRH.Postojowy)
            processData.rodz_aktualnego_hamulca = 1;
        else if (wybranyRodzajPomiaruRH == WybranyRodzajPomiaruRH.Awaryjny)
            processData.rodz_aktualnego_hamulca = 2;
        else if (wybranyRodzajPomiaruRH == WybranyRodzajPomiaruRH.Wspomaganie_zjazdu)
            processData.rodz_aktualnego_hamulca = 3;
        else
            processData.rodz_aktualnego_hamulca = 0;
    }

    @Override
    public void aktualizacjaStanuPomiaru( long timer) {
        // The return value is dropped. The call only refreshes the shared rh_rep object in place
        // with the latest MainDriver values.
        getRhRep();

        WybranyRodzajPomiaruRH wybrany_rodzaj_pomiaru = axleBrakeInspection.getWybrany_rodzaj_pomiaru();
        RhSurveyStage stan_pomiaru = axleBrakeInspection.getStan_pomiaru();

        axleBrakeInspection.aktualizacjaStanuPomiaru( timer);

        if (inputState == null || mainDriver == null)
            return;

        // Shows whole seconds, cut down by integer division. For example, 12 345 ms gives "12 s",
        // and a total of 0 ms or less shows "-".
        if (stoper_t.getTotal_ms(timer) > 0) {
            mainDriver.czasPomiaru = String.format("%d s", stoper_t.getTotal_ms(timer) / 1000);
        } else {
            mainDriver.czasPomiaru = "-";
        }

        // Force takes priority over pressure for the brake-pedal readout. With naciski[0] = 0 and
        // cisnienia[0] = 3.456, the text is "3.46" and pressure mode is on. If both values are 0
        // or less, the text stays "-" and pressure mode is off.
        String nacisk = "-";
        double nacisk_raport = 0;
        if (inputState.naciski[0] > 0) {
            nacisk = String.format("%.0f", inputState.naciski[0]);
            nacisk_raport = inputState.naciski[0];
            mainDriver.rhBmsCisnienieMode = false;
        } else if (inputState.cisnienia[0] > 0) {
            nacisk = String.format("%.2f", inputState.cisnienia[0]);
            nacisk_raport = inputState.cisnienia[0];
            mainDriver.rhBmsCisnienieMode = true;
        } else
            mainDriver.rhBmsCisnienieMode = false;

        // Most stages only set the repeater message and colour. Inicjalizacja, Start_silnikow,
        // Pomiar_zasadniczy, Obliczenia, Pomiar_zakonczony, Evaluation and
        // Wspomaganie_zjazdu_brak_najazdu also change state or data.
        switch (stan_pomiaru) {
            case Inicjalizacja:
                // A new pass starts here: the one-shot send guard and the latched pedal values are
                // cleared before anything is measured.
                resultSend = false;
                bms_nacisk_raport_L = bms_nacisk_raport_P = bms_cisnienie_raport_L = bms_cisnienie_raport_P = 0;
                VehicleInfo aktualnie_wybrany_pojazd = processData.aktualnie_wybrany_pojazd;
                if (aktualnie_wybrany_pojazd != null) {
                    log.i("Pomiar RH", "inspected vehicle plate: " + aktualnie_wybrany_pojazd.nrRejestracyjny + ", type: " + aktualnie_wybrany_pojazd.rodzajPojazdu + ", 4x4: " + aktualnie_wybrany_pojazd.naped4X4);
                }

                axleBrakeInspection.setCzas_przerwy_postojowy_ms(Integer.parseInt(czasZalaczeniaDrugiejRolki) * 1000);
                float zakresLekki = Constants.RANGE_RH_FORCE_LITE_VEHICLE;
                float zakresCiezki = Constants.RANGE_RH_FORCE_HGV_VEHICLE;
                // Runs before the vehicle null check. setMetersRange handles a missing vehicle by
                // choosing the light range and 5 km/h.
                setMetersRange(linia, processData.aktualnie_wybrany_pojazd, mainDriver);
                setRollerType(linia);
                if (processData.aktualnie_wybrany_pojazd == null) {
                    New_state(RhSurveyStage.Nie_wybrano_pojazdu, processData, mainDriver, postDemoInfo);
                } else {
                    // The stage is set more than once here, and the last New_state wins. A vehicle
                    // of type "M" or "MC" ends in the motorcycle stage even when
                    // Wspomaganie_zjazdu was chosen. On a line with an RHT device, any vehicle not
                    // marked 4x4 "T" ends in the tricycle stage, including a motorcycle.
                    if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Wspomaganie_zjazdu)
                        New_state(RhSurveyStage.Wspomaganie_zjazdu_start, processData, mainDriver, postDemoInfo);
                    else
                        New_state(RhSurveyStage.Najazd_niepoprawny, processData, mainDriver, postDemoInfo);

                    if (processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("M") || processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("MC")) {
                        New_state(RhSurveyStage.Motocykl_najazd_niepoprawny, processData, mainDriver, postDemoInfo);
                    }
                    Device deviceByType = linia.getDeviceByType(new String[]{"RHO", "RHC", "RHE", "RHS", "RHT"});
                    if (deviceByType != null && deviceByType.Type.equals("RHT") && !processData.aktualnie_wybrany_pojazd.naped4X4.equals("T")) {
                        New_state(RhSurveyStage.Trojkolowiec_najazd_niepoprawny, processData, mainDriver, postDemoInfo);
                    }
                }
                break;
            case Najazd_niepoprawny:
                repSender.setKomunikat(rhLangPack.get("oczekiwanie_na_poprawny_najazd"), Constants.ORANGE);
                mainDriver.rhDzwigniaHamulca = nacisk;

                break;
            case Najazd_poprawny:
                repSender.setKomunikat(rhLangPack.get("najazd_poprawny"), Constants.GREEN);
                mainDriver.rhDzwigniaHamulca = nacisk;
                break;
            case Start_silnikow:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);

                // A 4x4 vehicle ("T") is moved from the common engine start to the left-side 4x4
                // sequence on the same tick the start message is shown.
                if (processData.aktualnie_wybrany_pojazd.naped4X4.equals("T"))
                    New_state(RhSurveyStage.H4x4_Start_silnikow_L, processData, mainDriver, postDemoInfo);
                break;
            case Pomiar_oporow_toczenia:
                repSender.setKomunikat(rhLangPack.get("pomiar_oporow_toczenia"), Constants.GREEN);
                break;
            case Pomiar_zasadniczy:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);
                mainDriver.rhDzwigniaHamulca = nacisk;

                // The last reading of the main phase is latched for both wheels on every tick. The
                // pair for the other mode keeps whatever value it last had since Inicjalizacja,
                // which clears all four fields.
                if (!mainDriver.rhBmsCisnienieMode)
                    bms_nacisk_raport_L = bms_nacisk_raport_P = nacisk_raport;
                else
                    bms_cisnienie_raport_L = bms_cisnienie_raport_P = nacisk_raport;
                break;
            case Obliczenia:
                // Clearing isRhTestOn allows axle changes again, because UP and DOWN only act
                // while it is false.
                inputState.isRhTestOn = false;

                // The old evaluation for this brake type and axle is dropped before the new
                // results are sent.
                badanieOcena.wyczyscOceneHamulcaNaOsi(wybrany_rodzaj_pomiaru, mainDriver.nrOsi);

                // The difference is shown only for the service brake and only for vehicles other
                // than "M" and "MC". On an RHT line, both sides must also be tested. The value
                // uses no decimals in the default locale, so 12.4 shows as "12%".
                if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy) {
                    Device deviceByType = linia.getDeviceByType("RHT");
                    if ((deviceByType == null || (mainDriver.badanie_lewa_strona && mainDriver.badanie_prawa_strona)) && !processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("M") && !processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("MC")) {
                        mainDriver.rhRoznica = String.format("%.0f", getDiffPercentageWithWeightL()) + "%";//rob
                    }

                }
                // Only the first Obliczenia tick of a pass sends results. Later ticks in the same
                // stage skip the send until Inicjalizacja clears the flag.
                if (!resultSend) {
                    resultSend = true;
                    Wyslanie_wynikow_na_serwer();
                }
                break;
            case Pomiar_zakonczony:
                repSender.setKomunikat(rhLangPack.get("pomiar_wykonany"), Constants.WHITE);
                // Called on every tick spent in Pomiar_zakonczony, so the test stays marked as
                // performed for this brake type and axle.
                badanieOcena.setTestPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi);
                break;

            case Evaluation:
                // Nothing is shown until the test is marked as performed. On a Philippines
                // install, a parking-brake result waits with a notice until the service brake is
                // checked on both axles. Otherwise PASS or FAIL is shown once the evaluation
                // exists, and the previous message stays while it does not.
                if (badanieOcena.checkIfTestPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi)) {
                    if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Postojowy &&
                            !badanieOcena.checkIfServiceBreakCheckedOnBothAxles() &&
                            distName.equals(DistName.Philippines)) {
                        repSender.setKomunikat(rhLangPack.get("parkingBreakAxle1"), 0xffffa500);
                        waitingForResults = true;
                    } else {
                        if (badanieOcena.checkIfEvaluationPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi)) {
                            if (badanieOcena.getOcena(wybrany_rodzaj_pomiaru, mainDriver.nrOsi).value)
                                repSender.setKomunikat("PASS", Constants.GREEN);
                            else
                                repSender.setKomunikat("FAIL", Constants.RED);

                        }
                    }

                }


                break;
            case Postojowy_start_silnika_L:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case Postojowy_pomiar_kola_L:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);

                break;
            case Postojowy_pauza_przed_pomiarem_kola_P:
                repSender.setKomunikat(rhLangPack.get("zwolnij_hamulec") + "\n" + rhLangPack.get("kliknij_aby_kontynuowac"), Constants.ORANGE);
                break;
            case Postojowy_start_silnika_P:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case Postojowy_pomiar_kola_P:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);
                break;

            case H4x4_Start_silnikow_L:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case H4x4_Pomiar_oporow_toczenia_L:
                repSender.setKomunikat(rhLangPack.get("pomiar_oporow_toczenia"), Constants.GREEN);
                break;
            case H4x4_Zasadniczy_L:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);
                break;
            case H4x4_Pauza_przed_pomiarem_P:
                repSender.setKomunikat(rhLangPack.get("zwolnij_hamulec"), Constants.ORANGE);
                break;
            case H4x4_Start_silnikow_P:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case H4x4_Pomiar_oporow_toczenia_P:
                repSender.setKomunikat(rhLangPack.get("pomiar_oporow_toczenia"), Constants.GREEN);
                break;
            case H4x4_Zasadniczy_P:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);
                break;
            case Motocykl_najazd_niepoprawny:
                repSender.setKomunikat(rhLangPack.get("oczekiwanie_na_poprawny_najazd"), Constants.ORANGE);
                break;
            case Motocykl_najazd_poprawny:
                repSender.setKomunikat(rhLangPack.get("najazd_poprawny"), Constants.GREEN);
                break;
            case Motocykl_start_silnika:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case Motocykl_oproy_toczenia:
                repSender.setKomunikat(rhLangPack.get("pomiar_oporow_toczenia"), Constants.GREEN);
                break;
            case Motocykl_sily_hamowania:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);
                break;
            case Trojkolowiec_najazd_niepoprawny:
                // With no side selected, asks for at least one roller. If the NL/NP approach
                // sensors differ from the selected sides, reports a wrong approach. When they
                // match, the message is left as it was.
                if ((mainDriver.badanie_lewa_strona || mainDriver.badanie_prawa_strona) == false)
                    repSender.setKomunikat(rhLangPack.get("rhb_at_least_one_roll"), Constants.ORANGE);
                else if (inputState.NL != mainDriver.badanie_lewa_strona || inputState.NP != mainDriver.badanie_prawa_strona)
                    repSender.setKomunikat(rhLangPack.get("brak_poprawnego_najazdu"), Constants.ORANGE);
                break;
            case Trojkolowiec_najazd_poprawny:
                repSender.setKomunikat(rhLangPack.get("najazd_poprawny"), Constants.GREEN);
                break;
            case Trojkolowiec_start_silnika:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case Trojkolowiec_opory_toczenia:
                repSender.setKomunikat(rhLangPack.get("pomiar_oporow_toczenia"), Constants.GREEN);
                break;
            case Trojkolowiec_sily_hamowania:
                repSender.setKomunikat(rhLangPack.get("powoli_zwiekszaj_sile_hamowania"), Constants.YELLOW);
                break;
            case Wspomaganie_zjazdu_start:
                repSender.setKomunikat(rhLangPack.get("wspomaganie_zjazdu"), Constants.GREEN);
                break;
            case Wspomaganie_zjazdu_brak_najazdu:
                repSender.setKomunikat(rhLangPack.get("brak_poprawnego_najazdu"), Constants.ORANGE);
                // After more than 3000 ms on stoper, returns to the start stage so the operator
                // can try again. The tick time is kept in the timer field.
                if (stoper.getTotal_ms(timer) > 3000)
                {
                    New_state(RhSurveyStage.Wspomaganie_zjazdu_start, processData, mainDriver, postDemoInfo);
                    this.timer = timer;
                }
                break;
            case Wspomaganie_zjazdu_silniki_start:
                repSender.setKomunikat(rhLangPack.get("uwaga_silniki_start"), Constants.RED);
                break;
            case Wspomaganie_zjazdu_oczekiwanie:
                repSender.setKomunikat(rhLangPack.get("zjedz_z_rolek"), Constants.YELLOW);
                break;
            case Nie_wybrano_pojazdu:
                repSender.setKomunikat(rhLangPack.get("vehicle_not_selected"), Constants.ORANGE);
                break;
            case STOP_awaryjny:
                String komunikat = rhLangPack.get("zatrzymanie_awaryjne");
                // When input T is set, a second message line is added under the emergency-stop
                // text.
                if(inputState.T)
                    komunikat += "\n" + rhLangPack.get("rygiel");
                repSender.setKomunikat(komunikat, Constants.RED);
                break;
        }
    }

    /**
     * Defaults to "RHO" when there is no line or no matching device. Otherwise it uses the Type of
     * the device that getDeviceByType returns for the five roller codes.
     */
    void setRollerType(Line line) {
        String typ = "RHO";
        if(line != null){
            Device deviceByType = line.getDeviceByType(new String[]{"RHO","RHC","RHE","RHS","RHT"});
            if(deviceByType != null)
                typ = deviceByType.Type;
        }
        mainDriver.rhSetDevType(typ);

    }

    /**
     * Gauge values use two decimals in the default locale. Fields this screen does not fill are
     * sent as empty strings.
     */
    // One object, refreshed on every tick: the repeater loop resends this same object.
    private final RH_rep rh_rep = new RH_rep();

    /**
     * Copies the MainDriver display fields into the one shared rh_rep and returns that same
     * object. The two slip flags become "1" or "0", and the difference, pedal and axle-load texts
     * are copied unchanged.
     */
    private RH_rep getRhRep() {
        rh_rep.rh_zakres = String.format("%.02f", mainDriver.rhZegaryZakres);
        rh_rep.rh_L = String.format("%.02f", mainDriver.rhZegarL);
        rh_rep.rh_P = String.format("%.02f", mainDriver.rhZegarP);
        rh_rep.rh_Lp = mainDriver.rhPoslizgL ? "1" : "0";
        rh_rep.rh_Pp = mainDriver.rhPoslizgP ? "1" : "0";
        rh_rep.rh_rozn = mainDriver.rhRoznica;
        rh_rep.rh_nacisk = mainDriver.rhDzwigniaHamulca;
        rh_rep.rh_cisn = "";
        rh_rep.rh_waga = mainDriver.rhNaciskOsi;
        rh_rep.rh_zad_FL_min = "";
        rh_rep.rh_zad_FL_max = "";
        rh_rep.rh_zad_FP_min = "";
        rh_rep.rh_zad_FP_max = "";

        return rh_rep;
    }

    @Override
    public void eventGest(EventGest gest) {
        eventGest(gest, System.currentTimeMillis());
    }

    /**
     * The gauges are zeroed on every gesture, even one that changes nothing. Type and stage are
     * read before the switch, so each branch decides from the state as it was when the gesture
     * arrived.
     */
    public void eventGest(EventGest gest, long czas){
        mainDriver.rhZegarL = 0;
        mainDriver.rhZegarP = 0;
        WybranyRodzajPomiaruRH wybrany_rodzaj_pomiaru = axleBrakeInspection.getWybrany_rodzaj_pomiaru();
        RhSurveyStage stan_pomiaru = axleBrakeInspection.getStan_pomiaru();
        String rodzajPrzed = wybrany_rodzaj_pomiaru.toString();
        String stanPrzed = stan_pomiaru.toString();
        switch (gest) {
            case RIGHT:
                // On RHS and RHT roller lines, RIGHT closes clamps instead of changing the brake
                // type. It does so only while no measurement is running: initial, approach,
                // finished or evaluation stages.
                if (outputState.rhTyp == RollerType.RHS || outputState.rhTyp == RollerType.RHT) {
                    if (stan_pomiaru == RhSurveyStage.Inicjalizacja ||
                            stan_pomiaru == RhSurveyStage.Motocykl_najazd_niepoprawny ||
                            stan_pomiaru == RhSurveyStage.Motocykl_najazd_poprawny ||
                            stan_pomiaru == RhSurveyStage.Trojkolowiec_najazd_niepoprawny ||
                            stan_pomiaru == RhSurveyStage.Trojkolowiec_najazd_poprawny ||
                            stan_pomiaru == RhSurveyStage.Najazd_niepoprawny ||
                            stan_pomiaru == RhSurveyStage.Najazd_poprawny ||
                            stan_pomiaru == RhSurveyStage.Pomiar_zakonczony ||
                            stan_pomiaru == RhSurveyStage.Evaluation) {

                        // On RHS lines, axle 1 closes the clamps in front of the rollers and every
                        // later axle closes those behind them.
                        if (outputState.rhTyp == RollerType.RHS) {
                            if (mainDriver.nrOsi == 1)
                                ClampsControl.closeClampsBeforeRollers(mainDriver);
                            if (mainDriver.nrOsi > 1)
                                ClampsControl.closeClampsAfterRollers(mainDriver);
                        }
                        // On RHT lines, the same axle-1 split applies, using the RHB clamp calls.
                        if (outputState.rhTyp == RollerType.RHT) {
                            if (mainDriver.nrOsi == 1)
                                ClampsControl.closeClampsBeforeRollersRHB(mainDriver);
                            else
                                ClampsControl.closeClampsAfterRollersRHB(mainDriver);
                        }
                    }
                } else {
                    // RIGHT cycles Roboczy → Wspomaganie_zjazdu → Awaryjny → Postojowy → Roboczy.
                    // Each step goes through setWybrany_rodzaj_pomiaru, so the numeric brake code
                    // follows.
                    if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Wspomaganie_zjazdu);
                    } else if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Postojowy) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Roboczy);
                    } else if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Awaryjny) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Postojowy);
                    } else if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Wspomaganie_zjazdu) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Awaryjny);
                    }
                    // A 4x4 vehicle skips downhill assist in the same direction. From Roboczy,
                    // RIGHT lands on Wspomaganie_zjazdu and then moves on to Awaryjny.
                    if (processData.aktualnie_wybrany_pojazd != null && processData.aktualnie_wybrany_pojazd.naped4X4.equals("T") && axleBrakeInspection.getWybrany_rodzaj_pomiaru() == WybranyRodzajPomiaruRH.Wspomaganie_zjazdu) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Awaryjny);
                    }

                    // An axle within the vehicle's axle count that was already tested or evaluated
                    // reopens in Evaluation. Any other axle, including one beyond the count,
                    // starts again at Inicjalizacja, as does any axle when no vehicle is selected.
                    if (axleOfSelectedVehicle() && badanieOcena.checkIfEvaluationPerformed(axleBrakeInspection.getWybrany_rodzaj_pomiaru(), mainDriver.nrOsi))
                    {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else if (axleOfSelectedVehicle() && badanieOcena.checkIfTestPerformed(axleBrakeInspection.getWybrany_rodzaj_pomiaru(), mainDriver.nrOsi)) {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else {
                        New_state(RhSurveyStage.Inicjalizacja, processData, mainDriver, postDemoInfo);
                    }
                    // Runs one update at once with the gesture time, so the new stage's message
                    // and set-up appear without waiting for the next tick.
                    aktualizacjaStanuPomiaru(czas);

                }
                break;
            case LEFT:

                // The same idle-stage list as RIGHT, but the clamps are opened.
                if (outputState.rhTyp == RollerType.RHS || outputState.rhTyp == RollerType.RHT) {
                    if (stan_pomiaru == RhSurveyStage.Inicjalizacja ||
                            stan_pomiaru == RhSurveyStage.Motocykl_najazd_niepoprawny ||
                            stan_pomiaru == RhSurveyStage.Motocykl_najazd_poprawny ||
                            stan_pomiaru == RhSurveyStage.Trojkolowiec_najazd_niepoprawny ||
                            stan_pomiaru == RhSurveyStage.Trojkolowiec_najazd_poprawny ||
                            stan_pomiaru == RhSurveyStage.Najazd_niepoprawny ||
                            stan_pomiaru == RhSurveyStage.Najazd_poprawny ||
                            stan_pomiaru == RhSurveyStage.Pomiar_zakonczony ||
                            stan_pomiaru == RhSurveyStage.Evaluation) {
                        if (outputState.rhTyp == RollerType.RHS) {
                            if (mainDriver.nrOsi == 1)
                                ClampsControl.openClampsBeforeRollers(mainDriver);
                            if (mainDriver.nrOsi > 1)
                                ClampsControl.openClampsAfterRollers(mainDriver);
                        }
                        if(outputState.rhTyp == RollerType.RHT){
                            // On RHT lines the RHB clamps are opened whatever the axle number.
                            ClampsControl.openClampsRHB(mainDriver);
                        }

                    }
                } else {
                    // LEFT cycles the other way: Roboczy → Postojowy → Awaryjny →
                    // Wspomaganie_zjazdu → Roboczy.
                    if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Roboczy) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Postojowy);
                    } else if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Postojowy) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Awaryjny);
                    } else if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Awaryjny) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Wspomaganie_zjazdu);
                    } else if (wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Wspomaganie_zjazdu) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Roboczy);
                    }
                    // For a 4x4 vehicle, Awaryjny with LEFT would land on Wspomaganie_zjazdu, so
                    // it continues to Roboczy.
                    if (processData.aktualnie_wybrany_pojazd != null && processData.aktualnie_wybrany_pojazd.naped4X4.equals("T") && axleBrakeInspection.getWybrany_rodzaj_pomiaru() == WybranyRodzajPomiaruRH.Wspomaganie_zjazdu) {
                        setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Roboczy);
                    }

                    if (axleOfSelectedVehicle() && badanieOcena.checkIfEvaluationPerformed(axleBrakeInspection.getWybrany_rodzaj_pomiaru(), mainDriver.nrOsi))
                    {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else if (axleOfSelectedVehicle() && badanieOcena.checkIfTestPerformed(axleBrakeInspection.getWybrany_rodzaj_pomiaru(), mainDriver.nrOsi)) {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else {
                        New_state(RhSurveyStage.Inicjalizacja, processData, mainDriver, postDemoInfo);
                    }
                    aktualizacjaStanuPomiaru(czas);
                }
                break;
            case UP:
                // Axles are numbered 1 to 9. UP on axle 9, or while a test is running, is ignored.
                // The brake type checked is the one held before the gesture, which UP does not
                // change.
                if (mainDriver.nrOsi < 9 && !inputState.isRhTestOn) {
                    mainDriver.nrOsi++;
                    if (axleOfSelectedVehicle() && badanieOcena.checkIfEvaluationPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi))
                    {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else if (axleOfSelectedVehicle() && badanieOcena.checkIfTestPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi)) {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else {
                        New_state(RhSurveyStage.Inicjalizacja, processData, mainDriver, postDemoInfo);
                    }
                    aktualizacjaStanuPomiaru(czas);
                }

                break;
            case DOWN:
                // DOWN stops at axle 1 and is also ignored while a test is running.
                if (mainDriver.nrOsi > 1 && !inputState.isRhTestOn) {
                    mainDriver.nrOsi--;
                    if (axleOfSelectedVehicle() && badanieOcena.checkIfEvaluationPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi))
                    {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else if (axleOfSelectedVehicle() && badanieOcena.checkIfTestPerformed(wybrany_rodzaj_pomiaru, mainDriver.nrOsi)) {
                        New_state(RhSurveyStage.Evaluation, processData, mainDriver, postDemoInfo);
                    } else {
                        New_state(RhSurveyStage.Inicjalizacja, processData, mainDriver, postDemoInfo);
                    }
                    aktualizacjaStanuPomiaru(czas);
                }

                break;
            // What a click does depends on the stage read at entry. It confirms an approach, moves
            // between wheels, aborts a running measurement, or resets a finished or stopped one.
            case CLICK:
                if (stan_pomiaru == RhSurveyStage.Wspomaganie_zjazdu_start) {
                    // Downhill assist can start only when both approach sensors NL and NP are
                    // active. Otherwise it goes to the missing-approach stage, which returns by
                    // itself after 3000 ms.
                    if (inputState.NL && inputState.NP)
                        New_state(RhSurveyStage.Wspomaganie_zjazdu_silniki_start, processData, mainDriver, postDemoInfo);
                    else
                        New_state(RhSurveyStage.Wspomaganie_zjazdu_brak_najazdu, processData, mainDriver, postDemoInfo);
                } else if (stan_pomiaru == RhSurveyStage.Najazd_poprawny) {
                    // A confirmed approach goes to Tarowanie and restarts the total-time
                    // stopwatch.
                    New_state(RhSurveyStage.Tarowanie, processData, mainDriver, postDemoInfo);
                    stoper_t.Restart(czas);
                } else if (stan_pomiaru == RhSurveyStage.Motocykl_najazd_poprawny) {
                    New_state(RhSurveyStage.Motocykl_start_silnika, processData, mainDriver, postDemoInfo);
                    stoper_t.Restart(czas);
                } else if (stan_pomiaru == RhSurveyStage.Trojkolowiec_najazd_poprawny) {
                    // A tricycle-line vehicle tested on both sides for the parking brake takes the
                    // normal Tarowanie path. Every other case uses the tricycle engine-start
                    // sequence.
                    if (mainDriver.badanie_prawa_strona && mainDriver.badanie_lewa_strona && wybrany_rodzaj_pomiaru == WybranyRodzajPomiaruRH.Postojowy) {
                        New_state(RhSurveyStage.Tarowanie, processData, mainDriver, postDemoInfo);
                    } else
                        New_state(RhSurveyStage.Trojkolowiec_start_silnika, processData, mainDriver, postDemoInfo);
                    stoper_t.Restart(czas);
                } else if (stan_pomiaru == RhSurveyStage.Pomiar_zasadniczy) {
                    // A click during the main service measurement aborts it: motors stop, USP is
                    // cleared and the stage becomes STOP_awaryjny.
                    mainDriver.rhStopAll();
                    mainDriver.getOutputState().USP = false;
                    New_state(RhSurveyStage.STOP_awaryjny, processData, mainDriver, postDemoInfo);
                    stoper_t.Stop(czas);
                } else if (stan_pomiaru == RhSurveyStage.Postojowy_pomiar_kola_L) {
                    // During the left parking-brake wheel, a click ends that wheel instead of
                    // aborting. It stops the motors and moves to the pause before the right wheel.
                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    New_state(RhSurveyStage.Postojowy_pauza_przed_pomiarem_kola_P, processData, mainDriver, postDemoInfo);
                    stoper_t.Stop(czas);
                } else if (stan_pomiaru == RhSurveyStage.Postojowy_pauza_przed_pomiarem_kola_P) {
                    // stoper is restarted before the right motor start, which begins timing of the
                    // second wheel.
                    stoper.Restart(czas);
                    New_state(RhSurveyStage.Postojowy_start_silnika_P, processData, mainDriver, postDemoInfo);
                } else if (stan_pomiaru == RhSurveyStage.Postojowy_pomiar_kola_P) {
                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    New_state(RhSurveyStage.STOP_awaryjny, processData, mainDriver, postDemoInfo);
                    stoper_t.Stop(czas);
                } else if (stan_pomiaru == RhSurveyStage.H4x4_Zasadniczy_L) {
                    // On 4x4 sequences, a click ends the current side normally. The left side goes
                    // to the pause before the right, and the right side goes to Obliczenia, while
                    // the total stopwatch keeps running.
                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    New_state(RhSurveyStage.H4x4_Pauza_przed_pomiarem_P, processData, mainDriver, postDemoInfo);
                } else if (stan_pomiaru == RhSurveyStage.H4x4_Zasadniczy_P) {
                    mainDriver.rhStopAll();
                    outputState.USP = false;
                    New_state(RhSurveyStage.Obliczenia, processData, mainDriver, postDemoInfo);
                } else {
                    // Starts a new pass and writes this axle's result into the static vehicle-card
                    // list for the chosen brake type, at index nrOsi - 1; axle 2 uses index 1.
                    // Wspomaganie_zjazdu has no list, so rh stays null and nothing is written.
                    if (stan_pomiaru == RhSurveyStage.Pomiar_zakonczony || stan_pomiaru == RhSurveyStage.Evaluation) {
                        New_state(RhSurveyStage.Inicjalizacja, processData, mainDriver, postDemoInfo);
                        cRH rh = null;
                        switch(wybrany_rodzaj_pomiaru){
                            case Roboczy:
                                rh = KartaPojazdu.listRhRob.get(mainDriver.nrOsi - 1);
                                break;
                            case Postojowy:
                                rh = KartaPojazdu.listRhPos.get(mainDriver.nrOsi - 1);
                                break;
                            case Awaryjny:
                                rh = KartaPojazdu.listRhAwa.get(mainDriver.nrOsi - 1);
                                break;
                        }
                        if(rh != null) {
                            rh.byloBadanie = true;
                            // Locale.US always uses '.' as the decimal mark, unlike the
                            // default-locale display strings. The difference here is the weighted
                            // one for every brake type.
                            rh.wynikL = String.format(Locale.US, "%.02f", axleBrakeInspection.getSila_koncowa_L());
                            rh.wynikP = String.format(Locale.US, "%.02f", axleBrakeInspection.getSila_koncowa_P());
                            rh.roznica = String.format(Locale.US, "%.02f", getDiffPercentageWithWeightL());
                            rh.poslizgL = mainDriver.rhPoslizgL;
                            rh.poslizgP = mainDriver.rhPoslizgP;
                        }
                    } else if (stan_pomiaru == RhSurveyStage.STOP_awaryjny) {
                        // A click after an emergency stop returns to Inicjalizacja without
                        // touching the vehicle card.
                        New_state(RhSurveyStage.Inicjalizacja, processData, mainDriver, postDemoInfo);
                    } else {
                        // A click in any other stage, such as Tarowanie or an engine start, is
                        // treated as an abort.
                        mainDriver.rhStopAll();
                        outputState.USP = false;
                        New_state(RhSurveyStage.STOP_awaryjny, processData, mainDriver, postDemoInfo);
                        stoper_t.Stop();
                    }
                }
                break;


        }
        log.i("Pomiar RH", "gest: " + gest.toString() + ", wybrany rodzaj pomiaru przed: " + rodzajPrzed + ", wybrany rodzaj pomiaru po: " + wybrany_rodzaj_pomiaru.toString() + ", state prev: " + stanPrzed + ", state after: " + stan_pomiaru.toString() + ", Roler_type: " + outputState.rhTyp);
    }

    /**
     * Passes the left-wheel weight as the weighting value alongside both final forces.
     */
    private double getDiffPercentageWithWeightL() {
        return MathTools.diffPercentageWithWeight(axleBrakeInspection.getSila_koncowa_L(), axleBrakeInspection.getSila_koncowa_P(), axleBrakeInspection.getWaga_raport_L());
    }

    /**
     * Does nothing when no vehicle is selected. All values are read from the inspection for the
     * current axle. The brake types Roboczy, Postojowy and Awaryjny each have their own server
     * call, and Wspomaganie_zjazdu sends nothing.
     */
    void Wyslanie_wynikow_na_serwer() {
        if(processData.aktualnie_wybrany_pojazd == null) return;
        int nrOsi = mainDriver.nrOsi;
        int idBadania = processData.aktualnie_wybrany_pojazd.idBadania;
        String typUrzadzenia = linia.getDeviceByType(new String[]{"RHO", "RHC", "RHE", "RHS", "RHT"}).Type;
        System.out.println("#################################################################### wysylanie wynikow na serwer " + nrOsi);
        double opory_L = axleBrakeInspection.getOpory_L();
        double opory_P = axleBrakeInspection.getOpory_P();
        boolean poslizg_L = axleBrakeInspection.isPoslizg_L();
        boolean poslizg_P = axleBrakeInspection.isPoslizg_P();
        double max_sila_kolo_L = axleBrakeInspection.getMax_sila_kolo_L();
        double max_sila_kolo_P = axleBrakeInspection.getMax_sila_kolo_P();
        double waga_raport_L = axleBrakeInspection.getWaga_raport_L();
        double waga_raport_P = axleBrakeInspection.getWaga_raport_P();

        switch (axleBrakeInspection.getWybrany_rodzaj_pomiaru()) {
            case Roboczy:
                // Philippines installs report the weighted difference and others the plain one. On
                // an RHT line with only one side tested, the difference is sent as 0.
                double putRob = !distName.equals(DistName.Philippines) ? getDiffPercentage() : getDiffPercentageWithWeightL();
                if(typUrzadzenia.equals("RHT") && (mainDriver.badanie_lewa_strona == false || mainDriver.badanie_prawa_strona == false))
                    putRob = 0;
                serverConnection.sendResultRhRob(idBadania, nrOsi, opory_L, opory_P, axleBrakeInspection.getSila_koncowa_L(), axleBrakeInspection.getSila_koncowa_P(), putRob, poslizg_L, poslizg_P, bms_nacisk_raport_L, bms_nacisk_raport_P, bms_cisnienie_raport_L, bms_cisnienie_raport_P, waga_raport_L, waga_raport_P);
                break;
            case Postojowy:

                // The parking brake reports the maximum force per wheel where the other types
                // report the final forces. Its difference is still computed from the final forces.
                serverConnection.sendResultRhPos(idBadania, nrOsi, opory_L, opory_P, max_sila_kolo_L, max_sila_kolo_P, getDiffPercentage(), poslizg_L, poslizg_P, bms_nacisk_raport_L, bms_nacisk_raport_P, bms_cisnienie_raport_L, bms_cisnienie_raport_P, waga_raport_L, waga_raport_P);
                break;
            case Awaryjny:

                serverConnection.sendResultRhAwa(idBadania, nrOsi, opory_L, opory_P, axleBrakeInspection.getSila_koncowa_L(), axleBrakeInspection.getSila_koncowa_P(), getDiffPercentage(), poslizg_L, poslizg_P, bms_nacisk_raport_L, bms_nacisk_raport_P, bms_cisnienie_raport_L, bms_cisnienie_raport_P, waga_raport_L, waga_raport_P);
                break;
        }
    }

    /** A vehicle is selected and the current axle is within its axle count. */
    private boolean axleOfSelectedVehicle() {
        // For example, with liczbaOsi = 2, axle 3 gives false, so gestures on that axle always
        // start at Inicjalizacja.
        return processData.aktualnie_wybrany_pojazd != null && mainDriver.nrOsi <= processData.aktualnie_wybrany_pojazd.liczbaOsi;
    }

    /**
     * The unweighted counterpart of getDiffPercentageWithWeightL, built from the two final forces
     * only.
     */
    private double getDiffPercentage() {
        return MathTools.diffPercentage(axleBrakeInspection.getSila_koncowa_L(), axleBrakeInspection.getSila_koncowa_P());
    }

    void Rejestracja_wynikow(){
    }

    @Override
    public void close() {
        repSender.close();
    }

    /**
     * Stage changes go only to the inspection. In demo mode, entering Inicjalizacja also reports
     * "RH" with a tag such as "rob_1". Any non-zero brake code gives "pos", so Awaryjny on axle 2
     * gives "pos_2".
     */
    void New_state(RhSurveyStage stage, ProcessData data, MainDriver driver, BiConsumer consumer) {
        axleBrakeInspection.setStan_pomiaru(stage);
        if (data.isDemoVersion) {
            switch (stage) {
                case Inicjalizacja:
                    consumer.accept("RH", (data.rodz_aktualnego_hamulca == 0 ? "rob" : "pos") + "_" + driver.nrOsi);
                    break;
            }
        }
    }

    /**
     * Ends the measuring phase early by calling complete with the next stage and the current time.
     * The final phases go to Obliczenia, and the left 4x4 or left parking-brake wheel go to the
     * pause before the right. The stage is read once, so at most one of the three checks applies.
     */
    public void completeTest(MainDriver driver, ProcessData data, BiConsumer<String, String> consumer) {
        System.out.println("******************************complete test");
        RhSurveyStage stan_pomiaru = axleBrakeInspection.getStan_pomiaru();

        if (stan_pomiaru == RhSurveyStage.Pomiar_zasadniczy ||
                stan_pomiaru == RhSurveyStage.Motocykl_sily_hamowania ||
                stan_pomiaru == RhSurveyStage.Trojkolowiec_sily_hamowania ||
                stan_pomiaru == RhSurveyStage.H4x4_Zasadniczy_P ||
                stan_pomiaru == RhSurveyStage.Postojowy_pomiar_kola_P) {
            axleBrakeInspection.complete(RhSurveyStage.Obliczenia, System.currentTimeMillis());
        }
        if (stan_pomiaru == RhSurveyStage.H4x4_Zasadniczy_L) {
            axleBrakeInspection.complete(RhSurveyStage.H4x4_Pauza_przed_pomiarem_P, System.currentTimeMillis());
        }
        if (stan_pomiaru == RhSurveyStage.Postojowy_pomiar_kola_L) {
            axleBrakeInspection.complete(RhSurveyStage.Postojowy_pauza_przed_pomiarem_kola_P, System.currentTimeMillis());
        }
    }

    /**
     * Starts from the constant light and heavy ranges, then overrides them from the device params.
     * For example, "max_f1=5;max_f2=30" gives light 5 and heavy 30.
     */
    void setMetersRange(Line line, VehicleInfo info, MainDriver driver) {
        float zakresLekki = Constants.RANGE_RH_FORCE_LITE_VEHICLE;
        float zakresCiezki = Constants.RANGE_RH_FORCE_HGV_VEHICLE;
        Device deviceByType = null;
        if (line != null) {
            deviceByType = line.getDeviceByType(new String[]{"RHO", "RHC", "RHE", "RHS", "RHT"});
        }
        // params hold "key=value" pairs separated by ';'
        if(deviceByType != null && deviceByType.params.length() > 0){
            String[] parametry = deviceByType.params.split(";");
            // Each pair is parsed in its own try block. A bad number prints a stack trace and
            // keeps the previous value for that key. Pairs without '=' are skipped, and for a
            // repeated key the later pair wins.
            for(int i = 0; i < parametry.length; i++){
                try{
                    String[] para = parametry[i].split("=");
                    if(para.length >= 2){
                        if(para[0].equals("max_f1"))
                            zakresLekki = Float.parseFloat(para[1]);
                        if(para[0].equals("max_f2"))
                            zakresCiezki = Float.parseFloat(para[1]);
                    }
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }
        // Vehicle types "C" and "HGV" get the heavy range at 25 km/h. Any other type, or no
        // vehicle, gets the light range at 5 km/h.
        if (info != null && (info.rodzajPojazdu.equals("C") || info.rodzajPojazdu.equals("HGV"))) {
            driver.rhSetSpeed25Km();
            driver.rhZegaryZakres = zakresCiezki;
        } else {
            driver.rhSetSpeed5Km();
            driver.rhZegaryZakres = zakresLekki;
        }

    }
}
