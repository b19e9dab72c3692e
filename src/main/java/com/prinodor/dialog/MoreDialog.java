/*
 * onCreate inflates more_choose_dialog, stretches its panel to the screen width and to half the
 * height less 80 pixels, and sends clicks on the outer area and on all three buttons to onClick.
 * The two option hooks, doGoToPermission and doGoToReport, do nothing unless overridden. The outer
 * area and the cancel button share doGoToCancle.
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

/**
 * Dialog offering permission and report choices plus cancel; cancel paths dismiss after the hook, the
 * two choices do not.
 */
public class MoreDialog extends Dialog implements android.view.View.OnClickListener {
	private Button mPermission, mReport, mCancel;

	private RelativeLayout dialLayout;

	private LinearLayout main;

	private LayoutInflater factory;

	public MoreDialog(Context context) {

		super(context);
		factory = LayoutInflater.from(context);
	}

	public MoreDialog(Context context, int theme) {

		super(context, theme);
		factory = LayoutInflater.from(context);

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		

		setContentView(factory.inflate(R.layout.more_choose_dialog, null));

		mPermission = (Button) this.findViewById(R.id.gl_pp);
		mReport = (Button) this.findViewById(R.id.gl_pc);
		mCancel = (Button) this.findViewById(R.id.gl_cancle);

		main = (LinearLayout) this.findViewById(R.id.main);
		dialLayout = (RelativeLayout) this.findViewById(R.id.dial_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		// On a 720 x 1280 screen the panel is 720 wide and 1280 / 2 - 80 = 560 tall.
		int dialogHeight = dm.heightPixels / 2 - 80;

		// The cast requires dial_layout's parent to be a LinearLayout, otherwise
		// ClassCastException is thrown.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout
				.getLayoutParams();
		linearParams.height = dialogHeight;
		linearParams.width = dialogWidth;
		dialLayout.setLayoutParams(linearParams);

		main.setOnClickListener(this);
		
		mPermission.setOnClickListener(this);
		mReport.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main:
			doGoToCancle();
			// Dismissal follows the hook, so an override still sees the dialog open; the check
			// skips dismiss when the hook has already closed it.
			if(isShowing()){ 
				dismiss();
			}
			break;
		case R.id.gl_pp:
			doGoToPermission();
			break;

		case R.id.gl_pc:
			doGoToReport();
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
	 * This leaves the dialog showing, so closing it after a choice is up to the override.
	 */
	public void doGoToPermission() {
	};
	
	public void doGoToReport() {
	};

	
	public void doGoToCancle() {
	};

}
