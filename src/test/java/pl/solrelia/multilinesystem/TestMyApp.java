package pl.solrelia.multilinesystem;

import android.preference.PreferenceManager;

/**
 * The real MyApp, with its beacon pointed at this machine before MyApp.onCreate starts it:
 * no run sends to an address off this machine.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("broadcast_ip", "127.0.0.1").commit();
        super.onCreate();
    }
}
