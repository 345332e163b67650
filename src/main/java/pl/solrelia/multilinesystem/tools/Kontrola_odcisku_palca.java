/*
 * Shows a biometric prompt and records the outcome, together with device identity details, in the
 * static KartaPojazdu.fingerPrint record. The caller constructs it with a Context, may attach an
 * OdciskPalcaEvent through setUpdateEvents, and then calls showScan_prompt, which passes this
 * object as the callback. A success stores confirmed = true. A failure or error stores false. Each
 * stored outcome goes through Dodanie_info_do_kart_pojazdu, which fills in the device fields and
 * then notifies the listener. On the third failed attempt the activity stack is finished instead
 * of recording anything.
 */
package pl.solrelia.multilinesystem.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.DialogLogin;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.tools.Biometria.BiometricCallback;
import pl.solrelia.multilinesystem.tools.Biometria.BiometricManager;

public class Kontrola_odcisku_palca implements BiometricCallback {
    /**
     * Optional; when it is null, outcomes are still written to the record but nobody is notified.
     */
    OdciskPalcaEvent _odcisk_event = null;
    /**
     * Counts failed attempts over the life of this object and is never reset, not even by a
     * success.
     */
    int counter = 0;
    Context context;


    /**
     * Returns this so it can be chained after the constructor and setUpdateEvents.
     */
    public Kontrola_odcisku_palca showScan_prompt() {
        new BiometricManager.BiometricBuilder(context)
                .setTitle(context.getString(R.string.fingerprint_dialog_title))
                .setSubtitle("")
                .setDescription("")
                .setNegativeButtonText(context.getString(R.string.fingerprint_dialog_cancel))
                .build()
                .authenticate(this);
        return this;
    }



    public Kontrola_odcisku_palca(Context context) {
        this.context = context;
    }

    public Kontrola_odcisku_palca setUpdateEvents(OdciskPalcaEvent odcisk_event) {
        _odcisk_event = odcisk_event;
        return this;
    }

    @Override
    public void onSdkVersionNotSupported() {
        Log.i("Kotrola_finger_pr",context.getString(R.string.biometric_error_sdk_not_supported));
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        Log.i("Kotrola_finger_pr",context.getString(R.string.biometric_error_hardware_not_supported));
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Log.i("Kotrola_finger_pr", context.getString(R.string.biometric_error_fingerprint_not_available));
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Log.i("Kotrola_finger_pr",context.getString(R.string.biometric_error_permission_not_granted));
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Log.i("Kotrola_finger_pr",error);
    }

    /**
     * The third failure casts context to Activity, so that path requires an Activity context.
     * Failures one and two record false and notify the listener; the third only finishes the
     * activities.
     */
    @Override
    public void onAuthenticationFailed() {
        Log.i("Kotrola_finger_pr",context.getString(R.string.biometric_failure));
        counter++;
        KartaPojazdu.fingerPrint.confirmed = false;
        if (counter == 3) {
            ((Activity) context).finishAffinity();
        } else {
            Dodanie_info_do_kart_pojazdu();
        }
    }

    @Override
    public void onAuthenticationCancelled() {
        Log.i("Kotrola_finger_pr",context.getString(R.string.biometric_cancelled));
    }

    @Override
    public void onAuthenticationSuccessful() {
        Log.i("Kotrola_finger_pr",context.getString(R.string.biometric_success));
        KartaPojazdu.fingerPrint.confirmed = true;
        Dodanie_info_do_kart_pojazdu();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(context, helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Toast.makeText(context, errString, Toast.LENGTH_LONG).show();
        // An error ends the prompt; the listener set here is notified with confirmed set to
        // false.
        if (counter != 3) {
            // Skipped once the counter has reached 3, because finishAffinity has already been
            // called for that case.
            KartaPojazdu.fingerPrint.confirmed = false;
            Dodanie_info_do_kart_pojazdu();
        }
    }

    //Funkcja pozwala odczytać syriale
    String getDevice_serial(){
        // Reads system properties by reflection, trying the keys in the order shown and moving to
        // the next key only while the result is empty, with Build.SERIAL as the last fallback. It
        // returns null when every source is empty or when any reflective step throws.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String serial = (String) get.invoke(c, "gsm.sn1");
            if (serial.equals(""))
                serial = (String) get.invoke(c, "ril.serialnumber");
            if (serial.equals(""))
                serial = (String) get.invoke(c, "ro.serialno");
            if (serial.equals(""))
                serial = (String) get.invoke(c, "sys.serialnumber");
            if (serial.equals(""))
                serial = Build.SERIAL;
            return serial.equals("") ? null : serial;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * deviceUnical joins the build fingerprint and the serial with ';'. A null serial appears as
     * the text "null", as in "<fingerprint>;null". The listener is called last so that it sees the
     * fields already filled.
     */
    void Dodanie_info_do_kart_pojazdu(){
        KartaPojazdu.fingerPrint.deviceName = Build.DEVICE;
        KartaPojazdu.fingerPrint.deviceSn = getDevice_serial();

        KartaPojazdu.fingerPrint.deviceBoard = Build.BOARD;
        KartaPojazdu.fingerPrint.deviceBrand = Build.BRAND;
        KartaPojazdu.fingerPrint.deviceIdData = Build.FINGERPRINT;

        KartaPojazdu.fingerPrint.deviceManufacturer = Build.MANUFACTURER;
        KartaPojazdu.fingerPrint.deviceProduct = Build.PRODUCT;
        KartaPojazdu.fingerPrint.deviceUnical = KartaPojazdu.fingerPrint.deviceIdData+";"+KartaPojazdu.fingerPrint.deviceSn;

        if(_odcisk_event != null){
            _odcisk_event.Change_state();
        }
    }
}
