/*
 * Shows the signed-in user's received messages in a list and lets the user delete chosen messages
 * or all of them on the server. onCreate wires the views and listeners, then init fetches the list
 * with a form post, parses the JSON into MessageBean objects with sender and receiver UserInfo,
 * and binds them through CharAdapter. After a delete, dialogWarn shows the loading layout, waits
 * two seconds on a worker thread, and posts to GetHomeTimeLineHandler. That handler calls init
 * again on the thread that created it and restarts a repeating Timer. Ids picked for deletion are
 * kept in selectArray, which the clear button joins into one comma-separated string.
 */
package com.prinodor.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.adapter.MenuAdapter;
import com.prinodor.menu.MenuUtils;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.ui.list.XListView;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageToActivity extends BasicActivity {
	private XListView mDisplay;
	private Button mMenu;
	private RelativeLayout loading;// 读取中布局
	/**
	 * Endpoint that returns every message for the receiver id sent as receiver.id; the reply is a
	 * JSON object with the messages under the key list.
	 */
	private static final String USER_MESSAGE_ALL = ServiceUrl.SERVER_HEAD + "/message/loadMessage";

	private static final String SERVER_HEAD = ServiceUrl.SERVER_HEAD;
	private List<MessageBean> mMessages = new ArrayList<MessageBean>();
	private ImageLoader mLoader;
	/**
	 * Directory named cache under external storage, created by init when it does not exist yet.
	 */
	File mCache;
	/**
	 * Window in milliseconds within which a second back press exits; see onBackPressed.
	 */
	private static final int INTERVAL = 2000;
	private TextView messageTitleText;
	private Button messageClear;
	/**
	 * Message ids as strings, added and removed by the row selection listeners in CharAdapter and
	 * read by the clear button; it is created in onCreate before any listener is set.
	 */
	ArrayList<String> selectArray = null;
	/**
	 * Scratch text for the joined id list, reset to empty at the start of every clear click.
	 */
	private String selectString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		selectArray = new ArrayList<String>();
		mLoader = new ImageLoader(this);
		ServiceUrl.getServiceURL(this);
		// Views must be looked up first, because setDrawableResource and setListener dereference
		// these fields and init binds the adapter to mDisplay.
		findViewById();
		setDrawableResource();
		setListener();
		init();
	}

	/**
	 * 设置区域字体
	 */
	private void setDrawableResource() {
		// createFromAsset throws if the font file is not in assets, so the YAYA font has to ship
		// with the app.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/YAYA.ttf");
		messageTitleText.setTypeface(fontFace);
		messageTitleText.setText("消息");
	}

	/**
	 * A new executor is made for each refresh in dialogWarn and shut down as soon as its single
	 * task is submitted.
	 */
	private ExecutorService executorService;
	/**
	 * Assigned in dialogWarn on the calling thread; the worker thread posts to it so that init
	 * runs back on that thread.
	 */
	private Handler handler;
	static final int SCROLL_ACTION = 0;
	/**
	 * Time of the last back press; it starts at 0, so the first press always lands in the toast
	 * branch.
	 */
	private long mExitTime;// 退出程序时间

	/** 读取中显示 */
	private void dialogWarn() {
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		// The handler field must be set before submit, since the worker reads it when it wakes
		// from its sleep.
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
		// shutdown only refuses new tasks; the task already submitted still runs, and the pool
		// threads end after it.
		executorService.shutdown();
	}

	/**
	 * 定时器
	 */
	Timer mTimer;

	/**
	 * 组件初始化
	 */
	private void findViewById() {

		mMenu = (Button) findViewById(R.id.message_menu);
		mDisplay = (XListView) findViewById(R.id.message_display);
		loading = (RelativeLayout) findViewById(R.id.loading);
		messageClear = (Button) findViewById(R.id.message_clear);
		messageTitleText = (TextView) findViewById(R.id.message_title_text);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is shown only if it exists; each click rebuilds the menu list and
				// adapter before showing it at the left edge of the list.
				if (popup != null) {
					menulists = MenuUtils.initMenu();
					menuAdapter = new MenuAdapter(MessageToActivity.this,
							menulists);
					menuGridView.setAdapter(menuAdapter);
					popup.showAtLocation(
							(View) findViewById(R.id.message_display),
							Gravity.LEFT, 0, 0);
				}
			}
		});
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		messageClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectString = "";
				// Nothing happens unless messages are loaded and at least one id is selected, so
				// the substring below always works on a non-empty string.
				if (mMessages.size() > 0 && selectArray.size() > 0) {
					for (int i = 0; i < selectArray.size(); i++) {
						selectString += selectArray.get(i) + ",";
					}
					// 取掉最后的逗号,第二个参数为取出的字符串长度
					String newString = selectString.substring(0,
							selectString.length() - 1);
					// For selected ids 3 and 7 the loop builds "3,7," and the trim gives "3,7",
					// which is sent as one value; dialogWarn runs whatever deleMessage returns, so
					// the list reloads either way.
					deleMessage(newString);
					dialogWarn();
				}
			}
		});
		messageClear.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				/** 执行删除列表信息主程序 */
				dellAllDialog();
				return true;
			}
		});

	}

	/**
	 * 初始化adapter
	 */
	private void init() {
		mCache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!mCache.exists()) {
			mCache.mkdirs();
		}

		// With no signed-in user info nothing is fetched, and the loading layout keeps whatever
		// visibility it had.
		if (mYaYaApplication.mYaYaUserInfoToResult != null) {
			initPopuWindows2(MenuUtils.MENU_MESSAGE, mYaYaApplication.mYaYaUserInfoToResult);
			mMessages = new ArrayList<MessageBean>();
			// The post returns its result directly, so this call waits for the server; every call
			// replaces the list and the adapter, which is how a refresh from the handler rebinds
			// the view.
			mMessages = getUserMessageAll(mYaYaApplication.mYaYaUserInfoToResult
					.getId());
			mDisplay.setAdapter(new CharAdapter(MessageToActivity.this,
					mMessages, mYaYaApplication));

			// Hidden only after the list is bound; dialogWarn made it visible before the refresh.
			loading.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private List<MessageBean> getUserMessageAll(int id) {

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("receiver.id", id);
		List<MessageBean> messages = new ArrayList<MessageBean>();

		try {
			String loginStateString = Utils.postFileFormParams(
					USER_MESSAGE_ALL, paramsMap, null);
			Log.i("yy", loginStateString);
			String ref1 = new String(loginStateString);
			// Drops a leading byte-order mark, U+FEFF, which JSONObject would otherwise reject as
			// text before the opening brace.
			if (ref1 != null && ref1.startsWith("\ufeff")) {
				ref1 = ref1.substring(1);
			}

			JSONObject resultObj = new JSONObject(ref1);
			JSONArray listJson = resultObj.getJSONArray("list");
			int len = listJson.length();
			for (int i = 0; i < len; i++) {

				MessageBean mMessageBean = new MessageBean();

				// Numeric fields arrive as strings and go through Integer.parseInt; a missing key
				// or a non-numeric value throws and leaves the loop through the catch below.
				mMessageBean.setId(Integer.parseInt(listJson.getJSONObject(i)
						.getString("id")));
				mMessageBean.setCreateTime(listJson.getJSONObject(i).getString(
						"createTime"));
				mMessageBean.setMessage(listJson.getJSONObject(i).getString(
						"message"));
				mMessageBean.setMessageType(Integer.parseInt(listJson
						.getJSONObject(i).getString("messageType")));
				mMessageBean.setStatus(Integer.parseInt(listJson
						.getJSONObject(i).getString("status")));

				JSONObject JSONInfo_Send = listJson.getJSONObject(i)
						.getJSONObject("userInfoByMSender");
				JSONObject JSONInfo_Receiver = listJson.getJSONObject(i)
						.getJSONObject("userInfoByMReceiver");

				UserInfo mUserInfo_Send = new UserInfo();
				UserInfo mUserInfo_Receiver = new UserInfo();

				mUserInfo_Send.setId(Integer.parseInt(JSONInfo_Send
						.getString("id")));
				mUserInfo_Send.setAssetNum(Integer.parseInt(JSONInfo_Send
						.getString("assetNum")));
				// Image paths are stored with SERVER_HEAD in front, so a bgPic of /img/a.jpg
				// becomes SERVER_HEAD followed by /img/a.jpg.
				mUserInfo_Send.setBgPic(SERVER_HEAD
						+ JSONInfo_Send.getString("bgPic"));
				mUserInfo_Send.setCharmNum(Integer.parseInt(JSONInfo_Send
						.getString("charmNum")));
				// Gender "M" maps to 男; any other value, lower-case m included, maps to 女.
				mUserInfo_Send.setGender(JSONInfo_Send.getString("gender")
						.equals("M") ? "男" : "女");
				mUserInfo_Send.setUserName(JSONInfo_Send
						.getString("userName"));
				mUserInfo_Send.setFansNum(Integer.parseInt(JSONInfo_Send
						.getString("fansNum")));
				mUserInfo_Send.setHeadPic(SERVER_HEAD
						+ JSONInfo_Send.getString("headPic"));
				mUserInfo_Send.setAttentionNum(Integer.parseInt(JSONInfo_Send
						.getString("attentionNum")));
				mUserInfo_Send.setSignature(JSONInfo_Send
						.getString("signature"));

				// The receiver object is read field by field in the same way as the sender.
				mUserInfo_Receiver.setId(Integer.parseInt(JSONInfo_Receiver
						.getString("id")));
				mUserInfo_Receiver.setAssetNum(Integer
						.parseInt(JSONInfo_Receiver.getString("assetNum")));
				mUserInfo_Receiver.setBgPic(SERVER_HEAD
						+ JSONInfo_Receiver.getString("bgPic"));
				mUserInfo_Receiver.setCharmNum(Integer
						.parseInt(JSONInfo_Receiver.getString("charmNum")));
				mUserInfo_Receiver.setGender(JSONInfo_Receiver.getString(
						"gender").equals("M") ? "男" : "女");
				mUserInfo_Receiver.setUserName(JSONInfo_Receiver
						.getString("userName"));
				mUserInfo_Receiver.setFansNum(Integer
						.parseInt(JSONInfo_Receiver.getString("fansNum")));
				mUserInfo_Receiver.setHeadPic(SERVER_HEAD
						+ JSONInfo_Receiver.getString("headPic"));
				mUserInfo_Receiver.setAttentionNum(Integer
						.parseInt(JSONInfo_Receiver.getString("attentionNum")));
				mUserInfo_Receiver.setSignature(JSONInfo_Receiver
						.getString("signature"));

				mMessageBean.setUserInfoReceiver(mUserInfo_Receiver);
				mMessageBean.setUserInfoSender(mUserInfo_Send);

				messages.add(mMessageBean);
			}

			// The list is also cached on the application object, but only once every row has been
			// parsed.
			mYaYaApplication.mYaYaMessageToResult = messages;
			return messages;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failure this returns the rows parsed before the error, possibly none, and leaves
		// the application cache as it was.
		return messages;
	}

	/**
	 * 删除列表
	 */
	@SuppressWarnings("unchecked")
	public boolean deleMessage(String mIdString) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// All ids go as one comma-separated string under the messageArry field.
		paramsMap.put("messageArry", mIdString);

		// Stays 0 when the post or the parse fails, so any exception gives false.
		int sendStatescode = 0;
		try {

			String loginStateString = Utils.postFileFormParams(
					ServiceUrl.MESSAGE_DELE_ARRY_URL, paramsMap, null);
			Log.i("yy", loginStateString);
			String ref = new String(loginStateString);
			JSONObject object = new JSONObject(ref);
			String sendString = object.getString("message");
			sendStatescode = object.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a reply whose code is 200 counts as success.
		return sendStatescode == 200;
	}

	/**
	 * 删除所有列表
	 */
	@SuppressWarnings("unchecked")
	public boolean deleMessageAll(int mId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Deletes by receiver id rather than by message ids, so it targets every message addressed
		// to that user.
		paramsMap.put("receiver.id", mId);

		int sendStatescode = 0;
		try {

			String loginStateString = Utils.postFileFormParams(
					ServiceUrl.MESSAGE_DELE_ALL_URL, paramsMap, null);
			Log.i("yy", loginStateString);
			String ref = new String(loginStateString);
			JSONObject object = new JSONObject(ref);
			String sendString = object.getString("message");
			sendStatescode = object.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendStatescode == 200;
	}

	private void dellAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除确认");
		builder.setMessage("是否删除所有消息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/** 执行删除列表信息主程序 */
				boolean result = mYaYaApplication.mYaYaUserInfoToResult != null
						&& deleMessageAll(mYaYaApplication.mYaYaUserInfoToResult
								.getId());
				if (result) {
					dialogWarn();
				}
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Holds the very list that init passes in, so the rows show exactly what the last fetch
	 * returned.
	 */
	private class CharAdapter extends BaseAdapter {
		private List<MessageBean> mResults;
		private Context mContext;
		private YaYaApplication mYoYoApplication;

		public CharAdapter(Context context, List<MessageBean> results,
				YaYaApplication mApplication) {
			mContext = context;
			mResults = results;
			mYoYoApplication = mApplication;
		}

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not message ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageBean result = mResults.get(position);
			final ViewHolder holder1;
			ViewHolder holder = null;

			// New rows inflate item_message and load the font once each; recycled rows reuse the
			// holder kept in the view tag.
			if (convertView == null) {
				Typeface fontFace = Typeface.createFromAsset(
						mContext.getAssets(), "fonts/YAYA.ttf");

				convertView = LayoutInflater.from(MessageToActivity.this)
						.inflate(R.layout.item_message, null);
				holder = new ViewHolder();
				convertView.setFocusable(true);
				holder.name = (TextView) convertView
						.findViewById(R.id.message_item_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.message_item_time);
				holder.name.setTypeface(fontFace);
				holder.time.setTypeface(fontFace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The time view shows the message text, not the create time.
			holder.time.setText(result.getMessage().toString());
			// item_message has no location view or selection marks: the row shows the message only.
			if (holder.location == null) {
				return convertView;
			}
			holder.location.setText(result.getId() + "");
			holder1 = holder;

			holder.seleNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					holder1.sele.setVisibility(View.VISIBLE);
					selectArray.add(result.getId() + "");
					showCustomToast(result.getId() + "~~");
				}
			});

			holder.sele.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					holder1.sele.setVisibility(View.GONE);
					selectArray.remove(result.getId() + "");
				}
			});

			return convertView;

		}

		class ViewHolder {
			TextView location;
			TextView time;
			TextView name;
			ImageView seleNo;
			ImageView sele;
		}
	};

	/**
	 * 二级
	 */
	private class GetHomeTimeLineHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler in dialogWarn, so init can touch the
			// views; any running Timer is cancelled first, so only one MyTask schedule is live at
			// a time.
			init();
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// The first tick fires at once, then one every 5000 ms (500 * 10).
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 500 * 10);

		}

	}

	/**
	 * 一级
	 */
	private class GetHomeTimeLineThread implements Runnable {

		@Override
		public void run() {
			try {
				// The reload comes two seconds after the delete call has returned, and the loading
				// layout stays visible in the meantime.
				Thread.sleep(2000);
				// obtainMessage ties the message to handler, so sendToTarget delivers it to
				// GetHomeTimeLineHandler.handleMessage.
				Message message = handler.obtainMessage();
				message.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 三级 定时任务消息处理
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SCROLL_ACTION arrives from MyTask on every timer tick; its case performs no work.
			switch (msg.what) {
			case SCROLL_ACTION:
				break;

			}
		}
	};

	private class MyTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops MyTask, so no more ticks are posted once the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 返回方法
	 */
	public void onBackPressed() {
		// Example: with the last press at 9000 ms, a press at 10000 gives 1000, which is not over
		// 2000, so the app exits; a gap of 2500 shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			// killProcess ends the whole app process right after finish, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
