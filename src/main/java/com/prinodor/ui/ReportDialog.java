/*
 * Turns MoreReportDialog into a bottom sheet with its own window animation. Its report action
 * dismisses the dialog and passes an empty reason to the callback.
 */
package com.prinodor.ui;

import android.content.Context;
import android.view.Gravity;

import com.prinodor.R;
import com.prinodor.dialog.MoreReportDialog;

/**
 * 举报/取消的底部选择框 (即 MoreReportDialog), 举报交给回调. 举报理由为空, 与 VideoOneActivity 一样.
 * 两个按钮都会关闭对话框.
 */
public class ReportDialog extends MoreReportDialog {
	private Dialogcallback dialogcallback;

	public interface Dialogcallback {
		public void dialogdo(String reason);
	}

	public ReportDialog(Context context) {
		super(context, R.style.dialog_avat);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	@Override
	public void doGoToReport() {
		// The dialog is dismissed before the callback runs, so a callback may open another dialog.
		// The callback must be set before report is tapped.
		dismiss();
		dialogcallback.dialogdo("");
	}

	@Override
	public void doGoToCancle() {
		dismiss();
	}
}
