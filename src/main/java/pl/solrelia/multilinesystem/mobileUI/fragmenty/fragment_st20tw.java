/*
 * Gives manual control of the speed tester's rollers. Buttons select the left and right side and
 * step their set points HZ_l and HZ_p up or down, and a switch turns motor drive on; each control
 * writes into the shared MainDriver. A Handler tick every 200 ms shows driver.st20Speed on a dial,
 * enables or disables controls from inputState, colors the side buttons by selection and copies
 * the switch into napendzanieSilnikow. onDetach stops the loop and sets outputs, set points, drive
 * and the speed-change permission back to off.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.ViewGuageRH;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_st20tw extends Fragment {

    public fragment_st20tw() {
    }

    View view;

    ViewGuageRH _zegar_speed_tw;
    TextView _stType_tw;
    Button rolka_l,rolka_p,przyspieszenie_mocne,przyspieszenie_lekko,zwolnij_mocno,zwolnij_lekko,stopBtn;
    Switch napendzanieSilnikowSwitch;
    boolean stop=false;


    /**
     * The driver is captured once, when the fragment is constructed; the listeners and the tick
     * write through this reference.
     */
    MainDriver mainDriver=StateContainer.getInstance().driver;
    /**
     * Upper bound for HZ_l and HZ_p in the accelerate handlers; the decelerate handlers floor at
     * 0.
     */
    int maksPredkosc=6000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_spt_tw, container, false);

        rolka_l=view.findViewById(R.id.st_lewa_strona_btn);
        rolka_p=view.findViewById(R.id.st_prawa_strona_btn);
        przyspieszenie_mocne=view.findViewById(R.id.przyspiesz_mocno_btn);
        przyspieszenie_lekko=view.findViewById(R.id.przyspiesz_lekko_btn);
        zwolnij_mocno=view.findViewById(R.id.zwolnij_mocno_btn);
        zwolnij_lekko=view.findViewById(R.id.zwolnij_lekko_btn);
        stopBtn=view.findViewById(R.id.stop_st_tw_btn);
        napendzanieSilnikowSwitch=view.findViewById(R.id.napedzanie_silnikow_switch);
        rolka_l.setOnClickListener(rolkaLewaBtnLst());
        rolka_p.setOnClickListener(rolkaPrawaBtnLst());
        przyspieszenie_mocne.setOnClickListener(przyspieszMocno());
        przyspieszenie_lekko.setOnClickListener(przyspieszLekko());
        zwolnij_mocno.setOnClickListener(zwolnijMocno());
        zwolnij_lekko.setOnClickListener(zwolnijLekko());
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDriver.stopSpeedTest=true;
            }
        });

        _zegar_speed_tw=view.findViewById(R.id._zegar_speed_tw);
        _zegar_speed_tw.wartosc_str="000";
        if(StateContainer.getInstance().driver.FlagaST){
            _zegar_speed_tw.wartosc_str="00,0";
        }
        _zegar_speed_tw.jednostki_str="km/h";
        _zegar_speed_tw.zakres_max=(float)StateContainer.getInstance().driver.st20MaxSpeed;
        _stType_tw=view.findViewById(R.id._stType_tw);

        _zegar_speed_tw.czcionka_warosc_size=.07f;

        // Dropping any pending tick before posting keeps only one loop running if the view is
        // created again.
        handler.removeCallbacks(tick_handler);
        handler.postDelayed(tick_handler,200);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        stop=true;
        // Clears outputs, set points and drive so none of them stay on after detach;
        // zezwolNaZmianePredkosci is cleared too, and the tick needs it to enable the speed
        // buttons.
        mainDriver.getOutputState().LED=false;
        mainDriver.getOutputState().UBR=false;
        mainDriver.HZ_l=0;
        mainDriver.HZ_p=0;
        mainDriver.napendzanieSilnikow=false;
        StateContainer.getInstance().inputState.zezwolNaZmianePredkosci=false;
        super.onDetach();
    }



    private Handler handler=new Handler();
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {

            _stType_tw.setText(MobileUtils.getInstance().getCurrentSpeedTestLimit().label);

            if(!stop) {
                if(StateContainer.getInstance().driver.FlagaST){
                    _zegar_speed_tw.SetDigitalFormat("%.1f");
                }
                else{
                    _zegar_speed_tw.SetDigitalFormat("%.1f");
                }
                _zegar_speed_tw.SetValue((float)StateContainer.getInstance().driver.st20Speed);
                // While a test is running, side selection and motor drive cannot be changed.
                if(!StateContainer.getInstance().inputState.isSpeedTesterTestOn){
                    napendzanieSilnikowSwitch.setEnabled(true);
                    rolka_l.setEnabled(true);
                    rolka_p.setEnabled(true);
                }else{
                    napendzanieSilnikowSwitch.setEnabled(false);
                    rolka_l.setEnabled(false);
                    rolka_p.setEnabled(false);
                }

                // Speed buttons work only when inputState allows speed changes and drive is on.
                // Otherwise both set points are forced to 0 on every tick, so a value set earlier
                // does not survive.
                if(StateContainer.getInstance().inputState.zezwolNaZmianePredkosci && mainDriver.napendzanieSilnikow) {
                    przyspieszenie_mocne.setEnabled(true);
                    przyspieszenie_lekko.setEnabled(true);
                    zwolnij_mocno.setEnabled(true);
                    zwolnij_lekko.setEnabled(true);
                }else{
                    przyspieszenie_mocne.setEnabled(false);
                    przyspieszenie_lekko.setEnabled(false);
                    zwolnij_mocno.setEnabled(false);
                    zwolnij_lekko.setEnabled(false);
                    mainDriver.HZ_l=0;
                    mainDriver.HZ_p=0;
                }

                // The selected side shows green text and an unselected side shows grey.
                if(mainDriver.badanie_lewa_strona){
                    rolka_l.setTextColor(Color.parseColor("#00FF00"));
                }else{
                    rolka_l.setTextColor(Color.parseColor("#C8C8C8"));
                }

                if(mainDriver.badanie_prawa_strona){
                    rolka_p.setTextColor(Color.parseColor("#00FF00"));
                }else{
                    rolka_p.setTextColor(Color.parseColor("#C8C8C8"));
                }
                // The switch is copied after the enable check above, so a change reaches the speed
                // buttons on the next tick, up to 200 ms later.
                mainDriver.napendzanieSilnikow=napendzanieSilnikowSwitch.isChecked();

                handler.postDelayed(tick_handler, 200);
            }else{
                // Once stop is set, the LED and UBR outputs are cleared and the tick is not posted
                // again, which ends the loop.
                mainDriver.getOutputState().LED=false;
                mainDriver.getOutputState().UBR=false;
            }
        }
    };

    /**
     * Toggles whether the right side is selected; the speed buttons change only selected sides.
     */
    private View.OnClickListener rolkaPrawaBtnLst(){
        return  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDriver.badanie_prawa_strona=!mainDriver.badanie_prawa_strona;
            }
        };
    }
    /**
     * Same toggle for the left side.
     */
    private View.OnClickListener rolkaLewaBtnLst(){
        return  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDriver.badanie_lewa_strona=!mainDriver.badanie_lewa_strona;
            }
        };
    }

    /**
     * Adds 100 to each selected side, clamped at maksPredkosc. Example: HZ_l 5950 plus 100 is
     * 6050, which is at least 6000, so HZ_l becomes 6000.
     */
    private View.OnClickListener przyspieszMocno(){
        return  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDriver.badanie_lewa_strona) {
                    if (mainDriver.HZ_l + 100 >= maksPredkosc) {
                        mainDriver.HZ_l =  maksPredkosc;
                    }else{
                        mainDriver.HZ_l= mainDriver.HZ_l + 100;
                    }
                }
                if(mainDriver.badanie_prawa_strona){
                    if (mainDriver.HZ_p + 100 >= maksPredkosc) {
                        mainDriver.HZ_p =  maksPredkosc;
                    }else{
                        mainDriver.HZ_p= mainDriver.HZ_p + 100;
                    }
                }
            }
        };
    }

    /**
     * Same as przyspieszMocno but with a step of 10: HZ_p 5995 plus 10 is 6005, so HZ_p is set to
     * 6000.
     */
    private View.OnClickListener przyspieszLekko(){
        return  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mainDriver.badanie_lewa_strona) {
                    if (mainDriver.HZ_l + 10 >= maksPredkosc) {
                        mainDriver.HZ_l =  maksPredkosc;
                    }else{
                        mainDriver.HZ_l= mainDriver.HZ_l + 10;
                    }
                }
                if(mainDriver.badanie_prawa_strona){
                    if (mainDriver.HZ_p + 10 >= maksPredkosc) {
                        mainDriver.HZ_p =  maksPredkosc;
                    }else{
                        mainDriver.HZ_p= mainDriver.HZ_p + 10;
                    }
                }
            }
        };
    }

    /**
     * Subtracts 100 from each selected side, floored at 0: HZ_l 60 minus 100 is -40, so HZ_l
     * becomes 0.
     */
    private View.OnClickListener zwolnijMocno(){
        return  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDriver.badanie_lewa_strona) {
                    if (mainDriver.HZ_l - 100 <= 0) {
                        mainDriver.HZ_l =  0;
                    }else{
                        mainDriver.HZ_l= mainDriver.HZ_l - 100;
                    }
                }
                if(mainDriver.badanie_prawa_strona){
                    if (mainDriver.HZ_p - 100 <= 0) {
                        mainDriver.HZ_p =  0;
                    }else{
                        mainDriver.HZ_p= mainDriver.HZ_p - 100;
                    }
                }
            }
        };
    }

    /**
     * Steps down by 10, also floored at 0: HZ_p 25 becomes 15, then 5, then 0.
     */
    private View.OnClickListener zwolnijLekko(){
        return  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDriver.badanie_lewa_strona) {
                    if (mainDriver.HZ_l - 10 <= 0) {
                        mainDriver.HZ_l =  0;
                    }else{
                        mainDriver.HZ_l= mainDriver.HZ_l - 10;
                    }
                }
                if(mainDriver.badanie_prawa_strona){
                    if (mainDriver.HZ_p - 10 <= 0) {
                        mainDriver.HZ_p =  0;
                    }else{
                        mainDriver.HZ_p= mainDriver.HZ_p - 10;
                    }
                }
            }
        };
    }
}
