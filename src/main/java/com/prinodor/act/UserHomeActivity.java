/*
 * Shows the current account's profile screen as a ListView whose header holds the avatar, name,
 * constellation, signature and badge icons, and whose footer holds a grid of the user's videos.
 * onCreate inflates the header and footer, looks up the views, applies the asset font and icons,
 * and attaches listeners. init then fetches the profile, videos and badges through blocking form
 * posts and fills the views. Each fetch strips a leading byte-order mark before parsing the JSON
 * and catches every exception, so a failed request leaves default values or an empty list. Picking
 * an avatar comes back through onActivityResult, which uploads the image and restarts the screen
 * on success.
 */
package com.prinodor.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.votbar.view.AvatarHelper;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.MenuAdapter;
import com.prinodor.adapter.UserHomeHotAdapter;
import com.prinodor.menu.MenuUtils;
import com.prinodor.model.StatusResult;
import com.prinodor.model.UserBadge;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserLv;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.staggered.ScaleImageView;
import com.prinodor.ui.MyGridView;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.PhotoUtil;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.TextUtil;
import com.prinodor.utils.Utils;

import java.io.FileNotFoundException;
import java.io.InputStream;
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

@SuppressLint("ResourceAsColor")
public class UserHomeActivity extends BasicActivity {

	/**
	 * 类名:UserHomeActivity.java
	 * 类描述 用户信息界面
	 */
	public static View mUserHead = null;
	/**
	 * Both this and mUserHead above are static, so each onCreate replaces them and they refer to
	 * the views of the most recently created instance; init adds them to mDisplay as its header
	 * and footer.
	 */
	public static View mUserFoot = null;
	/**
	 * Value of msg.what that MyTask sends and that mHandler's switch acts on.
	 */
	static final int SCROLL_ACTION = 0;
	/**
	 * Opens the avatar selector with a request code and later pulls the chosen bitmap out of the
	 * result intent in onActivityResult.
	 */
	private AvatarHelper mAvatarHelper;

	/** 我的视频信息列表 */
	private List<UserVideo> mUserVideos = null;
	/** 昵称 */
	private TextView mHead_Name = null;
	/** 星座 */
	private TextView mHead_Constellation = null;
	/** 签名 */
	private TextView mHead_Sig = null;
	/** 视频分享 */
	private MyGridView myGridView = null;
	/** 个人界面菜单按钮 */
	private Button mMenu = null;
	private ListView mDisplay = null;
	private UserInfoAdapter mAdapter = null;
	private TextView userTitleText = null;
	/**
	 * Assigned only in dialogWarn; GetHomeTimeLineThread and MyVideoAdapter's click listener post
	 * through it, so both depend on dialogWarn having run first.
	 */
	private Handler handler = null;
	/**
	 * Four-thread pool created in dialogWarn, which submits a single task to it.
	 */
	private ExecutorService executorService = null;
	/**
	 * Started by GetHomeTimeLineHandler and cancelled in onDestroy, so the five-second task stops
	 * along with the activity.
	 */
	Timer mTimer = null;
	private RelativeLayout loading = null;
	private ImageLoader mLoader = null;

	/** 拍照剪裁请求码 */
	private static final int PHOTOCROP = 0;
	/** 背景 */
	private ImageView mHead_wallpager = null;
	/** 头像 */
	private ImageView mHead_Avatar = null;
	// 寻梦图标
	/** 背景图标 */
	private ImageView xunBg = null;
	/** 寻梦01 */
	private ImageView xun1 = null;
	/** 寻梦02 */
	private ImageView xun2 = null;
	/** 寻梦03 */
	private ImageView xun3 = null;
	/** 寻梦04 */
	private ImageView xun4 = null;
	/** 寻梦05 */
	private ImageView xun5 = null;
	/** 寻梦编号 */
	private TextView userXunNo = null;
	/** 个人资料栏 */
	private RelativeLayout rTou = null;
	/** 关注人数 */
	private Button attBtn = null;
	/** 粉丝人数 */
	private Button fanBtn = null;
	/** 加关注 */
	private ImageView addAtt = null;
	/** 我的视频 > 按钮 */
	private Button myVideoTab = null;
	/** 我的视频 小心心点按 */
	private Button myVideoLoveTab = null;

	/** 底部菜单栏 */
	private Button myMenu = null;
	/** 相机 */
	private Button myCamera = null;
	/** 内容笔 */
	private ImageView myContentBi = null;
	/**
	 * Window in milliseconds for the second back press: presses at 0 and 1500 ms exit, while
	 * presses at 0 and 2500 ms show the toast again.
	 */
	private final static int INTERVAL = 2000;// 两次按下的时间

	private UserHomeHotAdapter mHomeHotAdapter = null;

	/**
	 * Time of the last back press. It starts at 0, so the difference on the first press is far
	 * above INTERVAL and the first press always shows the toast.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// 设置布局
		mUserHead = LayoutInflater.from(this).inflate(
				R.layout.user_head_include, null);
		// Both views are inflated with a null parent and sit outside the content view until init
		// adds them to mDisplay, which is why their children are found through them and not
		// through the activity.
		mUserFoot = LayoutInflater.from(this).inflate(R.layout.home_page_foot,
				null);

		mAvatarHelper = new AvatarHelper(this);
		mLoader = new ImageLoader(this);

		// findViewById must run before setDrawableResource and setListener, because both
		// dereference the fields it fills; init also needs the header and footer views.
		findViewById();
		setDrawableResource();
		setListener();
		init();

		// menulists, menuAdapter and menuGridView are not declared in this class, so they are
		// inherited from BasicActivity.
		menulists = MenuUtils.initMenu();
		menuAdapter = new MenuAdapter(this, menulists);
		menuGridView.setAdapter(menuAdapter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The timer is null when GetHomeTimeLineHandler never ran.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The loading overlay is shown first. handler is assigned before the task is submitted because
	 * the task reads it once its two-second sleep ends.
	 */
	private void dialogWarn() {

		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
	}

	/**
	 * Overloads the Activity method by name with no parameters. Footer and header children are
	 * looked up on mUserFoot and mUserHead, the rest on the content view.
	 */
	@SuppressLint("CutPasteId")
	private void findViewById() {
		myMenu = (Button) findViewById(R.id.user_info_menu);
		myCamera = (Button) findViewById(R.id.user_info_camera);

		mHead_Avatar = (ImageView) mUserHead
				.findViewById(R.id.user_info_head_avatar);

		mHead_Name = (TextView) mUserHead
				.findViewById(R.id.user_info_head_name2);
		mHead_Constellation = (TextView) mUserHead
				.findViewById(R.id.user_info_head_constellation);
		mHead_Sig = (TextView) mUserHead.findViewById(R.id.user_info_head_sig);

		// 我的视频
		myGridView = (MyGridView) mUserFoot.findViewById(R.id.user_display);

		// This looks up the same id as myMenu, so mMenu and myMenu are one button: the icon is set
		// through myMenu and the click listener through mMenu.
		mMenu = (Button) findViewById(R.id.user_info_menu);
			mDisplay = (ListView) findViewById(R.id.user_info_display);
		
		userTitleText = (TextView) findViewById(R.id.res_user_title_text);
		loading = (RelativeLayout) findViewById(R.id.loading);

		xun1 = (ImageView) mUserHead.findViewById(R.id.xun1);
		xun2 = (ImageView) mUserHead.findViewById(R.id.xun2);
		xun3 = (ImageView) mUserHead.findViewById(R.id.xun3);
		xun4 = (ImageView) mUserHead.findViewById(R.id.xun4);
		xun5 = (ImageView) mUserHead.findViewById(R.id.xun5);
		userXunNo = (TextView) mUserHead.findViewById(R.id.xunno);
		xunBg = (ImageView) mUserHead.findViewById(R.id.xun_bg);
		mHead_wallpager = (ImageView) mUserHead
				.findViewById(R.id.user_info_head_wallpager);
		rTou = (RelativeLayout) mUserHead.findViewById(R.id.relativeLayout1);
		attBtn = (Button) mUserHead.findViewById(R.id.user_info_head_fan);
		fanBtn = (Button) mUserHead.findViewById(R.id.user_info_head_visit);
		addAtt = (ImageView) mUserHead.findViewById(R.id.user_add_att);
		// 我的视频>
		myVideoTab = (Button) mUserFoot.findViewById(R.id.home_friedn_tab_btn_gz);

		// 我的视频小红心
		myVideoLoveTab = (Button) mUserFoot
				.findViewById(R.id.home_friedn_tab_btn_fen);

		myContentBi = (ImageView) mUserHead
				.findViewById(R.id.user_info_bib);

	}

	/**
	 * Loads the YAYA.ttf font from assets on each call and applies it to the title and header
	 * texts, then sets the menu and camera icons.
	 */
	private void setDrawableResource() {
		// 字体
		Typeface fontFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/YAYA.ttf");
		// 设置一个标题样式
		userTitleText.setTypeface(fontFace);
		userTitleText.setText("个人");

		mHead_Name.setTypeface(fontFace);
		mHead_Constellation.setTypeface(fontFace);
		mHead_Sig.setTypeface(fontFace);
		userXunNo.setTypeface(fontFace);
		myVideoTab.setTypeface(fontFace);

		ResourceBuffer.setImage(R.drawable.v2_home_op, this.myMenu, this);
		ResourceBuffer.setImage(R.drawable.v2_home_video, this.myCamera, this);

	}

	private void setListener() {
		mMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// popup is inherited and is read at click time, so the click does nothing while it
				// is still null.
				if (popup != null) {
					popup.showAtLocation(
							(View) UserHomeActivity.this
									.findViewById(R.id.user_info_display),
							Gravity.LEFT, 0, 0);
				}
			}
		});

		mHead_Avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The picked image returns to onActivityResult under PHOTOCROP.
				mAvatarHelper.createSelector(PHOTOCROP);
			}
		});

	}

	/**
	 * Every request below runs on the calling thread and blocks it until the server answers.
	 * getInfo runs first because it fills the header and the shared user info object.
	 */
	private void init() {
		if (mYaYaApplication.mYaYaUserInfoToResult != null) {
			initPopuWindows2(MenuUtils.MENU_PERSONAL,
					mYaYaApplication.mYaYaUserInfoToResult);
		}

		// Called before the first request that uses the ServiceUrl constants.
		ServiceUrl.getServiceURL(this);
		// 得到用户基本信息
		getInfo(mYaYaApplication.mYaYaAccountToResult.getId());

		// Header and footer are added before setAdapter so the list wraps them together with the
		// adapter's rows.
		mDisplay.addHeaderView(mUserHead);
		mDisplay.addFooterView(mUserFoot);
		mDisplay.setAdapter(mAdapter);

		// This empty list is replaced at once. getUserVieoInfo always returns a list, empty on
		// failure, so the grid is still set up and the tab reads 0视频 when the request fails.
		mUserVideos = new ArrayList<UserVideo>();
		// 得到用户视频信息
		mUserVideos = getUserVieoInfo(mYaYaApplication.mYaYaUserInfoToResult
				.getId());

		// 寻梦信息栏
		// 得到徽章
		List<UserBadge> badges = getUserBadgeInfo(mYaYaApplication.mYaYaUserInfoToResult
				.getId());

		// 显示徽章
		if (badges != null && badges.size() > 0) {
			// Badge ids 1 to 5 each turn on their own icon slot, and any other id shows userXunNo.
			// Each badge rewrites userXunNo's visibility, so the last badge decides it: ids [2, 7]
			// show xun2 but leave userXunNo visible.
			for (int i = 0; i < badges.size(); i++) {
				badges.get(i).getUrl();
				int badge = badges.get(i).getId();
				switch (badge) {
				case 1:
					// 设置等级为yayayuan
					ResourceBuffer.setImage(R.drawable.xun_yaya, xun1, this);
					xun1.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);
					break;
				case 2:
					ResourceBuffer.setImage(R.drawable.xun_vo, xun2, this);
					xun2.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);
					break;
				case 3:
					ResourceBuffer.setImage(R.drawable.xun_wei, xun3, this);
					xun3.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);
					break;
				case 4:
					ResourceBuffer.setImage(R.drawable.xun_com, xun4, this);
					xun4.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);
					break;
				case 5:
					ResourceBuffer.setImage(R.drawable.xun_qian, xun5, this);
					xun5.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);
					break;
				default:
					userXunNo.setVisibility(View.VISIBLE);
					/* 显示no 为没寻梦 */
					// 没有设置图标
					break;

				}
			}
		}

		if (mUserVideos != null) {
			// 后台得到的视频对象放到到mUserVideos然后通过适配器对象放到GridView中
			myVideoTab.setText(mUserVideos.size() + "视频");
			myVideoTab.setTextColor(getResources().getColor(R.color.white));
			mHomeHotAdapter = new UserHomeHotAdapter(UserHomeActivity.this,
					mUserVideos, 10, mYaYaApplication);
			myGridView.setAdapter(mHomeHotAdapter);
		}

		// Reached only after all of the synchronous requests above have returned.
		loading.setVisibility(View.GONE);
	}

	/**
	 * @param uid
	 *            用户ID
	 */
	private UserLv getUserLv(int uid) {
		// Expects an object keyed UserLv with id, exp and baseExp, plus a nested lv object holding
		// exp, lv and title. On any failure the UserLv is still returned with whatever fields were
		// set before the exception.
		UserLv mUserLv = new UserLv();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfo.id", uid);// 用户编号
		String response = "";
		try {
			response = Utils.postFileFormParams(ServiceUrl.USER_BADGE_LV_URL,
					params, null);
			Log.i("yy", response);
			String content = new String(response);
			// JSONObject does not accept a leading U+FEFF byte-order mark, so it is cut off before
			// parsing.
			if (content != null && content.startsWith("\ufeff"))
				content = content.substring(1);
			JSONObject object = new JSONObject(content);
			
			JSONObject object1 = object.getJSONObject("UserLv");
			mUserLv.setId(object1.getInt("id"));
			mUserLv.setCurrentExp(object1.getInt("exp"));
			mUserLv.setBaseExp(object1.getInt("baseExp"));
			JSONObject jsonObj = object1.getJSONObject("lv");
			mUserLv.setSunExp(jsonObj.getInt("exp"));
			mUserLv.setLv(jsonObj.getInt("lv"));
			mUserLv.setLvTitle(jsonObj.getString("title"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserLv;

	}

	/**
	 * @param uid
	 *            用户ID
	 */
	private List<UserBadge> getUserBadgeInfo(int uid) {
		// Parses the list array. Each entry gives level, exp and createTime, and its nested badge
		// object gives id, url, name and explanation. An exception partway through returns the
		// entries already added.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfo.id", uid);// 用户编号
		List<UserBadge> mUserbBadges = new ArrayList<UserBadge>();
		String response = "";
		try {
			response = Utils.postFileFormParams(
					ServiceUrl.USER_BADGE_LIST_URL, params, null);
			Log.i("yy", response);
			String content = new String(response);
			if (content != null && content.startsWith("\ufeff"))
				content = content.substring(1);
			JSONObject object = new JSONObject(content);
			JSONArray array = object.getJSONArray("list");
			int count = array.length();
			for (int i = 0; i < count; i++) {
				UserBadge mUserBadge = new UserBadge();
				mUserBadge.setBadgeLv(array.getJSONObject(i).getInt("lv"));
				mUserBadge.setBadgeExp(array.getJSONObject(i).getInt("exp"));
				mUserBadge.setCreateTime(array.getJSONObject(i).getString(
						"createTime"));
				JSONObject jsonObj = (JSONObject) array.getJSONObject(i).get(
						"badge");
				mUserBadge.setId(jsonObj.getInt("id"));
				mUserBadge.setUrl(jsonObj.getString("badgeUrl"));
				mUserBadge.setBadgeName(jsonObj.getString("badge"));
				mUserBadge.setExplain(jsonObj.getString("explain"));
				mUserbBadges.add(mUserBadge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserbBadges;

	}

	/**
	 * @param uid
	 *            用户ID
	 */
	private List<UserVideo> getUserVieoInfo(int uid) {
		// Each entry's id and love are read as strings and converted with parseInt, so a value
		// that is not an integer ends the loop through the catch and returns the videos parsed so
		// far. Each video also gets a UserInfo built from its nested userInfo object.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userInfo.id", uid);// 用户编号
		List<UserVideo> mUserVideos = new ArrayList<UserVideo>();
		String response = "";
		try {
			response = Utils.postFileFormParams(
					ServiceUrl.VIDEO_USER_LIST_URL, params, null);
			Log.i("yy", response);
			String content = new String(response);
			if (content != null && content.startsWith("\ufeff"))
				content = content.substring(1);
			JSONObject object = new JSONObject(content);
			JSONArray array = object.getJSONArray("list");
			int count = array.length();
			for (int i = 0; i < count; i++) {
				UserInfo mUserInfo = new UserInfo();

				UserVideo mUserVideo = new UserVideo();
				mUserVideo.setId(Integer.parseInt(array.getJSONObject(i)
						.getString("id")));
				mUserVideo.setLove(Integer.parseInt(array.getJSONObject(i)
						.getString("love")));
				mUserVideo.setVideoImage(array.getJSONObject(i).getString(
						"videoImage"));
				mUserVideo.setVideo(array.getJSONObject(i).getString("video"));
				mUserVideo.setExplanation(array.getJSONObject(i).getString(
						"explanation"));
				JSONObject userInfoJsonObj = (JSONObject) array.getJSONObject(i)
						.get("userInfo");

				mUserInfo.setHeadPic(userInfoJsonObj.getString("headPic"));
				mUserInfo.setId(userInfoJsonObj.getInt("id"));
				mUserInfo.setUserName(userInfoJsonObj.getString("userName"));
				mUserInfo.setSignature(userInfoJsonObj.getString("signature"));
				mUserInfo.setGender(userInfoJsonObj.getString("gender"));
				mUserVideo.setUserInfo(mUserInfo);

				mUserVideos.add(mUserVideo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserVideos;

	}

	/**
	 * @param accountId
	 *            账号ID
	 */
	private void getInfo(int accountId) {
		// Posts the account id rather than the user id and writes the answer into the
		// application-wide user info object, which init and onActivityResult later read for the
		// user id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account.id", accountId);
		String response = "";
		try {
			response = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL,
					params, null);
			String content = new String(response);
			if (content != null && content.startsWith("\ufeff"))
				content = content.substring(1);
			JSONObject resultObject = new JSONObject(content);
			JSONObject jsonObj = (JSONObject) resultObject.get("userInfo");
			mYaYaApplication.mYaYaUserInfoToResult.setUserName(jsonObj
					.getString("userName"));
			mYaYaApplication.mYaYaUserInfoToResult.setGender(jsonObj
					.getString("gender"));
			mYaYaApplication.mYaYaUserInfoToResult.setSignature(jsonObj
					.getString("signature"));
			// The server sends a relative picture path, so SERVER_HEAD is prefixed to it here.
			mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(ServiceUrl.SERVER_HEAD + jsonObj.getString("headPic"));
			// The fallback text "未填写" is used when the response has no constellation or a null one.
			if (!jsonObj.isNull("constellation")) {
				mYaYaApplication.mYaYaUserInfoToResult
						.setConstellation(jsonObj.getString("constellation"));
			} else {
				mYaYaApplication.mYaYaUserInfoToResult
						.setConstellation("未填写");
			}
			mHead_Name.setText(mYaYaApplication.mYaYaUserInfoToResult
					.getUserName());
			// The avatar loads asynchronously while the text fields are set at once.
			asyncloadImage(mHead_Avatar,
					mYaYaApplication.mYaYaUserInfoToResult.getHeadPic());
			mHead_Constellation.setText(mYaYaApplication.mYaYaUserInfoToResult
					.getConstellation());
			mHead_Sig.setText(new TextUtil(mYaYaApplication)
					.replace(mYaYaApplication.mYaYaUserInfoToResult
							.getSignature()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述：重写返回按钮功能，实现再按一次退出程序功能
	 * 
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT)
					.show();
			mExitTime = System.currentTimeMillis();
		} else {
			this.finish();
			mExitTime = System.currentTimeMillis();
			// finish alone would only close this screen; killing the process ends every activity
			// in the app.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, since only RESULT_OK is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOCROP: {
				// getAvatar is called twice on the same intent: once for the upload stream and
				// once to write a local file whose path is sent with it.
				InputStream is = ResourceBuffer.Bitmap2IS(mAvatarHelper
						.getAvatar(data));
				String path = PhotoUtil.saveToLocal(mAvatarHelper
						.getAvatar(data));
				// The upload blocks until the server answers. On success the screen finishes and
				// starts a fresh copy, so init runs again and shows the new avatar.
				if (uploadPhoto(path, is,
						mYaYaApplication.mYaYaUserInfoToResult.getId())) {
					Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
					finish();
					startActivity(new Intent(this, UserHomeActivity.class));
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}

			}
		}
	}

	/**
	 * Returns true when the server answers code 200.
	 */
	public static boolean uploadPhoto(String path, InputStream is, int id) {
		boolean isOk = false;
		try {
			// Sends one file part named headPic, built from the path and stream, plus userInfo.id.
			// Any exception, including a reply that is not JSON or has no code, leaves isOk false.
			FileItem fileItem = new FileItem();
			fileItem.setFieldName("headPic");
			fileItem.setPath(path);
			fileItem.setStream(is);
			List<FileItem> fileList = new ArrayList<FileItem>();
			fileList.add(fileItem);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userInfo.id", id);
			isOk = new JSONObject(Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_HEAD_URL,
					params, fileList)).getInt("code") == 200;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Row count and items come from the list passed in. getView inflates home_page_foot for new
	 * rows and returns recycled rows as they are, binding no row data.
	 */
	private class UserInfoAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<StatusResult> mResults = null;

		public UserInfoAdapter(Context context,
				List<StatusResult> results) {
			mContext = context;
			mResults = results;
		}

		public int getCount() {
			return mResults.size();
		}

		public Object getItem(int position) {
			return mResults.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {

			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.home_page_foot, null);
			} else {
				ViewHolder tag = (ViewHolder) view
						.getTag();
			}
			return view;
		}

		class ViewHolder  {
			int mAvatar;
			GridView mDisplayBelow;
			String mName;
			TextView mNoDisplay;
			String mUid;
		}
	 }

	/*************************** 轮播 **************************************/
	private class GetHomeTimeLineHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler once GetHomeTimeLineThread's message
			// arrives. setListener and init run again here, so all of init's requests are
			// repeated.
			setListener(); // 设置监听器
			init(); // 初始化界面数据
			// 轮播
			mTimer = new Timer();
			// The first run comes at once, with a delay of 0, and later runs every 5000 ms; at a
			// fixed rate, runs missed during a stall are made up quickly afterwards.
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);
		}

	}

	/**
	 * 功能描述：响应MyTask发送的SCROLL_ACTION消息，构造模拟的按下和抬起触摸事件（不分发）
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION: {
				MotionEvent mEvent = MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				MotionEvent mEvent_up = MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 300, 238.00003f, 0);
				break;
			}
			}
		}
	};

	/**
	 * 定时向mHandler发送SCROLL_ACTION消息
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread; sending through mHandler moves the work to the
			// thread where mHandler was created.
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}

	/**
	 * 延时后通知GetHomeTimeLineHandler
	 */
	private class GetHomeTimeLineThread implements Runnable {
		public void run() {
			try {
				// Sleeps off the main thread. If the sleep is interrupted, the catch prints the
				// error and no message is sent, so GetHomeTimeLineHandler never runs.
				Thread.sleep(2000);
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads mUserVideos directly, so the data shown follows whatever list init last assigned. Each
	 * row holds a thumbnail, a VideoView, a play toggle and a progress spinner.
	 */
	private class MyVideoAdapter extends BaseAdapter {
		private Context mContext = null;

		public MyVideoAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mUserVideos.size();

		}

		public Object getItem(int position) {
			return mUserVideos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// View holder pattern: child views are looked up once per inflated row and kept in its
			// tag for recycled rows.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_user_video_list, null);

				holder = new ViewHolder();
				holder.playtogglebutton = (ToggleButton) view
						.findViewById(R.id.vido_playtogglebutton);
				holder.vv = (VideoView) view.findViewById(R.id.vido_videoviewer);
				holder.yu = (ScaleImageView) view.findViewById(R.id.yu);
				holder.quan = (ProgressBar) view.findViewById(R.id.quan);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view
						.getTag();
			}
			// The listener belongs to the holder and reads holder.path when the toggle changes, so
			// after recycling it plays the row's current video.
			holder.playtogglebutton
					.setOnCheckedChangeListener(holder.checkedchangelistener);

			holder.path = mUserVideos.get(position).getVideo();

			// The thumbnail comes from the video URL with a frame-extraction query appended, not
			// from the videoImage field.
			mLoader.DisplayImage(mUserVideos.get(position).getVideo()
					+ "?vframe/jpg/offset/1/w/480/h/480", holder.yu);

			// A final copy is needed so the anonymous click listener can capture the holder.
			final ViewHolder holder1 = holder;
			holder.yu.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					holder1.quan.setVisibility(View.VISIBLE);
					holder1.vv.setVideoPath(holder1.path);
					holder1.vv.requestFocus();
					// Posts runnableUi, which makes the VideoView visible, starts it and hides the
					// spinner.
					handler.post(holder1.runnableUi);
				}
			});

			return view;
		}

		class ViewHolder  {
			ToggleButton playtogglebutton;
			VideoView vv;
			ScaleImageView yu;
			ProgressBar quan;
			String path;

			private android.widget.CompoundButton.OnCheckedChangeListener checkedchangelistener = new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking the toggle sets the path again and starts playback from it;
					// unchecking only pauses.
					if (isChecked) {
						System.out.println("player pause");
						vv.setVideoPath(path);
						vv.start();
						vv.requestFocus();
					} else {
						System.out.println("player play");
						vv.pause();
					}
				}
			};

			Runnable runnableUi = new Runnable() {

				public void run() {
					vv.setVisibility(View.VISIBLE);
					vv.start();
					quan.setVisibility(View.GONE);
				}
			};

			public void playMedia(boolean isplay, final String path) {

				// With isplay false this only pauses. With true it sets the path and, once the
				// player is prepared, turns on looping and registers seek-complete and
				// buffering-log listeners.
				if (isplay) {
					vv.setVideoPath(path);
					vv.requestFocus();
					vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {

							mp.setLooping(true);
							mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

								@Override
								public void onSeekComplete(MediaPlayer mp) {

									if (!mp.isPlaying())
										playMedia(false, path);
									stopMedia();
								}
							});
							mp.setOnCompletionListener(null);
							mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {

									Log.d(this.getClass().getName(), "percent: "
											+ percent);
								}
							});
							playMedia(true, path);
						}
					});
					vv.start();

				} else {
					vv.pause();
				}

			}

			/**
			 * Does nothing at position 0. Otherwise setChecked(true) fires checkedchangelistener
			 * whenever the toggle was unchecked, which sets the path and starts playback; the
			 * pause and seekTo(0) that follow then stop it at the start.
			 */
			public void stopMedia() {

				if (vv.getCurrentPosition() != 0) {
					playtogglebutton.setChecked(true);
					vv.pause(); // 暂停播放视频
					vv.seekTo(0); // 回到视频开头
				}
			}

		}

	}
}
