/*
 * Serves as the server connection used when no server is present. Almost every call returns at
 * once, isDeviceBusy always reports false and syncData runs its task directly. The real work is in
 * getLinieConfigFile. It reads the bundled line_config JSON and installs it in
 * LineConfigurationManager, then checks the saved current line against it. It also writes an XML
 * copy to mls_settings.xml and asks the main activity to refresh.
 */
package pl.solrelia.multilinesystem.communication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.underscore.U;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileOutputStream;
import java.util.ArrayList;

import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.configurationData.StationConfiguration;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.Pomocnicze;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.JsonUtils;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class Standalone implements ServerConnection {

    /**
     * Parses the bundled line configuration; any dates in it must follow the pattern set in the
     * constructor.
     */
    private final Gson gson;

    public Standalone() {
        GsonBuilder builder = new GsonBuilder();
        // Dates are read as year-month-day, a literal T, then the time to seconds, with no zone or
        // fraction.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = builder.create();
    }

    /**
     * Login and the other empty overrides do nothing, since there is no server to talk to.
     */
    @Override
    public void login(String login, String pin, String phoneId, String phoneIp) {

    }

    @Override
    public void logoutUser(String user) {

    }

    @Override
    public void isConnected() {

    }

    @Override
    public void finish(int vehicleId) {

    }

    @Override
    public void leaveStage() {

    }

    @Override
    public void getProperties() {

    }

    @Override
    public void changeLine() {

    }

    @Override
    public void setConnectionAddress(String serverAddress) {

    }

    @Override
    public void userToken(String token) {

    }

    @Override
    public void getVehicleByIdBadania(int idBadania) {

    }

    @Override
    public void sendImage(String imageBase64, int checklistId, String description) {

    }

    @Override
    public void getChecklist(boolean readNewFromServer) {

    }

    @Override
    public void sendResultChecklist(int idBadania, ArrayList<ChecklistPozycja> checklistToSend) {

    }

    @Override
    public void updateOdometerInInspection(int vehicleId, int newOdometer) {

    }

    @Override
    public void sendResultRhRob(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P,
                                double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P,
                                double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P) {

    }

    @Override
    public void sendResultRhPos(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P,
                                double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P,
                                double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P) {

    }

    @Override
    public void sendResultRhAwa(int idBadania, int nrOsi, double opory_L, double opory_P, double sila_L, double sila_P,
                                double roznica, boolean poslizg_L, boolean poslizg_P, double bms_nacisk_L, double bms_nacisk_P,
                                double bms_cisnienie_L, double bms_cisnienie_P, double waga_L, double waga_P) {

    }

    @Override
    public void sendResultGas(int id_badania, Gasbox gasbox) {

    }

    @Override
    public void sendResultUnx(int idBadania, int idResult, double wynik) {

    }

    @Override
    public void sendResultTuz(int idBadania, int nrOsi, double wynik_L, double wynik_P, double stat_L, double stat_P,
                              double min_L, double min_P, double roznica) {

    }

    @Override
    public void sendResultHlt(ResultHlt result) {

    }

    @Override
    public void sendResultOpa(int vehicleId, CompletOfTestOpa resultAfterTestOpa) {

    }

    @Override
    public void sendResultST20(int vehicleId, boolean countRevs, double v1, double v2) {

    }

    @Override
    public void sendResultSlm(int vehicleId, double gga, String plate) {

    }

    @Override
    public void startTestOnVehicle(int vehicleId, String plate, String line) {
    }

    @Override
    public void sendFingerprintStatus(int idBadania, String status, String unicalText) {

    }

    @Override
    public void endInspection(int id) {

    }

    @Override
    public void getAllPending() {

    }

    @Override
    public boolean isDeviceBusy(String deviceName) {
        // No device is ever reported busy without a server.
        return false;
    }

    @Override
    public boolean isDeviceBusy(String[] deviceNames) {
        return false;
    }

    @Override
    public void getBusyDevices() {

    }

    @Override
    public void takeDevice(String device) {

    }

    @Override
    public void setVehicleTaken(int vehicleId, String client) {

    }

    /**
     * Nothing to synchronise without a server, so the task runs at once on the calling thread.
     */
    @Override
    public void syncData(Runnable runnable) {
        runnable.run();
    }

    @Override
    public void getLinieConfigFile(boolean toasters) {
        System.out.println("halo");

        // Reads the configuration from the app's raw resource, not from the network.
        String json = JsonUtils.loadJSONFromResource(MyApp.getAppContext(), R.raw.line_config);

        StationConfiguration stationConfiguration = gson.fromJson(json, StationConfiguration.class);

        boolean t = false;
        // An empty line list warns the user, marks the configuration empty and resets the saved
        // line to "-", the same value used as the default when none is saved.
        if (stationConfiguration.lines.isEmpty()) {
            Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().lineConfigEmpty);
            ServerConnectionHandler.getInstance().isLineConfigEmpty = true;
            // commit() writes the preference synchronously, so the reset is stored before the
            // method goes on.
            ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", "-").commit();
        } else {
            ServerConnectionHandler.getInstance().isLineConfigEmpty = false;
            LineConfigurationManager.getInstance().setStationConfiguration(stationConfiguration);
            String val = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
            // A saved line must exist in the new configuration, or the first line's id replaces it
            // and is saved. When the saved value is "-", the current line is left as it was.
            if (!val.equals("-")) {
                for (Line l : stationConfiguration.lines) {
                    if (l.idLine.equals(val)) {
                        t = true;
                        break;
                    }
                }
                if (t == false) {
                    val = stationConfiguration.lines.get(0).idLine;
                    ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", val).commit();
                }
                // Looks the line up by id in the configuration just installed, which now holds
                // either the saved id or the first line's id.
                LineConfigurationManager.getInstance().currentLineConfiguration = LineConfigurationManager.getInstance().GetLineByName(val);
            }
            // The success message is added only when the caller asks for it.
            if (toasters) {
                Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().konfiguracja_pobrana_poprawnie);
            }
            try {
                // Also keeps an XML form of the same JSON at mls_settings.xml in the app's files
                // directory; the finally block closes the stream even when the write fails.
                String xml = U.jsonToXml(json);

                FileOutputStream outputStream = new FileOutputStream(ContextsHandle.getInstance().Files_dir.getPath() + "/mls_settings.xml");
                try {
                    outputStream.write(xml.getBytes("UTF-8"));
                } finally {
                    outputStream.close();
                }
            } catch (Exception e) {
                Log.e("Zapis pliku", "mls_settings.xml");
                e.printStackTrace();
            }
        }
        // Runs in both branches. Posting to the main looper lets the activity update its views on
        // the UI thread, whatever thread called this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ContextsHandle.getInstance().activity.updatePresentsInfo();

            }
        });
    }


}
