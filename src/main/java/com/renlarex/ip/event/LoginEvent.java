/*
 * Event whose mEventType is the given login status; the four constants here are the outcome codes.
 */
package com.renlarex.ip.event;

public class LoginEvent extends BaseEvent {

    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int LOGOUT_SUCCESS = 3;
    public static final int LOGOUT_FAIL = 4;

    public LoginEvent(Class<?> from, int loginStatus) {
        super(from);
        this.mEventType = loginStatus;
    }

}
