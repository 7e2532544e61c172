// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): a user of the service and the
// sign-in calls. The current user (with its session token) is kept in the SharedPreferences of the context
// given to AVOSCloud.initialize, so it survives a restart; logOut clears it.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVUser extends AVObject {
    private static final String PREFS = "com.avos.avoscloud.user";
    private static final String PREF_CURRENT_USER = "current_user";

    private static AVUser currentUser;

    private String sessionToken;

    AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>();
    }

    public static void logOut() {
        currentUser = null;
        preferences().edit().remove(PREF_CURRENT_USER).commit();
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password,
                                                            LogInCallback<AVUser> callback) {
        logIn("login", AVOSCloud.json("mobilePhoneNumber", phone, "password", password), callback);
    }

    /** Logs in with an SMS code; the backend makes the user (username = phone) when the phone is new. */
    public static void signUpOrLoginByMobilePhoneInBackground(String phone, String smsCode,
                                                              LogInCallback<AVUser> callback) {
        logIn("usersByMobilePhone", AVOSCloud.json("mobilePhoneNumber", phone, "smsCode", smsCode), callback);
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        AVOSCloud.request("POST", "requestPasswordResetBySmsCode", AVOSCloud.json("mobilePhoneNumber", phone), null,
                new AVOSCloud.Reply() {
                    @Override
                    public void done(JSONObject answer, AVException e) {
                        callback.done(e);
                    }
                });
    }

    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword,
                                                          final UpdatePasswordCallback callback) {
        AVOSCloud.request("PUT", "resetPasswordBySmsCode/" + smsCode, AVOSCloud.json("password", newPassword), null,
                new AVOSCloud.Reply() {
                    @Override
                    public void done(JSONObject answer, AVException e) {
                        callback.done(e);
                    }
                });
    }

    /** The user of a successful log-in becomes the current user (the same object when it already was). */
    private static void logIn(String path, JSONObject body, final LogInCallback<AVUser> callback) {
        AVOSCloud.request("POST", path, body, null, new AVOSCloud.Reply() {
            @Override
            public void done(JSONObject answer, AVException e) {
                if (e != null) {
                    callback.done(null, e);
                    return;
                }
                AVUser user = currentUser != null && currentUser.objectId != null
                        && currentUser.objectId.equals(answer.optString("objectId")) ? currentUser : new AVUser();
                user.changes.clear();
                user.setServerData(answer);
                currentUser = user;
                saveCurrentUser();
                callback.done(user, null);
            }
        });
    }

    static void loadCurrentUser() {
        currentUser = null;
        String saved = preferences().getString(PREF_CURRENT_USER, null);
        if (saved != null) {
            try {
                currentUser = (AVUser) parseAVObject(saved);
            } catch (Exception e) {
                LogUtil.log.e("AVUser", "cannot read the saved user: " + e);
            }
        }
    }

    private static void saveCurrentUser() {
        preferences().edit().putString(PREF_CURRENT_USER, currentUser.toString()).commit();
    }

    private static SharedPreferences preferences() {
        return AVOSCloud.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /** Has a session with the service. */
    public boolean isAuthenticated() {
        return sessionToken != null;
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    /** Sent with the next save; not kept after it, and never written out by toString(). */
    public void setPassword(String password) {
        put("password", password);
    }

    /**
     * Sends the fields changed since the last save (PUT users/<objectId>, with this user's session). On success
     * they become confirmed (and the current user is saved again); on failure they are dropped and the
     * backend's code is reported.
     */
    public void saveInBackground(final SaveCallback callback) {
        final Map<String, Object> sent = new LinkedHashMap<String, Object>(changes);
        AVOSCloud.request("PUT", "users/" + objectId, new JSONObject(sent), sessionToken, new AVOSCloud.Reply() {
            @Override
            public void done(JSONObject answer, AVException e) {
                for (Map.Entry<String, Object> field : sent.entrySet()) {
                    if (changes.containsKey(field.getKey()) && changes.get(field.getKey()) == field.getValue()) {
                        changes.remove(field.getKey());
                    }
                    if (e == null && !field.getKey().equals("password")) {
                        serverData.put(field.getKey(), field.getValue());
                    }
                }
                if (e == null) {
                    if (answer.has("updatedAt")) {
                        serverData.put("updatedAt", answer.opt("updatedAt"));
                    }
                    if (AVUser.this == currentUser) {
                        saveCurrentUser();
                    }
                }
                callback.done(e);
            }
        });
    }

    /** Checks the old password on the backend; the new session it answers replaces this user's one. */
    public void updatePasswordInBackground(String oldPassword, String newPassword, final UpdatePasswordCallback callback) {
        AVOSCloud.request("PUT", "users/" + objectId + "/updatePassword",
                AVOSCloud.json("old_password", oldPassword, "new_password", newPassword), sessionToken,
                new AVOSCloud.Reply() {
                    @Override
                    public void done(JSONObject answer, AVException e) {
                        if (e == null && answer.has("sessionToken")) {
                            sessionToken = answer.optString("sessionToken");
                            if (AVUser.this == currentUser) {
                                saveCurrentUser();
                            }
                        }
                        callback.done(e);
                    }
                });
    }

    @Override
    void setServerData(JSONObject data) {
        super.setServerData(data);
        if (serverData.containsKey("sessionToken")) {
            sessionToken = (String) serverData.remove("sessionToken");
        }
    }

    @Override
    JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        json.put("sessionToken", sessionToken);
        return json;
    }

    @Override
    void readJSON(JSONObject json) throws JSONException {
        super.readJSON(json);
        sessionToken = json.optString("sessionToken", null);
    }
}
