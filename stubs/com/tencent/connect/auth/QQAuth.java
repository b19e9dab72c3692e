/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.auth.QQAuth (not served on Maven
 * Central). It keeps one QQToken per app id, so that com.tencent.tauth.Tencent, which signs in,
 * and every QQAuth of the same app id see the same session; logout clears it.
 */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {

	private static final Map<String, QQToken> TOKENS = new HashMap<String, QQToken>();

	private final QQToken mToken;

	private QQAuth(QQToken token) {
		mToken = token;
	}

	public static QQAuth createInstance(String appId, Context context) {
		synchronized (TOKENS) {
			QQToken token = TOKENS.get(appId);
			if (token == null) {
				token = new QQToken();
				TOKENS.put(appId, token);
			}
			return new QQAuth(token);
		}
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public void logout(Context context) {
		mToken.setAccessToken(null, null);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
