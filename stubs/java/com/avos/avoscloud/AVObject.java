// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): a stored object (here only users
// exist). Fields are kept locally: the values the service confirmed, overlaid by the changes not saved yet.
// toString() is the object as JSON and parseAVObject(String) reads it back.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject {
    private static final String USER_CLASS = "_User";

    private final String className;
    String objectId;
    /** Field values as the service last confirmed them. */
    final Map<String, Object> serverData = new LinkedHashMap<String, Object>();
    /** Fields changed locally and not saved yet. */
    final Map<String, Object> changes = new LinkedHashMap<String, Object>();

    AVObject(String className) {
        this.className = className;
    }

    /** Reads back what toString() wrote; an AVUser for a user. */
    public static AVObject parseAVObject(String str) throws Exception {
        JSONObject json = new JSONObject(str);
        String className = json.getString("className");
        AVObject object = USER_CLASS.equals(className) ? new AVUser() : new AVObject(className);
        object.readJSON(json);
        return object;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        changes.put(key, value);
    }

    public Object get(String key) {
        return changes.containsKey(key) ? changes.get(key) : serverData.get(key);
    }

    /** 0 when the field is missing or not a number. */
    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** null when the field is missing or not a string. */
    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    /** Replaces the confirmed fields with the ones of a service answer (objectId apart). */
    void setServerData(JSONObject data) {
        serverData.clear();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);
            if (key.equals("objectId")) {
                objectId = (String) value;
            } else if (value != null && value != JSONObject.NULL) {
                serverData.put(key, value);
            }
        }
    }

    JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Object> field : serverData.entrySet()) {
            data.put(field.getKey(), JSONObject.wrap(field.getValue()));
        }
        for (Map.Entry<String, Object> field : changes.entrySet()) {
            if (!field.getKey().equals("password")) {
                data.put(field.getKey(), JSONObject.wrap(field.getValue()));
            }
        }
        JSONObject json = new JSONObject();
        json.put("className", className);
        json.put("objectId", objectId);
        json.put("serverData", data);
        return json;
    }

    void readJSON(JSONObject json) throws JSONException {
        setServerData(json.getJSONObject("serverData"));
        objectId = json.optString("objectId", null);
    }

    @Override
    public String toString() {
        try {
            return toJSON().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
