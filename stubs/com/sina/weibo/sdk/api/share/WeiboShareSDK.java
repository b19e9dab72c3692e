/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (not served on
 * Maven Central under these names). There is no Weibo client to hand a share to: the stand-in is
 * that client, always there and supporting the API, and a sent share is written to the log.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

	private static final String TAG = "WeiboShareSDK";
	/** the API level of the Weibo client that this stand-in plays */
	private static final int SUPPORT_API = 10351;

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				WeiboMultiMessage message = request.multiMessage;
				StringBuilder shared = new StringBuilder("share to Weibo (" + appKey + ", "
						+ request.transaction + "):");
				if (message.textObject != null) {
					shared.append(" text=").append(message.textObject.text);
				}
				if (message.imageObject != null) {
					shared.append(" image=").append(message.imageObject.actionUrl);
				}
				if (message.mediaObject != null) {
					shared.append(" media=").append(message.mediaObject.title).append(' ')
							.append(message.mediaObject.actionUrl);
				}
				Log.i(TAG, shared.toString());
				return true;
			}
		};
	}
}
