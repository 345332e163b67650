/*
 * Runs an engine sound-level measurement as a state machine that moves one step per
 * aktualizacjaStanuPomiaru call. After initialization it shows live readings until a CLICK gesture
 * starts a five-second measurement. During the measurement it tracks the peak level and the
 * progress percentage on mainDriver. It then sends the peak to the server once and shows PASS or
 * FAIL from badanieOcena.slm. Each state posts a JSON status through postInfoToLauncher.
 */
package pl.solrelia.commonTools.inspectionLogic;

import java.util.Map;
import java.util.function.Consumer;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.commonValues.constatnts.SlmType;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

public class Pomiar_SLM implements Interface_LogikaDev {

    long timer;
    public volatile Stan_pomiaru stan_pomiaru = Stan_pomiaru.Inicjalizacja;
    /**
     * Peak of the rounded readings. It is reset to 0 in Inicjalizacja.
     */
    double max_wart = 0;
    boolean resultSend = false;
    private final MainDriver mainDriver;
    private final InputState input_state;
    private final Map<String, String> slmLangPack;
    private final ServerConnection serverConnection;
    private final ProcessData processData;
    private final Runnable postInitSLM;
    private final Consumer<String> postInfoSLM;
    private final BadanieOcena badanieOcena;
    private final RepetiteurSenderI repSender;

    public Pomiar_SLM(MainDriver driver, BadanieOcena badanieOcena, ProcessData processData, RepetiteurSenderI repSender, ServerConnection serverConnection, Map<String, String> slmLangPack, Runnable postInitSLM, Consumer<String> postInfoSLM) {
        mainDriver = driver;
        // The input state is taken once here. If it is null, every update returns without doing
        // anything.
        this.input_state = driver.getInputState();
        this.slmLangPack = slmLangPack;
        this.serverConnection = serverConnection;
        this.processData = processData;
        this.postInitSLM = postInitSLM;
        this.postInfoSLM = postInfoSLM;
        this.badanieOcena = badanieOcena;
        badanieOcena.slm.isPresent=false;
        this.repSender = repSender;
        repSender.init();
    }

    @Override
    public void aktualizacjaStanuPomiaru(long czas) {
        if (input_state == null || mainDriver == null)
            return;

        switch (stan_pomiaru) {
            case Inicjalizacja:
                postInitSLM.run();

                repSender.setKomunikat(slmLangPack.get("slm_kliknija_aby_rozpoczac_pomiar"),-1);

                timer = System.currentTimeMillis();
                max_wart = 0;
                stan_pomiaru = Stan_pomiaru.Oczekiwanie_na_start;
                mainDriver.slmProgress = 0;

                postInfoToLauncher();
                break;
            case Oczekiwanie_na_start:
                // Rounds up to one decimal place, so 72.31 becomes 72.4.
                mainDriver.slmDb = Math.ceil(input_state.slmDb * 10.) / 10.;
                mainDriver.slmProgress = 0;
                postInfoToLauncher();
                break;
            case Pomiar:
                // A fresh Assessment is created on every call while measuring.
                badanieOcena.slm =new Assessment();


                repSender.setKomunikat(slmLangPack.get("slm_trwa_pomiar"),-256);

                mainDriver.slmDb = Math.ceil(input_state.slmDb * 10.) / 10.;
                max_wart = Math.max(max_wart, mainDriver.slmDb);

                // Progress is elapsed time over 5000 ms times 100, so 2500 ms gives 50.
                mainDriver.slmProgress = (int) ((System.currentTimeMillis() - timer) / (5.0 * 1000) * 100);

                // The measurement ends only after more than 5000 ms. At that point progress is
                // pinned to 100 and timer is restarted.
                if (System.currentTimeMillis() - timer > (5.0 * 1000)) {
                    timer = System.currentTimeMillis();
                    stan_pomiaru = Stan_pomiaru.Obliczenia;
                    mainDriver.slmProgress = 100;
                }
                postInfoToLauncher();
                break;
            case Obliczenia:
                mainDriver.slmProgress = 100;

                // The state advances before the upload, so the next call goes straight to
                // Pomiar_zakonczony.
                stan_pomiaru = Stan_pomiaru.Pomiar_zakonczony;
                if (!resultSend) {
                    Wyslanie_wynikow_na_serwer();
                    resultSend = true;
                }
                postInfoToLauncher();
                break;
            case Pomiar_zakonczony:
                mainDriver.slmProgress = 100;
                repSender.setKomunikat(slmLangPack.get("st20_pomiar_zakonczony"),-1);

                // From this point the displayed level is the peak, not the live reading.
                mainDriver.slmDb = max_wart;

                stan_pomiaru = Stan_pomiaru.Evaluation;
                postInfoToLauncher();
                break;
            case Evaluation:
                if (badanieOcena.slm.isPresent) {
                    if (badanieOcena.slm.value)
                    {
                        repSender.setKomunikat("PASS",-16711936);
                    } else {
                        repSender.setKomunikat("FAIL",-65536);
                    }
                }
                postInfoToLauncher();
                break;

        }
    }

    private void postInfoToLauncher() {
        // repSender.getMessage() is inserted as raw JSON members. String.format uses the default
        // locale, so the decimal separator may be a comma, as in "72,4".
        String komunikat = "{\"slm\":{" + repSender.getMessage() + ",\"progres\":" + mainDriver.slmProgress + ",\"maxSoundLevel\":\"" + String.format("%.1f", max_wart) + "\"}}";

        postInfoSLM.accept(komunikat);
    }

    @Override
    public void eventGest(EventGest g) {
        switch(g){
            case CLICK:
                // CLICK only starts a measurement while waiting and is ignored in other states.
                // Restarting timer makes the five seconds count from the click.
                if (stan_pomiaru == Stan_pomiaru.Oczekiwanie_na_start) {
                    timer = System.currentTimeMillis();
                    stan_pomiaru = Stan_pomiaru.Pomiar;
                }
                break;
           }
    }

    @Override
    public void close() {
        repSender.close();
    }


    void Wyslanie_wynikow_na_serwer() {
        if (processData.aktualnie_wybrany_pojazd == null)
            return;

        // Sends the test id of the selected vehicle, the peak level and the SILNIK type name.
        serverConnection.sendResultSlm(processData.aktualnie_wybrany_pojazd.idBadania, max_wart, SlmType.SILNIK.toString());
    }

    public enum Stan_pomiaru {
        Inicjalizacja, Oczekiwanie_na_start, Pomiar, Obliczenia, Pomiar_zakonczony, Evaluation
    }
}
