// Stand-in for the app's backend server: the sign-in service under /1.1/ that the stand-in SDK com.avos.avoscloud
// talks to. Its users are the API's users (user id = objectId). Callers hold the State lock. SMS codes are
// printed on stdout instead of being sent. JSON bodies; the session token comes in the X-LC-Session header, and
// an error answers {"code", "error"}. The calls:
//   POST requestSmsCode {mobilePhoneNumber}, POST verifySmsCode/{code} {mobilePhoneNumber}
//   POST usersByMobilePhone {mobilePhoneNumber, smsCode}: signs up or in, answers the user with sessionToken
//   POST login {mobilePhoneNumber, password}: the user with sessionToken
//   POST requestPasswordResetBySmsCode {mobilePhoneNumber}, PUT resetPasswordBySmsCode/{code} {password}
//   GET users?where={...}: {results: [user]}
//   PUT users/{id} {fields}, PUT users/{id}/updatePassword {old_password, new_password}: the session's own user
package ipbackend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Dispatches each call on its first path segment to a branch that reads and changes the shared
 * State: pending SMS codes keyed by phone, reset codes keyed by code, sessions keyed by token, and
 * users keyed by id. Phone sign-up and login both end in session, which stores a fresh token and
 * returns the Views account with it added. Unknown paths give null.
 */
final class SignIn {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final State st;
    private final Views views;

    SignIn(State st, Views views) {
        this.st = st;
        this.views = views;
    }

    /** seg: the path segments after /1.1/. Answers null for an unknown path. */
    JSONObject handle(Backend.Req r, String[] seg) {
        String a = seg.length > 0 ? seg[0] : "";
        JSONObject body = r.body != null ? r.body : new JSONObject();
        String phone = body.getString("mobilePhoneNumber");
        if (a.equals("requestSmsCode")) {
            if (phone == null || !PHONE.matcher(phone).matches()) {
                return error(127, "无效的手机号码");
            }
            String code = st.newCode();
            st.smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return new JSONObject();
        }
        if (a.equals("verifySmsCode") && seg.length > 1) {
            return take(phone, seg[1]) ? new JSONObject() : error(603, "无效的短信验证码");
        }
        if (a.equals("usersByMobilePhone")) {
            if (!take(phone, body.getString("smsCode"))) {
                return error(603, "无效的短信验证码");
            }
            State.User u = st.userByPhone(phone);
            if (u == null) {
                u = new State.User();
                u.id = st.newId();
                u.createdAt = u.updatedAt = st.now();
                u.fields.put("username", phone);
                u.fields.put("mobilePhoneNumber", phone);
                u.fields.put("email", "");
                u.fields.put("type", 1);
                u.fields.put("sex", "");
                u.fields.put("preinstall", 0);
                st.users.put(u.id, u);
            }
            return session(u);
        }
        if (a.equals("login")) {
            // The user is looked up by mobilePhoneNumber alone, so a body carrying only username
            // and password gets 211 here, unlike the real service, whose login also accepts a
            // username.
            State.User u = st.userByPhone(phone);
            if (u == null) {
                return error(211, "找不到用户");
            }
            if (u.password == null || !u.password.equals(body.getString("password"))) {
                return error(210, "密码错误");
            }
            return session(u);
        }
        if (a.equals("requestPasswordResetBySmsCode")) {
            State.User u = st.userByPhone(phone);
            if (u == null) {
                return error(213, "手机号码对应的用户不存在");
            }
            String code = st.newCode();
            st.resetCodes.values().remove(u.id);
            st.resetCodes.put(code, u.id);
            System.out.println("SMS code for " + phone + ": " + code);
            return new JSONObject();
        }
        if (a.equals("resetPasswordBySmsCode") && seg.length > 1) {
            String uid = st.resetCodes.remove(seg[1]);
            if (uid == null || !st.users.containsKey(uid)) {
                return error(603, "无效的短信验证码");
            }
            State.User u = st.users.get(uid);
            u.password = body.getString("password");
            u.updatedAt = st.now();
            return new JSONObject();
        }
        if (a.equals("users") && seg.length == 1 && r.method.equals("GET")) {
            return find(r.q.get("where"));
        }
        if (a.equals("users") && seg.length >= 2 && r.method.equals("PUT")) {
            State.User u = st.users.get(seg[1]);
            if (u == null || !u.id.equals(r.viewer)) {
                return error(206, "未登录或会话已失效");
            }
            return seg.length > 2 && seg[2].equals("updatePassword") ? updatePassword(u, body, r.token) : update(u, body);
        }
        return null;
    }

    private JSONObject update(State.User u, JSONObject body) {
        String name = body.getString("username"), email = body.getString("email"), phone = body.getString("mobilePhoneNumber");
        if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) {
            return error(125, "电子邮箱地址无效");
        }
        for (State.User o : st.users.values()) {
            if (o == u) {
                continue;
            }
            if (name != null && name.equals(o.name())) {
                return error(202, "用户名已被占用");
            }
            if (email != null && !email.isEmpty() && email.equals(o.fields.getString("email"))) {
                return error(203, "电子邮箱已被占用");
            }
            if (phone != null && phone.equals(o.phone())) {
                return error(214, "手机号码已被占用");
            }
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String key = e.getKey();
            if (key.equals("password")) {
                u.password = String.valueOf(e.getValue());
            } else if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")
                    && !key.equals("sessionToken")) {
                u.fields.put(key, e.getValue());
            }
        }
        u.updatedAt = st.now();
        JSONObject o = new JSONObject();
        o.put("updatedAt", u.updatedAt);
        return o;
    }

    private JSONObject updatePassword(State.User u, JSONObject body, String token) {
        if (u.password == null || !u.password.equals(body.getString("old_password"))) {
            return error(210, "密码错误");
        }
        u.password = body.getString("new_password");
        u.updatedAt = st.now();
        JSONObject o = new JSONObject();
        o.put("sessionToken", token);
        return o;
    }

    /** users?where={"key": value, ...}: users whose fields equal every value given. */
    private JSONObject find(String where) {
        JSONObject cond = where == null || where.isEmpty() ? new JSONObject() : JSON.parseObject(where);
        JSONArray results = new JSONArray();
        for (State.User u : st.users.values()) {
            JSONObject account = views.account(u);
            boolean all = true;
            for (Map.Entry<String, Object> e : cond.entrySet()) {
                Object have = account.get(e.getKey());
                // Each condition value is compared as text with the account field, so an operator
                // object such as {"$in": [...]} is matched as its text rather than applied, unlike
                // the real service's where queries, which treat such $ keys as operators.
                all &= have != null && String.valueOf(have).equals(String.valueOf(e.getValue()));
            }
            if (all) {
                results.add(account);
            }
        }
        JSONObject o = new JSONObject();
        o.put("results", results);
        return o;
    }

    /** A pending code for the phone matches: it is used up. */
    private boolean take(String phone, String code) {
        if (phone != null && code != null && code.equals(st.smsCodes.get(phone))) {
            st.smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    private JSONObject session(State.User u) {
        String token = st.newId() + st.newId();
        st.sessions.put(token, u.id);
        JSONObject o = views.account(u);
        o.put("sessionToken", token);
        return o;
    }

    private static JSONObject error(int code, String text) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("error", text);
        return o;
    }
}
