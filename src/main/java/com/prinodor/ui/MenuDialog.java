/*
 * Dialog showing the menu_dialog layout with five menu rows; onCreate inflates it and sends each
 * row's clicks to onClick. The home and friend rows call doGoToHome and doGoToFriend, which do
 * nothing here and can be overridden. The setting row dismisses the dialog. The personal and
 * message rows have listeners but no case, so their clicks do nothing.
 */
package com.prinodor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.prinodor.R;

public class MenuDialog extends Dialog implements  android.view.View.OnClickListener{
	private RelativeLayout mHome;
	private RelativeLayout mFriend;
	private RelativeLayout mPersonal;
	private RelativeLayout mMessage;
	private RelativeLayout mSetting;
	private LayoutInflater factory =null;

	public MenuDialog(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
	}

	public MenuDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so layout_ attributes on the layout's root element are not
		// applied.
		setContentView(factory.inflate(R.layout.menu_dialog, null));
		mHome = (RelativeLayout) findViewById(R.id.mu_home);
		mFriend = (RelativeLayout) findViewById(R.id.mu_friend);
		mPersonal = (RelativeLayout) findViewById(R.id.mu_personal);
		mMessage = (RelativeLayout) findViewById(R.id.mu_message);
		mSetting = (RelativeLayout) findViewById(R.id.mu_setting);
		mHome.setOnClickListener(this);
		mFriend.setOnClickListener(this);
		mPersonal.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.mu_home:
			doGoToHome();
			break;
		case R.id.mu_friend:
			doGoToFriend();
			break;
		case R.id.mu_setting:
			dismiss();
			break;
		}
		
	}

	public void doGoToHome() {

	}
	
	public void doGoToFriend() {

	}

}
