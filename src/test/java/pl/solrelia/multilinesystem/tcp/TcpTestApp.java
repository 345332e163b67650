package pl.solrelia.multilinesystem.tcp;

import android.provider.Settings;

import pl.solrelia.multilinesystem.TestMyApp;

/**
 * TestMyApp (beacon kept on this machine) on a tablet whose ANDROID_ID is "tablet-a", so the
 * station server sees a phone id as it would from a real device (Robolectric's is null).
 */
public class TcpTestApp extends TestMyApp {
    static final String PHONE_ID = "tablet-a";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
        super.onCreate();
    }
}
