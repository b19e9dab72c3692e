/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.openapi.legacy.UsersAPI (not served on
 * Maven Central). show() answers, on the main thread, the profile of the signed-in account as the
 * open API's JSON: {"idstr": the token's uid, "name": system property weibo.name (default 微博用户),
 * "avatar_hd": system property weibo.avatar (default empty)}; see auth.sso.SsoHandler. A token
 * that is not valid gets an error.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	private final Oauth2AccessToken mToken;

	public UsersAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	public void show(long uid, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mToken.isSessionValid()) {
					listener.onError(new WeiboException("invalid_access_token"));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("idstr", mToken.getUid());
					user.put("name", System.getProperty("weibo.name", "微博用户"));
					user.put("avatar_hd", System.getProperty("weibo.avatar", ""));
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
