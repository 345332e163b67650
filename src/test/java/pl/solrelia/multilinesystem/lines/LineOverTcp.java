package pl.solrelia.multilinesystem.lines;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import pl.solrelia.multilinesystem.AppTest;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * Line 1 in TCP mode: station_server.py at 127.0.4.1 (its stubs/station/lines.xml puts line 1's
 * TUZ at 127.0.0.3 and RHO at 127.0.0.4), line_controller.py there, repeater.py at
 * 127.0.0.1:22101. Standalone cannot run these jobs: its SPTMDriver (StateContainer.setDriver)
 * sends only SLU/SPTD frames, so the shakers and rollers are never commanded.
 */
public abstract class LineOverTcp extends AppTest {
    protected Process server, repeater, device;

    protected void startLine(String deviceIp, String... deviceArgs) throws Exception {
        server = stub("station_server.py", "--host", "127.0.4.1", "--http-port", "18080", "--log-port", "18099");
        repeater = stub("repeater.py", "--host", "127.0.0.1", "--port", "22101");
        String[] args = new String[deviceArgs.length + 2];
        args[0] = "--host";
        args[1] = deviceIp;
        System.arraycopy(deviceArgs, 0, args, 2, deviceArgs.length);
        device = stub("line_controller.py", args);
        start("TCP", "127.0.4.1");
        waitUntil("the login dialog", 15000, () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView() != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.tx_login) != null);
        android.view.View login = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) login.findViewById(R.id.tx_login)).setText("jan");
        ((EditText) login.findViewById(R.id.tx_pass)).setText("1234");
        login.findViewById(R.id.bt_login).performClick();
        waitUntil("login", 15000, () -> StateContainer.getInstance().getProcessData().loged_user.isLogin);
        // The app asks for the line file once, at start (MainActivity.serverConnectionAction);
        // sent before its socket is up, the request is lost (TcpConnection.send, "Socket is null")
        // and the file never comes: then the app is started again, as a person would.
        idle(3000);
        for (int i = 0; i < 4 && !new java.io.File(activity.getFilesDir(), "mls_settings.xml").exists(); i++) {
            System.out.println("line file missing: app started again");
            controller.recreate();
            activity = controller.get();
            idle(4000);
        }
        try {
            waitUntil("line 1 from the server", 30000, () -> {
                pickLine("1");
                return deviceBar().contains("TUZ");
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + deviceBar() + " " + output.get(server) + " "
                    + activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        }
        // the first vehicle of the server's queue (WX1234A, id 1001)
        waitUntil("the vehicle", 15000, () -> {
            click(R.id._obszar_nr_rejestracyjny);
            DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (d == null || d.getView() == null) return false;
            android.widget.ListView list = d.getView().findViewById(R.id._lista_dostepne_pojazdy);
            if (list.getCount() > 0) org.robolectric.Shadows.shadowOf(list).performItemClick(0);
            idle(500);
            return StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd != null;
        });
    }
}
