/*
 * Sends a multipart/form-data POST built by hand from plain fields and FileItem streams and
 * returns the response body as UTF-8, and formats the current time.
 */
package com.prinodor.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求和时间工具
 */
public class Utils {

	/**
	 * 以 multipart/form-data 提交表单字段和文件, 返回服务器的应答
	 */
	public static String postFileFormParams(String url, Map<String, Object> params,
			List<FileItem> files) throws IOException {
		// A random boundary, so it is unlikely to occur inside any field value or file content.
		String boundary = "----yaya" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Values go through String.valueOf, so a null value is sent as the text "null".
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + String.valueOf(entry.getValue())
						+ "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (FileItem file : files) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ file.getFieldName() + "\"; filename=\""
						+ new File(file.getPath()).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = file.getStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The FileItem's stream is closed here after its contents are copied, so it cannot
				// be read again.
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing delimiter has two extra dashes after the boundary and ends the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// For status 400 and above the error stream is read instead, so the server's error text is
		// returned rather than getInputStream throwing; it can be null, which the loop guards and
		// which gives an empty string.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while (in != null && (len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		conn.disconnect();
		return body.toString("UTF-8");
	}

	/**
	 * 当前时间, 与服务器的 createTime 同一格式
	 */
	public static String getTime(Context context) {
		// A fixed Chinese locale so the output does not follow the device language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
