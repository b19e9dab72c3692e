/*
 * Returns a file: Uri for an image url and downloads the image into cacheDir only when it is not
 * there yet. The cache file is named by the MD5 of the full url, and the download is written to a
 * temporary file and then renamed.
 */
package com.prinodor.synctask;

import android.net.Uri;

import com.prinodor.service.ServiceUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 下载一张图片到缓存目录, 文件名取地址的 MD5; 已缓存的直接返回
 */
public class ContactService {

	/**
	 * 没有 http:// 等前缀的地址 (服务器上的相对路径) 加上 SERVER_HEAD
	 */
	public Uri getImageURI(String path, File cacheDir) throws Exception {
		// The prefix is added before hashing, so a relative path and its full url share one cache
		// file.
		if (!path.contains("://")) {
			path = ServiceUrl.SERVER_HEAD + path;
		}
		File file = new File(cacheDir, md5(path));
		if (!file.exists()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 throws, and nothing is written to the cache.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				throw new Exception("HTTP " + conn.getResponseCode() + " " + path);
			}
			cacheDir.mkdirs();
			// 先写临时文件, 完整后再改名, 半个文件不会被当作缓存
			File temp = new File(cacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			conn.disconnect();
			temp.renameTo(file);
		}
		return Uri.fromFile(file);
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Each byte becomes two lowercase hex digits, so 0xff becomes ff; the masking stops
			// negative bytes from sign-extending. The name is always 32 characters long.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
