/*
 * Shows the messages received by the logged-in user in a list and lets the user clear them all. On
 * creation an AsyncTask gets the list in one of two ways: from the application-level message
 * cache, or, when that cache is null, by posting the receiver id to the message-load URL and
 * parsing the JSON reply into MessageBean objects. Each parsed message carries sender and receiver
 * UserInfo, and a fully parsed list is also stored back into the cache. The back and clear buttons
 * get their listeners only after the adapter is set, so they do nothing until the data arrives.
 * Clearing asks for confirmation and posts a delete-all request; on code 200 it drops the cache
 * and closes the screen.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.MessageAdapter;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.RecordDialog;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息活动
 */
public class AttUserMessageActivity extends BasicActivity {

    // 标题栏
    private Button mBack;
    // 列表控件
    private ListView mListView = null;
    // 消息对象
    private List<MessageBean> mMessages = null;
    // 适配器
    private MessageAdapter mAdapter;
    // 清空本地消息
    private Button messageClear;
    // 缓存图片
    private File mCache;
    ArrayList<String> selectArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_message);
        selectArray = new ArrayList<String>();
        // 初始化界面控件
        findViewById();
        // 缓存图片
        mCache = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!mCache.exists()) {
            mCache.mkdirs();

        }
        // 获取服务器路径
        ServiceUrl.getServiceURL(this);
        // 初始化数据
        AsyncMessageDataTask messageDataInit = new AsyncMessageDataTask();
        // doInBackground runs off the main thread; onPostExecute then sets the adapter and
        // listeners on the main thread, where touching the ListView is allowed.
        messageDataInit.execute();

    }

    /**
     * Sends the action.updateInitCHAR broadcast with no extras each time this screen is destroyed,
     * whether the user leaves by the back button or after clearing.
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
        // These widgets must exist in activity_one_message; setListener later calls methods on
        // mBack and messageClear directly.
        mBack = (Button) findViewById(R.id.att_back);
        mListView = (ListView) findViewById(R.id.att_display);
        messageClear = (Button) findViewById(R.id.message_clear);
    }

    /**
     * 设置监听对象
     */
    private void setListener() {
        // Called only from onPostExecute, so the buttons stay without listeners until the message
        // list has been bound.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dellAllDialog();
            }
        });

    }


    /**
     * 显示删除所有消息确认对话框
     */
    private void dellAllDialog() {
        RecordDialog myDialog = new RecordDialog(this, "是否删除所有消息?");
        myDialog.setDialogCallback(new RecordDialog.Dialogcallback() {
            @Override
            public void dialogdo(String string) {
                // deleMessageAll makes the HTTP request synchronously inside this callback and
                // returns true only for a reply code of 200. On success the cached list is set to
                // null, so the next visit loads fresh data from the server.
                if (deleMessageAll(mYaYaApplication.mYaYaUserInfoToResult.getId())) {
                    mYaYaApplication.mYaYaMessageToResult = null;
                    finish();
                } else {
                    showCustomToast("网络异常");
                }
                // The dialog is dismissed in both branches, after finish() or the toast.
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * 获取用户相关数据
     *
     * @param userId
     */
    private List<MessageBean> getUserMessageAll(int userId) {

        String resultFormServer = "";
        // 参数
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // 参数
        paramsMap.put("receiver_id", userId);
        // Starts empty and is returned even when parsing fails, so an exception yields the entries
        // added before it was thrown, possibly none.
        List<MessageBean> messages = new ArrayList<MessageBean>();
        // 获取数据
        try {
            // Sends only form parameters (the file argument is null) and blocks until the server
            // replies.
            resultFormServer = Utils.postFileFormParams(
                    ServiceUrl.MESSAGE_LOAD_URL, paramsMap, null);

            Log.i("yy", resultFormServer);
            String str = resultFormServer;

            // 判断JSON是否带有BOM头
            if (str != null && str.startsWith("\uFEFF")) {
                // BOM头存在，去掉BOM头
                str = str.substring(1);
            }
            JSONObject jsonObject = new JSONObject(str);
            // The reply must hold a "list" array; if that key is missing, a JSONException is
            // caught below and the cache is left unchanged.
            JSONArray queryObject = jsonObject.getJSONArray("list");
            int length = queryObject.length();

            for (int i = 0; i < length; i++) {
                MessageBean messageBean = new MessageBean();
                // Numeric fields arrive as strings and go through Integer.parseInt. A non-numeric
                // value throws NumberFormatException and ends the loop, so entries built so far
                // are returned but never cached.
                messageBean.setId(Integer.parseInt(queryObject.getJSONObject(i)
                        .getString("id")));
                messageBean.setCreateTime(queryObject.getJSONObject(i)
                        .getString("createTime"));
                messageBean.setMessage(queryObject.getJSONObject(i).getString(
                        "message"));
                messageBean.setMessageType(Integer.parseInt(queryObject
                        .getJSONObject(i).getString("messageType")));
                messageBean.setStatus(Integer.parseInt(queryObject
                        .getJSONObject(i).getString("status")));
                // 点开这条消息时打开的视频
                messageBean.setTempId(Integer.parseInt(queryObject
                        .getJSONObject(i).getString("pointId")));
                // Both nested user objects are required; a missing one throws and stops parsing in
                // the same way.
                JSONObject userInfoSenderJSONObject = queryObject
                        .getJSONObject(i).getJSONObject("userInfoByMSender");
                JSONObject userInfoReceiverJSONObject = queryObject
                        .getJSONObject(i).getJSONObject("userInfoByMReceiver");

                UserInfo userInfoSender = new UserInfo();
                UserInfo userInfoReceiver = new UserInfo();

                userInfoSender.setId(Integer.parseInt(userInfoSenderJSONObject
                        .getString("id")));
                userInfoSender.setAssetNum(Integer
                        .parseInt(userInfoSenderJSONObject
                                .getString("assetNum")));
                userInfoSender.setBgPic(userInfoSenderJSONObject
                        .getString("bgPic"));
                userInfoSender.setCharmNum(Integer
                        .parseInt(userInfoSenderJSONObject
                                .getString("charmNum")));
                // Only an exact "M" maps to 男; any other value, including "m" or an empty string,
                // becomes 女.
                userInfoSender.setGender(userInfoSenderJSONObject.getString(
                        "gender").equals("M") ? "男" : "女");
                userInfoSender.setUserName(userInfoSenderJSONObject
                        .getString("userName"));
                userInfoSender.setFansNum(Integer
                        .parseInt(userInfoSenderJSONObject
                                .getString("fansNum")));
                userInfoSender.setHeadPic(userInfoSenderJSONObject
                        .getString("headPic"));
                userInfoSender.setAttentionNum(Integer
                        .parseInt(userInfoSenderJSONObject
                                .getString("attentionNum")));
                userInfoSender.setSignature(userInfoSenderJSONObject
                        .getString("signature"));

                userInfoReceiver.setId(Integer
                        .parseInt(userInfoReceiverJSONObject.getString("id")));
                userInfoReceiver.setAssetNum(Integer
                        .parseInt(userInfoReceiverJSONObject
                                .getString("assetNum")));
                userInfoReceiver.setBgPic(userInfoReceiverJSONObject
                        .getString("bgPic"));
                userInfoReceiver.setCharmNum(Integer
                        .parseInt(userInfoReceiverJSONObject
                                .getString("charmNum")));
                userInfoReceiver.setGender(userInfoReceiverJSONObject.getString(
                        "gender").equals("M") ? "男" : "女");
                userInfoReceiver.setUserName(userInfoReceiverJSONObject
                        .getString("userName"));
                userInfoReceiver.setFansNum(Integer
                        .parseInt(userInfoReceiverJSONObject
                                .getString("fansNum")));
                userInfoReceiver.setHeadPic(userInfoReceiverJSONObject
                        .getString("headPic"));
                userInfoReceiver.setAttentionNum(Integer
                        .parseInt(userInfoReceiverJSONObject
                                .getString("attentionNum")));
                userInfoReceiver.setSignature(userInfoReceiverJSONObject
                        .getString("signature"));

                messageBean.setUserInfoReceiver(userInfoReceiver);
                messageBean.setUserInfoSender(userInfoSender);

                messages.add(messageBean);
            }
            // 把获取到的数据赋给唯一变量
            mYaYaApplication.mYaYaMessageToResult = messages;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return messages;
    }

    /**
     * 异步获取消息数据
     * <p>
     * 获取成功后设置Adapter
     */
    class AsyncMessageDataTask extends AsyncTask<Void, Void, List<MessageBean>> {

        /**
         * When no user is logged in, the result is an empty list, not null, so onPostExecute shows
         * an empty list instead of the error toast.
         */
        @Override
        protected List<MessageBean> doInBackground(Void... params) {

            // 数据装载在mMessages中
            mMessages = new ArrayList<MessageBean>();

            // 如果用户已登录
            if (mYaYaApplication.mYaYaUserInfoToResult != null) {
                // 如果本地保存的缓存为空，从服务器获取数据
                if (mYaYaApplication.mYaYaMessageToResult == null) {
                    // 获取消息数据
                    mMessages = getUserMessageAll(mYaYaApplication.mYaYaUserInfoToResult
                            .getId());
                } else {
                    // 如果本地保存的缓存不为空，从本地缓存中读取数据
                    mMessages = mYaYaApplication.mYaYaMessageToResult;
                }
            }
            return mMessages;
        }

        @Override
        protected void onPostExecute(List<MessageBean> result) {
            // Builds a new adapter from the result each time and attaches the button listeners
            // only on this path.
            super.onPostExecute(result);
            // *****************数据获取成功，更新界面*******************
            if (result != null) {
                mAdapter = new MessageAdapter(AttUserMessageActivity.this,
                        result, mYaYaApplication);
                // 设置适配器
                mListView.setAdapter(mAdapter);
                // 配置监听对象
                setListener();
            }
            // *****************网络错误，更新界面*******************
            else {
                showCustomToast("网络异常!~");
            }
        }
    }

    /**
     * 删除用户收到的所有消息
     *
     * @param receiver_id
     */
    public boolean deleMessageAll(int receiver_id) {
        // Starts at 0, so any exception (network failure, non-JSON reply, missing key) makes the
        // method return false.
        int resultInt = 0;
        String resultFormServer = "";
        // 参数
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // 参数
        paramsMap.put("receiver_id", receiver_id);
        // 获取数据
        try {
            resultFormServer = Utils.postFileFormParams(
                    ServiceUrl.MESSAGE_DELE_ALL_URL, paramsMap, null);

            Log.i("yy", resultFormServer);
            JSONObject jsonObject = new JSONObject(resultFormServer);
            // The value is discarded, but a reply without a "message" key throws here before
            // "code" is read, so the method returns false even if the code is 200.
            jsonObject.getString("message");
            resultInt = jsonObject.getInt("code");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a code of exactly 200 counts as success; for example, a reply with code 500 or 201
        // returns false.
        return resultInt == 200 ? true : false;
    }

    /**
     * 删除指定的消息
     *
     * @param array
     */
    public boolean deleMessage(String array) {
        // Same request pattern as deleMessageAll, but it sends the caller's string unchanged under
        // "messageArry" to the array-delete URL.
        int resultInt = 0;
        String resultFormServer = "";
        // 参数
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // 参数
        paramsMap.put("messageArry", array);
        // 获取数据
        try {
            resultFormServer = Utils.postFileFormParams(
                    ServiceUrl.MESSAGE_DELE_ARRY_URL, paramsMap, null);

            Log.i("yy", resultFormServer);
            JSONObject jsonObject = new JSONObject(resultFormServer);
            jsonObject.getString("message");
            resultInt = jsonObject.getInt("code");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultInt == 200 ? true : false;
    }


}
