package pl.solrelia.multilinesystem.tcp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * stubs/station_server.py as a child process on 127.0.1.1, with its stdout event lines collected
 * for the test to read. Its data is a copy of stubs/station/ whose device addresses are moved from
 * 127.0.0.x to 127.0.1.x, the addresses this test suite may use.
 */
final class StationStandIn implements AutoCloseable {
    static final String HOST = "127.0.1.1";

    private final Process process;
    private final Writer stdin;
    final List<String> events = new CopyOnWriteArrayList<>();

    private StationStandIn(Process process) {
        this.process = process;
        this.stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** Starts the stand-in with the given extra flags and waits for its "ready" line. */
    static StationStandIn start(String... flags) throws Exception {
        File root = new File(System.getProperty("user.dir"));
        List<String> cmd = new ArrayList<>(List.of("python3", "-u", "stubs/station_server.py",
                "--host", HOST, "--data", dataDir(root).toString()));
        cmd.addAll(List.of(flags));
        Process p = new ProcessBuilder(cmd).directory(root).redirectErrorStream(true).start();
        StationStandIn s = new StationStandIn(p);
        Object ready = new Object();
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    s.events.add(line);
                    System.out.println("[station] " + line);
                    if (line.equals("ready")) synchronized (ready) { ready.notifyAll(); }
                }
            } catch (IOException ignored) {
            }
        }, "station-stdout");
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 15000;
        synchronized (ready) {
            while (!s.events.contains("ready") && p.isAlive() && System.currentTimeMillis() < end) ready.wait(200);
        }
        if (!s.events.contains("ready")) {
            p.destroy();
            throw new AssertionError("station_server.py did not start: " + s.events);
        }
        return s;
    }

    /** stubs/station copied to target/station-tcp with the device addresses on 127.0.1.x. */
    private static Path dataDir(File root) throws IOException {
        Path src = root.toPath().resolve("stubs/station");
        Path dst = root.toPath().resolve("target/station-tcp");
        Files.createDirectories(dst);
        try (var files = Files.list(src)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                if (f.getFileName().toString().equals("lines.xml")) text = text.replace("\"127.0.0.", "\"127.0.1.");
                Files.writeString(dst.resolve(f.getFileName()), text, StandardCharsets.UTF_8);
            }
        }
        return dst;
    }

    /** The first event line matching regex (whole line), or null. */
    String find(String regex) {
        Pattern p = Pattern.compile(regex);
        for (String e : events) if (p.matcher(e).matches()) return e;
        return null;
    }

    List<String> findAll(String regex) {
        Pattern p = Pattern.compile(regex);
        List<String> out = new ArrayList<>();
        for (String e : events) if (p.matcher(e).matches()) out.add(e);
        return out;
    }

    /** Sends one line to the stand-in's stdin (e.g. "register <phoneId>"). */
    void command(String line) throws IOException {
        stdin.write(line + "\n");
        stdin.flush();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
