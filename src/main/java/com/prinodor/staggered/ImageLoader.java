/*
 * Shows remote images in ImageViews without blocking the UI thread. DisplayImage records the
 * wanted url for the view and shows a cached bitmap or a placeholder. Otherwise it queues a job on
 * a three-thread pool; the job downloads the image through ContactService, decodes it scaled down,
 * caches it and posts it back to the main looper. The shared VIEWS map is checked before the
 * download and again on the UI thread, so a job for a url the view no longer wants does nothing.
 */
package com.prinodor.staggered;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.prinodor.R;
import com.prinodor.synctask.ContactService;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片延迟加载: 后台线程下载 (磁盘缓存在 /sdcard/cache, 与 ContactService 共用) 并解码,
 * 内存缓存按字节限量; 列表行被复用后, 旧地址的图片不再设到新行上.
 */
public class ImageLoader {
	/**
	 * The cache limit is counted in bytes, one eighth of the maximum heap. Math.min keeps the
	 * value inside an int before the cast.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// A bitmap's weight is its byte size, row bytes times height, which matches the
			// byte-based limit above.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/** 每个 ImageView 最后要显示的地址 */
	private static final Map<ImageView, String> VIEWS = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final Handler UI = new Handler(Looper.getMainLooper());

	private final File mCacheDir;
	private final int mScreenWidth;

	public ImageLoader(Context context) {
		mCacheDir = new File(Environment.getExternalStorageDirectory(), "cache");
		// Clamped to at least 1 so the scaling loop in load always stops: once the halved size
		// reaches 0 it can no longer be at least the target.
		mScreenWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// A null url is stored as an empty string, so pending jobs for this view see a different
		// url and skip their work.
		VIEWS.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : MEMORY.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder is shown at once, so a recycled row never keeps its previous image while
		// loading.
		imageView.setImageResource(R.drawable.head_default);
		if (url == null || url.length() == 0) {
			return;
		}
		// 还没有布局的 View 按屏幕宽度的正方形算
		final int width = imageView.getWidth() > 0 ? imageView.getWidth() : mScreenWidth;
		final int height = imageView.getHeight() > 0 ? imageView.getHeight() : mScreenWidth;
		POOL.submit(new Runnable() {
			@Override
			public void run() {
				// The row may have been rebound while the job waited in the queue; in that case
				// the download is skipped.
				if (!url.equals(VIEWS.get(imageView))) {
					return;
				}
				final Bitmap loaded = load(url, width, height);
				if (loaded == null) {
					return;
				}
				// The bitmap is cached even if the view has moved on, so a later request for the
				// same url hits memory.
				MEMORY.put(url, loaded);
				UI.post(new Runnable() {
					@Override
					public void run() {
						// This check is repeated on the UI thread because the view may have been
						// rebound during the download.
						if (url.equals(VIEWS.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载 (或取磁盘缓存) 后按 View 的大小缩小解码
	 */
	private Bitmap load(String url, int width, int height) {
		try {
			String path = new ContactService().getImageURI(url, mCacheDir).getPath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// The sample size doubles while the halved image still covers the target. For example,
			// a 1000×800 image for a 200×200 view goes 1 → 2 → 4 and stops because 1000/8 = 125 <
			// 200, giving a 250×200 bitmap.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
