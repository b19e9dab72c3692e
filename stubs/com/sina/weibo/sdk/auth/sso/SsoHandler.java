/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (this SDK is not served
 * on Maven Central under these names). Weibo sign-in is not rebuilt: authorize() completes, on the
 * main thread as the SDK's callback does, for the account that these Java system properties name
 * (tests may set them):
 *   weibo.uid     the numeric uid signed in (default 2100000001); an empty value stands for a
 *                 user who cancels the sign-in (onCancel)
 *   weibo.name    the screen name that openapi.legacy.UsersAPI.show answers (default 微博用户)
 *   weibo.avatar  the avatar URL that UsersAPI.show answers as avatar_hd (default empty)
 * The listener gets the SDK's Bundle: uid, access_token and expires_in (seconds, as text).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	/** 30 days, in seconds */
	private static final String EXPIRES_IN = "2592000";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String uid = System.getProperty("weibo.uid", "2100000001");
				if (uid.length() == 0) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in above needs no other activity, so there is no result to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
