/*
 * Runs the live RH test screen. After the view is inflated, a Runnable re-posts itself every 200
 * ms on a Handler. On each pass it reads the MainDriver, StateContainer and Logika singletons and
 * refreshes the two ViewGuageRH gauges, the text fields and the mode icon. When the "demo_data"
 * preference is on, DemoValues are shown instead of driver readings. The complete-test button
 * appears only while the input state reports the RH test running. Tapping it passes the driver and
 * process data to the current Pomiar_RH's completeTest, and onDetach ends the refresh loop through
 * the stop flag.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_RH;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.mcv.DemoValues;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.ViewGuageRH;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_rhr extends Fragment implements View.OnClickListener {

    /**
     * Set in onDetach. The tick re-posts itself only inside its !stop branch, so once this is true
     * the next pass does nothing and the 200 ms loop ends.
     */
    boolean stop = false;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, so
     * tick_handler and all its view updates run on that thread.
     */
    private Handler handler = new Handler();

    Button btn;

    /**
     * Drawable id last loaded into the logo image. It starts at 0, so the first mapped mode always
     * loads an image, and an unmapped mode (res 0) never does.
     */
    int ostatnio_ustawiona_ikona = 0;

    /**
     * Root view from onCreateView; every tick looks its widgets up again by id.
     */
    View view;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_rhr, container, false);
        btn = view.findViewById(R.id.bt_complete_test);
        btn.setOnClickListener(this);
        // Removing any pending tick before posting keeps a recreated view from running two refresh
        // loops at once; the first refresh comes 200 ms later.
        handler.removeCallbacks(tick_handler);
        handler.postDelayed(tick_handler,200);
        return view;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

    }

    @Override
    public void onDetach(){
        stop = true;
        super.onDetach();
    }

    /**
     * One refresh pass, rescheduled at its end; it needs view from onCreateView, which posts it
     * only after inflating.
     */
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {

            ContextsHandle contextsHandle = ContextsHandle.getInstance();
            MainDriver driver = StateContainer.getInstance().driver;
            Logika logika = Logika.getInstance();

            // true for 600 ms of every second; blinks the digital readout while slipping
            Boolean blinkOn= (System.currentTimeMillis()%1000)>400;


            if(!stop)
            {
                ViewGuageRH _zegar_L = view.findViewById(R.id._zegar_L);
                ViewGuageRH _zegar_P =  view.findViewById(R.id._zegar_P);
                TextView _roznica =  view.findViewById(R.id._roznica);
                TextView _nr_osi =  view.findViewById(R.id._nr_osi);
                TextView _czas_pomiaru =  view.findViewById(R.id._czas_pomiaru);
                TextView _dzwignia_hamulca =  view.findViewById(R.id._dzwignia_hamulca);
                TextView _nacisk_osi =  view.findViewById(R.id._nacisk_osi);
                TextView _opis_BMS_type =  view.findViewById(R.id._opis_BMS_type);


                // The button is hidden with INVISIBLE, not GONE, so its layout space is kept while
                // no RH test runs.
                if(StateContainer.getInstance().inputState.isRhTestOn)
                {
                    btn.setVisibility(View.VISIBLE);
                }
                else
                {
                    btn.setVisibility(View.INVISIBLE);
                }



                int vis = View.VISIBLE;
                // The brake-lever value and its BMS label leave the layout entirely when
                // rhDzwigniaHamulca is exactly "-" or "---".
                if( driver.rhDzwigniaHamulca.equals("-") || driver.rhDzwigniaHamulca.equals("---") ) vis = View.GONE;
                _opis_BMS_type.setVisibility(vis);
                _dzwignia_hamulca.setVisibility(vis);

                // The "demo_data" preference, false when unset, chooses between live driver values
                // and fixed DemoValues.
                if(!contextsHandle.pref.getBoolean("demo_data", false))
                {
                    _nr_osi.setText(""+ driver.nrOsi);
                    _czas_pomiaru.setText( driver.czasPomiaru);
                    _dzwignia_hamulca.setText( driver.rhDzwigniaHamulca);
                    _nacisk_osi.setText( driver.rhNaciskOsi);

                    // Both gauges get the same range 0..rhZegaryZakres, so left and right readings
                    // are drawn on one scale.
                    _zegar_L.SetRange(0, (float)driver.rhZegaryZakres);
                    _zegar_L.SetValue( (float)driver.rhZegarL);
                    // While rhPoslizgL is set the digital value follows blinkOn; e.g. at a clock
                    // of ...1250 ms, 250 > 400 is false, so it is hidden for that tick. Otherwise
                    // it stays visible.
                    _zegar_L.SetDigitalValueVisible( driver.rhPoslizgL?blinkOn:true);
                    _zegar_P.SetRange(0, (float)driver.rhZegaryZakres);
                    _zegar_P.SetValue( (float)driver.rhZegarP);
                    _zegar_P.SetDigitalValueVisible( driver.rhPoslizgP?blinkOn:true);

                    // The difference value is followed by the percent sign on a second line.
                    _roznica.setText( driver.rhRoznica+"\n%");
                }
                else
                {
                    // Demo mode also overwrites the shared repetiteur message on every pass, so
                    // any reader of repetiteurInfoData sees the demo text.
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

                // The icon follows the measurement only while the current logic's class is named
                // Pomiar_RH; otherwise the last icon stays.
                if( logika!= null  
                        && logika.aktualnyPomiarLogika!= null
                    && logika.aktualnyPomiarLogika.getClass().getSimpleName().equals("Pomiar_RH"))
                {
                    Pomiar_RH ss = (Pomiar_RH)logika.aktualnyPomiarLogika;

                    int res=0;
                    // Each measurement mode maps to its own animation drawable; a mode with no
                    // case leaves res at 0.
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

                    // The image is reset only when the mode changes, so the drawable isn't
                    // reloaded every 200 ms.
                    if(res != ostatnio_ustawiona_ikona)
                    {
                        ostatnio_ustawiona_ikona = res;
                        ImageView img =view.findViewById(R.id._img_rh_logo);
                        img.setImageResource(ostatnio_ustawiona_ikona);

                    }
                }




                // rhBmsCisnienieMode picks which label string describes the brake value.
                if( driver.rhBmsCisnienieMode)
                {
                    _opis_BMS_type.setText(getResources().getText(R.string.cisnienie_bms));
                }
                else
                {
                    _opis_BMS_type.setText(getResources().getText(R.string.nacisk_na_pedal_h));
                }
                handler.postDelayed(this,200);
            }
        }
    };



    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the complete-test button is handled. completeTest gets
        // LauncherCommunication::postDemoInfo as its callback, and nothing happens unless a
        // Pomiar_RH is current.
        if (id == R.id.bt_complete_test) {
            Logika logika = Logika.getInstance();
            Interface_LogikaDev pomiar = logika.aktualnyPomiarLogika;

            if( pomiar!= null  && pomiar.getClass().getSimpleName().equals("Pomiar_RH"))
            {
                Pomiar_RH ss = (Pomiar_RH)pomiar;
                ss.completeTest(StateContainer.getInstance().driver,
                        StateContainer.getInstance().getProcessData(),
                        LauncherCommunication::postDemoInfo);
            }

        }
    }
}
