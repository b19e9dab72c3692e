package com.prinodor.qiniu;

import com.prinodor.service.ServiceUrl;

public class Conf {

	/**
	 * Base URL of the upload host, plain HTTP; it serves each upload back at UP_HOST + "/" + key.
	 */
	public static final String UP_HOST = ServiceUrl.SERVER_HEAD + "/qiniu";

	public static final String USER_AGENT = "qiniu android-sdk v6.0.0";
}
