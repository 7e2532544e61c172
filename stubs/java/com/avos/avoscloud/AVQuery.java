// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): a query by field equalities.
// Only users are stored, so it asks GET users?where=<JSON> and answers with AVUser objects.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {
    private final JSONObject where = new JSONObject();

    /**
     * Takes no class name, unlike the service's SDK, whose constructor names the class to query.
     */
    AVQuery() {
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        try {
            where.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        String path;
        try {
            path = "users?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        AVOSCloud.request("GET", path, null, null, new AVOSCloud.Reply() {
            @Override
            @SuppressWarnings("unchecked")
            public void done(JSONObject answer, AVException e) {
                if (e != null) {
                    callback.done(null, e);
                    return;
                }
                List<T> found = new ArrayList<T>();
                JSONArray results = answer.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    AVUser user = new AVUser();
                    user.setServerData(results.optJSONObject(i));
                    found.add((T) user);
                }
                callback.done(found, null);
            }
        });
    }
}
