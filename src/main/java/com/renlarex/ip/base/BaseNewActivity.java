/*
 * Base activity that locks the screen to portrait in onCreate and then runs the
 * ActivityPageSetting hooks setContent, setupView and setModel, in that order.
 */
package com.renlarex.ip.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseNewActivity extends FragmentActivity implements ActivityPageSetting {
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before the hooks run, so subclasses can use it inside them.
        mContext = this;

        // 锁定方向为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 设置内容
        setContent();
        // 设置视图
        setupView();
        // 设置数据
        setModel();
    }
}
