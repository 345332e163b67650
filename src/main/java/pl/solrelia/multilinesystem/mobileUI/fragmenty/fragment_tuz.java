/*
 * Fills the measurement screen with the driver's tuz readings every 200 ms, or with fixed
 * DemoValues when the demo_data preference is on. onCreateView inflates the layout and starts
 * tick_handler. Each tick looks up its TextViews in view again, fills them and posts itself once
 * more. onDestroyView removes queued ticks, and onDetach sets stop.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.mcv.DemoValues;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_tuz extends Fragment {

    View view;

    boolean stop = false;
    private Handler handler = new Handler();

    private Runnable tick_handler = new Runnable() {
        @Override
        public void run()
        {
            ContextsHandle contextsHandle = ContextsHandle.getInstance();
            // Shared driver state, read fresh on every tick, so the screen follows whatever the
            // driver last stored.
            MainDriver tuz = StateContainer.getInstance().driver;

            // onDestroyView removes queued ticks; a tick already running when onDetach sets the
            // flag ends here.
            if(stop == true) return;

            TextView _wynik_L = view.findViewById(R.id._wynik_L);
            TextView _wynik_P = view.findViewById(R.id._wynik_P);
            TextView _wynik_roznica = view.findViewById(R.id._wynik_roznica);
            TextView _nr_osi =  view.findViewById(R.id._nr_osi);
            TextView _czas_pomiaru =  view.findViewById(R.id._czas_pomiaru);
            TextView _nacisk_kolo_lewe =  view.findViewById(R.id._nacisk_kolo_lewe);
            TextView _nacisk_kolo_prawe =  view.findViewById(R.id._nacisk_kolo_prawe);

            if(contextsHandle.pref.getBoolean("demo_data", false) == false)
            {
                _wynik_L.setText(tuz.tuzWynikL);
                _wynik_P.setText(tuz.tuzWynikP);
                _wynik_roznica.setText(tuz.tuzWynikRoznica);
                // nrOsi is formatted with %d, so it must be an integer type. Live mode shows the
                // bare number, while demo mode adds the nr_osi label.
                _nr_osi.setText(String.format("%d", tuz.nrOsi));
                _czas_pomiaru.setText(tuz.czasPomiaru);
                _nacisk_kolo_lewe.setText(tuz.tuzNaciskKolaL);
                _nacisk_kolo_prawe.setText(tuz.tuzNaciskKolaP);
            }
            else
            {
                // In demo mode every tick also overwrites the repetytor message with the demo
                // text.
                StateContainer.getInstance().repetiteurInfoData.komunikat = DemoValues.tuzKomunikat;
                _wynik_L.setText(DemoValues.tuzWynikL);
                _wynik_P.setText(DemoValues.tuzWynikP);
                _wynik_roznica.setText(DemoValues.tuzWynikRoznica);
                _nr_osi.setText(getResources().getString(R.string.nr_osi) + ": " + DemoValues.tuzNrOsi);
                _czas_pomiaru.setText(DemoValues.tuzCzasPomiaru);
                _nacisk_kolo_lewe.setText(DemoValues.tuzNaciskL);
                _nacisk_kolo_prawe.setText(DemoValues.tuzNaciskP);
            }
            handler.postDelayed(tick_handler, 200);
        }
    };

    public fragment_tuz() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tuz, container, false);

        // The first tick is posted only after view is inflated, because the tick reads from it.
        handler.postDelayed(tick_handler, 200);

        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(tick_handler);
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Queued ticks are removed in onDestroyView; the flag also stops any tick that still runs.
        stop = true;

        super.onDetach();
    }

}
