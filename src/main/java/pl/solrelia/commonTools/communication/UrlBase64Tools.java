package pl.solrelia.commonTools.communication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class UrlBase64Tools {

    /**
     * Base64 of the UTF-8 bytes with the URL-safe alphabet ('-' and '_' instead of '+' and '/'),
     * on one line with no line breaks. '=' padding is kept.
     */
    public String urlSafeEncode(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
