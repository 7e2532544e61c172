// Stand-in for the app's backend server: the JSON shapes it answers with (users, persons, IPs, ads, offer
// messages and conversation rows), as the app's beans read them. Viewer-relative fields use the viewer given.
package ipbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Turns State records into fastjson objects built with insertion-ordered keys, reading counts from
 * State at call time, so each answer reflects the current state. ip() scans every conversation for
 * open deals on that IP and takes the highest "cost" among their latest offers, and row() embeds a
 * full ip() for its conversation. ok() wraps data with code 0, while error() puts the same code
 * into "code" and "errno" and the same text into "msg" and "errmsg".
 */
final class Views {
    private final State st;

    Views(State st) {
        this.st = st;
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    /** An error as the callers test it: code, the same errno, msg. */
    static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("errno", code);
        o.put("msg", msg);
        o.put("errmsg", msg);
        return o;
    }

    /** The user as the sign-in service sends it (no password, no session). */
    JSONObject account(State.User u) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", u.id);
        o.putAll(u.fields);
        o.put("createdAt", u.createdAt);
        o.put("updatedAt", u.updatedAt);
        return o;
    }

    /** USERINFO inside conversations. */
    JSONObject userInfo(String uid) {
        State.User u = st.users.get(uid);
        JSONObject o = new JSONObject(true);
        o.put("objectId", uid);
        o.put("username", u == null ? "" : State.str(u.name()));
        return o;
    }

    /** AUTHOR / PERSON object; followState is relative to the viewer. */
    JSONObject person(State.User u, String viewer) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", u.id);
        o.put("username", State.str(u.name()));
        o.put("desc", st.tag(u));
        o.put("type", u.type());
        o.put("publishCount", st.publishCount(u.id));
        o.put("dealCount", st.dealCount(u.id));
        o.put("followState", st.followState(viewer, u.id));
        o.put("personalState", u.person.state);
        o.put("personState", u.person.state);
        o.put("businessState", u.business.state);
        o.put("workState", u.work.state);
        o.put("authed", st.authed(u));
        return o;
    }

    JSONObject ip(State.Ip ip, String viewer) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", ip.id);
        o.put("type", 0);
        o.put("title", ip.title);
        o.put("desc", ip.desc);
        o.put("realAuthor", ip.realAuthor);
        o.put("createdAt", ip.createdAt);
        o.put("updatedAt", ip.updatedAt);
        o.put("cats", strings(ip.cats));
        o.put("subscribeCount", st.subscribers(ip.id).size());
        o.put("subscribed", viewer != null && st.subscribers(ip.id).containsKey(viewer));
        int open = 0, cost = 0;
        for (State.Conv c : st.convs.values()) {
            if (c.ipId.equals(ip.id) && State.isOpen(c)) {
                open++;
                State.Msg m = State.latestOffer(c, null);
                if (m != null) {
                    cost = Math.max(cost, m.content.getIntValue("cost"));
                }
            }
        }
        o.put("openDealCount", open);
        o.put("openDealCost", cost);
        JSONArray author = new JSONArray();
        State.User u = st.users.get(ip.authorId);
        if (u != null) {
            author.add(person(u, viewer));
        }
        o.put("author", author);
        o.put("copyright", strings(ip.copyright));
        o.put("frozen", strings(ip.frozen));
        o.put("finished", strings(ip.finished));
        return o;
    }

    JSONObject ad(State.Ad ad) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", ad.id);
        o.put("type", 1);
        o.put("dev_type", ad.devType);
        o.put("photo", ad.photo);
        o.put("url", ad.url);
        o.put("title", ad.title);
        return o;
    }

    JSONObject msg(State.Msg m) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", m.id);
        o.put("ip", idOnly(m.ipId));
        if (m.frId != null) {
            o.put("fr", userInfo(m.frId));
        }
        o.put("to", userInfo(m.toId));
        o.put("ref", idOnly(m.convId));
        o.put("type", m.type);
        o.put("rolls", m.rolls);
        o.put("createdAt", m.createdAt);
        o.put("updatedAt", m.createdAt);
        o.put("content", m.content);
        return o;
    }

    /** Conversation list row: fr is the buyer, to the seller. */
    JSONObject row(State.Conv c, String viewer) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", c.id);
        o.put("createdAt", c.createdAt);
        o.put("updatedAt", c.updatedAt);
        o.put("status", c.status);
        o.put("rolls", c.rolls);
        o.put("ip", ip(st.ips.get(c.ipId), viewer));
        o.put("fr", userInfo(c.buyerId));
        o.put("to", userInfo(c.sellerId));
        o.put("fr_new", c.frNew);
        o.put("to_new", c.toNew);
        o.put("count", 1);
        JSONObject latest = new JSONObject(true);
        State.Msg m = State.latestOffer(c, null);
        latest.put("content", m == null ? new JSONObject() : m.content);
        if (m != null) {
            latest.put("objectId", m.id);
            latest.put("createdAt", m.createdAt);
        }
        o.put("latest", latest);
        return o;
    }

    static JSONObject idOnly(String id) {
        JSONObject o = new JSONObject();
        o.put("objectId", id);
        return o;
    }

    static JSONArray strings(List<String> list) {
        JSONArray a = new JSONArray();
        a.addAll(list);
        return a;
    }
}
