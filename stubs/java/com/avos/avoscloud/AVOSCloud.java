// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): the service entry point.
// It talks to the backend replacement over HTTP, JSON in and out under <NetworkManager.SERVER>/1.1/, with the
// session in the X-LC-Session header; stubs/server/java/ipbackend/SignIn.java lists the calls and serves them.
// It runs every call on a background thread and answers on the main thread.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlarex.ip.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AVOSCloud {
    private static final String DEFAULT_SERVER = "http://www.ipmarket.example";
    private static final int TIMEOUT_MS = 15000;

    static Context applicationContext;

    /** Keeps the context (its SharedPreferences hold the current user) and loads the saved current user. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context;
        AVUser.loadCurrentUser();
    }

    public static void setLastModifyEnabled(boolean enabled) {
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    /** The backend makes a code for the phone (and prints it); the callback only learns whether that worked. */
    public static void requestSMSCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        request("POST", "requestSmsCode", json("mobilePhoneNumber", phone), null, new Reply() {
            @Override
            public void done(JSONObject answer, AVException e) {
                callback.done(e);
            }
        });
    }

    /** Note the order: the code comes first, then the phone. */
    public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        request("POST", "verifySmsCode/" + code, json("mobilePhoneNumber", phone), null, new Reply() {
            @Override
            public void done(JSONObject answer, AVException e) {
                callback.done(e);
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Transport shared by the classes of this package.

    /** Receives the backend's answer (or the error it stands for) on the main thread. */
    interface Reply {
        void done(JSONObject answer, AVException e);
    }

    static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /**
     * Sends method path (under <server>/1.1/) with the JSON body and the session, if any, on a new thread;
     * an answer with a "code" becomes AVException(code, error). No usable answer is reported as code 100.
     */
    static void request(final String method, final String path, final JSONObject body, final String sessionToken,
                        final Reply reply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                AVException error = null;
                try {
                    answer = send(method, path, body, sessionToken);
                    if (answer.has("code")) {
                        error = new AVException(answer.optInt("code"), answer.optString("error", ""));
                        answer = null;
                    }
                } catch (Exception e) {
                    error = new AVException(100, String.valueOf(e));
                }
                final JSONObject result = answer;
                final AVException exception = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reply.done(result, exception);
                    }
                });
            }
        }, "avoscloud-" + path).start();
    }

    private static JSONObject send(String method, String path, JSONObject body, String sessionToken) throws Exception {
        String server = NetworkManager.SERVER != null ? NetworkManager.SERVER : DEFAULT_SERVER;
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/1.1/" + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (sessionToken != null) {
                connection.setRequestProperty("X-LC-Session", sessionToken);
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while (in != null && (n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return new JSONObject(buffer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
