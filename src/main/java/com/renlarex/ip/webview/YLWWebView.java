/*
 * A WebView with JavaScript enabled, an app tag and version name added to the user agent, and a
 * flag that records whether destroy has been called.
 */
package com.renlarex.ip.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renlarex.ip.util.VersionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class YLWWebView extends WebView {
    private AtomicBoolean mIsDestroy = new AtomicBoolean(false);

    private Context mContext;

    public YLWWebView(Context context) {
        super(context);
        // mContext must be set before initWebView, which reads the app version from it.
        this.mContext = context;
        initWebView();
    }

    public YLWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        String ua =webSettings.getUserAgentString() ;
        webSettings.setUserAgentString(ua+" "+"yunlaiwu(" + VersionUtils.getAppVersionName(mContext) + ")");
    }

    @Override
    public void destroy() {
        super.destroy();
        // Set only after the parent has released the view; the atomic flag gives a current value
        // to callers on any thread.
        mIsDestroy.set(true);
    }

    public boolean isDestroy() {
        return mIsDestroy.get();
    }
}
