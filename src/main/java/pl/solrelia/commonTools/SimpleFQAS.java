/*
 * Reads and writes text files under a base directory, either on the local file system or over SMB
 * through jcifs with NTLM credentials. Local reads gather each readable file of the CI subfolder
 * into a map keyed by name, and local saves write synchronously and return a success flag. SMB
 * saves run on a background thread and count down the shared latch when the attempt ends, so a
 * caller waiting on getLatch() learns when the first save has finished. Both SMB methods append a
 * trailing slash to directoryPath in place, and later path joins rely on it.
 */
package pl.solrelia.commonTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import pl.solrelia.commonTools.interfaces.FilesQueueAndSaver;

public class SimpleFQAS implements FilesQueueAndSaver {
    /**
     * Starts at one, so only the first finished saveSMB call releases waiters; later countDown
     * calls leave it at zero.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    String directoryPath;
    @Override
    public boolean syncData(String UTAC_URL,Runnable callBack) {
        return false;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public SimpleFQAS(String directory) {
        this.directoryPath = directory;
    }

    @Override
    public Map<String, String> getCiQueue() {
        List<String> wynik = new ArrayList<>();

        // Resolves CI inside the base directory; a missing folder, or a plain file with that name,
        // yields an empty map.
        File katalogCI = new File(directoryPath, "CI");
        Map<String, String> resultMap = new HashMap<>();

        if (katalogCI.exists() && katalogCI.isDirectory()) {
            File[] pliki = katalogCI.listFiles();

            if (pliki != null) {
                for (File plik : pliki) {
                    if (plik.isFile()) {
                        wynik.add(plik.getName());
                        // Content is decoded with the platform default charset and every line
                        // ending becomes CRLF: the first replace folds CRLF to LF so the second
                        // cannot double it. A failed read only prints the error and leaves that
                        // file out.
                        try {
                            // Odczytanie zawartości pliku
                            String zawartoscPliku = new String(Files.readAllBytes(plik.toPath())).replace("\r\n", "\n").replace("\n","\r\n");
                            // Usunięcie rozszerzenia pliku z nazwy klucza
                            String kluczBezRozszerzenia = plik.getName();
                            // Only the last extension is dropped: report.v2.txt becomes report.v2,
                            // while .hidden keeps its whole name.
                            int dotIndex = kluczBezRozszerzenia.lastIndexOf('.');
                            if (dotIndex > 0) { // Sprawdzenie, czy kropka istnieje i nie jest na pierwszej pozycji
                                kluczBezRozszerzenia = kluczBezRozszerzenia.substring(0, dotIndex);
                            }
                            // Files that differ only in extension share a key, so the one listed
                            // later overwrites the earlier.
                            resultMap.put(kluczBezRozszerzenia, zawartoscPliku);
                        } catch (IOException e) {
                            System.err.println("Błąd odczytu pliku: " + plik.getAbsolutePath());
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            System.out.println("Katalog CI nie istnieje: " + katalogCI.getAbsolutePath());
        }

        return resultMap; // Zwracanie mapy
    }

    public Map<String, String> getCiQueueSMB(String username, String password) {
        List<String> wynik = new ArrayList<>();
        Map<String, String> resultMap = new HashMap<>();

        try {
            // Inicjalizacja kontekstu uwierzytelnienia
            CIFSContext baseContext = SingletonContext.getInstance();
            CIFSContext authenticatedContext = baseContext.withCredentials(
                    new NtlmPasswordAuthenticator("", username, password)
            );

            // Przygotowanie ścieżki do katalogu CI
            if (!directoryPath.endsWith("/")) {
                // Changes the field itself, so the slash stays for every later call, saveSMB
                // included.
                directoryPath += "/";
            }
            String smbPath = directoryPath + "CI/";
            SmbFile katalogCI = new SmbFile(smbPath, authenticatedContext);

            if (katalogCI.exists() && katalogCI.isDirectory()) {
                SmbFile[] pliki = katalogCI.listFiles();

                if (pliki != null) {
                    for (SmbFile plik : pliki) {
                        if (plik.isFile()) {
                            wynik.add(plik.getName());
                            // Odczytanie zawartości pliku
                            try (InputStream in = plik.getInputStream()) {
                                String zawartoscPliku = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                                // Unlike getCiQueue, keys keep the full file name with its
                                // extension, and content is decoded as UTF-8 with line endings
                                // left as stored.
                                resultMap.put(plik.getName(), zawartoscPliku);
                            } catch (IOException e) {
                                System.err.println("Błąd odczytu pliku SMB: " + plik.getPath());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                System.out.println("Katalog CI nie istnieje: " + katalogCI.getPath());
            }
        } catch (Exception e) {
            // Any exception ends the scan and returns whatever was collected up to that point.
            e.printStackTrace();
        }

        return resultMap; // Zwracanie mapy
    }


    @Override
    public boolean save(String os_sciezka, String nazwa_pliku, String tresc_pliku) {
        // os_sciezka is resolved under directoryPath and created with its parents when absent; a
        // failed mkdirs returns false without writing.
        File katalog = new File(directoryPath, os_sciezka);

        // Tworzenie katalogu, jeśli nie istnieje
        if (!katalog.exists()) {
            boolean utworzono = katalog.mkdirs();
            if (!utworzono) {
                System.err.println("Nie udało się utworzyć katalogu: " + katalog.getAbsolutePath());
                return false;
            }
        }

        // Tworzenie pliku
        File plik = new File(katalog, nazwa_pliku);

        // Zapis treści do pliku
        try (FileWriter writer = new FileWriter(plik)) {
            // FileWriter truncates an existing file and uses the platform default charset.
            writer.write(tresc_pliku);
            System.out.println("Zapisano plik: " + plik.getAbsolutePath());
            return true;
        } catch (IOException e) {
            System.err.println("Błąd podczas zapisu pliku: " + e.getMessage());
            return false;
        }
    }

    public void saveSMB(String relativePath, String fileName, String data, String username, String password) {
        // Normalised before the lambda so the copy it captures puts a slash between folder and
        // file name.
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }

        // Uruchamianie procesu w osobnym wątku
        String finalRelativePath = relativePath;
        // Returns at once; the outcome shows only in console output and through the latch.
        new Thread(() -> {
            try {
                // Inicjalizacja uwierzytelnienia
                CIFSContext baseContext = SingletonContext.getInstance();
                CIFSContext authenticatedContext = baseContext.withCredentials(
                        new NtlmPasswordAuthenticator("", username, password)
                );

                // Przygotowanie ścieżki do katalogu docelowego
                synchronized (SimpleFQAS.this) {
                    // Locked on this instance because several save threads can append to the
                    // shared field at the same time.
                    if (!directoryPath.endsWith("/")) {
                        directoryPath+="/";
                    }
                }
                String smbFilePath = directoryPath + finalRelativePath + fileName;
                try (SmbFile smbFile = new SmbFile(smbFilePath, authenticatedContext);
                     // Tworzenie katalogu nadrzędnego, jeśli nie istnieje
                     SmbFile parentDir = new SmbFile(smbFile.getParent(), authenticatedContext)) {
                    // The parent comes from the full SMB path, so nested folders in relativePath
                    // are created in one call.
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    // Utworzenie pliku, jeśli nie istnieje
                    if (!smbFile.exists()) {
                        smbFile.createNewFile();
                    }

                    // Zapisywanie danych do pliku
                    try (SmbFileOutputStream os = new SmbFileOutputStream(smbFile, false);
                         OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                        // The stream is opened without append, so earlier content is replaced; a
                        // write error is only printed and the success message still follows.
                        osw.write(data);
                        osw.flush();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

                System.out.println("Zapisano plik: " + smbFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the catch so the latch is counted down after success and after any
            // failure alike.
            latch.countDown();
        }).start();
    }

}
