/*
 * Dialog that lists the station's diagnostic lines and makes the tapped one the current line. The
 * line ids from the station configuration are sorted and shown. A tap saves the id to preferences,
 * switches the line configuration, reconfigures the server connection and loads that line's
 * checklist, then closes the dialog.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.multilinesystem.Pomocnicze;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class DialogFListaLinii extends DialogFragment {

    View view = null;
    DialogFragment df_this = null;
    Dialog dlg;
    String[] mobileArray = {"0"};
    int[] lista_id = {0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dlg = this.getDialog();
        df_this = this;
        //configure listview
        LineConfigurationManager lineConfigurationManager = LineConfigurationManager.getInstance();
        // One entry per configured line; an empty configuration yields an empty list.
        mobileArray = new String[lineConfigurationManager.stationConfiguration.lines.size()];
        for(int i=0;i<mobileArray.length;i++){
            mobileArray[i] = lineConfigurationManager.stationConfiguration.lines.get(i).idLine;
            System.out.println(lineConfigurationManager.stationConfiguration.lines.get(i).idLine);
        }
        // Sorted before it is given to the adapter, and the click handler indexes the same array,
        // so a tapped position always maps to the id shown in that row.
        Arrays.sort(mobileArray);

        view = inflater.inflate(R.layout.df_lista_pojazdow, container, false);
        getDialog().setTitle(getResources().getString(R.string.nr_linii_diagnostycznej)); //dialog title

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(ContextsHandle.getInstance().appCompatActivity.getApplicationContext(),
               R.layout.listv_text, mobileArray);
        ListView listView = view.findViewById(R.id._lista_dostepne_pojazdy);
        listView.setAdapter(modeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // commit writes the preference synchronously, so the stored line is in place
                // before the steps below run.
                ContextsHandle.getInstance().pref.edit().putString("Current_selected_line",mobileArray[position]).commit();
                // The current line configuration is replaced before the info refresh and the
                // connection calls below run; its null check comes further down, before the
                // checklist is loaded.
                LineConfigurationManager.getInstance().currentLineConfiguration = LineConfigurationManager.getInstance().GetLineByName(mobileArray[position]);
                Log.i("Dialog linii", "Wybrano opcję "+mobileArray[position]);
                ContextsHandle.getInstance().activity.updatePresentsInfo();
                // The connection type comes from the server_communication_type preference, with
                // the TCP string as the default. changeLine is called on the connection only for
                // the REST type.
                ServerConnectionHandler.getInstance().setConnType(ContextsHandle.getInstance().pref.getString("server_communication_type",getString(R.string.comm_tcp)));
                if(ContextsHandle.getInstance().pref.getString("server_communication_type",getString(R.string.comm_tcp)).equals(getString(R.string.comm_rest))){ServerConnectionHandler.getInstance().serverConnection.changeLine();}
                if(LineConfigurationManager.getInstance().currentLineConfiguration!=null){
                    String currentLineName = LineConfigurationManager.getInstance().currentLineConfiguration.idLine;
                    ChecklistManager.getInstance().setChecklistByLineName(currentLineName);
                    // An empty checklist for the line adds the line-name warning to the shared
                    // warning list, except in the Standalone distribution.
                    if(ChecklistManager.getInstance().lista_kontrolna.isEmpty()&&!MobileUtils.getInstance().getDistName().equals(DistName.Standalone)){
                        Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().problemZNazwaLinii);
                    }
                }

                df_this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
