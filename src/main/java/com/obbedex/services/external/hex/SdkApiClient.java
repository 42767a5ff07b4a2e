/*
 * Sends form-encoded POST requests to the account service and parses each JSON reply into a
 * caller-supplied AccountResponse subclass. Each endpoint method builds its fields with form and
 * passes them to post, which starts a new thread, writes the body, reads the reply and calls the
 * ResultCallback's onFinish on that thread after success or failure. The base address and channel
 * are read at send time, so changes apply to the next request.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.ExternalRepository;
import com.obbedex.services.util.ResultCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号服务的客户端。地址取 mumu_sdk_api_url，使用预发环境时取 mumu_sdk_api_url_pre；每个请求都带上渠道号 channel。
 * 请求在工作线程发出，解析后的结果交给回调的 onFinish。
 */
public class SdkApiClient {
    /**
     * One shared instance; it holds no state, so requests are independent.
     */
    private static final SdkApiClient INSTANCE = new SdkApiClient();

    public static SdkApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Posts to the main looper through a new Handler each call.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 由 key, value, key, value... 组成表单字段 */
    public static Map<String, Object> form(Object... keyValues) {
        // LinkedHashMap keeps fields in call order, so the body lists them as given.
        Map<String, Object> fields = new LinkedHashMap<>();
        // Example: form("ticket", "t1", "mobile", "m") gives ticket=t1, mobile=m. Keys must be
        // Strings; an odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps
        // the later value in the first position.
        for (int i = 0; i < keyValues.length; i += 2) {
            fields.put((String) keyValues[i], keyValues[i + 1]);
        }
        return fields;
    }

    /**
     * The reply carries only the base fields.
     */
    public void sendSms(String mobile, String scene, ResultCallback<AccountResponse> callback) {
        post("sms/send", form("mobile", mobile, "scene", scene), new AccountResponse(), callback);
    }

    /**
     * Ticket calls parse into LoginResult so uid, token and profile fields come back.
     */
    public void bindMobileByTicket(String ticket, String mobile, String captcha, ResultCallback<LoginResult> callback) {
        post("bind_by_ticket", form("ticket", ticket, "mobile", mobile, "captcha", captcha), new LoginResult(), callback);
    }

    public void loginByTicket(String ticket, ResultCallback<LoginResult> callback) {
        post("login_by_ticket", form("ticket", ticket), new LoginResult(), callback);
    }

    public void bindMobile(String mobile, String captcha, String ticket, ResultCallback<AccountResponse> callback) {
        post("bind_mobile", form("mobile", mobile, "captcha", captcha, "ticket", ticket), new AccountResponse(), callback);
    }

    public void changeMobile(String mobile, String captcha, String ticket, ResultCallback<AccountResponse> callback) {
        post("change_mobile", form("mobile", mobile, "captcha", captcha, "ticket", ticket), new AccountResponse(), callback);
    }

    /** 当前登录账号的资料 */
    public void fetchUserProfile(int source, ResultCallback<UserProfile> callback) {
        // Call only while logged in: with no LoginInfo, reading info.uid throws
        // NullPointerException on the caller's thread before any request starts.
        LoginInfo info = UserManager.getInstance().getLoginInfo();
        // source is sent as decimal text.
        post("user/profile", form("uid", info.uid, "token", info.token, "source", source), new UserProfile(), callback);
    }

    /**
     * result is filled in place and handed to onFinish, so each call needs its own instance.
     */
    public <T extends AccountResponse> void post(final String path, final Map<String, ?> fields, final T result,
                                                 final ResultCallback<T> callback) {
        // A new thread per request, with no queue or limit.
        new Thread(() -> {
            Context app = MuMuApiImpl.getApplication();
            try {
                // The path is appended directly, so the base string must end with a slash.
                String url = app.getString(ResourceUtil.getId("string",
                        ExternalRepository.isUsingPreReleaseService(app) ? "mumu_sdk_api_url_pre" : "mumu_sdk_api_url")) + path;
                // Defaults to the empty string when no channel is stored, and is still sent.
                String channel = app.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE).getString("yofun_mumu_channel", "");
                // Channel comes first, then fields in map order, each key and value URL-encoded as
                // UTF-8; channel c1 with field ticket "a b" gives channel=c1&ticket=a+b.
                StringBuilder body = new StringBuilder("channel=").append(URLEncoder.encode(channel, "UTF-8"));
                for (Map.Entry<String, ?> field : fields.entrySet()) {
                    // String.valueOf writes ints as decimal and a null value as the text null.
                    body.append('&').append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
                DebugLog.log("request", url, body);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Closing the output stream finishes the body before the reply is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                // getInputStream throws for HTTP statuses of 400 and above, so such replies go to
                // the catch and never reach read.
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                }
                DebugLog.log("response", reply);
                // Bytes are decoded only after the whole reply arrives, so a multi-byte character
                // split across reads stays intact; invalid JSON throws into the catch.
                result.read(new JSONObject(reply.toString("UTF-8")));
            } catch (Exception e) {
                DebugLog.error(path, e);
                // Any failure leaves code -1 and a generic message, which ResultCallback treats as
                // an error.
                result.code = -1;
                result.msg = app.getString(ResourceUtil.getId("string", "mumu_sdk_upgrade_err_unknow_error"));
            }
            // Runs on the request thread after success or failure; the callback must switch to the
            // UI thread itself, as ResultCallback does.
            callback.onFinish(result);
        }).start();
    }
}
