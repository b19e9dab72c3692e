/*
 * Adds up the byte sizes of every file under two directories on external storage, recursing into
 * subdirectories, and formats the total with a unit; one lazily created instance is shared.
 */
package com.prinodor.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小: "清除缓存" 删除的两个目录 /sdcard/yaya 和 /sdcard/cache 的总大小
 */
public class GetFileSizeUtil {
	private static GetFileSizeUtil instance;

	public static synchronized GetFileSizeUtil getInstance() {
		if (instance == null) {
			instance = new GetFileSizeUtil();
		}
		return instance;
	}

	/**
	 * 格式如 "12.34K", 空目录为 ".00B"
	 */
	public String getCacheSize() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		long size = getFileSize(new File(root, "yaya")) + getFileSize(new File(root, "cache"));
		return formatFileSize(size);
	}

	/**
	 * A path that is neither a file nor a listable directory, such as one that does not exist,
	 * gets null from listFiles and counts as 0.
	 */
	private long getFileSize(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getFileSize(file);
			}
		}
		return size;
	}

	/**
	 * Each unit is 1024 of the one below and the value always has two decimals, e.g. 1536 bytes
	 * gives "1.50K" and 3145728 gives "3.00M".
	 */
	private String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		}
		return df.format((double) size / 1073741824) + "G";
	}
}
