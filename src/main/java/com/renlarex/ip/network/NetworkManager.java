/*
 * Wraps the app's calls to its backend HTTP API and to a separate search server, queuing each call
 * as a Volley JSON request on one shared RequestQueue held by a lazily created singleton. Each
 * request method builds a URL from HOST or SEARCH_HOST plus path constants, often including the
 * current AVUser's object id. It then attaches an anonymous success listener and error listener
 * and returns at once. Results arrive later through the caller's NetworkListener, either as parsed
 * beans and lists or as the raw JSONObject. Paged lists share getPageIndex and getRepeatCount,
 * which turn an item offset into a server page and a count of entries to skip. Some methods open
 * the login or verification screens instead of sending when the current user is absent or
 * unverified.
 */
package com.renlarex.ip.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.LoginActivity;
import com.renlarex.ip.authentication.AgencyAuth.AuthAgencyActivity;
import com.renlarex.ip.authentication.PersonalAuth.AuthPersonalActivity;
import com.renlarex.ip.bean.CategoryBean;
import com.renlarex.ip.bean.DataManager;
import com.renlarex.ip.bean.FavoritePersonBean;
import com.renlarex.ip.bean.FavoritePersonListBean;
import com.renlarex.ip.bean.FavoriteType;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.OfferConversationBean;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.bean.UserDataBean;
import com.renlarex.ip.offer.OfferConversationListWrapper;
import com.renlarex.ip.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton, obtained through getInstance. Every request goes onto mRequestQueue, and Volley's
 * default delivery runs the listener callbacks on the main thread, so listeners may update views
 * directly but should not block.
 */
public class NetworkManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process; the synchronized
	 * accessor is the only writer.
	 */
	private static NetworkManager sInstance = null;
	/**
	 * Path segments appended to HOST without a leading slash. Those ending in a slash expect an id
	 * or further path right after them, e.g. HOST + FAV_IP + id + "/subscribe/" + uid.
	 */
	private static final String CONVERSATION = "conversation/";
	private static final String FAV_IP = "ip/";
	private static final String BATCH_PUBLISH = "ip/batchPublish/";
	private static final String OTHER_IP_IPS = "ips/";
	private static final String USER = "user/";
	/**
	 * Ends with a question mark, so a query string is expected to follow it directly.
	 */
	public static final String IPDETAIL_URL = "http://www.ipmarket.example/mobile/detail?";
	/**
	 * The value of the response "code" field (or "errno" from the search server) that means
	 * success. The parsers read it with optInt(..., -1), so a missing or non-numeric field counts
	 * as failure.
	 */
	public static final int RESULT_SUCC = 0;
	/** The system property ip.server (such as http://127.0.0.1:8090) points the API, search and sign-in at another server. */
	public static final String SERVER = System.getProperty("ip.server");
	/**
	 * SERVER is declared above this line, and Java runs static initializers in textual order, so
	 * it is already set here. Declared below, it would read as null and the override would be
	 * ignored. HOST always ends in "/api/".
	 */
	private static final String HOST = (SERVER != null ? SERVER : "http://www.ipmarket.example") + "/api/";
	/**
	 * Has no "/api/" suffix and no trailing slash, so search paths are appended starting with
	 * "/ip/".
	 */
	private static final String SEARCH_HOST = SERVER != null ? SERVER : "http://203.0.113.10:8099";
	private static final String CATS = "cats/data/";
	private static final String UPGRADE = "upgrade/";
	/**
	 * Ends with a question mark, so requestIPList appends its parameters directly, separated by
	 * "&".
	 */
	private static final String IP_IPS = "ips?";
	/**
	 * Has no trailing slash; the probation request posts to this path with nothing appended.
	 */
	private static final String PROBATION_REQUEST = "tmp/probationmessage";
	/**
	 * Page size sent as rn for offset-paged lists, and the divisor that getPageIndex and
	 * getRepeatCount use to turn an item offset into a page.
	 */
	public static final int DEFAULT_INCREMENT = 20;
	/**
	 * Sent as cnt when fetching the messages of a single offer conversation.
	 */
	public static final int DEFAULT_CONVERSATION_INCREMENT = 30;
	/**
	 * The field initializer runs before the constructor body, so the queue exists when start() is
	 * called. AppEngine.getAppContext() must already return a context the first time getInstance
	 * is called.
	 */
	private RequestQueue mRequestQueue = Volley.newRequestQueue(AppEngine.getAppContext());

	private NetworkManager() {
		mRequestQueue.start();
	}

	/**
	 * Being synchronized, two threads making the first call at once still create only one instance
	 * and one request queue.
	 */
	public synchronized static NetworkManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkManager();
		}
		return sInstance;
	}

	// URL-encodes a query parameter value; null is kept as the text "null"
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return "null";
		}
		try {
			// URLEncoder applies form encoding: spaces become '+', reserved characters and
			// non-ASCII bytes become %XX escapes. For example "a b&c" becomes "a+b%26c", so a
			// keyword cannot break the query string.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this path returns the raw, unencoded text
			// only if that charset lookup itself fails.
			return value;
		}
	}

	/**
	 * Fetches the category data, caches the JSON array text in the app's files directory, then
	 * hands the same text to the listener. The cast to T is unchecked, so the listener must be
	 * typed for String or the mismatch surfaces as a ClassCastException in the caller.
	 */
	public <T> void getCats(final NetworkListener<T> networkListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(CATS);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A missing code field defaults to -1 and falls through to the error callback as
				// "error code = -1".
				int respCode = response.optInt("code", -1);
				if (respCode == RESULT_SUCC) {
					try {
						JSONArray arrayData = response.optJSONArray("data");
						if (arrayData == null) {
							return;
						}
						String jsonString = arrayData.toString();
						Context context = AppEngine.getAppContext();
						File rootPath = context.getFilesDir();
						// FileOutputStream opened without append truncates the file, so each
						// successful fetch replaces the whole cached category list.
						File categoryFile = new File(rootPath, DataManager.CategoryFileName);
						FileOutputStream fs = new FileOutputStream(categoryFile);
						// The file is written before the listener is notified, so anything reading
						// it from inside the callback already sees the new data.
						fs.write(jsonString.getBytes("UTF-8"));
						IOUtils.closeQuietly(fs);
						if (networkListener != null) {
							networkListener.onNetworkReceived((T) jsonString);
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (networkListener != null) {
					networkListener.onNetworkError(new VolleyError("error code = " + respCode));
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		Log.d("RenlaRex", "requestIPList start");
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * Zero-based page holding the item at startIndex, by integer division. For example, offset 45
	 * with increment 20 gives page 2, which covers items 40 to 59.
	 */
	public int getPageIndex(int startIndex, int increment) {
		return startIndex / increment;
	}

	/**
	 * Number of leading entries of that page the caller already has. For offset 45 and page 2 of
	 * size 20, it is 45 - 40 = 5. A negative offset such as -5 gives page 0, because Java division
	 * truncates toward zero, and 0 - ... yields -5, which is clamped to 0.
	 */
	public int getRepeatCount(int startIndex, int pageIndex, int increment) {
		int repeatCount = startIndex - pageIndex * increment;
		if (repeatCount < 0) {
			repeatCount = 0;
		}
		return repeatCount;
	}

	/**
	 * Builds the "ips?" query from the user id, category, page and page size, then filters the
	 * returned array into a List<IPBean> for the listener. The page is recomputed from the offset,
	 * so entries already loaded are skipped on arrival.
	 */
	public <T> void requestIPList(CategoryBean cat, int startIndex, final NetworkListener<T> networkListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(IP_IPS);
		AVUser user = AppEngine.getInstance().getCurrentUser();
		// The uid parameter is sent only when someone is logged in; anonymous requests omit it
		// entirely.
		if (user != null) {
			urlBuilder.append("uid=").append(user.getObjectId()).append("&");
		}

		// Category ids "100", "101" and "102" are sent only as type 0, 1 and 2. Any other id sends
		// type=0 together with cat set to that id.
		if ("100".equals(cat.mCategoryId)) {
			urlBuilder.append("type=0").append("&");
		} else if ("101".equals(cat.mCategoryId)) {
			urlBuilder.append("type=1").append("&");
		} else if ("102".equals(cat.mCategoryId)) {
			urlBuilder.append("type=2").append("&");
		} else {
			urlBuilder.append("type=0").append("&");
			urlBuilder.append("cat=").append(cat.mCategoryId).append("&");
		}
		// For example, startIndex 25 gives pn=1 and repeatCount=5, producing "...pn=1&rn=20".
		final int pageNumber = getPageIndex(startIndex, DEFAULT_INCREMENT);
		final int repeatCount = getRepeatCount(startIndex, pageNumber, DEFAULT_INCREMENT);
		urlBuilder.append("pn=").append(pageNumber).append("&");
		urlBuilder.append("rn=").append(DEFAULT_INCREMENT);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int respCode = response.optInt("code", -1);
				if (respCode == RESULT_SUCC) {
					try {
						List<IPBean> ipList = new ArrayList<IPBean>();
						JSONArray arrayData = response.optJSONArray("data");
						if (arrayData == null) {
							return;
						}
						// Copied into a local because the captured repeatCount is final, and the
						// loop widens the window as it meets ads.
						int repeat = repeatCount;
						for (int i = 0; i < arrayData.length(); ++i) {
							JSONObject element = arrayData.optJSONObject(i);
							IPBean bean = IPBean.loadFromJSONObject(element);
							// Within the window, only ads are kept, and each one widens the window
							// by one, so ads do not count as already-loaded items. Example with
							// repeat 2 and entries [ad, a, b, c]: the ad is kept and repeat
							// becomes 3, a and b are skipped, and c is kept.
							if (i < repeat) {
								if (bean != null) {
									if (bean.mType == IPBean.TYPE_ADV) {
										repeat++;
										ipList.add(bean);
									}
								}
							} else {
								if (bean != null) {
									// Past the window, an entry is kept if it has an author, or if
									// it is an ad without one. Authorless non-ads are logged and
									// dropped, so the list can be shorter than rn or empty.
									if (bean.mAuthor != null) {
										ipList.add(bean);
									} else {
										if (bean.mType == IPBean.TYPE_ADV) {
											ipList.add(bean);
										} else {
											Log.d("NetworkManager",
													"requestIPList(), IP do not have author, " + bean.mTitle);
										}
									}
								}
							}
						}
						if (networkListener != null) {
							networkListener.onNetworkReceived((T) ipList);
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (networkListener != null) {
					networkListener.onNetworkError(new VolleyError("error code = " + respCode));
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		Log.d("NetworkManager", "requestIPList start");
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * If nobody is logged in, this opens LoginActivity from the given context and sends nothing.
	 * It also sends nothing when the listener or the body is null. No FLAG_ACTIVITY_NEW_TASK is
	 * set, so Android normally needs an Activity context here.
	 */
	public <T> void sendProbationRequest(Context context, JSONObject jsonObject, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else if (networkListener != null && jsonObject != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(PROBATION_REQUEST);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// getInt throws when the code is missing, and that is reported as an
						// error. A present code is delivered as a Boolean that is true only for
						// RESULT_SUCC, so a server refusal arrives through onNetworkReceived as
						// false.
						int code = response.getInt("code");
						Boolean success = code == RESULT_SUCC;
						networkListener.onNetworkReceived((T) success);
					} catch (JSONException e) {
						networkListener.onNetworkError(new VolleyError(e));
					}

				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					networkListener.onNetworkError(error);
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), jsonObject, listener, errorListener));
		}
	}

	/**
	 * Three outcomes. With no user, LoginActivity opens. With a user who is not authenticated, a
	 * verification screen opens. Otherwise a subscribe request is sent and the listener gets the
	 * returned count as an Integer. Only the last branch touches the network.
	 */
	public <T> void addFavoriteIP(Context context, String IPId, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else if (!user.isAuthenticated()) {
			// user is logged in but hasn't completed authentication
			String userType = user.getString("type");
			// The user's "type" field chooses the screen: "1" opens personal verification, "2"
			// opens agency verification. Any other value opens nothing and sends nothing.
			switch (userType) {
				case "1":
					Intent intent1 = new Intent(context, AuthPersonalActivity.class);
					context.startActivity(intent1);
					break;
				case "2":
					Intent intent2 = new Intent(context, AuthAgencyActivity.class);
					context.startActivity(intent2);
					break;
			}
		} else if (user != null && networkListener != null) {
			// The resulting URL has the form HOST + "ip/" + IPId + "/subscribe/" + uid, sent as a
			// GET with no body.
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(FAV_IP).append(IPId);
			urlBuilder.append("/subscribe/").append(user.getObjectId());
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						int code = response.getInt("code");
						if (code == RESULT_SUCC) {
							JSONObject data = response.getJSONObject("data");
							// Reads data.count. A missing data object or count throws
							// JSONException and is reported through onNetworkError.
							Integer count = data.getInt("count");
							networkListener.onNetworkReceived((T) count);
						} else {
							// A non-zero code is turned into an error carrying the text "code !=
							// 0".
							networkListener.onNetworkError(new VolleyError("code != 0"));
						}
					} catch (JSONException e) {
						networkListener.onNetworkError(new VolleyError(e));
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					networkListener.onNetworkError(error);
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Mirror of addFavoriteIP against "/unsubscribe/". It does no login or verification redirect:
	 * with no user or no listener, nothing is sent.
	 */
	public <T> void removeFavoriteIP(String ipId, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null && networkListener != null) {

			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(FAV_IP).append(ipId);
			urlBuilder.append("/unsubscribe/").append(user.getObjectId());
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						int code = response.getInt("code");
						if (code == RESULT_SUCC) {
							JSONObject data = response.getJSONObject("data");
							int count = data.getInt("count");
							networkListener.onNetworkReceived((T) new Integer(count));
						}
					} catch (JSONException e) {
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					networkListener.onNetworkError(error);
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * GET user/<current id>/follow/<userId>. The listener receives the server's code as an
	 * Integer, or -1 when it cannot be parsed, and must compare it with RESULT_SUCC itself.
	 * onNetworkError fires only for transport failures.
	 */
	public <T> void followUser(String userId, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(USER);
			urlBuilder.append(user.getObjectId()).append("/follow/").append(userId);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					int code = -1;
					try {
						code = response.getInt("code");
					} catch (JSONException e) {
						Log.e("NetworkManager", "followUser() parse JSON failed,  " + response.toString());
					}
					if (networkListener != null) {
						networkListener.onNetworkReceived((T) new Integer(code));
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {

						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Same shape as followUser against "/unfollow/": the raw code arrives as an Integer, -1 when
	 * unparsable.
	 */
	public <T> void unfollowUser(String userId, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(USER);
			urlBuilder.append(user.getObjectId()).append("/unfollow/").append(userId);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					int code = -1;
					try {
						code = response.getInt("code");
					} catch (JSONException e) {
						Log.e("NetworkManager", "followUser() parse JSON failed,  " + response.toString());
					}
					if (networkListener != null) {
						networkListener.onNetworkReceived((T) new Integer(code));
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Posts the offer body to conversation/<from>/to/<to>. It returns without a request when
	 * toUserId is empty or the listener is null. An empty fromUserId is replaced by the current
	 * user's id when someone is logged in.
	 */
	public <T> void sendOffer(String fromUserId, String toUserId, JSONObject offer,
			final NetworkListener<T> networkListener) {
		if(TextUtils.isEmpty(toUserId) || networkListener == null){
			return;
		}
		if(TextUtils.isEmpty(fromUserId)){
			AVUser user = AppEngine.getInstance().getCurrentUser();
			if(user != null){
				fromUserId = user.getObjectId();
			}			
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(CONVERSATION).append(fromUserId);
		urlBuilder.append("/to/").append(toUserId);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A non-zero code still goes to onNetworkReceived, built by loadFromJSONForError,
				// so callers tell failure from success by inspecting the returned bean. Only
				// transport failures reach onNetworkError.
				int resultCode = response.optInt("code", -1);
				if (resultCode == RESULT_SUCC) {
					networkListener.onNetworkReceived((T)OfferConversationBean.loadFromJSON(response));
				} else {
					networkListener.onNetworkReceived((T)OfferConversationBean.loadFromJSONForError(response));
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), offer, listener, errorListener));
	}

	/**
	 * Same URL, method and body handling as sendOffer. The difference is that a non-zero code here
	 * is reported through onNetworkError with an empty VolleyError, not as an error bean.
	 */
	public <T> void queryOffer(String fromUserId, String toUserId, JSONObject offer,
			final NetworkListener<T> networkListener) {
		if(TextUtils.isEmpty(toUserId) || networkListener == null){
			return;
		}
		if(TextUtils.isEmpty(fromUserId)){
			AVUser user = AppEngine.getInstance().getCurrentUser();
			if(user != null){
				fromUserId = user.getObjectId();
			}			
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(CONVERSATION).append(fromUserId);
		urlBuilder.append("/to/").append(toUserId);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int resultCode = response.optInt("code", -1);
				if (resultCode == RESULT_SUCC) {
					networkListener.onNetworkReceived((T)OfferConversationBean.loadFromJSON(response));
				} else {
					networkListener.onNetworkError(new VolleyError());
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), offer, listener, errorListener));
	}

	/**
	 * Overload without an IP filter; a null ipId leaves the "&ip=" parameter out.
	 */
	public <T> void requestOfferConversationList(String type, final int startIndex,
			final NetworkListener<T> networkListener) {		
		requestOfferConversationList(type, null, startIndex, networkListener);
	}

	/**
	 * Lists the current user's offer conversations of the given type ("fr" or "to" as compared
	 * below). The result arrives as an OfferConversationListWrapper holding the list and two
	 * counters. Nothing is sent when nobody is logged in.
	 */
	public <T> void requestOfferConversationList(final String type, final String ipId, final int startIndex,
			final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(CONVERSATION).append("list/").append(type).append("/")
					.append(user.getObjectId());
			// startIndex is sent as pn unchanged, whereas the IP lists send startIndex /
			// DEFAULT_INCREMENT and skip repeated entries.
			urlBuilder.append("?pn=").append(startIndex).append("&rn=").append(DEFAULT_INCREMENT);
			if (!TextUtils.isEmpty(ipId)) {
				urlBuilder.append("&ip=").append(ipId);
			}
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					int resultCode = response.optInt("code", -1);
					if (resultCode == RESULT_SUCC) {
						try {
							List<OfferConversationListBean> mMessageConversations = new ArrayList<OfferConversationListBean>();
							JSONArray conversationArray = response.optJSONArray("data");
							for (int i = 0; i < conversationArray.length(); i++) {
								JSONObject conversationJson = conversationArray.getJSONObject(i);
								OfferConversationListBean bean = OfferConversationListBean.loadFromJSON(conversationJson);
								// Conversations whose bean could not be built, or that lack
								// mConversationIP, are dropped from the list.
								if (bean != null && bean.mConversationIP != null) {
									mMessageConversations.add(bean);
								}
							}
							int totalCount = 0;
							int openCount = 0;
							// The counters are read only for "fr", or for "to" when an IP filter
							// is given. In every other case both stay 0, and optInt also gives 0
							// when a field is missing.
							if("fr".equals(type)){
								totalCount = response.optInt("totalCount");
								openCount = response.optInt("openCount");
							}
							else if("to".equals(type) && ipId != null && !ipId.isEmpty()){
								totalCount = response.optInt("totalCount");
								openCount = response.optInt("openCount");
							}
							if (networkListener != null) {
								OfferConversationListWrapper<OfferConversationListBean> conversationList = new OfferConversationListWrapper<OfferConversationListBean>();
								conversationList.list = mMessageConversations;
								conversationList.totalCount = totalCount;
								conversationList.openCount = openCount; 
								networkListener.onNetworkReceived((T)conversationList);
							}
							return;
						} catch (JSONException e) {
							if (networkListener != null) {
								networkListener.onNetworkError(new VolleyError(e));
							}
						}
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener,
					errorListener));
		}
	}

	/**
	 * Fetches the messages of the conversation ref between the start and end bounds, at most
	 * DEFAULT_CONVERSATION_INCREMENT per call, for the current user. The parsed
	 * OfferConversationBean goes to the listener.
	 */
	public <T> void requestOfferConversation(String ref, long start, long end, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(CONVERSATION).append("ref?id=").append(ref);
			urlBuilder.append("&start=").append(start).append("&end=").append(end)
					.append("&cnt=").append(DEFAULT_CONVERSATION_INCREMENT);
			urlBuilder.append("&user=").append(user.getObjectId());
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					int resultCode = response.optInt("code", -1);
					if (resultCode == RESULT_SUCC) {
						OfferConversationBean offerConversation = OfferConversationBean.loadFromJSON(response);
						if (networkListener != null) {
							networkListener.onNetworkReceived((T)offerConversation);
						}
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Asks conversation/new for the current user and reports a single Boolean: whether there is
	 * any new message in either direction.
	 */
	public <T> void checkNewMessage(final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			String currentUserId = user.getObjectId();
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(CONVERSATION).append("new").append("?uid=" + currentUserId);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						int resultCode = response.optInt("code", -1);
						if (resultCode == RESULT_SUCC) {
							JSONObject dataObj = response.getJSONObject("data");
							int frCount = dataObj.optInt("fr_count", 0);
							int toCount = dataObj.optInt("to_count", 0);
							// Missing counts default to 0. For example fr_count 0 and to_count 3
							// gives true, and both at 0 gives false.
							Boolean hasNew = frCount > 0 || toCount > 0 ? true : false;
							if (networkListener != null) {
								networkListener.onNetworkReceived((T)hasNew);
							}
						}
					} catch (JSONException e) {
						if (networkListener != null) {
							networkListener.onNetworkError(new VolleyError(e));
						}
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * POSTs content to user/<current id>/<authType>?<step> and passes the raw response object on
	 * without checking its code. step is appended verbatim after the question mark, so it must
	 * already be a well-formed query string.
	 */
	public <T> void sendAuthData(String authType, JSONObject content, String step, final NetworkListener<T> networkListener) {
		String currentUserId = null;
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			currentUserId = user.getObjectId();
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(currentUserId);
		urlBuilder.append("/" + authType).append("?" + step);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), content, listener, errorListener));
	}

	/**
	 * GET counterpart of sendAuthData with the same URL layout and the raw response passed on.
	 */
	public <T> void requestAuthData(String authType, String step, final NetworkListener<T> networkListener) {
		String currentUserId = null;
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			currentUserId = user.getObjectId();
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(currentUserId);
		urlBuilder.append("/" + authType).append("?" + step);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * Same as requestAuthData but for an explicit user id, so it does not depend on who is logged
	 * in; the built URL is logged before sending.
	 */
	public <T> void requestOtherUserAuthData(String userId, String authType, String step, final NetworkListener<T> networkListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(userId);
		urlBuilder.append("/" + authType).append("?" + step);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		Log.e("NetworkManager", "requestOtherUserAuthData(): " + urlBuilder.toString());
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * Chooses the "/personauth" or "/agencyauth" path from isPersonal, with no step query.
	 * isPersonal is unboxed in the if, so it must not be null.
	 */
	public <T> void requestUserAuthData(Boolean isPersonal, String userId, final NetworkListener<T> networkListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(userId);
		if (isPersonal) {
			urlBuilder.append("/personauth");
		} else {
			urlBuilder.append("/agencyauth");
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		Log.e("NetworkManager", "requestUserAuthData" + urlBuilder.toString());
		// Sent as a plain JsonObjectRequest. The (JSONObject) cast on null picks the constructor
		// overload that takes a JSON body, since a bare null would be ambiguous with the
		// String-body overload.
		mRequestQueue.add(new JsonObjectRequest(Method.GET, urlBuilder.toString(), (JSONObject) null, listener, errorListener));
	}

	/**
	 * Returns without sending when userId or the listener is null. The URL is HOST + "ips/" +
	 * "user/" + userId + "/info", and the raw response object is passed on.
	 */
	public <T> void requestOtherUserData(String userId, final NetworkListener<T> networkListener) {
		if(userId == null || networkListener == null){
			return;
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(OTHER_IP_IPS).append(USER).append(userId);
		urlBuilder.append("/info");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * Pages another user's IPs from the same offset arithmetic as requestIPList but with simpler
	 * filtering. The first repeatCount entries are skipped outright, with no ad handling and no
	 * author check. The result is a UserDataBean whose only filled field is mIPList.
	 */
	public <T> void requestOtherUserIPList(String userId, int startIndex, final NetworkListener<T> networkListener) {
		if(userId == null || networkListener == null){
			return;
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(OTHER_IP_IPS).append(USER).append(userId).append("/ips?");
		int pageNumber = getPageIndex(startIndex, DEFAULT_INCREMENT);
		final int repeatCount = getRepeatCount(startIndex, pageNumber, DEFAULT_INCREMENT);
		urlBuilder.append("pn=").append(pageNumber).append("&");
		urlBuilder.append("rn=").append(DEFAULT_INCREMENT);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int resultCode = response.optInt("code", -1);
					if (resultCode == RESULT_SUCC) {
						UserDataBean bean = new UserDataBean();
						JSONArray ipListArray = response.getJSONArray("data");
						bean.mIPList = new ArrayList<IPBean>();
						for (int i = 0; i < ipListArray.length(); i++) {
							if (i < repeatCount) {
								continue;
							}
							JSONObject ipJson = ipListArray.getJSONObject(i);
							IPBean ipBean = IPBean.loadFromJSONObject(ipJson);
							if (ipBean != null) {
								bean.mIPList.add(ipBean);
							}
						}
						if (networkListener != null) {
							networkListener.onNetworkReceived((T)bean);
						}
						return;
					}
				} catch (JSONException e) {
					if (networkListener != null) {
						networkListener.onNetworkError(new VolleyError(e));
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		LogUtil.log.e("NetworkManager", "requestUserIPList, urlBuilder.toString()" + urlBuilder.toString());
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));

	}

	/**
	 * Caller supplies the already-computed page, page size and skip count; requestFavorite derives
	 * them from an item offset.
	 */
	public <T> void requestFavoriteIP(int pn, int rn, final int repeatCount, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST);
			urlBuilder.append(USER).append(user.getObjectId()).append("/subscribed");
			urlBuilder.append("?pn=").append(pn).append("&rn=").append(rn);

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					int respCode = response.optInt("code", -1);
					try {
						if (respCode == RESULT_SUCC) {
							List<IPBean> ipList = new ArrayList<IPBean>();
							JSONArray arrayData = response.optJSONArray("data");
							// skip the entries of this page that were already loaded; IPs without author are dropped
							for (int i = 0; i < arrayData.length(); ++i) {
								if (i < repeatCount) {
									continue;
								}
								JSONObject element = arrayData.optJSONObject(i);
								IPBean bean = IPBean.loadFromJSONObject(element);
								if (bean == null) {
									continue;
								}
								// Every entry comes from the user's own subscribed list, so each
								// is marked as a favorite before being handed on.
								bean.mIsFavorite = true;
								if (bean.mAuthor != null) {
									ipList.add(bean);
								} else {
									Log.e("NetworkManager", "requestFavoriteIP(), IP:" + bean.mTitle
											+ "  do not have author");
								}
							}
							if (networkListener != null) {
								networkListener.onNetworkReceived((T)ipList);
							}
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Lists whom the current user follows. The result is a FavoritePersonListBean with only
	 * mFavoriteList filled, each entry marked as followed. The first repeatCount entries are
	 * skipped and beans that fail to parse are dropped.
	 */
	public <T> void requestFavoritePerson(int pn, int rn, final int repeatCount, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(USER).append(user.getObjectId()).append("/following");
			urlBuilder.append("?pn=").append(pn).append("&rn=").append(rn);

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						FavoritePersonListBean listBean = new FavoritePersonListBean();
						listBean.mFavoriteList = new ArrayList<FavoritePersonBean>();

						int resultCode = response.optInt("code", -1);
						if (resultCode == RESULT_SUCC) {
							JSONArray array = response.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								if (i < repeatCount) {
									continue;
								}
								JSONObject personJson = array.getJSONObject(i);
								FavoritePersonBean bean = FavoritePersonBean.loadFromJson(personJson);
								if (bean != null) {
									bean.mIsFavorite = true;
									listBean.mFavoriteList.add(bean);
								}
							}
							networkListener.onNetworkReceived((T)listBean);
							return;
						}
					} catch (JSONException e) {
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Fetches recommended people for the current user, with no paging. The result is a
	 * FavoritePersonListBean with only mRecommandList filled and every entry marked not followed.
	 */
	public <T> void requestRecommendPerson(final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(USER).append(user.getObjectId()).append("/recommend");

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						FavoritePersonListBean listBean = new FavoritePersonListBean();
						listBean.mRecommandList = new ArrayList<FavoritePersonBean>();

						int resultCode = response.optInt("code", -1);
						if (resultCode == RESULT_SUCC) {
							JSONArray array = response.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject personJson = array.getJSONObject(i);
								FavoritePersonBean bean = FavoritePersonBean.loadFromJson(personJson);
								bean.mIsFavorite = false;
								listBean.mRecommandList.add(bean);
							}
							networkListener.onNetworkReceived((T)listBean);
							return;
						}
					} catch (JSONException e) {
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Lists the current user's followers as a plain List<FavoritePersonBean>, skipping the first
	 * repeatCount entries of the page.
	 */
	public <T> void requestFans(int pn, int rn, final int repeatCount, final NetworkListener<T> networkListener) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST);
			urlBuilder.append(USER).append(user.getObjectId()).append("/followers");
			urlBuilder.append("?pn=").append(pn).append("&rn=").append(rn);

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						List<FavoritePersonBean> list = new ArrayList<FavoritePersonBean>();

						int resultCode = response.optInt("code", -1);
						if (resultCode == RESULT_SUCC) {
							JSONArray array = response.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								if (i < repeatCount) {
									continue;
								}
								JSONObject personJson = array.getJSONObject(i);
								FavoritePersonBean bean = FavoritePersonBean.loadFromJson(personJson);
								if (bean != null) {
									// A follower counts as followed back only when the follow is
									// mutual. For example, a fan with mIsDualFollow true shows as
									// favorite, and one with false does not.
									bean.mIsFavorite = bean.mIsDualFollow;
									list.add(bean);
								}
							}
							if (networkListener != null) {
								networkListener.onNetworkReceived((T)list);
							}
							return;
						}
					} catch (JSONException e) {
					}
				}

			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (networkListener != null) {
						networkListener.onNetworkError(error);
					}
				}
			};
			mRequestQueue
					.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
		}
	}

	/**
	 * Converts an item offset into page and skip count once, then dispatches by category. For
	 * FavoritePerson it sends two independent requests on the same listener, so the listener is
	 * called twice: once with a bean holding mRecommandList and once with mFavoriteList. The order
	 * depends on which response arrives first.
	 */
	public <T> void requestFavorite(FavoriteType.FavoriteCategory type, int startIndex, final NetworkListener<T> networkListener) {
		final int pageNumber = getPageIndex(startIndex, DEFAULT_INCREMENT);
		final int repeatCount = getRepeatCount(startIndex, pageNumber, DEFAULT_INCREMENT);
		// A null category sends nothing and calls no listener.
		if (type != null) {
			switch (type) {
				case FavoriteIp:
					requestFavoriteIP(pageNumber, DEFAULT_INCREMENT, repeatCount, networkListener);
					break;
				case FavoritePerson:
					requestRecommendPerson(networkListener);
					requestFavoritePerson(pageNumber, DEFAULT_INCREMENT, repeatCount, networkListener);
					break;
				case Fans:
					requestFans(pageNumber, DEFAULT_INCREMENT, repeatCount, networkListener);
					break;
			}
		}
	}

	/**
	 * Lists the subscribers of one IP as a List<FavoritePersonBean>, using the shared page and
	 * skip arithmetic. A null or empty IP id returns at once with no callback.
	 */
	public <T> void requestSubscriber(String ip, int startIndex, final NetworkListener<T> networkListener) {
		if (ip == null || ip.isEmpty()) {
			return;
		}

		final int pageNumber = getPageIndex(startIndex, DEFAULT_INCREMENT);
		final int repeatCount = getRepeatCount(startIndex, pageNumber, DEFAULT_INCREMENT);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(FAV_IP).append(ip).append("/subscribers");
		urlBuilder.append("?pn=").append(pageNumber).append("&rn=").append(DEFAULT_INCREMENT);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					List<FavoritePersonBean> list = new ArrayList<FavoritePersonBean>();

					int resultCode = response.optInt("code", -1);
					if (resultCode == RESULT_SUCC) {
						JSONArray array = response.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							if (i < repeatCount) {
								continue;
							}
							JSONObject personJson = array.getJSONObject(i);
							FavoritePersonBean bean = FavoritePersonBean.loadFromJson(personJson);
							if (bean != null) {
								list.add(bean);
							}
						}
						if (networkListener != null) {
							networkListener.onNetworkReceived((T)list);
						}
						return;
					}

				} catch (JSONException e) {
					if (networkListener != null) {
						networkListener.onNetworkError(new VolleyError());
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));

	}

	/**
	 * POSTs the icon payload to user/<current id>/icon and passes the raw response on without
	 * checking its code.
	 */
	public <T> void sendUserIcon(JSONObject content, final NetworkListener<T> networkListener) {
		String currentUserId = null;
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			currentUserId = user.getObjectId();
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(currentUserId);
		urlBuilder.append("/icon");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), content, listener, errorListener));

	}

	public <T> void requestUserIcon(String userId, final NetworkListener<T> networkListener) {
		// userId must not be null, since isEmpty is called on it. An empty id means the current
		// user. If nobody is logged in, the id stays empty and the URL becomes HOST +
		// "user//icon".
		if (userId.isEmpty()) {
			AVUser user = AppEngine.getInstance().getCurrentUser();
			if (user != null) {
				userId = user.getObjectId();
			} else {
				userId = "";
			}
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(userId);
		urlBuilder.append("/icon");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (networkListener != null) {
					networkListener.onNetworkReceived((T)response);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * POSTs feedback to user/<current id>/feedback. It is the only request here that adds its own
	 * app-id, app-key and session-token headers.
	 */
	public <T> void sendAdvice(JSONObject content, final NetworkListener<T> networkListener) {
		String currentUserId = null;
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			currentUserId = user.getObjectId();
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(currentUserId);
		urlBuilder.append("/feedback");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};

		JsonObjectRequest jsonObjectRequest = new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), content,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("X-LC-Id", AppEngine.getLCAppId());
				headers.put("X-LC-Key", AppEngine.getLCAppKey());
				headers.put("X-AVOSCloud-Session-Token", AppEngine.getInstance()
						.getCurrentUser().getSessionToken());
				return headers;
			}
		};

		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * POSTs an IP complaint to user/<current id>/ipcomplaint; the raw response goes to the
	 * listener.
	 */
	public <T> void sendReportIp(JSONObject content, final NetworkListener<T> networkListener) {
		String currentUserId = null;
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			currentUserId = user.getObjectId();
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(currentUserId);
		urlBuilder.append("/ipcomplaint");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), content, listener, errorListener));

	}

	/**
	 * POSTs the app's version code, channel and platform "android" to upgrade/detect. The raw
	 * response object is passed on for the caller to interpret.
	 */
	public <T> void requestVersionUpgradeData(int versionCode, String channelName, final NetworkListener<T> networkListener) {		
		JSONObject json = new JSONObject();
		try{
			json.put("versionCode", versionCode);
			json.put("channel", channelName);
			json.put("type", "android");
		}catch(Exception e){
			e.printStackTrace();
		}		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(UPGRADE).append("detect");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		Log.i("NetworkManager", "requestVersionUpgradeData: " + urlBuilder.toString());
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), json, listener, errorListener));
	}

	/**
	 * POSTs a user complaint to user/<current id>/usercomplaint; the raw response goes to the
	 * listener.
	 */
	public <T> void sendReportUser(JSONObject content, final NetworkListener<T> networkListener) {
		String currentUserId = null;
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user != null) {
			currentUserId = user.getObjectId();
		}
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HOST).append(USER).append(currentUserId);
		urlBuilder.append("/usercomplaint");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		mRequestQueue.add(new LCJsonObjectRequest(Method.POST, urlBuilder.toString(), content, listener, errorListener));
	}

	/**
	 * Nothing is sent without a listener. Every outcome is reported through onNetworkReceived as a
	 * Boolean, and onNetworkError is never called. The Boolean is true only for code RESULT_SUCC.
	 * A different code, an exception while handling the response, or a transport failure all give
	 * false.
	 */
	public <T> void batchPublishWhenFirstLogin(String uid, final NetworkListener<T> networkListener) {
		if (networkListener != null) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(HOST).append(BATCH_PUBLISH).append(uid);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						int resultCode = response.optInt("code", -1);
						if (resultCode == RESULT_SUCC) {
							networkListener.onNetworkReceived((T)new Boolean(true));
						} else {
							networkListener.onNetworkReceived((T)new Boolean(false));
						}
					} catch (Exception e) {
						networkListener.onNetworkReceived((T)new Boolean(false));
						Log.i("NetworkManager", "batchPublishWhenFirstLogin: " + e.getLocalizedMessage());
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					networkListener.onNetworkReceived((T)new Boolean(false));
				}
			};
			mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener,
					errorListener));
		}
	}

	/**
	 * GETs SEARCH_HOST + "/ip/hotsearch" and passes the raw response on; no user id is involved.
	 */
	public <T> void getSearchHot(final NetworkListener<T> networkListener) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		JsonObjectRequest jsonObjectRequest = new LCJsonObjectRequest(Method.GET,
				SEARCH_HOST + "/ip/hotsearch", null, listener, errorListener);
		mRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Same paging and filtering as requestIPList, but against the search server with the keyword
	 * URL-encoded. The search response reports its status in "errno" rather than "code".
	 */
	public <T> void requestSearch(String keyWord, int startIndex, final NetworkListener<T> networkListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(SEARCH_HOST + "/ip/search?kw=");
		urlBuilder.append(encodeQueryValue(keyWord)).append("&");
		final int pageNumber = getPageIndex(startIndex, DEFAULT_INCREMENT);
		final int repeatCount = getRepeatCount(startIndex, pageNumber, DEFAULT_INCREMENT);
		urlBuilder.append("pn=").append(pageNumber).append("&");
		urlBuilder.append("rn=").append(DEFAULT_INCREMENT);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The search server puts its status in "errno"; reading "code" here would always
				// give the default -1.
				int respCode = response.optInt("errno", -1);
				if (respCode == RESULT_SUCC) {
					try {
						List<IPBean> ipList = new ArrayList<IPBean>();
						JSONArray arrayData = response.optJSONArray("data");
						if (arrayData == null) {
							return;
						}
						// Same ad-widened skip window as requestIPList. For example, repeat 1 with
						// entries [ad, a, b] keeps the ad, skips a, and keeps b if it has an
						// author.
						int repeat = repeatCount;
						for (int i = 0; i < arrayData.length(); ++i) {
							JSONObject element = arrayData.optJSONObject(i);
							IPBean bean = IPBean.loadFromJSONObject(element);
							if (i < repeat) {
								if (bean != null) {
									if (bean.mType == IPBean.TYPE_ADV) {
										repeat++;
										ipList.add(bean);
									}
								}
							} else {
								if (bean != null) {
									if (bean.mAuthor != null) {
										ipList.add(bean);
									} else {
										if (bean.mType == IPBean.TYPE_ADV) {
											ipList.add(bean);
										} else {
											Log.d("NetworkManager",
													"requestIPList(), IP do not have author, " + bean.mTitle);
										}
									}
								}
							}
						}
						if (networkListener != null) {
							networkListener.onNetworkReceived((T)ipList);
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (networkListener != null) {
					// The full response body is logged before the error is raised, so a failed
					// search can be diagnosed from the log.
					com.renlarex.ip.util.LogUtil.e("NetworkManager", response.toString());
					networkListener.onNetworkError(new VolleyError("error code = " + respCode));
				}

			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		Log.d("NetworkManager", "requestSearch start");
		mRequestQueue.add(new LCJsonObjectRequest(Method.GET, urlBuilder.toString(), null, listener, errorListener));
	}

	/**
	 * Fetches suggestions for a partial keyword from the search server. The keyword is
	 * URL-encoded, and a null keyword is sent as the text "null". The raw response goes to the
	 * listener.
	 */
	public <T> void getSearcSuggest(String kw, final NetworkListener<T> networkListener) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				networkListener.onNetworkReceived((T)response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (networkListener != null) {
					networkListener.onNetworkError(error);
				}
			}
		};
		JsonObjectRequest jsonObjectRequest = new LCJsonObjectRequest(Method.GET,
				SEARCH_HOST + "/ip/searchsuggest?kw=" + encodeQueryValue(kw), null, listener,
				errorListener);
		mRequestQueue.add(jsonObjectRequest);

	}

}
