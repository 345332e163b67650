package pl.solrelia.commonTools.interfaces;

import java.util.ArrayList;

import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.results.ResultHlt;

/**
 * Almost every call returns void, so any server reply has to reach the caller outside the call
 * itself.
 */
public interface ServerConnection {
    // connection basic
    void syncData(Runnable mytask);

    void setConnectionAddress(String serverAddress);

    void isConnected();

    void getBusyDevices();

    /**
     * Overloaded. The array form checks several device names in one call.
     */
    boolean isDeviceBusy(String device);

    boolean isDeviceBusy(String[] requireDevices);

    void getLinieConfigFile(boolean readNewFromServer);

    void logoutUser(String user);

    void leaveStage();

    void setVehicleTaken(int vehicleId, String client);

    void getProperties();

    void getVehicleByIdBadania(int id_rejestracji);

    void userToken(String token);

    void login(String nrPracownika, String nazwaUrzadzenia, String haslo, String thisApp);

    //vehicle utils
    void startTestOnVehicle(int vehicleId, String station, String inspectionLine);

    void changeLine();

    void sendImage(String taskName, int hltId, String completePath);

    void updateOdometerInInspection(int vehicleId, int newOdometer);

    void sendFingerprintStatus(int hltId, String catalog, String check);

    void takeDevice(String s);
    void getChecklist(boolean readNewFromServer);

    void sendResultChecklist(int idBadania, ArrayList<ChecklistPozycja> checklistToSend);

    //HLT
    void sendResultHlt(ResultHlt result);

    //OPA
    void sendResultOpa(int id_badania, CompletOfTestOpa opa);

    //slm
    void sendResultSlm(int id_badania, double w_sredni, String text);

    //TUZ
    void sendResultTuz(int id_badania, int gorna_granica, double stat_l, double stat_p, double wL, double wP, double min_L, double min_P, double roznicaLP);

    //FKT
    void sendResultUnx(int idBadania, int idResult, double wynik);

    //RH LINIA
    void sendResultRhAwa(int idBadania, int id_rh, double rh_wawy, double temp_asm, double p_mot_asm, double p_mot, double U, boolean czyDobryKat, boolean czyT_ok, double wynik, double t, double t90, double Lambda, double srednia, double odchylenie);

    void sendResultRhPos(int idBadania, int id_rh, double rh_wawy, double temp_asm, double p_mot_asm, double p_mot, double U, boolean czyDobryKat, boolean czyT_ok, double wynik, double t, double t90, double Lambda, double srednia, double odchylenie);

    void sendResultRhRob(int idBadania, int id_rh, double rh_wawy, double temp_asm, double p_mot_asm, double p_mot, double U, boolean czyDobryKat, boolean czyT_ok, double wynik, double t, double t90, double Lambda, double srednia, double odchylenie);

    //ST20
    void sendResultST20(int id_badania, boolean nachylenieLewoPrawo, double srodekMasy, double modul_Wn);

    //AFS
    void sendResultGas(int id_badania, Gasbox gasbox);

    /**
     * endInspection and finish are separate calls, both keyed by vehicleId.
     */
    void endInspection(int vehicleId);

    void finish(int vehicleId	);

    void getAllPending();

    }
