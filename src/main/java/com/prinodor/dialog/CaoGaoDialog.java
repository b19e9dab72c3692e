/*
 * A dialog offering a single save action plus cancel, inflated from cao_choose_dialog and sized to
 * the full screen width and a third of its height. Clicks on the outer area, the save button and
 * the cancel button all reach onClick, which maps them to the empty doGoToSave and doGoToCancle
 * hooks. The class itself never dismisses, which leaves that to the overriding code.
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

public class CaoGaoDialog extends Dialog implements android.view.View.OnClickListener {
	private Button mCaoSave, mCancel;

	private RelativeLayout dialLayout;

	private LinearLayout main;

	private LayoutInflater factory;

	public CaoGaoDialog(Context context) {

		super(context);
		factory = LayoutInflater.from(context);
	}

	public CaoGaoDialog(Context context, int theme) {

		super(context, theme);
		factory = LayoutInflater.from(context);

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		

		setContentView(factory.inflate(R.layout.cao_choose_dialog, null));

		// These buttons share ids with the other choice dialogs, so only the inflated layout tells
		// them apart.
		mCaoSave = (Button) this.findViewById(R.id.gl_pp);
		mCancel = (Button) this.findViewById(R.id.gl_cancle);

		main = (LinearLayout) this.findViewById(R.id.main);
		dialLayout = (RelativeLayout) this.findViewById(R.id.dial_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		int dialogHeight = dm.heightPixels / 3;

		// dial_layout must sit inside a LinearLayout, or this cast throws.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout
				.getLayoutParams();
		linearParams.height = dialogHeight;
		linearParams.width = dialogWidth;
		dialLayout.setLayoutParams(linearParams);

		main.setOnClickListener(this);
		
		mCaoSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A tap outside the panel is treated exactly like cancel.
		case R.id.main:
			doGoToCancle();
			break;
		case R.id.gl_pp:
			doGoToSave();
			break;

			
		case R.id.gl_cancle:
			doGoToCancle();
			break;

		default:
			break;
		}

	}

	
	public void doGoToSave() {
	};

	
	public void doGoToCancle() {
	};

}
