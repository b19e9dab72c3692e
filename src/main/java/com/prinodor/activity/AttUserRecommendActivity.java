/*
 * Shows users recommended to the logged-in user. onCreate prepares a cache folder, sets the layout
 * and title, and starts an AsyncTask. The task calls ServiceUrl.getFriendRecommend with 50, 1, the
 * user id and the application object. On the main thread, a non-empty result is bound through a
 * TuiUserAdapter with the cache folder and the menu button gets its listener. An empty result
 * shows the no-network tip instead. No local cache is consulted, so every visit queries the
 * service.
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
import com.prinodor.adapter.TuiUserAdapter;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示推荐关注用户界面
 */
public class AttUserRecommendActivity extends BasicActivity {
	
	// 标题栏
	private Button mMenu;
	// 用户关注列表
	private ListView mDisplay = null;
	// 关注用户适配器
	private TuiUserAdapter mUserAdapter;
	// 推荐用户关注数据
	private List<UserInfo> friendRecommendList;
	// 主题
	private TextView messageTitleText;

	/**
	 * The external-storage "cache" folder, passed to TuiUserAdapter when the list is bound.
	 */
	private File cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取缓存文件夹
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		// 配置主窗口布局
		setContentView(R.layout.activity_att_recommend);
		// 获取服务器路径
		ServiceUrl.getServiceURL(this);
		// 初始化界面控件
		findViewById();
		// 配置图标资源
		setDrawableResource();
		// 初始化数据
		AsyncAttUserDataTask attUserTask = new AsyncAttUserDataTask();
		// The service call runs in doInBackground; the adapter is set in onPostExecute on the main
		// thread.
		attUserTask.execute();
	}
	
	/**
	 * Broadcasts action.updateInitCHAR each time this screen is destroyed.
	 */
	protected void onDestroy() {

		Intent updateMessageIntent = new Intent();
		updateMessageIntent.setAction("action.updateInitCHAR");
		sendBroadcast(updateMessageIntent);
		super.onDestroy();
	}

	/**
	 * 初始化界面控件
	 */
	private void findViewById() {
		mMenu = (Button) findViewById(R.id.message_menu);
		mDisplay = (ListView) findViewById(R.id.listview);
		// 主题
		messageTitleText = (TextView) findViewById(R.id.main_title);
	}

	/**
	 * 配置界面图标资源
	 */
	@SuppressWarnings("deprecation")
	private void setDrawableResource() {
		// 主题
		messageTitleText.setText("推荐好友");
	}

	/**
	 * 设置监听对象
	 */
	private void setListener() {
		// 菜单按钮
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 异步获取推荐用户数据
	 * 
	 * 获取成功后设置Adapter
	 */
	class AsyncAttUserDataTask extends AsyncTask<Void, Void, List<UserInfo>> {

		@Override
		protected List<UserInfo> doInBackground(Void... params) {
			// 数据装载在friendRecommendList中
			friendRecommendList = new ArrayList<UserInfo>();
			// 初始化用户查询数据，从服务器获取
			friendRecommendList = ServiceUrl.getFriendRecommend(50, 1,mYaYaApplication.mYaYaUserInfoToResult.getId(),mYaYaApplication);
			return friendRecommendList;
		}

		@Override
		protected void onPostExecute(List<UserInfo> result) {
			super.onPostExecute(result);
			// *****************数据获取成功，更新界面*******************
			if (result.size()>0) {
				// friendRecommendList is the same object returned as result, so either could be
				// passed here.
				mUserAdapter = new TuiUserAdapter(
						AttUserRecommendActivity.this, friendRecommendList, mYaYaApplication, cache);
				mDisplay.setAdapter(mUserAdapter);
				// 设置监听
				setListener();
			}
			// *****************网络错误，更新界面*******************
			else {
				showTips(0, R.string.toast_tip_no_net);
			}
		}
	}

}
