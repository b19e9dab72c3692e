/*
 * Stand-in for Trinea's Android common library view cn.trinea.android.common.view.BorderScrollView
 * (not served on Maven Central): a ScrollView that tells its listener when a scroll reaches its
 * top or its bottom (the end of its one child).
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener mListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBorderListener(OnBorderListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(0);
		if (mListener == null || content == null) {
			return;
		}
		if (t == 0) {
			mListener.onTop();
		} else if (t + getHeight() >= content.getMeasuredHeight()) {
			mListener.onBottom();
		}
	}
}
