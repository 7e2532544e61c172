/*
 * An event that carries only its sending class; its type stays 0.
 */
package com.renlarex.ip.event;

/**
 * 检测到这是应用第一次开启通知
 */
public class FirstStartEvent extends BaseEvent {

    public FirstStartEvent(Class<?> from) {
        super(from);
    }
}
