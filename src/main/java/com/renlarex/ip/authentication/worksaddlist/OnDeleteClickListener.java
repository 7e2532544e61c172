/*
 * Notified by IndustryHistroyWorksAdapter after it removes a works entry.
 */
package com.renlarex.ip.authentication.worksaddlist;

/**
 * 删除回调接口
 *
 */
public interface OnDeleteClickListener {
	void onDeleteClick();
}
