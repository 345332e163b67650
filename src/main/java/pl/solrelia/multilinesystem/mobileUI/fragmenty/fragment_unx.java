/*
 * Shows the driver's unx value and axle number every 200 ms, or fixed DemoValues when the
 * demo_data preference is on. onCreateView inflates the layout and starts tick_handler, which
 * looks up its two TextViews, fills them and posts itself again. The loop ends only when a tick
 * finds the stop flag set by onDetach.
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

public class fragment_unx extends Fragment {

    View view;

    boolean stop = false;
    private Handler handler = new Handler();

    private Runnable tick_handler = new Runnable() {
        @Override
        public void run()
        {
            ContextsHandle contextsHandle = ContextsHandle.getInstance();
            MainDriver unx = StateContainer.getInstance().driver;

            if(stop == true) return;

            TextView tv_unx_wartosc = view.findViewById(R.id._wartosc_UNX);
            TextView tv_unx_nr_osi = view.findViewById(R.id._wartosc_nr_osi);

            if(contextsHandle.pref.getBoolean("demo_data", false) == false)
            {
                tv_unx_wartosc.setText(unx.unxWartosc);
                // Both modes show the axle number after the nr_osi label.
                tv_unx_nr_osi.setText( getResources().getString(R.string.nr_osi) + ": " + unx.nrOsi);
            }
            else
            {
                // In demo mode every tick also overwrites the repetytor message with the demo
                // text.
                StateContainer.getInstance().repetiteurInfoData.komunikat = DemoValues.unxKomunikat;
                tv_unx_wartosc.setText(DemoValues.unxWynik);
                tv_unx_nr_osi.setText(getResources().getString(R.string.nr_osi) + ": " + DemoValues.unxNrOsi);
            }
            handler.postDelayed(tick_handler, 200);
        }
    };

    public fragment_unx() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_unx, container, false);

        // Removes any tick still queued from an earlier view before posting a new one, so a
        // recreated view runs only one loop.
        handler.removeCallbacks(tick_handler);
        handler.postDelayed(tick_handler, 200);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The only way the tick loop ends: the next tick returns without posting itself again.
        stop = true;

        super.onDetach();
    }

}
