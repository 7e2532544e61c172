/*
 * Runs periodic refresh callbacks on one background thread. A lazily created singleton owns a
 * HandlerThread, and registering, unregistering and each tick are all messages handled on that
 * thread, so only that thread touches the item list. A tick calls onUpdate for each item whose
 * period has passed, then reschedules itself. A registration starts the tick when none is pending,
 * and the tick is cancelled once the list becomes empty.
 */
package com.renlarex.ip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class TimerManager {
	/**
	 * Tick interval in ms, so periods are honoured only at tick granularity. Example: a 25000 ms
	 * period fires at the first tick, because mLastModify starts at 0. After that it fires every
	 * third tick, 30 s apart.
	 */
	private static final int LOOP_PERIOD = 10*1000;
	private static final int MSG_LOOP = 0;
	private static final int MSG_REGISTER = 1;
	private static final int MSG_UNREGISTER = 2;
	private Handler mTimerHandler;
	private HandlerThread mThread;
	private List<TimerItem> mTimerItems;
	private static  TimerManager sInstance;
	
	private TimerManager () {
		mThread = new HandlerThread("");
		mThread.start();
		mTimerHandler = new TimerHander(mThread.getLooper());
		mTimerItems = new ArrayList<TimerManager.TimerItem>();
	}
	
	public static synchronized TimerManager getInstance() {
		if (sInstance == null) {
			sInstance = new TimerManager();
		}
		return sInstance;
	}
	
	/**
	 * Only posts a message, so the item is added later and onUpdate runs on the timer thread, not
	 * the caller's.
	 */
	public void registerRefreshListener(RefreshListener listener, int period) {
		TimerItem item = new TimerItem();
		item.mPeriod = period;
		item.mRefreshListener = listener;
		Message msg = mTimerHandler.obtainMessage(MSG_REGISTER, item);
		msg.sendToTarget();
	}
	
	public void unregisterRefreshListener(RefreshListener listener) {
		TimerItem item = new TimerItem();
		item.mRefreshListener = listener;
		Message msg = mTimerHandler.obtainMessage(MSG_UNREGISTER, item);
		msg.sendToTarget();
	}
	
	public interface RefreshListener {
		void onUpdate();
	}
	
	private class TimerItem {
		long mLastModify;
		int mPeriod;
		RefreshListener mRefreshListener;

		// Items are equal when they wrap the same listener, so unregistering can match by listener.
		@Override
		public boolean equals(Object o) {
			return o instanceof TimerItem && mRefreshListener != null
					? mRefreshListener.equals(((TimerItem) o).mRefreshListener) : super.equals(o);
		}
	}
	
	private class TimerHander extends Handler {
		TimerHander(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOOP:
				for(TimerItem item : mTimerItems) {
					long now = System.currentTimeMillis(); 
					if (now > item.mLastModify + item.mPeriod) {
						item.mLastModify = now;
						item.mRefreshListener.onUpdate();
					}
				}
				sendEmptyMessageDelayed(MSG_LOOP, LOOP_PERIOD);
				break;
			case MSG_REGISTER:
				TimerItem item = (TimerItem) msg.obj;
				mTimerItems.add(item);
				if (!hasMessages(MSG_LOOP)) {
					sendEmptyMessageDelayed(MSG_LOOP, LOOP_PERIOD);
				}
				break;
			case MSG_UNREGISTER:
				item = (TimerItem) msg.obj;
				// Removes the first item wrapping this listener, so a listener registered twice
				// needs two calls.
				mTimerItems.remove(item);
				if (mTimerItems.size() == 0) {
					removeMessages(MSG_LOOP);
				}
				break;
				
			default:
				break;
			}
		}
	}
}
