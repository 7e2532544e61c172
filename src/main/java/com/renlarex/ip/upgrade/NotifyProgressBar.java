/*
 * Shows a download's progress as a notification and then its outcome. The constructor builds a
 * base notification from the instance's builder; createProgressBar and updateProgressBar each
 * attach a fresh custom layout with the title, body text, a 0–100 bar and a percentage label, then
 * repost it under the same id so the shown one is replaced. updateDownloadStatus cancels it and
 * posts a plain notification carrying the outcome text. The NotificationManager is looked up once
 * and cached in a static field for all instances.
 */
package com.renlarex.ip.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.util.Logger;

public class NotifyProgressBar {

	private static final String TAG = NotifyProgressBar.class.getSimpleName();

	private static NotificationManager sNotificationManager = null;

	public static final int STATUS_CANCELED = 0;

	public static final int STATUS_FINISHED = 1;

	public static final int STATUS_FAILED = 2;

	private Context mContext = AppEngine.getAppContext();

	private int mNotificationId = 0;

	private String mTitle = null;

	private String mText = null;

	private int mIconId = R.drawable.launcher;

	private Notification mNotification = null;

	/**
	 * Declared after mContext because field initializers run in order; the builder needs the
	 * context already set.
	 */
	private NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
			mContext);

	public NotifyProgressBar(int notificationId, String title, String text) {
		this.mNotificationId = notificationId;
		this.mTitle = title;
		this.mText = text;
		mNotification = buildNotification();
	}

	public void createProgressBar() {
		try {

			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.contentView = new RemoteViews(
					mContext.getPackageName(), R.layout.downloading_notification);
			mNotification.contentView.setProgressBar(R.id.progress_bar, 100, 0,
					false);
			mNotification.contentView.setTextViewText(R.id.progress_text, "0%");
			mNotification.contentView.setTextViewText(R.id.download_title,
					mTitle);
			mNotification.contentView.setTextViewText(R.id.download_body,
					mText);

			notify(mNotificationId, mNotification);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	public void updateProgressBar(int progress) {

		try {
			
			// OR-ed onto the same Notification object, so it stays set alongside the auto-cancel
			// flag from createProgressBar until updateDownloadStatus rebuilds the notification.
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotification.contentView = new RemoteViews(
					mContext.getPackageName(), R.layout.downloading_notification);

			// progress is read against a maximum of 100; for 45 the bar is shown 45 percent full
			// and the label below becomes "45%".
			mNotification.contentView.setProgressBar(R.id.progress_bar, 100, progress,
					false);
			
			mNotification.contentView.setTextViewText(R.id.download_title,
					mTitle);
			mNotification.contentView.setTextViewText(R.id.download_body,
					mText);


			mNotification.contentView.setTextViewText(R.id.progress_text,
					progress + "%");
			notify(mNotificationId, mNotification);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}

	}

	public void updateDownloadStatus(int status) {

		getNotificationManager().cancel(mNotificationId);

		switch (status) {

		case STATUS_CANCELED:
			// For cancel and failure the id is switched to the message's string resource id, so
			// the status notification is posted under a new id; STATUS_FINISHED keeps the original
			// id.
			mNotificationId = R.string.status_download_cancel;
			mText = mContext.getString(mNotificationId);
			break;
		case STATUS_FINISHED:
			
			mText = mContext.getString(R.string.status_downloaded);

			break;

		case STATUS_FAILED:
			mNotificationId = R.string.status_download_failed;
			mText = mContext.getString(mNotificationId);
			break;

		}

		mNotification = buildNotification();
		// Plain assignment, not OR, so auto-cancel is the only flag left on the status
		// notification.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		notify(mNotificationId, mNotification);
	}

	private Notification buildNotification() {

		return mBuilder.setSmallIcon(mIconId).setContentTitle(mTitle)
				.setContentText(mText).build();

	}

	private NotificationManager getNotificationManager() {
		if (sNotificationManager == null) {
			sNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return sNotificationManager;
	}

	private void notify(int id, Notification notification) {
		try {
			getNotificationManager().notify(id, notification);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}
}
