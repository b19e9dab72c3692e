/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served on Maven
 * Central). Positioning is a device service and is not rebuilt: once started, the client reports
 * to every registered listener, on the main thread, the address that this Java system property
 * names (tests may set it):
 *   baidu.location.address  the street address of the fix (default 北京市海淀区中关村大街27号)
 * It reports once, and again every scan span while started when the span is 1000 ms or more,
 * as the SDK does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(System.getProperty("baidu.location.address",
					"北京市海淀区中关村大街27号"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}
}
