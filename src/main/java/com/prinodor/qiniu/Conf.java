package com.prinodor.qiniu;

public class Conf {

	/**
	 * Base URL of the upload host, plain HTTP.
	 */
	public static final String UP_HOST = "http://up.qiniu.com";

	public static final String USER_AGENT = "qiniu android-sdk v6.0.0";
}
