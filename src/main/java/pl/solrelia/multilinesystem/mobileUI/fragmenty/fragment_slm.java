/*
 * Shows a live sound-level reading: onCreateView sets up a dial scaled to 120 dB and a progress
 * bar, then starts a Handler loop that every 200 ms copies slmDb and slmProgress from the shared
 * driver in StateContainer into those two views. onDestroyView cancels the pending tick, and
 * onDetach raises stop and then calls LauncherCommunication.postCleanSLM.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.ViewGuageRH;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_slm extends Fragment {

    public fragment_slm() {
        // Required empty public constructor
    }

    View view;
    ViewGuageRH _zegar_sound;
    ProgressBar pb_progress;
    boolean stop=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_slm, container, false);
        _zegar_sound=view.findViewById(R.id._zegar_sound);
        _zegar_sound.wartosc_str="000";
        _zegar_sound.jednostki_str="dB";
        // Top of the dial scale, in the same dB units as slmDb.
        _zegar_sound.zakres_max=120;
        _zegar_sound.czcionka_warosc_size=.07f;


        pb_progress=view.findViewById(R.id.pb_progress);

        // First tick runs after 200 ms; each tick posts itself again, so this one call keeps the
        // views updating until the callback is removed.
        handler.postDelayed(tick_handler,200);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the pending tick ends the loop together with the views it writes into.
        handler.removeCallbacks(tick_handler);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        System.out.println("onDetached");
        stop=true;
        super.onDetach();
        LauncherCommunication.postCleanSLM();
    }

    /**
     * A Handler built with no argument binds to the Looper of the thread that creates the
     * fragment, so ticks run on that thread and may update views.
     */
    private Handler handler=new Handler();
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {
            if(!stop){
                _zegar_sound.SetDigitalFormat("%.1f");
                float wartosc;
                wartosc = (float) StateContainer.getInstance().driver.slmDb;
                _zegar_sound.SetValue(wartosc);
                int progress=StateContainer.getInstance().driver.slmProgress;
                pb_progress.setProgress(progress);
            }else{
                // Once stop is set, the reading is no longer copied and the bar is held at 0.
                pb_progress.setProgress(0);
            }
            handler.postDelayed(tick_handler, 200);
        }
    };
}
