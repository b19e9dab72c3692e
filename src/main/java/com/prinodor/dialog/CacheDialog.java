/*
 * A dialog with one cache action and a cancel button, built the same way as the other choice
 * dialogs. onCreate inflates cache_choose_dialog, sizes the panel and makes onClick the listener
 * for the panel's outer area and both buttons. The cache action only calls doGoToCache. Both
 * cancel routes call doGoToCancle first and then dismiss the dialog if it is still showing, so an
 * override runs before the window closes.
 */
package com.prinodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prinodor.R;

public class CacheDialog extends Dialog implements android.view.View.OnClickListener {
	private Button mCache, mCancel;

	private RelativeLayout dialLayout;

	private LinearLayout main;

	private LayoutInflater factory;

	public CacheDialog(Context context) {

		super(context);
		factory = LayoutInflater.from(context);
	}

	public CacheDialog(Context context, int theme) {

		super(context, theme);
		factory = LayoutInflater.from(context);

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		

		setContentView(factory.inflate(R.layout.cache_choose_dialog, null));

		mCache = (Button) this.findViewById(R.id.gl_pp);
		mCancel = (Button) this.findViewById(R.id.gl_cancle);

		main = (LinearLayout) this.findViewById(R.id.main);
		dialLayout = (RelativeLayout) this.findViewById(R.id.dial_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		// The panel height is a third of the screen: a screen 1920 pixels tall gives 640.
		int dialogHeight = dm.heightPixels / 3;

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout
				.getLayoutParams();
		linearParams.height = dialogHeight;
		linearParams.width = dialogWidth;
		dialLayout.setLayoutParams(linearParams);

		main.setOnClickListener(this);
		
		mCache.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main:
			doGoToCancle();
			// The isShowing check keeps dismiss from running when the hook has already closed the
			// dialog.
			if(isShowing()){ 
				dismiss();
			}
			break;
		case R.id.gl_pp:
			doGoToCache();
			break;

			
		case R.id.gl_cancle:
			doGoToCancle();
			if(isShowing()){ 
				dismiss();
			}
			break;

		default:
			break;
		}

	}

	
	/**
	 * An empty hook; the dialog stays open after it, so an override must dismiss it if needed.
	 */
	public void doGoToCache() {
	};

	
	public void doGoToCancle() {
	};

}
