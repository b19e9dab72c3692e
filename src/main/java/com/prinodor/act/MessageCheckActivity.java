/*
 * Shows the signed-in user's received messages in a list, where rows can be marked read, selected
 * and deleted on the server. onCreate binds the views and fonts, then initData schedules init and
 * setListener half a second later. init takes the messages from the application-wide cache or,
 * when that is null, loads them with getUserMessageAll, which fills the cache. Deleting everything
 * through the confirm dialog, or the selected ids through a row's swipe-revealed bar, clears the
 * cache on success and calls initData again, so the list is rebuilt from the server. selectArray
 * holds the ids chosen for deletion and is shared by the activity and its adapter.
 */
package com.prinodor.act;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.RecordDialog;
import com.prinodor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCheckActivity extends BasicActivity {
	private Button mMenu;
	private List<MessageBean> mMessages = null;
	private ListView mDisplay = null;
	private String selectString = "";
	private Button checkAll, noCheckAll, messageClear;
	private TextView messageTitleText;
	private MyAdapter adapter;
	private long mExitTime;
	/**
	 * Message ids as decimal strings; deleMessage receives them joined by commas, so ids 5 and 9
	 * become "5,9".
	 */
	ArrayList<String> selectArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups so they find the views; selectArray is created
		// here, before any adapter can use it.
		setContentView(R.layout.test_check);
		selectArray = new ArrayList<String>();
		ServiceUrl.getServiceURL(this);
		// Views are looked up before setDrawableResource and the delayed init, both of which
		// dereference them.
		findViewById();
		setDrawableResource();
		initData();
	}

	private void findViewById() {
		mMenu = (Button) findViewById(R.id.message_menu);
		mDisplay = (ListView) findViewById(R.id.listview);
		checkAll = (Button) findViewById(R.id.button1);
		noCheckAll = (Button) findViewById(R.id.button2);
		messageTitleText = (TextView) findViewById(R.id.message_title_text);
		messageClear = (Button) findViewById(R.id.message_clear);
	}
	
	private void setDrawableResource()
	{
		// Loads the bundled font from assets and applies it to the title and the two selection
		// buttons.
		Typeface yayaFont = Typeface.createFromAsset(this.getAssets(), "fonts/YAYA.ttf");// 创建字体类
		messageTitleText.setTypeface(yayaFont);
		messageTitleText.setText("消息");
		
		checkAll.setTypeface(yayaFont);
		noCheckAll.setTypeface(yayaFont);
	}
	
	private void initData() {
		// Runs init and setListener together after 500 ms on the inherited handler, so the buttons
		// have no listeners until the first run. Each deletion calls this again, which rebuilds
		// the adapter and re-registers the listeners, each set call replacing the previous one.
		yayaHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
				setListener();
			}
		}, 500);
	}

	private void setListener() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapter stays null when no user info is present, because init then creates none.
				if (adapter != null)
					adapter.checkAll();
			}
		});
		
		noCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null)
					adapter.noCheckAll();
			}
		});
		
		// 清空状态
		messageClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dellAllDialog();
			}
		});
	}
	
	/**
	 * 清空消息
	 */
	private void dellAllDialog() {
		
		final RecordDialog  myDialog = new RecordDialog(this,  "是否删除所有消息?");
		myDialog.setDialogCallback(new RecordDialog.Dialogcallback() {
			
			@Override
			public void dialogdo(String text) {
				// When the dialog calls back, the cache is dropped and the list reloaded only if a
				// user is present and the server answers code 200; the dialog is dismissed in
				// every case.
				if (mYaYaApplication.mYaYaUserInfoToResult != null
						&& deleMessageAll(mYaYaApplication.mYaYaUserInfoToResult.getId())) {
					mYaYaApplication.mYaYaMessageToResult = null;
					initData();
				}
				myDialog.dismiss();
			}
		});
		
		myDialog.show();
		
	}

	private void init() {
		// Starts from an empty list; without user info no adapter is set and the list view keeps
		// whatever it showed.
		mMessages = new ArrayList<MessageBean>();
		if (mYaYaApplication.mYaYaUserInfoToResult != null) {
			// A non-null cache is reused as is, so the adapter shares those bean objects and read
			// or check changes made through it stay in the cache.
			if (mYaYaApplication.mYaYaMessageToResult == null) {
				mMessages = getUserMessageAll(mYaYaApplication.mYaYaUserInfoToResult.getId());
			} else {
				mMessages = mYaYaApplication.mYaYaMessageToResult;
			}
			adapter = new MyAdapter(mMessages);
			mDisplay.setAdapter(adapter);
		} 
	}

	/**
	 * 查询发送给我的所有消息
	 * @param receiverId
	 * @return
	 */
	private List<MessageBean> getUserMessageAll(int receiverId) {
		String result;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The receiver id is sent as the form field receiver.id.
		paramsMap.put("receiver.id", receiverId);
		List<MessageBean> messages = new ArrayList<MessageBean>();
		try {
			result = Utils.postFileFormParams(ServiceUrl.MESSAGE_LOAD_URL, paramsMap, null);

			Log.i("yy", result);
			JSONObject resultJSONObject;
			// A leading byte-order mark is stripped, since the JSON parser would reject it.
			String utf8bom = "\uFEFF";
			String results = new String(result);
			if (results != null && results.startsWith(utf8bom)) {
				results = results.substring(1);
			}
			resultJSONObject = new JSONObject(results);
			JSONArray array = resultJSONObject.getJSONArray("list");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				MessageBean message = new MessageBean();
				// Each entry of "list" becomes a MessageBean; numeric fields arrive as strings and
				// go through Integer.parseInt, so a missing or non-numeric field throws and ends
				// the loop.
				message.setId(Integer.parseInt(array.getJSONObject(i).getString("id")));
				message.setCreateTime(array.getJSONObject(i).getString("createTime"));
				message.setMessage(array.getJSONObject(i).getString("message"));
				message.setMessageType(Integer.parseInt(array.getJSONObject(i).getString("messageType")));
				message.setStatus(Integer.parseInt(array.getJSONObject(i).getString("status")));

				JSONObject userSenderObject = array.getJSONObject(i).getJSONObject("userInfoByMSender");
				JSONObject userReceiverObject = array.getJSONObject(i).getJSONObject("userInfoByMReceiver");
				// 发送者
				UserInfo userInfoSender = new UserInfo();
				// 接收者
				UserInfo userInfoReceiver = new UserInfo();
				// ----------------------------------------------------
				userInfoSender.setId(Integer.parseInt(userSenderObject.getString("id")));
				userInfoSender.setAssetNum(Integer.parseInt(userSenderObject.getString("assetNum")));
				// Picture paths are prefixed with ServiceUrl.SERVER_HEAD; gender "M" maps to 男 and
				// any other value to 女.
				userInfoSender.setBgPic(ServiceUrl.SERVER_HEAD + userSenderObject.getString("bgPic"));
				userInfoSender.setCharmNum(Integer.parseInt(userSenderObject.getString("charmNum")));
				userInfoSender.setGender(userSenderObject.getString("gender").equals("M") ? "男" : "女");
				userInfoSender.setUserName(userSenderObject.getString("userName"));
				userInfoSender.setFansNum(Integer.parseInt(userSenderObject.getString("fansNum")));
				userInfoSender.setHeadPic(ServiceUrl.SERVER_HEAD + userSenderObject.getString("headPic"));
				userInfoSender.setAttentionNum(Integer.parseInt(userSenderObject.getString("attentionNum")));
				userInfoSender.setSignature(userSenderObject.getString("signature"));
				// ----------------------------------------------------
				// ----------------------------------------------------
				userInfoReceiver.setId(Integer.parseInt(userReceiverObject.getString("id")));
				userInfoReceiver.setAssetNum(Integer.parseInt(userReceiverObject.getString("assetNum")));
				userInfoReceiver.setBgPic(ServiceUrl.SERVER_HEAD + userReceiverObject.getString("bgPic"));
				userInfoReceiver.setCharmNum(Integer.parseInt(userReceiverObject.getString("charmNum")));
				userInfoReceiver.setGender(userReceiverObject.getString("gender").equals("M") ? "男" : "女");
				userInfoReceiver.setUserName(userReceiverObject.getString("userName"));
				userInfoReceiver.setFansNum(Integer.parseInt(userReceiverObject.getString("fansNum")));
				userInfoReceiver.setHeadPic(ServiceUrl.SERVER_HEAD + userReceiverObject.getString("headPic"));
				userInfoReceiver.setAttentionNum(Integer.parseInt(userReceiverObject.getString("attentionNum")));
				userInfoReceiver.setSignature(userReceiverObject.getString("signature"));
				// ----------------------------------------------------
				message.setUserInfoReceiver(userInfoReceiver);
				message.setUserInfoSender(userInfoSender);
				messages.add(message);
			}
			// The cache is set only after every entry has parsed.
			mYaYaApplication.mYaYaMessageToResult = messages;
			return messages;
		} catch (Exception e) {
			// On any failure the partly filled list is returned and the cache is left as it was,
			// so the next init asks the server again.
			e.printStackTrace();
		}
		return messages;
	}
	
	/**
	 * 清空所有消息
	 * 参数：接收者
	 * @param myId
	 * @return
	 */
	public boolean deleMessageAll(int myId) {
		String result;
		// code stays 0 if the request, the parsing or either key fails, so the method then returns
		// false; only a code of 200 counts as success.
		int code = 0;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("receiver.id", myId);
		 
		try {
			result = Utils.postFileFormParams(ServiceUrl.MESSAGE_DELE_ALL_URL, paramsMap, null);
			Log.i("yy", result);
			JSONObject resultJSONObject;
			String results = new String(result);
			resultJSONObject = new JSONObject(results);
			// getString throws when the reply has no message key, which also leaves code at 0.
			resultJSONObject.getString("message");
			code = resultJSONObject.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 200 == code;
	}
	
	
	/**
	 * 多条删除
	 * @param messageArry
	 * @return
	 */
	public boolean deleMessage(String messageArry) {
		String result;
		// Same reply handling as deleMessageAll; messageArry carries the comma-joined ids, and
		// only code 200 returns true.
		int code = 0;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("messageArry", messageArry);
		 
		try {
			result = Utils.postFileFormParams(ServiceUrl.MESSAGE_DELE_ARRY_URL, paramsMap, null);
			Log.i("yy", result);
			JSONObject resultJSONObject;
			String results = new String(result);
			resultJSONObject = new JSONObject(results);
			resultJSONObject.getString("message");
			code = resultJSONObject.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 200 == code;
	}

	private static final int INTERVAL = 2000;

	/**
	 * Binds the message beans to rows; the list is the caller's list itself, not a copy, so flag
	 * changes reach mMessages.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<MessageBean> list = new ArrayList<MessageBean>();

		/**
		 * Pointer position at the last ACTION_DOWN, used to measure a swipe; one pair is shared by
		 * all rows.
		 */
		private float myLastX = -1, myLastY = -1;

		public MyAdapter(List<MessageBean> mList) {
			list = mList;
		}
		
		/**
		 * Marks every bean checked and appends each id to selectArray, then redraws so the check
		 * boxes follow isCheck.
		 */
		public void checkAll() {
			for (MessageBean msg : list) {
				msg.isCheck = true;
				selectArray.add(msg.getId() + "");
			}

			this.notifyDataSetChanged();
		}

		/**
		 * Unchecks every bean and empties selectArray before redrawing.
		 */
		public void noCheckAll() {
			for (MessageBean msg : list) {
				msg.isCheck = false;
			}
			
			selectArray.clear();

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageCheckActivity.this).inflate(R.layout.item_message, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				viewHolder.message = (TextView) convertView.findViewById(R.id.message_item_time);
				viewHolder.bottomLay = (RelativeLayout) convertView.findViewById(R.id.bottom_ll);
				viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				viewHolder.biao = (ImageView) convertView.findViewById(R.id.biao);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final  MessageBean msg = list.get(position);
			
			viewHolder.message.setText(msg.getMessage());
			viewHolder.checkBox.setChecked(msg.isCheck);
			// The delete bar is hidden on every bind, so a recycled row never shows a bar opened
			// for another message.
			viewHolder.bottomLay.setVisibility(View.GONE);
			
			if (msg.getStatus() == 0) { // 查看状态
				viewHolder.biao.setVisibility(View.VISIBLE);
			} else {
				viewHolder.biao.setVisibility(View.GONE);
			}
			
			final ViewHolder holder = viewHolder;
			// Listeners are set again on each bind so they capture this position's bean, not the
			// one the recycled view showed before.
			viewHolder.rl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						
						myLastX = ev.getX(0);
						myLastY = ev.getY(0);
						
						// Only unread rows call the server on a touch down. The local status is
						// set to read too, so a later rebind keeps the marker hidden.
						if (msg.getStatus() == 0) { // 查看状态
							if (ServiceUrl.updateMessageStatus(msg.getId(), mYaYaApplication)) {
								msg.setStatus(1);
								holder.biao.setVisibility(View.GONE);
							}
						}
						
					} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
						// The offset uses the last pointer. Example: a down at x=200, y=100 and a
						// move to x=160, y=110 give -40 and 10, which pass both limits and reveal
						// the bar; a move to x=240 with the same y hides it.
						float lastX = ev.getX(ev.getPointerCount() - 1);
						float lastY = ev.getY(ev.getPointerCount() - 1);
						float lastXX = lastX - myLastX;
						float lastYY = Math.abs(lastY - myLastY);

						if (lastXX < -30.0 && lastYY < 50.0f) {
							Animation anim = AnimationUtils.loadAnimation(MessageCheckActivity.this, R.anim.move);
							holder.bottomLay.startAnimation(anim);
							holder.bottomLay.setVisibility(View.VISIBLE);
						} else if (lastXX > 30.0 && lastYY < 50.0f) {
							holder.bottomLay.setVisibility(View.GONE);
						}
					}

					// Returning true consumes the whole gesture, so move events keep arriving for
					// this row.
					return true;
				}
			});

			// 删除条: 删除这一条和勾选的消息, 再从服务器重新载入
			viewHolder.bottomLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row's id is added once, so the request covers it plus all checked
					// ids; on success the selection and cache are cleared and the list reloads
					// from the server.
					if (!selectArray.contains(msg.getId() + "")) {
						selectArray.add(msg.getId() + "");
					}
					if (deleMessage(TextUtils.join(",", selectArray))) {
						selectArray.clear();
						mYaYaApplication.mYaYaMessageToResult = null;
						initData();
					}
				}
			});

			viewHolder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msg.getMessageType();
					// Unlike the touch handler, this asks the server to mark the message read even
					// when its status is already 1.
					if (ServiceUrl.updateMessageStatus(msg.getId(), mYaYaApplication)) {
						msg.setStatus(1);
						holder.biao.setVisibility(View.GONE);
					}
				}
			});
			
			return convertView;
		}
		
		
		
	}

	/**
	 * Child views of one row, stored as the row's tag so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		CheckBox checkBox;
		TextView message;
		ImageView biao;
		RelativeLayout bottomLay;
		RelativeLayout rl;
		LinearLayout ll;

	}
	
	
}
