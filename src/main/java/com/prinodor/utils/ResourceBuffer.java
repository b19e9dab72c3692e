/*
 * Keeps a process-wide cache from resource id to decoded Bitmap, so repeated setImage calls for
 * one id reuse the same Bitmap and only wrap it in a new BitmapDrawable. Resources that
 * BitmapFactory cannot decode, such as XML drawables, fall back to getDrawable and are loaded anew
 * on every call. The Bitmap overload and the stream conversion hand off to SetUpUserActivity.
 */
package com.prinodor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.prinodor.activity.SetUpUserActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 设置图片资源: 图片资源只解码一次并缓存, ImageView 设图片, 其他 View 设背景
 */
public class ResourceBuffer {
	/**
	 * Entries are never removed once put.
	 */
	private static final SparseArray<Bitmap> BUFFER = new SparseArray<Bitmap>();

	public static void setImage(int resId, View v, Context c) {
		Drawable drawable;
		Bitmap bitmap = getBitmap(resId, c);
		if (bitmap != null) {
			drawable = new BitmapDrawable(c.getResources(), bitmap);
		} else {
			// 不是位图的资源 (形状, 选择器等)
			drawable = c.getResources().getDrawable(resId);
		}
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(drawable);
		} else {
			v.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 缩略图等位图经 JPEG 转换后显示; null 时清空图片
	 */
	public static void setImage(Bitmap b, ImageView v, Context c) {
		if (b == null) {
			v.setImageBitmap(null);
			return;
		}
		SetUpUserActivity.setImage(b, v, c);
	}

	public static InputStream Bitmap2IS(Bitmap bm) {
		return SetUpUserActivity.Bitmap2IS(bm);
	}

	/**
	 * Drawable 转成 Bitmap: BitmapDrawable 直接取位图, 其他画到画布上
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, such as a plain color, so the size is
		// clamped to at least 1x1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Synchronized so two threads asking for the same id decode it at most once; a failed decode
	 * returns null and is not cached, so it is tried again next time.
	 */
	private static synchronized Bitmap getBitmap(int resId, Context c) {
		Bitmap bitmap = BUFFER.get(resId);
		if (bitmap == null) {
			InputStream is = c.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				BUFFER.put(resId, bitmap);
			}
		}
		return bitmap;
	}
}
