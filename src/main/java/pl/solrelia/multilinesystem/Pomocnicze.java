/*
 * Keeps a lazily created shared instance holding a list of warning messages, plus a static helper
 * that shows a one-button alert dialog.
 */
package pl.solrelia.multilinesystem;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class Pomocnicze {

    private static Pomocnicze instance;
    
    public List<String> lista_komunikatow_warning = new ArrayList();


    public static Pomocnicze getInstance() {
        if (instance == null){
            instance = new Pomocnicze();
        }
        return instance;
    }



    public static void Show_alert_dialog(Context context, String message)
    {
        // The title comes from ContextsHandle's resource getter, which MyApp.onCreate sets; the
        // empty listener just lets the button close the dialog.
        AlertDialog.Builder ad = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);

        ad.setTitle(ContextsHandle.getInstance().getRAsString(R.string.app_name));
        ad.setMessage(message);
        ad.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });

        ad.show();
    }
}
