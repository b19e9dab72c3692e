/*
 * Two independent static helpers: one masks a bitmap to rounded corners in a new ARGB bitmap, the
 * other writes a bitmap as a JPEG under external storage named by the current time.
 */
package com.prinodor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具: 圆角处理, 保存到 SD 卡
 */
public class PhotoUtil {

	/**
	 * 圆角图片, 半径为边长一半时是圆形头像
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the output to fully transparent so everything outside the rounded rectangle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source bitmap's pixels only where the rounded rectangle was drawn,
		// which cuts off the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 以 JPEG 保存到 /sdcard/My_yaya, 返回文件路径; 失败返回 null
	 */
	public static String saveToLocal(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "My_yaya");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
