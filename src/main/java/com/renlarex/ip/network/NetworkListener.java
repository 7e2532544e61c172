/*
 * Callback pair for a request: parsed result on success, Volley error otherwise.
 */
package com.renlarex.ip.network;

import com.android.volley.VolleyError;

public interface NetworkListener<T>  {
	public void onNetworkReceived(T result);
	public void onNetworkError(VolleyError error);
}
