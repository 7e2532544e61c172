/*
 * Hosts one HomeView and forwards each lifecycle callback to it; the UIManager singleton gets this
 * activity before the layout is inflated, receives every activity result, and is told when the
 * activity is destroyed.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlarex.ip.view.HomeView;
import com.renlarex.ip.view.UIManager;

public class MainActivity extends Activity {
    private HomeView mHomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIManager.getInstance().initialize(this);
        setContentView(R.layout.main_view);
        mHomeView = (HomeView) findViewById(R.id.home_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHomeView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeView.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown callbacks reach the view before super runs, mirroring onStart and onResume,
        // which call super first.
        mHomeView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mHomeView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mHomeView.onDestroy();
        UIManager.getInstance().onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UIManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only with the content already showing does the default
        // back handling finish the activity.
        if (mHomeView.isMenuShowing()) {
            mHomeView.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
