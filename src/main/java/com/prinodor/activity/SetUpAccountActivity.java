/*
 * Shows the signed-in account's nickname, numeric ID and which social platform, Weibo or QQ, is
 * the main login, and lets the user bind or unbind the other platform with a toggle. onCreate
 * wires the views, creates the Tencent instance and the progress dialog, then init loads account
 * data and getMyUserInfo reads the "user_info" preferences to choose which icons to show. Binding
 * goes through a platform SDK: Weibo through SsoHandler and AuthListener, QQ through login and
 * BaseUiListener. Both end in an onBackPlatUserInfo overload, which calls loginValidation and
 * saves the bind on the server when the code is 10001. Unbinding calls ServiceUrl.accountDelBind
 * straight from the toggle listener, and shared state lives in fields such as SharePlat,
 * mAccessToken and QQ_OPENID and in the static YaYaApplication.mOpenId.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.api.AccessTokenKeeper;
import com.prinodor.model.AccountInfo;
import com.prinodor.model.PlatformInfo;
import com.prinodor.model.ResultMessage;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.InitDialog;
import com.prinodor.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号设置页
 *
 */
public class SetUpAccountActivity extends BasicActivity {
	public static final String IMAGE_PATH = "My_yaya";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * Resolved once at class load: a folder named by IMAGE_PATH under the external storage root,
	 * with FILE_PIC_SCREENSHOT nested as images/screenshots below it.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	

	private Button mBack;
	private TextView setTitleText;
	
	private TextView yayaNickName;
	private TextView yayaAccount;
	private TextView mainName;
	private ImageView mainImageQQ;
	private ImageView mainImageSina;
	private ImageView otherImageQQ;
	private ImageView otherImageSina;
	
	
	private ToggleButton setupSinaStatus = null;
	private ToggleButton setupQqStatus = null;
	private TextView sinaNickName = null;

	/**
	 * Holds the main platform name, set by getSharedPreferencesUser only when both stored values
	 * are present.
	 */
	private PlatformInfo mPlat;
	private InitDialog myDialog = null;
	private String ShareName;
	private String ShareOpen;
	/**
	 * Starts at -1 until preferences are read. After that, 2 selects the layout with Weibo as
	 * main, 3 selects QQ as main, and any other value is treated as expired.
	 */
	private int SharePlat = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_account_activity);
		findViewById();
		// Created here so the unbind branch of the QQ toggle can call getOpenId and logout;
		// login() replaces this instance with a new one.
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		myDialog = new InitDialog(this);
		setDrawableResource();
		mPlat = new PlatformInfo();
		// Must run after findViewById and after mPlat is built, because getMyUserInfo writes to
		// the views and to mPlat.
		init();
		setListener();

	}

	private void findViewById() {
		mBack = (Button) findViewById(R.id.setuser_back);
		setTitleText = (TextView) findViewById(R.id.setuser_title_text);
		yayaNickName = (TextView) findViewById(R.id.account_yaya_nickname);
		yayaAccount = (TextView) findViewById(R.id.account_yaya_account);
		setupSinaStatus = (ToggleButton) findViewById(R.id.setup_on);
		setupQqStatus  = (ToggleButton) findViewById(R.id.setupq_on);
		mainName = (TextView) findViewById(R.id.main_name);
		mainImageQQ = (ImageView) findViewById(R.id.account_main_image_qq);
		mainImageSina = (ImageView) findViewById(R.id.account_main_image_sina);
		otherImageQQ = (ImageView) findViewById(R.id.account_other_image_qq);
		otherImageSina = (ImageView) findViewById(R.id.account_other_image_sina);
	}
	
	//初始化数据
	private boolean getSharedPreferencesUser() {
		// Returns true only when both "mainname" and "openid" are non-empty. An absent "plat" key
		// reads as 0, which getMyUserInfo shows as the expired case.
		boolean isOpenId = false;
		SharedPreferences share = getSharedPreferences("user_info",
				MODE_PRIVATE);
		if (share != null) {
			ShareName = share.getString("mainname", "");
			ShareOpen = share.getString("openid", "");
			SharePlat = share.getInt("plat", 0);

			if (!ShareName.equals("") && !ShareOpen.equals("")) {
				isOpenId = true;
				mPlat.setMainPlatName(ShareName);
			}
		}
		return isOpenId;
	}
	
	private void setDrawableResource() {
		setTitleText.setText("账号管理");
	}
	
	private void setListener(){
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only shows a notice that the main binding cannot be removed; no server call is made.
		setupSinaStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				showCustomToast("主绑定账号 无法解除");
			}
		});
		
		setupQqStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When Weibo is the main platform (2), this toggle manages the QQ binding as type
				// 3; otherwise it manages the Weibo binding as type 2 using the stored open id.
				if(SharePlat==2){
					//关闭授权
					if(isChecked){
						ResultMessage rm = new ResultMessage();
						// Sends the account ID, platform type 3 and the Tencent open id as
						// strings; string concatenation turns a null open id into "null".
						rm = ServiceUrl.accountDelBind(mYaYaApplication.mYaYaAccountToResult.getId()+"", 3,mTencent.getOpenId()+"");
						if(rm.getCode()==10001){
							Toast.makeText(SetUpAccountActivity.this, rm.getMessage(), Toast.LENGTH_SHORT).show();
						}
						// On 200 the static open id is cleared and the Tencent session is logged
						// out before the toggle is drawn as off.
						if(rm.getCode()==200){
							yayaAccount.setText("授权");
							YaYaApplication.mOpenId = null;
							mTencent.logout(SetUpAccountActivity.this);
							setupQqStatus.setBackgroundResource(R.drawable.v2_s_off);
							Toast.makeText(SetUpAccountActivity.this, "解除腾讯授权", Toast.LENGTH_SHORT).show();
						}
					}else{
						//开启授权--腾讯
							myDialog.show();
							login();
							setupQqStatus.setBackgroundResource(R.drawable.v2_s_on);
					}
				}else{
					if(isChecked)
					{
						//关闭授权
						//新浪解除
						ResultMessage rm = new ResultMessage();
						// Same unbind request as the QQ path, but with type 2 and the open id held
						// in YaYaApplication.
						rm = ServiceUrl.accountDelBind(mYaYaApplication.mYaYaAccountToResult.getId()+"", 2,YaYaApplication.mOpenId+"");
						if(rm.getCode()==10001){
							Toast.makeText(SetUpAccountActivity.this, rm.getMessage(), Toast.LENGTH_SHORT).show();
						}
						if(rm.getCode()==200){
							YaYaApplication.mOpenId = null;
							// Removes the stored Weibo token along with the static open id.
							AccessTokenKeeper.clear(SetUpAccountActivity.this);
							setupQqStatus.setBackgroundResource(R.drawable.v2_s_off);
							Toast.makeText(SetUpAccountActivity.this, "解除新浪授权", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(SetUpAccountActivity.this);
						// SSO starts only when readAccessToken gives null; if a token object comes
						// back, this branch does nothing.
						if(accessToken==null){
							myDialog.show();
							openSinaSDK();
						}
					}
				}
			}
		});
		
	}

	private void onFocusable() {
	}

	private void clearFocus() {
	}

	private void init() {
		// Service URLs are set up first, then getInfo runs for the current account ID, before any
		// view is filled.
		ServiceUrl.getServiceURL(SetUpAccountActivity.this);
		ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult.getId(),mYaYaApplication);
		// App key, redirect URL and a comma-separated scope list; openSinaSDK builds the same
		// WeiboAuth again before each SSO.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		getMyUserInfo();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/*
	 * 拿用户信息
	 */
	private void getMyUserInfo() {
		//拿账号信息
		UserInfo userIno = mYaYaApplication.mYaYaUserInfoToResult;
		// Reads the application's cached user and account results. It runs at startup and again
		// after a new bind, to refresh the labels and icons.
		AccountInfo accountInfo = mYaYaApplication.mYaYaAccountToResult;
		
		if (userIno.getUserName() == null || userIno.getUserName().equals("")) {
			yayaNickName.setText("未填写");
		} else {
			yayaNickName.setText(userIno.getUserName());
		}
		
		if(accountInfo != null){
			// The label shows the numeric account ID, not the account string.
			if(accountInfo.getAccount()!=null && !accountInfo.equals("")){
				yayaAccount.setText(accountInfo.getId()+"");
			}
		}
		boolean isOpenId = getSharedPreferencesUser();
		
		if(isOpenId == true){
			// Example: plat 2 shows the Weibo main icon and QQ in the other row; plat 3 does the
			// reverse; plat 0 from a missing key hides all four and shows the expired notice.
			if(SharePlat !=-1){
				if (!mPlat.getMainPlatName().equals("")) {
					mainName.setText(mPlat.getMainPlatName().toString());
				}
				if (SharePlat == 2) {
					mainImageSina.setVisibility(View.VISIBLE);
					mainImageQQ.setVisibility(View.GONE);
					otherImageQQ.setVisibility(View.VISIBLE);
					otherImageSina.setVisibility(View.GONE);
				} else if (SharePlat == 3) {
					mainImageQQ.setVisibility(View.VISIBLE);
					mainImageSina.setVisibility(View.GONE);
					otherImageQQ.setVisibility(View.GONE);
					otherImageSina.setVisibility(View.VISIBLE);
				} else {
					mainImageQQ.setVisibility(View.GONE);
					mainImageSina.setVisibility(View.GONE);
					otherImageQQ.setVisibility(View.GONE);
					otherImageSina.setVisibility(View.GONE);
					showCustomToast("账号授权过期");
				}
				
			}else{
				showCustomToast("网络连接异常");
			}
		}else{
			// Reached when the stored main name or open id is empty.
			showCustomToast("网络连接异常");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the SSO result to the handler so AuthListener receives it; mSsoHandler stays null
		// until openSinaSDK has run.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
	
	/**
	 * Handles the Weibo SSO outcome. On a valid session it saves the token, stores the uid in
	 * mSinaId, fetches the profile with UsersAPI.show and passes the JSON reply to
	 * onBackPlatUserInfo as type 2.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(SetUpAccountActivity.this,
						mAccessToken);
				Toast.makeText(SetUpAccountActivity.this,
						R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT)
						.show();
				// Long.parseLong on the same uid below throws if the uid is not numeric.
				YaYaApplication.mSinaId = mAccessToken.getUid()
						.toString();
				mWeiboUser = new UsersAPI(mAccessToken);
				// 获取其他账号信息
				mWeiboUser.show(Long.parseLong(mAccessToken.getUid()),
						new RequestListener() {

							// The IO error, API error and binary-reply callbacks all show the same
							// network notice.
							@Override
							public void onIOException(IOException e) {
								Toast.makeText(SetUpAccountActivity.this,
										"请检查网络", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onError(WeiboException e) {
								Toast.makeText(SetUpAccountActivity.this,
										"请检查网络", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onComplete4binary(
									ByteArrayOutputStream responseOS) {
								Toast.makeText(SetUpAccountActivity.this,
										"请检查网络", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onComplete(String response) {
								if (response != null) {
									onBackPlatUserInfo(response,2);
								}
							}
						});
			} else {
				// For an invalid session, the failure text has the returned "code" appended when
				// the bundle holds one.
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(SetUpAccountActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(SetUpAccountActivity.this,
					R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	private void openSinaSDK() {
		// 获取 Token
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// A new handler is built on each call and kept in the field so that onActivityResult can
		// reach it.
		mSsoHandler = new SsoHandler(SetUpAccountActivity.this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}
	/*
	 * 平台对接
	 * @param response 返回数据
	 * 
	 * @param status 平台类型
	 */
	 private void onBackPlatUserInfo(String response,int status){
	 // The Weibo reply becomes a UserInfo. Code 200 only turns the toggle on; 10001 also saves the
	 // bind as type 2 and refreshes the view; any other code, including 0 from a failed
	 // loginValidation, shows the network notice.
	 UserInfo userInfo = ServiceUrl.getPlatUserInfo(response,status,mYaYaApplication);
	 int code  = loginValidation(userInfo,status);
		if(code ==200){
			setupQqStatus.setBackgroundResource(R.drawable.v2_s_on);
			myDialog.dismiss();
		}else if(code ==10001){
			//绑定
			ServiceUrl.accountSaveBind(mYaYaApplication.mYaYaAccountToResult.getId()+"",2,userInfo.getOpenId().toString());
			Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
			setupQqStatus.setBackgroundResource(R.drawable.v2_s_on);
			myDialog.dismiss();
			getMyUserInfo();
		}else{
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
			myDialog.dismiss();
		}
	 }
	 
	 //登陆JOSN
		private int loginValidation(UserInfo userInfo,int status){
			// Posts the platform type and open id to the open-login URL and returns the "code"
			// field. Any exception is caught, so the result is 0 if failure comes before getInt,
			// or the code already read if only "account" is missing.
			int code = 0;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account_accountType", status);
			params.put("account_opAccount", userInfo.getOpenId());
			try {
				String response=Utils.postFileFormParams(ServiceUrl.ACCOUNT_OPEN_LOGIN_URL, params, null);
				Log.i("yy", response);
				String jsonString = new String(response);
				JSONObject  loginJson;
				loginJson = new JSONObject(jsonString);
				code = loginJson.getInt("code");
				// Throws when "account" is absent, which skips the mOpenId assignment even though
				// code is already set.
				JSONObject account = loginJson.getJSONObject("account");
				YaYaApplication.mOpenId = userInfo.getOpenId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
	}
		
	 private Oauth2AccessToken mAccessToken;
	 private WeiboAuth mWeiboAuth;
	 private SsoHandler mSsoHandler;
	 private UsersAPI mWeiboUser = null;
	 /**
	  * Used both by Tencent.createInstance and by QQAuth in getUserInfoInThread.
	  */
	 String QQ_APP_ID = "YOUR_QQ_APP_ID";
	 /**
	  * These two are filled by BaseUiListener from the QQ login reply.
	  */
	 String QQ_ACCESS_TOKEN = "";
	 String QQ_OPENID = "";
	 Tencent mTencent = null;
	 /**
	  * Makes a new Tencent instance and starts login with scope "all" only when there is no valid
	  * session; with a valid session no callback follows.
	  */
	 public void login() {
			mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", new BaseUiListener());
			}
		}

	 /**
	  * Starts a thread that builds a QQ UserInfo from a fresh QQAuth token and requests the
	  * profile. Its onComplete replaces BaseUiListener's token parsing and passes the reply with
	  * type 3 and QQ_OPENID to onBackPlatUserInfo.
	  */
	 public void getUserInfoInThread() {
			new Thread() {
				@Override
				public void run() {
					new com.tencent.connect.UserInfo(SetUpAccountActivity.this, QQAuth.createInstance(QQ_APP_ID,
							getApplicationContext()).getQQToken()).getUserInfo(new BaseUiListener() {
						@Override
						public void onComplete(Object response) {
							onBackPlatUserInfo((JSONObject) response, 3, QQ_OPENID);
						}
					});
				}
			}.start();
		}
	 //腾讯返回信息
		public void onBackPlatUserInfo(JSONObject response,int status,String openId){
			 // Same outcome handling as the Weibo overload, but with platform 3 and the open id
			 // passed in from the login step.
			 UserInfo userInfo = ServiceUrl.getPlatUserInfo(response,status,mYaYaApplication,openId);
			 int code  = loginValidation(userInfo,status);
			if(code ==200){
				setupQqStatus.setBackgroundResource(R.drawable.v2_s_on);
				myDialog.dismiss();
				
			}else if(code ==10001){
				//绑定
				ServiceUrl.accountSaveBind(mYaYaApplication.mYaYaAccountToResult.getId()+"",3,userInfo.getOpenId().toString());
				Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
				setupQqStatus.setBackgroundResource(R.drawable.v2_s_on);
				myDialog.dismiss();
				getMyUserInfo();
			}else{
				Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
				myDialog.dismiss();
			}
		}
	//腾讯返回
	 private class BaseUiListener implements IUiListener {
			@Override
			public void onComplete(final Object response) {
				// Both values must be stored before getUserInfoInThread, because its callback
				// reads QQ_OPENID. A missing key throws JSONException, and then the profile is
				// never requested.
				try {
					JSONObject obj = (JSONObject) response;
					QQ_ACCESS_TOKEN = obj.getString("access_token");
					QQ_OPENID = obj.getString("openid");
					getUserInfoInThread();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}
		}
	 /**
	  * The back key only logs, so the activity closes only through the mBack button.
	  */
	 @Override
	    public void onBackPressed() {
	    	Log.i("yy", "防止跳出");
	    }
}
