/*
 * Builds the app's settings screen from the preferences XML and wires each entry to what it does:
 * summaries, buttons that open other activities, server file downloads, login and logout, and
 * Samba credential updates. Choosing a communication type shows or hides the OTC-only screens,
 * stores the choice and then calls setDriver. The OTC LAN configuration, the calibration screen
 * and the incoming-data debug toggle sit behind a numeric password dialog, which hands the typed
 * text to a callback only when OK is pressed. Nested preference screens open as new instances of
 * this fragment, rooted at the screen's key, inside a full-screen container, and they receive the
 * same switchToHome callback.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import java.time.LocalDateTime;

import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.communication.Standalone;
import pl.solrelia.multilinesystem.communication.TcpConnection;
import pl.solrelia.multilinesystem.mobileUI.DevFinderActivity;
import pl.solrelia.multilinesystem.mobileUI.EditFileActivity;
import pl.solrelia.multilinesystem.mobileUI.LineConfigurationActivity;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.mobileUI.OtclanCalibrationActivity;
import pl.solrelia.multilinesystem.mobileUI.OtclanConfigurationActivity;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.SambaData;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_preferences extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /**
     * Preference manager storage, assigned in onCreatePreferences; onResume and onPause register
     * and unregister this fragment on it, so both need onCreatePreferences to have run first.
     */
    private SharedPreferences sp;
    /**
     * Navigation callback supplied through setSwichToHome; every use is null-checked, so when it
     * is unset the login and logout clicks skip the navigation step.
     */
    private Runnable switchToHome;
    /**
     * Entry that opens LineConfigurationActivity; like the Samba and OTC LAN screens below, it is
     * visible only while the communication type equals comm_otc.
     */
    PreferenceScreen lineConfigScreen;

    PreferenceScreen otcLanScreen;

    PreferenceScreen otcLanCalib;
    PreferenceScreen sambaUserData;
    /**
     * Debug toggle that gets password protection in setupDebugDataIn, and only while OTC
     * communication is selected.
     */
    CheckBoxPreference debugDataIn;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // With a null rootKey the whole tree is inflated; a key passed in by
        // onPreferenceStartScreen inflates only that sub-screen, so finds for entries outside it
        // return null.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        lineConfigScreen = findPreference("screenConfig");
        otcLanScreen = findPreference("otclanConfig");
        otcLanCalib = findPreference("otclanCalib");
        debugDataIn=findPreference("debug_incoming_data");
        sambaUserData=findPreference("samba_user_data");
        ContextsHandle contextsHandle = ContextsHandle.getInstance();
        ProcessData processData = StateContainer.getInstance().getProcessData();

        // The same storage the preference widgets persist into, so the listener registered here
        // sees every widget edit.
        sp = getPreferenceManager().getSharedPreferences();
        sp.registerOnSharedPreferenceChangeListener(this);
        // Static summaries fall back to an empty string when the package info or the storage
        // directory has not been set.
        setupPreferenceSummary("wersja_aplikacji", contextsHandle.pInfo != null ? contextsHandle.pInfo.versionName : "");
        setupPreferenceSummary("sciezka_do_katalogu_przechowywania", contextsHandle.Files_dir != null ? contextsHandle.Files_dir.getPath() : "");
        setupEditTextSummary("server_ip");
        setupEditTextSummary("smb_username");
        setupMaskedEditTextSummary("smb_password");
        setupEditTextSummary("sciezka_do_katalogu_przechowywania");
        setupEditTextSummary("http_server_lokalizacji_ustawien");
        setupEditTextSummary("rh_czas_zalaczenia_drugiej_rolki");
        setupListPreferenceSummary("selected_language");
        setupServerButtons();
        setupDeviceMonitor();
        setupEditMlsSettings();
        setupsSreenConfigSettings();
        setupsOtclanSettings(getContext());
        setupsOtclanCelibration(getContext());
        setupUserButton(processData, contextsHandle);
        setupDebugDataIn();

        ListPreference preference = findPreference("server_communication_type");
        if (preference != null) {
            String preferenceValue = preference.getValue();
            // Sets the starting visibility from the stored value, so the OTC screens already match
            // before the user changes anything.
            if (preferenceValue != null && preferenceValue.equals(getString(R.string.comm_otc))) {
                lineConfigScreen.setVisible(true);
                sambaUserData.setVisible(true);
                if(otcLanScreen!=null)
                    otcLanScreen.setVisible(true);
                if(otcLanCalib!=null)
                    otcLanCalib.setVisible(true);
            } else {
                lineConfigScreen.setVisible(false);
                sambaUserData.setVisible(false);
                if(otcLanScreen!=null)
                    otcLanScreen.setVisible(false);
                if(otcLanCalib!=null)
                    otcLanCalib.setVisible(false);
            }
            // Runs before the new value is saved; for example, picking comm_sa installs a
            // Standalone connection and then hides the OTC screens, because the value is not
            // comm_otc.
            preference.setOnPreferenceChangeListener((preferenc, newValue) -> {
                String opc = (String) newValue;
                if (opc.equals(getString(R.string.comm_sa))) {
                    MobileUtils.getInstance().setDistName(DistName.Standalone.toString());
                    ServerConnectionHandler.getInstance().setServerConnection(new Standalone());
                }

                if (opc.equals(getString(R.string.comm_otc))) {
                    lineConfigScreen.setVisible(true);
                    sambaUserData.setVisible(true);
                    if(otcLanScreen!=null)
                        otcLanScreen.setVisible(true);
                    if(otcLanCalib!=null)
                        otcLanCalib.setVisible(true);
                } else {
                    lineConfigScreen.setVisible(false);
                    sambaUserData.setVisible(false);
                    if(otcLanScreen!=null)
                        otcLanScreen.setVisible(false);
                    if(otcLanCalib!=null)
                        otcLanCalib.setVisible(false);
                }
                // commit writes synchronously, so the new type is already stored when setDriver
                // runs; returning true also lets the widget persist the same value.
                sp.edit().putString("server_communication_type", opc).commit();
                StateContainer.getInstance().setDriver();
                return true;
            });
        }
        EditTextPreference smbUsernamePref = findPreference("smb_username");
        EditTextPreference smbPasswordPref = findPreference("smb_password");

        // One listener serves both fields and tells them apart by key, pushing the new text into
        // SambaData before it is persisted.
        Preference.OnPreferenceChangeListener smbCredentialChangeListener = (pref, newValue) -> {
            String newCredentialValue = (String) newValue;

            // Przekaż nowe wartości do SambaData
            if (pref.getKey().equals("smb_username")) {
                SambaData.getInstance().setUsername(newCredentialValue);
            } else if (pref.getKey().equals("smb_password")) {
                SambaData.getInstance().setPassword(newCredentialValue);
            }

            return true; // Zatwierdź zmianę
        };

        // Przypisz listener do obu pól
        if (smbUsernamePref != null) {
            smbUsernamePref.setOnPreferenceChangeListener(smbCredentialChangeListener);
        }
        if (smbPasswordPref != null) {
            smbPasswordPref.setOnPreferenceChangeListener(smbCredentialChangeListener);
        }
    }

    private void setupDebugDataIn() {

        // Reads the shared preferences held by ContextsHandle, with comm_tcp as the default; for
        // any type other than OTC the toggle keeps its plain, unguarded behaviour.
        if(ContextsHandle.getInstance().pref.getString("server_communication_type", ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp)).equals(ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_otc))==false)return;
        if (debugDataIn == null) return;

        debugDataIn.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enable = (Boolean) newValue;
            TwoStatePreference switchPref = (TwoStatePreference) preference;
            // Only the switch from unchecked to checked needs the password; turning it off goes
            // through directly.
            if (!switchPref.isChecked() && enable) {
                showPasswordDialog(requireContext(), password -> {
                    if (isPasswordValid(password)) {
                        switchPref.setChecked(true);
                    }
                });
                // Returning false rejects the click, so the box stays off until the dialog
                // callback calls setChecked(true), which persists it; a wrong password leaves it
                // off and shows no message.
                return false;
            }
            return true;
        });
    }

    private void setupPreferenceSummary(String key, String summary) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setSummary(summary);
        }
    }

    private void setupEditTextSummary(String key) {
        EditTextPreference preference = findPreference(key);
        if (preference != null) {
            preference.setSummaryProvider(pref -> {
                // The provider re-runs on each refresh, so the summary follows the stored text and
                // shows empty when nothing is stored.
                String text = ((EditTextPreference) pref).getText();
                return text == null ? "" : text;
            });
        }
    }

    private void setupMaskedEditTextSummary(String key) {
        EditTextPreference preference = findPreference(key);
        if (preference != null) {
            preference.setSummaryProvider(pref -> {
                String text = ((EditTextPreference) pref).getText();
                // Any non-empty value shows as eight asterisks whatever its length, so the real
                // password never appears in the summary.
                return text == null || text.isEmpty() ? "" : "********";
            });
        }
    }

    private void setupListPreferenceSummary(String key) {
        ListPreference preference = findPreference(key);
        if (preference != null) {
            preference.setSummaryProvider(pref -> {
                // Shows the human-readable entry label instead of the stored value, or an empty
                // string if the value matches no entry.
                CharSequence entry = ((ListPreference) pref).getEntry();
                return entry != null ? entry.toString() : "";
            });
        }
    }

    private void setupServerButtons() {
        Preference download = findPreference("glowny_server_lokalizacji_ustawien_download_mls_settings");
        if (download != null) {
            download.setOnPreferenceClickListener(preference -> {
                // Goes through whichever connection ServerConnectionHandler currently holds, so
                // the result depends on the selected communication type.
                ServerConnectionHandler.getInstance().serverConnection.getLinieConfigFile(true);
                return true;
            });
        }
        Preference downloadCheken = findPreference("glowny_server_lokalizacji_ustawien_download_mls_chacklist");
        if(downloadCheken != null){
            downloadCheken.setOnPreferenceClickListener(preference -> {
                ServerConnectionHandler.getInstance().serverConnection.getChecklist(true);
                return true;
            });
        }
    }

    private void setupDeviceMonitor() {
        Preference deviceMonitor = findPreference("device_network_monitor");
        if (deviceMonitor != null) {
            deviceMonitor.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), DevFinderActivity.class);
                startActivity(intent);
                return true;
            });
        }
    }

    private void setupEditMlsSettings() {
        Preference editMls = findPreference("edit_mls_settings");
        if (editMls != null) {
            editMls.setOnPreferenceClickListener(preference -> {
                // The path is built from the storage directory and passed to EditFileActivity
                // through the file_dir extra.
                String filePath = ContextsHandle.getInstance().Files_dir + "/mls_settings.xml";
                Intent intent = new Intent(getActivity(), EditFileActivity.class);
                intent.putExtra("file_dir", filePath);
                startActivity(intent);
                return true;
            });
        }
    }
    private void setupsSreenConfigSettings(){
        Preference lineConfig = findPreference("screenConfig");
        if(lineConfig!=null){
            lineConfig.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), LineConfigurationActivity.class);
                startActivity(intent);
                return true;
            });
        }
    }

    private void setupsOtclanSettings(Context context){
        Preference lineConfig = findPreference("otclanConfig");
        if(lineConfig!=null){
            lineConfig.setOnPreferenceClickListener(preference -> {

                // The activity starts only after a correct password; a wrong one shows a short
                // toast, and returning true marks the click as handled even while the dialog is
                // still open.
                showPasswordDialog(context, password -> {
                    if (isPasswordValid(password)) {
                        Intent intent = new Intent(getActivity(), OtclanConfigurationActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            });
        }
    }

    private void setupsOtclanCelibration(Context context) {
        Preference lineConfig = findPreference("otclanCalib");
        if (lineConfig != null) {
            lineConfig.setOnPreferenceClickListener(preference -> {
                // The serial check comes before the password, so a failing check shows a long
                // toast and never opens the dialog.
                if (!MobileUtils.getInstance().checkSerialSpt1000()) {
                    Toast.makeText(context, getString(R.string.otclan_serial_incorrect), Toast.LENGTH_LONG).show();
                    return true;
                }
                showPasswordDialog(context, password -> {
                    if (isPasswordValid(password)) {
                        Intent intent = new Intent(getActivity(), OtclanCalibrationActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            });
        }
    }

    // Service password derived from a fixed prefix and the current year
    private boolean isPasswordValid(String password) {
        String hash = "examplevendor" + LocalDateTime.now().getYear();
        // The expected code is the decimal string of the hash remainder modulo one billion, so it
        // follows the device clock's year and can lie anywhere from -999999999 to 999999999.
        int password_rue = hash.hashCode() % 1000000000;
        return Integer.toString(password_rue).equals(password);
    }

    private void showPasswordDialog(Context context, PasswordCallback callback) {
        EditText passwordInput =new EditText(context) ;
        // Numeric password input with masked characters, so only digits can be typed.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px of padding on the
        // left, top and right.
        int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(context);
        container.setPadding(margin, margin, margin, 0);
        container.addView(passwordInput);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.enter_the_password)
                .setView(container)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The text is read when OK is pressed, not when the dialog opens; Cancel only
                    // dismisses, so the callback never runs on cancel.
                    String password = passwordInput.getText().toString();
                    callback.onPasswordEntered(password);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener((dialog)->{

                });
        alertDialog.show();
    }

    private void setupUserButton(ProcessData data, ContextsHandle contextsHandle) {
        Preference userButton = findPreference("button_loged_user");
        if (userButton == null) return;

        // Title and summary reflect the login state at the time this fragment is built; nothing in
        // the click handler updates them.
        if (data.loged_user.isLogin) {
            userButton.setTitle(R.string.log_out);
            // The summary puts the login on the first line and the first and last names on the
            // second, separated by CRLF.
            userButton.setSummary(String.format("%s\r\n%s %s", data.loged_user.login, data.loged_user.firstName, data.loged_user.lastName));
        } else {
            userButton.setTitle(R.string.not_login);
            userButton.setSummary("");
        }

        userButton.setOnPreferenceClickListener(preference -> {
            handleUserButtonClick(data, contextsHandle);
            return true;
        });
    }

    private void handleUserButtonClick(ProcessData data, ContextsHandle contextsHandle) {
        if (data.loged_user.isLogin) {
            // Logout order: tell the server, clear the stored login token synchronously, mark the
            // user logged out, then tear down the transport according to the stored communication
            // type (default comm_tcp).
            ServerConnectionHandler.getInstance().serverConnection.logoutUser(data.loged_user.login);
            contextsHandle.pref.edit().putString("login_token", "").commit();
            MobileUtils.getInstance().setLoged(false);
            String server_comunication = contextsHandle.pref.getString("server_communication_type", getString(R.string.comm_tcp));
            if (server_comunication.equals(getString(R.string.comm_tcp))) {
                // Only the TCP transport holds a socket that is closed here.
                TcpConnection.getInstance().tcpConnect.Disconect_socket();
            }
            if (switchToHome != null) {
                switchToHome.run();
            }
            // The current device is cleared after navigation, so nothing selected under the old
            // login stays in the process data.
            data.curr_device = null;
            if (server_comunication.equals(getString(R.string.comm_rest))) {
                // Under REST the login dialog is shown again right away.
                ServerConnectionHandler.getInstance().getLoginDialogShower().run();
            }
        } else {
            // When nobody is logged in, a click only navigates home if a server connection exists;
            // otherwise an error dialog appears and nothing else changes.
            if (ServerConnectionHandler.getInstance().isServerConnected()) {
                if (switchToHome != null) {
                    switchToHome.run();
                }
            } else {
                ServerConnectionHandler.getInstance().getDlgAlertBuilder().get()
                        .setTitle("Server Error")
                        .setMessage("Error connecting to server")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                        .show();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers again when the fragment comes back, pairing with the unregister in onPause.
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setSwichToHome(Runnable switchToHome) {
        this.switchToHome = switchToHome;
    }
    /**
     * Left empty; each setting's effect is handled by the per-preference listeners set in
     * onCreatePreferences.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }


    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // The child fragment receives the sub-screen key as its root and the same switchToHome, so
        // logout and login behave the same inside nested screens.
        fragment_preferences preferenceFragment = new fragment_preferences();
        preferenceFragment.setArguments(new Bundle());
        preferenceFragment.getArguments().putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        preferenceFragment.setSwichToHome(switchToHome);
        // The full-screen container is made visible before the transaction, so the child fragment
        // is not placed into a hidden view.
        View view = getActivity().findViewById(R.id.fragment_fullscreen);
        if (view != null)
            view.setVisibility(View.VISIBLE);
        // The back-stack entry is named after the screen key, so Back pops to the previous screen;
        // returning true tells the preference framework that navigation has been handled.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_fullscreen, preferenceFragment)
                .addToBackStack(pref.getKey())
                .commit();
        return true;
    }

    /**
     * Receives the raw text typed in the password dialog; it is called only from the OK button.
     */
    interface PasswordCallback {
        void onPasswordEntered(String password);
    }
}
