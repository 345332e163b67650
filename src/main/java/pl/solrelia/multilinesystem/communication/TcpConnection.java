package pl.solrelia.multilinesystem.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.solrelia.commonTools.StringTools;
import pl.solrelia.commonTools.inspection.ChecklistLoader;
import pl.solrelia.commonTools.interfaces.NewDataI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.commonTools.interfaces.StringSender;
import pl.solrelia.commonTools.tcpClients.TCPClient;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.RhAssessment;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.Acceleration;
import pl.solrelia.mcv.inspectionData.ChecklistPozycjaData;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.common_tools.InterpreterStxEtx;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_tools.MultilineAndroidLogLog;
import pl.solrelia.multilinesystem.common_tools.netContextMenager.NetContextManager;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;
import pl.solrelia.multilinesystem.tools.Version;

public class TcpConnection implements NewDataI, ServerConnection {
    public static final String GET_ALL_PENDING = (Constants.STX + "measurements_open_get_info(all);" + Constants.ETX);

    private static volatile TcpConnection instance = null;
    String TAG = "Server_connect";
    public TCPClient tcpConnect = null;
    public int measurements_open_num = 0;
    public RetrieveFeedTask wpomocniczy = null;
    ProcessData processData = null;
    boolean informationMinVersionDone = false;
    boolean informationMinServerVersionDone = false;

    /** Frames sent while not connected, oldest first; at most MAX_UNSENT are kept. */
    private final ArrayList<String> unsent = new ArrayList<>();
    static final int MAX_UNSENT = 100;

    /** How long setVehicleTaken waits for the server's vehicleTaken / vehicleFree. */
    static final long VEHICLE_REPLY_TIMEOUT_MS = 3000;
    private final Object vehicleReplyLock = new Object();
    /** Count of vehicleTaken / vehicleFree answers received; guarded by vehicleReplyLock. */
    private int vehicleReplies = 0;

    final InterpreterStxEtx interpreter = new InterpreterStxEtx(";");

    public TcpConnection() {
        this.processData = StateContainer.getInstance().getProcessData();
    }

    public static TcpConnection getInstance() {
        if (instance == null) {
            synchronized (TcpConnection.class) {
                if (instance == null) {
                    instance = new TcpConnection();
                }
            }
        }
        return instance;
    }

    @Override
    public void setConnectionAddress(String address) {
        ServerConnectionData.getInstance().currServerIp = address;
        if(tcpConnect != null) {
            tcpConnect.Close();
        }
        tcpConnect = new TCPClient(address,21301,NetContextManager.getInstance().getNetContext(),Logika.getInstance().logger,MultilineAndroidLogLog.getInstance());
        tcpConnect.SetInterfejsOdbiorcy(this);
        tcpConnect.timeout_ms = 15000;
        tcpConnect.send_after_connect = GET_ALL_PENDING;
        ServerConnectionHandler.getInstance().setServerConnected(true);
    }

    @Override
    public void logoutUser(String login) {
        tcpConnect.Send(Constants.STX + String.format("Logout_user") + Constants.ETX);
    }

    public void updateTickAsync(){
        wpomocniczy = new RetrieveFeedTask();
        wpomocniczy.execute(this);
    }

    public void updateTick(){
        ProcessData processData = StateContainer.getInstance().getProcessData();
        ContextsHandle contextsHandle = ContextsHandle.getInstance();
        String updateTick_curr_select_line = contextsHandle.pref.getString("Current_selected_line","-");
        Line line = LineConfigurationManager.getInstance().GetLineByName(updateTick_curr_select_line);
        String updateTick_curr_select_id_badania = String.format("Current_selected_id_badania=%d;",(processData.aktualnie_wybrany_pojazd!=null)?processData.aktualnie_wybrany_pojazd.idBadania:0);
        String updateTick_app_ver = String.format("App_ver=%s;", contextsHandle.pInfo.versionName);
        String updateTick_android_id = String.format("Android_id=%s;", contextsHandle.android_id);
        if(tcpConnect != null) {
            StringBuilder curr_line_selected_id = new StringBuilder();
            curr_line_selected_id.append(Constants.STX);
            if(line != null) {
                curr_line_selected_id.append("curr_line_selected_id=");
                curr_line_selected_id.append(line.idLine);
                curr_line_selected_id.append(";");

                curr_line_selected_id.append("curr_line_selected_dev_type=");
                curr_line_selected_id.append(ServerConnectionData.getInstance().currSelectedDev);
                curr_line_selected_id.append(";");
            }

            curr_line_selected_id.append("curr_line_selected_id_busy_info=")
                    .append(updateTick_curr_select_line)
                    .append(";")
                    .append(updateTick_curr_select_id_badania)
                    .append(updateTick_app_ver)
                    .append(updateTick_android_id)

                    .append(Constants.ETX);
            tcpConnect.Send(curr_line_selected_id.toString());

            if (!MobileUtils.getInstance().isLoged())
                logoutUser(this.processData.loged_user.login);
        }
    }

    public void send(String text){
        new WatekWysylania().execute(text);
    }

    /**
     * Sends now if the connection is up; otherwise keeps the frame and sends it once the server
     * answers on the next connection (see flushUnsent). Before, a frame sent while connecting
     * was dropped: the requests for the line file and the checklist that serverConnectionAction
     * makes right after setConnectionAddress were lost whenever the socket was not up yet.
     */
    public void sendAsync(String text){
        if (tcpConnect != null && tcpConnect.isConnected()) {
            tcpConnect.Send(text);
            return;
        }
        synchronized (unsent) {
            if (unsent.size() >= MAX_UNSENT) unsent.remove(0);
            unsent.add(text);
        }
    }

    /** Sends the frames kept by sendAsync; called when the server has answered on this connection. */
    private void flushUnsent() {
        ArrayList<String> out;
        synchronized (unsent) {
            if (unsent.isEmpty()) return;
            out = new ArrayList<>(unsent);
            unsent.clear();
        }
        for (String text : out) {
            tcpConnect.Send(text);
        }
    }

    @Override
    public boolean isDeviceBusy(String[] devs) {
        for (String dev : devs) {
            if (isDeviceBusy(dev)) return true;
        }
        return false;
    }

    @Override
    public boolean isDeviceBusy(String dev) {
        boolean deviceBusy = false;
        if (ServerConnectionData.getInstance().currBusyDevsLastTime + 30000 < System.currentTimeMillis()) {
            ServerConnectionData.getInstance().currBusyDevs.clear();
        }
        if (!ServerConnectionData.getInstance().currBusyDevs.isEmpty()) {
            deviceBusy = ServerConnectionData.getInstance().isDeviceBusy(dev);
        }
        return deviceBusy;
    }

    @Override
    public void noweDaneOdTCP(StringSender sender, StringBuilder dane, int ile) {
        // The server has answered on this connection, after the greeting TCPClient sends first.
        if (sender == tcpConnect) {
            flushUnsent();
        }
        MyApp app = MyApp.getMyAppInstance();

        ProcessData processData = StateContainer.getInstance().getProcessData();
        ContextsHandle contextsHandle = ContextsHandle.getInstance();

        String debug = dane.toString()
                .replace(String.valueOf(Constants.STX), "[STX]")
                .replace(String.valueOf(Constants.ETX), "[ETX]")
                .replace(String.valueOf('\u0017'), "[ETB]")
                .replace(String.valueOf('\n'), "[LF]")
                .replace(String.valueOf('\r'), "[CR]");
        if(debug.contains("nr_rej"))
            Logika.getInstance().logger.logInfo("update vehicles list: "+debug);
        ArrayList<String> message = interpreter.noweDane(dane, ile);
        int id_badania = 0;
        VehicleInfo helpInfo = null;
        for(int i=0;i<message.size(); i++) {
            String linia_do_analizy = message.get(i);
            String[] tokens = linia_do_analizy.split("=");
            if (tokens.length == 1) {
                if (tokens[0].equals("OK.")) {
                    Log.i("odebr_potw_ok", "OK.");
                    ServerConnectionHandler.getInstance().getServer_responser().run();
                }
            }
           if(tokens[0].equals("Demo")) {
                processData.isDemoVersion = true;
            }
            if(tokens[0].equals("distname")) {
                MobileUtils.getInstance().setDistName(tokens[1]);
            }
            if(tokens[0].equals("User_token_required")) {
                String token = ContextsHandle.getInstance().pref.getString("login_token", "");
                tcpConnect.Send(Constants.STX + String.format("User_token=%s;", token) + Constants.ETX);
            }
            if(tokens[0].equals("User_login_required")) {
                ContextsHandle.getInstance().pref.edit().putString("login_token", "").commit();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ServerConnectionHandler.getInstance().getLoginDialogShower().run();
                    }
                });
            }
            if(tokens[0].equals("User_login_required_loginError")) {
                ContextsHandle.getInstance().pref.edit().putString("login_token", "").commit();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ServerConnectionHandler.getInstance().getLoginDialogShower().run();
                        ServerConnectionHandler.getInstance().toaster.accept("Incorrect login or password",Toast.LENGTH_SHORT);
                    }
                });

            }
            if(tokens[0].equals("logout")) {
                processData.loged_user.isLogin = false;
                ContextsHandle.getInstance().pref.edit().putString("login_token", "").commit();
                ServerConnectionHandler.getInstance().getToHomeSwitcher().run();
                processData.curr_device = null;
                tcpConnect.Send(Constants.STX + String.format("Logout_user") + Constants.ETX);
                tcpConnect.Disconect_socket();
                MobileUtils.getInstance().setLoged(false);
            }
            if(tokens[0].equals("Token_new")&& tokens.length >= 2) {
                ContextsHandle.getInstance().pref.edit().putString("login_token", tokens[1]).commit();
                tcpConnect.Send(Constants.STX +String.format("User_token=%s;",tokens[1]) + Constants.ETX);
            }
            if(tokens[0].equals("Pin_for_registration")&& tokens.length >= 2) {
                final String pin = tokens[1];

                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContextsHandle.getInstance().appCompatActivity);
                        builder.setMessage("PIN for registration: "+pin);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                ContextsHandle.getInstance().activity.showLoginDialog();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }});
            }
            if(tokens[0].equals("User_data_to_present")&& tokens.length >= 2) {
                try {
                    byte[] data = Base64.decode(tokens[1], Base64.DEFAULT);
                    String jsonText = new String(data, "UTF-8");
                    JSONObject json = new JSONObject(jsonText);
                    processData.loged_user.isLogin = true;
                    processData.loged_user.login = json.getString("login");
                    processData.loged_user.firstName = json.getString("first_name");
                    processData.loged_user.lastName = json.getString("last_name");
                    MobileUtils.getInstance().setLoged(true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyApp app = MyApp.getMyAppInstance();
                            ProcessData processData = StateContainer.getInstance().getProcessData();
                            String textToShow = String.format("Loged as %s %s.", processData.loged_user.firstName,processData.loged_user.lastName);
                            ServerConnectionHandler.getInstance().toaster.accept(textToShow,Toast.LENGTH_SHORT);
                        }
                    });
                }catch (Exception e)
                {
                    Log.e("User data receive", e.getMessage());
                }
            }
            if(tokens[0].equals("waitingForRegistration")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String textToShow = String.format(ContextsHandle.getInstance().getRAsString(R.string.phone_not_registered));
                        ServerConnectionHandler.getInstance().toaster.accept(textToShow,Toast.LENGTH_LONG);
                    }
                });
            }
            if(tokens[0].equals("vehicleTaken")) {
                vehicleReply(true);
            }
            if(tokens[0].equals("vehicleFree")) {
                vehicleReply(false);
            }
            if (tokens[0].equals("curr_line_busy_dev")&& tokens.length == 1) {
                ServerConnectionData.getInstance().currBusyDevsLastTime = System.currentTimeMillis();
                ServerConnectionData.getInstance().currBusyDevs.clear();
            }
            if(tokens.length >= 2) {
                if (tokens[0].equals("MinClientAndroidVersion")) {
                    Version minAppVer = Version.tryParse(tokens[1]);
                    Version currentAppVer = Version.tryParse("3.1");
                    if (!currentAppVer.isGreaterOrEqualsThen(minAppVer)) {
                        if(!informationMinVersionDone) {
                            informationMinVersionDone = true;
                            ServerConnectionHandler.getInstance().getVersionWarnigDialogRunner().accept(
                                    app.getString(R.string.version_warning),
                                    app.getString(R.string.application_update_required_on_the_mobile_device) + "\r\ncurr: " + currentAppVer.toString() + " required: " + minAppVer.toString());
                        }
                    }
                }
                if (tokens[0].equals("CurrServerVersion")) {
                    Version currServerVer = Version.tryParse(tokens[1]);
                    Version minServerVer = MobileUtils.getInstance().getServerVersionRequire();
                    if (!currServerVer.isGreaterOrEqualsThen(minServerVer)) {
                        if (!informationMinServerVersionDone) {
                            informationMinServerVersionDone = true;
                            ServerConnectionHandler.getInstance().getVersionWarnigDialogRunner().accept(
                                    app.getString(R.string.version_warning),
                                    app.getString(R.string.the_server_version_may_be_out_of_date) + "\r\ncurr: " + currServerVer.toString() + " required: " + minServerVer.toString());
                        }
                    }
                    if (currServerVer.isGreaterOrEqualsThen(new Version("1.3.0.8"))) {
                        MobileUtils.getInstance().setRestLoggerOn(true);
                    }
                }
                if(tokens[0].equals("szx_image_received")) {
                    MobileUtils.getInstance().setPhotoTaken(true);
                    MobileUtils.getInstance().setChecklistId(Integer.parseInt(tokens[1]));
                    System.out.println("image received: "+Integer.parseInt(tokens[1]));
                }
                if(tokens[0].equals("OCENA")) {
                    BadanieOcena badanieOcena = StateContainer.getInstance().getBadanieOcena();
                    if (tokens[1].equals("UNX")) {
                        badanieOcena.unx.isPresent = true;
                        badanieOcena.unx.value = tokens[2].equals("True");
                    }
                    if (tokens[1].equals("TUZ")) {
                        badanieOcena.tuz.isPresent = true;
                        badanieOcena.tuz.value = tokens[2].equals("True");
                    }
                    if (tokens[1].equals("RH_rob") && tokens.length>2) {
                        System.out.println("ROB ----------- "+ tokens[2]);
                        String[] parts = tokens[2].split(",");
                        int    os = Integer.parseInt(parts[0]);
                        boolean value = parts[1].equals("True");
                        boolean used = false;
                        if(badanieOcena.rhRob.size()>0) {
                            for(RhAssessment pos: badanieOcena.rhRob ) {
                                if(pos.os == os) {
                                    pos.value = value;
                                    pos.isPresent = true;
                                    pos.performed = true;
                                    used = true;
                                }
                            }
                        } else {
                            badanieOcena.rhRob.add(new RhAssessment(true, os, value));
                            used = true;
                        }
                        if(!used) {
                            badanieOcena.rhRob.add(new RhAssessment(true, os, value));
                        }

                    }
                    if (tokens[1].equals("RH_pos") && tokens.length>2) {
                        System.out.println("POS ----------- "+ tokens[2]);
                        String[] parts = tokens[2].split(",");
                        int    os = Integer.parseInt(parts[0]);
                        boolean value = parts[1].equals("True");
                        boolean used = false;
                        if(badanieOcena.rhPos.size()>0) {
                            for(RhAssessment pos: badanieOcena.rhPos ) {
                                if(pos.os == os) {
                                    pos.isPresent = true;
                                    pos.value = value;
                                    pos.performed = true;
                                    used = true;
                                }
                            }
                        } else {
                            badanieOcena.rhPos.add(new RhAssessment(true, os, value));
                            used = true;
                        }
                        if(!used) {
                            badanieOcena.rhPos.add(new RhAssessment(true, os, value));
                        }
                    }
                    if (tokens[1].equals("SZX")) {
                        // value before isPresent: the checklist screen shows the verdict as soon
                        // as isPresent is set.
                        badanieOcena.szx.value = tokens[2].equals("True");
                        badanieOcena.szx.isPresent = true;
                    }
                    if (tokens[1].equals("GAS")) {
                        badanieOcena.gas.isPresent = true;
                        badanieOcena.gas.value = tokens[2].equals("True");
                    }
                    if (tokens[1].equals("HLT")) {
                        badanieOcena.hlt.isPresent = true;
                        badanieOcena.hlt.value = tokens[2].equals("True");
                    }
                    if (tokens[1].equals("ST20")) {
                        System.out.println("ST20 " + tokens[2]);
                        badanieOcena.st20.isPresent = true;
                        badanieOcena.st20.value = tokens[2].equals("True");
                    }
                    if (tokens[1].equals("SLM")) {
                        badanieOcena.slm.isPresent = true;
                        badanieOcena.slm.value = tokens[2].equals("True");
                    }
                }
                if (tokens[0].equals("measurements_open_num")) {
                    processData.lista_pojazdow.clear();
                    Logika.getInstance().logger.logInfo("measurements_open_num");
                }
                if (tokens[0].equals("id_badania")) {
                    try {
                        id_badania = Integer.parseInt(tokens[1]);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                if (tokens[0].equals("nr_rej")) {
                    helpInfo = new VehicleInfo();
                    helpInfo.idBadania = id_badania;
                    helpInfo.nrRejestracyjny = tokens[1];
                    processData.lista_pojazdow.add(helpInfo);
                }
                if (tokens[0].equals("rodzaj_pojazdu")) {
                    helpInfo.rodzajPojazdu = tokens[1];
                }
                if (tokens[0].equals("4x4")) {
                    helpInfo.naped4X4 = tokens[1];
                }
                if (tokens[0].equals("curr_line_busy_dev")) {
                    ServerConnectionData.getInstance().currBusyDevsLastTime = System.currentTimeMillis();
                    ServerConnectionData.getInstance().setCurrentBusyDevs(tokens[1]);
                }
                if (tokens[0].equals("curr_line_selected_dev_type_reply") && tokens.length >= 2) {
                    ServerConnectionHandler.getInstance().getSelectorDevCaller().accept(tokens[1].equals("ok"));
                }

                if (tokens[0].equals("configuration_line_file")) {
                    Log.i("server_connect", "configuration_line_file");
                    String s = dane.substring(dane.indexOf("\n") + 1, dane.indexOf("\u0003"));
                    Logika.getInstance().logger.logInfo("get configuration line from server");
                    System.out.println(s);
                    try {
                        FileOutputStream out = new FileOutputStream(contextsHandle.Files_dir.getPath() + "/mls_settings.xml");
                        try {
                            out.write(s.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.e("Zapis pliku", "mls_settings.xml");
                        e.printStackTrace();
                    }
                }
                if (tokens[0].equals("check_list_for_szx")) {
                    Log.i("server_connect", "check_list_for_szx");
                    String s = dane.substring(dane.indexOf("\n") + 1, dane.indexOf("\u0003"));
                    try {
                        FileOutputStream out = new FileOutputStream(contextsHandle.Files_dir.getPath() + "/mls_szx_checklist.xml");
                        try {
                            out.write(s.getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.e("Zapis pliku", "mls_szx_checklist.xml");
                        e.printStackTrace();
                    }

                }


                if (tokens[0].equals("check_list_for_szx_b64")) {
                    Log.i("server_connect", "check_list_for_szx_b64");
                    String s = dane.substring(dane.indexOf("\n") + 1, dane.indexOf("\u0003"));
                    byte[] plain = (Base64.decode(s, Base64.DEFAULT));
                    String string = new String(plain);
                    System.out.println(string);
                    ChecklistManager.saveChecklist(plain);

                    ChecklistLoader checklistLoader = new ChecklistLoader();
                    Map<String, ArrayList<ChecklistPozycjaData>> checklistByBadanieID = checklistLoader.load(string.replaceAll("[^\\x20-\\x7E]", ""));
                    ChecklistManager.getInstance().loadChecklistLines(checklistByBadanieID);
                    // Before a line is picked there is no current line; the lines are kept and
                    // DialogFListaLinii picks the list when a line is chosen.
                    Line currentLine = LineConfigurationManager.getInstance().currentLineConfiguration;
                    if (currentLine != null && checklistByBadanieID.get(currentLine.idLine) != null) {
                        ChecklistManager.getInstance().setChecklistByLineName(currentLine.idLine);
                    }

                }
                if (processData.aktualnie_wybrany_pojazd != null) {
                    if (tokens[0].equals("ID_pojazdu")) {
                        Log.i(TAG, "ID_pojazdu: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        try {
                            processData.aktualnie_wybrany_pojazd.idPojazdu = Integer.parseInt(tokens[1]);
                        } catch (Exception e) {
                            processData.aktualnie_wybrany_pojazd.idPojazdu = 0;
                        }
                    }
                    if (tokens[0].equals("nr_rejestracyjny")) {
                        Log.i(TAG, "nr_rejestracyjny: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        processData.aktualnie_wybrany_pojazd.nrRejestracyjny = tokens[1];
                    }
                    if (tokens[0].equals("vin")) {
                        Log.i(TAG, "vin: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        processData.aktualnie_wybrany_pojazd.vin = tokens[1];
                    }
                    if (tokens[0].equals("dmc")) {
                        Log.i(TAG, "dmc: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        try {
                            processData.aktualnie_wybrany_pojazd.dmc = Double.parseDouble(tokens[1]);
                        }catch (Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.dmc = 0.0;
                        }
                    }
                    if (tokens[0].equals("data_1ej_rejestracji")) {
                        Log.i(TAG, "data_1ej_rejestracji: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            processData.aktualnie_wybrany_pojazd.data1EjRejestracji = formatter.parse(tokens[1]);
                        }catch (Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.data1EjRejestracji = Calendar.getInstance().getTime();
                        }

                    }
                    if (tokens[0].equals("marka")) {
                        Log.i(TAG, "marka: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        processData.aktualnie_wybrany_pojazd.marka = tokens[1];
                    }
                    if (tokens[0].equals("model")) {
                        Log.i(TAG, "model: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        processData.aktualnie_wybrany_pojazd.model = tokens[1];
                    }
                    if (tokens[0].equals("liczba_osi")) {
                        Log.i(TAG, "liczba_osi: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        try {
                            processData.aktualnie_wybrany_pojazd.liczbaOsi = Integer.parseInt(tokens[1]);
                        }catch (Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.liczbaOsi = 0;
                        }
                    }
                    if (tokens[0].equals("kategoria_pojazdu")) {
                        Log.i(TAG, "kategoria_pojazdu: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        processData.aktualnie_wybrany_pojazd.kategoriaPojazdu = tokens[1];

                    }
                    if (tokens[0].equals("Stan_licznika")) {
                        Log.i(TAG, "Stan_licznika: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        try {
                            processData.aktualnie_wybrany_pojazd.stanLicznika = Integer.parseInt(tokens[1]);
                        }catch(Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.stanLicznika = 0;
                        }
                    }
                    if (tokens[0].equals("rodzaj_paliwa")) {
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        try {
                            processData.aktualnie_wybrany_pojazd.rodzajPaliwa = Integer.parseInt(tokens[1]);
                        }catch (Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.rodzajPaliwa = 0;
                        }

                    }

                    if (tokens[0].equals("liczba_wydechow")) {
                        Log.i(TAG, "Liczba wydechow: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        try {
                            processData.aktualnie_wybrany_pojazd.liczbaWydechow = Integer.parseInt(tokens[1]);
                        }catch (Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.liczbaWydechow = 1;
                        }

                    }

                    if (tokens[0].equals("kolor")) {
                        Log.i(TAG, "kolor: " + tokens[1]);
                        processData.aktualnie_wybrany_pojazd.newData = true;
                        processData.aktualnie_wybrany_pojazd.kolor = tokens[1];
                    }

                    if (tokens[0].equals("kavg")) {
                        Log.i(TAG, "kavg: " + tokens[1]);
                        try {
                            processData.aktualnie_wybrany_pojazd.kavg = Double.parseDouble(tokens[1]);
                        }catch (Exception e)
                        {
                            processData.aktualnie_wybrany_pojazd.kavg = 2.5;
                        }

                    }

                }

            }
        }
        interpreter.clearAnalized();
    }

    public void setToHomeSwitcher(Runnable switchToHome) {
        ServerConnectionHandler.getInstance().setToHomeSwitcher(switchToHome);
    }

    @Override
    public void login(String login, String pin, String license1, String license2) {
        String stringForCode = login + ":" + pin;
        byte[] plain = new byte[0];
        try {
            plain = stringForCode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64_loginPass = Base64.encodeToString(plain, Base64.DEFAULT);
        send((Constants.STX + String.format("Login_user_credentials=%s,%s,%s;", base64_loginPass, license1, license2) + Constants.ETX));
    }

    @Override
    public void sendImage(String imgData, int idChecklist, String typePojazdu) {
        String text = "\u0002" + String.format(Locale.US, "SZX_IMAGE=ID=%s,NAME=%s,IMAGE=%s", idChecklist, typePojazdu, imgData) + "\u0003";
        send(text);
        System.out.println("wysylanie, id "+idChecklist);
    }

    /**
     * Asks the server to take the vehicle for this phone and waits (at most
     * VEHICLE_REPLY_TIMEOUT_MS) for its vehicleTaken or vehicleFree, so that the caller
     * (DialogFListaPojazdow) reads MobileUtils.isVehicleTaken() for this request and not the
     * previous one. Without an answer in time the vehicle counts as free, as before.
     */
    @Override
    public void setVehicleTaken(int idBadania, String two) {
        String text = "\u0002" + "set_vehicle_taken="+idBadania+","+two+";" + "\u0003";
        int repliesBefore;
        synchronized (vehicleReplyLock) {
            repliesBefore = vehicleReplies;
            MobileUtils.getInstance().setVehicleTaken(false);
        }
        send(text);
        long end = System.currentTimeMillis() + VEHICLE_REPLY_TIMEOUT_MS;
        synchronized (vehicleReplyLock) {
            long left;
            while (vehicleReplies == repliesBefore && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    vehicleReplyLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Records the server's answer to set_vehicle_taken and wakes setVehicleTaken. */
    private void vehicleReply(boolean taken) {
        synchronized (vehicleReplyLock) {
            MobileUtils.getInstance().setVehicleTaken(taken);
            vehicleReplies++;
            vehicleReplyLock.notifyAll();
        }
    }

    @Override
    public void getVehicleByIdBadania(int idBadania) {
        String text = "\u0002" + "get_vechicle_info_by_id_badania="+idBadania+";" + "\u0003";
        send(text);
    }

    @Override
    public void startTestOnVehicle(int idBadania, String idLine, String idDev) {
        String text = "\u0002" + "startTestOnVehicle="+idBadania+","+idLine+","+idDev+";" + "\u0003";
        send(text);
    }

    @Override
    public void userToken(String token) {
        send(Constants.STX + String.format("User_token=%s;", token) + Constants.ETX);
    }

    @Override
    public void getAllPending() {
        send(GET_ALL_PENDING);
    }

    @Override
    public void changeLine() {

    }

    @Override
    public void finish(int badanie) {

    }

    @Override
    public void takeDevice(String codeDev) {

    }

    @Override
    public void getBusyDevices() {

    }

    @Override
    public void getProperties() {

    }

    @Override
    public void getLinieConfigFile(boolean debug) {
        String text = "\u0002"+"get_configuration_line_file;" + "\u0003";
        send(text);
    }

    @Override
    public void getChecklist(boolean debug) {
        String text = "\u0002"+"get_check_list_for_szx_b64;" + "\u0003";
        send(text);
    }

    @Override
    public void leaveStage() {

    }

    @Override
    public void syncData(Runnable finish) {

    }
    @Override
    public void updateOdometerInInspection(int id_badania, int odometer) {
        String text = "\u0002"+ "update_stan_licznika_w_id_badania["+id_badania+"]="+odometer+";"+"\u0003";
        send(text);
    }

    @Override
    public void sendFingerprintStatus(int idBadania, String status, String unicalText) {
        StringBuilder s_r = new StringBuilder("\u0002");
        String strInd_rpa = String.format("ML_RAPORT_START;id_badania=%d;Finger_p_stat=%s;Finger_p_unical=%s;ML_RAPORT_END;", idBadania, status, unicalText);
        s_r.append(strInd_rpa);
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("FingerP", "Wysłanie stanów: " + s_r.toString());
    }

    @Override
    public void endInspection(int idBadania) {
        String text = "\u0002"+ "Current_selected_line=0"+";finish_test="+idBadania+";"+"\u0003";
        send(text);
    }

    @Override
    public void sendResultChecklist(int id_badania, ArrayList<ChecklistPozycja> badaniaSzxList) {
        StringBuilder s_r = new StringBuilder("\u0002");

        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        int suma = badaniaSzxList.size();
        for(int i=0;i<suma;i++) {
            // 1 = good, 2 = bad, 9 = group entry, 0 = anything else
            int wynik = (badaniaSzxList.get(i).ikona==R.drawable.icon_good)?1:0;
            wynik = (badaniaSzxList.get(i).ikona==R.drawable.icon_bad)?2:wynik;
            wynik = (badaniaSzxList.get(i).grupa)?9:wynik;

            s_r.append("szx_l["+badaniaSzxList.get(i).id+"]="+wynik+";");
        }
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("SZX_CHECKLIST", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultTuz(int id_badania, int os, double spl, double spp, double nsl, double nsp, double ndl, double ndp, double rsp) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        String strInd_tuz = String.format(Locale.US, "TUZ_SPL[%d]=%.0f;TUZ_SPP[%d]=%.0f;TUZ_RSP[%d]=%.0f;",
                os, Math.floor(spl), os, Math.floor(spp), os, rsp);
        s_r.append( strInd_tuz );
        strInd_tuz = String.format(Locale.US, "TUZ_NSL[%d]=%.0f;TUZ_NSP[%d]=%.0f;",
                os, nsl, os, nsp);
        s_r.append( strInd_tuz );
        strInd_tuz = String.format(Locale.US, "TUZ_NDL[%d]=%.0f;TUZ_NDP[%d]=%.0f;",
                os, ndl, os, ndp);
        s_r.append( strInd_tuz );
        strInd_tuz = String.format(Locale.US, "TUZ_NSO[%d]=%.0f;",
                os, nsl + nsp);
        s_r.append( strInd_tuz );
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("TUZ", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultUnx(int id_badania, int os, double unx) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        s_r.append("UNX[");
        s_r.append(os);
        s_r.append("]=");
        s_r.append(String.format(Locale.US, "%.2f", unx));
        s_r.append(";");
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("UNX", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultST20(int id_badania, boolean skip, double speed, double setspeed) {
        StringBuilder s_r = new StringBuilder();
        s_r.append(Constants.STX);
        s_r.append("ML_RAPORT_START;");
        s_r.append("id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        String text;
        if (skip) {
            text = "ST20_exempted;";
        } else {
            text = String.format(Locale.US, "ST20_speed=%.0f;ST20_set_speed=%.0f;", speed, setspeed);
        }
        s_r.append(text);
        s_r.append("ML_RAPORT_END;");
        s_r.append(Constants.ETX);
        send(s_r.toString());
        Log.w("ST20", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultSlm(int id_badania, double slm, String img) {
        StringBuilder s_r = new StringBuilder();
        s_r.append(Constants.STX);
        s_r.append(String.format(Locale.US, "ML_RAPORT_START;id_badania=%d;SLM=%.1f;ML_RAPORT_END;", id_badania, slm));

        s_r.append(Constants.ETX);
        send(s_r.toString());
        Log.w("SLM", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultRhRob(int id_badania, int i, double otl, double otp, double shl, double shp, double rsh, boolean plblok, boolean ppblok, double snnpl, double snnpp, double crl, double crp, double wagL, double wagP) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        String strInd_unx = String.format(Locale.US, "RH_HR_OTL[%d]=%.02f;RH_HR_OTP[%d]=%.02f;",
                i, otl, i, otp);

        {
            s_r.append(strInd_unx);
            strInd_unx = String.format(Locale.US, "RH_HR_SHL[%d]=%.02f;RH_HR_SHP[%d]=%.02f;RH_HR_RSH[%d]=%.02f;",
                    i, shl, i, shp, i, rsh);
            s_r.append(strInd_unx);
        }
        strInd_unx = String.format(Locale.US, "RH_HR_PL[%d]=%d;RH_HR_PP[%d]=%d;",
                i, plblok ? 1 : 0, i, ppblok ? 1 : 0);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HR_SNNPL[%d]=%.0f;RH_HR_SNNPP[%d]=%.0f;",
                i, snnpl, i, snnpp);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HR_CRL[%d]=%.0f;RH_HR_CRP[%d]=%.0f;",
                i, crl, i, crp);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HR_WAG_L[%d]=%.0f;RH_HR_WAG_P[%d]=%.0f;",
                i, wagL, i, wagP);
        s_r.append(strInd_unx);

        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("UNX", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultRhPos(int id_badania, int i, double otl, double otp, double shl, double shp, double rsh, boolean plblok, boolean ppblok, double snnpl, double snnpp, double crl, double crp, double wagL, double wagP) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        String strInd_unx = String.format(Locale.US, "RH_HP_OTL[%d]=%.02f;RH_HP_OTP[%d]=%.02f;",
                i, otl, i, otp);


        {
            s_r.append(strInd_unx);
            strInd_unx = String.format(Locale.US, "RH_HP_SHL[%d]=%.02f;RH_HP_SHP[%d]=%.02f;RH_HP_RSH[%d]=%.02f;",
                    i, shl, i, shp, i, rsh);
            s_r.append(strInd_unx);
        }
        strInd_unx = String.format(Locale.US, "RH_HP_PL[%d]=%d;RH_HP_PP[%d]=%d;",
                i, plblok ? 1 : 0, i, ppblok ? 1 : 0);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HP_SNNPL[%d]=%.0f;RH_HP_SNNPP[%d]=%.0f;",
                i, snnpl, i, snnpp);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HP_CRL[%d]=%.0f;RH_HP_CRP[%d]=%.0f;",
                i, crl, i, crp);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HP_WAG_L[%d]=%.0f;RH_HP_WAG_P[%d]=%.0f;",
                i, wagL, i, wagP);
        s_r.append(strInd_unx);
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("UNX", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultRhAwa(int id_badania, int i, double otl, double otp, double shl, double shp, double rsh, boolean plblok, boolean ppblok, double snnpl, double snnpp, double crl, double crp, double wagL, double wagP) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(id_badania);
        s_r.append(";");
        String strInd_unx = String.format(Locale.US, "RH_HA_OTL[%d]=%.02f;RH_HA_OTP[%d]=%.02f;",
                i, otl, i, otp);

        {
            s_r.append(strInd_unx);
            strInd_unx = String.format(Locale.US, "RH_HA_SHL[%d]=%.02f;RH_HA_SHP[%d]=%.02f;RH_HA_RSH[%d]=%.0f;",
                    i, shl, i, shp, i, rsh);
            s_r.append(strInd_unx);
        }
        strInd_unx = String.format(Locale.US, "RH_HA_PL[%d]=%d;RH_HA_PP[%d]=%d;",
                i, plblok ? 1 : 0, i, ppblok ? 1 : 0);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HA_SNNPL[%d]=%.0f;RH_HA_SNNPP[%d]=%.0f;",
                i, snnpl, i, snnpp);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HA_CRL[%d]=%.0f;RH_HA_CRP[%d]=%.0f;",
                i, crl, i, crp);
        s_r.append(strInd_unx);
        strInd_unx = String.format(Locale.US, "RH_HA_WAG_L[%d]=%.0f;RH_HA_WAG_P[%d]=%.0f;",
                i, wagL, i, wagP);
        s_r.append(strInd_unx);
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("UNX", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void isConnected() {
        System.out.println("isConnected? "+(tcpConnect==null));
    }

    public class WatekWysylania extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            System.out.println("doinbackground send");
            sendAsync(params[0]);
            return null;
        }

    }

    public class RetrieveFeedTask extends AsyncTask<TcpConnection, Void, Void> {

        @Override
        protected Void doInBackground(TcpConnection... params) {
            params[0].updateTick();
            return null;
        }
    }

    @Override
    public void sendResultHlt(ResultHlt hlt) {
        StringBuilder s_r = new StringBuilder("\u0002");
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonHLML = new JSONObject();
            jsonHLML.put("V", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_L.Mijania_V));
            jsonHLML.put("H", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_L.Mijania_H));
            jsonHLML.put("h", StringTools.Set_text_value("%.0f", hlt.Do_wyslania_L.Mijania_wysokosc));

            JSONObject jsonHLMP = new JSONObject();
            jsonHLMP.put("V", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_P.Mijania_V));
            jsonHLMP.put("H", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_P.Mijania_H));
            jsonHLMP.put("h", StringTools.Set_text_value("%.0f", hlt.Do_wyslania_P.Mijania_wysokosc));

            JSONObject jsonHLDL = new JSONObject();
            jsonHLDL.put("V", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_L.Drogowe_V));
            jsonHLDL.put("H", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_L.Drogowe_H));
            jsonHLDL.put("c", StringTools.Set_text_value("%.0f", hlt.Do_wyslania_L.Drogowe_cd));

            JSONObject jsonHLDP = new JSONObject();
            jsonHLDP.put("V", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_P.Drogowe_V));
            jsonHLDP.put("H", StringTools.Set_text_value("%.02f", hlt.Do_wyslania_P.Drogowe_H));
            jsonHLDP.put("c", StringTools.Set_text_value("%.0f", hlt.Do_wyslania_P.Drogowe_cd));

            json.put("ML", jsonHLML);
            json.put("MP", jsonHLMP);
            json.put("DL", jsonHLDL);
            json.put("DP", jsonHLDP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        try {
            File fileDir = new File(Environment.getExternalStorageDirectory() + "/MultiSystem");
            File outFile = new File(fileDir, "Multiline_HTL_last_send" + ".txt");
            outFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outFile);
            OutputStreamWriter out_w = new OutputStreamWriter(out);
            out_w.append(data);
            out_w.close();
            out.close();

        } catch (Exception e) {

        }
        String str = String.format(Locale.US, "ML_RAPORT_START;id_badania=%d;HLT=%s;ML_RAPORT_END;",
                processData.aktualnie_wybrany_pojazd.idBadania,
                data);
        s_r.append(str);
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("HLT", "Wysłanie wyników: " + s_r.toString());


    }

    @Override
    public void sendResultGas(int IdBadania, Gasbox gasbox) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(IdBadania);
        s_r.append(";");

        String bufforGas = "";

        bufforGas += String.format(Locale.US, "GAS_OverallResult=%d;",
                gasbox.getOverallResult());
        bufforGas += String.format(Locale.US, "GAS_Conditioning_result=1;");
        bufforGas += String.format(Locale.US, "GAS_Conditioning_temperature_value=%f;", gasbox.getConditioningTemperatureValue());
        bufforGas += String.format(Locale.US, "GAS_Conditioning_temperature_min=%f;", gasbox.getConditioningTemperatureMin());

        bufforGas += String.format(Locale.US, "GAS_LI_RPM=%f|%f|%f;",
                gasbox.getIdle().getRpm(),
                gasbox.getIdle().getRpm_min(),
                gasbox.getIdle().getRpm_max());
        bufforGas += String.format(Locale.US, "GAS_LI_COcorr=0|0|0;");
        bufforGas += String.format(Locale.US, "GAS_LI_HC=%f|0|0;",
                gasbox.getIdle().getHc());
        bufforGas += String.format(Locale.US, "GAS_LI_LAMBDA=0|0|0;");
        bufforGas += String.format(Locale.US, "GAS_LI_CO2=%f|0|0;",
                gasbox.getIdle().getCo2());
        bufforGas += String.format(Locale.US, "GAS_LI_CO=%f|0|0;",
                gasbox.getIdle().getCo());
        bufforGas += String.format(Locale.US, "GAS_LI_O2=%f|0|0;",
                gasbox.getIdle().getO2());
        bufforGas += String.format(Locale.US, "GAS_LI_NOX=%f|0|0;",
                gasbox.getIdle().getNox());


        bufforGas += String.format(Locale.US, "GAS_HI_RPM=%f|%f|%f;",
                gasbox.getFastIdle().getRpm(),
                gasbox.getFastIdle().getRpm_min(),
                gasbox.getFastIdle().getRpm_max());
        bufforGas += String.format(Locale.US, "GAS_HI_COcorr=0|0|0;");
        bufforGas += String.format(Locale.US, "GAS_HI_HC=%f|0|0;",
                gasbox.getFastIdle().getHc());
        bufforGas += String.format(Locale.US, "GAS_HI_LAMBDA=0|0|0;");
        bufforGas += String.format(Locale.US, "GAS_HI_CO2=%f|0|0;",
                gasbox.getFastIdle().getCo2());
        bufforGas += String.format(Locale.US, "GAS_HI_CO=%f|0|0;",
                gasbox.getFastIdle().getCo());
        bufforGas += String.format(Locale.US, "GAS_HI_O2=%f|0|0;",
                gasbox.getFastIdle().getO2());
        bufforGas += String.format(Locale.US, "GAS_HI_NOX=%f|0|0;",
                gasbox.getFastIdle().getNox());

        s_r.append(bufforGas);
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        Logika.getInstance().logger.logInfo("Pomiar_GasETS Wyslanie_wynikow_na_serwer_GAS " + s_r.toString());
        send(s_r.toString());
        Log.w("GasETS", "Wysłanie wyników: " + s_r.toString());
    }

    @Override
    public void sendResultOpa(int IdBadania, CompletOfTestOpa opa) {
        StringBuilder s_r = new StringBuilder("\u0002");
        s_r.append("ML_RAPORT_START;id_badania=");
        s_r.append(IdBadania);
        s_r.append(";");

        String bufforGas = "";
        bufforGas += String.format(Locale.US, "OPA_OverallResult=%d;",
                opa.OverallResult ? 1 : 0);
        bufforGas += String.format(Locale.US, "OPA_Conditioning_result=1;");
        bufforGas += String.format(Locale.US, "OPA_Conditioning_temperature_value=%f;", opa.conditioningTemperatureValue);
        bufforGas += String.format(Locale.US, "OPA_Conditioning_temperature_min=%f;", opa.conditioningTemperatureMin);
        bufforGas += String.format(Locale.US, "OPA_kAvg=%f;", opa.kAvg);
        // one block of values per acceleration
        for (int i = 0; i < opa.Accelerations.size(); i++) {
            bufforGas += String.format(Locale.US, "OPA_num_acceleration=%d;",
                    i);
            Acceleration acce = opa.Accelerations.get(i);
            bufforGas += String.format(Locale.US, "OPA_kMin=%f;",
                    acce.kMin);
            bufforGas += String.format(Locale.US, "OPA_kMax=%f;",
                    acce.kMax);
            bufforGas += String.format(Locale.US, "OPA_NMin=%f;",
                    acce.NMin);
            bufforGas += String.format(Locale.US, "OPA_NMax=%f;",
                    acce.NMax);
            bufforGas += String.format(Locale.US, "OPA_rpmMin=%f;",
                    acce.rpmMin);
            bufforGas += String.format(Locale.US, "OPA_rpmMax=%f;",
                    acce.rpmMax);
            bufforGas += String.format(Locale.US, "OPA_riseTime=%f;",
                    acce.riseTime);
        }
        s_r.append(bufforGas);
        s_r.append("ML_RAPORT_END;");
        s_r.append("\u0003");
        send(s_r.toString());
        Log.w("GasETS", "Wysłanie wyników: " + s_r.toString());
    }

}
