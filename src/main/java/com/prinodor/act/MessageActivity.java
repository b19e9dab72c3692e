/*
 * Shows the signed-in user's messages in a list, lets the user tick messages to delete them or
 * delete all of them, and reloads the list afterwards. onCreate binds the views, sets the title
 * font and the listeners, then init fetches the messages over HTTP into mMessages, which
 * CharAdapter reads directly for every row. Tapping a row toggles its check box and keeps the
 * ticked message ids in selectArray. The clear button joins those ids into a comma list for
 * deletion, and a long press asks to delete everything. After either deletion, dialogWarn waits
 * two seconds on a worker thread, then the handler runs init again on the main thread and restarts
 * a five-second timer.
 */
package com.prinodor.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.MenuAdapter;
import com.prinodor.menu.MenuUtils;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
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

public class MessageActivity extends BasicActivity {

	private RelativeLayout loading;

	private ListView mDisplay;
	private TextView messageTitleText;
	private Button mMenu;
	private ImageLoader mLoader;
	private ExecutorService executorService;
	private Handler handler;
	private Button messageClear;

	// 已选中的消息ID
	ArrayList<String> selectArray;
	/**
	 * Rebuilt from an empty string on every press of the clear button, so ids from an earlier
	 * press never carry over.
	 */
	private String selectString = "";
	/**
	 * Replaced by a new list on every init; the adapter, the row click listener and the clear
	 * button all index into whichever list is current.
	 */
	private List<MessageBean> mMessages;

	// 服务器地址
	private static final String SERVER_HEAD = ServiceUrl.SERVER_HEAD;
	private static final String USER_MESSAGE_ALL = SERVER_HEAD
			+ "/message/loadMessage";

	// 获取图片的目录
	File mCache;

	// 用来计算返回键的点击间隔时间
	private long mExitTime;

	/**
	 * The call order matters: findViewById must run before setDrawableResource and setListener,
	 * which use the bound views, and init needs the list view and loading view already bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message);

		selectArray = new ArrayList<String>();
		mLoader = new ImageLoader(this);

		ServiceUrl.getServiceURL(this);

		findViewById();
		setDrawableResource();
		setListener();
		init();

	}

	private void setDrawableResource() {
		// 加载字体库
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/YAYA.ttf");
		// 设置字体
		messageTitleText.setTypeface(fontFace);

		messageTitleText.setText("消息");
	}

	/**
	 * Shows the loading view, then schedules a reload. The handler is assigned before the task is
	 * submitted because the worker reads the handler field after its sleep. shutdown lets the one
	 * submitted task finish but accepts no new work, so a new pool is made on each call.
	 */
	private void dialogWarn() {

		loading.setVisibility(RelativeLayout.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
		executorService.shutdown();
	}

	private void findViewById() {
		mMenu = (Button) findViewById(R.id.message_menu);
		mDisplay = (ListView) findViewById(R.id.message_display);
		loading = (RelativeLayout) findViewById(R.id.loading);
		messageClear = (Button) findViewById(R.id.message_clear);

		messageTitleText = (TextView) findViewById(R.id.message_title_text);
	}

	private void setListener() {
		// menu按钮
		// 设置button监听
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The menu adapter is rebuilt before each show; when popup is null the press does
				// nothing.
				if (popup != null) {
					menulists = com.prinodor.menu.MenuUtils
							.initMenu();
					menuAdapter = new MenuAdapter(MessageActivity.this,
							menulists);
					menuGridView.setAdapter(menuAdapter);
					popup.showAtLocation(
							(View) findViewById(R.id.message_display), Gravity.LEFT,
							0, 0);
				}

			}
		});

		// 设置listView监听
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				/**
				 * 获取ViewHolder
				 */
				CharAdapter.ViewHolder holder = (CharAdapter.ViewHolder) view
						.getTag();
				// The holder comes from the row's tag, which getView sets. Toggling first and then
				// reading the state decides whether the id is added or removed.
				holder.cb.toggle();
				if (holder.cb.isChecked()) {
					selectArray.add("" + mMessages.get(position).getId());
				} else {
					// ArrayList.remove(Object) matches by equals, so the string built here removes
					// the same id string that was added, for example "12".
					selectArray.remove("" + mMessages.get(position).getId());
				}

			}
		});

		// 清楚button设置监听
		messageClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				selectString = "";
				// 删除指定消息
				if (mMessages.size() > 0 && selectArray.size() > 0) {

					// Joins the ids with a trailing comma and then drops the last character. For
					// example, ids "3" and "7" give "3,7," and then "3,7". The size check above
					// guarantees at least one id, so the substring never gets a negative end.
					for (int i = 0; i < selectArray.size(); i++) {
						selectString = selectString + selectArray.get(i) + ",";
					}
					selectString = selectString.substring(0, selectString
							.length() - 1);

					deleMessage(selectString);

					dialogWarn();

				}
			}
		});

		messageClear.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dellAllDialog();
				// Returning true consumes the long press, so the short-click handler does not also
				// delete the ticked messages.
				return true;
			}
		});
	}

	/**
	 * Can run more than once: from onCreate and again from GetHomeTimeLineHandler after a
	 * deletion. Each run refetches the messages and sets a fresh adapter. With no signed-in user,
	 * the list stays empty and the menu popup is not initialised.
	 */
	private void init() {

		mCache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (mYaYaApplication.mYaYaUserInfoToResult != null)
			initPopuWindows2(MenuUtils.MENU_MESSAGE, mYaYaApplication.mYaYaUserInfoToResult);

		// mkdirs also creates any missing parent directories; the directory is made only when it
		// is absent.
		if (!mCache.exists()) {
			mCache.mkdirs();
		}

		mMessages = new ArrayList<MessageBean>();
		if (mYaYaApplication.mYaYaUserInfoToResult != null)
			mMessages = getUserMessageAll(mYaYaApplication.mYaYaUserInfoToResult
					.getId());
		mDisplay.setAdapter(new CharAdapter());
		loading.setVisibility(View.GONE);
	}

	/**
	 * 获取消息
	 */
	private List<MessageBean> getUserMessageAll(int userId) {

		// Posts the user id under the key "receiver.id" and expects a JSON object with a "list"
		// array. Each element is turned into a MessageBean with sender and receiver UserInfo.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("receiver.id", userId);
		List<MessageBean> messages = new ArrayList<MessageBean>();
		try {
			String resulte = Utils.postFileFormParams(USER_MESSAGE_ALL,
					paramsMap, null);
			Log.i("yy", resulte);
			// 返回报文处理
			String text = new String(resulte);
			// Strips a leading byte-order mark, which JSONObject would otherwise reject as the
			// start of the text.
			if (text != null && text.startsWith("\ufeff")) {
				text = text.substring(1);
			}
			// 创建一个JSONObject对象，分别调用该对象中的方法来解析
			JSONObject jsonobject = new JSONObject(text);
			// 返回 JSONArray： names 值的 items 的 JSONArray 或 null。
			JSONArray jsonArray = jsonobject.getJSONArray("list");
			int length = jsonArray.length();
			// 遍历JSONArray
			for (int i = 0; i < length; i++) {

				// 保存信息的类
				MessageBean message = new MessageBean();
				// Numeric fields are read as strings and parsed, so a non-numeric value throws
				// NumberFormatException. The catch below then returns only the messages added
				// before that element.
				message.setId(Integer.parseInt(jsonArray.getJSONObject(i)
						.getString("id")));
				message.setCreateTime(jsonArray.getJSONObject(i).getString(
						"createTime"));
				message.setMessage(jsonArray.getJSONObject(i).getString(
						"message"));
				message.setMessageType(Integer.parseInt(jsonArray
						.getJSONObject(i).getString("messageType")));
				message.setStatus(Integer.parseInt(jsonArray
						.getJSONObject(i).getString("status")));

				JSONObject sender = jsonArray.getJSONObject(i).getJSONObject(
						"userInfoByMSender");
				JSONObject receiver = jsonArray.getJSONObject(i).getJSONObject(
						"userInfoByMReceiver");
				UserInfo userInfo1 = new UserInfo();
				UserInfo userInfo2 = new UserInfo();
				// UserInfo sender
				userInfo1.setId(Integer.parseInt(sender.getString("id")));
				userInfo1
						.setAssetNum(Integer.parseInt(sender
								.getString("assetNum")));
				// Picture paths from the server are relative, so the server prefix is prepended to
				// make full URLs for the image loader.
				userInfo1.setBgPic(SERVER_HEAD
						+ sender.getString("bgPic"));
				userInfo1.setCharmNum(Integer.parseInt(sender
						.getString("charmNum")));
				// Any gender value other than "M", including an empty one, is shown as 女.
				userInfo1.setGender(sender.getString("gender").equals("M") ? "男"
						: "女");
				userInfo1.setUserName(sender.getString("userName"));
				userInfo1.setFansNum(Integer.parseInt(sender
						.getString("fansNum")));
				userInfo1.setHeadPic(SERVER_HEAD
						+ sender.getString("headPic"));
				userInfo1.setAttentionNum(Integer.parseInt(sender
						.getString("attentionNum")));
				userInfo1.setSignature(sender.getString("signature"));

				// UserInfo receiver
				userInfo2.setId(Integer.parseInt(receiver.getString("id")));
				userInfo2.setAssetNum(Integer.parseInt(receiver
						.getString("assetNum")));
				userInfo2.setBgPic(SERVER_HEAD
						+ receiver.getString("bgPic"));
				userInfo2.setCharmNum(Integer.parseInt(receiver
						.getString("charmNum")));
				userInfo2.setGender(receiver.getString("gender").equals("M") ? "男"
						: "女");
				userInfo2.setUserName(receiver.getString("userName"));
				userInfo2.setFansNum(Integer.parseInt(receiver
						.getString("fansNum")));
				userInfo2.setHeadPic(SERVER_HEAD
						+ receiver.getString("headPic"));
				userInfo2.setAttentionNum(Integer.parseInt(receiver
						.getString("attentionNum")));
				userInfo2.setSignature(receiver.getString("signature"));

				message.setUserInfoReceiver(userInfo2);
				message.setUserInfoSender(userInfo1);

				// 添加消息
				messages.add(message);

			}
			// 全局缓存消息
			mYaYaApplication.mYaYaMessageToResult = messages;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

	public boolean deleMessage(String selectString) {
		// Starting at 0 means a network or parsing failure returns false, because only a response
		// code of exactly 200 returns true.
		int result = 0;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Expects ids as a comma-separated string such as "3,7", built by the clear button's
		// handler.
		paramsMap.put("messageArry", selectString);
		try {
			String resulte = Utils.postFileFormParams(
					ServiceUrl.MESSAGE_DELE_ARRY_URL, paramsMap, null);
			Log.i("yy", resulte);
			// 返回报文处理
			String text = new String(resulte);
			// 创建一个JSONObject对象，分别调用该对象中的方法来解析
			JSONObject jsonobject = new JSONObject(text);
			jsonobject.getString("message");
			result = jsonobject.getInt("code");

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == 200) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes every message whose receiver is the given user id. Like deleMessage, it returns true
	 * only when the response code is 200, and false on any exception.
	 */
	public boolean deleMessageAll(int selectId) {
		int result = 0;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("receiver.id", selectId);
		try {
			String resulte = Utils.postFileFormParams(
					ServiceUrl.MESSAGE_DELE_ALL_URL, paramsMap, null);
			Log.i("yy", resulte);
			// 返回报文处理
			String text = new String(resulte);
			// 创建一个JSONObject对象，分别调用该对象中的方法来解析
			JSONObject jsonobject = new JSONObject(text);
			jsonobject.getString("message");
			result = jsonobject.getInt("code");

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == 200) {
			return true;
		}
		return false;
	}

	private void dellAllDialog() {
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除确认");
		builder.setMessage("是否删除所有消息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The user check comes first, so deleMessageAll is not called without a signed-in
				// user. A reload is scheduled only when the server reports success.
				if (mYaYaApplication.mYaYaUserInfoToResult != null
						&& deleMessageAll(mYaYaApplication.mYaYaUserInfoToResult
								.getId())) {
					dialogWarn();
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task so the timer thread does not keep sending messages after the
		// activity is gone.
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With INTERVAL at 2000 ms, a first press shows the hint and records the time. For
		// example, a press at 10000 and a second press at 11500 differ by 1500, which is not over
		// 2000, so the app exits. The first press ever always shows the hint, because mExitTime
		// starts at 0.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT)
					.show();

			mExitTime = System.currentTimeMillis();

		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			// Ends the whole process, not only this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 消息列表的适配器
	 */
	private class CharAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {

			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Uses the position as the id; the message id from MessageBean is not used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the views cached in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this)
						.inflate(R.layout.item_message, null);

				holder = new ViewHolder();

				holder.avatar = (ImageView) convertView
						.findViewById(R.id.message_item_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.message_item_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.message_item_time);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			final MessageBean result = mMessages.get(position);

			holder.cb.setSelected(true);
			mLoader.DisplayImage(result.getUserInfoSender().getHeadPic(),
					holder.avatar);
			holder.name.setText(result.getUserInfoSender().getUserName());
			holder.time.setText(result.getMessage().toString());
			// This layout has no location view, so that line is skipped.
			if (holder.location != null) {
				holder.location.setText(result.getId() + "");
			}

			// A new listener is set on every bind, so a recycled row always opens the sender of
			// the message it currently shows.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (result.getUserInfoSender() != null) {

						// Stores the sender in the application object for UserActivity to read,
						// and passes the extra "vist" set to 1.
						mYaYaApplication.mYaYaVistInfoToResult = result
								.getUserInfoSender();

						// 跳转Acitivity
						Intent intent = new Intent();
						intent.setClass(MessageActivity.this,
								UserActivity.class);
						intent.putExtra("vist", 1);
						startActivity(intent);

					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView name;
			TextView time;
			CheckBox cb;
			TextView location;
		}

	}

	private class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread's looper, since the handler is created in dialogWarn from a
			// click listener. This lets init update the views.
			init();

			// Cancels any earlier timer first, so repeated deletions leave only one timer running.
			// The first tick is immediate, then one every 5000 ms.
			if (mTimer != null)
				mTimer.cancel();
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);

		}
	}

	private class GetHomeTimeLineThread implements Runnable {
		public void run() {
			try {
				// Waits two seconds before posting the reload.
				Thread.sleep(2000);
				Message msg = handler.obtainMessage();
				msg.sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 定时更新参数
	 */
	Timer mTimer;
	static final int SCROLL_ACTION = 0;
	private static final int INTERVAL = 1000 * 2;

	/**
	 * Receives the timer's SCROLL_ACTION messages on the main thread. The switch has only a
	 * default branch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}
		};
	};

	private class MyTask extends TimerTask {
		public void run() {
			// TimerTask runs on the timer's own thread, so it only posts a message to mHandler and
			// does not touch the views.
			mHandler.sendEmptyMessage(SCROLL_ACTION);

		}
	}

}
