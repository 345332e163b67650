/*
 * Calls made to the server: session, login and device handling, vehicle and checklist work, image
 * upload, and one result-sending method per test type, each keyed by an inspection or vehicle id.
 * Several query-named methods, such as isConnected, getBusyDevices and getProperties, return void,
 * so callers get no value from those calls; the two isDeviceBusy overloads return a boolean.
 */
package pl.solrelia.commonTools.interfaces;

import java.util.ArrayList;

import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.results.ResultHlt;

public interface ServerConnection {
    // connection basic
    void syncData(Runnable mytask);

    void setConnectionAddress(String serverAddress);

    void isConnected();

    void getBusyDevices();

    boolean isDeviceBusy(String device);

    /**
     * Overload of the single-name check that takes several device names at once.
     */
    boolean isDeviceBusy(String[] requireDevices);

    void getLinieConfigFile(boolean readNewFromServer);

    void logoutUser(String user);

    void leaveStage();

    void setVehicleTaken(int vehicleId, String client);

    void getProperties();

    void getVehicleByIdBadania(int idBadania);

    void userToken(String token);

    void login(String login, String pin, String phoneId, String phoneIp);

    //vehicle utils
    void startTestOnVehicle(int vehicleId, String station, String inspectionLine);

    void changeLine();

    void sendImage(String imageBase64, int checklistId, String description);

    void updateOdometerInInspection(int vehicleId, int newOdometer);

    void sendFingerprintStatus(int idBadania, String status, String unicalText);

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
    void sendResultTuz(int idBadania, int nrOsi, double wynik_L, double wynik_P, double stat_L, double stat_P, double min_L, double min_P, double roznica);

    //FKT
    void sendResultUnx(int idBadania, int idResult, double wynik);

    //RH LINIA
    void sendResultRhAwa(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P, double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P, double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P);

    /**
     * Same parameter list as sendResultRhAwa; the three RH methods differ only by name.
     */
    void sendResultRhPos(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P, double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P, double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P);

    void sendResultRhRob(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P, double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P, double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P);

    //ST20
    void sendResultST20(int id_badania, boolean nachylenieLewoPrawo, double srodekMasy, double modul_Wn);

    //AFS
    void sendResultGas(int id_badania, Gasbox gasbox);

    void endInspection(int vehicleId);

    void finish(int vehicleId	);

    void getAllPending();

    }
