/*
 * Shows the confirmation screen that opens after feedback is sent. Its title matches the feedback
 * screen, and the left icon goes back.
 */
package com.renlarex.ip.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;

public class SettingAddviceSuccessActivity extends Activity implements View.OnClickListener {

    private ImageView mLefIcon;
    private TextView mCenterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_advance_submit);
        setupView();
    }

    private void setupView() {
        mLefIcon = (ImageView) findViewById(R.id.left_icon);
        mLefIcon.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText(getResources().getString(R.string.setting_addvice_feedvack));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                // onBackPressed is used instead of finish, so the icon behaves the same as the
                // system back key.
                onBackPressed();
            break;
        }
    }
}
