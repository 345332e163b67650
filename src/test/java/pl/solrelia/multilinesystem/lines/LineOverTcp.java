package pl.solrelia.multilinesystem.lines;

import androidx.fragment.app.DialogFragment;

import pl.solrelia.multilinesystem.AppTest;
import pl.solrelia.multilinesystem.DialogLogin;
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
        startLineAt("127.0.4.1", null, "127.0.0.1", deviceIp, deviceArgs);
    }

    /** As above, with the server at serverHost reading the data directory data (null: stubs/station). */
    protected void startLineAt(String serverHost, String data, String repeaterHost, String deviceIp, String... deviceArgs) throws Exception {
        server = data == null
                ? stub("station_server.py", "--host", serverHost, "--http-port", "18080", "--log-port", "18099")
                : stub("station_server.py", "--host", serverHost, "--http-port", "18080", "--log-port", "18099", "--data", data);
        repeater = stub("repeater.py", "--host", repeaterHost, "--port", "22101");
        String[] args = new String[deviceArgs.length + 2];
        args[0] = "--host";
        args[1] = deviceIp;
        System.arraycopy(deviceArgs, 0, args, 2, deviceArgs.length);
        device = stub("line_controller.py", args);
        start("TCP", serverHost);
        waitUntil("the login dialog", 15000, () -> dialog() instanceof DialogLogin);
        logIn("jan", "1234");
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
                    + dialog());
        }
        // the first vehicle of the server's queue (WX1234A, id 1001)
        waitUntil("the vehicle", 15000, () -> {
            click(R.id._obszar_nr_rejestracyjny);
            DialogFragment d = dialog();
            if (d == null || d.getView() == null) return false;
            android.widget.ListView list = d.getView().findViewById(R.id._lista_dostepne_pojazdy);
            if (list.getCount() > 0) org.robolectric.Shadows.shadowOf(list).performItemClick(0);
            idle(500);
            return StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd != null;
        });
    }

    /**
     * A copy of stubs/station whose lines.xml has every address moved from 127.0.0.x to 127.0.6.x
     * (line 1: RHO at 127.0.6.4, repeater 127.0.6.1), then edited by edit. Returns its directory.
     */
    protected static String stationCopy(java.util.function.UnaryOperator<String> edit) throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("station");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(java.nio.file.Paths.get("stubs/station"))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator)
                java.nio.file.Files.copy(f, dir.resolve(f.getFileName()));
        }
        java.nio.file.Path lines = dir.resolve("lines.xml");
        java.nio.file.Files.writeString(lines, edit.apply(java.nio.file.Files.readString(lines).replace("\"127.0.0.", "\"127.0.6.")));
        return dir.toString();
    }
}
