package pl.solrelia.multilinesystem.tcp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * stubs/station_server.py on 127.0.1.1, started by AppTest.stub, with the event lines it prints
 * after "ready". Its data is a copy of stubs/station/ whose device addresses are moved from
 * 127.0.0.x to 127.0.1.x, the addresses this test suite may use.
 */
final class StationStandIn {
    static final String HOST = "127.0.1.1";

    private final Writer stdin;
    final List<String> events;

    StationStandIn(Process process, List<String> events) {
        this.stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        this.events = events;
    }

    /** The stand-in's arguments: its address and data, then the given extra flags. */
    static String[] args(String... flags) throws IOException {
        List<String> args = new ArrayList<>(List.of("--host", HOST, "--data",
                dataDir(new File(System.getProperty("user.dir"))).toString()));
        args.addAll(List.of(flags));
        return args.toArray(new String[0]);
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
}
