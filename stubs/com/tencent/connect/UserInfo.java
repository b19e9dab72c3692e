/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.UserInfo (not served on Maven
 * Central). getUserInfo answers, on the main thread, the profile of the signed-in account:
 * {"nickname", "figureurl_qq_2"} from the system properties qq.nickname (default QQ用户) and
 * qq.avatar (default empty); see com.tencent.tauth.Tencent. Without a session it reports an error.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mToken.isSessionValid()) {
					listener.onError(new UiError(100030, "not signed in", null));
					return;
				}
				try {
					JSONObject info = new JSONObject();
					info.put("nickname", System.getProperty("qq.nickname", "QQ用户"));
					info.put("figureurl_qq_2", System.getProperty("qq.avatar", ""));
					listener.onComplete(info);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
