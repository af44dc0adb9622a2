/*
 * Runs each post on a cached thread pool and hands the response text or the failure to the
 * caller's IRequestCallback on the main thread. post resolves the target with serverUrl, encodes
 * the params with getUrlWithParamsMap, and passes both to send, which makes one blocking
 * HttpURLConnection round trip. All requests share the static userAgent, so any sent before
 * setUserAgent carry an empty User-Agent. getURLParams goes the other way and turns a query string
 * back into a map.
 */
package com.galvanex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.galvanex.sdk.GalvaNexCallback.IRequestCallback;
import com.galvanex.sdk.data.SdkConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: Form-encoded POSTs off the main thread; callbacks run on the main thread. When the
 * system property "galvanex.server" is set (e.g. http://127.0.0.1:8123), requests go to that server,
 * keeping the URL's path from "/v" + SDK_VER + "/" on.
 */
public class HttpUtil {
    /**
     * A cached pool gives each concurrent post its own thread and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String userAgent = "";

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static void post(final String url, final HashMap<String, String> params, final IRequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // MalformedURLException is an IOException, so a bad URL also ends in
                    // requestFail below.
                    final String body = send(serverUrl(url), getUrlWithParamsMap(params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.requestSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    // Logs the URL as the caller gave it, not the one serverUrl may have
                    // rewritten.
                    LogUtil.logWarn("post " + url + " failed: " + e.getLocalizedMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.requestFail(e);
                        }
                    });
                }
            }
        });
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("galvanex.server");
        int pathStart = url.lastIndexOf("/v" + SdkConstant.SDK_VER + "/");
        // No override set, or no version segment in the URL, leaves the URL unchanged.
        return StringUtil.isEmpty(server) || pathStart < 0 ? url : server + url.substring(pathStart);
    }

    private static String send(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Allows 15 s to connect and 15 s to read; a timeout is an IOException and so reaches
            // requestFail.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("User-Agent", userAgent);
            OutputStream out = conn.getOutputStream();
            // The body is the form string as UTF-8, matching the charset named in Content-Type.
            out.write(form.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // A non-2xx status becomes an IOException before any body is read, so a 500 reaches
            // requestFail with the message "HTTP 500".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Disconnects in finally, whether send returned or threw.
            conn.disconnect();
        }
    }

    /**
     * URL-encoded "k=v&amp;k=v"; a null value is sent as "".
     */
    public static String getUrlWithParamsMap(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Puts '&' before each pair but the first: {a=1, b=x y} gives "a=1&b=x+y", in the
                // map's iteration order.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty one, giving "k=".
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.logError(e.getLocalizedMessage());
        }
        return sb.toString();
    }

    /**
     * Decodes a query such as "a=1&amp;b=x%20y" into {a=1, b=x y}.
     */
    public static Map<String, Object> getURLParams(String query) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Pairs with no '=' or with '=' first ("flag", "=x") are skipped, "a=" maps a to "",
            // and a repeated key keeps its last value.
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.logError(e.getLocalizedMessage());
        }
        return map;
    }
}
