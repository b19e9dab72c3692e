/*
 * Replaces the system toast look with the view_tips layout, centred vertically. The icon and
 * message are changed by finding views inside that layout.
 */
package com.prinodor.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.R;

/**
 * 居中的提示: 可选的图标加一行文字 (布局 view_tips). 显示后仍可换图标和文字.
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	/**
	 * Create instances through this factory. setIcon and setText look inside the custom view,
	 * which only this method sets.
	 */
	public static TipsToast makeText(Context context, int resId, int duration) {
		TipsToast result = new TipsToast(context);
		// The layout is inflated with no parent, so it gets no layout params from a container.
		View v = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		((TextView) v.findViewById(R.id.tips_msg)).setText(resId);
		result.setView(v);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);
		return result;
	}

	/**
	 * 0 表示不显示图标
	 */
	public void setIcon(int iconResId) {
		ImageView icon = (ImageView) getView().findViewById(R.id.tips_icon);
		// An icon id of 0 removes the icon from the layout entirely; any other id shows that
		// image.
		icon.setVisibility(iconResId == 0 ? View.GONE : View.VISIBLE);
		if (iconResId != 0) {
			icon.setImageResource(iconResId);
		}
	}

	/**
	 * Toast.setText 只能用于系统样式的提示, 这里改写自己的文字
	 */
	@Override
	public void setText(int resId) {
		((TextView) getView().findViewById(R.id.tips_msg)).setText(resId);
	}
}
