/*
 * Registers a new account: the user picks a gender and enters an email, nickname and password, and
 * submitting checks these fields and posts them with the platform type and head picture passed in
 * by the launching Intent. A successful reply fills the application's account record, fetches the
 * matching user profile into the application, saves the login details to preferences and restarts
 * the main tabs screen as the new user. Other screens can use the static uploadPhoto helper to
 * send a head picture for a user id.
 */
package com.prinodor.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.model.AccountInfo;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：RegisterActivity 功能：注册功能页面
 * 
 */
public class RegisterActivity extends BasicActivity implements OnClickListener {
    private TextView regSexBoy;//性别为男
    private TextView regSexGirl;//性别为女
    private Button regSubmit;//提交
    private EditText regEditAccount;//账号
    private EditText regEditPasswordConfirm;//密码
    private EditText registerEdtNickname;//昵称

    /**
     * Directory on external storage that onCreate creates if it does not exist yet.
     */
    private File cache;

    private int decisionSex = -1;// 选择性别最后的结果 默认-1是判断性别是否选择 ，选择后为0表示“女”，1表示“男'，

    /**
     * Outcome of the latest validateForm run; only true lets the registration request go out.
     */
    private Boolean isLogin = false;

    /**
     * The -1 default is always replaced in onCreate, which reads the Intent extra and falls back
     * to 0.
     */
    private int plat = -1;// 帐号类型
    private String headPic = null;// 头像地址 (其他登录是的地址)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById();
        // mkdirs runs only when the directory is absent, so repeat launches reuse it.
        cache = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }

        // Passed unchanged to the server as account_accountType and saved as "plat" after a
        // successful registration.
        plat = getIntent().getIntExtra("registertype", 0);
        // Stays null when the launching Intent has no "headpic" extra, and is then sent as a null
        // userInfo_headPic value.
        headPic = getIntent().getStringExtra("headpic");
        setListener();
    };

    private void findViewById() {
        regSexBoy = (TextView) findViewById(R.id.register_btn_boy);
        regSexGirl = (TextView) findViewById(R.id.register_btn_girl);
        regSubmit = (Button) findViewById(R.id.register_btn_sumbit);
        regEditAccount = (EditText) findViewById(R.id.register_edt_email);
        regEditPasswordConfirm = (EditText) findViewById(R.id.register_edt_pass_con);
        registerEdtNickname = (EditText) findViewById(R.id.register_edt_nickname);
    }

    private void setListener() {
        regSexBoy.setOnClickListener(boyButtonListener);
        regSexGirl.setOnClickListener(girlButtonListener);
        regSubmit.setOnClickListener(submitListener);
    }

    // 注册提交按钮 并判断
    private OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = regEditAccount.getText().toString();// 邮箱
            String password = regEditPasswordConfirm.getText().toString();// 密码
            String nickName = registerEdtNickname.getText().toString();// 昵称

            // The sex value is the field set by the gender buttons; it is still -1 if neither was
            // tapped.
            validateForm(email, password, nickName, decisionSex);

        }
    };
    // 性别是“男“按钮
    private OnClickListener boyButtonListener = new OnClickListener() {
        public void onClick(View v) {

            // Each gender button stores its value and swaps both backgrounds, so exactly one
            // button looks selected.
            decisionSex = 1;
            regSexBoy.setBackgroundResource(R.drawable.v2_register_man);
            regSexGirl.setBackgroundResource(R.drawable.v2_register_woman0);
        }
    };
    // 性别是“女”按钮
    private OnClickListener girlButtonListener = new OnClickListener() {
        public void onClick(View v) {
            decisionSex = 0;
            regSexBoy.setBackgroundResource(R.drawable.v2_register_man0);
            regSexGirl.setBackgroundResource(R.drawable.v2_register_woman);
        }
    };

    /** 对账号，密码判断, 是否为空，或格式是否正确 */
    private void validateForm(String account, String password, String nickName, int sex) {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9]+[_|_|.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|_|.]?)*[a-zA-Z0-9]+.[a-zA-Z]{2,4}$");
        Matcher matcher = pattern.matcher(account);
        boolean bl = matcher.matches();// 对邮箱格式判断

        // Checks run in a fixed order and only the first failure is shown, e.g. a missing gender
        // is reported even when the email is empty too; a password of "12345" fails the
        // six-character minimum.
        if (sex == -1) {
            showCustomToast("请选择性别");
            isLogin = false;
        } else if (account.length() < 1) {
            showCustomToast("请选输入邮箱");
            isLogin = false;
        } else if (!bl) {
            showCustomToast("邮箱格式不对");
            isLogin = false;
        } else if (nickName.equals("") || nickName == null) {
            showCustomToast("请填写昵称");
            isLogin = false;
        } else if (password.length() < 6 || password.equals("")) {
            showCustomToast("请输入密码,至少六位");
            isLogin = false;
        } else {
            isLogin = true;
        }

        // 请求接口注册...
        if (isLogin) {
            // A fresh AccountInfo replaces the application's record before the request, so any
            // earlier account data is discarded even if the request then fails.
            mYaYaApplication.mYaYaAccountToResult = new AccountInfo();
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("account_accountType", plat);
            paramsMap.put("account_opAccount", YaYaApplication.mOpenId);
            paramsMap.put("account_account", account);
            paramsMap.put("userInfo_userName", nickName);
            paramsMap.put("account_password", password);
            paramsMap.put("userInfo_headPic", headPic);// 用户头像地址路径

            // Collapses the selection to 1 or 0; since validation rejected -1, sex here is always
            // 0 or 1, and it is sent as the text "男" for 1 or "女" for 0.
            int gender = 1;
            if (sex == 1) {
                gender = 1;
            } else {
                gender = 0;
            }
            paramsMap.put("userInfo_gender", gender == 1 ? "男" : "女");// 性别
            try {
                // Sends the form with no file items; the reply is parsed as JSON holding "code"
                // and an "account" object.
                String loginStateString = Utils.postFileFormParams(ServiceUrl.ACCOUNT_OPEN_REGIST_URL, paramsMap, null);
                Log.i("yy", loginStateString);
                boolean loginState = false;
                String loginStateString1 = new String(loginStateString);
                JSONObject result = new JSONObject(loginStateString1);
                int resultCode = result.getInt("code");
                // The account object is read before the code is checked, so a reply without it
                // throws a JSONException, which the catch below prints, and no toast is shown.
                JSONObject object = result.getJSONObject("account");
                mYaYaApplication.mYaYaAccountToResult.setId(Integer.parseInt(object.getString("id")));
                mYaYaApplication.mYaYaAccountToResult.setCode(resultCode);
                mYaYaApplication.mYaYaAccountToResult.setAccount(object.getString("account"));
                mYaYaApplication.mYaYaAccountToResult.setStatus(object.getInt("accountType"));
                
                // Only 200 counts as success; the listed error codes each show a toast, and any
                // other code leaves loginState false without a message.
                switch (resultCode) {
                case 200:
                    // Runs before the preferences are written, so the application's user profile
                    // is filled (or left empty on failure) by the time the main tabs restart.
                    getInfo(mYaYaApplication.mYaYaAccountToResult.getId());// 根据account
                                                                           // id
                                                                           // 获取帐号的基本信息
                    loginState = true;
                    break;
                case 10001:
                    loginState = false;
                    showCustomToast("未授权");
                    break;
                case 10004:
                    loginState = false;
                    showCustomToast("账号已存在");
                    break;
                case 80000:
                    loginState = false;
                    showCustomToast("网络异常");
                    break;
                default:
                    break;
                }
                if (loginState) {
                    showTips(0, R.string.msg_wecome);
                    // Saves openid, account, password and platform under "user_info", each with
                    // its own commit.
                    SharedPreferences userInfo = getSharedPreferences("user_info", 0);
                    userInfo.edit().putString("openid", YaYaApplication.mOpenId).commit();
                    userInfo.edit().putString("account", account).commit();
                    userInfo.edit().putString("pass", password).commit();
                    userInfo.edit().putInt("plat", plat).commit();// 帐号类型
                    // Finishes the running guest main tabs instance before starting a new one, so
                    // the new tabs open under the registered user.
                    MainTabsActivityN.mInstance.finish();// 关闭游客的主 Tabs, 以新用户重新进入
                    Intent intent = new Intent();
                    intent.setClass(this, MainTabsActivityN.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads "code" from a reply that arrives as a quoted, escaped JSON string and returns 0 when
     * that JSON cannot be parsed.
     */
    public int parseLogin(String josn) {
        String json = new String(josn);
        // Drops a leading byte-order mark so the JSON text starts at the opening quote.
        if (josn != null && josn.startsWith("\ufeff")) {
            json = json.substring(1);
        }
        // Removes the first and last characters and every backslash, e.g. "{\"code\":200}" wrapped
        // in quotes becomes {"code":200}, giving 200.
        json = json.substring(1, json.length() - 1).replace("\\", "").trim();
        int resultCode = 0;
        try {
            JSONObject result = new JSONObject(json);
            resultCode = result.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    /**
     * The three clickable views have their own listeners from setListener, so this activity-level
     * handler matches no ids.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * Posts the account id and stores the returned userInfo fields into a new UserInfo on the
     * application; on any failure the exception is printed and the profile stays partly or fully
     * empty.
     */
    private void getInfo(int id) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("account_id", id);
        try {
            String loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL, paramsMap, null);
            mYaYaApplication.mYaYaUserInfoToResult = new UserInfo();
            String loginStateString1 = new String(loginStateString);
            // Same byte-order-mark stripping as parseLogin, but here the body is parsed directly
            // without removing quotes.
            if (loginStateString1 != null && loginStateString1.startsWith("\ufeff")) {
                loginStateString1 = loginStateString1.substring(1);
            }
            JSONObject result = new JSONObject(loginStateString1);
            JSONObject obj = (JSONObject) result.get("userInfo");
            mYaYaApplication.mYaYaUserInfoToResult.setUserName(obj.getString("userName"));
            mYaYaApplication.mYaYaUserInfoToResult.setGender(obj.getString("gender"));
            mYaYaApplication.mYaYaUserInfoToResult.setSignature(obj.getString("signature"));
            mYaYaApplication.mYaYaUserInfoToResult.setId(obj.getInt("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像以及相关信息
     * 
     * @return 成功返回true 失败返回false
     */
    public static boolean uploadPhoto(String path, InputStream stream, int ID) {
        // Starts true and becomes false only when the post throws; the server's reply is not
        // inspected, so any reply that arrives counts as success.
        boolean updateResult = true;
        try {
            FileItem fileItem = new FileItem();
            fileItem.setFieldName("headPic");
            fileItem.setPath(path);
            fileItem.setStream(stream);
            List<FileItem> list = new ArrayList<FileItem>();
            list.add(fileItem);

            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("userInfo_id", ID);
            Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_HEAD_URL, paramsMap, list);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            updateResult = false;
        } catch (Exception e) {
            e.printStackTrace();
            updateResult = false;
        }
        return updateResult;

    }
}
