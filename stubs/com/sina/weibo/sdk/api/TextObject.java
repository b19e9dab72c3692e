/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.TextObject: the shared text.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
