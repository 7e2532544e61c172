// Stand-in for the app's backend server: the JSON API under /api/ (every NetworkManager call) and the search
// host's /ip/hotsearch, /ip/search and /ip/searchsuggest, working on State. Callers hold the State lock.
package ipbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Api {
    private final State st;
    private final Views views;
    private final Offers offers;

    Api(State st, Views views, Offers offers) {
        this.st = st;
        this.views = views;
        this.offers = offers;
    }

    /** seg: the path segments after /api/. Answers null for an unknown path. */
    JSONObject handle(Backend.Req r, String[] seg) {
        String a = at(seg, 0), b = at(seg, 1), c = at(seg, 2), d = at(seg, 3);
        if (a.equals("cats")) {
            JSONArray cats = new JSONArray();
            cats.addAll(st.categories);
            return Views.ok(cats);
        }
        if (a.equals("ips") && seg.length == 1) {
            return ipList(r);
        }
        if (a.equals("ips") && b.equals("user") && d.equals("info")) {
            return userData(c, r.viewer);
        }
        if (a.equals("ips") && b.equals("user") && d.equals("ips")) {
            return userIps(c, r);
        }
        if (a.equals("tmp") && b.equals("probationmessage")) {
            return log(st.probations, r.body == null ? null : r.body.getString("userId"), r.body);
        }
        if (a.equals("ip") && b.equals("batchPublish")) {
            return batchPublish(c);
        }
        if (a.equals("ip") && (c.equals("subscribe") || c.equals("unsubscribe"))) {
            return subscribe(b, d, c.equals("subscribe"));
        }
        if (a.equals("ip") && c.equals("subscribers")) {
            return subscribers(b, r.viewer, r.qi("pn", 0), r.qi("rn", 20));
        }
        if (a.equals("user") && seg.length >= 3) {
            return user(r, b, c, d);
        }
        if (a.equals("conversation")) {
            if (b.equals("list")) {
                return known(d) ? offers.list(c, d, r.q.get("ip"), r.qi("pn", 0), r.qi("rn", 20))
                        : Views.error(104101, "用户不存在");
            }
            if (b.equals("ref")) {
                return offers.ref(r.q.get("id"), r.ql("start"), r.ql("end"), r.qi("cnt", 30), r.q.get("user"));
            }
            if (b.equals("new")) {
                String uid = viewer(r, r.q.get("uid"));
                return uid == null ? Views.error(104402, "用户名失效，请重新登录") : offers.unread(uid);
            }
            if (c.equals("to")) {
                return offers.act(b, d, r.body);
            }
        }
        if (a.equals("upgrade") && b.equals("detect")) {
            return upgrade(r.body);
        }
        return null;
    }

    private JSONObject user(Backend.Req r, String uid, String what, String other) {
        if (what.equals("icon") && r.method.equals("GET")) {
            State.User u = st.users.get(uid);
            if (u == null) {
                return Views.error(104101, "用户不存在");
            }
            JSONObject data = new JSONObject();
            data.put("url", u.avatarUrl);
            JSONObject o = Views.ok(data);
            o.put("errno", 0);
            return o;
        }
        if (what.equals("personauth") || what.equals("agencyauth")) {
            if (r.method.equals("POST")) {
                return submitAuth(uid, what, r.q.get("step"), r.body);
            }
            return readAuth(uid, what, r.q.containsKey("step"));
        }
        if (what.equals("personauthdata") || what.equals("agencyauthdata")) {
            return readAuth(uid, what.replace("data", ""), true);
        }
        State.User u = st.users.get(uid);
        if (u == null) {
            return Views.error(uid.equals("null") ? 104402 : 104101, uid.equals("null") ? "用户名失效，请重新登录" : "用户不存在");
        }
        if (what.equals("icon")) {
            return uploadIcon(u, r.body);
        }
        if (what.equals("feedback")) {
            return log(st.feedback, uid, r.body);
        }
        if (what.equals("ipcomplaint")) {
            return log(st.ipComplaints, uid, r.body);
        }
        if (what.equals("usercomplaint")) {
            return log(st.userComplaints, uid, r.body);
        }
        if (what.equals("follow") || what.equals("unfollow")) {
            if (!st.users.containsKey(other)) {
                return Views.error(104101, "用户不存在");
            }
            if (what.equals("follow")) {
                if (uid.equals(other)) {
                    return Views.error(104003, "不能关注自己");
                }
                if (st.isFollowing(uid, other)) {
                    return Views.error(104002, "已经关注");
                }
                st.follow(uid, other, st.now());
            } else {
                if (!st.isFollowing(uid, other)) {
                    return Views.error(104006, "已经取消关注");
                }
                st.follows.get(uid).remove(other);
            }
            return Views.ok(null);
        }
        int rn = r.qi("rn", 20), pn = r.qi("pn", 0);
        int start = pn * rn;   // pn is the page index; the client skips what it already has of this page
        if (what.equals("subscribed")) {   // newest subscription first
            final String me = uid;
            List<State.Ip> list = new ArrayList<State.Ip>();
            for (State.Ip ip : ipsNewestFirst()) {
                if (st.subscribers(ip.id).containsKey(uid)) {
                    list.add(ip);
                }
            }
            Collections.sort(list, new Comparator<State.Ip>() {
                public int compare(State.Ip x, State.Ip y) {
                    return Long.compare(st.subscribers(y.id).get(me), st.subscribers(x.id).get(me));
                }
            });
            JSONArray data = new JSONArray();
            for (Object ip : Offers.page(list, start, rn)) {
                data.add(views.ip((State.Ip) ip, uid));
            }
            return Views.ok(data);
        }
        if (what.equals("following")) {
            List<String> ids = new ArrayList<String>(st.follows.containsKey(uid) ? st.follows.get(uid).keySet()
                    : new LinkedHashSet<String>());
            Collections.reverse(ids);
            return Views.ok(Offers.page(persons(ids, uid), start, rn));
        }
        if (what.equals("followers")) {
            final Map<String, Long> when = new LinkedHashMap<String, Long>();
            for (Map.Entry<String, LinkedHashMap<String, Long>> e : st.follows.entrySet()) {
                if (e.getValue().containsKey(uid)) {
                    when.put(e.getKey(), e.getValue().get(uid));
                }
            }
            List<String> ids = new ArrayList<String>(when.keySet());
            Collections.sort(ids, new Comparator<String>() {
                public int compare(String x, String y) {
                    return Long.compare(when.get(y), when.get(x));
                }
            });
            return Views.ok(Offers.page(persons(ids, uid), start, rn));
        }
        if (what.equals("recommend")) {
            List<State.User> list = new ArrayList<State.User>();
            for (State.User o : st.users.values()) {
                if (!o.id.equals(uid) && !st.isFollowing(uid, o.id) && st.publishCount(o.id) > 0) {
                    list.add(o);
                }
            }
            Collections.sort(list, new Comparator<State.User>() {
                public int compare(State.User x, State.User y) {
                    int c = Integer.compare(st.publishCount(y.id), st.publishCount(x.id));
                    return c != 0 ? c : Integer.compare(st.dealCount(y.id), st.dealCount(x.id));
                }
            });
            JSONArray data = new JSONArray();
            for (State.User o : list.subList(0, Math.min(10, list.size()))) {
                data.add(views.person(o, uid));
            }
            return Views.ok(data);
        }
        return null;
    }

    // ---------------------------------------------------------------- IPs

    private JSONObject ipList(Backend.Req r) {
        String viewer = viewer(r, r.q.get("uid"));
        int type = r.qi("type", 0), pn = r.qi("pn", 0), rn = r.qi("rn", 20);
        String cat = r.q.get("cat");
        List<State.Ip> list = new ArrayList<State.Ip>();
        for (State.Ip ip : ipsNewestFirst()) {
            if (cat == null || ip.cats.contains(cat)) {
                list.add(ip);
            }
        }
        if (type == 1) {
            Collections.sort(list, new Comparator<State.Ip>() {   // hottest: subscribers, then open offers
                public int compare(State.Ip x, State.Ip y) {
                    int c = Integer.compare(st.subscribers(y.id).size(), st.subscribers(x.id).size());
                    return c != 0 ? c : Integer.compare(openOffers(y), openOffers(x));
                }
            });
        } else if (type == 0) {
            Collections.sort(list, new Comparator<State.Ip>() {   // recommended: editors' weight, then newest
                public int compare(State.Ip x, State.Ip y) {
                    return Integer.compare(y.recommend, x.recommend);
                }
            });
        }
        JSONArray data = ipPage(list, pn, rn, viewer);
        if (type == 0 && cat == null && pn == 0) {   // ads only on the first page of the recommended list
            int added = 0;
            for (State.Ad ad : st.ads) {
                data.add(Math.min(ad.position + added, data.size()), views.ad(ad));
                added++;
            }
        }
        return Views.ok(data);
    }

    private int openOffers(State.Ip ip) {
        int n = 0;
        for (State.Conv c : st.convs.values()) {
            if (c.ipId.equals(ip.id) && State.isOpen(c)) {
                n++;
            }
        }
        return n;
    }

    /** Published IPs, newest first (later sorts are stable, so this is their tie-break). */
    private List<State.Ip> ipsNewestFirst() {
        List<State.Ip> list = new ArrayList<State.Ip>();
        for (State.Ip ip : st.ips.values()) {
            if (ip.published) {
                list.add(ip);
            }
        }
        Collections.sort(list, new Comparator<State.Ip>() {
            public int compare(State.Ip x, State.Ip y) {
                return Long.compare(y.createdAt, x.createdAt);
            }
        });
        return list;
    }

    /** pn is a page index here. */
    private JSONArray ipPage(List<State.Ip> list, int pn, int rn, String viewer) {
        JSONArray data = new JSONArray();
        for (Object ip : Offers.page(list, pn * rn, rn)) {
            data.add(views.ip((State.Ip) ip, viewer));
        }
        return data;
    }

    private JSONObject userData(String id, String viewer) {
        State.User u = st.users.get(id);
        if (u == null) {
            return Views.error(104101, "用户不存在");
        }
        JSONObject data = views.person(u, viewer);
        JSONObject auth = new JSONObject(true);
        auth.put("desc", st.tag(u));
        auth.put("company", u.type() == 2 ? st.tag(u) : State.str(u.business.data.getString("company")));
        auth.put("personState", u.person.state);
        auth.put("businessState", u.business.state);
        auth.put("workState", u.work.state);
        auth.put("followState", data.get("followState"));
        data.put("authData", auth);
        return Views.ok(data);
    }

    private JSONObject userIps(String id, Backend.Req r) {
        if (!st.users.containsKey(id)) {
            return Views.error(104101, "用户不存在");
        }
        List<State.Ip> list = new ArrayList<State.Ip>();
        for (State.Ip ip : ipsNewestFirst()) {
            if (ip.authorId.equals(id)) {
                list.add(ip);
            }
        }
        return Views.ok(ipPage(list, r.qi("pn", 0), r.qi("rn", 20), r.viewer));
    }

    private JSONObject batchPublish(String uid) {
        if (!st.users.containsKey(uid)) {
            return Views.error(104101, "用户不存在");
        }
        int n = 0;
        for (State.Ip ip : st.ips.values()) {
            if (!ip.published && ip.authorId.equals(uid)) {
                ip.published = true;
                ip.createdAt = ip.updatedAt = st.now();
                n++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("count", n);
        return Views.ok(data);
    }

    private JSONObject subscribe(String ipId, String uid, boolean on) {
        State.Ip ip = st.ips.get(ipId);
        if (ip == null || !ip.published) {
            return Views.error(104100, "作品不存在");
        }
        if (!st.users.containsKey(uid)) {
            return Views.error(104101, "用户不存在");
        }
        if (on && !st.subscribers(ipId).containsKey(uid)) {
            st.subscribers(ipId).put(uid, st.now());
        } else if (!on) {
            st.subscribers(ipId).remove(uid);
        }
        JSONObject data = new JSONObject();
        data.put("count", st.subscribers(ipId).size());
        return Views.ok(data);
    }

    /** pn is a page index here. */
    private JSONObject subscribers(String ipId, String viewer, int pn, int rn) {
        if (!st.ips.containsKey(ipId)) {
            return Views.error(104100, "作品不存在");
        }
        List<String> ids = new ArrayList<String>(st.subscribers(ipId).keySet());
        Collections.reverse(ids);
        return Views.ok(Offers.page(persons(ids, viewer), pn * rn, rn));
    }

    private List<JSONObject> persons(List<String> ids, String viewer) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String id : ids) {
            State.User u = st.users.get(id);
            if (u != null) {
                out.add(views.person(u, viewer));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- verification

    private JSONObject submitAuth(String uid, String kind, String step, JSONObject body) {
        State.User u = st.users.get(uid);
        if (u == null) {
            return Views.error(104402, "用户名失效，请重新登录");
        }
        boolean personal = kind.equals("personauth");
        State.Part part = "1".equals(step) ? (personal ? u.person : u.business)
                : "2".equals(step) ? (personal ? u.business : u.work)
                : "3".equals(step) && personal ? u.work : null;
        if (part == null) {
            return Views.error(104401, "未知的认证步骤");
        }
        JSONObject content = body == null ? null : body.getJSONObject("content");
        if (content == null) {
            return Views.error(104401, "认证内容为空");
        }
        JSONObject data = new JSONObject(true);
        data.putAll(content);
        for (String key : State.IMAGE_KEYS) {
            Object v = data.get(key);
            if (v instanceof String && !((String) v).isEmpty() && !((String) v).startsWith("http")) {
                try {
                    data.put(key, st.storeBase64Image(key, (String) v, data.getString(key + "type")));
                } catch (IllegalArgumentException e) {
                    return Views.error(104403, "图片数据无效");
                }
            }
        }
        State.normalizeWorks(data);
        part.data = data;
        part.state = State.REVIEWING;
        part.reason = "";
        JSONObject states = states(u);
        states.put("step", Integer.parseInt(step));
        states.put("state", part.state);
        return Views.ok(states);
    }

    /**
     * full (a step given, or the *data paths): the user's own states, parts and reasons. Otherwise the flat
     * public view another user sees: states plus the approved parts' shown fields.
     */
    private JSONObject readAuth(String uid, String kind, boolean full) {
        State.User u = st.users.get(uid);
        if (u == null) {
            return Views.error(uid.equals("null") ? 104402 : 104101, uid.equals("null") ? "用户名失效，请重新登录" : "用户不存在");
        }
        JSONObject data = states(u);
        JSONArray works = u.work.data.getJSONArray("works") != null ? u.work.data.getJSONArray("works") : new JSONArray();
        if (full) {
            data.put("personData", u.person.data);
            data.put("personReason", u.person.reason);
            data.put("businessData", u.business.data);
            data.put("businessReason", u.business.reason);
            JSONObject workData = new JSONObject();
            workData.put("works", works);
            data.put("workData", workData);
            data.put("workReason", u.work.reason);
        } else {
            if (kind.equals("personauth") && u.person.state == State.APPROVED) {
                data.put("name", State.str(u.person.data.getString("name")));
            }
            if (u.business.state == State.APPROVED) {
                data.put("company", State.str(u.business.data.getString("company")));
                data.put(kind.equals("personauth") ? "role" : "nickname",
                        State.str(u.business.data.getString(kind.equals("personauth") ? "role" : "nickname")));
            }
            if (u.work.state == State.APPROVED) {
                data.put("works", works);
            }
        }
        return Views.ok(data);
    }

    private static JSONObject states(State.User u) {
        JSONObject o = new JSONObject(true);
        o.put("personState", u.person.state);
        o.put("businessState", u.business.state);
        o.put("workState", u.work.state);
        return o;
    }

    // ---------------------------------------------------------------- avatars, logs, upgrade

    /** Body: {"icon": base64, "icontype": MIME}, also accepted under "content". */
    private JSONObject uploadIcon(State.User u, JSONObject body) {
        JSONObject src = body != null && body.getJSONObject("content") != null ? body.getJSONObject("content") : body;
        String image = src == null ? null : src.getString("icon");
        if (image == null || image.isEmpty()) {
            return Views.error(104404, "头像数据为空");
        }
        try {
            u.avatarUrl = st.storeBase64Image("avatar", image, src.getString("icontype"));
        } catch (IllegalArgumentException e) {
            return Views.error(104403, "图片数据无效");
        }
        u.updatedAt = st.now();
        JSONObject data = new JSONObject();
        data.put("url", u.avatarUrl);
        JSONObject o = Views.ok(data);
        o.put("errno", 0);
        return o;
    }

    private JSONObject log(List<JSONObject> into, String uid, JSONObject body) {
        JSONObject entry = new JSONObject(true);
        entry.put("objectId", st.newId());
        entry.put("user", uid);
        entry.put("createdAt", st.now());
        if (body != null) {
            entry.put("body", body);
        }
        into.add(entry);
        JSONObject data = new JSONObject();
        data.put("objectId", entry.getString("objectId"));
        return Views.ok(data);
    }

    private JSONObject upgrade(JSONObject body) {
        JSONObject u = st.upgrade;
        int current = body == null ? 0 : body.getIntValue("versionCode");
        JSONObject data = new JSONObject(true);
        data.put("needUpgrade", u.containsKey("versionCode") && current < u.getIntValue("versionCode"));
        data.put("force", u.getBooleanValue("force"));
        data.put("versionCode", u.getIntValue("versionCode"));
        data.put("versionName", State.str(u.getString("versionName")));
        data.put("upgradeLog", State.str(u.getString("upgradeLog")));
        data.put("fileName", State.str(u.getString("fileName")));
        data.put("appDownloadUrl", State.str(u.getString("appDownloadUrl")));
        data.put("md5", State.str(u.getString("md5")));
        return Views.ok(data);
    }

    // ---------------------------------------------------------------- search host

    JSONObject search(Backend.Req r, String what) {
        JSONObject o;
        if (what.equals("hotsearch")) {
            List<String> terms = new ArrayList<String>(st.searchTerms.keySet());
            Collections.sort(terms, new Comparator<String>() {
                public int compare(String x, String y) {
                    return Integer.compare(st.searchTerms.get(y), st.searchTerms.get(x));
                }
            });
            JSONArray data = new JSONArray();
            data.addAll(terms.subList(0, Math.min(10, terms.size())));
            o = Views.ok(data);
        } else if (what.equals("searchsuggest")) {
            String kw = State.str(r.q.get("kw")).trim().toLowerCase();
            LinkedHashSet<String> found = new LinkedHashSet<String>();
            if (!kw.isEmpty()) {
                for (State.Ip ip : ipsNewestFirst()) {
                    State.User u = st.users.get(ip.authorId);
                    for (String s : new String[]{ip.title, ip.realAuthor, u == null ? null : u.name()}) {
                        if (s != null && s.toLowerCase().contains(kw)) {
                            found.add(s);
                        }
                    }
                }
                for (String s : st.searchTerms.keySet()) {
                    if (s.toLowerCase().contains(kw)) {
                        found.add(s);
                    }
                }
            }
            JSONArray data = new JSONArray();
            data.addAll(new ArrayList<String>(found).subList(0, Math.min(10, found.size())));
            o = Views.ok(data);
        } else if (what.equals("search")) {
            String kw = State.str(r.q.get("kw")).trim();
            int pn = r.qi("pn", 0), rn = r.qi("rn", 20);
            if (!kw.isEmpty() && pn == 0) {
                Integer n = st.searchTerms.get(kw);
                st.searchTerms.put(kw, n == null ? 1 : n + 1);
            }
            List<State.Ip> titles = new ArrayList<State.Ip>(), others = new ArrayList<State.Ip>();
            String k = kw.toLowerCase();
            for (State.Ip ip : ipsNewestFirst()) {
                if (k.isEmpty()) {
                    continue;
                }
                if (ip.title.toLowerCase().contains(k)) {
                    titles.add(ip);
                } else if (matches(ip, k)) {
                    others.add(ip);
                }
            }
            titles.addAll(others);
            o = Views.ok(ipPage(titles, pn, rn, r.viewer));
        } else {
            return null;
        }
        o.put("errno", 0);
        o.put("errmsg", "");
        return o;
    }

    private boolean matches(State.Ip ip, String k) {
        State.User u = st.users.get(ip.authorId);
        StringBuilder text = new StringBuilder(ip.desc).append('\n').append(ip.realAuthor).append('\n')
                .append(u == null ? "" : State.str(u.name()));
        for (JSONObject cat : st.categories) {
            if (ip.cats.contains(cat.getString("id"))) {
                text.append('\n').append(cat.getString("name"));
            }
        }
        return text.toString().toLowerCase().contains(k);
    }

    // ---------------------------------------------------------------- helpers

    /** The user named in the URL when there is one (not "null"), else the session's user. */
    private String viewer(Backend.Req r, String explicit) {
        return known(explicit) ? explicit : r.viewer;
    }

    private boolean known(String uid) {
        return uid != null && st.users.containsKey(uid);
    }

    private static String at(String[] seg, int i) {
        return i < seg.length ? seg[i] : "";
    }
}
