/*
 * Shows the about screen: a title bar whose left icon closes the activity, and two text views
 * filled with fixed handles. Only the first handle gets a click listener, so onClick handles just
 * the left icon and that handle.
 */
package com.renlarex.ip.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.serach.SearchActivity;

public class SettingAboutActivity extends Activity implements View.OnClickListener {

    private ImageView mLeftIcon;
    private TextView mCenterTitle;
    private TextView mWB;
    private TextView mWX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initView();
    }

    private void initView() {
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftIcon.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText(getResources().getString(R.string.setting_about));

        mWB = (TextView) findViewById(R.id.tv_wb);
        mWB.setText("@示例工作室");
        mWB.setOnClickListener(this);
        mWX = (TextView) findViewById(R.id.tv_wx);
        // No click listener is set on this view, so onClick never receives its id.
        mWX.setText("@example_studio");
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by resource id; an id with no case here is ignored.
        switch (view.getId()) {
            case R.id.left_icon:
              finish();
                break;
            // The Weibo handle opens Search.
            case R.id.tv_wb:
                Intent i = new Intent(this,SearchActivity.class);
                startActivity(i);
                break;
        }
    }
}
