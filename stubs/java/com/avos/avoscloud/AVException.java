// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): the error of a call, carrying
// the code and text the backend answered ({"code": N, "error": "text"}).
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message == null ? "" : message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Always "com.avos.avoscloud.AVException: <message>" (callers cut the text after the first 32 characters). */
    @Override
    public String toString() {
        return AVException.class.getName() + ": " + getMessage();
    }
}
