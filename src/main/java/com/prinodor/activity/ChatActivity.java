/*
 * Runs a one-to-one chat screen: it loads the history with one friend from the server, shows it
 * through ChatAdapter, and adds rows as text, voice, photo or location messages are sent or text
 * arrives. Every row lives in the application-wide list mYaYaApplication.mYaYaChatToResults. Each
 * path adds to that list, and the adapter reads it directly, so every change is followed by
 * notifyDataSetChanged. Incoming text arrives as a broadcast, is reposted to loginXmppHandler and
 * is parsed by messageToChatResult; outgoing messages go through NioService.sendMessage. Voice
 * recording is driven by the record button's touch listener, a sampling thread and two handlers,
 * which share mRecord_State, mRecord_Time and mRecord_Volume. onCreate must bind the views before
 * init and setListener use them.
 */
package com.prinodor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.model.ChatRecord;
import com.prinodor.model.ChatResult;
import com.prinodor.model.FensBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.NioService;
import com.prinodor.service.ServiceUrl;
import com.prinodor.socket.model.CharMessage;
import com.prinodor.socket.model.CharType;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.ui.EmoteInputView;
import com.prinodor.ui.EmoticonsEditText;
import com.prinodor.utils.PhotoTools;
import com.prinodor.utils.RecordUtil;
import com.prinodor.utils.TextUtil;
import com.prinodor.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话Activity
 */
public class ChatActivity extends BasicActivity {

	
	private LinearLayout mParent;
	
	private Button mBack;
	private TextView mTitle; 
	
	private ListView mDisplay;
	
	private Button mFace;
	private EmoticonsEditText mContent;
	private Button mSend;
	
	private static int count = 1;
	private ImageView burnToggle;
	/**
	 * When true, a sent text still goes to the friend but is not added to the local list. init
	 * sets it to false, and the burn icon toggles it.
	 */
	private Boolean burnAfterReading;
	EditText mEEtViewImage;
	
	/** 表情显示处 **/
	protected EmoteInputView mInputView;
	
	/**
	 * Holds the path returned by PhotoTools.takePicture for the camera option. onActivityResult
	 * reads it as the image file to upload for any request code other than 0.
	 */
	protected String mCameraImagePath;
	
	private List<ChatRecord> mChatRecords;
	
	private GridView gridDownMenu;
	private Button downMenuAdd;
	/**
	 * True while the bottom grid menu is meant to be shown. The add button flips it, and the
	 * location option resets it when it hides the menu.
	 */
	private Boolean isDownMenuAdd = false;
	private GridView gridTopMenu;
	
	private Button mKeyboard;
	
	/** 录音的三种状态 **/
	private static final int RECORD_NO = 0;
	
	private static final int RECORD_ING = 1;
	
	private static final int RECORD_ED = 2;
	
	/**
	 * A press of the record button moves RECORD_NO to RECORD_ING. Lifting the finger or reaching
	 * the 60 s limit moves RECORD_ING to RECORD_ED. Only a too-short recording goes back to
	 * RECORD_NO, so after a sent recording the state stays RECORD_ED until the next press starts
	 * another.
	 */
	private int mRecord_State = RECORD_NO;// 录音的状态
	
	/**
	 * Seconds as a float, raised by 0.2 on each 200 ms tick of the sampling thread, so 15 ticks
	 * give about 3.0. The row click listener also overwrites it with a record's voice length
	 * before playback, and the adapter's type 3 rows read it.
	 */
	private float mRecord_Time;// 记录当前录音时长

	/**
	 * Latest amplitude from RecordUtil.getAmplitude, written by the sampling thread and turned
	 * into the bubble height by mRecordHandler message 1. It is reset to 0 whenever the recorder
	 * stops.
	 */
	private double mRecord_Volume;// 麦克风获取的音量值

	/**
	 * Pixel size of one volume step, converted from 4.5 dp in init. At density 2.0 that is 9 px;
	 * at density 1.5 the int cast truncates 6.75 to 6 px.
	 */
	private int mMIN_Volume;// 最小音量
	
	/**
	 * Pixel height for the loudest band, converted from 65 dp in init, e.g. 130 px at density 2.0.
	 * That is taller than thirteen steps of 4.5 dp, which come to 58.5 dp.
	 */
	private int mMAX_Volume;// 最大音量
	
	private Button mRecord;
	
	private RelativeLayout mRecordLayout;
	
	private ImageView mRecord_volume;
	
	private ImageView mRecord_Light_1;
	
	private ImageView mRecord_Light_2;
	
	private ImageView mRecord_Light_3;
	
	private Animation mRecord_Light_1_Animation;
	
	private Animation mRecord_Light_2_Animation;
	
	private Animation mRecord_Light_3_Animation;
	
	private TextView mRecord_Time_TextView;
	
	private ProgressBar mRecord_ProgressBar;
	
	/**
	 * The sampling thread asks mRecordHandler to stop once mRecord_Time reaches 60. On release, a
	 * recording of 2 s or less is dropped with a toast, and nothing is uploaded or sent.
	 */
	private static final int MAX_TIME = 60;    //最长录制时间，单位秒
    private static final int MIN_TIME = 2;        //最短录制时间，单位秒
    
    /**
     * Each recording is written to a new file named PATH plus a random UUID plus ".mp3", created
     * on the press that starts it.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YaYa/Record/";    //录音的存储路径
    /**
     * Address returned by upVideo. It becomes both the text of the local voice row and the message
     * sent to the friend, and it is empty if the recording file could not be opened.
     */
    private String newRecordPath;// 录音上传后的地址
    /**
     * Holds the local file path while recording and uploading. The VOICE branch of
     * loginXmppHandler overwrites it with ServiceUrl.SERVER_HEAD plus the received text.
     */
    private String mRecordPath;// 录音文件路径
    
	/**
	 * A new RecordUtil is made for each press that starts a recording, bound to that recording's
	 * path.
	 */
	private RecordUtil mRecordUtil;
	
	private Button mChatClear;
	
	/** 处理收到的聊天消息 **/
	Handler loginXmppHandler = new Handler() {
		// Reads the type and text from the message bundle; the receiver in this class only posts
		// CHAR messages. A CHAR result reaches the list only when its sender equals mChatFriendID,
		// and showing it also empties the input box.
		public void handleMessage(android.os.Message msg) {
			String myMessageType = msg.getData().getString("myCharType");
			String myMessages = msg.getData().getString("myCharContent");
			// Default row for a type that is neither CHAR nor VOICE. Its sender then decides, in
			// the check below, whether anything is added.
			ChatRecord result = new ChatRecord();

			/** 服务器发送的文字信息 **/
			if (myMessageType.equalsIgnoreCase(CharType.CHAR)) {

				// Parsed as the friend's text row with char type 1. A parse failure leaves fields
				// unset instead of throwing here.
				result = messageToChatResult(myMessages);

			/** 服务器发送的语音信息 **/
			} else if (myMessageType.equalsIgnoreCase(CharType.VOICE)) {

				mRecordPath = ServiceUrl.SERVER_HEAD + myMessages;
				/** 隐藏语音VIEW **/
				mRecordLayout.setVisibility(View.GONE);
				// This voice row gets only a time and char type 3. The received address is kept in
				// mRecordPath, not in the row.
				result.setCreateTime(Utils.getTime(ChatActivity.this));
				result.setCharType(3);
				mYaYaApplication.mYaYaChatToResults.add(result);

				/** 刷新数据 **/
				mAdapter.notifyDataSetChanged();
				/** 使屏幕一直处于最后一条界面 **/
				mDisplay.setSelection(mYaYaApplication.mYaYaChatToResults.size());
			}
			// getCharSender comes from the JSON "sender" field; a row without a sender (the VOICE
			// branch's own row) is not added twice.
			if (result.getCharSender() == mChatFriendID) {
				mYaYaApplication.mYaYaChatToResults.add(result);

				/** 刷新数据 **/
				mAdapter.notifyDataSetChanged();
				/** 使屏幕一直处于最后一条界面 **/
				mDisplay.setSelection(mYaYaApplication.mYaYaChatToResults.size());
				mContent.setText("");
			}
			
		};
	};
	
	
	/**
	 * Location client created in onCreate. locatingMessage starts and stops it, and logMsg stops
	 * it after the first address.
	 */
	private LocationClient mLocClient;
	/**
	 * True between mLocClient.start() and the next stop, so locatingMessage knows whether a tap
	 * should start or stop locating.
	 */
	private boolean mIsStart;

	private ChatAdapter mAdapter;
	
	/** 好友ID **/
	private int mChatFriendID;
	/**
	 * The friend's avatar path and name come from the intent extras "avatar" and "name". The
	 * adapter uses them for every friend row instead of values stored in the record.
	 */
	private String mAvatar;
	private String mName;
	
	/**
	 * Loads avatars into row image views from ServiceUrl.SERVER_HEAD plus the stored picture path.
	 */
	private ImageLoader mLoader;
	
	/** 录音结束及音量、时间显示 **/
	Handler mRecordHandler = new Handler() {
		// Message 0 ends a recording that hit the time limit, and message 1 redraws progress,
		// seconds and the volume bubble from the shared fields. Both are posted by the sampling
		// thread and handled on the main thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				/** 判断是否是正在录音 **/
				if (mRecord_State == RECORD_ING) {
					/** 结束计时动画 **/
					stopRecordLightAnimation();
					// Moving to RECORD_ED ends the sampling loop and turns further message 0 posts
					// into no-ops. The row is built and sent only later, when ACTION_UP sees
					// RECORD_ED.
					mRecord_State = RECORD_ED;
					try {
						/** 停止录音 **/
						mRecordUtil.stop();
						mRecord_Volume = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					mRecordLayout.setVisibility(View.GONE);

				}
				break;
			case 1:
				/** 动态的显示进度，音量，时间 **/
				mRecord_ProgressBar.setProgress((int) mRecord_Time);
				// The float time is truncated, e.g. 3.4 s sets progress 3 and shows 3″.
				mRecord_Time_TextView.setText((int) mRecord_Time + "″");

				// 根据音量值，去修改音量的显示
				ViewGroup.LayoutParams lp = mRecord_volume.getLayoutParams();
				// Each band roughly doubles the amplitude of the one before and adds one step of
				// mMIN_Volume. For example, amplitude 900 falls in 800–1600 and gives 4 steps,
				// which is 36 px at 9 px a step.
				if (mRecord_Volume < 200.0) {
					lp.height = mMIN_Volume;
				} else if (mRecord_Volume > 200.0 && mRecord_Volume < 400) {
					lp.height = mMIN_Volume * 2;
				} else if (mRecord_Volume > 400.0 && mRecord_Volume < 800) {
					lp.height = mMIN_Volume * 3;
				} else if (mRecord_Volume > 800.0 && mRecord_Volume < 1600) {
					lp.height = mMIN_Volume * 4;
				} else if (mRecord_Volume > 1600.0 && mRecord_Volume < 3200) {
					lp.height = mMIN_Volume * 5;
				} else if (mRecord_Volume > 3200.0 && mRecord_Volume < 5000) {
					lp.height = mMIN_Volume * 6;
				} else if (mRecord_Volume > 5000.0 && mRecord_Volume < 7000) {
					lp.height = mMIN_Volume * 7;
				} else if (mRecord_Volume > 7000.0 && mRecord_Volume < 10000.0) {
					lp.height = mMIN_Volume * 8;
				} else if (mRecord_Volume > 10000.0 && mRecord_Volume < 14000) {
					lp.height = mMIN_Volume * 9;
				} else if (mRecord_Volume > 14000.0 && mRecord_Volume < 17000) {
					lp.height = mMIN_Volume * 10;
				} else if (mRecord_Volume > 17000.0 && mRecord_Volume < 20000) {
					lp.height = mMIN_Volume * 11;
				} else if (mRecord_Volume > 20000.0 && mRecord_Volume < 24000) {
					lp.height = mMIN_Volume * 12;
				} else if (mRecord_Volume > 24000.0 && mRecord_Volume < 28000) {
					lp.height = mMIN_Volume * 13;
				} else if (mRecord_Volume > 28000.0) {
					// Above 28000 the height jumps to mMAX_Volume instead of a fourteenth step.
					lp.height = mMAX_Volume;
				}
				mRecord_volume.setLayoutParams(lp);
				break;
			}

		};
	};
	Handler mRecordLightHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// startRecordLightAnimation posts messages 0, 1 and 2 at 0, 1 and 2 seconds after a
			// press. Each shows one more circle with voice_anim, but only while the state is still
			// RECORD_ING, so a message arriving after release shows nothing. Message 3 clears
			// every circle whose animation has been loaded at least once.
			switch (msg.what) {
			/** 设置1秒的动画 **/
			case 0:
				if (mRecord_State == RECORD_ING) {
					mRecord_Light_1.setVisibility(View.VISIBLE);
					mRecord_Light_1_Animation = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.voice_anim);
					mRecord_Light_1
							.setAnimation(mRecord_Light_1_Animation);
					mRecord_Light_1_Animation.startNow();
				}
				break;
			/** 设置2秒的动画 **/
			case 1:
				if (mRecord_State == RECORD_ING) {
					mRecord_Light_2.setVisibility(View.VISIBLE);
					mRecord_Light_2_Animation = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.voice_anim);
					mRecord_Light_2
							.setAnimation(mRecord_Light_2_Animation);
					mRecord_Light_2_Animation.startNow();
				}
				break;
			/** 设置3秒的动画 **/
			case 2:
				if (mRecord_State == RECORD_ING) {
					mRecord_Light_3.setVisibility(View.VISIBLE);
					mRecord_Light_3_Animation = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.voice_anim);
					mRecord_Light_3
							.setAnimation(mRecord_Light_3_Animation);
					mRecord_Light_3_Animation.startNow();
				}
				break;
			/** 停止动画 **/
			case 3:
				if (mRecord_Light_1_Animation != null) {
					mRecord_Light_1.clearAnimation();
					mRecord_Light_1_Animation.cancel();
					mRecord_Light_1.setVisibility(View.GONE);
				}
				if (mRecord_Light_2_Animation != null) {
					mRecord_Light_2.clearAnimation();
					mRecord_Light_2_Animation.cancel();
					mRecord_Light_2.setVisibility(View.GONE);
				}
				if (mRecord_Light_3_Animation != null) {
					mRecord_Light_3.clearAnimation();
					mRecord_Light_3_Animation.cancel();
					mRecord_Light_3.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Repackages the "chatMessage" extra of an "action.chatMessageCHAR" broadcast into a bundle of
	 * type CHAR and hands it to loginXmppHandler; other actions are ignored. It is registered in
	 * init and unregistered in onDestroy.
	 */
	private BroadcastReceiver mChatMessageBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			/** 收到文字聊天消息 **/
			if (intent.getAction().equals("action.chatMessageCHAR")) {
				String mReceiveMessage = intent.getStringExtra("chatMessage");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("myCharType", CharType.CHAR);
				bundle.putString("myCharContent", mReceiveMessage);
				message.setData(bundle);
				loginXmppHandler.sendMessage(message);
			}
		}
	};
	
	private MediaPlayer mMediaPlayer;// 媒体播放器
	/**
	 * mPlayState is true from the start of a playback until completion or a second click on a
	 * voice row. mPlayCurrentPosition holds whole seconds polled from the player, and a new
	 * MediaPlayer is made for each playback.
	 */
	private boolean mPlayState;// 判断是否正在播放录音
	private int mPlayCurrentPosition = 0;// 当前播放的时间

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mLocClient = new LocationClient(this);
		mLoader = new ImageLoader(this);
		// Views must be bound first, because setDrawableResource, init and setListener all use
		// them. init also sets burnAfterReading and mAdapter, which the listeners read when they
		// fire.
		findViewById();
		setDrawableResource();
		init();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registration made in init for this instance.
		unregisterReceiver(mChatMessageBroadcastReceiver);
	}

	/**
	 * 好友列表 (friends_display, friends_display2) 的行点击: 与这一行的好友私聊
	 */
	public static AdapterView.OnItemClickListener chatWith(final Context context) {
		// The keys "ChatFriendID", "name" and "avatar" must match what init reads. Each list item
		// must be a FensBean or the cast throws; the friend is the UserInfo returned by its
		// getUserInfoFan.
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo friend = ((FensBean) parent.getItemAtPosition(position)).getUserInfoFan();
				context.startActivity(new Intent(context, ChatActivity.class).putExtra("ChatFriendID", friend.getId())
						.putExtra("name", friend.getUserName()).putExtra("avatar", friend.getHeadPic()));
			}
		};
	}

	/**
	 * This no-argument method overloads Activity.findViewById(int), and the calls inside it
	 * resolve to the platform overload. It looks up views from activity_chat, so it must run after
	 * setContentView.
	 */
	private void findViewById() {
		mParent = (LinearLayout) findViewById(R.id.chat_parent);
		
		mBack = (Button) findViewById(R.id.chat_back);
		mTitle = (TextView) findViewById(R.id.chat_title);
		
		mDisplay = (ListView) findViewById(R.id.chat_display);
		
		mFace = (Button) findViewById(R.id.chat_face);
		mContent = (EmoticonsEditText) findViewById(R.id.chat_content);
		mSend = (Button) findViewById(R.id.chat_send);
		burnToggle = (ImageView) findViewById(R.id.chat_burn);
		
		
		/** 选择图片和相机、定位等底部弹出式菜单 **/
		gridDownMenu = (GridView) findViewById(R.id.grid_down_menu);
		downMenuAdd = (Button) findViewById(R.id.chat_add);
		
		/** 录音/键盘输入按键 **/
		mRecord = (Button) findViewById(R.id.voice_record_btn);
		mKeyboard = (Button) findViewById(R.id.chat_keyboard);
		mRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		/** 录音气泡 **/
		mRecord_volume = (ImageView) findViewById(R.id.voice_recording_volume);
		/** 录音三个圆圈 **/
		mRecord_Light_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecord_Light_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecord_Light_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		/** 录音时间 **/
		mRecord_Time_TextView = (TextView) findViewById(R.id.voice_record_time);
		/** 录音进入条 **/
		mRecord_ProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
		
		/** 表情界面 **/
		mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
		/** 清空聊天记录 **/
		mChatClear = (Button) findViewById(R.id.chat_action);
		mEEtViewImage = (EditText) findViewById(R.id.chat_content_image);
	}

	private void setDrawableResource() {
		// The same font asset is applied here to the input box and title, and the adapter loads it
		// again for each row.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/YAYA.ttf");
		mContent.setTypeface(fontFace);
		mTitle.setTypeface(fontFace);
	}

	/**
	 * Only wires callbacks. Everything here runs later on user input, when the views and init's
	 * state are already in place.
	 */
	private void setListener() {
		
		/** 清空聊天记录 **/
		mChatClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 只清空本屏的记录, 服务器上的聊天记录不变
				mYaYaApplication.mYaYaChatToResults.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		/** 返回键 **/
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 底部菜单键 **/
		downMenuAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the emoticon panel before toggling keeps the two panels from showing
				// together.
				mInputView.setVisibility(View.GONE);
				if (isDownMenuAdd) {
					isDownMenuAdd = false;
					gridDownMenu.setVisibility(View.GONE);
				} else {
					isDownMenuAdd = true;
					gridDownMenu.setVisibility(View.VISIBLE);
				}

			}
		});
		
		/** 阅后即焚 **/
		burnToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// burnAfterReading is a Boolean object set to false in init, which runs before this
				// listener can fire, so it is never unboxed while null.
				if (burnAfterReading) {
					burnToggle.setImageResource(R.drawable.v0_1_chat_burn_off);
					burnAfterReading = false;
				} else {
					burnAfterReading = true;
					burnToggle.setImageResource(R.drawable.v0_1_chat_burn_on);
				}
			}
		});
		
		/** 表情按键 **/
		mFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is true only when the panel and all its ancestors are visible.
				if (mInputView.isShown()) {
					hideKeyBoard();
					mInputView.setVisibility(View.GONE);
				} else {
					mInputView.setVisibility(View.VISIBLE);
					/** 隐藏底部菜单键 **/
					gridDownMenu.setVisibility(View.GONE);
					hideKeyBoard();
				}
			}
		});

		/** 聊天信息发送 **/
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text is not sent. The local record is added
				// with char type 11, which the adapter draws as the user's own text; with burn after
				// reading on, the message goes out and this screen keeps no copy of it.
				String content = mContent.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					// Receiver and sender ids are sent as decimal strings, and the sender is the
					// logged-in user's id. Photo addresses set by onActivityResult reach this
					// listener through performClick and follow the same rules.
					CharMessage mCharMessage = new CharMessage();
					String messageToSend = content;
					mCharMessage.setReceiver(mChatFriendID+"");
					mCharMessage.setSender(mYaYaApplication.mYaYaUserInfoToResult.getId()+"");
					mCharMessage.setMessage(messageToSend);
					mCharMessage.setType(CharType.CHAR);
					// 没发出去: 提示, 文字留在输入框里, 不当作已发的记录
					if (!NioService.sendMessage(mCharMessage)) {
						Toast.makeText(ChatActivity.this, R.string.toast_tip_no_net, Toast.LENGTH_SHORT).show();
						return;
					}
					ChatRecord result = new ChatRecord();
					result.setCreateTime(Utils.getTime(ChatActivity.this));
					result.setCharType(11);
					result.setCharMessage(content);
					if (!burnAfterReading) {
						mYaYaApplication.mYaYaChatToResults.add(result);
					}
					/** 刷新数据 **/
					mAdapter.notifyDataSetChanged();
					/** 使屏幕一直处于最后一条界面 **/
					mDisplay.setSelection(mYaYaApplication.mYaYaChatToResults.size());
					mContent.setText("");
					hideKeyBoard();
				}
			}
		});
		
		/** 语音、图片选择、相机和定位 **/
		gridDownMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 follow the order of the four icons built in init: voice, album,
				// camera, location.
				switch (position) {
				/** 语音按键 **/
				case 0:
					Log.i("yy", "语音");
					// Swaps the text box and send button for the hold-to-record button and the
					// keyboard button; mKeyboard's listener reverses this.
					mContent.setVisibility(View.GONE);
					mRecord.setVisibility(View.VISIBLE);
					gridDownMenu.setVisibility(View.GONE);
					mKeyboard.setVisibility(View.VISIBLE);
					mSend.setVisibility(View.GONE);
					break;
				/** 相册图片按键 **/
				case 1:
					Log.i("yy", "选照片");
					// Asks the picker for a 1:1 crop scaled to 80 × 80 and returned as a bitmap in
					// the result. Request code 0 tells onActivityResult to read that bitmap.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1); // aspect裁出来的比例
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 80); // output裁完后的大小
					intent.putExtra("outputY", 80);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 0);
					break;
				/** 摄像图片按键 **/
				case 2:
					// Only the returned path is kept here. onActivityResult treats any request
					// code other than 0 as the camera result and reads this path.
					mCameraImagePath = PhotoTools.takePicture(ChatActivity.this);
					break;
				/** 现在位置信息按键 **/
				case 3:
					Log.i("yy", "发送定位消息");
					isDownMenuAdd = false;
					gridDownMenu.setVisibility(View.GONE);
					// Each tap starts locating if it is stopped and stops it if it is running. The
					// address arrives later in the input box through logMsg.
					locatingMessage();
					break;
				/** 其他按键 **/
				default:
					Log.i("yy", "其他");
				}
			}
		});
		
		mKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContent.setVisibility(View.VISIBLE);
				mRecord.setVisibility(View.GONE);
				mKeyboard.setVisibility(View.GONE);
				mSend.setVisibility(View.VISIBLE);
			}
		});

		/** 语音录制 **/
		mRecord.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false at the end leaves the event to the Button's own handling. A
				// clickable view consumes ACTION_DOWN, so ACTION_UP still reaches this listener.
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: // 按住事件发生后执行代码的区域

					/** 显示录音气泡 **/
					mRecordLayout.setVisibility(View.VISIBLE);
					// A second ACTION_DOWN while recording only shows the bubble again. Otherwise
					// a new file, recorder and sampling thread are started, and a failed recorder
					// start is only logged.
					if(mRecord_State !=RECORD_ING){
						/** 开始语音提醒动画 **/
						startRecordLightAnimation();
						mRecord_State=RECORD_ING;
						mRecordPath = PATH+ UUID.randomUUID().toString() + ".mp3";
						mRecordUtil = new RecordUtil(mRecordPath);
						try {
							mRecordUtil.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
						/** 显示分贝条 **/
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Loops until the state leaves RECORD_ING. Every 200 ms it adds
								// 0.2 s, samples the amplitude and posts message 1. Once the time
								// reaches 60, after 300 ticks, it posts message 0 on each pass
								// until the handler moves the state to RECORD_ED.
								mRecord_Time=0;
								while(mRecord_State==RECORD_ING){
									/** 限制录音时长 **/
									if(mRecord_Time>=MAX_TIME){
										/** 录音时间耗尽，结束录音 **/
										mRecordHandler.sendEmptyMessage(0);
									}
									else{
										try {
											Thread.sleep(200);
											/** 每隔200ms发送一个Handler **/
											mRecord_Time+=0.2;
											if(mRecord_State==RECORD_ING){
												/** 获取音量值 **/
												mRecord_Volume=mRecordUtil.getAmplitude();
												/** 发送改变音量的Handler消息 **/
												mRecordHandler.sendEmptyMessage(1);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}).start();
					}
					break;
				// An active recording, or one that the time limit has stopped (RECORD_ED), is
				// finished and sent. An UP with no recording in progress falls through to default
				// and does nothing.
				case MotionEvent.ACTION_UP: // 松开事件发生后执行代码的区域
					if (mRecord_State == RECORD_ING || mRecord_State == RECORD_ED) {
						/** 结束语音提醒动画 **/
						stopRecordLightAnimation();
						mRecord_State = RECORD_ED;
						try {
							/** 停止录音 **/
							mRecordUtil.stop();
							mRecord_Volume = 0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						/** 当录音时间过短时 **/
						if (mRecord_Time <= MIN_TIME ) {
							/** 提示，隐藏录音时间条和录音分贝条 **/
							Toast.makeText(ChatActivity.this,
									"录音时间过短",
									Toast.LENGTH_SHORT).show();
							// Resetting to RECORD_NO and zeroing time, progress and bubble height
							// makes the next press start fresh. For example, a 1.8 s press ends
							// here, and nothing is uploaded or sent.
							mRecord_State = RECORD_NO;
							mRecord_Time = 0;
							mRecord_Time_TextView.setText("0″");
							mRecord_ProgressBar.setProgress(0);
							ViewGroup.LayoutParams lp = mRecord_volume.getLayoutParams();
							lp.height = 0;
							mRecord_volume.setLayoutParams(lp);
							// Leaves the switch, skipping the upload and send below.
							break;
						}
						// The file is uploaded before the row is built. The type 33 row carries
						// the returned address and the recorded length, and later playback reads
						// from that address.
						newRecordPath = upVideo(mRecordPath);
						/** 隐藏语音VIEW **/
						mRecordLayout.setVisibility(View.GONE);
						ChatRecord result = new ChatRecord();
						result.setCreateTime(Utils.getTime(ChatActivity.this));
						result.setCharType(33);
						result.setCharMessage(newRecordPath);
						result.setVoiceTime(mRecord_Time);
						mYaYaApplication.mYaYaChatToResults.add(result);
						/** 刷新数据 **/
						mAdapter.notifyDataSetChanged();
						/** 使屏幕一直处于最后一条界面 **/
						mDisplay.setSelection(mYaYaApplication.mYaYaChatToResults.size());

						CharMessage mCharMessage = new CharMessage();
						mCharMessage.setReceiver(mChatFriendID+"");
						mCharMessage.setSender(mYaYaApplication.mYaYaUserInfoToResult.getId()+"");
						// The type starts as ".mp3" and is replaced by VOICE only when the file
						// can be read back. The file bytes are not attached; only the uploaded
						// address is sent. If the file cannot be read, nothing is sent and the row
						// stays.
						mCharMessage.setType(".mp3");

						/** 获取录音文件并发送至服务器 **/
						byte[] in_b = stremToByte(mRecordPath);
						if (in_b != null) {
							mCharMessage.setType(CharType.VOICE);
							mCharMessage.setMessage(newRecordPath);
							// 没发出去: 提示, 撤下刚加的这条语音记录
							if (!NioService.sendMessage(mCharMessage)) {
								Toast.makeText(ChatActivity.this, R.string.toast_tip_no_net, Toast.LENGTH_SHORT).show();
								// Unlike a failed text send, a failed voice send is undone after
								// the row was shown and the file uploaded.
								mYaYaApplication.mYaYaChatToResults.remove(result);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				default:
					break;
				}
				return false;
			}
		});

		/** 播放点击每条记录中的播放按钮播放语音 单位为秒**/
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The holder is the row's tag set in getView, so the clicked row's play icon, bar
				// and time views are updated directly.
				final ChatAdapter.ViewHolder holder = (ChatAdapter.ViewHolder) view.getTag();

				// Positions index the shared list directly. Only type 33 rows, the user's own
				// recordings, react to a click.
				final ChatRecord result = mYaYaApplication.mYaYaChatToResults.get(position);
				if (result.getCharType() ==33) 
				{
					if (!mPlayState) { // mPlayState为false说明没有播放录音
						// A new player is built for each playback, and its data source is the
						// uploaded address stored as the row's message.
						mMediaPlayer = new MediaPlayer();
						try {
							/** 设置播放录音的地址 **/
							mMediaPlayer.setDataSource(result.getCharMessage());
							// 播放录音的准备工作
							mMediaPlayer.prepare();
							// 播放录音
							mMediaPlayer.start();
							// Overwrites the shared time with this row's length, which also
							// changes what type 3 rows show on their next redraw.
							mRecord_Time=result.getVoiceTime();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Polls the player in a tight loop while it plays and converts
									// milliseconds to whole seconds. For example, 3500 ms sets
									// progress 3 on a bar whose max is the row's length in whole
									// seconds.
									holder.outDisplayVoiceProgressBar.setMax((int) mRecord_Time);
									mPlayCurrentPosition = 0;
									while (mMediaPlayer.isPlaying()) {
										mPlayCurrentPosition = mMediaPlayer
												.getCurrentPosition() / 1000;
										holder.outDisplayVoiceProgressBar
												.setProgress(mPlayCurrentPosition);
									}
								}
							}).start();

							// 更改图标和mPlayState
							mPlayState = true;
							holder.outDisplayVoicePlay
									.setImageResource(R.drawable.globle_player_btn_stop);
							// 播放完毕后的监听
							mMediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											// 播放完毕后需要重置播放按钮状态和播放标识，录音播放的时间
											mMediaPlayer.stop();
											mPlayState = false;
											holder.outDisplayVoicePlay
													.setImageResource(R.drawable.globle_player_btn_play);
											mPlayCurrentPosition = 0;
											holder.outDisplayVoiceTime.setText(mPlayCurrentPosition+ "″");
										}
									});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// mPlayState为true说明正在播放录音,这时需要停止播放录音
						// 更改图标，更新mPlayState标识并停止播放
						if (mMediaPlayer != null) {
							if (mMediaPlayer.isPlaying()) {
								mPlayState = false;
								mMediaPlayer.stop();
								holder.outDisplayVoicePlay
										.setImageResource(R.drawable.globle_player_btn_play);
								mPlayCurrentPosition = 0;
								holder.outDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
							} else {
								mPlayState = false;
								holder.outDisplayVoicePlay
										.setImageResource(R.drawable.globle_player_btn_play);
								mPlayCurrentPosition = 0;
								holder.outDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
							}
							holder.outDisplayVoiceTime.setText((int) result.getVoiceTime() + "'");
						}
					}
				}
			}
		});
	}
	
	
	private void init() {
		
		/** 注册Broadcast **/
		IntentFilter intentChatFilter = new IntentFilter();
		// This is the only action the screen listens for, and mChatMessageBroadcastReceiver
		// handles it.
		intentChatFilter.addAction("action.chatMessageCHAR");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts sent by
		// other apps do not reach it. Older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mChatMessageBroadcastReceiver, intentChatFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mChatMessageBroadcastReceiver, intentChatFilter);
		}
		
		// Defaults to 0 if the extra is missing; chatWith supplies it from the friend's id.
		mChatFriendID = getIntent().getIntExtra("ChatFriendID", 0);
		
		// Converted with the screen density so the volume bubble keeps its size across devices.
		mMIN_Volume = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources()
						.getDisplayMetrics());

		mMAX_Volume = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65,
				getResources().getDisplayMetrics());
		burnAfterReading = false;
		isDownMenuAdd = false;
		// Read once here and used for the title and for every friend row.
		mName = getIntent().getStringExtra("name");
		mAvatar = getIntent().getStringExtra("avatar");
		mTitle.setText(mName);

		mAdapter = new ChatAdapter();
		// The list is cleared and this friend's history loaded before the adapter is attached, so
		// the first setSelection scrolls to the last record.
		mYaYaApplication.mYaYaChatToResults.clear();
		getChatRecord(mYaYaApplication.mYaYaUserInfoToResult.getId(), mChatFriendID);
		mDisplay.setAdapter(mAdapter);
		mDisplay.setSelection(mYaYaApplication.mYaYaChatToResults.size());

		// 左下角功能区布局
		ArrayList<HashMap<String, Object>> lstDownMenuImageItem = new ArrayList<HashMap<String, Object>>();
		// i runs from 1 to 4, so the grid gets four items, and their order must match the
		// positions handled in setListener.
		for (int i = 1; i < 5; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i == 1) {
				map.put("ItemImage", R.drawable.v2_chat_voe);
			}
			if (i == 2) {
				map.put("ItemImage", R.drawable.v2_chat_select_photo);
			}
			if (i == 3) {
				map.put("ItemImage", R.drawable.v2_chat_photo);
			}
			if (i == 4) {
				map.put("ItemImage", R.drawable.v2_chat_pai_location);
			}
			lstDownMenuImageItem.add(map);
		}

		// Binds each item's "ItemImage" drawable id to the ItemImage view of item_grid.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstDownMenuImageItem, 
				R.layout.item_grid,
				new String[] { "ItemImage"}, new int[] {
						R.id.ItemImage });
		gridDownMenu.setAdapter(saImageItems);

		// Links the emoticon panel to the text box so that chosen emoticons go into mContent.
		mInputView.setEditText(mContent);

	}
	
	/**
	 * 加载聊天记录
	 */
	private List<ChatRecord> getChatRecord(int senderId, int receiverId) {
		List<ChatRecord> mChatRecords = new ArrayList<ChatRecord>();
		/** 定义最新返回的ChatRecord **/
		if(mYaYaApplication.mYaYaChatToResults.isEmpty()) 
		{
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("sender.id", senderId);
			paramsMap.put("receiver.id", receiverId);
			
			try 
			{
				String loginStateString = Utils.postFileFormParams(ServiceUrl.CHAT_RECORD_LOAD_URL,paramsMap, null);
				Log.i("yy", loginStateString);
				loginStateString = new String(loginStateString);
				JSONObject json_loginStateString = new JSONObject(loginStateString);
				// Numeric fields arrive as strings and go through Integer.parseInt. Each record's
				// sender user is the first object of its "userInfoByCharSender" array, and its
				// receiver is set to the logged-in user.
				JSONArray json_LoadChatRecord=json_loginStateString.getJSONArray("list");
				int j=json_LoadChatRecord.length();
				for(int i=0;i<j;i++){
					ChatRecord mChatRecord=new ChatRecord();
					UserInfo userInfoByCharSender=new UserInfo();
					
					mChatRecord.setId(Integer.parseInt(json_LoadChatRecord.getJSONObject(i).getString("id")));
					/** 接收者和发送者用户信息 **/
					JSONArray json_userInfoByCharSender=json_LoadChatRecord.getJSONObject(i).getJSONArray("userInfoByCharSender");
					userInfoByCharSender.setId(Integer.parseInt(json_userInfoByCharSender.getJSONObject(0).getString("id")));
					userInfoByCharSender.setHeadPic(json_userInfoByCharSender.getJSONObject(0).getString("headPic"));
					userInfoByCharSender.setUserName(json_userInfoByCharSender.getJSONObject(0).getString("userName"));

					mChatRecord.setCharSenderUser(userInfoByCharSender);
					mChatRecord.setCharReceiverUser(mYaYaApplication.mYaYaUserInfoToResult);
					mChatRecord.setCreateTime(json_LoadChatRecord.getJSONObject(i).getString("createTime"));
					mChatRecord.setCharMessage(json_LoadChatRecord.getJSONObject(i).getString("charMessage"));
					mChatRecord.setCharType(Integer.parseInt(json_LoadChatRecord.getJSONObject(i).getString("charType")));
					mChatRecord.setIsdelete(Integer.parseInt(json_LoadChatRecord.getJSONObject(i).getString("isdelete")));
					mChatRecords.add(mChatRecord);
				}
				// The shared list is replaced only after every record has parsed. Any exception in
				// the request or parsing is logged, the shared list stays as it was, and the
				// partly filled local list is returned.
				mYaYaApplication.mYaYaChatToResults=mChatRecords;
				return mChatRecords;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return mChatRecords;
	}

	/**
	 * Fills mYaYaApplication.mChatResults from the asset data/chat.KX, a JSON array of objects
	 * with "time", "content" and an integer "type", but only when that list is empty. Read or
	 * parse errors are logged, and items added before the error are kept.
	 */
	private void getChat() {
		if (mYaYaApplication.mChatResults.isEmpty()) {
			try {
				InputStream inputStream = getAssets().open("data/chat.KX");
				TextUtil mTextUtil = new TextUtil(mYaYaApplication);
				String json = mTextUtil.readTextFile(inputStream);

				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					ChatResult result = new ChatResult();
					result.setTime(jsonArray.getJSONObject(i).getString("time"));
					result.setContent(jsonArray.getJSONObject(i).getString(
							"content"));
					result.setType(jsonArray.getJSONObject(i).getInt("type"));
					mYaYaApplication.mChatResults.add(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the shared list on each call, so any change to it needs notifyDataSetChanged before
	 * the ListView redraws. Item ids are just positions.
	 */
	public class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			
			return mYaYaApplication.mYaYaChatToResults.size();
		}

		@Override
		public Object getItem(int index) {
			return mYaYaApplication.mYaYaChatToResults.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag. Recycled
			// rows reuse that holder, so each case sets the visibility of the parts it relies on.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this)
						.inflate(R.layout.item_chat, null);
				holder = new ViewHolder();
				
				holder.in = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_in_layout);
				holder.out = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_out_layout);
				
				holder.inAvatar = (ImageView) convertView
						.findViewById(R.id.chat_item_in_avatar);
				holder.outAvatar = (ImageView) convertView
						.findViewById(R.id.chat_item_out_avatar);
				
				holder.inName = (TextView) convertView
						.findViewById(R.id.chat_item_in_name);
				holder.outName = (TextView) convertView
						.findViewById(R.id.chat_item_out_name);
				
				holder.inTime = (TextView) convertView
						.findViewById(R.id.chat_item_in_time);
				holder.outTime = (TextView) convertView
						.findViewById(R.id.chat_item_out_time);
				
				holder.inContent = (TextView) convertView
						.findViewById(R.id.chat_item_in_content);
				holder.outContent = (TextView) convertView
						.findViewById(R.id.chat_item_out_content);

				/** 播放语音类播放的显示view **/
				holder.outDisplayVoiceLayout = (RelativeLayout) convertView
					.findViewById(R.id.voice_display_voice_layout);
				holder.outDisplayVoicePlay = (ImageView) convertView
					.findViewById(R.id.voice_display_voice_play);
				holder.outDisplayVoiceProgressBar = (ProgressBar) convertView
					.findViewById(R.id.voice_display_voice_progressbar);
				holder.outDisplayVoiceTime = (TextView) convertView
					.findViewById(R.id.voice_display_voice_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The font is created from the asset on every getView call.
			Typeface fontFace = Typeface.createFromAsset(getAssets(),
					"fonts/YAYA.ttf");

			/** 获取到ChatRecord **/
			ChatRecord result = mYaYaApplication.mYaYaChatToResults.get(position);
			
			
			// Type 1 is the friend's text, 3 a voice row from loginXmppHandler, 11 the user's own
			// text and 33 the user's own recording. Any other type leaves the row as inflated or
			// recycled.
			switch (result.getCharType()) {
			/** 好友的ChatRecord **/
			case 1:
				// Friend rows take the name and avatar from the intent extras, not from the
				// record, and the text goes through TextUtil.replace before display.
				holder.out.setVisibility(View.GONE);
				holder.in.setVisibility(View.VISIBLE);
				mLoader.DisplayImage(ServiceUrl.SERVER_HEAD + 
						mAvatar, holder.inAvatar);
				holder.inName.setText(mName);
				holder.inName.setTypeface(fontFace);
				holder.inTime.setText(result.getCreateTime());
				holder.inTime.setTypeface(fontFace);
				holder.inContent.setText(new TextUtil(mYaYaApplication)
						.replace(result.getCharMessage()));
				
				holder.inContent.setTypeface(fontFace);
				break;
			/** 自己的ChatRecord **/
			case 3:
				holder.in.setVisibility(View.GONE);
				holder.out.setVisibility(View.VISIBLE);
				holder.outName.setText("我");
				holder.outTime.setText(result.getCreateTime());
				holder.outDisplayVoiceLayout.setVisibility(View.VISIBLE);
				holder.outDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
				// The length comes from the shared mRecord_Time, so it reflects the latest
				// recording or playback, not this row.
				holder.outDisplayVoiceProgressBar.setMax((int) mRecord_Time);
				holder.outDisplayVoiceProgressBar.setProgress(0);
				holder.outDisplayVoiceTime.setText((int) mRecord_Time + "″");
				holder.outContent.setText(null);
				break;
			/** 自己发送的文字ChatRecord **/
			case 11:
				holder.in.setVisibility(View.GONE);
				holder.out.setVisibility(View.VISIBLE);
				mLoader.DisplayImage(ServiceUrl.SERVER_HEAD + 
						mYaYaApplication.mYaYaUserInfoToResult.getHeadPic(), holder.outAvatar);
				holder.outName.setText("我");
				holder.outName.setTypeface(fontFace);
				holder.outTime.setText(result.getCreateTime());
				holder.outTime.setTypeface(fontFace);
				holder.outContent.setVisibility(View.VISIBLE);
				holder.outDisplayVoiceLayout.setVisibility(View.GONE);
				holder.outContent.setText(new TextUtil(mYaYaApplication)
						.replace(result.getCharMessage()));
				holder.outContent.setTypeface(fontFace);
				break;
			/** 语音的ChatRecord **/
			case 33:
				holder.in.setVisibility(View.GONE);
				holder.out.setVisibility(View.VISIBLE);
				// Voice rows hide outContent; own text rows (11) show it again and hide the voice
				// controls, so a recycled row takes the look of its new record.
				holder.outContent.setVisibility(View.GONE);
				holder.outName.setText("我");
				holder.outTime.setText(result.getCreateTime());
				holder.outDisplayVoiceLayout.setVisibility(View.VISIBLE);
				holder.outDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
				// Bar max and label use whole seconds of the stored length, e.g. 4.6 s gives max 4
				// and "4″".
				holder.outDisplayVoiceProgressBar.setMax((int) result.getVoiceTime());
				holder.outDisplayVoiceProgressBar.setProgress(0);
				holder.outDisplayVoiceTime.setText((int) result.getVoiceTime() + "″");
				holder.outContent.setText(null);
				break;
			default:
				break;
			}

			return convertView;
		}
		
		/** 聊天条目控件 **/
		class ViewHolder {
			RelativeLayout in;
			RelativeLayout out;
			ImageView inAvatar;
			ImageView outAvatar;
			TextView inName;
			TextView outName;
			TextView inTime;
			TextView outTime;
			TextView inContent;
			TextView outContent;
			/** 录音播放控件 **/
			RelativeLayout outDisplayVoiceLayout;
			ImageView outDisplayVoicePlay;
			ProgressBar outDisplayVoiceProgressBar;
			TextView outDisplayVoiceTime;
		}
	}
	
	/** 定位到该地点 **/
	public void locatingMessage() {
		// A call while stopped applies the options and starts the client; a call while running
		// stops it.
		mLocClient.registerLocationListener(new MyLocationListenner());
		if (!mIsStart) {
			setLocationOption();
			mLocClient.start();
			mIsStart = true;
		} else {
			mLocClient.stop();
			mIsStart = false;
		}
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results are ignored, and an address is passed to logMsg, which also stops the
			// client.
			if (location != null)
				logMsg(location.getAddrStr());
		}

		/**
		 * Handles POI results the same way as locations.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				logMsg(poiLocation.getAddrStr());
			}
		}
	}

	private void setLocationOption() {
		// Options are rebuilt on each start: GPS on, bd09ll coordinates, full address text, up to
		// 10 POIs, cache disabled, and a scan span of 3000 ms.
		LocationClientOption option = new LocationClientOption();
		/** 打开GPS **/
		option.setOpenGps(true);
		/** 设置返回经纬度坐标类型，bd09ll：百度经纬度坐标 **/
		option.setCoorType("bd09ll");
		/** 设置定位服务名 **/
		option.setServiceName("com.baidu.location.service_v2.9");
		/** 返回POI附加信息 **/
		option.setPoiExtraInfo(true);
		/** "all" 返回地址信息 **/
		option.setAddrType("all");
		if (isNumeric("3000")) {
			option.setScanSpan(Integer.parseInt("3000"));
		}
		/** 定位请求间隔，单位ms **/
		option.setScanSpan(3000);
		/** 设置定位优先级 **/
		option.setPriority(2);
		/** 返回的POI个数 **/
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocClient.setLocOption(option);
	}

	/**
	 * Puts the address into the input box, replacing what was typed, so a tap on send sends it as
	 * text. It then stops the client, so each tap yields one address, and any exception is logged.
	 */
	public void logMsg(String text) {
		try{
		if (mContent != null) {
			mContent.setText(text);
		}
		mLocClient.stop();
		mIsStart = false;
	   }catch (Exception e) { 
		e.printStackTrace();
	 } 
	}
	

	/** 开始计时动画 **/
	private void startRecordLightAnimation() {
		// The three circles appear at 0, 1 and 2 seconds after the press. Messages still pending
		// at release are not removed; the handler's state check skips them.
		mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
	}

	/** 结束计时动画 **/
	private void stopRecordLightAnimation() {
		// Message 3 runs on the next turn of the main loop and clears the circles.
		mRecordLightHandler.sendEmptyMessage(3);
	}
	
	/** 将流转化成二进制 **/
	public byte[] stremToByte(String mRecordPath){
		File file1 = new File(mRecordPath);
		byte[] in_b=null;
		try {
			InputStream stream = new FileInputStream(file1.getPath());
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream(); 
			byte[] buff=new byte[100];
			int rc=0;
			while((rc=stream.read(buff,0,100))>0){
				swapStream.write(buff, 0, rc);
			}
			in_b=swapStream.toByteArray();
			return in_b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in_b;
	}
	
	/**
	 * Opens the recording and passes it to ServiceUrl.uploadVoice. Returns "" if the file does not
	 * exist.
	 */
	public String upVideo(String mRecordPath) {
		File file1 = new File(mRecordPath);
		String newPath="";
		try {
			InputStream stream = new FileInputStream(file1.getPath());
			newPath = ServiceUrl.uploadVoice(mRecordPath,stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return newPath;

	}
	
	/**
	 * 相册 (requestCode 0, 裁好的图在结果的 "data" 里) 或相机 (照片在 mCameraImagePath) 的图片:
	 * 上传后把图片地址作为一条消息发给好友
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers return here without touching the input box.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			InputStream image;
			if (requestCode == 0) {
				// The gallery crop comes back as a Bitmap in the "data" extra, is recompressed in
				// memory to JPEG at quality 90 and is uploaded as "chat.jpg". The camera photo is
				// uploaded straight from its file path.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				image = new ByteArrayInputStream(out.toByteArray());
			} else {
				image = new FileInputStream(mCameraImagePath);
			}
			// The returned address goes into the input box, and performClick runs the send
			// listener. So the address is trimmed, follows the burn toggle and stays in the box if
			// sending fails.
			mContent.setText(ServiceUrl.uploadPhoto(requestCode == 0 ? "chat.jpg" : mCameraImagePath, image));
			mSend.performClick();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 判断字符如是否是纯数字 **/ 
	protected boolean isNumeric(String str) {
		// matches() needs the whole string to be digits, e.g. "3000" gives true and "30a" gives
		// false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * Expects a JSON object whose "message" object holds "message", "createTime", "sender" and
	 * "receiver". Char type 1 is the friend's row. On a parse error the fields not set yet stay
	 * unset on the returned result.
	 */
	private ChatRecord messageToChatResult(String myMessages) {
		ChatRecord mChatResult=new ChatRecord();
		try{
			myMessages = new String(myMessages);
			JSONObject json = new JSONObject(myMessages);
			// A "message" value that is not an object makes the cast throw, and the catch below
			// logs it. With sender "7", the result has sender 7, and loginXmppHandler shows it
			// only when mChatFriendID is 7.
			JSONObject json_messages=(JSONObject) json.get("message");
			mChatResult.setCharMessage(json_messages.getString("message"));
			mChatResult.setCreateTime(json_messages.getString("createTime"));
			mChatResult.setCharSender(Integer.parseInt(json_messages.getString("sender")));
			mChatResult.setCharReceiver(Integer.parseInt(json_messages.getString("receiver")));
			// The type is set last, so an earlier failure leaves it unset; loginXmppHandler still
			// compares the sender.
			mChatResult.setCharType(1);
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
		return mChatResult;
	}
}
