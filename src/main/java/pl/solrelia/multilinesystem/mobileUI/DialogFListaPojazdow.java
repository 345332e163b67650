/*
 * Dialog that lists the vehicles waiting for inspection and starts a test on the one picked. Rows
 * are built from the process data's vehicle list. Tapping a valid row either opens a fingerprint
 * prompt, which calls back Change_state through OdciskPalcaEvent, or marks the fingerprint as
 * confirmed and calls Change_state directly. Change_state reports the vehicle as taken and hands
 * over to authorizeByFingerprint, which either reopens this dialog when the vehicle is already
 * taken or starts the test, sets the selected vehicle, resets per-test state and switches to the
 * home screen. Negative ids stand for generic vehicle types that can go ahead without a server
 * connection.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_adapter;
import pl.solrelia.multilinesystem.custom_arrays.Lista_pojazdow_model;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_home;
import pl.solrelia.multilinesystem.singletons.ActivityWithLoginDialog;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;
import pl.solrelia.multilinesystem.tools.Kontrola_odcisku_palca;
import pl.solrelia.multilinesystem.tools.OdciskPalcaEvent;

public class DialogFListaPojazdow extends DialogFragment implements OdciskPalcaEvent {

    View view = null;
    DialogFragment dfThis = null;
    Dialog dlg;
    String[] mobileArray = {"Android","IPhone","WindowsMobile","Blackberry",
            "WebOS","Ubuntu","Windows7"};
    int[] idBadania = {1, 2, 3, 4, 5, 6, 7};
    /**
     * Row models in the same order as the process data's vehicle list; positionFromList indexes
     * into this list.
     */
    ArrayList<Lista_pojazdow_model> lista_p;

    /**
     * Set on every tap and read later by Change_state, which may run only after the fingerprint
     * prompt returns, so it must still point to the tapped row.
     */
    int positionFromList;

    /**
     * Filled in Change_state and reused by authorizeByFingerprint when the test is started.
     */
    String phoneId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dlg = this.getDialog();


        //configure listview
        ProcessData processData = StateContainer.getInstance().getProcessData();
        ArrayList<VehicleInfo> listaPojazdow = processData.lista_pojazdow;
        dfThis = this;

        view = inflater.inflate(R.layout.df_lista_pojazdow, container, false);
        getDialog().setTitle(getResources().getString(R.string.dostepne_pojazdy)); //dialog title

        lista_p = new ArrayList<>();
        mobileArray = new String[listaPojazdow.size()+5];
        idBadania = new int[listaPojazdow.size()+5];
        //fill list
        for(int i=0;i<listaPojazdow.size();i++) {
            lista_p.add(new Lista_pojazdow_model(listaPojazdow.get(i).idBadania, listaPojazdow.get(i).nrRejestracyjny, listaPojazdow.get(i).rodzajPojazdu, listaPojazdow.get(i).naped4X4, listaPojazdow.get(i).correct));
        }

        Context currentContext = ContextsHandle.getInstance().appCompatActivity.getApplicationContext();
        Lista_pojazdow_adapter modeAdapter = new Lista_pojazdow_adapter(currentContext,
                lista_p);

        ListView listView = view.findViewById(R.id._lista_dostepne_pojazdy);
        listView.setAdapter(modeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                positionFromList = position;
                System.out.println("!!! "+lista_p.get(positionFromList).correct);
                // Only rows flagged correct can be taken. Any other row shows an error toast and
                // leaves the dialog open.
                if(lista_p.get(positionFromList).correct){
                    if (MobileUtils.getInstance().isFingerAuthorizationRequired()) {
                        Kontrola_odcisku_palca fp = new Kontrola_odcisku_palca(getActivity());
                        fp.setUpdateEvents(DialogFListaPojazdow.this);
                        fp.showScan_prompt();
                    }else {
                        KartaPojazdu.fingerPrint.confirmed = true; //omit fingerprints
                        Change_state();
                    }
                }else{
                    //wrong or corrupted file
                    Toast.makeText(ContextsHandle.getInstance().appCompatActivity, DialogFListaPojazdow.this.getString(R.string.otclan_incorrect_file), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Runs the PIN check once, 200 ms after the view is created; the check is not rescheduled.
        handler.postDelayed(this.tick_handler, 200);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the pending PIN check so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null); //clear handler
    }

    /**
     * Replaces the selected vehicle in the process data with a new VehicleInfo built from the
     * given values, logs them and returns it. Used for the generic types, which have no entry on
     * the list.
     */
    VehicleInfo setAktualnieWybranyPojazd(int id, String rejestracja, String rodzaj, String naped4x4){
        Logika.getInstance().logger.logInfo("taken vehicle plate: " + rejestracja + ", type: " + rodzaj + ", 4x4: " + naped4x4);
        VehicleInfo aktualnie_wybrany_pojazd = new VehicleInfo();
        aktualnie_wybrany_pojazd.idBadania = id;
        aktualnie_wybrany_pojazd.nrRejestracyjny = rejestracja;
        aktualnie_wybrany_pojazd.rodzajPojazdu = rodzaj;
        aktualnie_wybrany_pojazd.naped4X4 = naped4x4;
        StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd = aktualnie_wybrany_pojazd;
        return aktualnie_wybrany_pojazd;
    }

    private Handler handler = new Handler();

    private Runnable tick_handler = new Runnable() {
        public void run() {
            // The flag is cleared as soon as it is seen, so one incorrect PIN is handled only
            // once.
            if(ServerConnectionHandler.getInstance().isIncorrectPin()){
                ServerConnectionHandler.getInstance().setIncorrectPin(false);
                dfThis.onDestroyView();
            }
        }
    };

    @Override
    public void Change_state(){
        Context context = MyApp.getMyAppInstance().getApplicationContext();
        int id = lista_p.get(positionFromList).id_badania;

        if((!ServerConnectionHandler.getInstance().isServerConnected())&&(id>=0)){
            Toast.makeText(context,"No connection to serwer." ,Toast.LENGTH_SHORT).show();
        }
        else {
            phoneId = MobileUtils.getInstance().phoneId;
            // Reports the vehicle as taken by this phone before authorizeByFingerprint reads
            // MobileUtils' isVehicleTaken.
            ServerConnectionHandler.getInstance().serverConnection.setVehicleTaken(id, phoneId);
            Log.i("test","changeState");
            authorizeByFingerprint(id);

        }
    }

    //AUTORYZACJA PO POSTAWIENIU PALCA
    private void authorizeByFingerprint(final int id) {
        Context context = MyApp.getMyAppInstance();
        ProcessData processData = StateContainer.getInstance().getProcessData();
        final ArrayList<VehicleInfo> listaPojazdow = processData.lista_pojazdow;
        System.out.println("halo");


        // Nothing happens unless the fingerprint step is confirmed, either by the scan or by the
        // bypass in the click handler.
        if(KartaPojazdu.fingerPrint.confirmed) {
            if(MobileUtils.getInstance().isVehicleTaken()){
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper so the UI work runs there. Any dialog under the tag
                // "dialog" is removed and a fresh copy of this list is shown so the user can
                // choose again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = MyApp.getMyAppInstance();
                        String newText = String.format("Vehicle taken. Choose another.");
                        Toast.makeText(getActivity().getBaseContext(), newText, Toast.LENGTH_LONG).show();
                        FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment prev = fm.findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        DialogFragment newFragment = new DialogFListaPojazdow();
                        newFragment.show(ft, "dialog");

                    }
                });
            }else{

            // Same rule as in Change_state: without a server, only negative ids go on.
            if((!ServerConnectionHandler.getInstance().isServerConnected())&&(id>=0)){
                Toast.makeText(context.getApplicationContext(),"No connection to serwer." ,Toast.LENGTH_SHORT).show();
            }
            else {
                SharedPreferences pref = ContextsHandle.getInstance().pref;
                String lastLogin = pref.getString("last_user_login_string","");
                // The test is started with the last logged-in user's login from preferences, or an
                // empty string if none was stored.
                ServerConnectionHandler.getInstance().serverConnection.startTestOnVehicle(id, phoneId, lastLogin);

                //set vehicle config object
                if(processData.aktualnie_wybrany_pojazd==null||processData.aktualnie_wybrany_pojazd.idBadania!=id) {
                    for (int i=0; i<ChecklistManager.getInstance().lista_kontrolna.size(); i++){
                        ChecklistManager.getInstance().lista_kontrolna.get(i).ikona = R.drawable.icon_help;
                    }
                    StateContainer.getInstance().driver.clear(); //clear driver
                }

                // Real vehicles have ids from 1 up. The matching list entry becomes the selected
                // vehicle and its data is fetched; after syncData completes, the test start time
                // is taken from the corrected clock.
                if(id>=1) {
                    for(int i=0;i<listaPojazdow.size();i++){
                        if(listaPojazdow.get(i).idBadania==id){
                            processData.aktualnie_wybrany_pojazd = listaPojazdow.get(i); //sets vehicleConfig
                            ServerConnectionHandler.getInstance().serverConnection.getVehicleByIdBadania(id);
                            ServerConnectionHandler.getInstance().serverConnection.syncData(()->{
                                MobileUtils.getInstance().setTestBeginTime(CorrectedClock.getInstance().getCurrentTime());
                            });
                        }
                    }
                }

                // Negative ids map to generic vehicles with id 0: -1 gives the motocykl label with
                // "M" and "N"; -2 osobowy with "O" and "N"; -3 ciezarowy with "C" and "N"; -4
                // osobowy with "O" and "T"; -5 ciezarowy with "C" and "T". An id of 0 matches none
                // of these branches and leaves the selection unchanged.
                if(id==-1) {setAktualnieWybranyPojazd(0,getResources().getString(R.string.motocykl),"M","N");}
                if(id==-2) {setAktualnieWybranyPojazd(0,getResources().getString(R.string.osobowy),"O","N");}
                if(id==-3) {setAktualnieWybranyPojazd(0,getResources().getString(R.string.ciezarowy),"C","N");}
                if(id==-4) {setAktualnieWybranyPojazd(0,getResources().getString(R.string.osobowy),"O","T");}
                if(id==-5) {setAktualnieWybranyPojazd(0,getResources().getString(R.string.ciezarowy),"C","T");}

                ActivityWithLoginDialog activity = ContextsHandle.getInstance().activity;
                activity.updatePresentsInfo();

                // The dialog is closed before the home screen is switched in. Then the speed test
                // type and both RH lists are reset so nothing carries over from the previous test.
                dfThis.dismiss(); /*zamknij dialog*/

                //SKOK DO HOME
                MobileUtils.getInstance().resetSpeedTestType();
                //czyść listy RHów z poprzedniego
                StateContainer.getInstance().getBadanieOcena().rhRob = new ArrayList<>();
                StateContainer.getInstance().getBadanieOcena().rhPos = new ArrayList<>();
                // The home fragment is shown, its menu entry is highlighted and the logic state is
                // set to HOME, keeping the view, menu and state in step.
                activity.switchConntent(new fragment_home());
                activity.highlightSelectedDev("HOME");
                Logika.getInstance().ustawNowyStan("HOME");

                //demo version: send the plate to the roller device
                if(StateContainer.getInstance().getProcessData().isDemoVersion) {
                    String[] devTypes = {"RHO", "RHC", "RHE", "RHS"};
                    // In demo mode, the current line's device matching one of the four listed
                    // types gives the IP that receives the selected vehicle's plate; the IP is
                    // also kept in demoIp.
                    String remoteIp = LineConfigurationManager.getInstance().currentLineConfiguration.getDeviceByType(devTypes).addressIP;
                    StateContainer.getInstance().getProcessData().demoIp = remoteIp;
                    LauncherCommunication.postDemoPlate(remoteIp, StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.nrRejestracyjny);
                }
            }
            }
        }
    }
}
