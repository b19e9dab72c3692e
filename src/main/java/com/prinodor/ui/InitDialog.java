/*
 * A LoadingDialog that shows the gl_wait string instead of the default loading text.
 */
package com.prinodor.ui;

import android.content.Context;

import com.prinodor.R;

/**
 * 第三方授权前显示的等待对话框
 */
public class InitDialog extends LoadingDialog {

	public InitDialog(Context context) {
		super(context, R.string.gl_wait);
	}
}
