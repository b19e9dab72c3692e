/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.VideoObject: a shared video link.
 */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {

	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;
}
