/*
 * Builds the personal page for the user held by the application object: a list whose header shows
 * name, star sign, signature, avatar and badges, and whose footer holds a grid of that user's
 * videos that play in place. The constructor inflates and styles the views, shows a loading
 * overlay and submits a task that waits two seconds and then messages a handler. That handler
 * wires the click listeners and runs init, which makes the user info, video and badge requests on
 * the handler's own thread, then starts a five-second timer. mUserVideos is shared state: init and
 * both tab listeners replace it, and MyVideoAdapter reads the field on every call, so each
 * replacement is followed by a new adapter.
 */
package com.prinodor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.FriendsActivity;
import com.prinodor.activity.RecordActivityNew;
import com.prinodor.model.StatusResult;
import com.prinodor.model.UserBadge;
import com.prinodor.model.UserLv;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.staggered.ScaleImageView;
import com.prinodor.ui.FlipperLayout.OnOpenListener;
import com.prinodor.ui.MyGridView;
import com.prinodor.ui.PullToRefreshView;
import com.prinodor.ui.PullToRefreshView.OnFooterRefreshListener;
import com.prinodor.ui.PullToRefreshView.OnHeaderRefreshListener;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.TextUtil;
import com.prinodor.utils.Utils;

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

/**
 * Not a View itself: it owns the inflated page returned by getView and is the pull-to-refresh
 * listener for it. The Context passed in must be an Activity, because MyTask casts it.
 */
@SuppressLint("ResourceAsColor")
public class UserHome implements OnHeaderRefreshListener,
		OnFooterRefreshListener {
	/**
	 * The only message code mHandler acts on; MyTask sends it on every timer tick.
	 */
	static final int SCROLL_ACTION = 0;
	/**
	 * Static, so each new UserHome overwrites the header and footer held here; the last page built
	 * wins.
	 */
	public static View mUserHead = null;
	public static View mUserFoot = null;
	private Context mContext = null;
	/**
	 * Supplies the account and user ids for every request, and its user info object is filled in
	 * by getInfo.
	 */
	private YaYaApplication mYoYoApplication = null;
	//用户个人视频list
	private List<UserVideo> mUserVideos = null;
	private View mUser = null;
	private TextView mHead_Name = null;
	private TextView mHead_Constellation = null;
	private TextView mHead_Sig = null;
	private MyGridView myVideoGrid = null;
	private Button mMenu = null;
	private ListView mDisplay = null;
	private UserInfoAdapter mAdapter = null;
	private OnOpenListener mOnOpenListener = null;

	private TextView userTitleText = null;

	/**
	 * Created in dialogWarn on the constructing thread; video cells also post their start runnable
	 * through it.
	 */
	private Handler handler = null;
	private ExecutorService executorService = null;

	/**
	 * Started after init and cancelled by MyTask once the hosting Activity is finishing.
	 */
	Timer mTimer = null;

	/**
	 * Overlay shown from construction until the end of init.
	 */
	private RelativeLayout loading = null;

	private ImageLoader mLoader = null;

	// 背景墙头像动态
	private ImageView mHead_wallpager = null;
	private ImageView mHead_Avatar = null;

	private ImageView xunBg = null;
	private ImageView xun1 = null;
	private ImageView xun2 = null;
	private ImageView xun3 = null;
	private ImageView xun4 = null;
	private ImageView xun5 = null;
	/**
	 * Text shown for badge ids without their own image; each known badge hides it.
	 */
	private TextView userXunNo=null;

	// 背景墙头图
	private RelativeLayout rTou = null;

	// 标签按钮
	private Button attBtn = null;
	private Button fanBtn = null;
	private ImageView addAtt = null;
	private Button myVideoTab = null;
	private Button myVideoLoveTab = null;

	private Button myMenu = null;
	private Button myCamera = null;

	private ImageView myContentBi = null;

	PullToRefreshView mPullToRefreshView = null;

	/**
	 * For SCROLL_ACTION, builds a down event and an up event at fixed screen coordinates, both
	 * stamped with the current uptime.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SCROLL_ACTION:
				MotionEvent downEvent = MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				MotionEvent upEvent = MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 300.0f, 238.00003f, 0);
				break;
			default:
				break;
			}
		}
	};

	public UserHome(Context context, Activity activity,
			YaYaApplication yoYoApplication) {
		mContext = context;
		mYoYoApplication = yoYoApplication;
		mLoader = new ImageLoader(mContext);
		mUser = LayoutInflater.from(context).inflate(
				R.layout.activity_user_info, null);
		mUserHead = LayoutInflater.from(context).inflate(
				R.layout.user_head_include, null);
		mUserFoot = LayoutInflater.from(context).inflate(
				R.layout.home_page_foot, null);
		// Must follow the three inflations, since it looks views up inside them; the styling and
		// listeners that follow depend on the fields it sets.
		findViewById();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		setDrawableResource();
		// Loading is deferred, so the header shows only default images and text until the handler
		// runs init.
		dialogWarn();
		System.gc();

	}

	private void dialogWarn() {
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		// The handler is built on the calling thread, so its handleMessage, and with it every
		// network call in init, runs on that thread's looper rather than in the pool.
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
	}

	@SuppressLint("CutPasteId")
	private void findViewById() {
		// mMenu below looks up the same id, so myMenu and mMenu hold one button:
		// setDrawableResource styles it through myMenu, setListener wires its click through mMenu.
		myMenu = (Button) mUser.findViewById(R.id.user_info_menu);
		myCamera = (Button) mUser.findViewById(R.id.user_info_camera);

		mHead_Avatar = (ImageView) mUserHead
				.findViewById(R.id.user_info_head_avatar);
		mHead_Name = (TextView) mUserHead
				.findViewById(R.id.user_info_head_name2);
		mHead_Constellation = (TextView) mUserHead
				.findViewById(R.id.user_info_head_constellation);
		mHead_Sig = (TextView) mUserHead.findViewById(R.id.user_info_head_sig);
		// The grid lives in the footer layout, not in the page root.
		myVideoGrid = (MyGridView) mUserFoot.findViewById(R.id.user_display);
		mMenu = (Button) mUser.findViewById(R.id.user_info_menu);
		mDisplay = (ListView) mUser.findViewById(R.id.user_info_display);
		mPullToRefreshView = (PullToRefreshView) mUser.findViewById(R.id.main_hot_pull_refresh_view);
		userTitleText = (TextView) mUser.findViewById(R.id.res_user_title_text);
		loading = (RelativeLayout) mUser.findViewById(R.id.loading);
		xun1 = (ImageView)mUserHead.findViewById(R.id.xun1);
		xun2 = (ImageView)mUserHead.findViewById(R.id.xun2);
		xun3 = (ImageView)mUserHead.findViewById(R.id.xun3);
		xun4 = (ImageView)mUserHead.findViewById(R.id.xun4);
		xun5 = (ImageView)mUserHead.findViewById(R.id.xun5);
		userXunNo = (TextView)mUserHead.findViewById(R.id.xunno);
		xunBg = (ImageView)mUserHead.findViewById(R.id.xun_bg);

		mHead_wallpager = (ImageView) mUserHead
				.findViewById(R.id.user_info_head_wallpager);
		rTou = (RelativeLayout) mUserHead.findViewById(R.id.relativeLayout1);

		// attBtn is bound to user_info_head_fan and fanBtn to user_info_head_visit; setListener
		// gives both the same click handler.
		attBtn = (Button) mUserHead.findViewById(R.id.user_info_head_fan);
		fanBtn = (Button) mUserHead.findViewById(R.id.user_info_head_visit);
		addAtt = (ImageView) mUserHead.findViewById(R.id.user_add_att);

		myVideoTab = (Button) mUserFoot.findViewById(R.id.home_friedn_tab_btn_gz);
		myVideoLoveTab = (Button) mUserFoot.findViewById(R.id.home_friedn_tab_btn_fen);

		myContentBi = (ImageView) mUserHead.findViewById(R.id.user_info_bib);

	}

	private void setDrawableResource() {

		// Loaded from assets on each construction; createFromAsset throws if the file is absent,
		// which would abort the constructor.
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/YAYA.ttf");

		 userTitleText.setTypeface(fontFace);
		userTitleText.setText("个人");
		
		mHead_Name.setTypeface(fontFace);
		mHead_Constellation.setTypeface(fontFace);
		mHead_Sig.setTypeface(fontFace);
		userXunNo.setTypeface(fontFace);

		myVideoTab.setTypeface(fontFace);

		// 多组图片
		ResourceBuffer.setImage(R.drawable.v2_ph_xun, xunBg, mContext);
		ResourceBuffer.setImage(R.drawable.head_default, mHead_Avatar,
				mContext);
		ResourceBuffer.setImage(
				R.drawable.v_0_1_pcpage_private_tou, rTou, mContext);
		
		ResourceBuffer.setImage(R.drawable.v2_uh_att,
				attBtn, mContext);
		ResourceBuffer.setImage(R.drawable.v2_uh_fen,
				fanBtn, mContext);
		ResourceBuffer.setImage(R.drawable.v2_uh_add,
				addAtt, mContext);
		ResourceBuffer.setImage(R.drawable.v2_home_op,
				myMenu, mContext);
		ResourceBuffer.setImage(R.drawable.v2_home_video,
				myCamera, mContext);

		// 背景
		ResourceBuffer.setImage(R.drawable.v2_ph_bi,
				myContentBi, mContext);

	}

	private void setListener() {

		// Delegates to the listener set through setOnOpenListener; a click before one is set does
		// nothing.
		mMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});

		// 关注, 粉丝: 好友页面
		OnClickListener friends = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, FriendsActivity.class));
			}
		};
		attBtn.setOnClickListener(friends);
		fanBtn.setOnClickListener(friends);

		myCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, RecordActivityNew.class));
			}
		});

		// 视频: 自己的视频; 喜欢: 点赞的视频
		myVideoTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads synchronously on the click thread, then sets a new adapter, because
				// MyVideoAdapter reads mUserVideos directly.
				mUserVideos = getUserVieoInfo(mYoYoApplication.mYaYaUserInfoToResult.getId());
				myVideoGrid.setAdapter(new MyVideoAdapter());
			}
		});
		myVideoLoveTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = mYoYoApplication.mYaYaUserInfoToResult.getId();
				// Uses the same id for both arguments with fixed 30, 1, 1; the result replaces the
				// user's own videos, so the grid shows this list instead.
				mUserVideos = ServiceUrl.getUserVieoInfo(id, id, 30, 1, 1);
				myVideoGrid.setAdapter(new MyVideoAdapter());
			}
		});
	}

	private void init() {

		// Runs before any of the requests below.
		ServiceUrl.getServiceURL(mContext);
		getInfo(mYoYoApplication.mYaYaAccountToResult.getId());// 获取用户信息
		// Header and footer are added before setAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		mDisplay.addHeaderView(mUserHead);
		mDisplay.addFooterView(mUserFoot);
		
		mDisplay.setAdapter(mAdapter);
		mUserVideos = new ArrayList<UserVideo>();
		mUserVideos=getUserVieoInfo(mYoYoApplication.mYaYaUserInfoToResult.getId());//获取用户视频
		// getUserBadgeInfo never returns null, so an empty list just skips the loop.
		List<UserBadge> badges=getUserBadgeInfo(mYoYoApplication.mYaYaUserInfoToResult.getId());
		if(badges!=null&&badges.size()>0){
		for(int i=0;i<badges.size();i++){
			badges.get(i).getUrl();
			
			int badgeId=badges.get(i).getId();
			
			
			// Each known id shows its own slot and hides the text: id 3 sets xun3's image, shows
			// it and hides userXunNo.
			switch (badgeId) {
			case 1:
				ResourceBuffer.setImage(R.drawable.xun_yaya, xun1, mContext);
				xun1.setVisibility(View.VISIBLE);
				userXunNo.setVisibility(View.GONE);
				break;
			case 2:
				ResourceBuffer.setImage(R.drawable.xun_vo, xun2, mContext);
				xun2.setVisibility(View.VISIBLE);
				userXunNo.setVisibility(View.GONE);
				break;
			case 3:
				ResourceBuffer.setImage(R.drawable.xun_wei, xun3, mContext);
				xun3.setVisibility(View.VISIBLE);
				userXunNo.setVisibility(View.GONE);
				break;
			case 4:
				ResourceBuffer.setImage(R.drawable.xun_com, xun4, mContext);
				xun4.setVisibility(View.VISIBLE);
				userXunNo.setVisibility(View.GONE);
				break;
			case 5:
				ResourceBuffer.setImage(R.drawable.xun_qian, xun5, mContext);
				xun5.setVisibility(View.VISIBLE);
				userXunNo.setVisibility(View.GONE);
				break;

			default:
				// An unknown id shows the text again even after a known badge hid it: for ids 2
				// then 9, xun2 appears and then the text reappears. With no badges at all the text
				// keeps its layout visibility.
				userXunNo.setVisibility(View.VISIBLE);
				break;
			}
		}
		}
		
		if(mUserVideos!=null){
		// Label is the count followed by the fixed suffix, e.g. 12 videos gives "12视频".
		myVideoTab.setText(mUserVideos.size()+"视频");
		myVideoTab.setTextColor(mContext.getResources().getColor(R.color.white));
		myVideoGrid.setAdapter(new MyVideoAdapter());
		}
		loading.setVisibility(View.GONE);
	}
	
	
	/**
	 * 获取用户等级
	 * @param userId
	 * @return
	 */
	private UserLv getUserLv(int userId){
		// Always returns a UserLv; if a read fails midway, fields set before the failure keep
		// their values and the rest stay at defaults.
		UserLv lv=new UserLv();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		try {
			String loginStateString = Utils.postFileFormParams(
					ServiceUrl.USER_BADGE_LV_URL, paramsMap, null);
			Log.i("yy", loginStateString);
			String utfString = new String(loginStateString);

			// Strips a leading byte-order mark, which JSONObject would otherwise reject; the other
			// request methods do the same.
			if (utfString != null && utfString.startsWith("\uFEFF")) {
				utfString = utfString.substring(1);
			}
			JSONObject a = new JSONObject(utfString);
			// Two levels: the outer UserLv exp becomes currentExp, while the nested lv object's
			// exp becomes sunExp along with the level number and title.
			JSONObject res = a.getJSONObject("UserLv");
			lv.setId(res.getInt("id"));
			lv.setCurrentExp(res.getInt("exp"));
			lv.setBaseExp(res.getInt("baseExp"));
			JSONObject resLv=res.getJSONObject("lv");
			lv.setSunExp(resLv.getInt("exp"));
			lv.setLv(resLv.getInt("lv"));
			lv.setLvTitle(resLv.getString("title"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lv;
		
		
	}
	
	
	/**
	 * 获取用户徽章信息
	 * @return
	 */
	private List<UserBadge> getUserBadgeInfo(int userId){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		// Created before the try, so a failed request yields an empty list and a failure at entry
		// j keeps entries 0 to j-1; the caller never sees null.
		List<UserBadge> mUserbBadges=new ArrayList<UserBadge>();
		try {
			String loginStateString = Utils.postFileFormParams(
					ServiceUrl.USER_BADGE_LIST_URL, paramsMap, null);
			Log.i("yy", loginStateString);
			String utfString = new String(loginStateString);

			if (utfString != null && utfString.startsWith("\uFEFF")) {
				utfString = utfString.substring(1);
			}
			JSONObject a = new JSONObject(utfString);
			JSONArray array = a.getJSONArray("list");
			int length = array.length();
			for (int j = 0; j < length; j++) {
				UserBadge mUserBadge=new UserBadge();
				mUserBadge.setBadgeLv(array.getJSONObject(j).getInt("lv"));
				mUserBadge.setBadgeExp(array.getJSONObject(j).getInt("exp"));
				mUserBadge.setCreateTime(array.getJSONObject(j).getString("createTime"));
				// The nested badge object supplies id, url, name and explanation; the outer entry
				// supplies level, exp and createTime.
				JSONObject b=(JSONObject)array.getJSONObject(j).get("badge");
				mUserBadge.setId(b.getInt("id"));
				
				mUserBadge.setUrl(b.getString("badgeUrl"));
				mUserBadge.setBadgeName(b.getString("badge"));
				mUserBadge.setExplain(b.getString("explain"));
				
				mUserbBadges.add(mUserBadge);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mUserbBadges;
		
	}

	/**
	 * 获取某个用户个人视频信息
	 * @param userId
	 * @return
	 */
	private List<UserVideo> getUserVieoInfo(int userId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		List<UserVideo> videos=new ArrayList<UserVideo>();
		try {
			String loginStateString = Utils.postFileFormParams(
					ServiceUrl.VIDEO_USER_LIST_URL, paramsMap, null);
			Log.i("yy", loginStateString);
			String utfString = new String(loginStateString);

			if (utfString != null && utfString.startsWith("\uFEFF")) {
				utfString = utfString.substring(1);
			}
			JSONObject a = new JSONObject(utfString);
			JSONArray array = a.getJSONArray("list");
			int length = array.length();
			for (int j = 0; j < length; j++) {
				UserVideo mUserVideo=new UserVideo();
				
				// id and love arrive as strings and are parsed; a non-numeric value throws, is
				// caught below, and ends the list there: five entries with a bad third give two
				// videos.
				mUserVideo.setId(Integer.parseInt(array.getJSONObject(j).getString("id")));
				mUserVideo.setLove(Integer.parseInt(array.getJSONObject(j).getString("love")));
				mUserVideo.setVideoImage(array.getJSONObject(j).getString("videoImage"));
				mUserVideo.setVideo(array.getJSONObject(j).getString("video"));
				mUserVideo.setExplanation(array.getJSONObject(j).getString("explanation"));
				videos.add(mUserVideo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	
	/**
	 * 获取个人信息
	 * @param nowLogAccountId
	 */
	private void getInfo(int nowLogAccountId) {
		// Keyed by account id, unlike the other requests, which send the user info id.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account.id", nowLogAccountId);
		try {
			String loginStateString = Utils.postFileFormParams(
					ServiceUrl.USER_INFO_URL, paramsMap, null);
			String utfString = new String(loginStateString);

			if (utfString != null && utfString.startsWith("\uFEFF")) {
				utfString = utfString.substring(1);
			}
			JSONObject a = new JSONObject(utfString);

			JSONObject object = (JSONObject) a.get("userInfo");

			mYoYoApplication.mYaYaUserInfoToResult.setUserName(object
					.getString("userName"));
			mYoYoApplication.mYaYaUserInfoToResult.setGender(object
					.getString("gender"));
			mYoYoApplication.mYaYaUserInfoToResult.setSignature(object
					.getString("signature"));
			// headPic is relative and gets ServiceUrl.SERVER_HEAD prepended, e.g. "a.jpg" becomes
			// SERVER_HEAD followed by "a.jpg".
			mYoYoApplication.mYaYaUserInfoToResult
					.setHeadPic(ServiceUrl.SERVER_HEAD
							+ object.getString("headPic"));
			// isNull is true for a missing key or a JSON null; either case stores the placeholder
			// text.
			if (!object.isNull("constellation")) {
				mYoYoApplication.mYaYaUserInfoToResult.setConstellation(object
						.getString("constellation"));
			} else {
				mYoYoApplication.mYaYaUserInfoToResult.setConstellation("未填写");
			}

			// Views are written inside the try, so any failed read above leaves the header with
			// its earlier content.
			mHead_Name.setText(mYoYoApplication.mYaYaUserInfoToResult
					.getUserName());
			mLoader.DisplayImage(
					mYoYoApplication.mYaYaUserInfoToResult.getHeadPic(),
					mHead_Avatar);
			mHead_Constellation.setText(mYoYoApplication.mYaYaUserInfoToResult
					.getConstellation());
			// The signature is shown after passing through TextUtil's replace.
			mHead_Sig.setText(new TextUtil(mYoYoApplication)
					.replace(mYoYoApplication.mYaYaUserInfoToResult
							.getSignature()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Root of the page, which the host attaches to its layout.
	 */
	public View getView() {
		return mUser;
	}

	public void setOnOpenListener(OnOpenListener onOpenLister) {
		mOnOpenListener = onOpenLister;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	/**
	 * Backs mDisplay; getCount requires a non-null result list.
	 */
	private class UserInfoAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<StatusResult> mResults = null;

		public UserInfoAdapter(Context context, List<StatusResult> results) {
			super();
			mContext = context;
			mResults = results;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the footer layout; recycled rows are returned unchanged.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_page_foot, null);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;

		}

		class ViewHolder {
			int mAvatar;
			String mName;
			String mUid;

			GridView mDisplayBelow;
			TextView mNoDisplay;
		}

	}

	/**
	 * 加载数据
	 */
	private class GetHomeTimeLineThread implements Runnable {

		@Override
		public void run() {
			try {
				// Fixed two-second delay before loading; the overlay stays up through it and
				// through init.
				Thread.sleep(2000);
				// The message's what is left at 0, and the receiving handler ignores it anyway.
				Message msg = handler.obtainMessage();
				msg.sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GetHomeTimeLineHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Listeners go in first, then init blocks this thread for three requests, and only
			// afterwards does the timer start.
			setListener();
			init();
			mTimer = new Timer();
			// First tick at once, then every 5000 ms until cancelled.
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);
		}

	}

	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// 页面所在的 Activity 结束后, 计时器停下
			if (((Activity) mContext).isFinishing()) {
				mTimer.cancel();
			}
			// Sent on every tick, including the one that cancels the timer.
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}
	
	/**
	 * 用户个人视频适配器
	 */
	private class MyVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer field live, so replacing mUserVideos without a new adapter would
			// change counts under the grid.
			return mUserVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: views are looked up once per inflated cell and stored in its
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_user_video_list, null);
				holder = new ViewHolder();
				holder.playtogglebutton = (ToggleButton) convertView
						.findViewById(R.id.vido_playtogglebutton);
				holder.vv = (VideoView) convertView
						.findViewById(R.id.vido_videoviewer);
				holder.yu = (ScaleImageView) convertView.findViewById(R.id.yu);
				holder.quan = (ProgressBar) convertView.findViewById(R.id.quan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Re-attached on each bind; the listener belongs to the holder, so it always drives
			// this cell's VideoView.
			holder.playtogglebutton
					.setOnCheckedChangeListener(holder.checkedchangelistener);

			// Refreshed on every bind so a recycled cell plays its current row, not the one it was
			// built for.
			holder.path = mUserVideos.get(position).getVideo();
			// The picture comes from the video URL with a fixed query suffix appended.
			mLoader.DisplayImage(mUserVideos.get(position).getVideo()+"?vframe/jpg/offset/1/w/480/h/480",
					holder.yu);

			// Final copy so the click listener can reach the holder.
			final ViewHolder holder1 = holder;
			
			holder.yu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows the spinner and sets the source, then posts runnableUi so the
					// VideoView is shown and started on a later pass of the handler's looper.
					holder1.quan.setVisibility(View.VISIBLE);
					holder1.vv.setVideoPath(holder1.path);
					holder1.vv.requestFocus();
					handler.post(holder1.runnableUi);
				}
			});

			return convertView;
		}

		class ViewHolder {

			ToggleButton playtogglebutton;
			String path;
			VideoView vv;
			ProgressBar quan;
			ScaleImageView yu;

			// 播放按钮监听
			private CompoundButton.OnCheckedChangeListener checkedchangelistener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {
					// Checked sets the path again and starts playback; unchecked pauses at the
					// current position.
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
				@Override
				public void run() {
					// Makes the player visible before starting it, then hides the spinner set in
					// the click listener.
					vv.setVisibility(View.VISIBLE);

					vv.start();

					quan.setVisibility(View.GONE);
				}
			};

			/**
			 * Playing sets the source and installs a prepared listener before start; pausing
			 * leaves the source and position as they are.
			 */
			public void playMedia(final boolean isplay, final String path) {
				if (isplay) {
					vv.setVideoPath(path);
					vv.requestFocus();
					vv.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// On prepare the player loops, gets a seek listener, has its
							// completion listener cleared and logs buffering percent, then
							// playMedia runs again with the same path, which sets the source and
							// prepared listener anew.
							mp.setLooping(true);

							mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {

								public void onSeekComplete(MediaPlayer mp) {
									// After a seek, a player that is not playing is paused via
									// playMedia, and stopMedia then runs in every case.
									if (!mp.isPlaying())
										ViewHolder.this.playMedia(false, path);

									ViewHolder.this.stopMedia();
								}
							});

							mp.setOnCompletionListener(null);

							mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {
									Log.d(this.getClass().getName(),
											"percent: " + percent);
								}
							});

							ViewHolder.this.playMedia(true, path);
						}
					});

					vv.start();

				} else {

					vv.pause();

				}
			}

			public void stopMedia() {

				// Only acts once playback has moved; setChecked(true) fires the toggle listener
				// when the state changes, which sets the path and starts, and the pause and seek
				// to 0 that follow leave the video stopped at its start.
				if (vv.getCurrentPosition() != 0) {
					playtogglebutton.setChecked(true);
					vv.pause();
					vv.seekTo(0);
				}

			}

		}

	}

}
