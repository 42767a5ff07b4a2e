/*
 * Form-POST client for the SDK server. init stores a base URL and common parameters shared by
 * every later request, so it must run before post, which builds the URL as sBaseUrl + path. post
 * merges the common and per-call params, URL-encodes the form, sends it synchronously, logs
 * request and response, and returns the raw body. postAsync runs post on a new thread, reads code
 * and msg from the JSON reply, and delivers the result through MainThreadRunner.
 */
package com.lorvetor.sdk.util;

import com.lorvetor.sdk.core.MainThreadRunner;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK服务器的HTTP工具：表单POST，回复为{"code":..,"msg":..,"data":..}，code 0为成功。
 * 每个请求以request标签、每个回复以response标签记日志。
 */
public class HttpHelper {
    /** 请求结果，在主线程中回调。 */
    public interface Callback {
        /**
         * ok is true only when the reply parses and has code 0. msg is the reply's msg or the
         * exception message. body is null when the request itself failed.
         */
        void onResult(boolean ok, String msg, String body);
    }

    private static String sBaseUrl;
    private static final Map<String, Object> sCommonParams = new HashMap<>();

    /**
     * Replaces, rather than merges with, the common params from any earlier init.
     */
    public static void init(String baseUrl, Map<String, Object> commonParams) {
        sBaseUrl = baseUrl;
        sCommonParams.clear();
        sCommonParams.putAll(commonParams);
    }

    /** 同步POST（不能在主线程中调用），返回回复正文。 */
    public static String post(String path, Map<String, ?> params) throws IOException {
        // Per-call params are added after the common ones, so on a key clash the call's value
        // wins.
        Map<String, Object> all = new HashMap<>(sCommonParams);
        if (params != null) {
            all.putAll(params);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> e : all.entrySet()) {
            // Null values are sent as empty strings. For example, {a:"x y", b:null} becomes
            // a=x+y&b=, since URLEncoder encodes a space as +. Entry order follows HashMap
            // iteration.
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
        }
        // The path is appended as is, so the base URL and the path must agree on the slash between
        // them.
        String url = sBaseUrl + path;
        // The log shows the form as a query string, though it is sent in the POST body.
        SdkLog.logWithTag("request", url + "?" + form);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For status 400 and above this reads the error stream, so the server's error body is
            // still returned rather than getInputStream throwing. If the error stream is null, the
            // loop's null check skips reading.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            String reply = body.toString("UTF-8");
            SdkLog.logWithTag("response", reply);
            return reply;
        } finally {
            // Runs after success and after any exception, releasing the connection.
            conn.disconnect();
        }
    }

    /** 在工作线程中POST，结果（code为0时ok）交给主线程的callback。 */
    public static void postAsync(final String path, final Map<String, ?> params, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                // ok stays false unless the body parses and its code is 0. A non-JSON body or an
                // IO error lands in the catch.
                boolean ok = false;
                String msg;
                String body = null;
                try {
                    body = post(path, params);
                    JSONObject reply = new JSONObject(body);
                    ok = reply.optInt("code", -1) == 0;
                    msg = reply.optString("msg");
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null". If only the JSON parsing
                    // failed, body still holds the raw reply.
                    msg = String.valueOf(e.getMessage());
                }
                final boolean fOk = ok;
                final String fMsg = msg;
                final String fBody = body;
                // The callback runs on both success and failure, posted through MainThreadRunner.
                MainThreadRunner.post(new Runnable() {
                    public void run() {
                        callback.onResult(fOk, fMsg, fBody);
                    }
                });
            }
        }).start();
    }
}
