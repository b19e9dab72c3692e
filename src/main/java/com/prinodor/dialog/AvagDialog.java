/*
 * A bottom choice dialog with two options and a cancel button. onCreate inflates the layout, sizes
 * its inner panel from the screen metrics and sends every click back to onClick, which calls one
 * of three empty hook methods. Callers override doGoToPai, doGoToLocal and doGoToCancle to act on
 * the choice. Nothing in this class dismisses the dialog.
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

public class AvagDialog extends Dialog implements android.view.View.OnClickListener {
	private Button mPai, mLocal, mCancel;

	private RelativeLayout dialLayout;

	private LinearLayout main;

	private LayoutInflater factory;

	public AvagDialog(Context context) {

		super(context);
		factory = LayoutInflater.from(context);
	}

	public AvagDialog(Context context, int theme) {

		super(context, theme);
		factory = LayoutInflater.from(context);

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		

		setContentView(factory.inflate(R.layout.avage_choose_dialog, null));

		mPai = (Button) this.findViewById(R.id.gl_pp);
		mLocal = (Button) this.findViewById(R.id.gl_pc);
		mCancel = (Button) this.findViewById(R.id.gl_cancle);

		main = (LinearLayout) this.findViewById(R.id.main);
		dialLayout = (RelativeLayout) this.findViewById(R.id.dial_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		// The panel spans the full width and just under half the height: on a 1920-pixel-tall
		// screen it is 1920 / 2 - 80 = 880 pixels.
		int dialogHeight = dm.heightPixels / 2 - 80;

		// The cast requires dial_layout's parent in the layout to be a LinearLayout; any other
		// parent type throws ClassCastException here.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout
				.getLayoutParams();
		linearParams.height = dialogHeight;
		linearParams.width = dialogWidth;
		dialLayout.setLayoutParams(linearParams);

		main.setOnClickListener(this);
		
		mPai.setOnClickListener(this);
		mLocal.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A tap on the outer main area counts as cancel, so both paths reach doGoToCancle.
		case R.id.main:
			doGoToCancle();
			break;
		case R.id.gl_pp:
			doGoToPai();
			break;

		case R.id.gl_pc:
			doGoToLocal();
			break;
			
		case R.id.gl_cancle:
			doGoToCancle();
			break;

		default:
			break;
		}

	}

	
	public void doGoToPai() {
	};
	
	public void doGoToLocal() {
	};

	
	public void doGoToCancle() {
	};

}
