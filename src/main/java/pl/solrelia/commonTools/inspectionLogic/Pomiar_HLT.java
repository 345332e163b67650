/*
 * Runs a headlight measurement as a state machine that moves one step per aktualizacjaStanuPomiaru
 * call. Start_pomiaru sends configuration bytes to the TCP_hlt driver, chosen by the public lamp
 * and beam flags. The machine then waits for the device state to equal 'R' and requests four lamp
 * readings, one per call. After that it uploads the results once and shows PASS or FAIL from
 * badanieOcena.hlt. Nothing in this class moves from Oczekiwanie_na_start_pomiaru to
 * Start_pomiaru, so outside code must set the public stan_pomiaru, and setDriver must be called
 * before that. The ResultHlt created in the constructor is handed out through setResultToSend, and
 * the same object is later read for upload.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.commonTools.tcpClients.TCP_hlt;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.HltStrings;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.results.ResultHlt;

public class Pomiar_HLT implements Interface_LogikaDev {

    private TCP_hlt driverLightsMeasurement;

    long timer;
    /**
     * Set and cleared within the same call in each reading state, so the next state can always run
     * on the following call.
     */
    boolean semafor = false;
    /**
     * Starts true so Evaluation posts nothing until Pomiar_zakonczony clears it. The message is
     * then posted once.
     */
    boolean resultPosted = true;
    /**
     * Volatile and public because code outside this class writes it, for example to enter
     * Start_pomiaru.
     */
    public volatile Stan_pomiaru stan_pomiaru = Stan_pomiaru.Inicjalizacja;

    public boolean pomiar_lampy_L = true;
    public boolean pomiar_lampy_P = true;
    public boolean pomiar_mijania = true;
    public boolean pomiar_drogowe = true;

    /**
     * Chooses the start command 0x46 instead of 0x44.
     */
    public boolean cztery_reflektory = false;

    /**
     * Never reset, so each instance uploads results at most once.
     */
    boolean resultSend = false;
    private Runnable stopTicker = ()->{};
    private final BadanieOcena badanieOcena;
    private final Consumer<ResultHlt> setResultToSend;
    private final TwoStringLogger log;
    public ResultHlt hltResultsToSend;
    private final ProcessData processData;
    private final Supplier<Byte> hltLastState;
    private final ServerConnection serverConnection;
    private final Map<String, String> hltLangPack;
    private final Consumer<String> postMessageHLT;
    private final Consumer<String> postInfoHLT;
    private final RepetiteurSenderI repSender;

    public Pomiar_HLT(BadanieOcena badanieOcena, ProcessData processData, RepetiteurSenderI repSender, Consumer<ResultHlt> setResultToSend, Supplier<Byte> hltLastState, ServerConnection serverConnection, Map<String, String> hltLangPack, Consumer<String> postMessageHLT, Consumer<String> postInfoHLT, Runnable stopTicker, TwoStringLogger log) {
        this.badanieOcena = badanieOcena;
        // Marks no assessment as present, so Evaluation shows no verdict until one is set.
        badanieOcena.hlt.isPresent = false;
        this.stopTicker = stopTicker;
        this.setResultToSend =setResultToSend;
        this.log = log;
        // Stores the new result object in the field and gives that same object to the consumer.
        setResultToSend.accept(hltResultsToSend = new ResultHlt());
        this.processData = processData;
        this.hltLastState = hltLastState;
        this.serverConnection = serverConnection;
        this.hltLangPack = hltLangPack;
        this.postMessageHLT = postMessageHLT;
        this.postInfoHLT = postInfoHLT;
        this.repSender = repSender;
        repSender.init();
    }

    public void setDriver(TCP_hlt driverLightsMeasurement) {
        this.driverLightsMeasurement = driverLightsMeasurement;
    }



    /**
     * Each call handles only the current state. States that send commands block for 500 ms after
     * each one, so Start_pomiaru takes about 1.5 s.
     */
    @Override
    public void aktualizacjaStanuPomiaru(long czas) {
        log.i("hlt stan", stan_pomiaru.name());
        switch (stan_pomiaru) {
            case Inicjalizacja:
                if (processData.aktualnie_wybrany_pojazd != null) {
                    processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("M");
                }
                repSender.setKomunikat("", Constants.WHITE);
                Nowy_stan(Stan_pomiaru.Oczekiwanie_na_start_pomiaru);
                break;

            case Oczekiwanie_na_start_pomiaru:
                // A nonzero device state puts its description in a white message. Zero puts an
                // empty orange message.
                if (hltLastState.get() != 0) {
                    repSender.setKomunikat(Daj_opis_po_nr_odebranego_komunikatu(hltLastState.get()), Constants.WHITE);
                } else {
                    repSender.setKomunikat("", Constants.ORANGE);// Oczekiwanie na start pomiaru
                }
                break;
            case Start_pomiaru:
                // Clears semafor so the reading states start unlocked.
                semafor=false;
                // The state is set to Pomiar before the commands and again after them. The second
                // call restamps timer once the pauses are over.
                Nowy_stan(Stan_pomiaru.Pomiar);
                if (!cztery_reflektory) {
                    driverLightsMeasurement.Send(0x44);
                } else {
                    driverLightsMeasurement.Send(0x46);//4 reflektory
                }
                Pauza_po_wyslaniu();
                // Beam command: both beams send 0x45, low beam only sends 0x4B, high beam only
                // sends 0x43. With both flags false nothing is sent, but the pause still runs.
                if (this.pomiar_mijania && pomiar_drogowe) {
                    driverLightsMeasurement.Send(0x45);
                } else if (this.pomiar_mijania) {
                    driverLightsMeasurement.Send(0x4B);
                } else if (pomiar_drogowe) {
                    driverLightsMeasurement.Send(0x43);
                }
                Pauza_po_wyslaniu();
                // Lamp command: both lamps send 65, left only sends 90, right only sends 89.
                if (this.pomiar_lampy_L && pomiar_lampy_P) {
                    driverLightsMeasurement.Send(65);
                } else if (this.pomiar_lampy_L) {
                    driverLightsMeasurement.Send(90);
                } else if (pomiar_lampy_P) {
                    driverLightsMeasurement.Send(89);
                }
                Pauza_po_wyslaniu();

                log.i("hlt", "Wysłana do urządzenia: cztery reflektory="+ cztery_reflektory+ ", mijania="+this.pomiar_mijania+", drogowe="+pomiar_drogowe+", pomiar_lampy_L="+this.pomiar_lampy_L+", pomiar_lampy_P=" + pomiar_lampy_P + ", ");
                Nowy_stan(Stan_pomiaru.Pomiar);
                break;
            case Pomiar:
                // A new Assessment replaces the old one on every call in this state, including
                // calls made before 'R' arrives.
                badanieOcena.hlt = new Assessment();
                // The Byte is unboxed and compared with the char 'R'. The machine stays in Pomiar
                // until they match.
                if (hltLastState.get() == 'R') {
                    Nowy_stan(Stan_pomiaru.Odczyt_lampy_L);
                }
                break;
            case Odczyt_lampy_L:
                // Each reading state sends one request and advances: 77 for left, 78 for right, 79
                // for outer left, 80 for outer right.
                if (!semafor) {
                    semafor = true;
                    driverLightsMeasurement.Send(77);
                    Pauza_po_wyslaniu();
                    Nowy_stan(Stan_pomiaru.Odczyt_lampy_P);
                    semafor = false;
                }
                break;
            case Odczyt_lampy_P:
                if (!semafor) {
                    semafor = true;
                    driverLightsMeasurement.Send(78);
                    Pauza_po_wyslaniu();
                    Nowy_stan(Stan_pomiaru.Odczyt_lampy_zew_L);
                    semafor = false;
                }
                break;
            case Odczyt_lampy_zew_L:
                if (!semafor) {
                    semafor = true;
                    driverLightsMeasurement.Send(79);
                    Pauza_po_wyslaniu();
                    Nowy_stan(Stan_pomiaru.Odczyt_lampy_zew_P);
                    semafor = false;
                }
                break;
            case Odczyt_lampy_zew_P:
                if (!semafor) {
                    semafor = true;
                    driverLightsMeasurement.Send(80);
                    Pauza_po_wyslaniu();
                    Nowy_stan(Stan_pomiaru.Obliczenia);
                    semafor = false;
                }
                break;

            case Obliczenia:
                // Uploads only on the first pass, because resultSend stays true afterwards.
                if (!resultSend) {
                    Wyslanie_wynikow_na_serwer();
                    resultSend = true;
                }
                Nowy_stan(Stan_pomiaru.Pomiar_zakonczony);
                break;
            case Pomiar_zakonczony:
                // Arms the one-time post that Evaluation makes.
                resultPosted = false;
                Nowy_stan(Stan_pomiaru.Evaluation);
                break;
            case Evaluation:
                // The message changes to PASS in green or FAIL in red only when an assessment is
                // present. Otherwise it stays as it was.
                if (badanieOcena.hlt.isPresent) {
                    if (badanieOcena.hlt.value)
                    {
                        repSender.setKomunikat("PASS", Constants.GREEN);
                    } else {
                        repSender.setKomunikat("FAIL", Constants.RED);
                    }
                }

                if (!resultPosted) {
                    postMessageHLT.accept(repSender.getMessageAsJSON());
                    resultPosted = true;
                }
                // Runs on every Evaluation call. Later calls only repeat the verdict display.
                stopTicker.run();
                break;
        }
    }

    @Override
    public void eventGest(EventGest gest) {
        switch (gest) {
            case CLICK:
                break;
        }
    }

    @Override
    public void close() {
        repSender.close();
    }

    /**
     * Every state change made here updates timer along with the state.
     */
    public void Nowy_stan(Stan_pomiaru stan) {
        timer = System.currentTimeMillis();
        stan_pomiaru = stan;
    }

    /**
     * Blocks the calling thread for 500 ms. If interrupted, it prints the stack trace and carries
     * on.
     */
    public void Pauza_po_wyslaniu() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void Wyslanie_wynikow_na_serwer() {
        // With no vehicle selected nothing is sent. The caller still sets resultSend, so no retry
        // happens.
        if (processData.aktualnie_wybrany_pojazd == null) {
            return;
        }

        // Packs the left and right low- and high-beam values into HltStrings. Its JSON goes to
        // postInfoHLT before the server upload.
        HltStrings hltStrings = new HltStrings(hltResultsToSend.Do_wyslania_L.Mijania_V, hltResultsToSend.Do_wyslania_P.Mijania_V, hltResultsToSend.Do_wyslania_L.Drogowe_V, hltResultsToSend.Do_wyslania_P.Drogowe_V, hltResultsToSend.Do_wyslania_L.Mijania_H, hltResultsToSend.Do_wyslania_P.Mijania_H, hltResultsToSend.Do_wyslania_L.Drogowe_H, hltResultsToSend.Do_wyslania_P.Drogowe_H, hltResultsToSend.Do_wyslania_L.Drogowe_cd, hltResultsToSend.Do_wyslania_P.Drogowe_cd, hltResultsToSend.Do_wyslania_L.Mijania_wysokosc, hltResultsToSend.Do_wyslania_P.Mijania_wysokosc);
        postInfoHLT.accept(hltStrings.getJson());

        serverConnection.sendResultHlt(hltResultsToSend);
    }

    public String Daj_opis_po_nr_odebranego_komunikatu(byte komunikat) {
        String opis = "";

        return opis;
    }

    /**
     * Constants are listed in the order of a normal run.
     */
    public enum Stan_pomiaru {
        Inicjalizacja, Oczekiwanie_na_start_pomiaru, Start_pomiaru, Pomiar,
        Odczyt_lampy_L, Odczyt_lampy_P, Odczyt_lampy_zew_L, Odczyt_lampy_zew_P, Obliczenia, Pomiar_zakonczony, Evaluation
    }
}
