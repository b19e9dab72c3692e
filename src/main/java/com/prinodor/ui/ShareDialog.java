/*
 * Dialog showing the share_choose_dialog layout, with three share buttons and a cancel button.
 * onCreate sizes dial_layout to the screen width and to a quarter of the screen height plus 50
 * pixels, then sends clicks from the four buttons and main to onClick. onClick calls one empty
 * hook per view: doGoToSina, doGoToQQwei or doGoToQQfrind, and doGoToCancle for both main and
 * cancel. None of these hooks dismisses the dialog, so nothing here closes it.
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

public class ShareDialog extends Dialog implements  android.view.View.OnClickListener{
	private Button mSina;
	private Button mQQWeibo;
	private Button mQQZone;
	private Button mCancel;
	private LinearLayout main;
	private RelativeLayout dialLayout;

	private LayoutInflater factory =null;

	public ShareDialog(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.share_choose_dialog, null));
		mSina = (Button) findViewById(R.id.gl_choose_img);
		mQQWeibo = (Button) findViewById(R.id.gl_choose_phone);
		// mQQZone is bound to gl_choose_cancel, which onClick maps to doGoToQQfrind, not to
		// doGoToCancle.
		mQQZone = (Button) findViewById(R.id.gl_choose_cancel);
		main = (LinearLayout) findViewById(R.id.main);
		dialLayout = (RelativeLayout) findViewById(R.id.dial_layout);
		mCancel = (Button) findViewById(R.id.gl_cancle);
		DisplayMetrics metric = new DisplayMetrics();  
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;        
		// On a 1920-pixel-high screen this gives 1920 / 4 + 50 = 530; the 50 is in raw pixels, not
		// dp.
		int height = metric.heightPixels/4+50;
		// 得到窗口布局
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout.getLayoutParams();
		linearParams.height = height;
		linearParams.width = width;
		dialLayout.setLayoutParams(linearParams);
		main.setOnClickListener(this);
		mSina.setOnClickListener(this);
		mQQWeibo.setOnClickListener(this);
		mQQZone.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.main:
			doGoToCancle();
			break;
		case R.id.gl_cancle:
			doGoToCancle();

			break;
		case R.id.gl_choose_img:
			doGoToSina();
			break;
		case R.id.gl_choose_phone:
			doGoToQQwei();
			break;
		case R.id.gl_choose_cancel:
			doGoToQQfrind();
			break;
		}
		
	}

	public void doGoToSina() {

	}
	public void doGoToQQwei() {

	}
	public void doGoToQQfrind() {

	}
	public void doGoToCancle() {

	}
}
