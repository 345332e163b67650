package pl.solrelia.multilinesystem.mobileUI;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the server's version warning. The runner is called from the TCP reading thread, so the
 * dialog is built and shown on the activity's UI thread.
 */
public class DialogVersionWarning {

    public static void showInUIThread(Activity activity, String title, String message)
    {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                .show());
    }
}
