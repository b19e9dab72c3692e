/*
 * Shows the list of followed users, either for a visited user or for the logged-in one. onCreate
 * ensures the cache folder exists, reads the vist extra, and starts AsyncAttsDataTask. The task's
 * background step fetches the list through ServiceUrl.getUserAttentions. Its post step binds
 * UserAttsAdapter and only then wires the back button. Destroying the screen broadcasts
 * action.updateInitCHAR.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.UserAttsAdapter;
import com.prinodor.model.FensBean;
import com.prinodor.service.ServiceUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人
 * 
 */
public class AttUserAttsActivity extends BasicActivity {

	private ListView mDisplay = null;// 用ListView展示数据
	private Button mMenu;// 返回
	private UserAttsAdapter mUserAdapter;// adapter
	private TextView messageTitleText;
	private File cache;

	private List<FensBean> attsList;// 关注列表
	String vist = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_att_recommend);
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		ServiceUrl.getServiceURL(this);
		// The extra is read only when visit info exists. A missing value becomes an empty string,
		// so the later equals call runs on a non-null string and picks the own list.
		if (mYaYaApplication.mYaYaVistInfoToResult != null) {
			vist = getIntent().getExtras().getString("vist");
		}
		if (vist == null) {
			vist = "";
		}
		findViewById();
		setDrawableResource();
		AsyncAttsDataTask AttsInitData = new AsyncAttsDataTask();
		AttsInitData.execute();
	}

	@Override
	protected void onDestroy() {
		Intent updateMessageIntent = new Intent();
		updateMessageIntent.setAction("action.updateInitCHAR");
		sendBroadcast(updateMessageIntent);
		super.onDestroy();
	}

	private void findViewById() {
		mMenu = (Button) findViewById(R.id.message_menu);
		mDisplay = (ListView) findViewById(R.id.listview);
		messageTitleText = (TextView) findViewById(R.id.main_title);
	}

	private void setDrawableResource() {
		messageTitleText.setText("我的关注");
	}

	private void setListener() {

		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Uses the cached mYaYaAttentionToResult list when present, otherwise fetches the logged-in
	 * user's list on the calling thread. Either way a new adapter replaces the current one.
	 */
	private void init() {
		// 查找用户关注列表
		if (mYaYaApplication.mYaYaAttentionToResult != null) {
			attsList = mYaYaApplication.mYaYaAttentionToResult;
			mUserAdapter = new UserAttsAdapter(
					AttUserAttsActivity.this, attsList, mYaYaApplication,
					cache);
			mDisplay.setAdapter(mUserAdapter);
		} else {
			attsList = ServiceUrl.getUserAttentions(
					mYaYaApplication.mYaYaUserInfoToResult.getId(), "",
					mYaYaApplication);
			mUserAdapter = new UserAttsAdapter(
					AttUserAttsActivity.this, attsList, mYaYaApplication,
					cache);
			mDisplay.setAdapter(mUserAdapter);
		}
	}

	class AsyncAttsDataTask extends AsyncTask<Void, Void, List<FensBean>> {

		@Override
		protected List<FensBean> doInBackground(Void... params) {
			attsList = new ArrayList<FensBean>();
			// The visited user is chosen only when vist is exactly "vist" and visit info is set;
			// otherwise the logged-in user is used. If neither is set, the empty list created
			// above is returned.
			if (vist.equals("vist")
					&& mYaYaApplication.mYaYaVistInfoToResult != null) {
				attsList = ServiceUrl.getUserAttentions(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), "",
						mYaYaApplication);
			} else {
				if (mYaYaApplication.mYaYaUserInfoToResult != null) {
					attsList = ServiceUrl.getUserAttentions(
							mYaYaApplication.mYaYaUserInfoToResult.getId(), "",
							mYaYaApplication);
				}
			}

			return attsList;
		}

		@Override
		protected void onPostExecute(List<FensBean> result) {
			super.onPostExecute(result);
			// 如果获取到数据
			if (result != null) {
				mUserAdapter = new UserAttsAdapter(
						AttUserAttsActivity.this, attsList, mYaYaApplication,
						cache);
				mDisplay.setAdapter(mUserAdapter);
				// 设置监听
				setListener();
			} else {
				showCustomToast("网络异常!~");
			}
		}

	}
}
