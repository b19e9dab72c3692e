/*
 * Shows the fans list, either for a visited user or for the logged-in one. onCreate ensures the
 * external cache folder exists, finds the views, reads the vist extra, and sets the title. It then
 * starts AsyncFansDataTask, which fetches fans through ServiceUrl.getUserFens off the UI thread,
 * binds UserFansAdapter, and only afterwards wires the back button. Destroying the screen
 * broadcasts action.updateInitCHAR.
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
import com.prinodor.adapter.UserFansAdapter;
import com.prinodor.model.FensBean;
import com.prinodor.service.ServiceUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝
 * 
 */
public class AttUserFansActivity extends BasicActivity {

	private ListView mDisplay = null;// 用ListView展示数据
	private Button mMenu;// 返回
	private UserFansAdapter mUserAdapter;// adapter
	private File cache;
	private TextView messageTitleText;

	private List<FensBean> fansList;// 粉丝列表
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
		findViewById();

		// The extra is read only when visit info exists, and a missing value becomes an empty
		// string, so own fans are shown by default.
		if (mYaYaApplication.mYaYaVistInfoToResult != null) {
			vist = getIntent().getExtras().getString("vist");
		}
		if (vist == null) {
			vist = "";
		}

		setDrawableResource();

		// 异步获取粉丝列表
		AsyncFansDataTask FansInitData = new AsyncFansDataTask();
		FansInitData.execute();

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
		messageTitleText.setText("我的粉丝");

	}

	private void setListener() {

		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	class AsyncFansDataTask extends AsyncTask<Void, Void, List<FensBean>> {

		@Override
		protected List<FensBean> doInBackground(Void... params) {
			fansList = new ArrayList<FensBean>();

			// Visited fans are fetched only when vist equals "vist" and visit info is set;
			// otherwise the logged-in user's fans are fetched. With neither set, the empty list
			// created above is returned.
			if (vist.equals("vist")
					&& mYaYaApplication.mYaYaVistInfoToResult != null) {
				fansList = ServiceUrl.getUserFens(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), "",
						mYaYaApplication);
			} else {
				if (mYaYaApplication.mYaYaUserInfoToResult != null) {
					fansList = ServiceUrl.getUserFens(
							mYaYaApplication.mYaYaUserInfoToResult.getId(), "",
							mYaYaApplication);
				}
			}

			return fansList;
		}

		@Override
		protected void onPostExecute(List<FensBean> result) {
			super.onPostExecute(result);
			// 如果获取到数据
			if (result != null) {
				mUserAdapter = new UserFansAdapter(
						AttUserFansActivity.this, result, mYaYaApplication,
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
