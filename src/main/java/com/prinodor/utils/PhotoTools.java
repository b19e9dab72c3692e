/*
 * Starts the camera app with an output file under the external screenshots directory and returns
 * that file's path at once; the photo is there only after the camera finishes and the activity's
 * onActivityResult gets request code 1.
 */
package com.prinodor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照: 相机把照片写到 /sdcard/My_yaya/images/screenshots 下的新文件
 */
public class PhotoTools {
	/** 拍照的 requestCode, 结果回到 activity 的 onActivityResult */
	private static final int TAKE_PICTURE = 1;

	/**
	 * 打开相机, 返回照片将要保存的路径; 没有相机时返回 null
	 */
	public static String takePicture(Activity activity) {
		File dir = new File(Environment.getExternalStorageDirectory(), "My_yaya/images/screenshots");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Named by the current time in milliseconds so each call picks a new file.
		File file = new File(dir, System.currentTimeMillis() + ".png");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			activity.startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
