// Stand-in for the app's backend server: offer conversations between a buyer and an IP's author (the seller).
// POST conversation/{from}/to/{to} with action send | query | accept | confirm | terminate, and the reads
// conversation/list/{fr|to}/{uid}, conversation/ref and conversation/new.
package ipbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Offers {
    /** Days an offer waits for an answer; a query message tells how many are left. */
    static final int OFFER_DAYS = 7;

    private final State st;
    private final Views views;

    Offers(State st, Views views) {
        this.st = st;
        this.views = views;
    }

    // ---------------------------------------------------------------- actions

    JSONObject act(String fromId, String toId, JSONObject body) {
        if (body == null) {
            return fail(104200, "请求内容为空", "");
        }
        if (fromId == null || toId == null || !st.users.containsKey(fromId) || !st.users.containsKey(toId)) {
            return fail(104101, "用户不存在", "");
        }
        State.Ip ip = st.ips.get(body.getString("ip"));
        if (ip == null || !ip.published) {
            return fail(104100, "作品不存在", "");
        }
        if (fromId.equals(toId)) {
            return fail(104201, "您不能向自己的作品发送邀约", "");
        }
        String seller = ip.authorId;
        if (!fromId.equals(seller) && !toId.equals(seller)) {
            return fail(104202, "邀约须发给作品的作者", "");
        }
        String buyer = fromId.equals(seller) ? toId : fromId;
        boolean fromSeller = fromId.equals(seller);
        JSONObject content = body.getJSONObject("content") != null ? body.getJSONObject("content") : new JSONObject();
        State.Conv c = find(ip.id, buyer, seller);
        String action = State.str(body.getString("action"));

        if (action.equals("send")) {
            if (c == null || !State.isOpen(c)) {
                if (fromSeller) {
                    return fail(104203, "没有进行中的邀约", "");
                }
            } else if (c.status == 2) {
                return fail(104204, "邀约已被接受，等待作者确认", "");
            }
            List<String> wanted = State.strings(content.getJSONArray("copyright"));
            if (wanted.isEmpty()) {
                return fail(104205, "请选择要购买的版权", "");
            }
            if (!st.available(ip).containsAll(wanted)) {
                return copyrightGone(ip);
            }
            if (c == null) {
                c = new State.Conv();
                c.id = st.newId();
                c.ipId = ip.id;
                c.buyerId = buyer;
                c.sellerId = seller;
                c.createdAt = st.now();
                st.convs.put(c.id, c);
            } else if (!State.isOpen(c)) {
                c.rolls++;
                c.status = 1;
            }
            JSONObject terms = new JSONObject(true);
            terms.put("copyright", Views.strings(wanted));
            terms.put("duration", content.getIntValue("duration"));
            terms.put("cost", content.getIntValue("cost"));
            terms.put("attach", State.str(content.getString("attach")));
            return answer(c, add(c, 1, fromId, toId, terms));
        }
        if (c == null) {
            return fail(104203, "没有进行中的邀约", "");
        }
        if (action.equals("query")) {
            if (c.status != 1) {
                return fail(104207, "邀约已结束", "");
            }
            JSONObject q = new JSONObject(true);
            q.put("attach", State.str(content.getString("attach")));
            State.Msg last = State.latestOffer(c, null);
            long left = last == null ? 0 : last.createdAt + OFFER_DAYS * State.DAY - System.currentTimeMillis();
            q.put("days", (int) Math.max(0, (left + State.DAY - 1) / State.DAY));
            return answer(c, add(c, 2, fromId, toId, q));
        }
        if (action.equals("accept")) {
            if (!fromSeller) {
                return fail(104206, "只有作者可以接受邀约", "");
            }
            if (c.status != 1) {
                return fail(104207, "邀约不在进行中", "");
            }
            State.Msg offer = State.latestOffer(c, null);
            if (offer == null) {
                return fail(104203, "没有可接受的出价", "");
            }
            List<String> wanted = State.strings(offer.content.getJSONArray("copyright"));
            if (!st.available(ip).containsAll(wanted)) {
                return copyrightGone(ip);
            }
            if (!content.getBooleanValue("ignoreHigher")) {
                State.Msg higher = higherBid(c, offer.content.getIntValue("cost"));
                if (higher != null) {
                    JSONObject o = Views.ok(null);
                    o.put("status", c.status);
                    o.put("higher", true);
                    JSONArray data = new JSONArray();
                    data.add(views.msg(higher));
                    o.put("data", data);
                    return o;
                }
            }
            c.status = 2;
            c.accepted = new JSONObject(true);
            c.accepted.putAll(offer.content);
            for (String r : wanted) {
                if (!ip.frozen.contains(r)) {
                    ip.frozen.add(r);
                }
            }
            JSONObject a = new JSONObject(true);
            a.putAll(offer.content);
            a.put("attach", State.str(content.getString("attach")));
            a.put("frpn", encodePhone(st.users.get(buyer).phone()));
            a.put("topn", encodePhone(st.users.get(seller).phone()));
            State.Msg accepted = add(c, 4, seller, buyer, a);
            String contract = contract(c, ip);
            for (String party : new String[]{buyer, seller}) {
                JSONObject sys = new JSONObject(true);
                sys.put("attach", contract);
                add(c, 102, null, party, sys);
            }
            return answer(c, accepted, c.msgs.get(c.msgs.size() - 2), c.msgs.get(c.msgs.size() - 1));
        }
        if (action.equals("confirm")) {
            if (!fromSeller) {
                return fail(104206, "只有作者可以确认成交", "");
            }
            if (c.status != 2) {
                return fail(104207, "邀约尚未被接受", "");
            }
            c.status = 3;
            List<String> sold = State.strings(c.accepted.getJSONArray("copyright"));
            ip.frozen.removeAll(sold);
            for (String r : sold) {
                if (!ip.finished.contains(r)) {
                    ip.finished.add(r);
                }
            }
            JSONObject done = new JSONObject(true);
            done.putAll(c.accepted);
            done.put("attach", State.str(content.getString("attach")));
            return answer(c, add(c, 5, seller, buyer, done));
        }
        if (action.equals("terminate")) {
            if (!State.isOpen(c)) {
                return fail(104207, "邀约已结束", "");
            }
            if (c.status == 2 && !fromSeller) {
                return fail(104208, "已接受的邀约只能由作者取消", "");
            }
            if (c.status == 2) {
                ip.frozen.removeAll(State.strings(c.accepted.getJSONArray("copyright")));
            }
            c.status = 4;
            c.accepted = null;
            JSONObject t = new JSONObject(true);
            t.put("attach", State.str(content.getString("attach")));
            return answer(c, add(c, 3, fromId, toId, t));
        }
        return fail(104200, "未知的操作: " + action, "");
    }

    /** Another buyer's latest own offer on the same IP in an open conversation, costlier than cost. */
    private State.Msg higherBid(State.Conv c, int cost) {
        State.Msg best = null;
        for (State.Conv other : st.convs.values()) {
            if (other != c && other.ipId.equals(c.ipId) && other.status == 1) {
                State.Msg m = State.latestOffer(other, other.buyerId);
                if (m != null && m.content.getIntValue("cost") > cost
                        && (best == null || m.content.getIntValue("cost") > best.content.getIntValue("cost"))) {
                    best = m;
                }
            }
        }
        return best;
    }

    /** A text contract with the accepted terms, served from this server; its URL goes into the 102 messages. */
    private String contract(State.Conv c, State.Ip ip) {
        StringBuilder sb = new StringBuilder();
        sb.append("版权交易合同\n作品：").append(ip.title)
                .append("\n出让方：").append(State.str(st.users.get(c.sellerId).name()))
                .append("\n受让方：").append(State.str(st.users.get(c.buyerId).name()))
                .append("\n版权：").append(c.accepted.getJSONArray("copyright"))
                .append("\n年限：").append(c.accepted.getIntValue("duration")).append(" 年")
                .append("\n价格：").append(c.accepted.getIntValue("cost")).append(" 元\n");
        try {
            return st.storeFile("contract-" + c.id + "-" + c.rolls + ".txt", "text/plain; charset=utf-8",
                    sb.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client decodes phone = value / 9967 - 9949. */
    static long encodePhone(String phone) {
        try {
            return (Long.parseLong(phone) + 9949) * 9967;
        } catch (Exception e) {
            return 0;
        }
    }

    private State.Msg add(State.Conv c, int type, String frId, String toId, JSONObject content) {
        State.Msg m = new State.Msg();
        m.id = st.newId();
        m.convId = c.id;
        m.ipId = c.ipId;
        m.frId = frId;
        m.toId = toId;
        m.type = type;
        m.rolls = c.rolls;
        m.createdAt = st.now();
        m.content = content;
        c.msgs.add(m);
        c.updatedAt = m.createdAt;
        if (toId.equals(c.buyerId)) {
            c.frNew = true;
        } else {
            c.toNew = true;
        }
        if (frId != null) {   // the sender has seen it
            if (frId.equals(c.buyerId)) {
                c.frNew = false;
            } else {
                c.toNew = false;
            }
        }
        st.ips.get(c.ipId).updatedAt = m.createdAt;
        return m;
    }

    private JSONObject answer(State.Conv c, State.Msg... made) {
        JSONObject o = Views.ok(null);
        o.put("status", c.status);
        o.put("higher", false);
        JSONArray data = new JSONArray();
        for (State.Msg m : made) {
            data.add(views.msg(m));
        }
        o.put("data", data);
        return o;
    }

    private static JSONObject fail(int code, String msg, Object detail) {
        JSONObject o = Views.error(code, msg);
        o.put("detail", detail);
        return o;
    }

    private static JSONObject copyrightGone(State.Ip ip) {
        JSONObject detail = new JSONObject(true);
        detail.put("copyright", Views.strings(ip.copyright));
        detail.put("frozen", Views.strings(ip.frozen));
        detail.put("finished", Views.strings(ip.finished));
        return fail(104209, "所选版权已不可购买", detail);
    }

    private State.Conv find(String ipId, String buyer, String seller) {
        for (State.Conv c : st.convs.values()) {
            if (c.ipId.equals(ipId) && c.buyerId.equals(buyer) && c.sellerId.equals(seller)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- reads

    /** conversation/list/{fr|to}/{uid}?pn=<item offset>&rn=..[&ip=..]; "to" without ip gives one row per IP. */
    JSONObject list(String type, String uid, String ipId, int offset, int rn) {
        List<State.Conv> mine = new ArrayList<State.Conv>();
        for (State.Conv c : st.convs.values()) {
            boolean side = "fr".equals(type) ? uid.equals(c.buyerId) : uid.equals(c.sellerId);
            if (side && (ipId == null || ipId.equals(c.ipId))) {
                mine.add(c);
            }
        }
        Collections.sort(mine, new Comparator<State.Conv>() {
            public int compare(State.Conv a, State.Conv b) {
                return Long.compare(b.updatedAt, a.updatedAt);
            }
        });
        int open = 0;
        for (State.Conv c : mine) {
            if (State.isOpen(c)) {
                open++;
            }
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if ("to".equals(type) && ipId == null) {
            Map<String, List<State.Conv>> byIp = new LinkedHashMap<String, List<State.Conv>>();
            for (State.Conv c : mine) {
                if (!byIp.containsKey(c.ipId)) {
                    byIp.put(c.ipId, new ArrayList<State.Conv>());
                }
                byIp.get(c.ipId).add(c);
            }
            for (List<State.Conv> group : byIp.values()) {
                JSONObject row = views.row(group.get(0), uid);   // the most recently updated one
                long created = 0;
                boolean anyNew = false;
                int live = 0;
                for (State.Conv c : group) {
                    created = Math.max(created, c.createdAt);
                    anyNew |= c.toNew;
                    if (State.isOpen(c)) {
                        live++;
                    }
                }
                row.put("createdAt", created);
                row.put("to_new", anyNew);
                row.put("count", live);
                rows.add(row);
            }
        } else {
            for (State.Conv c : mine) {
                rows.add(views.row(c, uid));
            }
        }
        JSONObject o = Views.ok(page(rows, offset, rn));
        o.put("totalCount", mine.size());
        o.put("openCount", open);
        return o;
    }

    /** conversation/ref?id&start&end&cnt&user: newest cnt, or cnt before start, or those after end. */
    JSONObject ref(String id, long start, long end, int cnt, String user) {
        State.Conv c = st.convs.get(id);
        if (c == null) {
            return Views.error(104300, "邀约不存在");
        }
        List<State.Msg> picked = new ArrayList<State.Msg>();
        for (State.Msg m : c.msgs) {
            if ((start <= 0 || m.createdAt < start) && (end <= 0 || m.createdAt > end)) {
                picked.add(m);
            }
        }
        if (cnt > 0 && picked.size() > cnt) {
            picked = end > 0 && start <= 0 ? picked.subList(0, cnt) : picked.subList(picked.size() - cnt, picked.size());
        }
        if (c.buyerId.equals(user)) {
            c.frNew = false;
        }
        if (c.sellerId.equals(user)) {
            c.toNew = false;
        }
        JSONObject o = Views.ok(null);
        o.put("status", c.status);
        o.put("higher", false);
        o.put("rolls", c.rolls);
        JSONArray data = new JSONArray();
        for (State.Msg m : picked) {
            data.add(views.msg(m));
        }
        o.put("data", data);
        return o;
    }

    /** conversation/new?uid: conversations with unread messages, as buyer (fr) and as seller (to). */
    JSONObject unread(String uid) {
        int fr = 0, to = 0;
        for (State.Conv c : st.convs.values()) {
            if (c.frNew && c.buyerId.equals(uid)) {
                fr++;
            }
            if (c.toNew && c.sellerId.equals(uid)) {
                to++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("fr_count", fr);
        data.put("to_count", to);
        return Views.ok(data);
    }

    static JSONArray page(List<?> all, int offset, int rn) {
        JSONArray a = new JSONArray();
        int from = Math.max(0, offset);
        int to = rn > 0 ? Math.min(all.size(), from + rn) : all.size();
        for (int i = from; i < to; i++) {
            a.add(all.get(i));
        }
        return a;
    }
}
