/*
 * Signs a user in through Weibo or QQ, then checks the returned platform identity against the
 * app's own account server and either logs in or opens registration. Tapping a platform button in
 * onClick starts that platform's authorization. Weibo runs through AuthListener and a UsersAPI
 * profile request, and QQ through BaseUiListener, updateUserInfo and mHandler. Both paths end in
 * an onBackPlatUserInfo overload, which calls loginValidation: on code 200 it saves the account to
 * the "user_info" preferences, loads the profile with getInfo and finishes, and on 10001 it
 * forwards to RegisterActivity. The field plat records which platform was tapped and is sent to
 * the server as the account type.
 */
package com.prinodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.RegisterActivity;
import com.prinodor.api.AccessTokenKeeper;
import com.prinodor.model.AccountInfo;
import com.prinodor.service.NioService;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.LoadingDialog;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class PlatformActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Filled by AuthListener.onComplete from the authorization bundle; updateTokenView reads its
	 * token and expiry time.
	 */
	private Oauth2AccessToken mAccessToken;
	private LinearLayout sinaLayout, qqLayout;
	private SsoHandler mSsoHandler;
	/**
	 * Static and recreated on every QQ tap; onClickLogin and updateUserInfo read it, and
	 * updateUserInfo checks it for null first.
	 */
	public static QQAuth mQQAuth;
	private LoadingDialog dialog;

	private WeiboAuth mWeiboAuth;

	private UserInfo mInfo;

	private com.prinodor.model.UserInfo platUserInfo = null;
	private Handler handler = null;
	private Handler mhandler = null;
	/**
	 * Stays -1 until a button is tapped, then becomes 2 for Weibo or 3 for QQ; the same value goes
	 * to the server as account_accountType, into the preferences as "plat" and to RegisterActivity
	 * as "registertype".
	 */
	private int plat = -1;
	private TextView qqTxt, sinaTxt;

	Tencent mTencent = null;
	String QQ_APP_ID = "YOUR_QQ_APP_ID";
	String QQ_ACCESS_TOKEN = "";
	/**
	 * Set either from a still-valid Tencent session in onClick or from the login response in
	 * BaseUiListener.onComplete, and later handed to the QQ overload of onBackPlatUserInfo.
	 */
	String QQ_OPENID = "";
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	private UsersAPI mWeiboUser = null;

	/**
	 * 网络
	 */
	Runnable runnableID = new Runnable() {
		@Override
		public void run() {
			showCustomToast("网络故障!");

		}
	};
	/**
	 * Posted when loginValidation returns anything other than 200 or 10001, including the 0 it
	 * returns when the request itself fails; it ends any QQ session and hides the loading dialog.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			showCustomToast("网络故障!");
			logout();
			dialog.dismiss();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_platform);
		ServiceUrl.getServiceURL(this);
		handler = new Handler();

		mhandler = new Handler();
		// The SDK objects, the loading dialog and both click listeners are created only after 500
		// ms, so a tap before then does nothing, and dialog stays null until this runs.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTencent = Tencent.createInstance(QQ_APP_ID,
						getApplicationContext());
				mWeiboAuth = new WeiboAuth(PlatformActivity.this,
						"YOUR_WEIBO_APP_KEY", "http://www.sina.com",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				dialog = new LoadingDialog(PlatformActivity.this);
				sinaLayout.setOnClickListener(PlatformActivity.this);
				qqLayout.setOnClickListener(PlatformActivity.this);
			}
		}, 500);
		// Runs before the delayed runnable, so the layouts exist by the time their click listeners
		// are attached.
		findViewById();

	}

	/**
	 * Starts an interactive QQ login only when the Tencent instance has no valid session;
	 * otherwise it does nothing.
	 */
	public void login() {
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", new BaseUiListener());
		}
	}

	public void logout() {
		if (mTencent != null) {
			mTencent.logout(this);
		}
	}

	@Override
	protected void onRestart() {
		// Puts both platform buttons back to their unselected background and text color, undoing
		// the highlight applied in onClick.
		sinaLayout.setBackgroundResource(R.drawable.dlk);
		qqLayout.setBackgroundResource(R.drawable.dlk);
		qqTxt.setTextColor(Color.rgb(239, 76, 37));
		sinaTxt.setTextColor(Color.rgb(239, 76, 37));
		super.onRestart();
	}

	@Override
	public void onResume() {
		sinaLayout.setBackgroundResource(R.drawable.dlk);
		qqLayout.setBackgroundResource(R.drawable.dlk);
		qqTxt.setTextColor(Color.rgb(239, 76, 37));
		sinaTxt.setTextColor(Color.rgb(239, 76, 37));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Private no-argument overload, separate from Activity.findViewById(int); the lifecycle
	 * methods and callbacks use these four views, so it must run inside onCreate.
	 */
	private void findViewById() {
		sinaTxt = (TextView) findViewById(R.id.sina_txt);
		qqTxt = (TextView) findViewById(R.id.qq_txt);
		sinaLayout = (LinearLayout) findViewById(R.id.sina);
		qqLayout = (LinearLayout) findViewById(R.id.qq);
	}

	/**
	 * onClick
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Each branch highlights its own button, records plat and shows the loading dialog before
		// authorization begins, so the callbacks can later dismiss it and reset the buttons.
		switch (v.getId()) {
		case R.id.sina:
			sinaLayout.setBackgroundResource(R.drawable.dlkh);
			plat = 2;
			dialog.show();
			// Kept in a field so onActivityResult can pass the SSO result back to it.
			mSsoHandler = new SsoHandler(PlatformActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			sinaTxt.setTextColor(Color.WHITE);
			break;
		case R.id.qq:
			qqLayout.setBackgroundResource(R.drawable.dlkh);
			plat = 3;
			dialog.show();
			mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
			mQQAuth =QQAuth.createInstance(QQ_APP_ID, getApplicationContext()); 
			// With no valid session the user must authorize interactively; otherwise the existing
			// openid is reused and the profile is fetched directly.
			if (!mTencent.isSessionValid()) {
				onClickLogin();
			} else {
				// QQ 的会话仍有效: 以它的 openid 取用户信息
				QQ_OPENID = mTencent.getOpenId();
				updateUserInfo();
			}
			qqTxt.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	// 用于三方平台返回信息进行判断注册还是登录
	private void onBackPlatUserInfo(String json, int type) {
		// Turns the Weibo profile JSON into a platform user and asks the server whether that
		// openid already has an account.
		platUserInfo = ServiceUrl.getPlatUserInfo(json, type, mYaYaApplication);
		int resultCode = loginValidation(platUserInfo, plat);
		// 200 means an account already exists for this platform id, and 10001 means none does, so
		// the user is sent to register; every other code, 0 included, goes to runnableUi.
		if (resultCode == 200) {
			SharedPreferences userInfo = getSharedPreferences("user_info",
					MODE_PRIVATE);
			// Each value is written with its own editor and committed synchronously before the
			// next.
			userInfo.edit().putString("openid", YaYaApplication.mOpenId)
					.commit();
			userInfo.edit().putString("mainname", platUserInfo.getUserName())
					.commit();
			userInfo.edit().putInt("plat", plat).commit();
			userInfo.edit()
					.putString(
							"account",
							new StringBuilder(String
									.valueOf(mYaYaApplication.mYaYaAccountToResult
											.getId())).toString()).commit();
			// Must follow loginValidation, because the id it passes was stored in
			// mYaYaAccountToResult by that call.
			getInfo(mYaYaApplication.mYaYaAccountToResult.getId());
			/**
			 * 关闭游客模式
			 * 
			 */
			vistLogin();
			dialog.dismiss();
			finish();
		} else if (resultCode == 10001) {
			YaYaApplication.mOpenId = platUserInfo.getOpenId();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("mainname", platUserInfo.getUserName()).commit();
			Intent mIntent = new Intent(PlatformActivity.this,
					RegisterActivity.class);

			mIntent.putExtra("registertype", plat);
			// The head picture value gets ".jpg" appended; for example, a value of "abc" is sent
			// as "abc.jpg".
			mIntent.putExtra("headpic",
					new StringBuilder(String.valueOf(platUserInfo
							.getHeadPic().toString())).append(".jpg")
							.toString());
			startActivity(mIntent);
			finish();
			dialog.dismiss();
		} else  {
			handler.post(runnableUi);

		}
	}

	// 用于三方平台返回信息进行判断注册还是登录
	private void onBackPlatUserInfo(JSONObject json, int type,
			String QQ_OPENID) {
		// QQ variant: mHandler always calls it with type 3, and it also passes the openid
		// collected from the QQ login.
		platUserInfo = ServiceUrl.getPlatUserInfo(json, type, mYaYaApplication,
				QQ_OPENID);
		int resultCode = loginValidation(platUserInfo, plat);
		if (resultCode == 200) {
			SharedPreferences userInfo = getSharedPreferences("user_info",
					MODE_PRIVATE);
			userInfo.edit().putString("openid", YaYaApplication.mOpenId)
					.commit();
			userInfo.edit().putString("mainname", platUserInfo.getUserName())
					.commit();
			userInfo.edit().putInt("plat", plat).commit();
			userInfo.edit()
					.putString(
							"account",
							new StringBuilder(String
									.valueOf(mYaYaApplication.mYaYaAccountToResult
											.getId())).toString()).commit();
			getInfo(mYaYaApplication.mYaYaAccountToResult.getId());
			/**
			 * 关闭游客模式
			 * 
			 */
			vistLogin();
			dialog.dismiss();
			finish();
		} else if (resultCode == 10001) {
			dialog.dismiss();
			YaYaApplication.mOpenId = platUserInfo.getOpenId();
			getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("mainname", platUserInfo.getUserName()).commit();
			Intent mIntent = new Intent(PlatformActivity.this,
					RegisterActivity.class);
			mIntent.putExtra("headpic",
					new StringBuilder(String.valueOf(platUserInfo
							.getHeadPic().toString())).append(".jpg")
							.toString());
			mIntent.putExtra("registertype", plat);
			startActivity(mIntent);
			finish();
			dialog.dismiss();

		} else {
			handler.post(runnableUi);

		}
	}

	/**
	 * Starts each check with a fresh AccountInfo so no fields from an earlier attempt survive,
	 * then posts the platform type and openid to the open-login endpoint.
	 */
	private int loginValidation(com.prinodor.model.UserInfo platUser, int type) {
		mYaYaApplication.mYaYaAccountToResult = new AccountInfo();
		int resultCode = 0;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account_accountType", type);
		paramsMap.put("account_opAccount", platUser.getOpenId());
		try {
			String response = Utils.postFileFormParams(
					ServiceUrl.ACCOUNT_OPEN_LOGIN_URL, paramsMap, null);
			String loginStateString = new String(response);
			JSONObject result = new JSONObject(loginStateString);

			// The code is read before the "account" object, so a response that carries a code but
			// no account object (for example 10001 with no account) still returns that code
			// through the catch below, while the account fields stay unset.
			resultCode = result.getInt("code");
			JSONObject object = result.getJSONObject("account");

			// The global openid is updated only after the account object has been parsed; a failed
			// request leaves resultCode at 0.
			YaYaApplication.mOpenId = platUser.getOpenId();
			mYaYaApplication.mYaYaAccountToResult.setId(Integer.parseInt(object
					.getString("id")));
			mYaYaApplication.mYaYaAccountToResult.setCode(resultCode);
			mYaYaApplication.mYaYaAccountToResult.setAccount(object
					.getString("account"));
			mYaYaApplication.mYaYaAccountToResult.setStatus(object
					.getInt("accountType"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Posts the account id, fills a new mYaYaUserInfoToResult from the "userInfo" object and
	 * starts NioService only after every field has parsed; any failure is printed and leaves the
	 * service unstarted.
	 */
	private void getInfo(int accountId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account_id", accountId);

		try {
			String response = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL,
					paramsMap, null);
			mYaYaApplication.mYaYaUserInfoToResult = new com.prinodor.model.UserInfo();
			String loginStateString = new String(response);

			// A leading byte-order mark (U+FEFF) would make JSONObject reject the text, so it is
			// cut off first.
			if (loginStateString != null
					&& loginStateString.startsWith("\uFEFF")) {
				loginStateString = loginStateString.substring(1);
			}
			JSONObject result = new JSONObject(loginStateString);
			JSONObject object = (JSONObject) result.get("userInfo");
			mYaYaApplication.mYaYaUserInfoToResult.setUserName(object
					.getString("userName"));
			mYaYaApplication.mYaYaUserInfoToResult.setGender(object
					.getString("gender"));
			mYaYaApplication.mYaYaUserInfoToResult.setSignature(object
					.getString("signature"));
			mYaYaApplication.mYaYaUserInfoToResult.setId(object.getInt("id"));
			// 登录完成: 连接聊天服务器, NioService 以此用户登录
			startService(new Intent(this, NioService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义成输入流
	 * 
	 * @param bm
	 * @return
	 */
	public static InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private void onClickUserInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("format", "json");
		bundle.putString("content", "test add pic with url");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The JPEG bytes are copied out before recycle, because the bitmap cannot be used after it
		// is recycled.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] buff = baos.toByteArray();
		bundle.putByteArray("pic", buff);
		bitmap.recycle();
	}

	/**
	 * ActivityResult
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any returning activity clears the button highlight; the result is forwarded only once a
		// Weibo SsoHandler exists, that is, after the Weibo button was tapped.
		super.onActivityResult(requestCode, resultCode, data);
		sinaLayout.setBackgroundResource(R.drawable.dlk);
		qqLayout.setBackgroundResource(R.drawable.dlk);
		qqTxt.setTextColor(Color.rgb(239, 76, 37));
		sinaTxt.setTextColor(Color.rgb(239, 76, 37));
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示当前 Token 信息。
	 * 
	 * @param hasExisted
	 *            配置文件中是否已存在 token 信息并且合法
	 */
	private void updateTokenView(boolean hasExisted) {
		// getExpiresTime is in milliseconds, so it is wrapped in a Date and formatted as
		// year/month/day and time.
		String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new java.util.Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid
	 * 等信息到 SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// An invalid token, such as one from a bad application signature, takes the else
			// branch, which only resets the UI.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				AccessTokenKeeper.writeAccessToken(PlatformActivity.this,
						mAccessToken);
				showTips(0, R.string.weibosdk_demo_toast_auth_success);
								
				// The uid is stored as text and then parsed as a long for UsersAPI.show; a
				// non-numeric uid would throw NumberFormatException here.
				YaYaApplication.mSinaId = mAccessToken.getUid().toString();
				mWeiboUser = new UsersAPI(mAccessToken);
				long uid = Long.parseLong(mAccessToken.getUid());

				// Only a non-null text reply continues the login; network errors, Weibo errors and
				// binary replies all just show a toast.
				mWeiboUser.show(uid, new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						Toast.makeText(PlatformActivity.this, "请检查网络", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onError(WeiboException e) {
						Toast.makeText(PlatformActivity.this, "请检查网络", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream responseOS) {
						Toast.makeText(PlatformActivity.this, "请检查网络", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onComplete(String s) {
						if (s != null) {
							// plat is 2 at this point, set by the Weibo branch of onClick.
							onBackPlatUserInfo(s, plat);
						}

					}
				});

			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				// Guarded by isShowing so an already-hidden dialog is left alone.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				sinaLayout.setBackgroundResource(R.drawable.dlk);
				qqLayout.setBackgroundResource(R.drawable.dlk);
				qqTxt.setTextColor(Color.rgb(239, 76, 37));
				sinaTxt.setTextColor(Color.rgb(239, 76, 37));

			}
		}

		@Override
		public void onCancel() {
			showTips(0, R.string.msg_sina_authorization_failure);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			sinaLayout.setBackgroundResource(R.drawable.dlk);
			qqLayout.setBackgroundResource(R.drawable.dlk);
			qqTxt.setTextColor(Color.rgb(239, 76, 37));
			sinaTxt.setTextColor(Color.rgb(239, 76, 37));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// 与取消授权一样: 提示, 关闭加载框, 恢复按钮
			onCancel();
		}
	}

	public void getUserInfoInThread() {
		new Thread() {
			public void run() {

			}
		}.start();
	}

	// 上传头像
	public static boolean uploadPhoto(String path, InputStream im, int userId) {
		boolean uploaded = false;
		try {
			FileItem fileItem = new FileItem();
			fileItem.setFieldName("headPic");
			fileItem.setPath(path);
			fileItem.setStream(im);

			List<FileItem> items = new ArrayList<FileItem>();
			items.add(fileItem);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userInfo_id", userId);
			Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_HEAD_URL, map,
					items);
			uploaded = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploaded;

	}

	/**
	 * 关闭游客模式
	 * 
	 */
	public void vistLogin() {
		// The visitor flag is cleared only when it is exactly "visitor" and the main tabs activity
		// is not finishing; the broadcast at the end is sent in every case.
		if (YaYaApplication.vist != null
				&& YaYaApplication.vist.equals("visitor")) {
			if (!MainTabsActivityN.mInstance.isFinishing()) {
				YaYaApplication.vist = null;
			}
		}
		// 首页以登录的用户重新加载
		sendBroadcast(new Intent("action.updataMain"));
	}

	/**
	 * qq 第三方登陆
	 */
	private void onClickLogin() {
		// Checks the QQAuth session, which is separate from the Tencent session checked in
		// onClick.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				public void onComplete(Object response) {
					updateUserInfo();
				}
			};
			// The BaseUiListener passed here stores the openid and token and then calls
			// updateUserInfo on success.
			mTencent.login(this, "all", new BaseUiListener());
		} else {
			mQQAuth.logout(this);
			updateUserInfo();
		}
	}

	/**
	 * qq 第三方登陆回调
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			showTips(0, R.string.msg_authorization_cancel);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			sinaLayout.setBackgroundResource(R.drawable.dlk);
			qqLayout.setBackgroundResource(R.drawable.dlk);
			qqTxt.setTextColor(Color.rgb(239, 76, 37));
			sinaTxt.setTextColor(Color.rgb(239, 76, 37));
			logout();
		}

		@Override
		public void onComplete(Object arg0) {
			try {
				// Both "openid" and "access_token" must be present; if either is missing, the
				// JSONException is caught and updateUserInfo is not called.
				JSONObject values = (org.json.JSONObject) arg0; 
				QQ_OPENID = values.getString("openid");
				QQ_ACCESS_TOKEN = values.getString("access_token");

				updateUserInfo();
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError arg0) {
			logout();
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread and
	 * the QQ overload of onBackPlatUserInfo runs there; only what 0 carries a profile.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response != null) {
					onBackPlatUserInfo(response, 3, QQ_OPENID);

				}
			}
		}

	};

	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject arg0) {

		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0) {

		}

		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {

		}

		@Override
		public void onIOException(IOException arg0) {

		}

		@Override
		public void onJSONException(JSONException arg0) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0) {

		}

		@Override
		public void onNetworkUnavailableException(
				HttpUtils.NetworkUnavailableException arg0) {

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0) {

		}

		@Override
		public void onUnknowException(Exception arg0) {

		}

	}

	// 获得用户信息
	private void updateUserInfo() {
		// Does nothing unless mQQAuth holds a valid session; profile errors and cancellation send
		// no message, so only a completed request reaches onBackPlatUserInfo.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// The response is handed over as a Message so that it is processed on
					// mHandler's thread instead of inside the SDK callback.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}
}
