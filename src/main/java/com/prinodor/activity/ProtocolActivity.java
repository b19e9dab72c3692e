/*
 * Shows the user agreement page bundled in the app's assets in a WebView; the cancel button closes
 * the screen.
 */
package com.prinodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinodor.R;

/**
 * 用户协议: 显示随应用附带的协议页面
 */
public class ProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baseweb);

		((WebView) findViewById(R.id.baseweb_webview))
				.loadUrl("file:///android_asset/protocol.html");
		findViewById(R.id.vido_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
