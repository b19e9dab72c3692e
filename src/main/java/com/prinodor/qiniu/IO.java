/*
 * Uploads one file to Conf.UP_HOST as a multipart form on an AsyncTask and reports the result
 * through a JSONObjectRet. put builds the form fields from the token, the optional key, the x:
 * entries of PutExtra and an optional CRC32. It reads the file through InputStreamAt and posts it
 * with Utils.postFileFormParams. The background step returns either the response bytes or an
 * Exception, and onPostExecute picks the callback by that type.
 */
package com.prinodor.qiniu;

import android.os.AsyncTask;

import com.prinodor.utils.FileItem;
import com.prinodor.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单上传到 Conf.UP_HOST: 字段 token, key (未定义时不发), x: 自定义参数, crc32, file.
 * 在后台上传, 回调在 UI 线程.
 */
public class IO {
	/** 不指定 key, 由上传服务器按内容的 hash 命名 */
	public static final String UNDEFINED_KEY = null;

	/**
	 * Both extra and isa are dereferenced inside the try block, so a null for either ends up as an
	 * exception passed to ret.onFailure rather than thrown to the caller.
	 */
	public static void put(final String uptoken, final String key, final InputStreamAt isa,
			final PutExtra extra, final JSONObjectRet ret) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					Map<String, Object> fields = new HashMap<String, Object>();
					fields.put("token", uptoken);
					if (key != null) {
						fields.put("key", key);
					}
					// Entries of extra.params whose names do not start with x: are silently
					// dropped from the form.
					for (Map.Entry<String, String> param : extra.params.entrySet()) {
						if (param.getKey().startsWith("x:")) {
							fields.put(param.getKey(), param.getValue());
						}
					}
					// When neither CRC mode is set, no crc32 field is sent. In AUTO mode the whole
					// file is read once here to compute the checksum, then read again for the
					// upload.
					if (extra.checkCrc == PutExtra.AUTO_CRC32) {
						fields.put("crc32", isa.crc32());
					} else if (extra.checkCrc == PutExtra.SPECIFY_CRC32) {
						fields.put("crc32", extra.crc32);
					}
					FileItem file = new FileItem();
					file.setFieldName("file");
					file.setPath(isa.getFile().getPath());
					file.setStream(isa.readAll());
					List<FileItem> files = new ArrayList<FileItem>();
					files.add(file);
					String body = Utils.postFileFormParams(Conf.UP_HOST, fields, files);
					// 上传服务器出错时应答 {"error":"..."}
					String error = new JSONObject(body).optString("error", null);
					// An error field in the reply turns a completed HTTP exchange into a failure.
					// A body that is not JSON makes the JSONObject constructor throw, which also
					// ends in onFailure.
					if (error != null) {
						return new Exception(error);
					}
					return body.getBytes("UTF-8");
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					ret.onFailure((Exception) result);
				} else {
					ret.onSuccess((byte[]) result);
				}
			}
		}.execute();
	}
}
