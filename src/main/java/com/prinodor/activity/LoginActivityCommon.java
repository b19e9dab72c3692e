/*
 * Email login. The button checks that both fields are filled, then starts a task that posts them
 * to the account service, strips a leading byte order mark and parses the JSON reply. On code 200
 * the task stores an AccountInfo in the application and calls ServiceUrl.getInfo with its id.
 * onPostExecute then saves the credentials to the user_info preferences, marks the session as
 * signed in and opens the main tabs. Code 0 stands for an exception and shows the no-network tip;
 * any other code is treated as wrong credentials.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.AccountInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邮箱和密码登录, 成功后以登录用户进入主 Tabs
 */
public class LoginActivityCommon extends BasicActivity {

	private EditText loginAccount;
	private EditText loginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loginAccount = (EditText) findViewById(R.id.login_account);
		loginPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_activity_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = loginAccount.getText().toString().trim();
				String password = loginPassword.getText().toString();
				// The account is trimmed but the password is not, so spaces in a password are
				// kept.
				if (account.equals("") || password.equals("")) {
					showCustomToast("请输入邮箱和密码");
				} else {
					new AsyncLoginTask().execute(account, password);
				}
			}
		});
	}

	class AsyncLoginTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Copied from params in the background so onPostExecute can save the same values;
		 * AsyncTask makes these writes visible on the main thread.
		 */
		private String account;
		private String password;

		@Override
		protected Integer doInBackground(String... params) {
			account = params[0];
			password = params[1];
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("account_account", account);
			paramsMap.put("account_password", password);
			try {
				// 登录地址: 与主 Tabs 的自动登录同一个接口
				String result = Utils.postFileFormParams(ServiceUrl.SERVER_HEAD
						+ getString(R.string.service_account_url), paramsMap, null);
				// A leading U+FEFF would make the JSONObject parse fail, so it is dropped.
				if (result.startsWith("\uFEFF")) {
					result = result.substring(1);
				}
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (code == 200) {
					JSONObject object = json.getJSONObject("account");
					AccountInfo accountInfo = new AccountInfo();
					// The id arrives as a string and is parsed; a non-numeric id throws, and the
					// task returns 0.
					accountInfo.setId(Integer.parseInt(object.getString("id")));
					accountInfo.setCode(code);
					accountInfo.setAccount(object.getString("account"));
					accountInfo.setStatus(object.getInt("accountType"));
					mYaYaApplication.mYaYaAccountToResult = accountInfo;
					// 根据 account id 获取帐号的基本信息
					ServiceUrl.getInfo(accountInfo.getId(), mYaYaApplication);
				}
				// Non-200 codes from the server are passed through unchanged.
				return code;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			if (code == 200) {
				YaYaApplication.vist = null;
				SharedPreferences userInfo = getSharedPreferences("user_info", 0);
				// commit() writes synchronously on the main thread before the next screen opens.
				userInfo.edit().putString("account", account).putString("pass", password).commit();
				showCustomToast("登录成功");
				startActivity(new Intent(LoginActivityCommon.this, MainTabsActivityN.class)
						.putExtra("login", "login"));
				finish();
			} else if (code == 0) {
				showTips(0, R.string.toast_tip_no_net);
			} else {
				showCustomToast("邮箱或密码错误");
			}
		}
	}
}
