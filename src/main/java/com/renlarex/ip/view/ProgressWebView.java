package com.renlarex.ip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.renlarex.ip.webview.YLWWebView;

/**
 * The app's web page view (JavaScript on, see YLWWebView) with a thin loading bar along its top
 * edge. The bar follows the page's load progress and hides at 100. Pages call the app through
 * prompt(): each prompt goes to the MyWebViewListener (the hosting screen).
 */
public class ProgressWebView extends YLWWebView {

	/** Height of the loading bar in dp. */
	private static final int PROGRESS_HEIGHT_DP = 3;

	private ProgressBar mProgressBar;

	private MyWebViewListener mMyWebViewListener;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		int height = (int) (PROGRESS_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		addView(mProgressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		setWebChromeClient(new ProgressChromeClient());
	}

	public void setMyWebViewListener(MyWebViewListener listener) {
		this.mMyWebViewListener = listener;
	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				mProgressBar.setVisibility(GONE);
			} else {
				mProgressBar.setVisibility(VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			if (mMyWebViewListener != null) {
				return mMyWebViewListener.onJsPrompt(view, url, message, defaultValue, result);
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	/**
	 * Implemented by the screen showing the page, to handle the page's prompt() calls. Returns
	 * true when it handled the prompt (and confirmed the result).
	 */
	public interface MyWebViewListener {
		boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
	}
}
