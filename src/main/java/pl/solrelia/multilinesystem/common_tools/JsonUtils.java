/*
 * Loads an Android raw resource into memory and returns it as a UTF-8 string; nothing in it is
 * specific to JSON.
 */
package pl.solrelia.multilinesystem.common_tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JsonUtils {

    /**
     * Reads a raw resource as UTF-8 text. Returns null when it cannot be read.
     */
    public static String loadJSONFromResource(Context context, int resId) {
        // Try-with-resources closes the resource stream on success and on IOException.
        try (InputStream is = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1; n can be smaller than the buffer, so
            // only the first n bytes are written.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte UTF-8 character split across two
            // chunks is decoded intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
