/*
 * Measures to exactly the size the parent allows, by calling getDefaultSize with a preferred size
 * of 0. Under an UNSPECIFIED spec it measures 0.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 填满布局给出的方框的 VideoView (不按视频比例留黑边)
 */
public class MvideoView extends VideoView {

	public MvideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
