/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.utils.HttpUtils: only the two failures that
 * IRequestListener reports.
 */
package com.tencent.utils;

public class HttpUtils {

	public static class HttpStatusException extends Exception {
	}

	public static class NetworkUnavailableException extends Exception {
	}
}
