/*
 * Tracks one pending device-selection request and settles it once. setParams decides whether a
 * device may be picked, based on server connection, a preference and the communication type, and
 * stores the request in the public fields. When selection is allowed without server confirmation,
 * it calls choiceAccepted at once. Otherwise the request waits until choiceAccepted or
 * choiceNotAccepted is called, or until check() finds it older than 3000 ms. waiting_for_response
 * keeps any second resolution of the same request from doing anything.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.ActivityWithLoginDialog;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class SelectorDev {
    public boolean waiting_for_response = false;
    public long time_request = System.currentTimeMillis();
    public Object tag = null;
    public Fragment fragment = null;
    public String highlight_selected = "";
    public String state_to_set = "";

    /**
     * Uses the device's Type both as the highlight key and as the state to set.
     */
    public void setParams(final Object tag, final Fragment fragment) {
        String stan = ((Device)tag).Type;
        setParams(tag, fragment, stan, stan);
    }

    public void setParams(final Object tag, final Fragment fragment, final String highlight_selected, final String state_to_set) {
        System.out.println("set params");
        final ContextsHandle contexts = ContextsHandle.getInstance();
        System.out.println("1");
        StateContainer.getInstance().repetiteurInfoData.setKomunikat("" , -1);

        String comm_type = ContextsHandle.getInstance().pref.getString("server_communication_type", ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp));
        System.out.println("2");

        boolean can_select_without_server_connection = false;

        // When the server is disconnected, selection goes on only if the
        // "can_select_dev_when_server_off" preference is set or the communication type is OTC;
        // such a request is then accepted without waiting for a reply.
        if(!ServerConnectionHandler.getInstance().isServerConnected()) {
            System.out.println("3");
            if(!contexts.pref.getBoolean("can_select_dev_when_server_off", false) && ! comm_type.equals(ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_otc))) {
                waiting_for_response = false;
                Toast.makeText(contexts.appCompatActivity, "No connection to server.", Toast.LENGTH_SHORT).show();
                return;
            }
            can_select_without_server_connection = true;
        }

        System.out.println("4");

        Device selDev = (Device)tag;
        String stan = selDev.Type;
        // A busy device is ignored silently, and waiting_for_response is left as it was.
        if(ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy(stan)) {
            return;
        }

        System.out.println("5");

        ServerConnectionHandler.getInstance().setConnType(comm_type);
        // Only the REST communication type sends takeDevice before the request is recorded.
        if(comm_type.equals(ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_rest)))
            ServerConnectionHandler.getInstance().serverConnection.takeDevice(selDev.Type);

        System.out.println("6");

        waiting_for_response = true;
        time_request = System.currentTimeMillis();
        this.tag = tag;
        this.fragment = fragment;
        this.highlight_selected = highlight_selected;
        this.state_to_set = state_to_set;

        // Accepted at once when offline selection was allowed or the distribution is Standalone;
        // the OTC type always counts as accepted.
        boolean accepted = (can_select_without_server_connection || (MobileUtils.getInstance().getDistName().equals(DistName.Standalone)));

        if(comm_type.equals(ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_otc))) {
            accepted = true;
        }

        if(accepted) {
            choiceAccepted();
        }
    }

    public void choiceAccepted() {
        System.out.println("choice accepted");
        final ContextsHandle contexts = ContextsHandle.getInstance();
        // A request already settled or timed out is ignored, so late replies do nothing.
        if(!waiting_for_response) {
            return;
        }
        waiting_for_response = false;

        final SelectorDev this_dev = this;

        final ProcessData processData = StateContainer.getInstance().getProcessData();

        // The view changes run on the UI thread, and busy is checked again there because the
        // device may have become busy since setParams.
        contexts.appCompatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityWithLoginDialog activity = ContextsHandle.getInstance().activity;

                if(ServerConnectionHandler.getInstance().serverConnection.isDeviceBusy(((Device)this_dev.tag).Type)) {
                    return;
                }

                processData.curr_device = (Device)this_dev.tag;

                activity.switchConntent(this_dev.fragment);

                activity.highlightSelectedDev(this_dev.highlight_selected);
                Logika.getInstance().ustawNowyStan(this_dev.state_to_set);
            }
        });
        return;
    }

    public void choiceNotAccepted() {
        if(!waiting_for_response) {
            return;
        }
        waiting_for_response = false;
        try {
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity.getApplicationContext(), "You can't select this device now.", Toast.LENGTH_SHORT).show();

        } catch(Exception e) {System.out.println(e.getMessage());}
    }

    /**
     * The timeout only fires when this method is called; a request made at time t is dropped on
     * the first call after t plus 3000 ms.
     */
    public void check() {
        if(!waiting_for_response) {
            return;
        }
        // check response timeout
        if(time_request + 3000 < System.currentTimeMillis()) {
            waiting_for_response = false;
            Toast.makeText(ContextsHandle.getInstance().appCompatActivity.getApplicationContext(), "No response from server.", Toast.LENGTH_SHORT).show();
        }
    }
}
