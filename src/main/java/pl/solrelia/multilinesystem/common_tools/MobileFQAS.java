/*
 * Moves text files between the device and an SMB share on background threads, taking the URLs and
 * credentials from the shared SambaData singleton. getCiQueue reads each regular file in the CI
 * directory into a name-to-content map and hands it to the listener. save writes one file and
 * records the outcome in KartaPojazdu.utacSpmReportData. syncData writes an empty file under SYNC/
 * and uses its server timestamp to set the CorrectedClock offset. Each method returns a
 * placeholder at once, so results arrive only through the listener, the report flags or the
 * onSuccess callback, and each write is bounded to three seconds by a one-thread executor.
 */
package pl.solrelia.multilinesystem.common_tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import pl.solrelia.commonTools.DateTools;
import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.commonTools.interfaces.FilesQueueAndSaver;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.singletons.SambaData;

public class MobileFQAS implements FilesQueueAndSaver {
    /**
     * Allows only one directory read at a time; it is set by compareAndSet in getCiQueue and
     * cleared by the reader thread when it finishes.
     */
    private final AtomicBoolean getCiQueueRunning = new AtomicBoolean(false);
    private OnReadCompleteListener listener;



    /**
     * Applies the SambaData options before any SmbFile is built, so later calls use the configured
     * client settings.
     */
    public MobileFQAS(OnReadCompleteListener listener) {
        this.listener = listener;
        SambaData.getInstance().setOptions();
    }

    @Override
    public Map<String, String> getCiQueue() {
        // A second call made while a read is in progress gets an empty map, and no second thread
        // is started.
        if (!getCiQueueRunning.compareAndSet(false, true)) {
            return Collections.emptyMap();
        }
        // The flag is set by the check above, before start(), so calls made before the thread
        // starts return at once.
        new Thread(() -> {
            try {
                SambaData sambaData = SambaData.getInstance();

                Map<String, String> fileContents = new HashMap<>();
                try (SmbFile smbDir = new SmbFile(sambaData.getCiPath(), sambaData.getAuthed())) {
                    // A missing path or a non-directory is not an error: the listener still
                    // receives an empty map, and the server is still marked as connected.
                    if (!smbDir.exists() || !smbDir.isDirectory()) {
                        System.out.println("Ścieżka nie istnieje albo to nie katalog.");
                    } else {
                        for (SmbFile listed : smbDir.listFiles()) {
                            // Each listed SmbFile is closed when its own iteration ends, not only
                            // when the directory handle closes.
                            try (SmbFile smbFile = listed) {
                                if (smbFile.isFile()) {
                                    // InputStreamReader is built without a charset, so the
                                    // platform default decodes the bytes.
                                    try (InputStream is = smbFile.getInputStream();
                                         BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                                        StringBuilder sb = new StringBuilder();
                                        String line;
                                        // readLine strips each line terminator, so every line,
                                        // including the last, gets a single LF here. For example,
                                        // "a\r\nb" becomes "a\nb\n" and then "a\r\nb\r\n".
                                        while ((line = br.readLine()) != null) {
                                            sb.append(line).append("\n");
                                        }
                                        // Normalizacja końców linii do CRLF
                                        String content = sb.toString()
                                                .replace("\r\n", "\n") // najpierw zamień wszystko na LF
                                                .replace("\n", "\r\n"); // potem zamień na CRLF

                                        fileContents.put(smbFile.getName(), content);
                                    }
                                }
                            }
                        }
                    }
                }
                // The connection flag reflects the outcome of this read: true when the listing
                // finishes, and false in the catch when any SMB or reading step throws.
                ServerConnectionHandler.getInstance().setServerConnected(true);
                // The listener is called on this background thread, not on the caller's thread.
                listener.onReadMapFile(fileContents);
        }catch(Exception e){
            e.printStackTrace();
            ServerConnectionHandler.getInstance().setServerConnected(false);

        }
        getCiQueueRunning.set(false);
    }).

    start();

    // The map the reader thread builds is never returned here; callers must use onReadMapFile.
    return Collections.


    emptyMap();

}

    @Override
    public boolean save(String path, String fileName, String content) {
        new Thread(() -> {
            SambaData sambaData = SambaData.getInstance();

            // The path is appended directly to the SMB URL, so the base URL must end with a
            // separator. For example, a path of "OTC" and a file name of "a.txt" give base +
            // "OTC/a.txt".
            String urlfile = sambaData.getSmbUrl() + path + "/" + fileName;
            try (SmbFile smbFile = new SmbFile(urlfile, sambaData.getAuthed());
                 SmbFile dir = new SmbFile(smbFile.getParent(), sambaData.getAuthed()))
            {
                // The parent directories are created before the file, because createNewFile needs
                // an existing parent.
                if (!dir.exists()) {
                    dir.mkdirs();  // tworzy brakujące katalogi udostępnione
                }
                if (!smbFile.exists()) {
                    smbFile.createNewFile();  // tworzy plik
                }
                // The write runs in its own executor so this thread can stop waiting after three
                // seconds.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future<?> future = executor.submit(() -> {
                    // Passing false opens the stream for overwrite, so any earlier content of the
                    // file is replaced.
                    try (SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(smbFile, false);
                         OutputStreamWriter writer = new OutputStreamWriter(smbFileOutputStream, StandardCharsets.UTF_8)) {
                        writer.write(content);
                        writer.flush();

                        // Both report flags are set on success and on failure, so readers can tell
                        // whether a save was attempted and whether it succeeded.
                        KartaPojazdu.utacSpmReportData.setTryToSaveOTC(true);
                        KartaPojazdu.utacSpmReportData.setOtcSaveingSucces(true);

                    } catch (Exception e) {
                        System.out.println("ZAPIS: " + e.getMessage());
                        KartaPojazdu.utacSpmReportData.setTryToSaveOTC(true);
                        KartaPojazdu.utacSpmReportData.setOtcSaveingSucces(false);
                    }
                });
                executor.shutdown();  // Zakończenie wykonywania po zakończeniu zadania
                try {
                    future.get(3, TimeUnit.SECONDS);
                } catch (TimeoutException | InterruptedException | ExecutionException  e) {

                    // On timeout, interruption or a task exception, the write task is interrupted
                    // and the save is marked as failed.
                    executor.shutdownNow();  // Zatrzymanie wykonania
                    KartaPojazdu.utacSpmReportData.setOtcSaveingSucces(false);
                }

            } catch (Exception e) {
                Log.e("SMB", "Błąd zapisu pliku SMB", e);
                KartaPojazdu.utacSpmReportData.setTryToSaveOTC(true);
                KartaPojazdu.utacSpmReportData.setOtcSaveingSucces(false);
            }
        }).start();

        // The result is always false, whatever the outcome; the outcome is in the report flags.
        return false;
    }

    @Override
    public boolean syncData(String path, Runnable onSuccess) {
        new Thread(() -> {
            SambaData sambaData = SambaData.getInstance();

            // The probe file lives under the SYNC/ folder of the share; path names the file inside
            // it.
            String urlfile = sambaData.getSmbUrl() + "SYNC/" + path;
            try (SmbFile smbFile = new SmbFile(urlfile, sambaData.getAuthed());
                 SmbFile dir = new SmbFile(smbFile.getParent(), sambaData.getAuthed()))
            {
                if (!dir.exists()) {
                    dir.mkdirs();  // tworzy brakujące katalogi udostępnione
                }
                if (!smbFile.exists()) {
                    smbFile.createNewFile();  // tworzy plik
                }
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future<?> future = executor.submit(() -> {
                    // Records whether onSuccess has already run, so that an exception thrown after
                    // it (from the log line, from delete or from onSuccess itself) does not run it
                    // a second time in the catch.
                    AtomicBoolean successRan = new AtomicBoolean(false);
                    try (SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(smbFile, false);
                         OutputStreamWriter writer = new OutputStreamWriter(smbFileOutputStream, StandardCharsets.UTF_8)) {
                        writer.write("");
                        writer.flush();

                        // Local time is taken after the write and again after reading the
                        // timestamp. The two readings are combined to estimate the local moment
                        // that matches the server's stamp.
                        LocalDateTime localDateTime = LocalDateTime.now();


                        long lastModifiedMillis = smbFile.getLastModified();
                        // The epoch milliseconds are converted in the device's zone to
                        // LocalDateTime, so they can be compared with LocalDateTime.now().
                        LocalDateTime ocsDateTime = Instant.ofEpochMilli(lastModifiedMillis)
                                .atZone(ZoneId.systemDefault())
                                .toLocalDateTime();
                        LocalDateTime currentDateTime1 = DateTools.getAverageDateTime(localDateTime, LocalDateTime.now());
                        CorrectedClock.getInstance().setOffset(DateTools.getDifferenceInSeconds(currentDateTime1, ocsDateTime));
                        successRan.set(true);
                        // onSuccess runs before the probe file is deleted, so a failed delete does
                        // not stop the callback.
                        onSuccess.run();
                        System.out.println("date SYNc:" + ocsDateTime + " ; offset:" + CorrectedClock.getInstance().getOffset() + " ; new Date:" + currentDateTime1);
                        smbFile.delete();
                    } catch (Exception e) {
                        // onSuccess runs on this failure path unless it already ran above, but not
                        // if the task is still running when the 3-second wait ends.
                        if (!successRan.get()) {
                            onSuccess.run();
                        }
                        System.out.println("SYNC: " + e.getMessage());
                    }
                });
                executor.shutdown();  // Zakończenie wykonywania po zakończeniu zadania
                try {
                    future.get(3, TimeUnit.SECONDS);
                } catch (TimeoutException | InterruptedException | ExecutionException  e) {

                    // A timeout only interrupts the task; onSuccess is not run on this path.
                    executor.shutdownNow();  // Zatrzymanie wykonania
                }

            } catch (Exception e) {
                Log.e("SMB", "Błąd syncData SMB", e);
            }
        }).start();

        // The result is always false; completion is signalled only through onSuccess.
        return false;
    }

    public interface OnReadCompleteListener {
        void onReadListFile(ArrayList<String> files);

        void onReadComplete(String content);

        /**
         * This is called on the getCiQueue reader thread with file names mapped to CRLF-normalised
         * contents.
         */
        void onReadMapFile(Map<String, String> content);

        void onReadError(Exception e);
    }
}
