/*
 * Keeps a set of ICustomGroup views single-select: any member's click presses that member and
 * releases every other one.
 */
package com.renlarex.ip.uiwidget;

import android.view.View;

import java.util.ArrayList;

/**
 * 按钮组，点击其中一个时只有该项处于按压状态
 */
public class CustomBtnGroup {
	private ArrayList<ICustomGroup> group = new ArrayList<>();

	public void addGroup(ICustomGroup obj) {
		group.add(obj);
		obj.setMyOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (ICustomGroup view : group) {
					if (!view.equals(v)) {
						view.onClickedStatus(false);
					} else {
						view.onClickedStatus(true);
					}
				}
			}
		});
	}

}
