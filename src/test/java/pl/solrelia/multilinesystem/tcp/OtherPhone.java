package pl.solrelia.multilinesystem.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second phone on the station server: a plain TCP connection from the test that speaks the
 * app's protocol (STX ... ETX frames of ';'-separated key=value blocks, as TcpConnection sends
 * them). Used to take a vehicle or hold a device before the app asks for it.
 */
final class OtherPhone implements AutoCloseable {
    static final char STX = '\u0002', ETX = '\u0003';

    final String phoneId;
    private final Socket socket;
    private final OutputStream out;
    /** Frame bodies received, markers removed. */
    final List<String> frames = new CopyOnWriteArrayList<>();
    private volatile Thread ticker;

    OtherPhone(String host, String phoneId) throws IOException {
        this.phoneId = phoneId;
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, 21301), 3000);
        out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        Thread reader = new Thread(() -> {
            StringBuilder cur = null;
            try {
                for (int c; (c = in.read()) >= 0; ) {
                    if (c == STX) cur = new StringBuilder();
                    else if (c == ETX) { if (cur != null) frames.add(cur.toString()); cur = null; }
                    else if (cur != null) cur.append((char) c);
                }
            } catch (IOException ignored) {
            }
        }, "other-phone-" + phoneId);
        reader.setDaemon(true);
        reader.start();
    }

    synchronized void send(String body) throws IOException {
        out.write((STX + body + ETX).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Waits up to ms for a received frame containing text. */
    boolean awaitFrame(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            for (String f : frames) if (f.contains(text)) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** set_vehicle_taken=<id>,<phone>; as DialogFListaPojazdow sends it. */
    void takeVehicle(int idBadania) throws IOException {
        send("set_vehicle_taken=" + idBadania + "," + phoneId + ";");
    }

    /** Selects dev on line, as TcpConnection.updateTick does, and keeps ticking every second. */
    void holdDevice(String line, String dev) throws IOException {
        String tick = "curr_line_selected_id=" + line + ";curr_line_selected_dev_type=" + dev
                + ";curr_line_selected_id_busy_info=" + line + ";Current_selected_id_badania=0;App_ver=3.1;Android_id=" + phoneId + ";";
        send(tick);
        Thread t = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(1000);
                    send(tick);
                }
            } catch (Exception ignored) {
            }
        }, "other-phone-tick");
        t.setDaemon(true);
        t.start();
        ticker = t;
    }

    @Override
    public void close() throws IOException {
        if (ticker != null) ticker.interrupt();
        socket.close();
    }
}
