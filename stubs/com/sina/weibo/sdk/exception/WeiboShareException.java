/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboShareException: a share
 * that the Weibo client can't take. The stand-in share API (api.share.WeiboShareSDK) never throws it.
 */
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {

	public WeiboShareException(String message) {
		super(message);
	}
}
