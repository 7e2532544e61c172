package com.renlarex.ip.uiwidget;

import android.view.View;

/**
 * Each implementation must be the View that gets clicked, because CustomBtnGroup finds the pressed
 * member by equals on that View.
 */
public interface ICustomGroup {
	/**
	 * 设置框的按压状态
	 * 
	 * @param isClicked
	 *            true,进入按压状态；false,未按压状态。
	 */
	public void onClickedStatus(boolean isClicked);

	/**
	 * 重载单个框的OnClickListener，使其成为框集合点击行为
	 * 
	 * @param l
	 */
	public void setMyOnClickListener(View.OnClickListener l);
}
