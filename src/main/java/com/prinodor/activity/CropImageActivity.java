/*
 * Crop screen for an avatar. onCreate decodes the image named by the "path" extra at reduced size,
 * and each rotate tap turns it 90 degrees. Select cuts the largest centered square, writes it as
 * JPEG to the cache, and returns its absolute path as the "path" extra with RESULT_OK. A missing
 * or unreadable image shows a toast and closes the screen before any button is wired.
 */
package com.prinodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinodor.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截取头像: 显示 path 的图片, 可旋转, 选定后截取中间的正方形存为文件, 返回它的 path
 */
public class CropImageActivity extends Activity {

	/**
	 * Upper bound in pixels for the longer side after sampled decoding.
	 */
	private static final int MAX_SIDE = 1024;

	private ImageView mCrop;
	/**
	 * Current image. Rotation replaces it, so select always crops the latest orientation.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		mBitmap = decode(getIntent().getStringExtra("path"));
		if (mBitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCrop = (ImageView) findViewById(R.id.crop);
		mCrop.setImageBitmap(mBitmap);

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.crop_rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Builds a new rotated bitmap; width and height swap on each quarter turn.
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
						mBitmap.getHeight(), matrix, true);
				mCrop.setImageBitmap(mBitmap);
			}
		});
		findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				// The square's side is the shorter dimension and the square is centered: 800 by
				// 600 gives a 600 square starting at x 100, y 0.
				int size = Math.min(width, height);
				Bitmap square = Bitmap.createBitmap(mBitmap, (width - size) / 2,
						(height - size) / 2, size, size);
				// The same file name is used every time, so each crop overwrites the previous one.
				File file = new File(getCacheDir(), "crop_image.jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					square.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					// If writing fails, the screen stays open and no result is set.
					e.printStackTrace();
					Toast.makeText(CropImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
				finish();
			}
		});
	}

	/**
	 * 按比例缩小读入, 长边不超过 MAX_SIDE
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side fits: 3000 by 2000 goes 1, 2, 4 and
		// decodes at about 750 by 500. An unreadable file reports a size of -1, so the loop stops
		// at 1 and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
