/*
 * Shows a two-button prompt from the dialog_record layout. An optional message replaces the
 * layout's text in onCreate. The yes button passes the displayed text to the callback and leaves
 * the dialog open; no dismisses it.
 */
package com.prinodor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinodor.R;

/**
 * 确认对话框: "是" 交给回调 (回调自己关闭对话框), "否" 关闭. 不给文字时显示布局里的 "放弃" 提问.
 */
public class RecordDialog extends Dialog implements View.OnClickListener {
	private String mMessage;
	private Dialogcallback dialogcallback;

	public interface Dialogcallback {
		public void dialogdo(String s);
	}

	public RecordDialog(Context context) {
		// A null message keeps the prompt text that the layout defines.
		this(context, null);
	}

	public RecordDialog(Context context, String message) {
		super(context, R.style.dialog_avat);
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_record);
		TextView text = (TextView) findViewById(R.id.textView1);
		if (mMessage != null) {
			text.setText(mMessage);
		}
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes) {
			// The callback gets whatever the text view shows, either the given message or the
			// layout's default text. setDialogCallback must have been called before this click.
			dialogcallback.dialogdo(((TextView) findViewById(R.id.textView1)).getText().toString());
		} else {
			dismiss();
		}
	}
}
