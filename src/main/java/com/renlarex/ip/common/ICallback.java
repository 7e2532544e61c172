package com.renlarex.ip.common;

/**
 * Callback for async results.
 * <p>
 *     <b>onSuccess</b> is called on success, <b>onFail</b> on errors, each with a <b>status code</b>.
 * </p>
 */
public interface ICallback {

    /**
     * Values for statusCode: 0 means success, -1 is the general error.
     */
    static final int STATUS_CODE_SUCCESS = 0;
    static final int STATUS_CODE_DEFAULT_ERROR = -1;

    void onSuccess(int statusCode, Object object);
    void onFail(int statusCode, Object object);

}
