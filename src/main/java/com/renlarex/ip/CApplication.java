/*
 * At process start, initializes the shared AppEngine with this application, then starts the
 * TestinAgent library.
 */
package com.renlarex.ip;

import android.app.Application;

import com.testin.agent.TestinAgent;

public class CApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppEngine.getInstance().initialize(this);
        TestinAgent.init(this);
    }
}
