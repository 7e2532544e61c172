/*
 * Event whose mEventType is the given change type, such as NETWORK_STATE_CHANGED.
 */
package com.renlarex.ip.event;

public class NetworkStateChangedEvent extends BaseEvent {

    public static final int NETWORK_STATE_CHANGED = 1;

    public NetworkStateChangedEvent(Class<?> from, int changedType) {
        super(from);
        mEventType = changedType;
    }

}
