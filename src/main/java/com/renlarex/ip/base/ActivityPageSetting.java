/*
 * Three setup hooks that BaseNewActivity.onCreate calls in the declared order.
 */
package com.renlarex.ip.base;

public interface ActivityPageSetting {
    public void setContent();
    public void setupView();
    public void setModel();
}
