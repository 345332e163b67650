package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.RhAssessment;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.communication.TcpConnection;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.restLogger.RestLogger;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * TcpConnection's handling of the station server's replies, each rule on its own. The connection
 * is a real TcpConnection whose TCPClient is joined to a plain server socket of this test on
 * 127.0.1.1, so what the app sends back can be read; replies are handed to noweDaneOdTCP as
 * TCPClient hands them (one STX..ETX frame), or sent through the socket where the round trip is
 * the rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TcpTestApp.class)
public class TcpConnectionRepliesTest {
    private ServerSocket server;
    private Socket peer;
    private TcpConnection conn;
    private final List<String> sentByApp = new CopyOnWriteArrayList<>();
    private final List<String> warnings = new CopyOnWriteArrayList<>();
    private final List<String> toasts = new CopyOnWriteArrayList<>();
    private final List<Boolean> devReplies = new CopyOnWriteArrayList<>();
    private int loginDialogs, okReplies, toHome;

    @Before
    public void connect() throws Exception {
        // the app's logger, as serverConnectionAction makes it (nothing listens on 8099 here)
        Logika.getInstance().logger = new RestLogger(StationStandIn.HOST, MyApp.getMyAppInstance());
        ServerConnectionHandler h = ServerConnectionHandler.getInstance();
        h.setVersionWarnigDialogRunner((title, msg) -> warnings.add(title + "|" + msg));
        h.setToaster((msg, len) -> toasts.add(msg));
        h.setLoginDialogShower(() -> loginDialogs++);
        h.setSelectorDevCaller(devReplies::add);
        h.setResponser(() -> okReplies++);
        h.setToHomeSwitcher(() -> toHome++);

        server = new ServerSocket(0, 5, InetAddress.getByName(StationStandIn.HOST));
        conn = new TcpConnection();
        h.setServerConnection(conn);
        conn.setConnectionAddress(StationStandIn.HOST + ":" + server.getLocalPort());
        server.setSoTimeout(5000);
        peer = server.accept();
        InputStream in = peer.getInputStream();
        Thread reader = new Thread(() -> {
            StringBuilder cur = null;
            try {
                for (int c; (c = in.read()) >= 0; ) {
                    if (c == 2) cur = new StringBuilder();
                    else if (c == 3) { if (cur != null) sentByApp.add(cur.toString()); cur = null; }
                    else if (cur != null) cur.append((char) c);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        waitFor("the app's greeting", () -> sentByApp.contains("ML\u0017"));
    }

    @After
    public void close() throws Exception {
        conn.tcpConnect.Close();
        server.close();
        Logika.getInstance().logger.stopThread();
    }

    /** One frame from the server, as TCPClient delivers it. */
    private void reply(String body) {
        String frame = "\u0002" + body + "\u0003";
        conn.noweDaneOdTCP(conn.tcpConnect, new StringBuilder(frame), frame.length());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame from the server through the socket. */
    private void replyOverSocket(String body) throws Exception {
        OutputStream out = peer.getOutputStream();
        out.write(("\u0002" + body + "\u0003").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String pref(String key) {
        return ContextsHandle.getInstance().pref.getString(key, null);
    }

    private static String str(int id) {
        return MyApp.getMyAppInstance().getString(id);
    }

    @Test
    public void loginErrorClearsTheTokenAndShowsTheLoginDialogWithTheError() {
        ContextsHandle.getInstance().pref.edit().putString("login_token", "old").commit();
        reply("User_login_required_loginError;");
        assertEquals("", pref("login_token"));
        assertEquals(1, loginDialogs);
        assertEquals(List.of("Incorrect login or password"), toasts);
        assertFalse(MobileUtils.getInstance().isLoged());
    }

    @Test
    public void loginRequiredShowsTheLoginDialogWithoutAnError() {
        reply("User_login_required;");
        assertEquals(1, loginDialogs);
        assertEquals(List.of(), toasts);
    }

    @Test
    public void tokenRequiredIsAnsweredWithTheStoredToken() throws Exception {
        ContextsHandle.getInstance().pref.edit().putString("login_token", "tok-1").commit();
        reply("User_token_required;");
        waitFor("User_token=tok-1", () -> sentByApp.contains("User_token=tok-1;"));
    }

    @Test
    public void newTokenIsStoredAndSentBack() throws Exception {
        reply("Token_new=abc123;");
        assertEquals("abc123", pref("login_token"));
        waitFor("User_token=abc123", () -> sentByApp.contains("User_token=abc123;"));
    }

    @Test
    public void userDataLogsTheUserInAndShowsThem() {
        MobileUtils.getInstance().setLoged(false);
        String json = "{\"login\":\"jan\",\"first_name\":\"Jan\",\"last_name\":\"Kowalski\"}";
        reply("User_data_to_present=" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + ";");
        assertTrue(MobileUtils.getInstance().isLoged());
        assertEquals("Kowalski", StateContainer.getInstance().getProcessData().loged_user.lastName);
        assertEquals(List.of("Loged as Jan Kowalski."), toasts);
    }

    @Test
    public void logoutLogsOutAndGoesHome() {
        MobileUtils.getInstance().setLoged(true);
        ContextsHandle.getInstance().pref.edit().putString("login_token", "tok").commit();
        reply("logout;");
        assertFalse(MobileUtils.getInstance().isLoged());
        assertEquals("", pref("login_token"));
        assertEquals(1, toHome);
    }

    /** The answer to set_vehicle_taken decides, not whatever the flag held before the request. */
    @Test
    public void takenVehicleIsRefusedAndAFreeOneAccepted() throws Exception {
        Thread station = new Thread(() -> {
            try {   // the station's side (not the main thread: no looper here)
                while (!sentByApp.contains("set_vehicle_taken=1002,tablet-a;")) Thread.sleep(10);
                Thread.sleep(100);  // an answer later than the request, as over a network
                replyOverSocket("vehicleTaken;");
                while (!sentByApp.contains("set_vehicle_taken=1001,tablet-a;")) Thread.sleep(10);
                Thread.sleep(100);
                replyOverSocket("vehicleFree;");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        station.setDaemon(true);
        station.start();
        MobileUtils.getInstance().setVehicleTaken(false);
        conn.setVehicleTaken(1002, "tablet-a");
        assertTrue("1002 refused", MobileUtils.getInstance().isVehicleTaken());
        conn.setVehicleTaken(1001, "tablet-a");
        assertFalse("1001 free", MobileUtils.getInstance().isVehicleTaken());
        station.join(5000);
    }

    @Test
    public void serverBelowMinimumIsWarnedOfOnce() {
        MobileUtils.getInstance().setRestLoggerOn(false);
        reply("CurrServerVersion=1.3.0.6;");
        reply("CurrServerVersion=1.3.0.6;");
        assertEquals(1, warnings.size());
        assertEquals(str(R.string.version_warning) + "|" + str(R.string.the_server_version_may_be_out_of_date)
                + "\r\ncurr: 1.3.0.6 required: 1.3.0.7", warnings.get(0));
        assertFalse(MobileUtils.getInstance().isRestLoggerOn());
    }

    @Test
    public void serverAtMinimumIsNotWarnedOfAnd1308TurnsTheRestLoggerOn() {
        MobileUtils.getInstance().setRestLoggerOn(false);
        reply("CurrServerVersion=1.3.0.7;");
        assertEquals(List.of(), warnings);
        assertFalse(MobileUtils.getInstance().isRestLoggerOn());
        reply("CurrServerVersion=1.3.0.8;");
        assertTrue(MobileUtils.getInstance().isRestLoggerOn());
        assertEquals(List.of(), warnings);
    }

    @Test
    public void clientBelowTheServersMinimumIsWarnedOf() {
        reply("MinClientAndroidVersion=3.1;");
        assertEquals(List.of(), warnings);
        reply("MinClientAndroidVersion=3.2;");
        assertEquals(List.of(str(R.string.version_warning) + "|" + str(R.string.application_update_required_on_the_mobile_device)
                + "\r\ncurr: 3.1.0.0 required: 3.2.0.0"), warnings);
    }

    @Test
    public void distnameIsApplied() {
        reply("distname=Philippines;");
        assertEquals(DistName.Philippines, MobileUtils.getInstance().getDistName());
        assertTrue("Philippines needs fingerprints", MobileUtils.getInstance().isFingerAuthorizationRequired());
        reply("distname=Standard;");
        assertEquals(DistName.Standard, MobileUtils.getInstance().getDistName());
    }

    @Test
    public void queueReplacesTheVehicleList() {
        List<VehicleInfo> list = StateContainer.getInstance().getProcessData().lista_pojazdow;
        list.add(new VehicleInfo());
        reply("measurements_open_num=2;id_badania=1001;nr_rej=WX1234A;rodzaj_pojazdu=O;4x4=N;"
                + "id_badania=1003;nr_rej=GD9012C;rodzaj_pojazdu=C;4x4=T;");
        assertEquals(2, list.size());
        assertEquals(1003, list.get(1).idBadania);
        assertEquals("GD9012C", list.get(1).nrRejestracyjny);
        assertEquals("C", list.get(1).rodzajPojazdu);
        assertEquals("T", list.get(1).naped4X4);
    }

    @Test
    public void busyDevicesComeFromTheTickReply() {
        reply("curr_line_busy_dev=TUZ&RHO;curr_line_selected_dev_type_reply=ok;");
        assertTrue(conn.isDeviceBusy("TUZ"));
        assertTrue(conn.isDeviceBusy(new String[]{"RHO", "RHC"}));
        assertFalse(conn.isDeviceBusy("UNO"));
        assertEquals(List.of(true), devReplies);
        reply("curr_line_busy_dev;");
        assertFalse(conn.isDeviceBusy("TUZ"));
        reply("curr_line_selected_dev_type_reply=busy;");
        assertEquals(List.of(true, false), devReplies);
    }

    @Test
    public void verdictsAreRecorded() {
        BadanieOcena o = StateContainer.getInstance().getBadanieOcena();
        o.szx.isPresent = false;
        o.rhRob.clear();
        reply("OK.;OCENA=SZX=False;OCENA=UNX=True;OCENA=RH_rob=2,False;");
        assertEquals(1, okReplies);
        assertTrue(o.szx.isPresent);
        assertFalse(o.szx.value);
        assertTrue(o.unx.isPresent && o.unx.value);
        RhAssessment rh = o.rhRob.get(0);
        assertEquals(2, rh.os);
        assertFalse(rh.value);
        reply("OCENA=SZX=True;");
        assertTrue(o.szx.value);
    }

    @Test
    public void photoAcknowledgementMarksTheItem() {
        MobileUtils.getInstance().setPhotoTaken(false);
        reply("szx_image_received=3;");
        assertTrue(MobileUtils.getInstance().getPhotoTaken());
        assertEquals(3, MobileUtils.getInstance().getChecklistId());
    }

    /**
     * serverConnectionAction asks for the line file right after setConnectionAddress, before the
     * socket is up: the request must go out once the server answers, not be dropped.
     */
    @Test
    public void requestsMadeWhileConnectingGoOutOnceTheServerAnswers() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(StationStandIn.HOST))) {
            port = probe.getLocalPort();
        }
        TcpConnection early = new TcpConnection();
        early.setConnectionAddress(StationStandIn.HOST + ":" + port);     // nothing listens yet
        try (ServerSocket later = new ServerSocket()) {
            early.getLinieConfigFile(false);
            early.getChecklist(false);
            Thread.sleep(300);                          // the sends run (AsyncTask) and find no connection
            later.setReuseAddress(true);
            later.bind(new java.net.InetSocketAddress(InetAddress.getByName(StationStandIn.HOST), port));
            later.setSoTimeout(5000);
            try (Socket s = later.accept()) {
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                StringBuilder got = new StringBuilder();
                long end = System.currentTimeMillis() + 5000;
                boolean answered = false;
                while (!got.toString().contains("get_check_list_for_szx_b64;")) {
                    assertTrue("requests not sent: " + got, System.currentTimeMillis() < end);
                    int c = in.read();
                    assertTrue("closed: " + got, c >= 0);
                    got.append((char) c);
                    if (!answered && got.toString().contains("ML\u0017\u0003")) {
                        s.getOutputStream().write("\u0002distname=Standard;\u0003".getBytes(StandardCharsets.US_ASCII));
                        s.getOutputStream().flush();
                        answered = true;
                    }
                }
                assertTrue(got.toString(), got.toString().contains("\u0002get_configuration_line_file;\u0003"));
            }
        } finally {
            early.tcpConnect.Close();
        }
    }

    /** A server that goes silent is left after 15 s and connected to again. */
    @Test
    public void silentServerIsReconnectedAfter15Seconds() throws Exception {
        long connected = System.currentTimeMillis();
        server.setSoTimeout(25000);
        try (Socket again = server.accept()) {
            long after = System.currentTimeMillis() - connected;
            assertTrue("reconnected after " + after + " ms", after >= 14000 && after < 20000);
        }
    }
}
