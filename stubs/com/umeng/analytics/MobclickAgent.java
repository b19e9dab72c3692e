/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent. Maven Central serves it
 * (com.umeng.umsdk:common, analytics), but those classes are built for Android only (no stack map
 * frames) and fail the JVM's verifier under Robolectric. An analytics service is not rebuilt here:
 * the session start and end are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session paused: " + context.getClass().getName());
	}
}
