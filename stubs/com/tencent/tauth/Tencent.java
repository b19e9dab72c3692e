/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (not served on Maven Central).
 * QQ sign-in and sharing are not rebuilt: signing in completes, on the main thread as the SDK's
 * callback does, for the account that these Java system properties name (tests may set them):
 *   qq.openid    the openid signed in (default 6A1F0C3E8B2D4F7A9C5E1B3D7F9A2C4E);
 *                an empty value stands for a user who cancels the sign-in (onCancel)
 *   qq.nickname  the nickname that com.tencent.connect.UserInfo answers (default QQ用户)
 *   qq.avatar    the avatar URL that UserInfo answers as figureurl_qq_2 (default empty)
 * The session belongs to the app id and is shared with com.tencent.connect.auth.QQAuth.
 * A share is written to the log and reported to the listener as done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQAuth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String TAG = "Tencent";
	/** 90 days, in seconds, as the SDK's tokens last */
	private static final long EXPIRES_IN = 7776000;

	private final QQAuth mAuth;

	private Tencent(QQAuth auth) {
		mAuth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public boolean isSessionValid() {
		return mAuth.isSessionValid();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String openId = System.getProperty("qq.openid", "6A1F0C3E8B2D4F7A9C5E1B3D7F9A2C4E");
				if (openId.length() == 0) {
					listener.onCancel();
					return;
				}
				String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				mAuth.getQQToken().setAccessToken(token, openId);
				try {
					JSONObject values = new JSONObject();
					values.put("openid", openId);
					values.put("access_token", token);
					values.put("expires_in", EXPIRES_IN);
					listener.onComplete(values);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}

	public void logout(Context context) {
		mAuth.logout(context);
	}

	public String getOpenId() {
		return mAuth.getQQToken().getOpenId();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("QZone", params, listener);
	}

	private void share(String target, Bundle params, final IUiListener listener) {
		Log.i(TAG, "share to " + target + ": " + params.getString("title") + " "
				+ params.getString("targetUrl", "") + " " + params.getString("imageUrl"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
