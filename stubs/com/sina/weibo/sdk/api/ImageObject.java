/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.ImageObject: a shared picture.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	/** The stand-in share only logs its texts and links, so the picture is not kept. */
	public void setImageObject(Bitmap bitmap) {
	}
}
