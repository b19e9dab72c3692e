/*
 * Splash screen that waits 1500 ms on the main thread, opens the main tabs with no extras, and
 * finishes itself so Back does not return to it.
 */
package com.prinodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.prinodor.R;

/**
 * 启动页: 显示片刻后进入主 Tabs, 由主 Tabs 判断游客, 自动登录和引导页
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(StartActivity.this, MainTabsActivityN.class));
				finish();
			}
		}, 1500);
	}
}
