package jp.co.velmetia.picutecommon.common;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * ga Tracker
 */
public final class PicuteGoogleAnalyticsTracker {

	private final static String TAG = "PicuteGoogleAnalyticsTracker";
	// Google Analytics
	private static GoogleAnalyticsTracker mTracker = null;

	private PicuteGoogleAnalyticsTracker() {};
	
	/**
	 * start new ga tracker session
	 * @param context Context
	 */
	public static void startTracker(Context context) {
		try {
			// Failures are only logged, so analytics problems never reach the caller. The tracker
			// reference is set before the session starts, so it stays set even if starting fails.
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.startNewSession(Constants.GOOGLE_ANALYTICS_ACCOUNT, context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * stop ga tracker session
	 */
	public static void stopTracker() {
		try {
			if (null != mTracker) {
				mTracker.stopSession();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * track page view
	 * @param pageURL url
	 */
	public static void trackPageView(final String pageURL) {
		// Runs on a new thread so the caller does not wait on the tracker. mTracker is read when
		// the thread runs, so if it was cleared in between the hit is dropped.
		Thread t = new Thread () {
			@Override
			public void run() {
				try {
					if (null != mTracker) {
						mTracker.trackPageView(pageURL);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		};
		t.start();
	}
	
	/**
	 * tract event
	 * @param catogary String
	 * @param action String
	 * @param label String
	 * @param value int
	 */
	public static void trackPageEvent(final String catogary, final String action,
			final String label, final int value){
		Thread t = new Thread () {
			@Override
			public void run() {
				try {
					if (null != mTracker) {
						mTracker.trackEvent(catogary, action, label, value);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		};
		t.start();
	}
	
	/**
	 * tract dispatch
	 */
	public static void trackDispatch(){
		try {
			if (null != mTracker) {
				mTracker.dispatch();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * ga使用设置
	 * @param agreementState 状态
	 * @param context Context
	 */
	public static void agreementSetting(String agreementState, Context context) {
		// Only the exact string "1" enables tracking. Any other value, null included, stops the
		// session and clears the reference so later track and dispatch calls do nothing.
		if (Constants.SP_VALUE_AGREEMENT_YES.equals(agreementState)) {
			startTracker(context);
		} else {
			stopTracker();
			mTracker = null;
		}
	}
}
