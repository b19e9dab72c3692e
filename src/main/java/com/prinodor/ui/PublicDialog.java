/*
 * Dialog showing the public_choose_dialog layout, with private, public and cancel buttons.
 * onCreate sizes dial_layout to the screen width and to half the screen height less 80 pixels,
 * then sends clicks from those buttons and from main to onClick. The private and public buttons
 * call doGoToPrivate and doGoToPublic, which are empty here and can be overridden. Cancel and main
 * dismiss the dialog if it is showing.
 */
package com.prinodor.ui;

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

public class PublicDialog extends Dialog implements  android.view.View.OnClickListener{
	private Button mPrivate;
	private Button mPublic;
	private Button mCancel;
	private LinearLayout main;
	private RelativeLayout dialLayout;

	private LayoutInflater factory =null;

	public PublicDialog(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
	}

	public PublicDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.public_choose_dialog, null));
		mPrivate = (Button) findViewById(R.id.gl_pp);
		mPublic = (Button) findViewById(R.id.gl_pc);
		mCancel = (Button) findViewById(R.id.gl_cancle);
		main = (LinearLayout) findViewById(R.id.main);
		dialLayout = (RelativeLayout) findViewById(R.id.dial_layout);
		DisplayMetrics metric = new DisplayMetrics();  
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;        
		// On a 1920-pixel-high screen this gives 1920 / 2 - 80 = 880; the 80 is in raw pixels, not
		// dp.
		int height = metric.heightPixels/2-80;
		// 得到窗口布局
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout.getLayoutParams();
		linearParams.height = height;
		linearParams.width = width;
		dialLayout.setLayoutParams(linearParams);
		main.setOnClickListener(this);
		mPrivate.setOnClickListener(this);
		mPublic.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.gl_pp:
			doGoToPrivate();
			break;
		case R.id.gl_pc:
			doGoToPublic();
			break;
		case R.id.gl_cancle:
			if (this.isShowing()) {
				this.dismiss();
			}
			break;
		case R.id.main:
			if (this.isShowing()) {
				this.dismiss();
			}
			break;
		}
		
	}

	public void doGoToPrivate() {

	}
	public void doGoToPublic() {

	}
}
