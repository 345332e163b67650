/*
 * Main screen activity: it shows a row of device buttons, swaps the matching fragments into a
 * content area, polls shared state on two timers and picks a server connection from a stored
 * preference. onCreate requests permissions, fills the ContextsHandle singleton, looks up views
 * and opens the database. It then either shows a first-run dialog, whose Save button calls onRun,
 * or calls onRun directly. onRun loads speed-control device info, shows the home fragment, starts
 * tick_handler every 200 ms and tick_handler_server every 1000 ms, and passes callbacks into
 * ServerConnectionHandler that reach back into this activity. updatePresentsInfo rebuilds the
 * button row from the selected line's devices, and highlightSelectedDev colours each button by the
 * current selection and the server's busy state.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.project13.core.util.Pair;
import pl.solrelia.commonTools.OTCLan.OTCLanTools;
import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspection.VehicleInfoOTCLan;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.multilinesystem.DialogLogin;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.Pomocnicze;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.JsonFileHelper;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.communication.OTCLanConnection;
import pl.solrelia.multilinesystem.communication.RestConnection;
import pl.solrelia.multilinesystem.communication.ServerConnectionData;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.communication.Standalone;
import pl.solrelia.multilinesystem.communication.TcpConnection;
import pl.solrelia.multilinesystem.controls.View_Pozycja_szx;
import pl.solrelia.multilinesystem.logika.DatabaseAdapter;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_HLT;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_gas_ets;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_home;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_preferences;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_report;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_rha;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_rhp;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_rhr;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_rht;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_slm;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_st20;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_st20tw;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_szx_check_list;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_tuz;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_unx;
import pl.solrelia.multilinesystem.restLogger.RestLogger;
import pl.solrelia.multilinesystem.singletons.ActivityWithLoginDialog;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.SambaData;
import pl.solrelia.multilinesystem.singletons.StateContainer;
import pl.solrelia.multilinesystem.tools.Biometria.BiometricUtils;
import pl.solrelia.multilinesystem.tools.OdciskPalcaEvent;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ActivityWithLoginDialog, OdciskPalcaEvent {
    /**
     * Assigned in onCreate through registerForActivityResult before requestPermission uses it.
     * AndroidX requires that registration to happen before the activity is started, so it cannot
     * be moved into a later callback.
     */
    ActivityResultLauncher<String[]> mPermissionResultLauncher;
    /**
     * Holds the last fragment passed to switchConntent. The responser callback in
     * serverConnectionAction reads it to forward a server OK only when the checklist fragment is
     * the one showing.
     */
    private Fragment curr_fragment;


    boolean dragStart = false;
    /**
     * Touch-down coordinates kept by onTouch. On ACTION_UP they are subtracted from the release
     * point to get the swipe vector.
     */
    float startDragX = 0;
    float startDragY = 0;



    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * posts there and the runnables may touch views. handler drives tick_handler, and onStop
     * clears it along with handler2 and handlerScroll.
     */
    private Handler handler = new Handler();
    /**
     * Drives tick_handler_server at a one-second period, separate from the 200 ms UI tick.
     */
    private Handler handler2 = new Handler();




    /**
     * Used only by scroolMenuOptimizePosition to post tick_handler_scrool one second after a
     * device button is pressed.
     */
    private Handler handlerScroll = new Handler();


    /**
     * Shared with the server layer: device buttons call setParams with the button's Device tag and
     * a new fragment, tick_handler calls check every 200 ms, and the selector callback set in
     * serverConnectionAction calls choiceAccepted or choiceNotAccepted.
     */
    public SelectorDev selectorDev = new SelectorDev();

    /**
     * Container of the device buttons. updatePresentsInfo removes all its children and adds back
     * the views held in the fields below, so those fields stay the only handle on a button while
     * it is detached.
     */
    LinearLayout buttonDevs = null;
    RelativeLayout buttonDevHome = null;
    RelativeLayout buttonDevUnx = null;
    RelativeLayout buttonDevTuz = null;
    RelativeLayout buttonDevRhr = null;
    RelativeLayout buttonDevLight = null;
    RelativeLayout buttonDevGas = null;
    RelativeLayout buttonDevSt20 = null;
    RelativeLayout buttonDevSzx = null;
    RelativeLayout buttonDevChecklist = null;

    RelativeLayout buttonDevRhp = null;
    RelativeLayout buttonDevRha = null;
    RelativeLayout buttonDevSlm = null;
    RelativeLayout buttonDevReport = null;

    /**
     * Icon whose drawable highlightSelectedDev picks from the process data's brake kind on every
     * call.
     */
    ImageView imageViewRolki = null;

    /**
     * Debug text area. Its visibility follows the debug_incoming_data preference at startup and
     * then on every tick. debugInfoScroll is null-checked before each use, but tvDebugInfo is not.
     */
    TextView tvDebugInfo = null;
    ScrollView debugInfoScroll = null;



    /**
     * Scrolled back to its start by scroolMenuToHome.
     */
    HorizontalScrollView horizontalScrollView = null;



    /**
     * UI refresh loop on the main thread. Each run refreshes the banner, footer, debug text,
     * button highlights and pending warnings, then posts itself again. Because the repost comes
     * last, the real period is 200 ms plus the run time.
     */
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {

            ContextsHandle contexts = ContextsHandle.getInstance();

            // The banner text and its colour are copied from the shared repetiteur data on every
            // tick, so other code changes the banner only by writing to that object.
            RepetiteurInfoData ri = StateContainer.getInstance().repetiteurInfoData;

            // Called before the views are updated, so a selection that check acts on is visible in
            // the same tick's highlight pass.
            selectorDev.check();

            TextView _aktualny_komunikat = findViewById(R.id._aktualny_komunikat);
            _aktualny_komunikat.setText(ri.komunikat);
            _aktualny_komunikat.setTextColor(ri.komunikatKolor);

            Logika lg = Logika.getInstance();
            TextView _stopka = findViewById(R.id._stopka);
            // Footer priority: devConnection first, then devConnectionQ31, devConnectionSlm and
            // devConnectionHlt. If devConnection and devConnectionSlm are both set, only
            // devConnection's ip:port shows. "%.1f" rounds an FPS of 12.345 to 12.3, using the
            // default locale's decimal separator.
            if(lg.devConnection != null) {
                _stopka.setText(lg.devConnection.ip + ":" + lg.devConnection.port + ", FPS: " + String.format("%.1f", lg.devConnection.FPS) + ", con try: " + String.valueOf(lg.devConnection.connect_try_num));
            }else if(lg.devConnectionQ31 != null){
                _stopka.setText(String.format("q3_1 IP:%s, FPS:%.1f", lg.devConnectionQ31.ip_target, lg.devConnectionQ31.FPS));
            } else if(lg.devConnectionSlm != null) {
                _stopka.setText(String.format("slm IP:%s, FPS:%.1f", lg.devConnectionSlm.ip_target, lg.devConnectionSlm.FPS));
            } else if(lg.devConnectionHlt != null) {
                _stopka.setText(String.format("hlt IP:%s", lg.devConnectionHlt.ip_target));
            } else{
                _stopka.setText("www.devicemaker.example");
            }

            // The preference is read again on every tick, so toggling it in the settings screen
            // shows or hides the debug area within about 200 ms without a restart.
            if (contexts.pref.getBoolean("debug_incoming_data", false)) {
                tvDebugInfo.setVisibility(View.VISIBLE);
                if( debugInfoScroll != null )
                    debugInfoScroll.setVisibility(View.VISIBLE);


                // The text is replaced only while last_data is set, and otherwise the previous
                // text stays. last_out_data is dereferenced without a check, so it must be
                // non-null whenever last_data is.
                if (lg.last_data != null) {

                    StringBuilder sb = new StringBuilder();

                    // frame separator characters are shown as line breaks
                    sb.append("Debug dev in:\r\n");
                    sb.append(lg.last_data.toString().replace("\u0017", "\r\n"));
                    sb.append("\n---\n");
                    sb.append("out frame\n\n");
                    sb.append(lg.last_out_data.replace("\u0017", "\r\n"));

                    tvDebugInfo.setText(sb);
                }
            } else {
                tvDebugInfo.setVisibility(View.GONE);
                if( debugInfoScroll != null )
                    debugInfoScroll.setVisibility(View.GONE);
            }

            // Passing null reapplies the stored selection, which refreshes the orange busy markers
            // from the server state on every tick.
            highlightSelectedDev(null);

            // Only the head of the warning list is shown and removed per tick, so three queued
            // warnings appear as three separate dialogs over about 600 ms.
            if(Pomocnicze.getInstance().lista_komunikatow_warning.size() > 0)
            {
                Pomocnicze.Show_alert_dialog(ContextsHandle.getInstance().appCompatActivity, Pomocnicze.getInstance().lista_komunikatow_warning.get(0));
                Pomocnicze.getInstance().lista_komunikatow_warning.remove(0);
            }

            handler.postDelayed(tick_handler, 200);
        }
    };

    /**
     * Server polling loop at a one-second period. It advances the TCP connection, asks for busy
     * devices or pending items depending on the mode, and recolours the plate area by connection
     * state.
     */
    public Runnable tick_handler_server = new Runnable() {
        @Override
        public void run() {

            // Runs in every communication mode, not only TCP, because the TcpConnection singleton
            // is ticked unconditionally.
            TcpConnection.getInstance().updateTickAsync();

            // Read on every tick, so a mode change in preferences alters which request is sent
            // without restarting the loop. The default is the TCP string when the key is absent.
            String server_comm_type = ContextsHandle.getInstance().pref.getString("server_communication_type", getString(R.string.comm_tcp));
            if (server_comm_type.equals(getString(R.string.comm_rest))) {
                ServerConnectionHandler.getInstance().serverConnection.getBusyDevices();
            }
            if (server_comm_type.equals(getString(R.string.comm_otc))) {
                ServerConnectionHandler.getInstance().serverConnection.getAllPending();;
            }
            // Opaque blue marks a live server connection and a dim grey-blue marks none; the
            // colour is rewritten every second.
            if (ServerConnectionHandler.getInstance().isServerConnected())
            {
                findViewById(R.id._obszar_nr_rejestracyjny).setBackgroundColor(0xFF0000CC);
            }
            else
            {
                findViewById(R.id._obszar_nr_rejestracyjny).setBackgroundColor(0xFF404060);
            }
            // Nothing here resets the colour, so once the demo flag has been seen the footer stays
            // grey for the life of the view.
            if(StateContainer.getInstance().getProcessData().isDemoVersion){
                findViewById(R.id._stopka).setBackgroundColor(Color.GRAY);
            }

            handler2.postDelayed(tick_handler_server, 1000);
        }
    };

    /**
     * Set by requestPermission and updated by the permission callback. This flag tracks
     * WRITE_EXTERNAL_STORAGE.
     */
    private boolean isReadPermissionGranted = false;
    /**
     * Despite its name, this flag holds the CAMERA grant, both in requestPermission and in the
     * result callback.
     */
    private boolean isLocationPermissionGranted = false;
    private boolean isRecordPermissionGranted = false;



    /**
     * Order matters here: the layout must be set before any findViewById, the permission launcher
     * must be registered before requestPermission, and the database must be open before the
     * first-run branch clears tables or onRun writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The result map contains only the permissions that were requested, so get returns null
        // for the others and their flags keep the values requestPermission set. The Boolean is
        // unboxed only after the null check.
        mPermissionResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                if (result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != null) {
                    isReadPermissionGranted = result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (result.get(Manifest.permission.CAMERA) != null) {
                    isLocationPermissionGranted = result.get(Manifest.permission.CAMERA);
                }
            }
        });
        requestPermission();

        // When MyApp asks for it, the system screen for modifying system settings is opened for
        // the app's own package. A failure to start it is only logged and startup continues.
        boolean ACTION_MANAGE_WRITE_SETTINGS_REQUIRED = MyApp.ask_ACTION_MANAGE_WRITE_SETTINGS;
        if (ACTION_MANAGE_WRITE_SETTINGS_REQUIRED) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:pl.solrelia.multilinesystem"));
                startActivity(intent);
            } catch (Exception e) {
                Log.i("AppLog", e.getMessage());
            }
        }


        // The activity and the system services are published through the ContextsHandle singleton.
        // Other code reaches them from there, as tick_handler does for warning dialogs and the
        // REST helpers do for string resources.
        ContextsHandle mainContext = ContextsHandle.getInstance();
        mainContext.activity = this;
        mainContext.appCompatActivity = this;

        MyApp.setLocale(this);

        mainContext.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mainContext.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Keeps the display on while this activity is in front, which also keeps onStop from
        // seeing a non-interactive screen during normal use.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // pInfo is set to null when the lookup fails, so readers of ContextsHandle.pInfo have to
        // allow for null.
        try {
            mainContext.pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            mainContext.pInfo = null;
        }

        mainContext.android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mainContext.Files_dir = getFilesDir();


        // All button views are looked up once here. updatePresentsInfo later detaches and
        // reattaches these same instances instead of looking them up again.
        buttonDevs =  findViewById(R.id._button_devs);

        buttonDevHome  = findViewById(R.id._button_dev_home);
        buttonDevUnx   = findViewById(R.id._button_dev_unx);
        buttonDevTuz   = findViewById(R.id._button_dev_tuz);
        buttonDevRhr   = findViewById(R.id._button_dev_rhr);
        buttonDevLight = findViewById(R.id._button_dev_light);
        buttonDevGas   = findViewById(R.id._button_dev_gas);
        buttonDevSt20  = findViewById(R.id._button_dev_st20);
        buttonDevSzx   = findViewById(R.id._button_dev_szx);
        buttonDevChecklist = findViewById(R.id._button_dev_checklist);

        buttonDevRhp = findViewById(R.id._button_dev_rhp);
        buttonDevRha = findViewById(R.id._button_dev_rha);
        buttonDevSlm = findViewById(R.id._button_dev_slm);
        buttonDevReport = findViewById(R.id._button_dev_report);

        imageViewRolki = findViewById(R.id.imageView_rolki);

        debugInfoScroll = findViewById(R.id.debug_info_scroll);
        tvDebugInfo = findViewById(R.id.debug_info_tl);

        horizontalScrollView = findViewById(R.id.horizontalScrollView);

        // Sets the starting visibility from the preference. tick_handler keeps it in sync from
        // then on.
        boolean debugInfoVisible = mainContext.pref.getBoolean("debug_incoming_data", false);
        if( debugInfoScroll != null )
            debugInfoScroll.setVisibility( debugInfoVisible ? View.VISIBLE : View.GONE );
        tvDebugInfo.setVisibility( debugInfoVisible ? View.VISIBLE : View.GONE);



        // Every id listed is dispatched through the switch in onClick. Adding a button means
        // adding both a listener registration here and a case there.
        findViewById(R.id._obszar_nr_linii).setOnClickListener(this);
        findViewById(R.id._obszar_nr_rejestracyjny).setOnClickListener(this);
        findViewById(R.id._button_settings).setOnClickListener(this);
        findViewById(R.id._button_dev_home).setOnClickListener(this);
        findViewById(R.id._button_dev_unx).setOnClickListener(this);
        findViewById(R.id._button_dev_tuz).setOnClickListener(this);
        findViewById(R.id._button_dev_rhr).setOnClickListener(this);
        findViewById(R.id._button_dev_rhp).setOnClickListener(this);
        findViewById(R.id._button_dev_rha).setOnClickListener(this);
        findViewById(R.id._button_dev_light).setOnClickListener(this);
        findViewById(R.id._button_dev_slm).setOnClickListener(this);
        findViewById(R.id._button_dev_gas).setOnClickListener(this);
        findViewById(R.id._button_dev_st20).setOnClickListener(this);
        findViewById(R.id._button_dev_report).setOnClickListener(this);
        findViewById(R.id._button_dev_szx).setOnClickListener(this);
        findViewById(R.id._button_dev_checklist).setOnClickListener(this);

        // Touches on the content area go to onTouch, which turns them into gesture events for the
        // current measurement logic.
        findViewById(R.id.fragment_content).setOnTouchListener(this);



        // pref is read here without being assigned, so ContextsHandle.pref must already be set
        // before onCreate runs.
        SharedPreferences pref = mainContext.pref;



        // The adapter is created and opened before the first-run branch, because that branch
        // deletes the line configuration table and onRun may write a default configuration.
        Logika.getInstance().databaseAdapter = new DatabaseAdapter(MainActivity.this);
        Logika.getInstance().databaseAdapter.open();



        // A missing key counts as true, so a fresh install takes the setup path.
        if (pref.getBoolean("firstRun", true)) {

            // The stored line configuration is dropped and the selected line is reset to "-", the
            // value the rest of the class treats as no line chosen.
            Logika.getInstance().databaseAdapter.deleteTableLineConfig();
            ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", "-").apply();

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_first_run, null);
            RadioGroup radioGroupOptions = dialogView.findViewById(R.id.radioGroupOptions);
            Button btnSave = dialogView.findViewById(R.id.btnSave);
            EditText editText = dialogView.findViewById(R.id.serverIpET);
            TextView textView = dialogView.findViewById(R.id.serverIpTV);

            // The dialog cannot be cancelled, so Save is the only way to leave it and reach onRun.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            // Choosing the option whose text equals the comm_sa resource hides the server IP label
            // and field, and any other option shows them. An id of -1 means the selection was
            // cleared and is ignored.
            radioGroupOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (i != -1) {
                        RadioButton radioButton = dialogView.findViewById(i);
                        String selectedOption = radioButton.getText().toString();
                        if (selectedOption.equals(getString(R.string.comm_sa))) {
                            textView.setVisibility(View.GONE);
                            editText.setVisibility(View.GONE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            editText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Save stores the chosen button's text as the communication type. It overwrites
            // server_ip only when the field is non-empty, so an empty field keeps the earlier or
            // default address.
            btnSave.setOnClickListener(view -> {
                int selectedOptionId = radioGroupOptions.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = dialogView.findViewById(selectedOptionId);
                String selectedOption = selectedRadioButton.getText().toString();
                pref.edit().putString("server_communication_type", selectedOption).apply();
                if( !editText.getText().toString().isEmpty() ){
                    pref.edit().putString("server_ip", editText.getText().toString()).apply();
                }
                pref.edit().putBoolean("firstRun", false).putString("userOption", selectedOption).apply();

                String serverCommType = pref.getString("server_communication_type", "comm_tcp");
                // This branch runs only when the stored button text is exactly "Standalone". It
                // sets the distribution name and a Standalone connection before onRun, which sets
                // them again for the comm_sa mode.
                if ("Standalone".equals(pref.getString("server_communication_type", "comm_tcp"))) {
                    MobileUtils.getInstance().setDistName(DistName.Standalone.toString());
                    ServerConnectionHandler.getInstance().setServerConnection(new Standalone());
                }
                // The order is fixed: driver state, UI adjustment for the chosen mode, closing the
                // dialog, and then onRun with isFirstRun true, which is the only call that takes
                // the first-run OTC path.
                StateContainer.getInstance().setDriver();
                correctUI();
                alertDialog.dismiss();
                onRun(mainContext,true);
            });

            alertDialog.show();




            // AlertDialog.show returns at once, so firstRun is cleared before the user presses
            // Save. If the app stops while the dialog is open, the next start skips setup and
            // calls onRun(false) with whatever type is stored.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("firstRun",false);
            editor.apply();
        }
        else
        {
            onRun(mainContext,false);
        }

        // Fragments send a result under the key "updateRej" with a "value" string to set the plate
        // text. The listener is tied to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener("updateRej", this, (requestKey, bundle) -> {
            String value = bundle.getString("value");
            TextView _nr_rej_pojazdu = findViewById(R.id._nr_rej_pojazdu);
            _nr_rej_pojazdu.setText(value);

        });

        // Also runs on first start while the dialog is still open, using the type stored before
        // setup. Save calls correctUI again after storing the new type.
        correctUI();

    }

    /**
     * In the OTC mode only, the plate text gets a 48-pixel left margin (setMargins takes pixels)
     * and the line area is hidden. Nothing here undoes this for other modes.
     */
    private void correctUI()
    {
        if (ContextsHandle.getInstance().pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_otc)))
        {
            TextView _nr_rej_pojazdu = findViewById(R.id._nr_rej_pojazdu);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) _nr_rej_pojazdu.getLayoutParams();
            marginLayoutParams.setMargins(48,0,0,0);;
            _nr_rej_pojazdu.setLayoutParams(marginLayoutParams);
            findViewById(R.id._obszar_nr_linii).setVisibility(View.GONE);
        }
    }

    /**
     * Startup after the communication type is known: load or create device info, show the home
     * screen, start both timers, check fingerprints outside OTC, and finally configure the server
     * connection.
     */
    private void onRun(ContextsHandle contexts, boolean isFirstRun)
    {
        String server_comm_type = contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp));
        if (server_comm_type.equals(getString(R.string.comm_tcp)))
        {
            // In TCP mode the line structure comes from mls_settings.xml in the app's files
            // directory, which must be read before serverConnectionAction looks up the current
            // line by name.
            LineConfigurationManager.getInstance().readStructureFromFile(contexts.Files_dir + "/mls_settings.xml");
        }
        // First OTC start: selects line "LM", writes its default configuration, and replaces the
        // stored device info with a newly constructed object. The new object is set in MobileUtils
        // and saved to disk.
        if (isFirstRun && server_comm_type.equals(getString(R.string.comm_otc)))
        {
            ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", "LM").apply();
            Logika.getInstance().databaseAdapter.setOtclanDefaultLineConfig("LM");
            JsonFileHelper.deleteFile(this, "speedControlDeviceInfo.json");
            SpeedControlDeviceInfo speedControlDeviceInfo = new SpeedControlDeviceInfo();
            MobileUtils.getInstance().setSpeedControlDeviceInfo(speedControlDeviceInfo );
            JsonFileHelper.saveObjectToFile(ContextsHandle.getInstance().appCompatActivity, "speedControlDeviceInfo.json", speedControlDeviceInfo);
        }
        else if (!isFirstRun && server_comm_type.equals(getString(R.string.comm_otc))) {
            // Later OTC starts reuse the stored device info. Only the firmware version is brought
            // up to the one a new object reports: a stored "1.0" against a current "1.1" rewrites
            // the file with "1.1" and keeps every other field. If the file is missing, MobileUtils
            // is not set in this branch.
            SpeedControlDeviceInfo sfi = JsonFileHelper.readObjectFromFile(this, "speedControlDeviceInfo.json", SpeedControlDeviceInfo.class);
            if (sfi != null) {
                SpeedControlDeviceInfo current = new SpeedControlDeviceInfo();
                String loadedVersion = sfi.getFirmwareVersion();
                String current_version = current.getFirmwareVersion();
                if (!current_version.equals(loadedVersion)) {
                    sfi.setFirmwareVersion(current_version);
                    JsonFileHelper.saveObjectToFile(this, "speedControlDeviceInfo.json", sfi);
                }
                MobileUtils.getInstance().setSpeedControlDeviceInfo(sfi);
            }
        }
        else {
            // The ST20 button and the plate tap read the device info in every mode.
            SpeedControlDeviceInfo sfi = JsonFileHelper.readObjectFromFile(this, "speedControlDeviceInfo.json", SpeedControlDeviceInfo.class);
            MobileUtils.getInstance().setSpeedControlDeviceInfo(sfi != null ? sfi : new SpeedControlDeviceInfo());
        }


        // The home fragment is shown before the timers start, so the first ticks find the HOME
        // selection stored and the device buttons initialised.
        backHome();

        ContextsHandle.getInstance().restClient.setRestConnceted(true);

        // The first UI tick comes 200 ms and the first server tick 1000 ms after onRun. Each then
        // reschedules itself.
        handler.postDelayed(tick_handler, 200);
        handler2.postDelayed(tick_handler_server, 1000);

        // The fingerprint check is skipped in OTC mode.
        if(!server_comm_type.equals(getString(R.string.comm_otc)))
            checkIsFingerprintAvailable();

        // Runs last, after the timers have started, so tick_handler_server may already be
        // scheduled before the connection object is chosen.
        serverConnectionAction(contexts);
    }

    /**
     * Shows a blocking notice when BiometricUtils reports no usable fingerprint. Its OK button
     * only dismisses the notice and startup continues. Called from onRun on the main thread, where
     * runOnUiThread runs the body at once.
     */
    private void checkIsFingerprintAvailable(){
        if(!BiometricUtils.isFingerprintAvailable(this)) {
                runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    dialogBuilder.setMessage("YOU MUST HAVE AT LEAST ONE FINGERPRINT REGISTERED");

                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialogBuilder.setCancelable(false);

                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Chooses the connection object from the stored type: a new RestConnection, the TcpConnection
     * singleton, a Standalone, or an OTCLanConnection. A type matching none of these leaves the
     * handler's existing connection in place.
     */
    private void serverConnectionAction(ContextsHandle contexts) {
        String server_comm_type = contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp));
        ServerConnectionHandler.getInstance().setConnType(server_comm_type);

        if(server_comm_type.equals(getString(R.string.comm_rest))) {
            ServerConnectionHandler.getInstance().setServerConnection(new RestConnection());
        }
        else if(server_comm_type.equals(getString(R.string.comm_tcp))){
            ServerConnectionHandler.getInstance().setServerConnection(TcpConnection.getInstance());
        }else if(server_comm_type.equals(getString(R.string.comm_sa))){
            ServerConnectionHandler.getInstance().setServerConnection(new Standalone());
            ServerConnectionHandler.getInstance().setServerConnected(true);
            MobileUtils.getInstance().setDistName(DistName.Standalone.toString());
        }
        else if(server_comm_type.equals(getString(R.string.comm_otc))){
            // OTC mode copies the server address and share credentials from preferences into
            // SambaData and starts as not connected. Its data fetch is handled separately in the
            // else branch below.
            String ip = contexts.pref.getString("server_ip", "192.168.100.55");
            String username = contexts.pref.getString("smb_username", "username");
            String password = contexts.pref.getString("smb_password", "password");
            SambaData.getInstance().setSambaIp(ip);
            SambaData.getInstance().setUsername(username);
            SambaData.getInstance().setPassword(password);
            ServerConnectionHandler.getInstance().setServerConnection(new OTCLanConnection());
            ServerConnectionHandler.getInstance().setServerConnected(false);
            MobileUtils.getInstance().setDistName(DistName.OTCLan.toString());
        }
        // Every mode uses the same server_ip for the base URL and for a new RestLogger, which
        // replaces any earlier logger on Logika.
        String ip = contexts.pref.getString("server_ip", "192.168.100.55");
        ServerConnectionData.getInstance().setBaseUrl(ip);
        Logika.getInstance().logger = new RestLogger(ip, contexts.appCompatActivity);

        System.out.println("--------------------------------------");
        // The result of isConnected is discarded here. The connection state is read afterwards
        // through isServerConnected.
        ServerConnectionHandler.getInstance().serverConnection.setConnectionAddress(ip);
        ServerConnectionHandler.getInstance().serverConnection.isConnected();
        System.out.println("--------------------------------------");

        ServerConnectionHandler serverConnectionHandler = ServerConnectionHandler.getInstance();
        // These lambdas let ServerConnectionHandler reach the UI: a version warning dialog,
        // toasts, a return to home, a fresh dialog builder bound to this activity, and the
        // selectorDev accept or reject result.
        serverConnectionHandler.setVersionWarnigDialogRunner((rv_min, git_commit) ->
        {
            DialogVersionWarning.showInUIThread(this, rv_min, git_commit);
        });
        serverConnectionHandler.setToaster((message, length) ->
        {
            Toast.makeText(getBaseContext(), message, length).show();
        });
        serverConnectionHandler.setToHomeSwitcher(() ->
        {
            backHome();
        });
        serverConnectionHandler.setAlertDialogBuilder(() ->
        {
            return new AlertDialog.Builder(this);
        });
        serverConnectionHandler.setSelectorDevCaller(accepted ->
        {
            if(accepted)
            {
                selectorDev.choiceAccepted();
            }
            else
            {
                selectorDev.choiceNotAccepted();
            }
        });
        // A server OK is forwarded only when curr_fragment is a checklist fragment, and is dropped
        // for any other screen.
        serverConnectionHandler.setResponser(() ->
        {
            if(curr_fragment != null && curr_fragment instanceof fragment_szx_check_list)
            {
                fragment_szx_check_list responser = (fragment_szx_check_list)curr_fragment;
                responser.Server_response_OK();
            }

        });

        // Localized messages are copied into the handler's fields so that it can show them in the
        // current language.
        serverConnectionHandler.konfiguracja_pobrana_poprawnie = getResources().getString(R.string.konfiguracja_pobrana_poprawnie);
        serverConnectionHandler.problemZNazwaLinii = getResources().getString(R.string.problem_z_nazwa_linii);
        serverConnectionHandler.lineConfigEmpty = getResources().getString(R.string.line_config_empty);

        // Resolves the saved line name to its configuration. "-" stands for no selection.
        LineConfigurationManager.getInstance().currentLineConfiguration = LineConfigurationManager.getInstance().GetLineByName(ContextsHandle.getInstance().pref.getString("Current_selected_line", "-"));

        // busy-wait until the pending connection attempt finishes
        if(serverConnectionHandler.isConnectingInProgress())
        {
            while (serverConnectionHandler.isConnectingInProgress()) {

            }
        }

        // The login dialog callback is set only after the connection attempt has finished, so it
        // exists before the REST branch below calls it.
        serverConnectionHandler.setLoginDialogShower(() ->
        {
            showLoginDialog();
        });

        String comm_type = contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp));
        // When connected, REST mode shows the login dialog first. Every mode then asks for
        // properties, the line configuration and the checklist, and replaces the logger with one
        // bound to the application context.
        if(serverConnectionHandler.isServerConnected())
        {
            serverConnectionHandler.setConnType(comm_type);
            if(comm_type.equals(getString(R.string.comm_rest))) {
                serverConnectionHandler.getLoginDialogShower().run();
            }
            serverConnectionHandler.serverConnection.getProperties();
            serverConnectionHandler.serverConnection.getLinieConfigFile(false);
            serverConnectionHandler.serverConnection.getChecklist(false);
            String ip1 = contexts.pref.getString("server_ip", "192.168.100.55");
            MyApp.getInstance().logika.logger = new RestLogger(ip1, MyApp.getAppContext());
        } else {
            // OTC mode fetches the same data even though it was marked not connected above. Any
            // other unconnected mode gets an empty Line and a Server Error dialog built through
            // the handler's builder supplier.
            if(comm_type.equals(getString(R.string.comm_otc))) {
                serverConnectionHandler.serverConnection.getProperties();
                serverConnectionHandler.serverConnection.getLinieConfigFile(false);
                serverConnectionHandler.serverConnection.getChecklist(false);
                String ip1 = contexts.pref.getString("server_ip", "192.168.100.55");
                MyApp.getInstance().logika.logger = new RestLogger(ip1, MyApp.getAppContext());
            }else{
                LineConfigurationManager.getInstance().currentLineConfiguration = new Line();

                ((AlertDialog.Builder)serverConnectionHandler.getDlgAlertBuilder().get())
                        .setTitle("Server Error")
                        .setMessage("Error connecting to server")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        }

        // busy-wait until the selected line configuration has been loaded
        if( !contexts.pref.getString("Current_selected_line", "-").equals("-") ){
            while( LineConfigurationManager.getInstance().currentLineConfiguration == null && serverConnectionHandler.isLineConfigEmpty ) {

            }
        }

        // Looks up the same saved line again after the fetches above.
        Line cls1 = LineConfigurationManager.getInstance().GetLineByName(ContextsHandle.getInstance().pref.getString("Current_selected_line", "-"));

        // Rebuilds the header and the button row now that the line configuration may have arrived
        // from the server.
        updatePresentsInfo();

        // The fullscreen container is shown only while a fragment sits in it, and it is rechecked
        // on every back-stack change. This listener is added only once onRun has been called,
        // which on first start means after Save.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            FrameLayout fragment_fullscreen_container = findViewById(R.id.fragment_fullscreen);


            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_fullscreen);
            if (fragment == null) {
                fragment_fullscreen_container.setVisibility(View.GONE);
            } else {
                fragment_fullscreen_container.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Checks both permissions and requests only the missing ones in one system prompt. When both
     * are already granted nothing is launched, and the flags keep the values read here.
     */
    private void requestPermission() {
        isReadPermissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        isLocationPermissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        List<String> permissionRequest = new ArrayList<String>();
        if (!isReadPermissionGranted) {
            permissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!isLocationPermissionGranted) {
            permissionRequest.add(Manifest.permission.CAMERA);
        }
        if (!permissionRequest.isEmpty()) {
            mPermissionResultLauncher.launch(permissionRequest.toArray(new String[0]));
        }
    }


    /**
     * Hides the fullscreen container, swaps in a new home fragment through switchConntent, stores
     * HOME as the selection, sets the logic state to HOME, and refreshes the header and buttons.
     * The setter callbacks for the handler and preferences both land here.
     */
    private void backHome()
    {
        FrameLayout fragment_fullscreen_container = findViewById(R.id.fragment_fullscreen);
        fragment_fullscreen_container.setVisibility(View.GONE);

        fragment_home f_h = new fragment_home();
        switchConntent(f_h);

        highlightSelectedDev("HOME");

        Logika.getInstance().ustawNowyStan("HOME");


        updatePresentsInfo();
    }

    /**
     * Refreshes the line label and the vehicle label, then rebuilds the device button row for the
     * selected line. Called after each home switch, after configuration load, and after ending an
     * OTC test.
     */
    public void updatePresentsInfo() {
        ProcessData pm_obj = StateContainer.getInstance().getProcessData();

        ContextsHandle mainContext = ContextsHandle.getInstance();


        TextView nr_kanalu = findViewById(R.id._nr_kanalu);
        String current_line_for_dist = mainContext.pref.getString("Current_selected_line", "-");
        nr_kanalu.setText(current_line_for_dist);

        TextView nr_rej_pojazdu = findViewById(R.id._nr_rej_pojazdu);

        // The plate gets " 4x4" when naped4X4 is "T": plate "XY123" gives "XY123 4x4". When the
        // plate is empty and the identyfikator is not, the identyfikator alone replaces it,
        // dropping the suffix.
        if (pm_obj.aktualnie_wybrany_pojazd != null) {
            System.out.println("$$$$$$$$$$$$$$$$$$$$ " + pm_obj.aktualnie_wybrany_pojazd.nrRejestracyjny);
            nr_rej_pojazdu.setText(pm_obj.aktualnie_wybrany_pojazd.nrRejestracyjny + (pm_obj.aktualnie_wybrany_pojazd.naped4X4.equals("T") ? " 4x4" : ""));
            if (pm_obj.aktualnie_wybrany_pojazd.nrRejestracyjny.isEmpty() && !pm_obj.aktualnie_wybrany_pojazd.identyfikator.isEmpty()) {
                nr_rej_pojazdu.setText(pm_obj.aktualnie_wybrany_pojazd.identyfikator);
            }
        } else {
            // With no vehicle the prompt string is shown, or "-" when the distribution is
            // Standalone.
            nr_rej_pojazdu.setText(getResources().getString(R.string.wybierz_pojazd));
            if (MobileUtils.getInstance().getDistName().equals(DistName.Standalone))
                nr_rej_pojazdu.setText("-");
        }

        // Home is always first. Each device of the line then adds its button in configuration
        // order, and Report comes last unless the mode is OTC.
        buttonDevs.removeAllViews();
        buttonDevs.addView(buttonDevHome);

        Line current_line_conf = LineConfigurationManager.getInstance().GetLineByName(current_line_for_dist);


        try {

            // A missing line configuration makes the loop run zero times, leaving only Home and,
            // outside OTC, Report.
            for (int i = 0; i < (current_line_conf != null ? current_line_conf.getNumDevices() : 0); i++) {
                try{
                    // Each device type maps to one shared button, and unlisted types add nothing.
                    // A view can have only one parent, so a line with both RHO and RHC makes the
                    // second addView throw. The catch then shows "Device set error: RHC", and the
                    // Rhr tag stays the RHO device because setTag follows addView.
                    if (current_line_conf.getDeviceByIndex(i).Type.equals("UNO") || current_line_conf.getDeviceByIndex(i).Type.equals("UNC")) {
                        buttonDevs.addView(buttonDevUnx);
                        buttonDevUnx.setTag(current_line_conf.getDeviceByIndex(i));
                    }

                    if (current_line_conf.getDeviceByIndex(i).Type.equals("TUZ")) {
                        buttonDevs.addView(buttonDevTuz);
                        buttonDevTuz.setTag(current_line_conf.getDeviceByIndex(i));
                    }

                    // All five RH types share the Rhr button. onClick later opens the RHT fragment
                    // or the general one from the tagged Device's type.
                    if (current_line_conf.getDeviceByIndex(i).Type.equals("RHO") || current_line_conf.getDeviceByIndex(i).Type.equals("RHC") || current_line_conf.getDeviceByIndex(i).Type.equals("RHE") || current_line_conf.getDeviceByIndex(i).Type.equals("RHS") || current_line_conf.getDeviceByIndex(i).Type.equals("RHT")) {
                        buttonDevs.addView(buttonDevRhr);
                        buttonDevRhr.setTag(current_line_conf.getDeviceByIndex(i));
                    }

                    if (current_line_conf.getDeviceByIndex(i).Type.equals("SZX")) {
                        buttonDevs.addView(buttonDevSzx);
                        buttonDevSzx.setTag(current_line_conf.getDeviceByIndex(i));
                    }
                    if (current_line_conf.getDeviceByIndex(i).Type.equals("SZCHK")) {
                        buttonDevs.addView(buttonDevChecklist);
                        buttonDevChecklist.setTag(current_line_conf.getDeviceByIndex(i));
                    }

                    if (current_line_conf.getDeviceByIndex(i).Type.equals("MOON") || current_line_conf.getDeviceByIndex(i).Type.equals("HLT")) {
                        buttonDevs.addView(buttonDevLight);
                        buttonDevLight.setTag(current_line_conf.getDeviceByIndex(i));
                    }
                    if (current_line_conf.getDeviceByIndex(i).Type.equals("GAS")) {
                        buttonDevs.addView(buttonDevGas);
                        buttonDevGas.setTag(current_line_conf.getDeviceByIndex(i));
                    }


                    // ST20, SPT20T, ST20TW and SPM-1000 share one button. The tag decides in
                    // onClick whether fragment_st20tw or fragment_st20 opens.
                    if (current_line_conf.getDeviceByIndex(i).Type.equals("ST20") || current_line_conf.getDeviceByIndex(i).Type.equals("SPT20T") || current_line_conf.getDeviceByIndex(i).Type.equals("ST20TW") || current_line_conf.getDeviceByIndex(i).Type.equals("SPM-1000")) {
                        buttonDevs.addView(buttonDevSt20);
                        buttonDevSt20.setTag(current_line_conf.getDeviceByIndex(i));
                    }



                    if (current_line_conf.getDeviceByIndex(i).Type.equals("SLM")) {
                        buttonDevs.addView(buttonDevSlm);
                        buttonDevSlm.setTag(current_line_conf.getDeviceByIndex(i));
                    }

                }catch (Exception e){
                    // The error toast names the device by calling getDeviceByIndex again for the
                    // same index.
                    Toast.makeText(this, "Device set error: "+current_line_conf.getDeviceByIndex(i).Type, Toast.LENGTH_LONG).show();
                }

            }

        }catch (Exception ed){
            ed.printStackTrace();
        }

        // The report button is left out only in OTC mode.
        if(!ContextsHandle.getInstance().pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_otc))) {
            buttonDevs.addView(buttonDevReport);
        }

    }



    /**
     * A screen that is off or locked, or the skip flag set before launching the external SZX app,
     * leaves the activity running; the flag is cleared so the exemption applies only once.
     * Otherwise, unless a camera intent is in progress, it logs the user out, cancels all three
     * timers, stops the logger and ends the task.
     */
    @Override
    protected void onStop() {
        super.onStop();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if( !pm.isInteractive() || MobileUtils.getInstance().isSkipOnStop()){
            System.out.println("onStopEkran został zablokowany, nie kończymy aplikacji.");
            MobileUtils.getInstance().setSkipOnStop(false);
            return;
        }

        if(!ServerConnectionHandler.getInstance().isCameraIntent())
        {
            ServerConnectionHandler.getInstance().serverConnection.logoutUser(StateContainer.getInstance().getProcessData().loged_user.login);


            handler.removeCallbacksAndMessages(null);
            handler2.removeCallbacksAndMessages(null);
            handlerScroll.removeCallbacksAndMessages(null);

            if (Logika.getInstance().logger != null)
                Logika.getInstance().logger.stopThread();

            MainActivity.this.finishAndRemoveTask();

        }
        else
        {
            // The camera flag is also used only once: the next onStop without it ends the task.
            ServerConnectionHandler.getInstance().setCameraIntent(false);
        }

    }

    /**
     * If the fullscreen container holds the preferences fragment, back only pops the stack.
     * Otherwise a confirmation dialog appears, where Yes ends the task and No just closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.fragment_fullscreen);
        if (f instanceof fragment_preferences) {
            fragmentManager.popBackStack();
            return;
        }

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Multi System")
                .setMessage("Are you sure you want to close?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finishAndRemoveTask();

                    }

                })
                .setNegativeButton("No", null)
                .show();
    }



    /**
     * devCurrentId must not be null. highlightSelectedDev passes the stored selection, which
     * backHome sets to HOME during startup.
     */
    boolean devIdEquals(String devCurrentId, String devIds) {
        return devCurrentId.equals(devIds);
    }

    /**
     * True when any entry matches exactly; an empty array gives false.
     */
    boolean devIdEquals(String devCurrentId, String[] possibleIds) {
        for (String id : possibleIds) {
            if (devIdEquals(devCurrentId, id)) return true;
        }
        return false;
    }

    /**
     * Each call records the fragment, replaces the content area and pushes a back-stack entry, so
     * every switch adds one entry. The commit is scheduled, so the new fragment is not attached
     * when this method returns.
     */
    public void switchConntent(Fragment fragment) {

        curr_fragment = fragment;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.fragment_content, fragment);

        ft.addToBackStack(null);

        ft.commit();
    }


    /**
     * A non-null id becomes the stored selection, and null reuses it. Each button is green when
     * selected, orange when the server reports one of its types busy, and plain otherwise; Home
     * and Report are never orange. For "RHC" only Rhr turns green, while "settings" matches no
     * button.
     */
    public void highlightSelectedDev(String dev_id) {
        if (dev_id != null) {
            ServerConnectionData.getInstance().currSelectedDev = dev_id;
        }
        else {
            dev_id = ServerConnectionData.getInstance().currSelectedDev;
        }

        buttonDevHome.setBackgroundResource((devIdEquals(dev_id, "HOME") ? R.drawable.bg_dev_select_green : R.drawable.bg_dev_select));
        buttonDevUnx.setBackgroundResource( (devIdEquals(dev_id, new String[]{"UNO", "UNC"}) ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy(new String[]{"UNO", "UNC"}) ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );

        buttonDevTuz.setBackgroundResource( (devIdEquals(dev_id, "TUZ") ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy("TUZ") ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevRhr.setBackgroundResource( (devIdEquals(dev_id, new String[]{"RHO", "RHC", "RHE", "RHS", "RHT"}) ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy(new String[]{"RHO", "RHC", "RHE", "RHS", "RHT"}) ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevSt20.setBackgroundResource( (devIdEquals( dev_id, new String[]{"ST20", "SPT20T", "ST20TW", "SPM-1000"} ) ? R.drawable.bg_dev_select_green : ( ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy(new String[]{"ST20", "SPT20T", "ST20TW", "SPM-1000"}) ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevSlm.setBackgroundResource(  (devIdEquals(dev_id, "SLM") ? R.drawable.bg_dev_select_green :(ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy("SLM") ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevLight.setBackgroundResource( (devIdEquals(dev_id, new String[]{"MOON", "HLT"}) ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy(new String[]{"MOON", "HLT"}) ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevGas.setBackgroundResource( (devIdEquals(dev_id, "GAS") ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy("GAS") ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevSzx.setBackgroundResource( (devIdEquals(dev_id, "SZX") ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy("SZX") ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevChecklist.setBackgroundResource( (devIdEquals(dev_id, "SZCHK") ? R.drawable.bg_dev_select_green : (ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy("SZCHK") ? R.drawable.bg_dev_select_orange : R.drawable.bg_dev_select)) );
        buttonDevReport.setBackgroundResource( (devIdEquals(dev_id, "REPORT") ? R.drawable.bg_dev_select_green : R.drawable.bg_dev_select) );

        ProcessData pm_obj = StateContainer.getInstance().getProcessData();

        // For RHT the default icon is kept. Otherwise rodz_aktualnego_hamulca values 1, 2 and 3
        // select the postojowy, awaryjny and wspom_wyjazdu icons, and any other value keeps
        // dev_h_roboczy.
        int ico_rel;
        ico_rel = R.drawable.dev_h_roboczy;
        if ("RHT".equals(dev_id)) {

        } else {
            if (pm_obj.rodz_aktualnego_hamulca == 1)
                ico_rel = R.drawable.dev_h_postojowy;
            if (pm_obj.rodz_aktualnego_hamulca == 2)
                ico_rel = R.drawable.dev_h_awaryjny;
            if (pm_obj.rodz_aktualnego_hamulca == 3)
                ico_rel = R.drawable.dev_h_wspom_wyjazdu;
        }
        imageViewRolki.setImageResource(ico_rel);
    }

    /**
     * PackageManager throws NameNotFoundException when the package is not found, which is turned
     * into false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The current line and process data are read first for the cases below. Each device case hands
     * the button's Device tag and a new fragment to selectorDev, then schedules the scroll
     * runnable.
     */
    @Override
    public void onClick(View v) {
        ContextsHandle contexts = ContextsHandle.getInstance();

        String cls = contexts.pref.getString("Current_selected_line", "-");
        LineConfigurationManager lcm = LineConfigurationManager.getInstance();
        Line current_line_conf = lcm.GetLineByName(cls);

        ProcessData pm_obj = StateContainer.getInstance().getProcessData();

        switch (v.getId()) {


            case R.id._button_dev_unx:
                selectorDev.setParams(buttonDevUnx.getTag(), new fragment_unx());
                scroolMenuOptimizePosition();
                break;

            // The button's tag must already be a Device, which updatePresentsInfo sets when the
            // button is added. RHT opens fragment_rht and the other RH types open fragment_rhr.
            case R.id._button_dev_rhr: {
                String type = ((Device) buttonDevRhr.getTag()).Type;
                VehicleInfo vehicleInfo = StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd;
                if (type.equals("RHT")) {
                    selectorDev.setParams(buttonDevRhr.getTag(), new fragment_rht());
                    scroolMenuOptimizePosition();
                } else {
                            selectorDev.setParams(buttonDevRhr.getTag(), new fragment_rhr());
                            scroolMenuOptimizePosition();
                }
            }
            break;

            case R.id._button_dev_rhp:
                selectorDev.setParams(buttonDevRhp.getTag(), new fragment_rhp());
                scroolMenuOptimizePosition();
                break;
            case R.id._button_dev_rha:
                selectorDev.setParams(buttonDevRha.getTag(), new fragment_rha());
                scroolMenuOptimizePosition();
                break;
            case R.id._button_dev_tuz:
                selectorDev.setParams(buttonDevTuz.getTag(), new fragment_tuz());
                scroolMenuOptimizePosition();
                break;
            // The checks run in order, and the first one that fails stops the case. A sensor error
            // exits silently, then a wrong serial, then missing or failed calibration, then an
            // OTCLan vehicle without a speed-control class each show a toast. A serial equal to
            // FF09 skips the calibration check.
            case R.id._button_dev_st20:
                if(KartaPojazdu.utacSpmReportData.isSensorError()){
                    break;
                }
                OTCLanTools otcLanTools = new OTCLanTools();

                List<Pair<LocalDateTime, Boolean>> calibs = Logika.getInstance().databaseAdapter.getAllCalibrations();
                if(!MobileUtils.getInstance().checkSerialSpt1000())
                {
                    Toast.makeText(MyApp.getAppContext(), getString(R.string.otclan_serial_incorrect), Toast.LENGTH_SHORT) .show();
                }
                else if(!MobileUtils.getInstance().speedControlDeviceInfo.getSpeedControlDeviceSerialNumber() .equals("FF09") && ( calibs.isEmpty() || !OTCLanTools.checkCalibration(calibs,LocalDateTime.now())) ){
                    Toast.makeText(MyApp.getAppContext(), getString(R.string.otclan_calib_incorrect), Toast.LENGTH_SHORT) .show();
                }
                else if( pm_obj.aktualnie_wybrany_pojazd instanceof VehicleInfoOTCLan && ((VehicleInfoOTCLan)pm_obj.aktualnie_wybrany_pojazd).getVehicleClassForSpeedControl() == null)
                {
                    Toast.makeText(MyApp.getAppContext(), getString(R.string.otclan_class_not_set), Toast.LENGTH_SHORT) .show();
                }
                else {
                    // ST20TW opens its own fragment. The other types open fragment_st20 and reset
                    // the speed test's exempted flag.
                    if (((Device) buttonDevSt20.getTag()).Type.equals("ST20TW")) {
                        selectorDev.setParams(buttonDevSt20.getTag(), new fragment_st20tw());
                        scroolMenuOptimizePosition();
                    } else {
                        selectorDev.setParams(buttonDevSt20.getTag(), new fragment_st20());
                        scroolMenuOptimizePosition();

                        KartaPojazdu.speedTest.exempted = false;
                    }
                }
                break;
            case R.id._button_dev_slm:
                selectorDev.setParams(buttonDevSlm.getTag(), new fragment_slm());
                scroolMenuOptimizePosition();
                break;
            case R.id._button_dev_light:
                selectorDev.setParams(buttonDevLight.getTag(), new fragment_HLT());
                scroolMenuOptimizePosition();
                break;
            case R.id._button_dev_gas:
                selectorDev.setParams(buttonDevGas.getTag(), new fragment_gas_ets());
                scroolMenuOptimizePosition();
                break;
            // Report is opened directly through switchConntent rather than through selectorDev. In
            // REST mode the stage is left first, and the banner message is cleared afterwards.
            case R.id._button_dev_report:
                wyslijLeaveStageRest();
                switchConntent(new fragment_report());

                highlightSelectedDev("REPORT");

                Logika.getInstance().ustawNowyStan("REPORT");

                pm_obj.curr_device = (Device) buttonDevReport.getTag();
                scroolMenuOptimizePosition();

                StateContainer.getInstance().repetiteurInfoData.setKomunikat("", -1);


                break;
            case R.id._button_dev_home:

                // Clearing the sensor error lets the ST20 button open its fragment again.
                KartaPojazdu.utacSpmReportData.setSensorError(false);

                // REST mode tells the server the device is now HOME before the home screen is
                // shown. In OTC mode the test state and the chosen vehicle are also reset.
                wyslijTakeDeviceHomePoREST();

                pokazanieEkranuHome();
                scroolMenuOptimizePosition();
                if( contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_otc) ))
                    endTestOTC();
                break;
            case R.id._button_dev_szx:

                // When the external SZX app is installed it is launched with a suggested IP extra.
                // setSkipOnStop is set first so that the onStop caused by leaving this activity
                // does not end the task.
                if (appInstalledOrNot("com.solrelia.sz_x_wifi")) {
                    try {
                        PackageManager manager = getPackageManager();
                        Intent e = manager.getLaunchIntentForPackage("com.solrelia.sz_x_wifi");
                        if (e != null) {
                            e.putExtra("zalecany_adres_IP", "192.168.100.150");
                            MobileUtils.getInstance().setSkipOnStop(true);
                            startActivity(e);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Aplikacja nie jest zainstalowana", Toast.LENGTH_SHORT).show();
                }
                scroolMenuOptimizePosition();
                break;

            case R.id._button_dev_checklist:
                selectorDev.setParams(buttonDevChecklist.getTag(), new fragment_szx_check_list());
                scroolMenuOptimizePosition();
                break;

            // Clears the banner, opens preferences with a callback that returns home, hides the
            // action bar if there is one, and stores "settings", which matches no button, so no
            // button is green. It also clears the current device.
            case R.id._button_settings:
                StateContainer.getInstance().repetiteurInfoData.komunikat = "";
                ((TextView) findViewById(R.id._aktualny_komunikat)).setText("");

                fragment_preferences f_s = new fragment_preferences();
                f_s.setSwichToHome(() -> {
                    backHome();
                });
                switchConntent(f_s);
                if(getSupportActionBar() != null){
                    getSupportActionBar().hide();
                }
                highlightSelectedDev("settings");

                Logika.getInstance().ustawNowyStan("SETTINGS");

                StateContainer.getInstance().getProcessData().curr_device = null;
                break;

            // Any earlier fragment tagged "dialog" is removed in the same transaction before the
            // line list dialog is shown. TCP rereads the line file and REST requests the
            // configuration again, while other modes show the list as already loaded.
            case R.id._obszar_nr_linii:
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                if( contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_tcp))) {
                    lcm.readStructureFromFile(contexts.Files_dir + "/mls_settings.xml");
                } else if( contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_rest))) {
                    ServerConnectionHandler.getInstance().serverConnection.getLinieConfigFile(false);
                }

                DialogFListaLinii dialogFListaLinii = new DialogFListaLinii();
                dialogFListaLinii.show(ft, "dialog");
                break;

            case R.id._obszar_nr_rejestracyjny:

                // Outside OTC the pending list is requested from the server. In Standalone mode
                // the click ends there with no dialog.
                if( !contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_otc))) {
                    ServerConnectionHandler.getInstance().serverConnection.getAllPending();
                }

                if (!contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_sa))) {
                    fm = getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    prev = fm.findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);


                    try {
                        // Blocks the main thread for 250 ms before the checks and the dialog.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // In OTC mode the queue is requested. A missing connection or an empty vehicle
                    // list then shows a toast and ends the case without a dialog.
                    if (contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_otc))) {
                        Logika.getInstance().queue.getCiQueue();
                        if (!ServerConnectionHandler.getInstance().isServerConnected) {
                            Toast.makeText(this, getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
                            break;
                        } else if (StateContainer.getInstance().getProcessData().lista_pojazdow.size() <= 0) {
                            Toast.makeText(this, getString(R.string.brak_pojazdow_do_testu), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    String string = MobileUtils.getInstance().getSpeedControlDeviceInfo().getSpeedControlDeviceSerialNumber();
                    // Outside OTC the vehicle list always opens. In OTC it opens only when the
                    // speed-control device has a serial number.
                    if(string != null || !contexts.pref.getString("server_communication_type", getString(R.string.comm_tcp)).equals(getString(R.string.comm_otc)))
                        new DialogFListaPojazdow().show(ft, "dialog");
                    else
                        Toast.makeText(MyApp.getAppContext(), getString(R.string.otclan_serial_incorrect), Toast.LENGTH_SHORT) .show();
                }

                break;
        }
    }




    /**
     * Resets the vehicle card, clears the chosen vehicle, rebuilds the header, and shows the
     * choose-measurement prompt with colour -1.
     */
    private void endTestOTC() {
        KartaPojazdu.Zerowanie();
        StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd = null;
        updatePresentsInfo();
        StateContainer.getInstance().repetiteurInfoData.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.prosze_wybrac_pomiar), -1);
    }
    /**
     * Sends only when the stored type text is exactly "REST", and does nothing in every other
     * mode.
     */
    private void wyslijLeaveStageRest() {
        if("REST".equals(ContextsHandle.getInstance().pref.getString("server_communication_type", ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp)))) {
            ServerConnectionHandler.getInstance().serverConnection.leaveStage();
        }
    }

    /**
     * Uses the same exact "REST" check as wyslijLeaveStageRest, then reports the HOME device to
     * the server.
     */
    private void wyslijTakeDeviceHomePoREST() {
        if("REST".equals(ContextsHandle.getInstance().pref.getString("server_communication_type", ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp)))) {
            ServerConnectionHandler.getInstance().serverConnection.takeDevice("HOME");
        }
    }

    /**
     * Only touches on the content area are handled; other views return true. A press at (100,200)
     * released at (130,240) gives 30²+40² = 2500, which is not above 2500, so it is a CLICK. A
     * release at (40,210) gives 3700 with |dx| > |dy| and dx < 0, so it is LEFT. Nothing is sent
     * when no measurement logic is active.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        Logika lgk = Logika.getInstance();
        switch (v.getId()) {
            case R.id.fragment_content: {
                switch (MotionEventCompat.getActionMasked(e)) {
                    // Returning true for ACTION_DOWN is what lets the later move and up events
                    // reach this listener.
                    case MotionEvent.ACTION_DOWN: {
                        dragStart = true;
                        startDragX = e.getX();
                        startDragY = e.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        dragStart = false;
                        float dx = e.getX() - startDragX;
                        float dy = e.getY() - startDragY;
                        // squared distance; above 50 px counts as a swipe
                        double dist = Math.pow(dx, 2) + Math.pow(dy, 2);
                        if (dist > 2500) {
                            if (Math.abs(dx) > Math.abs(dy)) {
                                if (dx < 0) {
                                    if( lgk.aktualnyPomiarLogika != null)
                                        lgk.aktualnyPomiarLogika.eventGest(EventGest.LEFT);
                                } else
                                {
                                    if( lgk.aktualnyPomiarLogika != null)
                                        lgk.aktualnyPomiarLogika.eventGest(EventGest.RIGHT);
                                }
                            } else {
                                if (dy < 0) {
                                    if( lgk.aktualnyPomiarLogika != null)
                                        lgk.aktualnyPomiarLogika.eventGest(EventGest.UP);
                                }
                                else
                                {
                                    if( lgk.aktualnyPomiarLogika != null)
                                        lgk.aktualnyPomiarLogika.eventGest(EventGest.DOWN);
                                }

                            }
                        } else
                        {
                            if( lgk.aktualnyPomiarLogika != null)
                                lgk.aktualnyPomiarLogika.eventGest(EventGest.CLICK);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE: {
                        break;
                    }
                    // Unlisted actions return false so the event stays available to other
                    // handlers.
                    default: {
                        return false;
                    }
                }
                break;

            }
            default: {
                return true;
            }
        }
        return true;
    }

    /**
     * Changes the locale of the activity's resources in place. Views already inflated keep their
     * text, and only later string lookups and inflation use the new language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }



    /**
     * The same "dialog" tag pattern as in onClick: an earlier dialog is removed in the same
     * transaction, and the new one is added to the back stack so back closes it.
     */
    @Override
    public void showLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        new DialogLogin().show(ft, "dialog");
    }


    /**
     * backHome runs first, so its header refresh still sees the old device. The current device and
     * the banner message are cleared afterwards.
     */
    public void pokazanieEkranuHome() {
        ProcessData pm_obj = StateContainer.getInstance().getProcessData();

        backHome();

        pm_obj.curr_device = null;

        StateContainer.getInstance().repetiteurInfoData.setKomunikat("", -1);
    }


    @Override
    public void scroolMenuToHome() {
        horizontalScrollView.scrollTo(0, 0);
    }

    /**
     * Each call posts another run one second later, so rapid button presses queue several runs.
     */
    public void scroolMenuOptimizePosition() {

            handlerScroll.postDelayed(tick_handler_scrool, 1000);
    }

    /**
     * Finds the device button whose background is the green selection drawable and logs its
     * position and the resource name of its first image child. The scroll view size is logged as
     * well.
     */
    private Runnable tick_handler_scrool = new Runnable() {
        @Override
        public void run() {
            HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalScrollView);
            Log.i("Scrool_menu_optimize", "horizontalScrollView   x=" + horizontalScrollView.getWidth() + ", y=" + horizontalScrollView.getHeight() );
            LinearLayout layout = findViewById(R.id._button_devs);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View nextChild = layout.getChildAt(i);
                if (nextChild instanceof RelativeLayout) {
                    RelativeLayout el = ((RelativeLayout) nextChild);
                    // Drawables loaded from the same resource share a ConstantState, so comparing
                    // states identifies the green background without comparing pixels.
                    if (el != null && el.getBackground().getConstantState() == getResources().getDrawable(R.drawable.bg_dev_select_green).getConstantState()) {
                        String id = "";
                        if (el != null && el.getChildAt(0) != null && el.getChildAt(0) instanceof ImageView) {
                            ImageView el_img = (ImageView) el.getChildAt(0);
                            id = MainActivity.getId(el_img);
                        }

                        Log.i("Scrool_menu_optimize", "Selected: x=" + el.getLeft() + ", y=" + el.getTop() + ",  " + id);
                    }
                }
            }
        }
    };

    /**
     * Returns the full resource name in the form package:id/entry, or "no-id" when the view has no
     * id.
     */
    public static String getId(View v) {
        if (v.getId() == View.NO_ID) {
            return "no-id";
        } else {
            return v.getResources().getResourceName(v.getId());
        }
    }

    /**
     * Only after a confirmed fingerprint is the stored login token sent to the server.
     */
    public void Change_state(){
        if( KartaPojazdu.fingerPrint.confirmed ){
            String token = ContextsHandle.getInstance().pref.getString("login_token", "");
            ServerConnectionHandler.getInstance().serverConnection.userToken(token);
        }
    }

    /**
     * Results of activities started from this one are passed on to View_Pozycja_szx together with
     * the MobileUtils singleton.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        View_Pozycja_szx.onActivityResult(requestCode, resultCode, data, MobileUtils.getInstance());
    }
}
