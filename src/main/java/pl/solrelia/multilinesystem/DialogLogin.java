/*
 * Modal login dialog: it inflates the login form, prefills the last used login from shared
 * preferences, and refuses cancel by outside touch or the back key. The login button either starts
 * a fingerprint scan with this dialog as callback, or sets the fingerprint flag itself and calls
 * Change_state. Change_state acts only when that flag is set: it sends credentials and phone data
 * to the server, saves the login, hides the keyboard, requests the checklist, assigns it for the
 * current line and dismisses the dialog.
 */
package pl.solrelia.multilinesystem;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.common_tools.ChecklistManager;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.tools.Kontrola_odcisku_palca;
import pl.solrelia.multilinesystem.tools.OdciskPalcaEvent;

public class DialogLogin extends DialogFragment implements OdciskPalcaEvent {

    EditText login, pass;
    View view = null;
    Dialog dlg;
    DialogFragment df_this = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        dlg = getDialog();

        // Kept so that Change_state, which may run from the fingerprint callback, can dismiss this
        // fragment.
        df_this = this;


        final ContextsHandle contextsHandle = ContextsHandle.getInstance();


        view = inflater.inflate(R.layout.df_logowanie, container, false);

        login = view.findViewById(R.id.tx_login);
        pass = view.findViewById(R.id.tx_pass);

        login.setText(contextsHandle.pref.getString("last_user_login_string",""));




        view.findViewById(R.id.bt_login).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Czy jest wymagana autoryzacja odciskiem palca
                        if (MobileUtils.getInstance().isFingerAuthorizationRequired())
                        {
                            Kontrola_odcisku_palca kontrola_odcisku_palca = new Kontrola_odcisku_palca(getActivity());
                            // The scan calls Change_state back; if the flag is still false then,
                            // nothing happens and the dialog stays open.
                            kontrola_odcisku_palca.setUpdateEvents(DialogLogin.this).showScan_prompt();
                        }
                        else
                        {
                            // The shared flag must be set first, because Change_state does nothing
                            // while it is false.
                            KartaPojazdu.fingerPrint.confirmed=true;
                            Change_state();
                        }
                    }
                });


        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        // Blokowanie przycisku wstecz
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key by returning true keeps the dialog open; every other key
                // passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                return false;
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void Change_state() {
        if (KartaPojazdu.fingerPrint.confirmed) {
            String login_use = login.getText().toString();
            String pass_use = pass.getText().toString();        // Hasło

            ServerConnectionHandler.getInstance().serverConnection.login(login_use, pass_use,
                    MobileUtils.getInstance().getPhoneId(),
                    MobileUtils.getInstance().getPhoneIp());


            final ContextsHandle contextsHandle = ContextsHandle.getInstance();
            // commit writes synchronously, and the saved login prefills the field the next time
            // the dialog opens.
            contextsHandle.pref.edit().putString("last_user_login_string", login_use).commit();


            InputMethodManager imm = (InputMethodManager) contextsHandle.appCompatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the form view's window token to close the soft keyboard before the dialog goes
            // away.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Próba pobrania i przypisania listy kontrolnej

            ServerConnectionHandler.getInstance().serverConnection.getChecklist(false);


            // Checklist assignment is skipped when no line configuration is loaded; the dialog
            // still closes.
            if(LineConfigurationManager.getInstance().currentLineConfiguration != null){
                ChecklistManager.getInstance().setChecklistByLineName(LineConfigurationManager.getInstance().currentLineConfiguration.idLine);
            }

            df_this.dismiss();
        }
    }
}
