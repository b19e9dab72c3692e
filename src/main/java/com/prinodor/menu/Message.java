/*
 * Builds the message inbox page and reloads it from the server. The constructor inflates the
 * layout, binds views and listeners, then calls dialogWarn: a pool thread sleeps 2 s and posts to
 * a Handler, and that Handler runs init. init POSTs the current user's id, parses the JSON reply
 * into MessageBean objects and fills the ListView through CharAdapter. Tapping rows records their
 * ids in selectArray; the clear button sends those ids for deletion and reloads, and a long press
 * offers to delete every message. The host shows the page through getView and wires the menu
 * button through setOnOpenListener.
 */
package com.prinodor.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.ui.FlipperLayout;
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

public class Message {
	private static final String SERVER_HEAD = ServiceUrl.SERVER_HEAD;
	/**
	 * Endpoint that returns every message for one receiver id; it is built from the same
	 * SERVER_HEAD that prefixes image paths.
	 */
	private static final String USER_MESSAGE_ALL = SERVER_HEAD + "/message/loadMessage";

	private ListView mDisplay;
	private Button mMenu;
	private Context mContext;
	private ImageLoader mLoader;
	private YaYaApplication mYoYoApplication;
	private TextView messageTitleText;
	private RelativeLayout loading;
	/**
	 * Rows read by CharAdapter and indexed by list position in the item click handler, so both
	 * must see the same list; init replaces it on each load.
	 */
	private List<MessageBean> mMessages;

	private ExecutorService executorService;
	private Handler handler;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private Button messageClear;
	/**
	 * Ids of checked rows as decimal strings; a check adds one entry and an uncheck removes one.
	 */
	ArrayList<String> selectArray;
	private String selectString = "";

	private View mMessage;
	Timer mTimer;
	static final int SCROLL_ACTION = 0;
	/**
	 * Receives the SCROLL_ACTION ticks that MyTask sends from the Timer thread and handles them on
	 * the thread this Handler was built on.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				// Builds the events of a simulated swipe; they are not dispatched
				long time = SystemClock.uptimeMillis();
				MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				time = SystemClock.uptimeMillis();
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 300.f, 238.00003f, 0);
				break;

			default:
				break;
			}
		}

	};
	File mCache;

	/**
	 * findViewById must run before setDrawableResource and setListener, which use the bound views;
	 * dialogWarn comes last and starts the first load.
	 */
	public Message(Context context, YaYaApplication yoYoApplication) {
		mContext = context;
		mYoYoApplication = yoYoApplication;
		mMessage = LayoutInflater.from(context).inflate(R.layout.message, null);
		selectArray = new ArrayList<String>();

		mLoader = new ImageLoader(mContext);
		ServiceUrl.getServiceURL(mContext);
		findViewById();
		setDrawableResource();
		setListener();
		dialogWarn();

	}

	private void setDrawableResource() {
		Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf");
		messageTitleText.setTypeface(face);
		messageTitleText.setText("消息");

	}

	/**
	 * Each call shows the loading overlay and builds a fresh 4-thread pool and handler; the clear
	 * button and the delete-all dialog call it again to reload.
	 */
	private void dialogWarn() {
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		// handler is assigned before the thread is submitted because GetHomeTimeLineThread reads
		// it after its sleep.
		handler = new Message.GetHomeTimeLineHandler();
		executorService.submit(new Message.GetHomeTimeLineThread());
	}

	private void findViewById() {
		mMenu = (Button) mMessage.findViewById(R.id.message_menu);
		mDisplay = (ListView) mMessage.findViewById(R.id.message_display);
		loading = (RelativeLayout) mMessage.findViewById(R.id.loading);
		messageClear = (Button) mMessage.findViewById(R.id.message_clear);
		messageTitleText = (TextView) mMessage.findViewById(R.id.message_title_text);
	}

	private void setListener() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});

		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap checks or unchecks the row; the clear button deletes the checked messages.
				CharAdapter.ViewHolder hodler = (CharAdapter.ViewHolder) view.getTag();
				hodler.cb.toggle();
				if (hodler.cb.isChecked()) {
					// Prefixing with "" makes a String, so the remove below resolves to
					// remove(Object) and drops the first equal entry, not an index.
					selectArray.add("" + mMessages.get(position).getId());
				} else {
					selectArray.remove("" + mMessages.get(position).getId());
				}

			}
		});

		messageClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectString = "";
				if (mMessages != null && mMessages.size() > 0 && selectArray.size() > 0) {
					// Joins the ids with a trailing comma, which the substring then cuts off; for
					// checked ids 3 and 7 the loop builds "3,7," and "3,7" is sent.
					for (int i = 0; i < selectArray.size(); i++) {
						selectString = selectString + selectArray.get(i) + ",";
					}
					deleMessage(selectString.substring(0, selectString.length() - 1));
					// The list reloads whatever deleMessage returned.
					dialogWarn();
				}

			}
		});

		messageClear.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				dellAllDialog();

				return false;
			}
		});
	}

	private void init() {
		// Creates a "cache" folder under external storage if it is missing.
		mCache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!mCache.exists()) {
			mCache.mkdirs();
		}
		mMessages = new ArrayList<MessageBean>();
		// The fetch runs inside this call on the handler's thread; on any failure it returns the
		// rows parsed so far, possibly none, so the adapter can still be built.
		mMessages = getUserMessageAll(mYoYoApplication.mYaYaUserInfoToResult.getId());

		// A new adapter each load makes the ListView read the replaced mMessages; the overlay is
		// hidden only after that.
		mDisplay.setAdapter(new CharAdapter());
		loading.setVisibility(View.GONE);

	}

	public View getView() {
		return mMessage;
	}

	/**
	 * Does the load once the delay ends and then starts a 5 s ticker. Each reload cancels the
	 * earlier Timer before it starts its own.
	 */
	private class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {

			init();

			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			// Starts with no delay and repeats every 5000 ms.
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);
		}
	}

	// Waits before the first load, then hands over to the handler
	private class GetHomeTimeLineThread implements Runnable {
		@Override
		public void run() {
			try {
				// If the sleep is interrupted, the catch prints the trace and no message is sent,
				// so no load happens.
				Thread.sleep(2000);
				android.os.Message msg = handler.obtainMessage();
				// Delivers the empty message to GetHomeTimeLineHandler on the thread that created
				// it.
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// 页面所在的 Activity 结束后, 计时器停下
			if (((Activity) mContext).isFinishing()) {
				// Cancelling stops later runs, but this tick still sends its message.
				mTimer.cancel();
			}
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}

	/**
	 * POSTs receiver.id and expects an object with a "list" array. Each numeric field arrives as a
	 * string and goes through Integer.parseInt. A missing key or a non-numeric value throws, and
	 * the catch stops parsing, so the returned list keeps only the earlier entries.
	 */
	private List<MessageBean> getUserMessageAll(int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("receiver.id", id);
		List<MessageBean> lists = new ArrayList<MessageBean>();
		try {
			String result = Utils.postFileFormParams(USER_MESSAGE_ALL, params, null);
			Log.i("yy", result);
			String json = new String(result);
			// Drops a leading byte order mark, which JSONObject would not accept as the start of
			// JSON.
			if (json != null && json.startsWith("\uFEFF")) {
				json = json.substring(1);
			}
			JSONObject jsonStr = new JSONObject(json);
			JSONArray array = jsonStr.getJSONArray("list");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				MessageBean messageBean = new MessageBean();
				messageBean.setId(Integer.parseInt(array.getJSONObject(i).getString("id")));
				messageBean.setCreateTime(array.getJSONObject(i).getString("createTime"));
				messageBean.setMessage(array.getJSONObject(i).getString("message"));
				messageBean.setMessageType(Integer.parseInt(array.getJSONObject(i).getString("messageType")));
				messageBean.setStatus(Integer.parseInt(array.getJSONObject(i).getString("status")));

				JSONObject jsonUserSender = array.getJSONObject(i).getJSONObject("userInfoByMSender");
				JSONObject jsonUserReceiver = array.getJSONObject(i).getJSONObject("userInfoByMReceiver");

				UserInfo userReceiver = new UserInfo();
				UserInfo userSender = new UserInfo();
				userSender.setId(Integer.parseInt(jsonUserSender.getString("id")));
				userSender.setAssetNum(Integer.parseInt(jsonUserSender.getString("assetNum")));
				// Picture paths come back relative and are made absolute with SERVER_HEAD, so the
				// adapter can load them as they are.
				userSender.setBgPic(SERVER_HEAD + jsonUserSender.getString("bgPic"));
				userSender.setCharmNum(Integer.parseInt(jsonUserSender.getString("charmNum")));
				// "M" maps to 男; any other value, including an empty one, maps to 女.
				userSender.setGender((jsonUserSender.getString("gender")).equals("M") ? "男" : "女");
				userSender.setUserName(jsonUserSender.getString("userName"));

				userSender.setFansNum(Integer.parseInt(jsonUserSender.getString("fansNum")));
				userSender.setHeadPic(SERVER_HEAD + jsonUserSender.getString("headPic"));
				userSender.setAttentionNum(Integer.parseInt(jsonUserSender.getString("attentionNum")));
				userSender.setSignature(jsonUserSender.getString("signature"));

				userReceiver.setId(Integer.parseInt(jsonUserReceiver.getString("id")));
				userReceiver.setAssetNum(Integer.parseInt(jsonUserReceiver.getString("assetNum")));
				userReceiver.setBgPic(SERVER_HEAD + jsonUserReceiver.getString("bgPic"));
				userReceiver.setCharmNum(Integer.parseInt(jsonUserReceiver.getString("charmNum")));
				userReceiver.setGender((jsonUserReceiver.getString("gender")).equals("M") ? "男" : "女");
				userReceiver.setUserName(jsonUserReceiver.getString("userName"));

				userReceiver.setFansNum(Integer.parseInt(jsonUserReceiver.getString("fansNum")));
				userReceiver.setHeadPic(SERVER_HEAD + jsonUserReceiver.getString("headPic"));
				userReceiver.setAttentionNum(Integer.parseInt(jsonUserReceiver.getString("attentionNum")));
				userReceiver.setSignature(jsonUserReceiver.getString("signature"));

				messageBean.setUserInfoReceiver(userReceiver);
				messageBean.setUserInfoSender(userSender);

				lists.add(messageBean);
			}
			// Published to the application only after the whole array parsed; an exception leaves
			// the earlier value there.
			mYoYoApplication.mYaYaMessageToResult = lists;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return lists;

	}

	/**
	 * Rows show the sender's avatar, name and message text, from mMessages.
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
			// The row position doubles as the id, not the message id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates and tags a holder only for new rows; recycled rows reuse the holder kept in
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.message_item_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.message_item_name);
				holder.time = (TextView) convertView.findViewById(R.id.message_item_time);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MessageBean result = mMessages.get(position);

			// The sender's headPic already carries SERVER_HEAD from parsing.
			mLoader.DisplayImage(result.getUserInfoSender().getHeadPic(), holder.avatar);

			holder.name.setText(result.getUserInfoSender().getUserName());
			holder.time.setText((result.getMessage()).toString());
			if (holder.location != null) {
				holder.location.setText(result.getId() + "");
			}
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView location;
			TextView time;
			ImageView avatar;
			ImageView sele;
			ImageView seleNo;
			CheckBox cb;
		}

	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	/**
	 * POSTs the comma-joined ids as messageArry. It returns true only when the reply's "code" is
	 * 200; a failed request, unparsable JSON or a missing "message" or "code" key leaves code at
	 * 0, so it returns false.
	 */
	public boolean deleMessage(String arry) {
		Map<String, Object> params = new HashMap<String, Object>();
		int code = 0;
		params.put("messageArry", arry);
		try {
			String result = Utils.postFileFormParams(ServiceUrl.MESSAGE_DELE_ARRY_URL, params, null);
			Log.i("yy", result);
			String json = new String(result);
			JSONObject jsonStr = new JSONObject(json);
			String message = jsonStr.getString("message");
			code = jsonStr.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();

		}
		if (code == 200) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Same reply handling as deleMessage, but sends only the receiver id, so all of that user's
	 * messages are targeted.
	 */
	public boolean deleMessageAll(int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		int code = 0;
		params.put("receiver.id", id);
		try {
			String result = Utils.postFileFormParams(ServiceUrl.MESSAGE_DELE_ALL_URL, params, null);
			Log.i("yy", result);
			String json = new String(result);
			JSONObject jsonStr = new JSONObject(json);
			String message = jsonStr.getString("message");
			code = jsonStr.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (code == 200) {
			return true;
		} else {
			return false;
		}

	}

	private void dellAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("删除确认");
		builder.setMessage("是否删除所有消息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Reloads only when the server reported code 200; the dialog is closed either way.
				if (deleMessageAll(mYoYoApplication.mYaYaUserInfoToResult.getId())) {
					dialogWarn();
				}

				dialog.dismiss();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel just closes the dialog and sends nothing.
				dialog.cancel();
			}
		});

		builder.create().show();
	}
}
