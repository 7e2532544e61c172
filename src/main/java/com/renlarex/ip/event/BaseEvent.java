/*
 * Base data carried by app events: a numeric type, the sending class, an optional message and any
 * payload object. Subclasses set the type; toString joins all four into one readable line.
 */
package com.renlarex.ip.event;

public abstract class BaseEvent {
    /**
     * Event的类型标识
     */
    public int mEventType;
    /**
     * 发送事件的类
     */
    public final Class<?> mFrom;
    /**
     * 本次event需要传递的String描述
     */
    public String mMsg;
    /**
     * 本次event需要传递的任意类型数据
     */
    public Object mData = null;

    public BaseEvent(Class<?> from) {
        // mFrom is fixed at construction; the other fields stay public and mutable.
        mFrom = from;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName())
                .append(", from ")
                .append(mFrom)
                .append(", eventType:")
                .append(mEventType)
                .append(", msg:")
                .append(mMsg)
                .append(", data:")
                .append(mData);

        return sb.toString();
    }
}
