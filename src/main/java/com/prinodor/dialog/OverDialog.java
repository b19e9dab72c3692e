/*
 * A LoadingDialog fixed to the msg_load_ing text, shown while the recorded video is put together.
 */
package com.prinodor.dialog;

import android.content.Context;

import com.prinodor.R;
import com.prinodor.ui.LoadingDialog;

/**
 * 录制结束后合成视频时显示的等待对话框, 合成完由录制线程关闭
 */
public class OverDialog extends LoadingDialog {

	public OverDialog(Context context) {
		super(context, R.string.msg_load_ing);
	}
}
