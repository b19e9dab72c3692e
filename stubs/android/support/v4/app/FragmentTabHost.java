/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentTabHost, which the
 * served com.google.android:support-v4:r7 does not have yet. The app only declares a field of this
 * type, so it is a plain TabHost.
 */
package android.support.v4.app;

import android.content.Context;
import android.widget.TabHost;

/**
 * Unlike the support library's class, this one has no setup or fragment addTab.
 */
public class FragmentTabHost extends TabHost {

	public FragmentTabHost(Context context) {
		super(context);
	}
}
