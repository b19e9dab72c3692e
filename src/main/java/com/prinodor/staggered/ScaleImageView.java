/*
 * Lets the ImageView measure normally, then replaces its height so the drawable's aspect ratio is
 * kept at the measured width, unless the height spec is EXACTLY.
 */
package com.prinodor.staggered;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片比例定高的 ImageView: 布局没有定死高度时, 高 = 宽 × 图高 / 图宽
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();
		// A positive intrinsic width rules out dividing by zero and drawables with no intrinsic
		// size, which report -1.
		if (drawable != null && drawable.getIntrinsicWidth() > 0
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = getMeasuredWidth();
			// Example: a measured width of 300 with a 400×200 drawable gives a height of 300 × 200
			// / 400 = 150.
			setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		}
	}
}
