/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.auth.QQToken: the signed-in openid
 * and access token of one app id (see QQAuth).
 */
package com.tencent.connect.auth;

public class QQToken {

	private String mOpenId;
	private String mAccessToken;

	public synchronized void setAccessToken(String accessToken, String openId) {
		mAccessToken = accessToken;
		mOpenId = openId;
	}

	public synchronized String getOpenId() {
		return mOpenId;
	}

	public synchronized boolean isSessionValid() {
		return mAccessToken != null;
	}
}
