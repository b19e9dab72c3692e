/*
 * Shows a spinner and one line of text in the dialog_avat style. The text resource is chosen at
 * construction.
 */
package com.prinodor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prinodor.R;

/**
 * "请稍候" 对话框: 转圈加一行文字, 由调用者在工作结束时关闭
 */
public class LoadingDialog extends Dialog {
	private int mTextId;

	public LoadingDialog(Context context) {
		this(context, R.string.loading);
	}

	/**
	 * Subclasses use this to pick their own text; InitDialog passes gl_wait.
	 */
	protected LoadingDialog(Context context, int textId) {
		super(context, R.style.dialog_avat);
		mTextId = textId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text is set here because the TextView exists only after setContentView.
		setContentView(R.layout.common_flipping_loading_diloag);
		((TextView) findViewById(R.id.loadingdialog_htv_text)).setText(mTextId);
	}
}
