/*
 * Runs the app's main screen inside a FlipperLayout that slides between a menu view (Desktop) and
 * one content page at a time. onCreate builds the menu and home page, requests the user's messages
 * and sends a LOGIN chat message with the device IMEI through NioService. The menu's change-view
 * listener builds other pages on first use and closes the flipper onto the chosen one, while pages
 * call back into open() to slide the menu out again. A second Back press within two seconds sends
 * LOGOUT and ends the process.
 */
package com.prinodor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.menu.Desktop;
import com.prinodor.menu.Friends;
import com.prinodor.menu.Main;
import com.prinodor.menu.Message;
import com.prinodor.menu.Search;
import com.prinodor.menu.SetUp;
import com.prinodor.menu.UserHome;
import com.prinodor.service.NioService;
import com.prinodor.service.ServiceUrl;
import com.prinodor.socket.model.CharMessage;
import com.prinodor.socket.model.CharType;
import com.prinodor.ui.FlipperLayout;

public class MainActivity extends BasicActivity implements FlipperLayout.OnOpenListener {

	private Desktop mDesktop = null;// 主页
	private Main mHome = null;// 视频
	private Message mMessage = null;// 消息
	private SetUp mSetUp = null;// 更多
	private Search mSearch = null;// 搜索
	private Friends mFriends = null;// 好友
	private UserHome mUserHome = null;// 个人中心
	private FlipperLayout mRoot = null;
	private static final int INTERVAL = 2000;// 再按一次退出程序时间设置
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;
	/**
	 * Static handle to the activity, overwritten in each onCreate, so it points at the most
	 * recently created instance.
	 */
	public static Activity mInstance;
	/**
	 * Starts at 0, so the first Back press always differs from the clock by more than INTERVAL and
	 * shows the tip instead of exiting.
	 */
	private long mExitTime;
	/**
	 * Last menu index reported by the Desktop listener; it is stored even for indices the switch
	 * ignores.
	 */
	private int mViewPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mRoot = new FlipperLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot.setLayoutParams(params);
		// Needs mYaYaUserInfoToResult to be set before this activity starts, because its id is
		// read here and again for the chat login.
		ServiceUrl.getUserMessageAll(
				mYaYaApplication.mYaYaUserInfoToResult.getId(), mYaYaApplication);
		mDesktop = new Desktop(this, this, mYaYaApplication);
		mHome = new Main(this, this, mYaYaApplication);
		// Has to come after mDesktop and mHome are built, since setListener dereferences both.
		setListener();
		mRoot.addView(mDesktop.getView(), params);
		mRoot.addView(mHome.getView(), params);
		setContentView(mRoot);
		// 连接聊天服务器
		CharMessage message = new CharMessage();
		message.setSender(mYaYaApplication.mYaYaUserInfoToResult.getId() + "");
		message.setMessage("登路");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		message.setImei(tm.getDeviceId());
		message.setType(CharType.LOGIN);
		NioService.sendMessage(message);

		// 大屏设备预先创建各页面
		if (mScreenHeight > 1700) {
			if (mMessage == null) {
				mMessage = new Message(MainActivity.this, mYaYaApplication);
				mMessage.setOnOpenListener(this);
			}
			if (mSetUp == null) {
				mSetUp = new SetUp(MainActivity.this, mYaYaApplication, this);
				mSetUp.setOnOpenListener(this);
			}
			if (mUserHome == null) {
				mUserHome = new UserHome(MainActivity.this, this,
						mYaYaApplication);
				mUserHome.setOnOpenListener(this);
			}
			if (mSearch == null) {
				mSearch = new Search(MainActivity.this, mYaYaApplication);
				mSearch.setOnOpenListener(this);
			}
			if (mFriends == null) {
				mFriends = new Friends(MainActivity.this, mYaYaApplication);
				mFriends.setOnOpenListener(this);
			}
		}
		System.gc();

	}

	/**
	 * 主页的菜单按钮打开左侧菜单, 菜单的各行切换页面
	 */
	private void setListener() {
		mHome.setOnOpenListener(this);
		mDesktop.setOnChangeViewListener(new Desktop.onChangeViewListener() {

			@Override
			public void onChangeView(int which) {
				mViewPosition = which;

				// Index 0 shows home, 1 friends, 2 user home, 3 messages, 4 search, 5 settings;
				// any other value is recorded but changes nothing.
				switch (which) {
				case 0:
					mRoot.close(mHome.getView());
					break;
				case 1:
					// 好友
					if (mFriends == null) {
						mFriends = new Friends(MainActivity.this,
								mYaYaApplication);
						mFriends.setOnOpenListener(MainActivity.this);
					}
					mRoot.close(mFriends.getView());
					break;
				case 2:
					// 个人中心
					if (mUserHome == null) {
						mUserHome = new UserHome(MainActivity.this,
								MainActivity.this, mYaYaApplication);
						mUserHome.setOnOpenListener(MainActivity.this);
					}
					mRoot.close(mUserHome.getView());
					break;
				case 3:
					// 消息
					if (mMessage == null) {
						mMessage = new Message(MainActivity.this,
								mYaYaApplication);
						mMessage.setOnOpenListener(MainActivity.this);
					}
					mRoot.close(mMessage.getView());
					break;
				case 4:
					// 搜索
					if (mSearch == null) {
						mSearch = new Search(MainActivity.this,
								mYaYaApplication);
						mSearch.setOnOpenListener(MainActivity.this);
					}
					mRoot.close(mSearch.getView());
					break;
				case 5:
					// 设置
					if (mSetUp == null) {
						mSetUp = new SetUp(MainActivity.this, mYaYaApplication,
								MainActivity.this);
						mSetUp.setOnOpenListener(MainActivity.this);
					}
					mRoot.close(mSetUp.getView());
					break;

				default:
					break;
				}
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void open() {
		// Opens the menu only when the layout reports it closed; calls made in any other state are
		// ignored.
		if (mRoot.getScreenState() == FlipperLayout.SCREEN_STATE_CLOSE) {
			mRoot.open();
		}
	}

	/**
	 * 拦截Back键，双击退出程序
	 */
	@Override
	public void onBackPressed() {
		// With mExitTime at 10000, a press at 11500 differs by 1500, which is not over 2000, so
		// the app exits; a press at 12500 shows the tip again and restarts the window.
		if (System.currentTimeMillis() - mExitTime > INTERVAL) {
			// 双击返回键
			Toast.makeText(this, "再按一次返回键,可直接退出程序y",
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			// 登出聊天服务器
			CharMessage message = new CharMessage();
			message.setSender(mYaYaApplication.mYaYaUserInfoToResult.getId()
					+ "");
			message.setMessage("登出");
			message.setType(CharType.LOGOUT);
			// The logout is queued after finish() but before killMyProcess, which ends the process
			// that NioService runs in.
			NioService.sendMessage(message);
			mExitTime = System.currentTimeMillis();
			killMyProcess();
		}
	}
}
