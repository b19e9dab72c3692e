package com.prinodor.qiniu;

import org.json.JSONObject;

/**
 * 上传回调: 应答解析成 JSON 后交给 onSuccess(JSONObject), 不是 JSON 时调用 onFailure
 */
public abstract class JSONObjectRet extends CallRet {

	public abstract void onSuccess(JSONObject obj);

	/**
	 * A parse error goes to onFailure instead, so onSuccess(JSONObject) only gets valid JSON.
	 */
	@Override
	public void onSuccess(byte[] body) {
		JSONObject obj;
		try {
			obj = new JSONObject(new String(body, "UTF-8"));
		} catch (Exception e) {
			onFailure(e);
			return;
		}
		onSuccess(obj);
	}
}
