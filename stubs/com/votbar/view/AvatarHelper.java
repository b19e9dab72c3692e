/*
 * Stand-in for com.votbar.view.AvatarHelper (an outside helper, not served on Maven Central):
 * picks a picture for an avatar and gives it back cropped to a square.
 * createSelector(requestCode) asks for a picture (cropped square when the picker can crop); the
 * host's onActivityResult(requestCode, RESULT_OK, data) then reads it with getAvatar(data), as
 * often as it needs: the picker's cropped Bitmap, or else the picked picture, cut to its centre
 * square and scaled to SIZE.
 */
package com.votbar.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class AvatarHelper {

	private static final int SIZE = 300;

	private final Activity mActivity;

	public AvatarHelper(Activity activity) {
		mActivity = activity;
	}

	public void createSelector(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SIZE);
		intent.putExtra("outputY", SIZE);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(Intent.createChooser(intent, "选择头像"), requestCode);
	}

	/** The avatar in a picker's result, or null when it holds none. */
	public Bitmap getAvatar(Intent data) {
		if (data == null) {
			return null;
		}
		Bitmap cropped = data.getParcelableExtra("data");
		if (cropped != null) {
			return cropped;
		}
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		Bitmap picture;
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			try {
				picture = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (picture == null) {
			return null;
		}
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}
}
