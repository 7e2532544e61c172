package com.renlarex.ip.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppEngine;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request to the app's backend that carries the sign-in service's app id and key and, when
 * a user is logged in, that user's session token, by which the backend knows the viewer.
 * The response is read as UTF-8 whatever charset the server declares.
 */
public class LCJsonObjectRequest extends JsonObjectRequest {

    public LCJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-LC-Id", AppEngine.getLCAppId());
        headers.put("X-LC-Key", AppEngine.getLCAppKey());
        AVUser user = AppEngine.getInstance().getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            headers.put("X-AVOSCloud-Session-Token", user.getSessionToken());
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
