/*
 * A test screen that logs in with a fixed account, loads the profile for that account, and shows
 * page 1 of ten videos. The login and profile responses are parsed from JSON straight into the
 * shared application object. A failed parse puts back the previous account or profile. The
 * double-back exit and the MESSAGE_CHAGE removal work as on the main home screen.
 */
package com.prinodor.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.model.AccountInfo;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享列表
 */
public class MainHomeTest extends BasicActivity {
	private ListView mListView;// 主页面
	private long mExitTime;
	private static final int INTERVAL = 2000;
	private Handler mHandler;
	private int page = 1;// 页码
	public static final int MESSAGE_CHAGE = 0x01;
	private MainHomeAdapterCopy mAdapter = null;
	private List<UserVideo> videos = null;
	/**
	 * Concatenated once when the class is initialized, so it holds SERVER_HEAD as it was at that
	 * moment.
	 */
	private final static String LOGIN_URL = ServiceUrl.SERVER_HEAD + "/account/login";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list);
		mHandler = new Handler();
		mListView = (ListView) findViewById(R.id.listview);
		init();
	}

	private void init() {
		ServiceUrl.getServiceURL(this);// 得到服务器地址
		// Returns true only if the login reply carried code 200.
		boolean isLogin = getAccount("tester@mail.example", "YOUR_PASSWORD");
		// 如果登陆成功
		if (isLogin) {

			// 获取用户信息
			getInfo(mYaYaApplication.mYaYaAccountToResult.getId());

		}
		// Runs whenever any account is set, whether from this login or one kept from earlier.
		if (mYaYaApplication.mYaYaAccountToResult != null) {

			getInfo(mYaYaApplication.mYaYaAccountToResult.getId());
			// Asks for 10 items from page 1, using the profile id set by getInfo.
			videos = ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult .getId(), 10, 1, mYaYaApplication, 0);
			mAdapter = new MainHomeAdapterCopy(this, this, videos, mYaYaApplication);
			mListView.setAdapter(mAdapter);

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 获取个人信息
	 * 
	 * @param accountId
	 */
	private void getInfo(int accountId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account.id", accountId);
		UserInfo last = mYaYaApplication.mYaYaUserInfoToResult;

		try {
			// Same profile fetch as on the main home screen, but headPic below is stored exactly
			// as received.
			String loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL, paramsMap, null);
			mYaYaApplication.mYaYaUserInfoToResult = new UserInfo();
			String josn = new String(loginStateString);

			if (josn != null && josn.startsWith("\ufeff")) {
				josn = josn.substring(1);
			}
			JSONObject jsons = new JSONObject(josn);

			JSONObject jsonschild = (JSONObject) jsons.get("userInfo");
			// 各种赋值
			mYaYaApplication.mYaYaUserInfoToResult.setUserName(jsonschild.getString("userName"));
			mYaYaApplication.mYaYaUserInfoToResult.setGender(jsonschild.getString("gender"));
			mYaYaApplication.mYaYaUserInfoToResult.setSignature(jsonschild.getString("signature"));
			mYaYaApplication.mYaYaUserInfoToResult.setId(jsonschild.getInt("id"));
			mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(jsonschild.getString("headPic"));
		} catch (Exception e) {
			e.printStackTrace();
			// Keeps the old profile when parsing fails; with no old profile the new empty one
			// stays.
			if (last != null) {
				mYaYaApplication.mYaYaUserInfoToResult = last;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit and kill the process; otherwise a toast is shown and the
		// time is recorded.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private boolean getAccount(String user, String pwd) {
		// Any exception during the request or parsing makes this return false.
		Boolean isLogin = false;
		// 实例化一个HashMap对象，用于添加POST方式提交的参数
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account.account", user);
		paramsMap.put("account.password", pwd);
		// 读取登录返回的json格式的字符串并赋给变量
		try {
			String loginStateString = Utils.postFileFormParams(LOGIN_URL, paramsMap, null);

			Log.i("yy", loginStateString);
			// parseLogin runs here for logging and again for the check below, so the reply is
			// parsed and the account is replaced twice.
			Log.i("yy", "" + "code=" + parseLogin(loginStateString));

			if (parseLogin(loginStateString) == 200) {
				// 获取用户信息
				ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult.getId(), mYaYaApplication);
				isLogin = true;
			}
		} catch (Exception e) {
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * Returns the reply's code (0 if it cannot be read) and replaces the shared account, keeping
	 * the new one only for code 200; e.g. a code of 401 restores the previous account.
	 */
	public int parseLogin(String josn) {
		AccountInfo last = mYaYaApplication.mYaYaAccountToResult;
		mYaYaApplication.mYaYaAccountToResult = new AccountInfo();
		int code = 0;
		String json = new String(josn);
		if (json != null && json.startsWith("\ufeff")) {
			json = json.substring(1);
		}
		try {
			// The code is read first, so it survives even if the "account" part is missing.
			code = new JSONObject(json).getInt("code");
			JSONObject jsons = (JSONObject) (new JSONObject(json)).get("account");
			// The id arrives as a string; a non-numeric value throws NumberFormatException, which
			// is not caught here and reaches getAccount's catch.
			mYaYaApplication.mYaYaAccountToResult.setId(Integer.parseInt(jsons.getString("id")));
			mYaYaApplication.mYaYaAccountToResult.setCode(code);
			mYaYaApplication.mYaYaAccountToResult.setAccount(jsons.getString("account"));
			mYaYaApplication.mYaYaAccountToResult.setStatus(jsons.getInt("accountType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any code other than 200 restores the previous account, which may be null.
		if (code != 200) {
			mYaYaApplication.mYaYaAccountToResult = last;
		}
		return code;

	}

	/** 
     * 监听handler 
     */  
    public Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            int position;  
            switch (msg.what) {  
            case MESSAGE_CHAGE:
            	//将该位置的项删除
               position = msg.arg1;  
               // Removes the entry at position arg1 from videos and refreshes the adapter.
               videos.remove(position);  
                mAdapter.notifyDataSetChanged();  
                break;  
            default:  
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };  
	
}
