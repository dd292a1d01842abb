/*
 * Performs a blocking HTTP GET and returns the whole body as text. Query parameters and request
 * headers come from optional maps.
 */
package com.galvivia.ptparams.http;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpSession {

    /**
     * GET url with the queries appended and the header set; a status other than 200 throws.
     */
    public static HttpResult get(String url, Map<String, String> header, Map<String, String> queries)
            throws IOException {
        // Queries are appended after any already in url and encoded by Uri.Builder; a null map
        // adds none.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (queries != null) {
            for (Map.Entry<String, String> query : queries.entrySet()) {
                uri.appendQueryParameter(query.getKey(), query.getValue());
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (header != null) {
                for (Map.Entry<String, String> field : header.entrySet()) {
                    conn.setRequestProperty(field.getKey(), field.getValue());
                }
            }
            // getResponseCode sends the request. Any status but 200 throws, including other 2xx
            // codes, and the message shows url without the added queries.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return new HttpResult(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on success and on every throw.
            conn.disconnect();
        }
    }
}
