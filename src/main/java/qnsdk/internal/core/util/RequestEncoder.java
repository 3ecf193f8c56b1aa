/*
 * Builds each URL by prefixing AppConfig.cloudUrl to a path. encode fetches the init file with a
 * GET, while request handles both GET and JSON POST and returns the body read through
 * LocalFileStore.readText.
 */
package qnsdk.internal.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the SDK's cloud at AppConfig.cloudUrl.
 */
public class RequestEncoder {
    /** Asks the cloud for the (encrypted) init file of an id. */
    public static String encode(String uniqueId) throws IOException {
        // The id is URL-encoded, so characters such as & or spaces can't break the query.
        return request("/initfile?appId=" + URLEncoder.encode(uniqueId, "UTF-8"), null);
    }

    /**
     * GET, or POST of a JSON body; returns the answer's text and throws for anything but HTTP 200.
     */
    public static String request(String path, String jsonBody) throws IOException {
        // While cloudUrl is still empty, the URL has no protocol and the constructor throws
        // MalformedURLException, an IOException, before any connection exists.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.cloudUrl + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status but 200 throws, including other 2xx codes; the connection is disconnected
            // in finally on every path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return LocalFileStore.readText(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
