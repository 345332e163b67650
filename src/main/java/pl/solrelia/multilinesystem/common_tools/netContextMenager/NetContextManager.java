/*
 * Lazily created, thread-safe singleton that holds one NetContext and forwards the network calls
 * to it. The context is null until setAndroidNetContext or setEmptyNetContext runs, so the
 * forwarding methods need one of them called first.
 */
package pl.solrelia.multilinesystem.common_tools.netContextMenager;

import android.content.Context;

import pl.solrelia.commonTools.interfaces.NetContext;

public class NetContextManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NetContextManager instance;
    private NetContext netContext;

    private NetContextManager() {
        this.netContext = null;
    }

    public NetContext getNetContext() {
        return this.netContext;
    }


    public static NetContextManager getInstance() {
        if (instance == null) {
            synchronized (NetContextManager.class) {
                if (instance == null) {
                    instance = new NetContextManager();
                }
            }
        }
        return instance;
    }


    public void Log_network_info(String TAG) {
        netContext.Log_network_info(TAG);
    }

    public void Wifi_prepare_lollipop() {
        netContext.Wifi_prepare_lollipop();
    }

    public void Bindowanie_do_wysylania_danych_tylko_na_karte_WiFi() {
        netContext.Bindowanie_do_wysylania_danych_tylko_na_karte_WiFi();
    }

    public void setAndroidNetContext(Context context) {
        netContext = new AndroidNetContext(context);
    }

    public void setEmptyNetContext() {
        // An anonymous class with no overrides compiles only if every NetContext method has a
        // default body, and those bodies then run in place of the Android calls.
        netContext = new NetContext() {
        };
    }
}
