package com.prinodor.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.MainHome;
import com.prinodor.act.MainHomeAtt;
import com.prinodor.maintab.PersonalTabItemActivity;
import com.prinodor.maintab.RecordTabItemActivity;
import com.prinodor.model.AccountInfo;
import com.prinodor.model.App;
import com.prinodor.qiniu.Conf;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.TipsToast;
import com.prinodor.utils.MyAutoUpdate;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabsActivityN extends TabActivity {
	private TabHost mTabHost;

	public static Activity mInstance = null;
	private TipsToast tipsToast;
	private ImageButton jumpCam;
	public static String bucketName = "yaya";
	public static String domain = Conf.UP_HOST.replace("http://", "");

	protected YaYaApplication mYaYaApplication;

	private static final String LOGIN_URL = ServiceUrl.SERVER_HEAD + "/account/login";
	protected Handler yayaHandler;

	/**
	 * Stays "" until AsyncGetTokenDataTask gets a non-empty token.
	 */
	public String UP_TOKEN = "";

	boolean uploading = false;// 上传状态
	private File cache;
	private String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	String currentTempFilePath = "";// 当前处理的录像的所在路径
	private int plat = 0;
	private String login = "out";
	private String ShareName, SharePass, ShareOpen;
	private int SharePlat;
	private MyAutoUpdate autoUpdate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs);
		ServiceUrl.getServiceURL(MainTabsActivityN.this);
		autoUpdate = new MyAutoUpdate(MainTabsActivityN.this);

		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}

		mYaYaApplication = (YaYaApplication) getApplication();

		jumpCam = (ImageButton) findViewById(R.id.cam_jump);

		yayaHandler = new Handler();
		// 注册类型标识
		plat = getIntent().getIntExtra("registertype", 0);

		login = getIntent().getStringExtra("login");// 用来判断游客和用户登录的标识
		mInstance = this;
		// The token and update checks start before the login branch and run whichever path is
		// taken.
		AsyncGetTokenDataTask asyncGetToken = new AsyncGetTokenDataTask();
		asyncGetToken.execute();
		AsyncAutoUpdateDataTask asyncAutoUpdateDataTask = new AsyncAutoUpdateDataTask();
		asyncAutoUpdateDataTask.execute();
		// A missing extra is treated like an empty string, so equals() below cannot throw.
		if (login == null) {
			login = "";
		}
		// Three entry paths. An intent extra "login" means the caller already logged in. Otherwise
		// saved credentials are tried, and with none saved the user enters as a visitor.
		if (login.equals("login")) {
			initData();
		} else if (getSharedPreferencesUser()) {

			// The saved email and password are checked with a blocking call before the tabs exist.
			// vist stays null on success and becomes "visitor" on failure.
			if (!SharePass.equals("") && !ShareName.equals("")) {
				// 保存的邮箱密码登录, 失败时以游客进入
				YaYaApplication.vist = getAccount(ShareName, SharePass) ? null : "visitor";
				initData();
			} else if (!ShareOpen.equals("") && SharePlat != 0) {

				// On the openid path initData runs only from this task's onPostExecute, so the
				// tabs are built after the server answers.
				AsyncLoginValidationDataTask asyncLoginValidationDataTask = new AsyncLoginValidationDataTask();
				asyncLoginValidationDataTask.execute();

			}

		} else {
			YaYaApplication.vist = "visitor";

			initData();
		}

	}

	private void initData() {
		// The guide is started once and the flag is written right after. The tabs are still built
		// underneath it.
		if (!getSharedPreferencesUserFrist()) {
			// 引导界面的跳转
			startActivity(new Intent(this, GuideActivity.class));

			// 取出特定的key值对应的数据
			SharedPreferences info = getSharedPreferences("user_login", 0);
			// 存储值
			info.edit().putInt("frist", 1).commit();

		}
		// 初始化主 Tabs 标签
		initViews();
		initTabs();
		new MyAutoUpdate(MainTabsActivityN.this);
		new App();
		ServiceUrl.getLastApp();
		jumpCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainTabsActivityN.this,
						RecordActivity.class));
			}
		});

	}

	/**
	 * Fills ShareName, SharePass, ShareOpen and SharePlat as a side effect, so onCreate must call
	 * it before reading them. Returns true only when an account is saved with either a password or
	 * an openid.
	 */
	private boolean getSharedPreferencesUser() {
		boolean hasSavedLogin = false;

		SharedPreferences info = getSharedPreferences("user_info", 0);
		if (info != null) {
			ShareName = info.getString("account", "");
			SharePass = info.getString("pass", "");
			ShareOpen = info.getString("openid", "");
			SharePlat = info.getInt("plat", 0);
			// 保存的邮箱密码, 或保存的 openid, 都可以自动登录
			if (!ShareName.equals("") && (!SharePass.equals("") || !ShareOpen.equals(""))) {

				hasSavedLogin = true;

			}

		}
		return hasSavedLogin;
	}

	/**
	 * Returns true only when "frist" is stored as 1, which means the guide was already shown.
	 * Missing or 0 gives false.
	 */
	private boolean getSharedPreferencesUserFrist() {
		boolean frist = true;
		// 取出私有数据
		SharedPreferences info = getSharedPreferences("user_login", 0);
		if (info != null) {
			// 获取特定key对应的数据
			int guideShown = info.getInt("frist", 0);
			if (guideShown == 1) {
				frist = true;

			} else {
				frist = false;
			}

		} else {
			frist = false;
		}

		return frist;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private boolean getAccount(String username, String password) {
		Boolean loggedIn = false;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account_account", username);
		paramsMap.put("account_password", password);
		try {

			String loginStateString = "";

			loginStateString = Utils.postFileFormParams(LOGIN_URL, paramsMap,
					null);
			// 尝试解析返回的 JSON 数据
			int codeTmp = parseLogin(loginStateString);

			// Only 200 counts as success. The id parsed in parseLogin is used to load the profile.
			if (codeTmp == 200) {
				ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult
						.getId(), mYaYaApplication);

				loggedIn = true;
			}

		} catch (Exception e)

		{
			loggedIn = false;
		}

		return loggedIn;
	}

	/**
	 * The account is replaced before parsing, so a failed parse leaves an empty AccountInfo. The
	 * code is read before "account", so a reply with a code but no account still returns that
	 * code. Returns 0 if "code" is absent.
	 */
	public int parseLogin(String josn) {

		mYaYaApplication.mYaYaAccountToResult = new AccountInfo();
		JSONObject json;
		int code = 0;
		try {
			// 去除BOM头
			String data = new String(josn);
			// A leading U+FEFF byte-order mark would make JSONObject reject the text.
			if (josn != null && josn.startsWith("\ufeff")) {
				data = josn.substring(1);
			}

			json = new JSONObject(data);
			code = json.getInt("code");

			json = new JSONObject(data);

			JSONObject result = (JSONObject) json.get("account");

			mYaYaApplication.mYaYaAccountToResult.setId(Integer.parseInt(result
					.getString("id")));
			mYaYaApplication.mYaYaAccountToResult.setCode(code);
			mYaYaApplication.mYaYaAccountToResult.setAccount(result
					.getString("account"));
			mYaYaApplication.mYaYaAccountToResult.setStatus(result
					.getInt("accountType"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code;
	}

	/**
	 * 初始化主Tabs标签
	 */
	protected void initViews() {
		mTabHost = getTabHost();
	}

	protected void initTabs() {
		LayoutInflater inflater = LayoutInflater.from(this);

		// 首页Tab
		View newsTabView = inflater.inflate(
				R.layout.common_bottombar_tab_site, null);
		TabHost.TabSpec newsTabSpec = mTabHost.newTabSpec(MainHome.class.getName())
				.setIndicator(newsTabView);
		newsTabSpec.setContent(new Intent(this, MainHome.class));
		mTabHost.addTab(newsTabSpec);

		// 动态
		View nearbyTabView = inflater.inflate(
				R.layout.common_bottombar_tab_nearby, null);
		TabHost.TabSpec nearbyTabSpec = mTabHost
				.newTabSpec(MainHomeAtt.class.getName()).setIndicator(
						nearbyTabView);
		nearbyTabSpec.setContent(new Intent(this, MainHomeAtt.class));
		mTabHost.addTab(nearbyTabSpec);

		// 录制Tab
		View photoTabView = inflater.inflate(
				R.layout.common_bottombar_tab_chat, null);
		TabHost.TabSpec photoTabSpec = mTabHost.newTabSpec(
				RecordTabItemActivity.class.getName()).setIndicator(
				photoTabView);
		photoTabSpec.setContent(new Intent(this, RecordTabItemActivity.class));
		mTabHost.addTab(photoTabSpec);

		// 发现Tab
		View recmmTabView = inflater.inflate(
				R.layout.common_bottombar_tab_friend, null);
		TabHost.TabSpec recmmTabSpec = mTabHost
				.newTabSpec(MainHomeExplore.class.getName()).setIndicator(
						recmmTabView);
		recmmTabSpec.setContent(new Intent(this, MainHomeExplore.class));
		mTabHost.addTab(recmmTabSpec);

		// 用户中心Tab
		View userSettingTabView = inflater.inflate(
				R.layout.common_bottombar_tab_profile, null);
		TabHost.TabSpec userSettingTabSpec = mTabHost.newTabSpec(
				PersonalTabItemActivity.class.getName()).setIndicator(
				userSettingTabView);
		userSettingTabSpec.setContent(new Intent(this,
				PersonalTabItemActivity.class));
		mTabHost.addTab(userSettingTabSpec);
		// "我" 上的未读消息红点: PersonalTabItemActivity 查完消息后发 action.getMessageCHAR (have)
		final View dian = userSettingTabView.findViewById(R.id.dian);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "have" extra counts as false and hides the dot.
				dian.setVisibility(intent.getBooleanExtra("have", false) ? View.VISIBLE : View.GONE);
			}
		}, new IntentFilter("action.getMessageCHAR"));

		// TabHost creates a tab's activity the first time it is selected. Stepping through tabs 4
		// to 1 creates them all before tab 0 is chosen.
		if (YaYaApplication.vist != null
				&& !YaYaApplication.vist.equals("visitor")) {
			mTabHost.setCurrentTab(4);
			mTabHost.setCurrentTab(3);
			mTabHost.setCurrentTab(2);
			mTabHost.setCurrentTab(1);

		}

		mTabHost.setCurrentTab(0);
		// This replaces the default click handler of the first tab, so the tab is selected
		// explicitly. Tapping it while already on it broadcasts action.scrollToTop instead.
		mTabHost.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {
					// 设置tab切换,只有视频列表的tab可以重复切换刷新
					@Override
					public void onClick(View v) {

						if (mTabHost.getCurrentTab() == 0) {
							// 刷新视频列表页面
							Intent intentRefeash = new Intent();
							intentRefeash.setAction("action.scrollToTop");
							sendBroadcast(intentRefeash);

						}
						mTabHost.setCurrentTab(0);

					}
				});

		// Tab tags are the activity class names given to newTabSpec. The record tab never stays
		// selected and always falls back to tab 0.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(RecordTabItemActivity.class.getName())) {
					// 回到主页
					mTabHost.setCurrentTab(0);

				}

				if (YaYaApplication.vist != null) {
					if (YaYaApplication.vist.equals("visitor")) {
						if (tabId
								.equals("com.prinodor.maintab.NewsTabItemActivity")) {
							mTabHost.setCurrentTab(0);
							startActivity(new Intent(MainTabsActivityN.this,
									PlatformActivity.class));
							showTips(0, R.string.msg_log_in);

						}
						// Visitors selecting the MainHomeAtt tab are sent back to tab 0 and shown
						// the login screen with a tip.
						if (tabId.equals("com.prinodor.act.MainHomeAtt")) {
							mTabHost.setCurrentTab(0);
							startActivity(new Intent(MainTabsActivityN.this,
									PlatformActivity.class));
							showTips(0, R.string.msg_log_in);

						}
					}
				} else {

					if (tabId.equals("com.prinodor.act.MainHomeAtt"))
						mTabHost.setCurrentTab(1);

				}
			}
		});

	}

	/**
	 * mkdir creates only the last path segment, so the parent must already exist.
	 */
	public void isDirExist(String dirPath) {
		File file = new File(SDCardRoot + dirPath + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * Posts no parameters and returns the "message" field as the upload token. Any network or JSON
	 * failure gives "".
	 */
	public String getToken() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String message = "";
		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(
					ServiceUrl.SERVER_HEAD + "/video/qiniuUpToken",
					paramsMap, null);
			String data = new String(loginStateString);
			JSONObject json = new JSONObject(data);
			message = json.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;

	}

	/**
	 * Returns 0 if the request or parsing fails before "code" is read. mOpenId is set only once
	 * the "account" object has been found.
	 */
	private int loginValidation(String openid, int siteNum) {
		mYaYaApplication.mYaYaAccountToResult = new AccountInfo();
		JSONObject json;
		int code = 0;
		String loginStateString = "";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account_opAccount", openid);
		paramsMap.put("account_accountType", siteNum);

		try {
			loginStateString = Utils.postFileFormParams(
					ServiceUrl.ACCOUNT_OPEN_LOGIN_URL, paramsMap, null);
			Log.i("yy", loginStateString);

			String data = new String(loginStateString);
			json = new JSONObject(data);
			code = json.getInt("code");
			json = new JSONObject(data);
			JSONObject result = json.getJSONObject("account");
			YaYaApplication.mOpenId = openid;
			mYaYaApplication.mYaYaAccountToResult.setId(Integer
					.parseInt(result.getString("id")));
			mYaYaApplication.mYaYaAccountToResult.setCode(code);
			mYaYaApplication.mYaYaAccountToResult.setAccount(result
					.getString("account"));
			mYaYaApplication.mYaYaAccountToResult.setStatus(result
					.getInt("accountType"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * One toast is created with the first message and then reused. Below API 14 it is cancelled
	 * before being shown again. An icon of 0 leaves the icon unchanged.
	 */
	public void showTips(int icon, int tipsMsg) {
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14)
				tipsToast.cancel();
		} else {
			tipsToast = TipsToast.makeText(getApplication()
					.getBaseContext(), tipsMsg,
					Toast.LENGTH_SHORT);
		}
		tipsToast.show();

		if (icon != 0)
			tipsToast.setIcon(icon);

		tipsToast.setText(tipsMsg);
	}

	class AsyncAutoUpdateDataTask extends AsyncTask<Void, Void, App> {

		@Override
		protected App doInBackground(Void... params) {
			App app = new App();
			app = ServiceUrl.getLastApp();
			return app;
		}

		@Override
		protected void onPostExecute(App result) {
			super.onPostExecute(result);

			if (autoUpdate != null) {
				if (!autoUpdate.check(result)) {
					Log.i("yy", "已经是最新版本");
				} else {
					Log.i("yy", "更新成功");
				}
			}

		}

	}

	class AsyncGetTokenDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String str = getToken();
			if (str == null) {
				str = "";
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty token is treated as having no network.
			if (!result.equals("")) {
				UP_TOKEN = result;

			} else {
				showTips(0, R.string.toast_tip_no_net);
			}

		}

	}

	class AsyncLoginValidationDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			return loginValidation(ShareOpen, SharePlat);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any non-200 result enters visitor mode. Only 0, meaning no usable reply, shows the
			// no-network tip.
			if (result == 200) {
				YaYaApplication.vist = null;
				ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult
						.getId(), mYaYaApplication);
				initData();

			} else {
				if (result == 0)
					showTips(0, R.string.toast_tip_no_net);
				YaYaApplication.vist = "visitor";
				initData();

			}

		}

	}

}
