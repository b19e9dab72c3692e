/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.net.RequestListener: the answer to an
 * open-API request (see openapi.legacy.UsersAPI), given on the main thread.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
