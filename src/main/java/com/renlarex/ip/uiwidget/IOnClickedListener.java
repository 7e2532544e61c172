/*
 * Callback fired when a grouped widget enters its pressed state.
 */
package com.renlarex.ip.uiwidget;

/** 点击回调 */
public interface IOnClickedListener {
	public void onClicked();
}
