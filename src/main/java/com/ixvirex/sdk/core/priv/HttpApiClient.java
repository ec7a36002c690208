/*
 * Performs one blocking HttpURLConnection exchange with the APM server and reports failure through
 * a caller-supplied DroiError instead of exceptions. The base URL is read through CorePriv's
 * settings, so CorePriv.initialize must have run first. Callers treat a null return as failure and
 * then read the error's code.
 */
package com.ixvirex.sdk.core.priv;

import com.ixvirex.sdk.DroiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Requests to the APM server, whose base URL is the setting droi_core_apm_base_url.
 */
public class HttpApiClient
{
    private static final String SETTING_BASE_URL = "droi_core_apm_base_url";
    /**
     * The timeout applies to both connecting and reading, so one exchange can take up to about 30
     * s.
     */
    private static final int TIMEOUT_MS = 15000;

    public static final int ERROR_NETWORK = 1070003;
    public static final int ERROR_HTTP_STATUS = 1070004;

    /**
     * Sends body (JSON text, or nothing when null) to path on the APM server and returns the reply
     * body. A failed exchange or a status other than 2xx sets error's code and message and returns
     * null. responseHeaders, when given, receives the reply's headers.
     */
    public static String request(String path, String method, String body, Map<String, String> headers,
                                 Map<String, String> responseHeaders, DroiError error) {
        String base = CorePriv.getSetting(SETTING_BASE_URL);
        // With no setting, or before CorePriv has a context, the request fails before any
        // connection is opened.
        if (base == null) {
            fail(error, ERROR_NETWORK, "no APM server setting");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // Trailing slashes are stripped from the base before the path is appended, so a base
            // ending in "api/" joined with "/x" gives "api/x"; the path is expected to begin with
            // a slash.
            conn = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Content-Length comes from the UTF-8 byte count, not the character count, so
                // multi-byte text is measured correctly.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.close();
            }
            // getResponseCode carries out the exchange. Headers are copied before the status
            // check, so callers see them even on a non-2xx reply.
            int status = conn.getResponseCode();
            if (responseHeaders != null) {
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    // The status line appears under a null key and is skipped. Only the first
                    // value of a repeated header is kept.
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        responseHeaders.put(header.getKey(), header.getValue().get(0));
                    }
                }
            }
            // Integer division keeps only 200 to 299: 204 / 100 is 2 and passes, while 304 / 100
            // is 3 and fails.
            if (status / 100 != 2) {
                fail(error, ERROR_HTTP_STATUS, "HTTP " + status);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = is.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            is.close();
            return reply.toString("UTF-8");
        } catch (IOException | RuntimeException ex) {
            // Runtime failures are folded into ERROR_NETWORK as well, with the exception's text as
            // the message.
            fail(error, ERROR_NETWORK, ex.toString());
            return null;
        } finally {
            // The disconnect runs on every path, including the early return for a non-2xx status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void fail(DroiError error, int code, String message) {
        // A null error is allowed; the failure then shows only as the null return.
        if (error != null) {
            error.setCode(code);
            error.setAppendedMessage(message);
        }
    }
}
