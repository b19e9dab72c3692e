/*
 * A report-or-cancel dialog. onCreate inflates more_re_choose_dialog, sizes its panel to the full
 * width and a third of the screen height, and registers onClick on the outer area and both
 * buttons. onClick maps the report button to doGoToReport and maps both the outer area and the
 * cancel button to doGoToCancle. Both hooks are empty, and the class never dismisses itself.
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

public class MoreReportDialog extends Dialog implements android.view.View.OnClickListener {
	private Button mReport, mCancel;

	private RelativeLayout dialLayout;

	private LinearLayout main;

	private LayoutInflater factory;

	public MoreReportDialog(Context context) {

		super(context);
		factory = LayoutInflater.from(context);
	}

	public MoreReportDialog(Context context, int theme) {

		super(context, theme);
		factory = LayoutInflater.from(context);

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		

		setContentView(factory.inflate(R.layout.more_re_choose_dialog, null));

		// In this layout gl_pp is the report button.
		mReport = (Button) this.findViewById(R.id.gl_pp);
		mCancel = (Button) this.findViewById(R.id.gl_cancle);

		main = (LinearLayout) this.findViewById(R.id.main);
		dialLayout = (RelativeLayout) this.findViewById(R.id.dial_layout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		// For example, a screen 2400 pixels high gives an 800-pixel panel.
		int dialogHeight = dm.heightPixels / 3;

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dialLayout
				.getLayoutParams();
		linearParams.height = dialogHeight;
		linearParams.width = dialogWidth;
		dialLayout.setLayoutParams(linearParams);

		main.setOnClickListener(this);
		
		mReport.setOnClickListener(this);
		mCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A tap outside the panel is handled as cancel.
		case R.id.main:
			doGoToCancle();
			break;
		case R.id.gl_pp:
			doGoToReport();
			break;

			
		case R.id.gl_cancle:
			doGoToCancle();
			break;

		default:
			break;
		}

	}

	
	public void doGoToReport() {
	};

	
	public void doGoToCancle() {
	};

}
