/*
 * Shows the about screen and wires its four rows. Back closes the activity. The update row checks
 * the latest app record from ServiceUrl through MyAutoUpdate and toasts the outcome. The other two
 * rows open the introduction and protocol screens. ServiceUrl.getServiceURL runs before the
 * listeners are set, so it has already been called by the time any row is clicked.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.model.App;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.MyAutoUpdate;

/**
 * 关于
 * 
 */
public class AboutActivity extends BasicActivity {

	private Button aboutBack;
	private LinearLayout aboutCodeUp;
	private LinearLayout aboutIntroduce;
	private LinearLayout aboutTreaty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ServiceUrl.getServiceURL(this);
		findViewById();
		setListener();
	}

	private void findViewById() {
		aboutBack = (Button) findViewById(R.id.about_back);
		aboutCodeUp = (LinearLayout) findViewById(R.id.about_codeup);
		aboutIntroduce = (LinearLayout) findViewById(R.id.about_introduce);
		aboutTreaty = (LinearLayout) findViewById(R.id.about_treaty);
	}

	private void setListener() {
		aboutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		aboutCodeUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAutoUpdate update = new MyAutoUpdate(AboutActivity.this);
				// The fresh App is replaced at once by ServiceUrl.getLastApp(), so only the
				// returned record reaches check.
				App mApp = new App();
				mApp = ServiceUrl.getLastApp();

				// The toast depends only on this boolean: false shows about_new and true shows
				// about_ok.
				if (!update.check(mApp)) {
					showTips(Toast.LENGTH_SHORT, R.string.about_new);
				} else {
					showTips(Toast.LENGTH_SHORT, R.string.about_ok);
				}
			}
		});
		
		aboutIntroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, IntroductionActivity.class));
			}
		});
		
		aboutTreaty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, ProtocolActivity.class));
			}
		});
	}

}
