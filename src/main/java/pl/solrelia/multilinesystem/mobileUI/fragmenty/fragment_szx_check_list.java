/*
 * Shows the current line's checklist as collapsible groups of items, mirrors it to the repetytor
 * display and sends it to the server on save. onCreateView builds the rows with Update_list and
 * then starts two loops on one Handler. One loop runs every 100 ms and sends the grouped list to
 * the repetytor. The other, tick_handler, runs every 200 ms: it marks the photographed item and
 * shows the server's verdict after a save. Both sending paths read item results from the icons
 * stored in ChecklistManager's lista_kontrolna. onDestroyView and onDetach clear the Handler
 * queue, which ends both loops.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.configurationData.ChecklistPozycja;
import pl.solrelia.mcv.inspection.Assessment;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.multilinesystem.Pomocnicze;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_tools.Repetytor_IP;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.controls.View_Grupa_szx;
import pl.solrelia.multilinesystem.controls.View_Pozycja_szx;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_szx_check_list extends Fragment implements View.OnClickListener {

    /**
     * Inflated root, set in onCreateView. Update_list and Server_response_OK take their Context
     * and resources from it, so they need onCreateView to have run.
     */
    View view;

    /**
     * Only tick_handler reads this flag. The repetytor loop does not check it.
     */
    boolean stop = false;
    private Handler handler = new Handler();

    LinearLayout ll_layout;
    /**
     * Holds the item views built by the last Update_list, and no group views. tick_handler
     * searches this list by checklist id.
     */
    List<View_Pozycja_szx> pozycje = new ArrayList<>();

    long ostatnie_przeslanie_na_repetytor = System.currentTimeMillis();

    /** Set by bt_save; the tick then shows the server's verdict once it arrives. */
    boolean czekanie_na_ocene = false;

    /**
     * Runs on the Handler's thread. It therefore touches item views and state on the same thread
     * as the repetytor loop and never at the same moment.
     */
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run()
        {
            if( stop == true) return;

            //sprawdzenie czy było zrobione zdjęcie
            if( MobileUtils.getInstance().getPhotoTaken() )
            {
                // The photo flag is cleared only in onCreateView. While it stays true, every tick
                // sets the same item's icons again.
                for(View_Pozycja_szx pozycja_szx : pozycje)
                {
                    // Only the first item whose id matches is marked, because of the break.
                    if( pozycja_szx.pozycja_obj.id == MobileUtils.getInstance().getChecklistId() )
                    {
                        pozycja_szx.setCameraIconReady();
                        // A photo marks the item as failed. Send_to_repetytor then reports it as
                        // "false".
                        pozycja_szx.setIkona(R.drawable.icon_bad);
                        break;
                    }
                }
            }

            // The server's verdict on the list sent by bt_save (OCENA=SZX) is shown as PASS or
            // FAIL in the message area, as the measurements show theirs.
            Assessment szx = StateContainer.getInstance().getBadanieOcena().szx;
            if (czekanie_na_ocene && szx.isPresent)
            {
                // Cleared before the verdict is shown, so each save produces one PASS or FAIL
                // message.
                czekanie_na_ocene = false;
                if (szx.value)
                    StateContainer.getInstance().repetiteurInfoData.setKomunikat("PASS", Constants.GREEN);
                else
                    StateContainer.getInstance().repetiteurInfoData.setKomunikat("FAIL", Constants.RED);
            }

            // Reschedules itself. The loop ends only through the stop flag or when onDestroyView
            // or onDetach removes the callbacks.
            handler.postDelayed(tick_handler, 200);
        }
    };

    public fragment_szx_check_list() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_szx_check_list, container, false);

        view.findViewById(R.id.bt_save).setOnClickListener(this);

        // Update_list adds rows to this container, so it must be set before the call below.
        ll_layout =  view.findViewById(R.id.ll_lista);

        //resetuj stan flagi pomocniczej
        MobileUtils.getInstance().setPhotoTaken(false);

        // Runs after view and ll_layout are set, because it inflates rows with view's Context into
        // ll_layout.
        Update_list();

        StateContainer.getInstance().repetiteurInfoData.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.lista_kontrolna), -1);

        // cykliczne przesyłanie listy na repetytor
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                Send_to_repetytor();
                // This loop has no stop check. Only removeCallbacksAndMessages in onDestroyView or
                // onDetach ends it.
                handler.postDelayed(this, 100);
            }
        }, 100);

        //obsługa ikon
        handler.postDelayed(tick_handler, 200);

        return view;
    }


    @Override
    public void onDestroyView() {
        // onCreateView starts both loops again when the view is recreated.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        stop = true;
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Shows the confirmation dialog through the Handler, so the dialog is built on the Handler's
     * thread even when a caller on another thread reports success. A dialog still queued is
     * dropped if onDestroyView clears the queue first.
     */
    public void Server_response_OK()
    {
        handler.post(new Runnable() {
            @Override public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                class click_ok implements DialogInterface.OnClickListener
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        return;
                    }
                }

                builder.setMessage(fragment_szx_check_list.this.view.getResources().getString(R.string.szx_data_saved_ok))
                        .setPositiveButton(R.string.ok, new click_ok())
                        .setTitle(R.string.szx_ok)
                        .setIcon(R.drawable.icon_good);

                builder.show();
            }
        });
    }

    /**
     * Loads the checklist for the current line into ChecklistManager and rebuilds all rows. Each
     * visible entry whose opis starts with '#' becomes a group. Each later visible entry is added
     * to the most recent group, or straight to ll_layout if no group has come yet. Example:
     * "#ABOVE CARRIAGE", "Lights", "#MC", "Horn" gives two groups, each holding one item. Every
     * opis must be non-empty, because charAt(0) is read.
     */
    public void Update_list()
    {
        ContextsHandle contextsHandle = ContextsHandle.getInstance();

        //pobranie checklisty do checkboksow
        ChecklistManager.getInstance().setChecklistByLineName(LineConfigurationManager.getInstance().currentLineConfiguration.idLine);

        //sprawdzenie czy lista kontrolna jest pusta
        if(ChecklistManager.getInstance().lista_kontrolna.isEmpty())
        {
            //brak listy kontrolnej na serwerze
            if( MobileUtils.getInstance().getDistName().equals(DistName.Standalone) == false )
            {
                {
                    // The warning is queued only when the server returned no checklist and the
                    // distribution is not Standalone.
                    Pomocnicze.getInstance().lista_komunikatow_warning.add(ServerConnectionHandler.getInstance().problemZNazwaLinii);
                }
            }
        }

        // przelacznik defaultowego zatwierdzenia listy kontrolnej
        if(contextsHandle.pref.getBoolean("checklist_default_pass_all", false) == true)
        {
            //sprawdzam czy na liscie sa pozycje juz ocenione (ikona inna niz pytajnik)
            boolean ukryta_pozycja_do_przewijania = false;
            // Pass-all is applied only if no visible non-group item already has a result other
            // than icon_help. This keeps answers given earlier from being overwritten.
            for (int i = 0; i < ChecklistManager.getInstance().lista_kontrolna.size(); i++)
            {
                ChecklistPozycja pozycja =  ChecklistManager.getInstance().lista_kontrolna.get(i);
                if( pozycja.ikona != R.drawable.icon_help
						&&  pozycja.widoczny == true
						&&  pozycja.grupa == false
						&&  pozycja.opis.charAt(0) != '#')
                {
                    ukryta_pozycja_do_przewijania = true;
                    break;
                }
            }
            if( ukryta_pozycja_do_przewijania == false )
            {
                //brak ocenionych pozycji, zatwierdzamy je defaultowo (podmiana ikony)
                for (int i = 0; i < ChecklistManager.getInstance().lista_kontrolna.size(); i++)
                {
                    // Sets the icon on every entry, including hidden entries and group headers.
                    ChecklistManager.getInstance().lista_kontrolna.get(i).ikona = R.drawable.icon_good;
                }
            }
        }


        //wyczyszczenie listy pozycji w interfejsie
        ll_layout.removeAllViews();
        // Clears the item list together with the layout, so tick_handler never changes views that
        // are no longer shown.
        pozycje.clear();

        View_Grupa_szx _last_group = null;

        for (int i = 0; i < ChecklistManager.getInstance().lista_kontrolna.size(); i++)
        {
            ChecklistPozycja pozycja =  ChecklistManager.getInstance().lista_kontrolna.get(i);

            if(pozycja.widoczny == false) continue;

            if( pozycja.opis.charAt(0) == '#')
            {
                View_Grupa_szx view_grupa_szx = new View_Grupa_szx(view.getContext());
                view_grupa_szx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // i indexes the full list, hidden entries included, so each view keeps its entry's
                // real position.
                view_grupa_szx.setIndexPozycji(i);
                view_grupa_szx.setPozycjaObj(pozycja);

                view_grupa_szx.zwin_liste();
                ll_layout.addView(view_grupa_szx);

                // Send_to_repetytor uses this flag to recognise headers. A hidden '#' entry is
                // skipped above and never gets the flag, so it is sent as an ordinary item.
                pozycja.grupa = true;
                _last_group = view_grupa_szx;
            }
            else
            {
                View_Pozycja_szx view_pozycja_szx = new View_Pozycja_szx(view.getContext());

                //referencja do listy obiektow pozycji
                pozycje.add(view_pozycja_szx);
                //konfiguracja obiektu kontrolnego

                view_pozycja_szx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                view_pozycja_szx.setIndexPozycji(i);
                view_pozycja_szx.setPozycja_obj(pozycja);

                if(_last_group != null)
                {
                    _last_group.add_element(view_pozycja_szx);
                }
                else
                {
                    ll_layout.addView(view_pozycja_szx);
                }

            }
        }
    }


    /**
     * Returns without sending anything if no vehicle is selected.
     */
    void Wysylka_wynikow_na_serwer() {
        ProcessData tp = StateContainer.getInstance().getProcessData();

        if (tp.aktualnie_wybrany_pojazd == null) return;

        // A verdict from an earlier save must not be shown for this one.
        StateContainer.getInstance().getBadanieOcena().szx.isPresent = false;
        // Set only after the stale verdict is cleared, so tick_handler waits for the answer to
        // this save.
        czekanie_na_ocene = true;
        // Sends the whole lista_kontrolna, including hidden entries and group headers, under the
        // selected inspection's idBadania.
        ServerConnectionHandler.getInstance().serverConnection.sendResultChecklist(tp.aktualnie_wybrany_pojazd.idBadania, ChecklistManager.getInstance().lista_kontrolna);
    }

    /**
     * Rebuilds the four fixed groups on every call and sends them. Headers change the target group
     * only when their opis is exactly one of the four names. Items under any other header go to
     * the group chosen before it, and items before the first matching header are not sent.
     * Example: "#ABOVE CARRIAGE", "A", "#EXTRA", "B" puts both A and B under ABOVE CARRIAGE.
     */
    void Send_to_repetytor()
    {
        RepetiteurInfoData rid = StateContainer.getInstance().repetiteurInfoData;
        //nie wysyłaj jeśli brak repetytora
        Repetytor_IP repetytor1 = ContextsHandle.getInstance().getRepetytor(rid);
        // With no repetytor this call returns, and the loop tries again after 100 ms.
        if( repetytor1 == null) return;

        //wygenerowanie zawartości na potrzeby repetytora
        Repetytor_IP.Checklist checklist = repetytor1.new Checklist();

        checklist.above.group_name = "ABOVE CARRIAGE";
        checklist.under.group_name = "UNDER CARRIAGE";
        checklist.others.group_name = "OTHERS";
        checklist.mc.group_name = "MC";

        //analiza listy pozycji

        //Zmienne pomocnicze
        boolean copy_above = false;
        boolean copy_under = false;
        boolean copy_others = false;
        boolean copy_mc = false;

        int size = ChecklistManager.getInstance().lista_kontrolna.size();

        for (int i = 0; i < size; i++)
        {
            if(ChecklistManager.getInstance().lista_kontrolna.get(i).grupa == true)
            {
                if(ChecklistManager.getInstance().lista_kontrolna.get(i).opis.equals("#ABOVE CARRIAGE"))
                {
                    copy_above = true;
                    copy_under = false;
                    copy_others = false;
                    copy_mc = false;
                }
                else if(ChecklistManager.getInstance().lista_kontrolna.get(i).opis.equals("#UNDER CARRIAGE"))
                {
                    copy_above = false;
                    copy_under = true;
                    copy_others = false;
                    copy_mc = false;
                }
                else if(ChecklistManager.getInstance().lista_kontrolna.get(i).opis.equals("#OTHERS"))
                {
                    copy_above = false;
                    copy_under = false;
                    copy_others = true;
                    copy_mc = false;
                }
                else if(ChecklistManager.getInstance().lista_kontrolna.get(i).opis.equals("#MC"))
                {
                    copy_above = false;
                    copy_under = false;
                    copy_others = false;
                    copy_mc = true;
                }
            }
            else
            {

                // Any icon other than icon_good or icon_bad, including icon_help, is sent as
                // "unknown".
                String result = "unknown";

                if(ChecklistManager.getInstance().lista_kontrolna.get(i).ikona == R.drawable.icon_good)
                {
                    result = "true";
                }
                else if(ChecklistManager.getInstance().lista_kontrolna.get(i).ikona == R.drawable.icon_bad)
                {
                    result = "false";
                }

                Repetytor_IP.Pozycja pozycja = new Repetytor_IP.Pozycja();
                pozycja.description = ChecklistManager.getInstance().lista_kontrolna.get(i).opis;
                pozycja.result = result;

                //add to proper list
                if(copy_above)
                {
                    checklist.above.list.add(pozycja);
                }
                else if(copy_under)
                {
                    checklist.under.list.add(pozycja);
                }
                else if(copy_others)
                {
                    checklist.others.list.add(pozycja);
                }
                else if(copy_mc)
                {
                    checklist.mc.list.add(pozycja);
                }
            }
        }

        repetytor1.Send(checklist);
    }

    @Override
    public void onClick(View view) {
        // Only bt_save is given this listener, in onCreateView.
        switch (view.getId()) {
            case R.id.bt_save:
                Wysylka_wynikow_na_serwer();
                break;
        }
    }
}
