/*
 * Shows the "new friends" list for the logged-in user. onCreate prepares a cache folder, sets the
 * layout and title, and then has yayaHandler run init and setListener together 500 ms later. init
 * uses the application-level new-friend list when it is non-null; otherwise it asks
 * ServiceUrl.getNewFriend for the current user's id. Either way the list is bound through a
 * UserNewFriendAdapter that also receives the cache folder. Destroying the screen broadcasts
 * action.updateInitCHAR.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.UserNewFriendAdapter;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;

import java.io.File;
import java.util.List;

/**
 * 新朋友活动
 */
public class AttUserNewActivity extends BasicActivity {

	// 标题栏
	private Button mMenu;
	// 用户关注列表
	private ListView mDisplay = null;
	// 关注用户适配器
	private UserNewFriendAdapter mUserAdapter;
	// 新朋友数据
	private List<UserInfo> friendNewList;
	// 主题
	private TextView messageTitleText;

	/**
	 * The external-storage "cache" folder, handed to the adapter in both branches of init.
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
		initData();
	}

	/**
	 * Notifies any receiver of action.updateInitCHAR each time this screen is destroyed.
	 */
	protected void onDestroy() {
		Intent updateMessageIntent = new Intent();
		updateMessageIntent.setAction("action.updateInitCHAR");
		sendBroadcast(updateMessageIntent);
		super.onDestroy();
	}

	/*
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
		messageTitleText.setText("我的新朋友");
	}

	private void initData() {

		// Data loading and the menu listener both wait 500 ms, so taps on the menu button during
		// that delay do nothing.
		yayaHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 初始化用户数据，从服务器获取
				init();
				// 初始化Listener
				setListener();

			}
		}, 500);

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
	 * 初始化数据
	 */
	private void init() {
		// 如果有本地缓存，从缓存中读取数据
		if (mYaYaApplication.mYaYaFriendNewToResult != null) {
			friendNewList = mYaYaApplication.mYaYaFriendNewToResult;
			mUserAdapter = new UserNewFriendAdapter(this, friendNewList,
					mYaYaApplication, cache);
			mDisplay.setAdapter(mUserAdapter);
		}
		// 如果没有本地缓存，从服务器获取数据
		else {
			// Needs mYaYaUserInfoToResult to be non-null; with no logged-in user, getId() throws a
			// NullPointerException here.
			friendNewList = ServiceUrl.getNewFriend(
					mYaYaApplication.mYaYaUserInfoToResult.getId(),
					mYaYaApplication);
			mUserAdapter = new UserNewFriendAdapter(this, friendNewList,
					mYaYaApplication, cache);
			mDisplay.setAdapter(mUserAdapter);
		}
	}

}
