// Stand-in for the app's backend server: its in-memory state (users and sessions, IPs, ads, subscriptions,
// follows, offer conversations, verification parts, stored files and write-only logs), filled from seed.json.
// Callers hold the lock of this object while they read or change it.
package ipbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Keeps every record in insertion-ordered maps and lists and works out counts such as
 * publishCount, dealCount, followState and authed by scanning them on each call, so nothing
 * derived has to be kept in step. loadSeed fills the collections in a fixed order: categories,
 * users, IPs, ads, subscriptions, follows, hot-search terms, upgrade, then offers. Offers come
 * last because each one looks up its IP to find the seller before handing a "send" body to
 * Offers.act. Subscription and follow times count up by one millisecond from a day before loading,
 * so their seeded order is kept. Seeded avatars, ad photos and verification photos become
 * generated PNGs in the files map, and storeFile answers baseUrl + "/files/" + name for each
 * stored file.
 */
final class State {

    static final long DAY = 24L * 3600 * 1000;
    /** Verification part states: 10 not submitted, 0/1 under review, 2 rejected, 3 approved. */
    static final int NOT_SUBMITTED = 10, REVIEWING = 1, REJECTED = 2, APPROVED = 3;
    /** Keys of uploaded photos in the verification forms; each has a "<key>type" MIME sibling. */
    static final String[] IMAGE_KEYS = {"idcardpos", "idcardneg", "handin", "businessphoto", "businesslic", "companycert"};

    static final class Part {
        int state = NOT_SUBMITTED;
        JSONObject data = new JSONObject();
        String reason = "";
    }

    static final class User {
        String id;
        String password;
        long createdAt, updatedAt;
        /** The user-service fields (username, mobilePhoneNumber, email, type, sex, preinstall, desc, any other). */
        JSONObject fields = new JSONObject();
        String avatarUrl = "";
        final Part person = new Part(), business = new Part(), work = new Part();

        String name() { return fields.getString("username"); }
        String phone() { return fields.getString("mobilePhoneNumber"); }
        int type() { return fields.getIntValue("type"); }
    }

    static final class Ip {
        String id, title, desc, realAuthor, authorId;
        List<String> cats = new ArrayList<String>(), copyright = new ArrayList<String>(),
                frozen = new ArrayList<String>(), finished = new ArrayList<String>();
        long createdAt, updatedAt;
        boolean published = true;
        int recommend;
    }

    static final class Ad {
        String id, title, url, photo;
        int devType = 1, position;
    }

    static final class Msg {
        String id, convId, ipId, frId, toId;   // frId null for system messages
        int type, rolls;
        long createdAt;
        JSONObject content = new JSONObject();
    }

    static final class Conv {
        String id, ipId, buyerId, sellerId;
        int status = 1, rolls = 1;
        boolean frNew, toNew;
        long createdAt, updatedAt;
        JSONObject accepted;                   // terms of the accepted offer while status is 2 or 3
        final List<Msg> msgs = new ArrayList<Msg>();
    }

    static final class StoredFile {
        final String type;
        final byte[] bytes;
        StoredFile(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    final String baseUrl;
    final List<JSONObject> categories = new ArrayList<JSONObject>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Ip> ips = new LinkedHashMap<String, Ip>();
    final List<Ad> ads = new ArrayList<Ad>();
    final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
    /** follower -> (followee -> time), and ip -> (subscriber -> time), in the order they were made. */
    final Map<String, LinkedHashMap<String, Long>> follows = new HashMap<String, LinkedHashMap<String, Long>>();
    final Map<String, LinkedHashMap<String, Long>> subscriptions = new HashMap<String, LinkedHashMap<String, Long>>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    final Map<String, String> sessions = new HashMap<String, String>();       // token -> user id
    final Map<String, String> smsCodes = new HashMap<String, String>();       // phone -> pending code
    final Map<String, String> resetCodes = new HashMap<String, String>();     // code -> user id
    final LinkedHashMap<String, Integer> searchTerms = new LinkedHashMap<String, Integer>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>(), ipComplaints = new ArrayList<JSONObject>(),
            userComplaints = new ArrayList<JSONObject>(), probations = new ArrayList<JSONObject>();
    JSONObject upgrade = new JSONObject();

    private final SecureRandom random = new SecureRandom();
    private long lastTime;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Strictly increasing epoch ms, so message cursors never see two messages at the same time. */
    long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) {
            t = lastTime + 1;
        }
        lastTime = t;
        return t;
    }

    String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return hex(b);
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---------------------------------------------------------------- lookups and derived values

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone())) {
                return u;
            }
        }
        return null;
    }

    boolean isFollowing(String follower, String followee) {
        LinkedHashMap<String, Long> m = follows.get(follower);
        return m != null && m.containsKey(followee);
    }

    /** As seen by viewer: 0 none, 1 viewer follows other, 2 other follows viewer, 3 both. */
    int followState(String viewer, String other) {
        if (viewer == null || other == null || viewer.equals(other)) {
            return 0;
        }
        return (isFollowing(viewer, other) ? 1 : 0) + (isFollowing(other, viewer) ? 2 : 0);
    }

    LinkedHashMap<String, Long> subscribers(String ipId) {
        LinkedHashMap<String, Long> m = subscriptions.get(ipId);
        if (m == null) {
            m = new LinkedHashMap<String, Long>();
            subscriptions.put(ipId, m);
        }
        return m;
    }

    int publishCount(String uid) {
        int n = 0;
        for (Ip ip : ips.values()) {
            if (ip.published && uid.equals(ip.authorId)) {
                n++;
            }
        }
        return n;
    }

    int dealCount(String uid) {
        int n = 0;
        for (Conv c : convs.values()) {
            if (c.status == 3 && (uid.equals(c.buyerId) || uid.equals(c.sellerId))) {
                n++;
            }
        }
        return n;
    }

    static boolean isOpen(Conv c) {
        return c.status == 1 || c.status == 2;
    }

    /** Latest offer (type 1) of the conversation's current roll, optionally only those sent by one user. */
    static Msg latestOffer(Conv c, String fromId) {
        for (int i = c.msgs.size() - 1; i >= 0; i--) {
            Msg m = c.msgs.get(i);
            if (m.rolls == c.rolls && m.type == 1 && (fromId == null || fromId.equals(m.frId))) {
                return m;
            }
        }
        return null;
    }

    List<String> available(Ip ip) {
        List<String> list = new ArrayList<String>(ip.copyright);
        list.removeAll(ip.frozen);
        list.removeAll(ip.finished);
        return list;
    }

    /** Tag line: the company for agencies, the personal intro otherwise (seeded "desc" when nothing was submitted). */
    String tag(User u) {
        String s = u.type() == 2 ? u.business.data.getString("company") : u.person.data.getString("desc");
        return s != null && !s.isEmpty() ? s : str(u.fields.getString("desc"));
    }

    boolean authed(User u) {
        return (u.type() == 2 ? u.business.state : u.person.state) == APPROVED;
    }

    // ---------------------------------------------------------------- files

    String storeFile(String name, String type, byte[] bytes) {
        files.put(name, new StoredFile(type, bytes));
        return baseUrl + "/files/" + name;
    }

    /** Stores a base64 photo (Android's Base64 may wrap lines; a data: prefix is dropped) and answers its URL. */
    String storeBase64Image(String prefix, String base64, String mime) {
        if (base64.startsWith("data:") && base64.indexOf(',') > 0) {
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
        String type = mime != null && mime.startsWith("image/") ? mime : png ? "image/png" : "image/jpeg";
        String ext = type.equals("image/png") ? "png" : type.equals("image/gif") ? "gif" : "jpg";
        return storeFile(prefix + "-" + newId() + "." + ext, type, bytes);
    }

    /** A placeholder picture for seeded avatars, ad photos and verification photos (colour taken from the label). */
    String placeholderImage(String prefix, String label, int width, int height) {
        int h = label.hashCode();
        int[] a = {0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f)};
        return storeFile(prefix + "-" + newId() + ".png", "image/png", png(width, height, a));
    }

    /** A minimal RGB PNG: a light square on a coloured background. */
    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean inner = x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4;
                    for (int c = 0; c < 3; c++) {
                        raw.write(inner ? 255 - (255 - rgb[c]) / 3 : rgb[c]);
                    }
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes("US-ASCII");
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // ---------------------------------------------------------------- seed

    void loadSeed(JSONObject seed, Offers offers) {
        long start = System.currentTimeMillis();
        for (Object o : list(seed.getJSONArray("categories"))) {
            JSONObject c = (JSONObject) o;
            JSONObject cat = new JSONObject(true);
            cat.put("id", c.getString("id"));
            cat.put("name", c.getString("name"));
            categories.add(cat);
        }
        for (Object o : list(seed.getJSONArray("users"))) {
            JSONObject s = (JSONObject) o;
            User u = new User();
            u.id = s.containsKey("objectId") ? s.getString("objectId") : newId();
            u.password = s.getString("password");
            u.createdAt = u.updatedAt = start - (long) (s.getDoubleValue("daysAgo") * DAY);
            u.fields.put("username", s.getString("username"));
            u.fields.put("mobilePhoneNumber", s.getString("mobilePhoneNumber"));
            u.fields.put("email", str(s.getString("email")));
            u.fields.put("type", s.containsKey("type") ? s.getIntValue("type") : 1);
            u.fields.put("sex", str(s.getString("sex")));
            u.fields.put("preinstall", s.getIntValue("preinstall"));
            u.fields.put("desc", str(s.getString("desc")));
            if (s.containsKey("avatar")) {
                u.avatarUrl = placeholderImage("avatar", s.getString("avatar"), 96, 96);
            }
            JSONObject auth = s.getJSONObject("auth");
            if (auth != null) {
                seedPart(u.person, auth.getJSONObject("person"));
                seedPart(u.business, auth.getJSONObject("business"));
                seedPart(u.work, auth.getJSONObject("work"));
            }
            users.put(u.id, u);
        }
        for (Object o : list(seed.getJSONArray("ips"))) {
            JSONObject s = (JSONObject) o;
            Ip ip = new Ip();
            ip.id = s.containsKey("objectId") ? s.getString("objectId") : newId();
            ip.title = s.getString("title");
            ip.desc = str(s.getString("desc"));
            ip.realAuthor = str(s.getString("realAuthor"));
            ip.authorId = s.getString("author");
            ip.cats = strings(s.getJSONArray("cats"));
            ip.copyright = strings(s.getJSONArray("copyright"));
            ip.frozen = strings(s.getJSONArray("frozen"));
            ip.finished = strings(s.getJSONArray("finished"));
            ip.createdAt = ip.updatedAt = start - (long) (s.getDoubleValue("daysAgo") * DAY);
            ip.published = !Boolean.FALSE.equals(s.getBoolean("published"));
            ip.recommend = s.getIntValue("recommend");
            ips.put(ip.id, ip);
        }
        for (Object o : list(seed.getJSONArray("ads"))) {
            JSONObject s = (JSONObject) o;
            Ad ad = new Ad();
            ad.id = s.containsKey("objectId") ? s.getString("objectId") : newId();
            ad.title = s.getString("title");
            ad.url = s.getString("url");
            ad.photo = placeholderImage("ad", s.getString("photo"), 320, 120);
            ad.devType = s.containsKey("dev_type") ? s.getIntValue("dev_type") : 1;
            ad.position = s.getIntValue("position");
            ads.add(ad);
        }
        long t = start - DAY;
        for (Object o : list(seed.getJSONArray("subscriptions"))) {
            JSONObject s = (JSONObject) o;
            subscribers(s.getString("ip")).put(s.getString("user"), t++);
        }
        for (Object o : list(seed.getJSONArray("follows"))) {
            JSONObject s = (JSONObject) o;
            follow(s.getString("user"), s.getString("other"), t++);
        }
        for (Object o : list(seed.getJSONArray("hotSearch"))) {
            searchTerms.put((String) o, 0);
        }
        if (seed.getJSONObject("upgrade") != null) {
            upgrade = seed.getJSONObject("upgrade");
            String name = upgrade.getString("fileName");
            if (name != null && !name.isEmpty()) {
                byte[] apk = fakeApk(upgrade.getString("versionName"), upgrade.getIntValue("apkSize"));
                upgrade.put("appDownloadUrl", storeFile(name + ".apk", "application/vnd.android.package-archive", apk));
                upgrade.put("md5", md5(apk));
            }
        }
        // seeded offers go through the same path as the app's sendOffer
        for (Object o : list(seed.getJSONArray("offers"))) {
            JSONObject s = (JSONObject) o;
            JSONObject body = new JSONObject();
            body.put("ip", s.getString("ip"));
            body.put("action", "send");
            body.put("content", s.getJSONObject("content"));
            Ip ip = ips.get(s.getString("ip"));
            JSONObject answer = offers.act(s.getString("buyer"), ip == null ? null : ip.authorId, body);
            if (answer.getIntValue("code") != 0) {
                System.out.println("seed offer refused: " + answer);
            }
        }
    }

    void follow(String follower, String followee, long time) {
        LinkedHashMap<String, Long> m = follows.get(follower);
        if (m == null) {
            m = new LinkedHashMap<String, Long>();
            follows.put(follower, m);
        }
        m.put(followee, time);
    }

    /** Seed verification part: {"state", "data", "reason"}; photo keys in data hold a label that becomes a placeholder picture. */
    private void seedPart(Part part, JSONObject s) {
        if (s == null) {
            return;
        }
        part.state = s.containsKey("state") ? s.getIntValue("state") : NOT_SUBMITTED;
        part.reason = str(s.getString("reason"));
        part.data = s.getJSONObject("data") != null ? s.getJSONObject("data") : new JSONObject();
        for (String key : IMAGE_KEYS) {
            if (part.data.get(key) instanceof String) {
                part.data.put(key, placeholderImage(key, part.data.getString(key), 160, 100));
                part.data.put(key + "type", "image/png");
            }
        }
        normalizeWorks(part.data);
    }

    /** Works always carry "date" (and movies/dramas "revenue"): the app's readers unbox them. */
    static void normalizeWorks(JSONObject data) {
        JSONArray works = data.getJSONArray("works");
        if (works == null) {
            return;
        }
        for (Object o : works) {
            if (o instanceof JSONObject) {
                JSONObject w = (JSONObject) o;
                if (w.get("date") == null) {
                    w.put("date", 0L);
                }
                if (!"novel".equals(w.getString("type")) && w.get("revenue") == null) {
                    w.put("revenue", 0L);
                }
            }
        }
    }

    private static byte[] fakeApk(String versionName, int size) {
        try {
            byte[] line = ("stand-in package of the app, version " + versionName + "\n").getBytes("UTF-8");
            byte[] out = new byte[size > 0 ? size : 65536];
            for (int i = 0; i < out.length; i++) {
                out[i] = line[i % line.length];
            }
            return out;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static List<Object> list(JSONArray a) {
        return a == null ? new ArrayList<Object>() : a;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<String>();
        for (Object o : list(a)) {
            out.add(String.valueOf(o));
        }
        return out;
    }
}
