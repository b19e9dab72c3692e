/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject: what every shared
 * object has (id, title, description, link and thumbnail).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	/** The stand-in share only logs its texts and links, so the picture is not kept. */
	public void setThumbImage(Bitmap bitmap) {
	}
}
