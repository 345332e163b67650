/*
 * Implements the network context on Android by reading connectivity state from the system
 * ConnectivityManager and by asking the system for a Wi-Fi network, then binding the whole process
 * to it so later sockets use Wi-Fi. Two of the methods take the manager from the Context given to
 * the constructor. Wifi_prepare_lollipop takes it from the ContextsHandle singleton instead and
 * does nothing when that is unset. Binding happens asynchronously, in a callback, after the method
 * has returned.
 */
package pl.solrelia.multilinesystem.common_tools.netContextMenager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;

import pl.solrelia.commonTools.interfaces.NetContext;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class AndroidNetContext implements NetContext {
    private final Context context;
    public AndroidNetContext(Context context) {
        this.context = context;
    }
    @Override
    public void Log_network_info(String TAG) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as when there is no connection at all, counts as not connected,
        // while a network that is still connecting counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            Log.i(TAG, "Network is Connected.");
        } else {
            Log.i(TAG, "Network is not Connected.");
        }
    }
    @Override
    public void Wifi_prepare_lollipop() {
        ContextsHandle contextsHandle = ContextsHandle.getInstance();
        if( contextsHandle.connectivityManager==null)
            return;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        contextsHandle.connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Clears any earlier binding before binding the new network. The callback then
                // unregisters itself, so it binds only on the first network that becomes
                // available.
                contextsHandle.connectivityManager.bindProcessToNetwork(null);
                contextsHandle.connectivityManager.bindProcessToNetwork(network);
                contextsHandle.connectivityManager.unregisterNetworkCallback(this);
            }
        });
    }
    @Override
    public void Bindowanie_do_wysylania_danych_tylko_na_karte_WiFi() {
        final ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder;
        builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        manager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            public void onAvailable(Network network) {
                // Binds without clearing first, then unregisters so later Wi-Fi changes do not
                // rebind.
                manager.bindProcessToNetwork(network);
                manager.unregisterNetworkCallback(this);
            }
        });
    }
}
