/*
 * Event whose mEventType is the given user change: the head image, nickname or new message codes.
 */
package com.renlarex.ip.event;

public class UserStatusChangedEvent extends BaseEvent {

    public static final int HEAD_IMG_CHANGED = 1;
    public static final int NICK_CHANGED = 2;
    public static final int GOT_NEW_MESSAGE = 3;

    public UserStatusChangedEvent(Class<?> from, int changedType) {
        super(from);
        mEventType = changedType;
    }

}
