/*
 * Shows the signed-in user's profile tab and routes taps on its tiles to other screens. onCreate
 * opens the local SQLite database, then initData either sends a visitor to PlatformActivity or
 * binds the views and starts two background tasks. AsyncUserDataTask posts for the profile and,
 * back on the UI thread, fills the name, avatar and unread-message dot, attaches click listeners
 * and registers a receiver that reruns both tasks. AsyncTitleDataTask fetches the comment, fan,
 * attention and new-friend lists and writes their sizes into the count views, which onClick later
 * parses to decide whether a tile opens its screen. Results are shared with other screens through
 * fields of mYaYaApplication.
 */
package com.prinodor.maintab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.SetUpActivity;
import com.prinodor.activity.AttUserActivity;
import com.prinodor.activity.AttUserAttsActivity;
import com.prinodor.activity.AttUserFansActivity;
import com.prinodor.activity.AttUserMessageActivity;
import com.prinodor.activity.AttUserNewActivity;
import com.prinodor.activity.AttUserRecommendActivity;
import com.prinodor.activity.CaoUserActivity;
import com.prinodor.activity.MyVideosActivity;
import com.prinodor.activity.MyVideosLoveActivity;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.activity.SetUpUserActivity;
import com.prinodor.adapter.UserAttsAdapter;
import com.prinodor.adapter.UserFansAdapter;
import com.prinodor.cao.CaoGao;
import com.prinodor.cao.SQLiteHelper;
import com.prinodor.model.FensBean;
import com.prinodor.model.MessageBean;
import com.prinodor.model.UserInfo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.synctask.ContactService;
import com.prinodor.utils.PhotoUtil;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every tile; onClick dispatches on the tapped view's id.
 */
public class PersonalTabItemActivity extends BasicActivity implements
		View.OnClickListener {

	private ImageView avage;
	private TextView nickName;
	private LinearLayout setupUserLayout;
	private ImageView settingLayout;
	private RelativeLayout setMessageLayout;
	private TextView fans;
	private TextView atts;
	private TextView vCommentNum;
	private RelativeLayout setCaoLayout;
	private RelativeLayout setVideosLayout;
	private RelativeLayout setLoveVideosLayout;
	private RelativeLayout newFriendLayout;
	private RelativeLayout recommendLayout;
	private RelativeLayout commentAList;
	private RelativeLayout fansAList;
	private RelativeLayout attsAList;
	/**
	 * Null until the user task has loaded messages; onClick treats null or empty alike as having
	 * no messages.
	 */
	private List<MessageBean> mMessages = null;
	/**
	 * External-storage folder named cache, created in initData, where AsyncImageTask saves
	 * downloaded avatars.
	 */
	private File cache;

	/**
	 * Replaced on each AsyncUserDataTask run and read by getMyUserInfo and by the video and love
	 * tiles in onClick.
	 */
	private UserInfo mUserInfo;
	private ImageView dian;
	private static final int INTERVAL = 2000;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so a first press shows the exit
	 * tip.
	 */
	private long mExitTime;
	private SQLiteHelper dbHelper;
	/**
	 * Opened in caoCreate before initData and kept open; isCaoGaoHave queries it on each tap of
	 * the set_cao tile.
	 */
	private SQLiteDatabase db;
	private static String DB_NAME = "yibo.db";
	private static int DB_VERSION = 1;
	private Cursor cursor;

	/**
	 * Set by AsyncTitleDataTask; null before that and empty when there are none, and onClick
	 * reports both as no new friends.
	 */
	private List<UserInfo> friendNewList;
	private List<VideoComment> mVideoCommentSum;
	private List<FensBean> mNewFens;
	private List<FensBean> mAttentions;
	UserFansAdapter mFriendFansAdapter;
	UserAttsAdapter mFriendAdapter;
	/**
	 * Lets the receiver be registered once per activity and unregistered in onDestroy only if it
	 * was registered.
	 */
	private boolean mInitRegistered = false;
	/**
	 * On the update action, reloads profile and counts by starting new copies of both tasks, since
	 * an AsyncTask instance can be executed only once.
	 */
	private BroadcastReceiver mInitBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("action.updateInitCHAR")) {
				context.unregisterReceiver(this);
			} else {
				AsyncUserDataTask myUserTask = new AsyncUserDataTask();
				myUserTask.execute();

				AsyncTitleDataTask myTitleTask = new AsyncTitleDataTask();
				myTitleTask.execute();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentp3);
		// The database must be open before initData, because taps that reach isCaoGaoHave query
		// db.
		caoCreate();
		initData();
	}

	/**
	 * Picks a path by YaYaApplication.vist: the visitor value binds views and listeners, then
	 * opens PlatformActivity with a log-in tip; null runs the signed-in load; any other non-null
	 * value does nothing here.
	 */
	private void initData() {
		if (YaYaApplication.vist != null) {
			if (YaYaApplication.vist.equals("visitor")) {
				// A visitor still gets listeners, so any tile tap reaches onClick, which sends
				// them to PlatformActivity again.
				findViewById();
				setListener();
				startActivity(new Intent(this, PlatformActivity.class));
				showTips(0, R.string.msg_log_in);
			}
		} else {
			findViewById();
			ServiceUrl.getServiceURL(this);
			// Avatar downloads are saved in this folder, so it is created when absent; the result
			// of mkdirs is not checked.
			cache = new File(Environment.getExternalStorageDirectory(), "cache");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			// Shows the name already held by the application before the network reply arrives; a
			// name longer than 6 characters is cut to its first 5 plus two dots, so abcdefgh shows
			// as abcde.. while a 6-character name shows whole.
			if (mYaYaApplication.mYaYaUserInfoToResult != null) {
				if (mYaYaApplication.mYaYaUserInfoToResult.getUserName() != null) {
					nickName.setText(mYaYaApplication.mYaYaUserInfoToResult
							.getUserName().toString());
					if (mYaYaApplication.mYaYaUserInfoToResult.getUserName()
							.length() > 6) {
						nickName.setText(mYaYaApplication.mYaYaUserInfoToResult
								.getUserName().toString().substring(0, 5)
								+ "..");
					}
				}else{
					nickName.setText("尚未填写");
				}
			}

			// Tile listeners are set only when the user task returns in this path, so taps do
			// nothing until then.
			AsyncUserDataTask myUserTask = new AsyncUserDataTask();
			myUserTask.execute();

			AsyncTitleDataTask myTitleTask = new AsyncTitleDataTask();
			myTitleTask.execute();
		}
	}

	@Override
	public void onResume() {
		if (YaYaApplication.vist != null) {
			if (!YaYaApplication.vist.equals("visitor")) {
				getFocus();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mInitRegistered) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, which the flag avoids.
			unregisterReceiver(mInitBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		if (YaYaApplication.vist != null) {
			if (!YaYaApplication.vist.equals("visitor")) {
				getFocus();
			}
		} else {
			initData();
			getFocus();
		}
		super.onRestart();
	}

	/**
	 * Binds every view from fragmentp3 and sizes nine tiles to a third of the screen width less
	 * one pixel; on a 1080-pixel-wide screen each tile is 1080 / 3 - 1 = 359 pixels wide and fills
	 * its parent's height.
	 */
	private void findViewById() {
		avage = (ImageView) findViewById(R.id.avage);
		nickName = (TextView) findViewById(R.id.nickname);
		setupUserLayout = (LinearLayout) findViewById(R.id.set_user);
		settingLayout = (ImageView) findViewById(R.id.set_sett);
		setMessageLayout = (RelativeLayout) findViewById(R.id.set_mess);
		fans = (TextView) findViewById(R.id.fans_num);
		atts = (TextView) findViewById(R.id.atts_num);
		vCommentNum = (TextView) findViewById(R.id.set_comt);
		setVideosLayout = (RelativeLayout) findViewById(R.id.set_video);
		setLoveVideosLayout = (RelativeLayout) findViewById(R.id.set_love);
		newFriendLayout = (RelativeLayout) findViewById(R.id.set_friend);

		recommendLayout = (RelativeLayout) findViewById(R.id.set_tui);
		commentAList = (RelativeLayout) findViewById(R.id.set_comment);
		fansAList = (RelativeLayout) findViewById(R.id.set_fans);
		attsAList = (RelativeLayout) findViewById(R.id.set_att);
		setCaoLayout = (RelativeLayout) findViewById(R.id.set_cao);
		dian = (ImageView) findViewById(R.id.have_message);

		// 每个tab宽度为屏幕的三分之一
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		commentAList.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		attsAList.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		fansAList.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		setVideosLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		setLoveVideosLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		newFriendLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		recommendLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		setMessageLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));
		setCaoLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 - 1, LinearLayout.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Routes taps on the eleven tappable views to onClick; before this runs a tap calls nothing.
	 */
	private void setListener() {
		setupUserLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		setMessageLayout.setOnClickListener(this);
		setVideosLayout.setOnClickListener(this);
		setLoveVideosLayout.setOnClickListener(this);
		commentAList.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		fansAList.setOnClickListener(this);
		attsAList.setOnClickListener(this);
		newFriendLayout.setOnClickListener(this);
		setCaoLayout.setOnClickListener(this);
	}

	/**
	 * Sets focusable, enabled and clickable together so that, after onClick passes false, further
	 * taps are ignored until getFocus or onResume restores them; setCaoLayout gets only clickable
	 * and enabled.
	 */
	private void onFocus(boolean focus) {
		setupUserLayout.setFocusable(focus);
		settingLayout.setFocusable(focus);
		setMessageLayout.setFocusable(focus);
		setVideosLayout.setFocusable(focus);
		setLoveVideosLayout.setFocusable(focus);
		commentAList.setFocusable(focus);
		recommendLayout.setFocusable(focus);
		fansAList.setFocusable(focus);
		attsAList.setFocusable(focus);
		newFriendLayout.setFocusable(focus);
		setupUserLayout.setEnabled(focus);
		settingLayout.setEnabled(focus);
		setMessageLayout.setEnabled(focus);
		setVideosLayout.setEnabled(focus);
		setLoveVideosLayout.setEnabled(focus);
		commentAList.setEnabled(focus);
		recommendLayout.setEnabled(focus);
		fansAList.setEnabled(focus);
		attsAList.setEnabled(focus);
		newFriendLayout.setEnabled(focus);
		setupUserLayout.setClickable(focus);
		settingLayout.setClickable(focus);
		setMessageLayout.setClickable(focus);
		setVideosLayout.setClickable(focus);
		setLoveVideosLayout.setClickable(focus);
		recommendLayout.setClickable(focus);
		commentAList.setClickable(focus);
		fansAList.setClickable(focus);
		attsAList.setClickable(focus);
		newFriendLayout.setClickable(focus);
		setCaoLayout.setClickable(focus);
		setCaoLayout.setEnabled(focus);
	}

	/**
	 * Same effect as onFocus(true): restores the tiles after a launched screen returns or when a
	 * tap led nowhere.
	 */
	private void getFocus() {
		boolean focus = true;
		setupUserLayout.setFocusable(focus);
		settingLayout.setFocusable(focus);
		setMessageLayout.setFocusable(focus);
		setVideosLayout.setFocusable(focus);
		setLoveVideosLayout.setFocusable(focus);
		commentAList.setFocusable(focus);
		recommendLayout.setFocusable(focus);
		fansAList.setFocusable(focus);
		attsAList.setFocusable(focus);
		newFriendLayout.setFocusable(focus);
		setupUserLayout.setEnabled(focus);
		settingLayout.setEnabled(focus);
		setMessageLayout.setEnabled(focus);
		setVideosLayout.setEnabled(focus);
		setLoveVideosLayout.setEnabled(focus);
		commentAList.setEnabled(focus);
		recommendLayout.setEnabled(focus);
		fansAList.setEnabled(focus);
		attsAList.setEnabled(focus);
		newFriendLayout.setEnabled(focus);
		setupUserLayout.setClickable(focus);
		settingLayout.setClickable(focus);
		setMessageLayout.setClickable(focus);
		setVideosLayout.setClickable(focus);
		setLoveVideosLayout.setClickable(focus);
		recommendLayout.setClickable(focus);
		commentAList.setClickable(focus);
		fansAList.setClickable(focus);
		attsAList.setClickable(focus);
		newFriendLayout.setClickable(focus);
		setCaoLayout.setClickable(focus);
		setCaoLayout.setEnabled(focus);
	}

	/**
	 * @see com.prinodor.BasicActivity#initViews()
	 */
	@Override
	protected void initViews() {

	}

	/**
	 * @see com.prinodor.BasicActivity#initEvents()
	 */
	@Override
	protected void initEvents() {

	}

	/**
	 * Needs mUserInfo with a non-zero id, which getInfo leaves unset when the request or parse
	 * fails before setId. Messages are fetched for the id in mYaYaUserInfoToResult, which getInfo
	 * set on success, and the avatar loads only for a non-empty headPic.
	 */
	private void getMyUserInfo() {
		if (mUserInfo != null) {
			if (mUserInfo.getId() != 0) {
				if (mUserInfo.getHeadPic() != null
						&& !mUserInfo.getHeadPic().equals("")) {
					// 显示头像图片
					asyncloadImage(avage, mUserInfo.getHeadPic());
				}
				// 获取全部消息
				mMessages = getUserMessageAll(mYaYaApplication.mYaYaUserInfoToResult
						.getId());
				boolean isHaveMessage = false;
				// Any message with status 0 counts as unread, and one is enough to show the dot.
				for (MessageBean message : mMessages) {
					if (message.getStatus() == 0) {
						isHaveMessage = true;
					}
				}
				// Both branches broadcast action.getMessageCHAR with the boolean extra have, so a
				// receiver of that action learns whether the dot is shown.
				if (isHaveMessage) {
					dian.setVisibility(View.VISIBLE);
					Intent setMessageIntent = new Intent();
					setMessageIntent.putExtra("have", true);
					setMessageIntent.setAction("action.getMessageCHAR");
					sendBroadcast(setMessageIntent);
				} else {
					dian.setVisibility(View.GONE);
					Intent setMessageIntent = new Intent();
					setMessageIntent.putExtra("have", false);
					setMessageIntent.setAction("action.getMessageCHAR");
					sendBroadcast(setMessageIntent);
				}
			}
		}
	}

	/**
	 * A tile's screen can open only when vist is null: a visitor is sent to PlatformActivity and
	 * any non-null vist just re-enables the tiles. Otherwise most branches disable the tiles
	 * first, then either open the screen or show a tip and re-enable them at once.
	 */
	@Override
	public void onClick(View v) {
		if (YaYaApplication.vist != null) {
			if (YaYaApplication.vist.equals("visitor")) {
				startActivity(new Intent(this, PlatformActivity.class));
				showTips(0, R.string.msg_log_in);
			}
			getFocus();
		} else {
			switch (v.getId()) {
			case R.id.set_user:
				onFocus(false);
				startActivity(new Intent(this, SetUpUserActivity.class));
				break;
			case R.id.set_sett:
				onFocus(false);
				startActivity(new Intent(this, SetUpActivity.class));
				break;
			case R.id.set_mess:
				onFocus(false);
				if (mMessages != null && mMessages.size() > 0) {
					startActivity(new Intent(this, AttUserMessageActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_message);
					getFocus();
				}
				break;
			case R.id.set_video:
				onFocus(false);
				if (mUserInfo.getVideoNum() > 0) {
					startActivity(new Intent(this, MyVideosActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_video);
					getFocus();
				}
				break;
			case R.id.set_tui:
				onFocus(false);
				startActivity(new Intent(this, AttUserRecommendActivity.class));
				break;
			case R.id.set_comment:
				onFocus(false);
				// The comment, fan and attention tiles decide from the numbers AsyncTitleDataTask
				// wrote into their count views, so the check uses the last loaded count; these
				// texts must stay plain integers for parseInt.
				if (Integer.parseInt(vCommentNum.getText().toString()) > 0) {
					startActivity(new Intent(this, AttUserActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_com);
					getFocus();
				}
				break;
			case R.id.set_fans:
				onFocus(false);
				commentAList.setClickable(false);
				fansAList.setClickable(false);
				attsAList.setClickable(false);
				setupUserLayout.setClickable(false);
				if (Integer.parseInt(fans.getText().toString()) > 0) {
					startActivity(new Intent(this, AttUserFansActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_fans);
					getFocus();
				}
				break;
			case R.id.set_att:
				onFocus(false);
				if (Integer.parseInt(atts.getText().toString()) > 0) {
					startActivity(new Intent(this, AttUserAttsActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_atts);
					getFocus();
				}
				break;
			case R.id.set_love:
				onFocus(false);
				if (mUserInfo.getLoveVideoNum() > 0) {
					startActivity(new Intent(this, MyVideosLoveActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_video);
					getFocus();
				}
				break;
			case R.id.set_friend:
				// Here tiles are disabled only when a screen will open, so an empty or null list
				// shows the tip and leaves them enabled without getFocus.
				if (friendNewList != null) {
					if (friendNewList.size() > 0) {
						onFocus(false);
						startActivity(new Intent(this, AttUserNewActivity.class));
					} else {
						showTips(0, R.string.toast_tip_no_newf);
					}
				} else {
					showTips(0, R.string.toast_tip_no_newf);
				}
				break;
			case R.id.set_cao:
				onFocus(false);
				// isCaoGaoHave also stores the matching rows in mYaYaCaoGaoToResult, so the
				// application holds them when CaoUserActivity starts.
				if (isCaoGaoHave()) {
					startActivity(new Intent(this, CaoUserActivity.class));
				} else {
					showTips(0, R.string.toast_tip_no_cao);
					getFocus();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads table cao newest _id first and keeps rows whose column 1 equals the signed-in user's
	 * id as text; for id 42 a row matches only when column 1 is "42". Columns 0 to 4 fill id, user
	 * id, status, video and time in that order.
	 */
	private boolean isCaoGaoHave() {
		boolean haveCao;
		List<CaoGao> caoList = new ArrayList<CaoGao>();
		cursor = db.query("cao", null, null, null, null, null, "_id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Reading stops at the first row whose column 1 is null, so rows after it are not
			// examined.
			if (cursor.getString(1) == null) {
				break;
			}
			CaoGao cao = new CaoGao();
			cao.setId(cursor.getString(0));
			cao.setUserid(cursor.getString(1));
			cao.setStatus(cursor.getString(2));
			cao.setVideo(cursor.getString(3));
			cao.setTime(cursor.getString(4));
			// With no user info in the application no row matches, so the result is false.
			if (mYaYaApplication.mYaYaUserInfoToResult != null && cursor.getString(1).equals(
					mYaYaApplication.mYaYaUserInfoToResult.getId() + "")) {
				caoList.add(cao);
			}
			cursor.moveToNext();
		}
		// The matches replace the application's list, or it becomes null when none matched, so a
		// stale list is never left behind.
		if (caoList.size() > 0) {
			mYaYaApplication.mYaYaCaoGaoToResult = new ArrayList<CaoGao>();
			mYaYaApplication.mYaYaCaoGaoToResult = caoList;
			haveCao = true;
		} else {
			mYaYaApplication.mYaYaCaoGaoToResult = null;
			haveCao = false;
		}
		return haveCao;
	}

	/**
	 * getWritableDatabase creates or upgrades yibo.db at version 1 through SQLiteHelper as needed;
	 * the handle stays open in db for isCaoGaoHave.
	 */
	private void caoCreate() {
		dbHelper = new SQLiteHelper(this, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Starts a background download of path; the ImageView is filled later in
	 * AsyncImageTask.onPostExecute and left unchanged if the download fails.
	 */
	@Override
	public void asyncloadImage(ImageView iv_header, String path) {
		ContactService service = new ContactService();
		AsyncImageTask task = new AsyncImageTask(service, iv_header);
		task.execute(path);
	}

	/**
	 * Decodes the file at path to exactly w by h pixels. The first pass reads only dimensions;
	 * when either exceeds the target, inSampleSize becomes the larger ratio truncated. A 400 by
	 * 300 image for 100 by 100 gives ratios 4 and 3, sample size 4, a 100 by 75 decode, then a
	 * stretch to 100 by 100, so aspect ratio is not kept. An image already within bounds leaves
	 * scale 0, which BitmapFactory treats as 1.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 只读取图片尺寸
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			// 计算宽高缩放比例
			scaleWidth = (float) width / w;
			scaleHeight = (float) height / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// A file that does not decode gives null.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	@Override
	public void onBackPressed() {
		// A second back press within INTERVAL of the first ends the app: presses at 0 and 1500 ms
		// exit, while a press at 2500 ms shows the tip again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			showTips(0, R.string.toast_tip_exit);
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			// Exit finishes this activity and then kills the whole process, not just this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Blocking HTTP post of account_id to USER_INFO_URL, called only from
	 * AsyncUserDataTask.doInBackground. A missing key or network error is caught, returning the
	 * object with only the fields set so far; mYaYaUserInfoToResult is replaced only when every
	 * field parsed, since that assignment is the last step in the try.
	 */
	private UserInfo getInfo(int accountId) {
		UserInfo userInfo = new UserInfo();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account_id", accountId);
		String loginState;
		try {
			loginState = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL,
					paramsMap, null);
			String loginStateString = new String(loginState);
			JSONObject jsonObject = new JSONObject(loginStateString);
			JSONObject listinfo = (JSONObject) jsonObject.get("userInfo");
			String userName = listinfo.getString("userName");
			userInfo.setUserName(userName);
			int loveVideoNum = listinfo.getInt("loveVideoNum");
			userInfo.setLoveVideoNum(loveVideoNum);
			int videoNum = listinfo.getInt("videoNum");
			userInfo.setVideoNum(videoNum);
			String gender = listinfo.getString("gender");
			userInfo.setGender(gender);
			String signature = listinfo.getString("signature");
			userInfo.setSignature(signature);
			int id = listinfo.getInt("id");
			userInfo.setId(id);
			String headPic = listinfo.getString("headPic");
			userInfo.setHeadPic(headPic);
			if (listinfo.getString("headPic") != null) {
				String headpic = listinfo.getString("headPic");
				userInfo.setHeadPic(headpic);
			}
			mYaYaApplication.mYaYaUserInfoToResult = userInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Posts receiver_id to MESSAGE_LOAD_URL and builds one MessageBean per entry of list, with
	 * sender and receiver taken from userInfoByMSender and userInfoByMReceiver. Numeric fields
	 * arrive as strings and go through Integer.parseInt. On any failure the messages parsed so far
	 * are returned and mYaYaMessageToResult keeps its previous value, as it is assigned only after
	 * the loop.
	 */
	private List<MessageBean> getUserMessageAll(int receiverId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("receiver_id", receiverId);
		String loginState;
		List<MessageBean> messages = new ArrayList<MessageBean>();
		try {
			loginState = Utils.postFileFormParams(ServiceUrl.MESSAGE_LOAD_URL,
					paramsMap, null);
			String loginStateString = new String(loginState);
			if (loginStateString != null) {
				// A leading U+FEFF byte-order mark is dropped so parsing starts at the opening
				// brace.
				if (loginStateString.startsWith("\ufeff")) {
					loginStateString = loginStateString.substring(1);
				}
			}
			JSONObject jsonObject = new JSONObject(loginStateString);
			JSONArray userInfoList = jsonObject.getJSONArray("list");
			int length = userInfoList.length();
			for (int i = 0; i < length; i++) {
				MessageBean message = new MessageBean();
				message.setId(Integer.parseInt(userInfoList.getJSONObject(i)
						.getString("id")));
				message.setCreateTime(userInfoList.getJSONObject(i).getString(
						"createTime"));
				message.setMessage(userInfoList.getJSONObject(i).getString(
						"message"));
				message.setMessageType(Integer.parseInt(userInfoList
						.getJSONObject(i).getString("messageType")));
				message.setTempId(Integer.parseInt(userInfoList.getJSONObject(i)
						.getString("pointId")));
				message.setStatus(Integer.parseInt(userInfoList.getJSONObject(i)
						.getString("status")));
				JSONObject userSenderObject = userInfoList.getJSONObject(i)
						.getJSONObject("userInfoByMSender");
				JSONObject userReceiverObject = userInfoList.getJSONObject(i)
						.getJSONObject("userInfoByMReceiver");

				// 设置消息的发送用户
				UserInfo userInfoSender = new UserInfo();
				UserInfo userInfoReceiver = new UserInfo();
				userInfoSender.setId(Integer.parseInt(userSenderObject
						.getString("id")));
				userInfoSender.setAssetNum(Integer.parseInt(userSenderObject
						.getString("assetNum")));
				userInfoSender.setBgPic(userSenderObject.getString("bgPic"));
				userInfoSender.setCharmNum(Integer.parseInt(userSenderObject
						.getString("charmNum")));
				String gender = "男";
				// Gender M maps to the first literal; any other value, including an empty one,
				// maps to the second.
				if (userSenderObject.getString("gender").equals("M")) {
					gender = "男";
				} else {
					gender = "女";
				}
				userInfoSender.setGender(gender);
				userInfoSender
						.setUserName(userSenderObject.getString("userName"));
				userInfoSender.setFansNum(Integer.parseInt(userSenderObject
						.getString("fansNum")));
				userInfoSender.setHeadPic(userSenderObject.getString("headPic"));
				userInfoSender
						.setAttentionNum(Integer.parseInt(userSenderObject
								.getString("attentionNum")));
				userInfoSender
						.setSignature(userSenderObject.getString("signature"));
				// 设置消息的接收用户
				userInfoReceiver.setId(Integer.parseInt(userReceiverObject
						.getString("id")));
				userInfoReceiver.setAssetNum(Integer
						.parseInt(userReceiverObject.getString("assetNum")));
				userInfoReceiver.setBgPic(userReceiverObject.getString("bgPic"));
				userInfoReceiver.setCharmNum(Integer
						.parseInt(userReceiverObject.getString("charmNum")));
				String gender1 = "男";
				if (userReceiverObject.getString("gender").equals("M")) {
					gender1 = "男";
				} else {
					gender1 = "女";
				}
				userInfoReceiver.setGender(gender1);
				userInfoReceiver.setUserName(userReceiverObject
						.getString("userName"));
				userInfoReceiver.setFansNum(Integer
						.parseInt(userReceiverObject.getString("fansNum")));
				userInfoReceiver.setHeadPic(userReceiverObject
						.getString("headPic"));
				userInfoReceiver.setAttentionNum(Integer
						.parseInt(userReceiverObject.getString("attentionNum")));
				userInfoReceiver.setSignature(userReceiverObject
						.getString("signature"));
				message.setUserInfoReceiver(userInfoReceiver);
				message.setUserInfoSender(userInfoSender);
				messages.add(message);
			}
			mYaYaApplication.mYaYaMessageToResult = messages;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return messages;
	}

	/**
	 * Runs with one path argument; only params[0] is read.
	 */
	final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {

		private ContactService service;
		private ImageView iv_header;

		public AsyncImageTask(ContactService service, ImageView iv_header) {
			this.service = service;
			this.iv_header = iv_header;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri imageURI = null;
			try {
				// ContactService saves the image under cache and returns its Uri; an exception
				// yields null, which onPostExecute skips.
				imageURI = service.getImageURI(params[0], cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageURI;
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			if (iv_header != null && result != null) {
				// Decodes the saved file to 100 by 100 and passes it with 50 to
				// PhotoUtil.toRoundCorner before display.
				Bitmap bitmap = convertToBitmap(result.getPath(), 100, 100);
				Bitmap roundBitmap = PhotoUtil.toRoundCorner(bitmap, 50);
				iv_header.setImageBitmap(roundBitmap);
			}
		}
	}

	// 用户信息
	class AsyncUserDataTask extends AsyncTask<Void, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Void... params) {
			// Reset to a fresh object first, so with no account the result is an empty UserInfo
			// rather than the previous user's data.
			mUserInfo = new UserInfo();
			if (mYaYaApplication.mYaYaAccountToResult != null) {
				mUserInfo = getInfo(mYaYaApplication.mYaYaAccountToResult
						.getId());
			}
			return mUserInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getUserName() != null) {
					PersonalTabItemActivity.this.nickName.setText(result
							.getUserName().toString());
					if (result.getUserName().length() > 6) {
						nickName.setText(result.getUserName().toString()
								.substring(0, 5)
								+ "..");
					}
				}else{
					nickName.setText("尚未填写");
				}

				// Runs here because it reads both mUserInfo and mYaYaUserInfoToResult, which
				// doInBackground has just set.
				getMyUserInfo();
				// Listeners attach only once the profile is known; on a reload the same listener
				// is simply set again.
				setListener();
				// The receiver is registered when the user task first finishes; later loads,
				// including reloads it triggered itself, keep that one registration.
				if (!mInitRegistered) {
					IntentFilter intentChatFilter = new IntentFilter();
					intentChatFilter.addAction("action.updateInitCHAR");
					registerReceiver(mInitBroadcastReceiver, intentChatFilter);
					mInitRegistered = true;
				}
			} else {
				PersonalTabItemActivity.this.showTips(0,
						R.string.toast_tip_no_net);
			}
		}
	}

	/**
	 * Fetches the comment, fan, attention and new-friend lists in the background for the current
	 * user id; only the first three are shown as counts, and the new-friend list is kept for
	 * onClick.
	 */
	class AsyncTitleDataTask extends AsyncTask<Void, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Void... params) {
			// Without user info (no account, or its fetch failed) the lists are asked for id 0.
			int userId = mYaYaApplication.mYaYaUserInfoToResult == null ? 0
					: mYaYaApplication.mYaYaUserInfoToResult.getId();

			// 获取评论总数
			mVideoCommentSum = new ArrayList<VideoComment>();
			mVideoCommentSum = ServiceUrl.getVideoSumComments(
					userId,
					mYaYaApplication);
			mNewFens = new ArrayList<FensBean>();
			mNewFens = ServiceUrl.getUserFens(
					userId, "",
					mYaYaApplication);
			mAttentions = new ArrayList<FensBean>();
			mAttentions = ServiceUrl.getUserAttentions(
					userId, "",
					mYaYaApplication);
			// 获取新的朋友
			friendNewList = ServiceUrl.getNewFriend(
					userId,
					mYaYaApplication);
			return mUserInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);

			// 获取评论总数
			if (mVideoCommentSum.size() > 0) {
				vCommentNum.setText(mVideoCommentSum.size() + "");
			} else {
				vCommentNum.setText("0");
			}
			// 获取粉丝总数
			if (mNewFens.size() > 0) {
				fans.setText(mNewFens.size() + "");
			} else {
				fans.setText("0");
			}

			// 获取关注总数
			if (mAttentions.size() > 0) {
				atts.setText(mAttentions.size() + "");
			} else {
				atts.setText("0");
			}

		}
	}
}
