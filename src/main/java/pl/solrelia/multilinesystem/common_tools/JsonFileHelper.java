package pl.solrelia.multilinesystem.common_tools;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class JsonFileHelper {

    // Zapisanie obiektu do pliku jako JSON
    public static void saveObjectToFile(Context context, String fileName, Object obj) {
        // Konwersja obiektu na JSON
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // Prints the whole serialized object to standard output on every save.
        System.out.println(json);

        // Przygotowanie pliku
        File file = new File(context.getFilesDir(), fileName);

        // Zapis do pliku
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Replaces any existing file. Both this write and the read below use the platform
            // default encoding, so a saved file reads back the same.
            fos.write(json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Odczyt obiektu z pliku JSON
    public static <T> T readObjectFromFile(Context context, String fileName, Class<T> classType) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            // Odczyt zawartości pliku
            byte[] data = new byte[(int) file.length()];
            fis.read(data);

            String json = new String(data);

            // Konwersja JSON-a na obiekt
            Gson gson = new Gson();
            return gson.fromJson(json, classType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Usuwanie pliku
    public static boolean deleteFile(Context context, String fileName) {
        boolean deleted = false;
        try {
            // Otwórz plik w prywatnym katalogu
            File file = new File(context.getFilesDir(), fileName);

            // Sprawdź, czy plik istnieje i usuń go
            if (file.exists()) {
                deleted = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }
}
