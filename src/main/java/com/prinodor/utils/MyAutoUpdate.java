/*
 * Compares the server's latest App version with the installed versionName and, only when the
 * server's is higher, shows a dialog with its notes whose confirm button opens its url with
 * ACTION_VIEW. check returns as soon as the dialog is shown and does not wait for the user's
 * choice.
 */
package com.prinodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prinodor.model.App;

/**
 * 版本更新: 服务器的最新版本比安装的版本新时, 弹出更新说明, 确认后打开下载地址
 */
public class MyAutoUpdate {
	private final Activity mActivity;

	public MyAutoUpdate(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 已经是最新版本返回 false, 有新版本时提示更新并返回 true
	 */
	public boolean check(final App latest) {
		String installed;
		try {
			installed = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// If the installed version cannot be read, no update is offered.
			return false;
		}
		if (latest == null || latest.getYayaVersion() == null
				|| compareVersion(latest.getYayaVersion(), installed) <= 0) {
			return false;
		}
		new AlertDialog.Builder(mActivity).setTitle("发现新版本 " + latest.getYayaVersion())
				.setMessage(latest.getExplains())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.getUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
		return true;
	}

	/**
	 * 按点分的数字逐段比较, 如 1.10 比 1.9 新
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing segments count as 0, so "1.2" equals "1.2.0", while "1.2.1" is newer than
			// "1.2" because its third segment 1 beats 0.
			int m = i < x.length ? parse(x[i]) : 0;
			int n = i < y.length ? parse(y[i]) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		// Non-digits are dropped before parsing, so "2b" counts as 2 and a segment with no digits
		// counts as 0.
		String digits = s.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
