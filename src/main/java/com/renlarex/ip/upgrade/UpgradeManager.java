/*
 * Exposes update checks and APK download to callers and mirrors download progress in a
 * notification. Update work goes to a ClientUpdater fetched once in the constructor; if that
 * lookup throws, mUpdater stays null and checkUpdate, cancelCheckUpdate and downloadAPK do
 * nothing. downloadAPK creates the NotifyProgressBar that updateProgress, downloadFinish and
 * downloadError then drive; until it has run, those three do nothing.
 */
package com.renlarex.ip.upgrade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.common.BaseManager;
import com.renlarex.ip.common.ICallback;
import com.renlarex.ip.util.LogUtil;

public class UpgradeManager extends BaseManager {

	private static final String TAG = "MainManager";
	/**
	 * Fixed id, so a new download's notification replaces any earlier one still shown under this
	 * id.
	 */
	private static final int DOWNLOAD_NOTIFY_ID = 1;

	private ClientUpdater mUpdater;

	public UpgradeManager() {
		try {
			mUpdater = ClientUpdater.getInstance(AppEngine.getAppContext());
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	public void checkUpdate(final ICallback callback) {
		// The check runs inside exec from BaseManager, and the null test is made there when the
		// task runs.
		exec(new Runnable() {

			@Override
			public void run() {
				if (mUpdater == null) {
					LogUtil.w(TAG, "checkUpdate, update is null, return");
					return;
				}
				try {
					mUpdater.checkUpdate(callback);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}

		});

	}

	public void cancelCheckUpdate() {

		if (mUpdater != null) {
			mUpdater.cancelAutoCheckUpdate();
		}
	}

	public void downloadAPK(ClientUpdateInfo clientUpdateInfo) {
		if (mUpdater != null) {
			try {
				mUpdater.upgradeAndInstallApk(clientUpdateInfo);
			}catch(Exception e)
			{
				Log.e("tttttttt", "tttttttt"+e);
				AppEngine.getAppContext().sendBroadcast(new Intent(ClientUpdaterConstant.UPDATE_FAILED));
			}
			
			// Reached whether upgradeAndInstallApk returned or threw; a throw is reported as a failed
			// download, which ends this notification when the broadcast arrives.
			Context context = AppEngine.getAppContext();
			String title = context.getString(R.string.status_download_file);
			String content = context.getString( R.string.status_download_start);
			mNotifyProgressBar = new NotifyProgressBar(DOWNLOAD_NOTIFY_ID,
					title, content);
			mNotifyProgressBar.createProgressBar();
		}
	}

	private NotifyProgressBar mNotifyProgressBar;

	public void updateProgress(int progress) {
		if (mNotifyProgressBar != null) {
			mNotifyProgressBar.updateProgressBar(progress);
		}
	}

	public void downloadFinish() {
		if (mNotifyProgressBar != null) {
			// Fills the bar before the outcome call, which cancels it and posts the finished
			// message under the same id.
			mNotifyProgressBar.updateProgressBar(100);
			mNotifyProgressBar
					.updateDownloadStatus(NotifyProgressBar.STATUS_FINISHED);
		}

	}

	public void downloadError() {
		if (mNotifyProgressBar != null) {
			mNotifyProgressBar
					.updateDownloadStatus(NotifyProgressBar.STATUS_FAILED);
		}

	}
}
