/*
 * A Robolectric entry point that starts the app, leaves it running and saves what is on screen as
 * a PNG, with everything set by system properties. Without mode, MainActivity is built directly;
 * with mode, AppTest.start answers the first-run dialog. After that it can pick a line, idles for
 * the requested seconds, draws the activity's decor view and any showing dialog, centred, into one
 * bitmap, and writes target/screen.png.
 */
package pl.solrelia.multilinesystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the real MyApp and MainActivity, keeps the main looper
 * running for -Dseconds, and saves the screen as target/screen.png.
 * With -Dmode (Standalone, TCP, REST, OTCLan) it answers the first-run dialog with -Dserver and
 * Save; -Dline picks that line from the line area.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp")
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        String mode = System.getProperty("mode", "");
        if (mode.isEmpty()) {
            // setup() takes the activity through create, start and resume, so the first-run dialog
            // is neither answered nor closed here.
            controller = Robolectric.buildActivity(pl.solrelia.multilinesystem.mobileUI.MainActivity.class).setup();
            activity = controller.get();
        } else {
            start(mode, System.getProperty("server"));
        }
        String line = System.getProperty("line", "");
        if (!line.isEmpty()) {
            click(R.id._obszar_nr_linii);
            // The app shows its line list as a DialogFragment tagged "dialog"; this lookup throws
            // if that dialog has not opened.
            ListView list = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("dialog")).getView().findViewById(R.id._lista_dostepne_pojazdy);
            for (int i = 0; i < list.getCount(); i++)
                if (line.equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
        }
        // seconds defaults to 3, so the main looper runs for 3000 ms; a non-numeric value throws
        // NumberFormatException.
        idle(1000L * Long.parseLong(System.getProperty("seconds", "3")));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it is drawn separately
        // on top of the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Centring: on a 600 px wide screen, a 400 px dialog is shifted (600 - 400) / 2 = 100
            // px.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory; if target does not exist, opening the
        // stream throws.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }
}
