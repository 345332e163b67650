/*
 * Extends the 200 ms RH refresh loop with side selection, a measurement-mode switch and an
 * optional coefficient dialog. onCreateView looks the widgets up once into fields and posts the
 * first tick. Each tick then reads MainDriver, StateContainer, Logika and the "demo_data"
 * preference to update the gauges, texts and icon. It also writes the hamulec_postojowy switch
 * state into the current Pomiar_RH as its measurement mode. The rolkaLewaBtn and rolkaPrawaBtn
 * buttons toggle side flags on the shared driver, and the dialog sets getOutputState().pos.
 * onDetach stops the loop and puts both flags and pos back to fixed values.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_RH;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.mcv.DemoValues;
import pl.solrelia.mcv.enums.WybranyRodzajPomiaruRH;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.ViewGuageRH;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_rht extends Fragment implements View.OnClickListener{
    /**
     * Set in onDetach; the tick re-posts only while this is false, so setting it ends the loop.
     */
    boolean stop = false;
    /**
     * Bound to the Looper of the constructing thread; tick_handler runs there.
     */
    private Handler handler = new Handler();

    Button btn;
    Button rolkaLewaBtn;
    Button rolkaPrawaBtn;
    /**
     * Made visible in onCreateView only when the line's RHT device params enable it.
     */
    Button changeSlippageValueBtn;

    /**
     * Cached by onCreateView before it posts the first tick, so the tick can use these fields
     * without further lookups.
     */
    ViewGuageRH _zegar_L;
    ViewGuageRH _zegar_P;
    TextView _roznica;
    TextView _nr_osi;
    TextView _czas_pomiaru;
    TextView _dzwignia_hamulca;
    TextView _nacisk_osi;
    TextView _opis_BMS_type;

    /**
     * Its checked state sets the current Pomiar_RH's mode on every tick, and it is disabled while
     * the RH test is on.
     */
    Switch hamulec_postojowy;

    /**
     * Drawable id last loaded into the logo. Starting at 0 means the first mapped mode always
     * loads an image.
     */
    int ostatnio_ustawiona_ikona = 0;

    View view;
    /**
     * Captured once when the fragment is constructed; every read and write in this fragment goes
     * to this instance, even if StateContainer's driver field is later reassigned.
     */
    MainDriver mainDriver = StateContainer.getInstance().driver;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach(){
        stop = true;
        // Clearing both side flags and setting pos to 20 leaves the shared driver the same
        // whatever the user toggled or chose in the dialog.
        mainDriver.badanie_lewa_strona = false;
        mainDriver.badanie_prawa_strona = false;
        mainDriver.getOutputState().pos = 20;
        super.onDetach();
    }

    /**
     * One refresh pass, rescheduled every 200 ms until stop is set.
     */
    private Runnable tick_handler = new Runnable() {

        @Override
        public void run() {

            ContextsHandle contextsHandle = ContextsHandle.getInstance();
            Logika logika = Logika.getInstance();

            // true for 600 ms of every second; blinks the digital readout while slipping
            Boolean blinkOn= (System.currentTimeMillis()%1000)>400;

            if(!stop)
            {

                // Both side buttons are hidden for a vehicle whose naped4X4 is "T". With no
                // vehicle selected, their visibility is left as it was.
                if(StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd!=null){
                    if(StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.naped4X4.equals("T")){
                        rolkaLewaBtn.setVisibility(View.INVISIBLE);
                        rolkaPrawaBtn.setVisibility(View.INVISIBLE);
                    }else{
                        rolkaLewaBtn.setVisibility(View.VISIBLE);
                        rolkaPrawaBtn.setVisibility(View.VISIBLE);
                    }
                }

                // While the RH test is on, side selection is frozen by disabling both side buttons
                // and only the complete button is shown.
                if(StateContainer.getInstance().inputState.isRhTestOn)
                {
                    rolkaPrawaBtn.setEnabled(false);
                    rolkaLewaBtn.setEnabled(false);
                    btn.setVisibility(View.VISIBLE);
                }
                else
                {
                    btn.setVisibility(View.INVISIBLE);
                    rolkaPrawaBtn.setEnabled(true);
                    rolkaLewaBtn.setEnabled(true);
                }

                int vis = View.VISIBLE;
                // The brake-lever value and its BMS label leave the layout when rhDzwigniaHamulca
                // is exactly "-" or "---".
                if( mainDriver.rhDzwigniaHamulca.equals("-") || mainDriver.rhDzwigniaHamulca.equals("---") ) vis = View.GONE;
                _opis_BMS_type.setVisibility(vis);
                _dzwignia_hamulca.setVisibility(vis);
                // The "demo_data" preference, false when unset, switches to fixed DemoValues.
                if(!contextsHandle.pref.getBoolean("demo_data", false))
                {
                    _nr_osi.setText(""+  mainDriver.nrOsi);
                    _czas_pomiaru.setText(  mainDriver.czasPomiaru);
                    _dzwignia_hamulca.setText(  mainDriver.rhDzwigniaHamulca);
                    _nacisk_osi.setText(  mainDriver.rhNaciskOsi);

                    _zegar_L.SetRange(0,   (float)mainDriver.rhZegaryZakres);
                    _zegar_L.SetValue(  (float)mainDriver.rhZegarL);
                    // While a side slips, its digital readout blinks with blinkOn; e.g. at ...1250
                    // ms, 250 > 400 is false, so it is hidden for this tick.
                    _zegar_L.SetDigitalValueVisible(  mainDriver.rhPoslizgL?blinkOn:true);
                    _zegar_P.SetRange(0,   (float)mainDriver.rhZegaryZakres);
                    _zegar_P.SetValue(  (float)mainDriver.rhZegarP);
                    _zegar_P.SetDigitalValueVisible(  mainDriver.rhPoslizgP?blinkOn:true);
                    // && binds tighter than ||, so the difference is shown when both sides are
                    // selected, or when the vehicle's naped4X4 is "T". E.g. with only the left
                    // side on and a vehicle whose naped4X4 isn't "T", both parts are false and "-"
                    // is shown.
                    if(mainDriver.badanie_lewa_strona && mainDriver.badanie_prawa_strona || (StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd!=null && StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.naped4X4.equals("T")) ){
                        _roznica.setText(  mainDriver.rhRoznica+"\n%");
                    } else{
                        _roznica.setText("-"+"\n%");
                    }


                }
                else
                {
                    // Demo mode overwrites the shared repetiteur message on each pass.
                    StateContainer.getInstance().repetiteurInfoData.komunikat = DemoValues.rhKomunikat;

                    _nr_osi.setText( ""+DemoValues.rhNrOsi);
                    _czas_pomiaru.setText( DemoValues.rhCzasPomiaru);
                    _dzwignia_hamulca.setText( DemoValues.rhDzwigniaHamulca);
                    _nacisk_osi.setText( DemoValues.rhNaciskOsi);

                    _zegar_L.SetRange(0, DemoValues.rhZakresSil);
                    _zegar_L.SetValue( DemoValues.rhWynikL);
                    _zegar_L.SetDigitalValueVisible(true);
                    _zegar_P.SetRange(0, DemoValues.rhZakresSil);
                    _zegar_P.SetValue( DemoValues.rhWynikP);
                    _zegar_P.SetDigitalValueVisible(true);

                    _roznica.setText( DemoValues.rhRoznica+"\n%");

                }

                // The mode switch is locked during the RH test, so the mode can't change
                // mid-measurement.
                if(StateContainer.getInstance().inputState.isRhTestOn)
                {
                    hamulec_postojowy.setEnabled(false);
                }
                else
                {
                    hamulec_postojowy.setEnabled(true);
                }

                // Each tick overwrites the mode from the switch: checked gives Postojowy,
                // unchecked gives Roboczy. A mode set elsewhere, such as Awaryjny, lasts at most
                // until the next pass while a Pomiar_RH is current.
                if(hamulec_postojowy.isChecked() && logika != null && logika.aktualnyPomiarLogika instanceof Pomiar_RH) {
                    ((Pomiar_RH) logika.aktualnyPomiarLogika).setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Postojowy);
                }else if(logika != null && logika.aktualnyPomiarLogika instanceof Pomiar_RH){
                    ((Pomiar_RH) logika.aktualnyPomiarLogika).setWybrany_rodzaj_pomiaru(WybranyRodzajPomiaruRH.Roboczy);
                }

                // The icon follows the mode just written above; the check uses the class's simple
                // name.
                if( logika!= null  && logika.aktualnyPomiarLogika!= null
                        && logika.aktualnyPomiarLogika.getClass().getSimpleName().equals("Pomiar_RH"))
                {
                    Pomiar_RH ss = (Pomiar_RH)logika.aktualnyPomiarLogika;

                    int res=0;
                    switch( ss.getWybrany_rodzaj_pomiaru())
                    {
                        case Roboczy:
                            res = R.drawable.anim_rh_r;
                            break;
                        case Postojowy:
                            res = R.drawable.anim_rh_p;
                            break;
                        case Awaryjny:
                            res = R.drawable.anim_rh_a;
                            break;
                    }

                    // The image is reset only when the mode changes, not every 200 ms.
                    if(res != ostatnio_ustawiona_ikona)
                    {
                        ostatnio_ustawiona_ikona = res;
                        ImageView img =view.findViewById(R.id._img_rh_logo);
                        img.setImageResource(ostatnio_ustawiona_ikona);

                    }
                }
                // rhBmsCisnienieMode picks which label string describes the brake value.
                if( mainDriver.rhBmsCisnienieMode)
                {
                    _opis_BMS_type.setText(getResources().getText(R.string.cisnienie_bms));
                }
                else
                {
                    _opis_BMS_type.setText(getResources().getText(R.string.nacisk_na_pedal_h));
                }
                // The re-post sits inside the !stop branch, which is what ends the loop after
                // onDetach.
                handler.postDelayed(this,200);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the complete-test button is handled; nothing happens unless a Pomiar_RH is current.
        if (id == R.id.bt_complete_test) {
            Logika logika = Logika.getInstance();
            Interface_LogikaDev pomiar = logika.aktualnyPomiarLogika;

            if (pomiar != null && pomiar.getClass().getSimpleName().equals("Pomiar_RH")) {
                Pomiar_RH ss = (Pomiar_RH) pomiar;
                ss.completeTest(StateContainer.getInstance().driver,
                        StateContainer.getInstance().getProcessData(),
                        LauncherCommunication::postDemoInfo);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_rht, container, false);
        btn = view.findViewById(R.id.bt_complete_test);
        btn.setOnClickListener(this);
        Logika.getInstance();
        btn = view.findViewById(R.id.bt_complete_test);
        rolkaPrawaBtn = view.findViewById(R.id.btn_p_rhb);
        rolkaLewaBtn = view.findViewById(R.id.btn_l_rhb);
        changeSlippageValueBtn = view.findViewById(R.id.change_slippage_value_btn);

        {
            // The RHT device's params are split on ';' and the button is shown only for an item
            // exactly equal to select_slippage_coefficient=true. E.g.
            // "a=1;select_slippage_coefficient=true" matches on its second item, while a copy with
            // added spaces would not.
            Device ustawienie = LineConfigurationManager.getInstance().currentLineConfiguration.getDeviceByType("RHT");

            if(ustawienie!= null)
            {
                if(ustawienie.Type.equals("RHT"))
                {
                    String[] pars = ustawienie.params.split(";");
                    for(String p : pars)
                    {
                       if( p.equals("select_slippage_coefficient=true")) changeSlippageValueBtn.setVisibility(View.VISIBLE);
                    }



                }
            }
        }
        

        // Side-button visibility is also set here, so it is correct before the first tick runs 200
        // ms later.
        hamulec_postojowy = view.findViewById(R.id.hamulec_postojowy_switch);
        if(StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd!=null) {
            if (StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.naped4X4.equals("T")) {
                rolkaLewaBtn.setVisibility(View.INVISIBLE);
                rolkaPrawaBtn.setVisibility(View.INVISIBLE);
            }else{
                rolkaLewaBtn.setVisibility(View.VISIBLE);
                rolkaPrawaBtn.setVisibility(View.VISIBLE);
            }
        }
        rolkaPrawaBtn.setOnClickListener(rolkaPrawaBtnLst());
        rolkaLewaBtn.setOnClickListener(rolkaLewaBtnLst());
        changeSlippageValueBtn.setOnClickListener(chagneSlippageDialogInit());

        _zegar_L = view.findViewById(R.id._zegar_L);
        _zegar_P =  view.findViewById(R.id._zegar_P);
        _roznica =  view.findViewById(R.id._roznica);
        _nr_osi =  view.findViewById(R.id._nr_osi);
        _czas_pomiaru =  view.findViewById(R.id._czas_pomiaru);
        _dzwignia_hamulca =  view.findViewById(R.id._dzwignia_hamulca);
        _nacisk_osi =  view.findViewById(R.id._nacisk_osi);
        _opis_BMS_type =  view.findViewById(R.id._opis_BMS_type);

        // Any pending tick is removed first, so a recreated view doesn't start a second loop.
        handler.removeCallbacks(tick_handler);
        handler.postDelayed(tick_handler,200);
        
           
        return view;
    }

    /**
     * Builds a listener that opens a dialog with a SeekBar preset to the current pos. The label
     * follows the bar while it moves, but pos changes only on OK; Close discards the choice.
     */
    private View.OnClickListener chagneSlippageDialogInit(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Select slippage coefficient");
                    View select_slippage_view =getLayoutInflater().inflate(R.layout.select_slippage_value_dialog,null);
                    SeekBar bar = select_slippage_view.findViewById(R.id.seekBar);
                    builder.setView(select_slippage_view);

                    ((TextView)select_slippage_view.findViewById(R.id.current_slipp_val_tv)).setText(mainDriver.getOutputState().pos+ "%");
                    // SeekBar clamps the preset to its own range, so the bar can differ from pos
                    // if pos lies outside it.
                    bar.setProgress(mainDriver.getOutputState().pos);
                    bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            ((TextView)select_slippage_view.findViewById(R.id.current_slipp_val_tv)).setText(progress+"%");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    builder.setPositiveButton(getResources().getText(R.string.ok),((dialog, which) -> {
                        // Only OK copies the bar back; e.g. dragging to 35 and pressing OK sets
                        // pos to 35.
                        mainDriver.getOutputState().pos = bar.getProgress();
                    }));

                builder.setNegativeButton(getResources().getText(R.string.close),(dialog, which)  -> {

                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

            }
        };
    }

    /**
     * Each tap flips badanie_lewa_strona on the shared driver and colours the text green when on
     * and grey when off. The tick disables this button during the RH test, so the side can only
     * change between tests.
     */
    private View.OnClickListener rolkaLewaBtnLst(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDriver.badanie_lewa_strona = !mainDriver.badanie_lewa_strona;
                if(mainDriver.badanie_lewa_strona){
                    rolkaLewaBtn.setTextColor(Color.parseColor("#00FF00"));
                }else{
                    rolkaLewaBtn.setTextColor(Color.parseColor("#C8C8C8"));
                }
            }

        };
    }
    /**
     * Mirrors the left listener for badanie_prawa_strona; the difference is shown only once both
     * flags are on.
     */
    private View.OnClickListener rolkaPrawaBtnLst(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDriver.badanie_prawa_strona = !mainDriver.badanie_prawa_strona;
                if(mainDriver.badanie_prawa_strona){
                    rolkaPrawaBtn.setTextColor(Color.parseColor("#00FF00"));
                }else{
                    rolkaPrawaBtn.setTextColor(Color.parseColor("#C8C8C8"));
                }
            }

        };
    }

}
