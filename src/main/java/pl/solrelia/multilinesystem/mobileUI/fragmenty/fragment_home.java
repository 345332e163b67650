/*
 * Home screen fragment that shows and edits the vehicle under inspection, kept in the shared
 * ProcessData from StateContainer. onCreateView inflates the layout and asks the server for
 * vehicle data by inspection id. It then wires buttons that send an odometer reading, save an
 * identifier, or set plate and speed-control class. Finally it starts a 200 ms repeating tick that
 * calls refreshUI, which shows panels based on the "server_communication_type" preference and the
 * distribution type. Setting the stop flag in onDetach ends the tick loop.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspection.VehicleInfoOTCLan;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_home extends Fragment {
    View view;
    TextView pi_marka_i_model, pi_nr_rejestracyjny, pi_vin, pi_dmc, pi_kategoria_pojazdu, pi_kolor_pojazdu;
    EditText pi_stan_licznika;
    LinearLayout ll_otc_vehicle, ll_dane_pojazdu, home_standalone;
    EditText tvNrRej;
    RadioGroup klasaRadioGroup;
    ImageView image_tapeta;
    /**
     * Once true, refreshUI returns at once and tick_handler no longer reposts itself; nothing in
     * this class sets it back to false.
     */
    boolean stop = false;

    //region HANDLER
    private Handler handler = new Handler();
    /**
     * Id of the vehicle last written into the TCP data panel, starting at 0; refreshUI rewrites
     * the fields only when the current idPojazdu differs from it or newData is set.
     */
    int ostatnie_id_pojazdu = 0;
    /**
     * Counts how many times tick_handler has run.
     */
    int licznik = 0;
    /**
     * Polling loop: each run refreshes the UI and, unless stopped, schedules itself again 200 ms
     * later, so panels follow ProcessData about five times a second.
     */
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {
            refreshUI();
            licznik++;
            // Checked after refreshUI so a detach during a run still prevents the next post.
            if(!stop)
                handler.postDelayed(tick_handler, 200);
        }
    };
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // This reference is captured by every click listener below, so they all act on this same
        // ProcessData object.
        ProcessData processData = StateContainer.getInstance().getProcessData();

        // Request fresh vehicle data for the current inspection
        if (processData.aktualnie_wybrany_pojazd != null && processData.aktualnie_wybrany_pojazd.idBadania > 0) {
            // Only sent when a vehicle with a positive inspection id is selected; nothing is
            // returned here, and the panel is filled later by refreshUI from ProcessData.
            ServerConnectionHandler.getInstance().serverConnection.getVehicleByIdBadania(processData.aktualnie_wybrany_pojazd.idBadania);
        }

        //region BT PI Stan Licznika - on Click
        final EditText edittext;
        // Same widget as pi_stan_licznika, held in a final local so the click listener can use it.
        edittext = view.findViewById(R.id.pi_stan_licznika);
        pi_stan_licznika = view.findViewById(R.id.pi_stan_licznika);
        // Tapping the odometer field empties it so a new reading can be typed without deleting the
        // old one.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edittext.setText("");
            }
        });
        //endregion

        //region BT Update Stan licznika
        Button atualizarOdometro = view.findViewById(R.id.bt_aktualizuj_licznik);
        // Sends the typed odometer value for the current inspection, then hides the keyboard.
        atualizarOdometro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp myApp = MyApp.getMyAppInstance();
                // Here view is the fragment's root field, since the click parameter is named v.
                EditText stan_licznika = view.findViewById(R.id.pi_stan_licznika);
                int stan_licznika_int;
                try {
                    // Any exception, such as NumberFormatException for "12a" or an empty field, is
                    // swallowed, so nothing is sent and the keyboard stays open.
                    stan_licznika_int = Integer.parseInt(stan_licznika.getText().toString());
                    ServerConnectionHandler.getInstance().serverConnection.updateOdometerInInspection(processData.aktualnie_wybrany_pojazd.idBadania, stan_licznika_int);
                    InputMethodManager imm = (InputMethodManager) myApp.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }catch (Exception ignore){};
            }
        });
        //endregion

        //region BT Save Identifier
        Button saveInfo = view.findViewById(R.id.bt_saveInfo);
        // Stores a free-text identifier on the selected vehicle and asks the activity to refresh
        // its presentation.
        saveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText identyfikator = view.findViewById(R.id.edit_identyfikator);
                // With no vehicle yet, one is created whose type follows the preference:
                // VehicleInfoOTCLan when it equals comm_otc, otherwise VehicleInfo; an unset
                // preference counts as comm_tcp.
                if(processData.aktualnie_wybrany_pojazd == null)
                    processData.aktualnie_wybrany_pojazd = getString(R.string.comm_otc).equals(ContextsHandle.getInstance().pref.getString("server_communication_type", getString(R.string.comm_tcp))) ? new VehicleInfoOTCLan() : new VehicleInfo();
                processData.aktualnie_wybrany_pojazd.identyfikator = identyfikator.getText().toString();
                ContextsHandle.getInstance().activity.updatePresentsInfo();
            }
        });
        //endregion

        //region image Tapeta
        image_tapeta = view.findViewById(R.id.image_tapeta);
        //endregion

        //region LL Dane Pojazdu
        ll_dane_pojazdu = view.findViewById(R.id.ll_dane_pojazdu);
        ll_otc_vehicle = view.findViewById(R.id.ll_otc_vehicle);
        home_standalone = view.findViewById(R.id.home_standalone);
        pi_marka_i_model = view.findViewById(R.id.pi_marka_i_model);
        pi_nr_rejestracyjny = view.findViewById(R.id.pi_nr_rejestracyjny);
        pi_vin = view.findViewById(R.id.pi_vin);
        pi_dmc = view.findViewById(R.id.pi_dmc);
        pi_kategoria_pojazdu = view.findViewById(R.id.pi_kategoria_pojazdu);
        pi_kolor_pojazdu = view.findViewById(R.id.pi_kolor_pojazdu);

        //region OTCLAN edit data
        tvNrRej = view.findViewById(R.id.et_nr_rejestracyjny);
        klasaRadioGroup = view.findViewById(R.id.klasa_radio_group);
        Button btAktualizujDane = view.findViewById(R.id.bt_aktualizuj_dane);
        // OTC editor save: validates class before plate, showing a Toast and returning on the
        // first missing value, then writes both into the vehicle and the report data.
        btAktualizujDane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //region If Class is not set
                if(klasaRadioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(MyApp.getAppContext(), getString(R.string.otclan_class_not_set),Toast.LENGTH_SHORT).show();
                    return;
                }
                //endregion else if plate is not set
                else if(tvNrRej.getText().length() == 0) {
                    Toast.makeText(MyApp.getAppContext(), getString(R.string.plate_not_set),Toast.LENGTH_SHORT).show();
                    return;
                }
                //endregion
                //region Else
                else {
                    //region get Class
                    RadioButton selectedRadioButton = fragment_home.this.view.findViewById(klasaRadioGroup.getCheckedRadioButtonId());
                    // The button tag carries the class string, the same tags "1" to "4" that
                    // setOtcLanRadioButtons looks up.
                    String checked = selectedRadioButton.getTag().toString();
                    System.out.println(KartaPojazdu.utacSpmReportData.getVehicleClass());
                    //endregion

                    //region if plate or class changed --- mark vehicle data as changed and set TestResult to empty
                    if(processData.aktualnie_wybrany_pojazd == null) {
                        processData.aktualnie_wybrany_pojazd = new VehicleInfoOTCLan();
                    }else if(!processData.aktualnie_wybrany_pojazd.nrRejestracyjny.equals(tvNrRej.getText().toString()) || !KartaPojazdu.utacSpmReportData.getVehicleClass().equals(checked)){
                        processData.vehicleDataChanged = true;
                        KartaPojazdu.utacSpmReportData.setTestResult("");
                    }
                    //endregion

                    //region set plate and class
                    processData.aktualnie_wybrany_pojazd.nrRejestracyjny = tvNrRej.getText().toString();
                    ((VehicleInfoOTCLan)processData.aktualnie_wybrany_pojazd).setVehicleClassForSpeedControl(checked);
                    // The class is kept in two places, the vehicle's speed-control class and the
                    // report data, and both are set from the same tag.
                    KartaPojazdu.utacSpmReportData.setVehicleClass(checked);
                    //endregion

                    //region Hide Keyboard
                    InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // In this listener view is the clicked button, whose window token is enough to
                    // close the keyboard.
                    if (imm != null && view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Clearing focus ends editing, which the hidden keyboard alone does not do.
                    tvNrRej.clearFocus();
                    //endregion

                    //region Send plate to fragment result listeners
                    Bundle bundle = new Bundle();
                    bundle.putString("value", processData.aktualnie_wybrany_pojazd.nrRejestracyjny);
                    // Passes the saved plate under key "value" to any listener registered for
                    // "updateRej" on the parent fragment manager.
                    getParentFragmentManager().setFragmentResult("updateRej", bundle);
                    //endregion

                    //region Set reportData
                    KartaPojazdu.utacSpmReportData.setPlate(processData.aktualnie_wybrany_pojazd.nrRejestracyjny);
                    //endregion

                    CorrectedClock.getInstance().getCurrentTime();
                    // The test start time is reset on every successful save, taken from the
                    // corrected clock.
                    MobileUtils.getInstance().setTestBeginTime(CorrectedClock.getInstance().getCurrentTime());
                }
                //endregion
            }
        });

        // Forces the plate field to upper case as the user types.
        tvNrRej.addTextChangedListener(new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Zapisz poprzedni tekst przed zmianą
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                String capitalizedText = currentText.toUpperCase();

                // Acts only when the text has lower-case letters, e.g. "abc1" becomes "ABC1" with
                // the cursor at 4. The listener is removed around setText because setText fires
                // this watcher again.
                if (!currentText.equals(capitalizedText)) {
                    tvNrRej.removeTextChangedListener(this);
                    tvNrRej.setText(capitalizedText);
                    tvNrRej.setSelection(capitalizedText.length());

                    tvNrRej.addTextChangedListener(this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        //endregion

        //region on Create view
        if(processData.aktualnie_wybrany_pojazd != null){
            // Restores the editor from the selected vehicle when the view is recreated; in OTC
            // mode the class radio is set too.
            tvNrRej.setText(processData.aktualnie_wybrany_pojazd.nrRejestracyjny);
                if (getString(R.string.comm_otc).equals(ContextsHandle.getInstance().pref.getString("server_communication_type", getString(R.string.comm_tcp)))) {
                    setOtcLanRadioButtons(((VehicleInfoOTCLan) processData.aktualnie_wybrany_pojazd).getVehicleClassForSpeedControl());
                    // Vehicles taken from the queue get TYPE_NULL input, so the soft keyboard does
                    // not open for the plate field.
                    if (processData.isVehicleFromQueue) {
                        tvNrRej.setInputType(InputType.TYPE_NULL);
                    }
                }
        }
        // One immediate refresh so the screen is filled before the first tick.
        refreshUI();
        // Removing pending runs first keeps a recreated view from starting a second loop on the
        // same handler.
        handler.removeCallbacks(tick_handler);
        handler.postDelayed(tick_handler, 200);
        //endregion

        return view;
    }
    /**
     * Checks the radio button whose tag matches the class; "Not set Yet" and any unknown value
     * fall back to tag "1", e.g. "3" checks tag "3" and "X" checks tag "1". A null class leaves
     * the group unchanged.
     */
    private void setOtcLanRadioButtons(String vehicleClass){
        if(vehicleClass != null) {
            switch (vehicleClass) {
                case "1":
                    RadioButton class_1 = (RadioButton) klasaRadioGroup.findViewWithTag("1");
                    klasaRadioGroup.check(class_1.getId());
                    break;
                case "Not set Yet":
                    RadioButton otclan_not_set = (RadioButton) klasaRadioGroup.findViewWithTag("1");
                    klasaRadioGroup.check(otclan_not_set.getId());
                    break;
                case "2":
                    RadioButton class_2 = (RadioButton) klasaRadioGroup.findViewWithTag("2");
                    klasaRadioGroup.check(class_2.getId());
                    break;
                case "3":
                    RadioButton class_3 = (RadioButton) klasaRadioGroup.findViewWithTag("3");
                    klasaRadioGroup.check(class_3.getId());
                    break;
                case "4":
                    RadioButton class_4 = (RadioButton) klasaRadioGroup.findViewWithTag("4");
                    klasaRadioGroup.check(class_4.getId());
                    break;
                default:
                    RadioButton def = (RadioButton) klasaRadioGroup.findViewWithTag("1");
                    klasaRadioGroup.check(def.getId());
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Stops the loop both ways: the flag makes a running tick skip its work and repost, and
        // removeCallbacks drops the queued one.
        stop = true;
        handler.removeCallbacks(tick_handler);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return so the panels are current without waiting for the next tick.
        refreshUI();
    }

    private void refreshUI(){
        if(stop) return;
        ProcessData processData = StateContainer.getInstance().getProcessData();
        // An unset preference is treated as TCP mode.
        String commType = ContextsHandle.getInstance().pref.getString("server_communication_type", getString(R.string.comm_tcp));
        if (commType.equals(getString(R.string.comm_otc))){
            // In OTC mode the vehicle data panel is always hidden. The editor is shown whether or
            // not the server is connected, with the wallpaper dimmed to 0.3 behind it.
            ll_dane_pojazdu.setVisibility(View.GONE);
            image_tapeta.setAlpha(1.0f);
            if (ServerConnectionHandler.getInstance().isServerConnected()) {
                ll_otc_vehicle.setVisibility(View.VISIBLE);
                image_tapeta.setAlpha(0.3f);
                if(processData.aktualnie_wybrany_pojazd != null) {
                    if(processData.aktualnie_wybrany_pojazd.newData){
                            // New server data overwrites whatever plate is in the editor.
                            tvNrRej.setText(processData.aktualnie_wybrany_pojazd.nrRejestracyjny);
                    }
                    // Cleared on every tick with a connected server, so each batch of new data is
                    // applied once.
                    processData.aktualnie_wybrany_pojazd.newData=false;
                }else {
                    ll_dane_pojazdu.setVisibility(View.GONE);
                }
            }else if(!ServerConnectionHandler.getInstance().isServerConnected()){
                ll_otc_vehicle.setVisibility(View.VISIBLE);
                image_tapeta.setAlpha(0.3f);
            }
        } else {
            //region TCP mode
        if(processData.aktualnie_wybrany_pojazd != null && processData.aktualnie_wybrany_pojazd.idBadania > 0) {
                //region set Alpha
                image_tapeta.setAlpha(0.3f);
                //endregion
                ll_dane_pojazdu.setVisibility(View.VISIBLE);
                // Fields are rewritten only on a new vehicle or new data. Writing them every 200
                // ms would overwrite an odometer value the user is typing.
                if (processData.aktualnie_wybrany_pojazd.idPojazdu != ostatnie_id_pojazdu || processData.aktualnie_wybrany_pojazd.newData){
                    ostatnie_id_pojazdu = processData.aktualnie_wybrany_pojazd.idPojazdu;
                    if (!commType.equals(getString(R.string.comm_otc)))
                        processData.aktualnie_wybrany_pojazd.newData=false;
                    pi_marka_i_model.setText(processData.aktualnie_wybrany_pojazd.marka + " " + processData.aktualnie_wybrany_pojazd.model);
                    pi_nr_rejestracyjny.setText(processData.aktualnie_wybrany_pojazd.nrRejestracyjny);
                    pi_vin.setText(processData.aktualnie_wybrany_pojazd.vin);
                    // Weight is shown with no decimals, e.g. 3500.0 becomes "3500", using the
                    // default locale.
                    pi_dmc.setText(String.format("%.0f", processData.aktualnie_wybrany_pojazd.dmc));
                    pi_kategoria_pojazdu.setText(processData.aktualnie_wybrany_pojazd.kategoriaPojazdu);
                    pi_kolor_pojazdu.setText(processData.aktualnie_wybrany_pojazd.kolor);
                    pi_stan_licznika.setText(String.format("%d", processData.aktualnie_wybrany_pojazd.stanLicznika));
                    // Puts the cursor after the loaded reading.
                    pi_stan_licznika.setSelection(pi_stan_licznika.getText().length());
                    ll_otc_vehicle.setVisibility(View.GONE);
                }
            } else {
                image_tapeta.setAlpha(1.0f);
                ll_dane_pojazdu.setVisibility(View.GONE);
            }
            //endregion
        }
        // A Standalone distribution overrides either mode: it runs after them, hides the vehicle
        // panel, shows the standalone panel and dims the wallpaper.
        if (MobileUtils.getInstance().getDistName().equals(DistName.Standalone)){
            ll_dane_pojazdu.setVisibility(View.GONE);
            home_standalone.setVisibility(View.VISIBLE);
            image_tapeta.setAlpha(0.3f);
        }
    }
}
