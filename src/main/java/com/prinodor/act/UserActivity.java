/*
 * Shows a user profile page with a header, badge icons and two video grids, in one of two modes
 * chosen by the intent extra "vist": 1 shows the visited user held in
 * mYaYaApplication.mYaYaVistInfoToResult, and any other value shows the signed-in user. After the
 * views are bound, a delayed task runs init() to fetch profile, badges and videos with form posts
 * and parse the JSON replies, then initDat() to fill the grids, then setListener() to attach click
 * handlers that depend on the mode. The application object is the shared state: it supplies the
 * user and visit records and receives the fetched video lists. onRestart repeats the load, and
 * onActivityResult passes gallery or camera picks through CropImageActivity, then shows and
 * uploads the cropped image for the avatar or the wallpaper.
 */
package com.prinodor.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.votbar.view.AvatarHelper;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.CropImageActivity;
import com.prinodor.activity.SetUpUserActivity;
import com.prinodor.adapter.UserHomeHotAdapter;
import com.prinodor.menu.MenuUtils;
import com.prinodor.model.UserBadge;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserLv;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.MyGridView;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.TextUtil;
import com.prinodor.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
public class UserActivity extends BasicActivity {

	/**
	 * Time in milliseconds of the last back press on the own page. It starts at 0, so the first
	 * press is always far more than INTERVAL after it and only shows the toast.
	 */
	private long mExitTime;
	private static final int INTERVAL = 2000;// 2秒内按下返回键,则退出程序

	private static final int PHOTOCROP = 0;
	/**
	 * Request codes checked in onActivityResult. The FLAG_ codes drive the avatar image: pick,
	 * camera, crop done. The AVAG_ codes drive the same three steps for the wallpaper image. Each
	 * crop is started with the matching *_MODIFY_FINISH code so that its result lands in the right
	 * branch.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	private static final int AVAG_CHOOSE_IMG = 8;
	private static final int AVAG_CHOOSE_PHONE = 9;
	private static final int AVAG_MODIFY_FINISH = 10;

	/**
	 * File name joined onto FILE_PIC_SCREENSHOT when a FLAG_CHOOSE_PHONE result arrives. It is
	 * static, so its value is shared by every instance of this activity.
	 */
	private static String localTempImageFileName = "";
	
	/**
	 * 存放我的截屏的目录
	 */
	public static final String IMAGE_PATH = "My_yaya";
	/**
	 * Resolved once when the class loads. FILE_LOCAL and FILE_PIC_SCREENSHOT are built from it,
	 * giving the directory My_yaya/images/screenshots under external storage.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	
	/**
	 * Same role as localTempImageFileName, but for the AVAG_CHOOSE_PHONE result.
	 */
	private static String localTempImageFileNameA = "";

	private AvatarHelper mAvatarHelper;// 选择头像
	/**
	 * Replaced with a fresh list by every init() call. It is null only before the first init(),
	 * which is why initDat() checks for null.
	 */
	private List<UserVideo> mUserVideos = null;//User Videos
	private List<UserVideo> mLoveVideos = null;//Love Videos

	private ScrollView mScrollView;
	private TextView mHead_Name = null;
	private TextView mHead_Constellation = null;
	private TextView mHead_Sig = null;
	private MyGridView myGridView = null;
	private MyGridView myLoveGridView = null;
	private TextView userTitleText = null;
	/**
	 * Assigned in dialogWarn() before the background task is submitted, because
	 * GetHomeTimeLineThread reads it when it posts its message.
	 */
	private Handler handler = null;
	/**
	 * A new pool is made on each restart and shut down right after its single task is submitted.
	 * It then accepts no more work but still lets that task finish.
	 */
	private ExecutorService executorService = null;
	/**
	 * Created by GetHomeTimeLineHandler. It is cancelled before being replaced and again in
	 * onDestroy.
	 */
	Timer mTimer = null;
	private RelativeLayout loading = null;

	private ImageView mHead_Avatar = null;
	private ImageView xun1 = null;
	private ImageView xun2 = null;
	private ImageView xun3 = null;
	private ImageView xun4 = null;
	private ImageView xun5 = null;
	private TextView userXunNo = null;

	private ImageView addAtt = null;
	private TextView attInfo = null;
	
	private Button attBtn = null;//我关注的btn
	private Button fanBtn = null;//我粉丝
	
	private ImageView mHead_wallpager = null;

	private Button myVideoTab = null;
	private Button back = null;
	private Button myMenu = null;
	private Button myCamera = null;

	private Button myVideoLoveTab = null;

	private TextView temp = null;

	private UserHomeHotAdapter mHomeHotAdapter = null;
	private UserHomeHotAdapter mHomeLoveHotAdapter = null;

	/**
	 * Copied from the intent extra "vist" in init(), with 0 when the extra is missing. init()
	 * treats only 1 as visit mode, while setListener() adds the own-page handlers only for 0. A
	 * value such as 2 therefore loads the own profile but leaves the menu, avatar and count
	 * buttons without handlers.
	 */
	private int userAuth = 0;

	/**
	 * 程序入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);
		mAvatarHelper = new AvatarHelper(this); // 头像选择
		// Must run before setDrawableResource() and initData(), because both dereference the view
		// fields that it assigns.
		findViewById();
		setDrawableResource();
		// Data loading is deferred: onCreate returns with the views empty, and the grids are
		// filled about 500 ms later.
		initData();

	}

	private void initData() {
		// One delayed Runnable keeps the order that the steps rely on. init() sets userAuth and
		// the two video lists, initDat() reads the lists, and setListener() reads userAuth.
		yayaHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
				initDat();
				setListener();
			}
		}, 500);
	}

	/**
	 * 重新启动
	 */
	@Override
	protected void onRestart() {
		// Loads the page once right away, then dialogWarn() schedules a full second load (init,
		// initDat, setListener) about 2000 ms plus 500 ms later.
		init();
		this.dialogWarn();
		super.onRestart();
	}

	private void dialogWarn() {
		// Hidden again by initDat() once the grids have adapters.
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4); // 线程池
		handler = new GetHomeTimeLineHandler();
		// Runs on a pool thread. The only work it does is wait and then signal the handler
		// assigned just above.
		executorService.submit(new GetHomeTimeLineThread());
		executorService.shutdown();
	}

	@Override
	protected void onDestroy() {
		// mTimer is still null if the activity was never restarted, so there is nothing to cancel.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Button
	 */
	@SuppressLint("CutPasteId")
	private void findViewById() {
		myMenu = (Button) findViewById(R.id.user_info_menu);
		myCamera = (Button) findViewById(R.id.user_info_camera);
		mHead_Avatar = (ImageView) findViewById(R.id.user_info_head_avatar);
		mHead_Name = (TextView) findViewById(R.id.user_info_head_name2);
		mHead_Constellation = (TextView) findViewById(R.id.user_info_head_constellation);
		mHead_Sig = (TextView) findViewById(R.id.user_info_head_sig);
		userTitleText = (TextView) findViewById(R.id.res_user_title_text);
		loading = (RelativeLayout) findViewById(R.id.loading);
		xun1 = (ImageView) findViewById(R.id.xun1);
		xun2 = (ImageView) findViewById(R.id.xun2);
		xun3 = (ImageView) findViewById(R.id.xun3);
		xun4 = (ImageView) findViewById(R.id.xun4);
		xun5 = (ImageView) findViewById(R.id.xun5);
		userXunNo = (TextView) findViewById(R.id.xunno);
		myGridView = (MyGridView) findViewById(R.id.user_display);
		myLoveGridView = (MyGridView) findViewById(R.id.user_display2);
		myVideoTab = (Button) findViewById(R.id.home_friedn_tab_btn_gz);
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		back = (Button) findViewById(R.id.user_info_back);
		temp = (TextView) findViewById(R.id.user_info_temp);
		addAtt = (ImageView) findViewById(R.id.user_add_att);
		attInfo = (TextView) findViewById(R.id.user_atts);
		myVideoLoveTab = (Button) findViewById(R.id.home_friedn_tab_btn_fen);
		mHead_wallpager = (ImageView) findViewById(R.id.user_info_head_wallpager);
		attBtn = (Button)findViewById(R.id.user_info_head_fan);
		fanBtn = (Button)findViewById(R.id.user_info_head_visit);
		
	}

	private void setDrawableResource() {
		// One Typeface is loaded from the app assets here and shared by every labelled view below.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/YAYA.ttf");

		userTitleText.setTypeface(fontFace);
		// Default title. In visit mode init() overwrites it with the visited user's name at size
		// 15.
		userTitleText.setText("个人");
		mHead_Name.setTypeface(fontFace);
		mHead_Constellation.setTypeface(fontFace);
		mHead_Sig.setTypeface(fontFace);
		userXunNo.setTypeface(fontFace);
		myVideoTab.setTypeface(fontFace);
		attInfo.setTypeface(fontFace);
		myVideoLoveTab.setTypeface(fontFace);

	}

	/**
	 * The menu, avatar and follow-count actions are attached only when userAuth is 0, meaning the
	 * user is viewing their own page. Back, the tabs and the follow button work in both modes.
	 */
	private void setListener() {
		
		if (userAuth == 0) {// getIntent().getIntExtra("vist", 0) = 0自己浏览时才添加点击事件

			myMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// popup stays null until something assigns it, and this check makes a menu tap
					// do nothing in that case.
					if (popup != null) {
						popup.showAtLocation((View) findViewById(R.id.scrollView1),
								Gravity.LEFT, 0, 0);
						// 菜单出现的位置
					}
				}
			});

			mHead_Avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(UserActivity.this,
							SetUpUserActivity.class));
				}

			});
		}

			// Back, both tabs and the follow icon get handlers in either mode.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});

			// Selecting a tab swaps the two tab images and shows only its own grid. The love tab
			// below does the mirror image of this.
			myVideoTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResourceBuffer.setImage(R.drawable.v2_ph_shi,
							myVideoTab, UserActivity.this);
					ResourceBuffer.setImage(R.drawable.v2_ph_xi,
							myVideoLoveTab, UserActivity.this);
					myGridView.setVisibility(View.VISIBLE);
					myLoveGridView.setVisibility(View.GONE);
				}
			});

			myVideoLoveTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResourceBuffer.setImage(R.drawable.v2_ph_xi,
							myVideoTab, UserActivity.this);
					ResourceBuffer.setImage(R.drawable.v2_ph_shi,
							myVideoLoveTab, UserActivity.this);

					myGridView.setVisibility(View.GONE);
					myLoveGridView.setVisibility(View.VISIBLE);
				}
			});

			addAtt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// checkFans with ad 1 sends the add-follow request. The icon hides only when
					// the server message equals this exact string. Any other message, or "" after
					// a failed request, leaves it visible so the user can try again.
					if (checkFans(mYaYaApplication.mYaYaVistInfoToResult.getId(),
							mYaYaApplication.mYaYaUserInfoToResult.getId(), 1).equals("保存数据成功")) {
						addAtt.setVisibility(View.GONE);
						attInfo.setText("已关注");
					}
				}
			});
		// Both count buttons open FriendsActivity and close this page. The
		// overridePendingTransition call made right after finish() sets the slide animation for
		// that switch.
		if (userAuth == 0) {
			//关注的数量btn
			attBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserActivity.this,
							FriendsActivity.class));
					finish();
					// 启动Activity过渡动画
					UserActivity.this.overridePendingTransition(
									R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			
			//粉丝数量btn
			fanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserActivity.this,
							FriendsActivity.class));
					finish();
					// 启动Activity过渡动画
					UserActivity.this.overridePendingTransition(
									R.anim.push_right_in, R.anim.push_right_out);
				}
			});
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The personal menu is built only when the signed-in user's record exists.
		if (mYaYaApplication.mYaYaUserInfoToResult != null) {
			this.initPopuWindows2(MenuUtils.MENU_PERSONAL, mYaYaApplication.mYaYaUserInfoToResult);// 菜单
		}
		// Runs before every request made below.
		ServiceUrl.getServiceURL(this);
		// Fresh lists on each call mean a reload never keeps entries from the previous load.
		// badges starts empty, so the badge loop does nothing if no branch fills it.
		mUserVideos = new ArrayList<UserVideo>();
		mLoveVideos = new ArrayList<UserVideo>();
		List<UserBadge> badges = new ArrayList<UserBadge>();

		userAuth = getIntent().getIntExtra("vist", 0);
		if (userAuth == 1) {// Vist TaHome
			this.back.setVisibility(View.VISIBLE);
			this.myCamera.setVisibility(View.GONE);
			this.temp.setVisibility(View.VISIBLE);
			this.myMenu.setVisibility(View.GONE);
			// If the visit record is null, the header keeps its old text and the lists and badges
			// stay empty.
			if (mYaYaApplication.mYaYaVistInfoToResult != null) {
				// A query with ad 0: a message of "0" means not yet following. Any other message,
				// including "" when the request or parsing fails, is shown as already following.
				if (checkFans(
						mYaYaApplication.mYaYaVistInfoToResult.getId(),
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 0)
						.equalsIgnoreCase("0")) {// 未关注
					this.addAtt.setVisibility(View.VISIBLE);
					this.attInfo.setText("未添加关注");
				} else {
					this.addAtt.setVisibility(View.GONE);
					this.attInfo.setText("已关注");
				}

				mHead_Name
						.setText(mYaYaApplication.mYaYaVistInfoToResult
								.getUserName());
				asyncloadImage(mHead_Avatar,
						mYaYaApplication.mYaYaVistInfoToResult.getHeadPic());
				mHead_Constellation
						.setText(mYaYaApplication.mYaYaVistInfoToResult
								.getConstellation());
				mHead_Sig
						.setText(new TextUtil(mYaYaApplication)
								.replace(mYaYaApplication.mYaYaVistInfoToResult
										.getSignature()));
				// First page of at most 12 items for the visited user: type 0 gives their own
				// videos, type 1 the ones they liked.
				mUserVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), 12, 1,
						0);
				mLoveVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), 12, 1,
						1);
				badges = getUserBadgeInfo(mYaYaApplication.mYaYaVistInfoToResult
						.getId());
				userTitleText.setText(mYaYaApplication.mYaYaVistInfoToResult
						.getUserName());
				userTitleText.setTextSize(15);
			}

		} else {
			// getInfo() is keyed by the account id and fills the header. The videos and badges
			// below are keyed by the user-info id instead.
			this.getInfo(mYaYaApplication.mYaYaAccountToResult.getId());
			mUserVideos = getUserVieoInfo(
					mYaYaApplication.mYaYaUserInfoToResult.getId(), 12, 1, 0);
			mLoveVideos = getUserVieoInfo(
					mYaYaApplication.mYaYaUserInfoToResult.getId(), 12, 1, 1);
			badges = getUserBadgeInfo(mYaYaApplication.mYaYaUserInfoToResult
					.getId());
		}

		// Badge ids 1 to 5 each show one fixed icon slot and hide userXunNo, and any other id
		// shows userXunNo. The last badge in the list decides userXunNo: ids [7, 2] leave it
		// hidden, while [2, 7] leave it visible. Slots shown by an earlier load are not hidden
		// again here.
		if (badges != null && badges.size() > 0) {
			for (int i = 0; i < badges.size(); i++) {
				badges.get(i).getUrl();
				int badge = badges.get(i).getId();
				switch (badge) {
				case 1:
					ResourceBuffer.setImage(R.drawable.xun_yaya, xun1,
							UserActivity.this);
					xun1.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);
					break;
				case 2:
					ResourceBuffer.setImage(R.drawable.xun_vo, xun2,
							UserActivity.this);
					xun2.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);

					break;
				case 3:
					ResourceBuffer.setImage(R.drawable.xun_wei, xun3,
							UserActivity.this);
					xun3.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);

					break;
				case 4:
					ResourceBuffer.setImage(R.drawable.xun_com, xun4,
							UserActivity.this);
					xun4.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);

					break;
				case 5:
					ResourceBuffer.setImage(R.drawable.xun_qian, xun5,
							UserActivity.this);
					xun5.setVisibility(View.VISIBLE);
					userXunNo.setVisibility(View.GONE);

					break;

				default:
					userXunNo.setVisibility(View.VISIBLE);

					break;
				}

			}
		}

		// Stops the grids from taking focus. Together with disableAutoScrollToBottom() this keeps
		// focus on the ScrollView rather than on a grid.
		myLoveGridView.setFocusable(false);
		myLoveGridView.setFocusableInTouchMode(false);
		myGridView.setFocusable(false);
		myGridView.setFocusableInTouchMode(false);

		disableAutoScrollToBottom();

	}

	private void initDat() {
		// Chooses columns from the screen height: 1920 gives 3 columns, while 1280 or less gives
		// 2.
		if (YaYaApplication.myScreenHeight > 1280) {
			myLoveGridView.setNumColumns(3);
			myGridView.setNumColumns(3);
		} else {
			myLoveGridView.setNumColumns(2);
			myGridView.setNumColumns(2);
		}

		// Labels show the count followed by the text, so 12 fetched videos give "12视频". An empty
		// list still gets an adapter and shows a count of 0.
		if (mUserVideos != null) {
			this.myVideoTab.setText(mUserVideos.size() + "视频");
			this.myVideoTab.setTextColor(getResources().getColor(R.color.white));
			mHomeHotAdapter = new UserHomeHotAdapter(UserActivity.this,
					mUserVideos, 10, mYaYaApplication);
			myGridView.setAdapter(mHomeHotAdapter);
		}
		if (mLoveVideos != null) {
			this.myVideoLoveTab.setText(mLoveVideos.size() + "喜欢");
			this.myVideoLoveTab.setTextColor(getResources().getColor(R.color.white));
			mHomeLoveHotAdapter = new UserHomeHotAdapter(UserActivity.this,
					mLoveVideos, 10, mYaYaApplication);
			myLoveGridView.setAdapter(mHomeLoveHotAdapter);
		}
		loading.setVisibility(View.GONE);
	}

	/**
	 * ScrollView滚动到底部的问题
	 */
	private void disableAutoScrollToBottom() {
		// FOCUS_BEFORE_DESCENDANTS lets the ScrollView take focus ahead of its children. Each
		// touch pulls focus back to it, and returning false still lets the touch scroll normally.
		mScrollView
				.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}

	/**
	 * 获取我的等级信息
	 */
	private UserLv getUserLv(int user_id) {
		UserLv lv = new UserLv();
		String actionUrl = ServiceUrl.USER_BADGE_LV_URL;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", user_id);
		try {
			String loginStateString = Utils.postFileFormParams(actionUrl,
					paramsMap, null);
			Log.i("yy", loginStateString);
			// 去处BOM
			String result = new String(loginStateString);
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject jsonObject = new JSONObject(result);
			JSONObject res = jsonObject.getJSONObject("UserLv");

			lv.setId(res.getInt("id"));
			lv.setCurrentExp(res.getInt("exp"));
			lv.setBaseExp(res.getInt("baseExp"));

			JSONObject resLv = res.getJSONObject("lv");
			lv.setSunExp(resLv.getInt("exp"));
			lv.setLv(resLv.getInt("lv"));
			lv.setLvTitle(resLv.getString("title"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lv;
	}

	/**
	 * 获取我的等级徽章信息
	 */
	private List<UserBadge> getUserBadgeInfo(int user_id) {
		// Posts userInfo.id and expects a "list" array whose entries hold lv, exp, createTime and
		// a nested "badge" object. A leading U+FEFF is removed first because JSONObject would
		// reject it. On any exception the entries added so far are kept, so a broken third entry
		// returns the first two.
		String actionUrl = ServiceUrl.USER_BADGE_LIST_URL;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", user_id);
		List<UserBadge> mUserbBadges = new ArrayList<UserBadge>();
		try {
			String loginStateString = Utils.postFileFormParams(actionUrl,
					paramsMap, null);
			Log.i("yy", loginStateString);
			// 去处BOM
			String result = new String(loginStateString);
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject jsonObject = new JSONObject(result);
			// 通过JSON API来获取到JSON数组对象
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			int count = jsonArray.length();

			for (int i = 0; i < count; i++) {
				UserBadge mUserBadge = new UserBadge();
				mUserBadge.setBadgeLv(jsonArray.getJSONObject(i).getInt("lv"));
				mUserBadge.setBadgeExp(jsonArray.getJSONObject(i).getInt("exp"));
				mUserBadge.setCreateTime(jsonArray.getJSONObject(i).getString(
						"createTime"));

				JSONObject res = (JSONObject) jsonArray.getJSONObject(i).get(
						"badge");
				mUserBadge.setId(res.getInt("id"));
				mUserBadge.setUrl(res.getString("badgeUrl"));
				mUserBadge.setBadgeName(res.getString("badge"));
				mUserBadge.setExplain(res.getString("explain"));

				mUserbBadges.add(mUserBadge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserbBadges;
	}

	/**
	 * 获取视频列表，type为1时获取喜欢的视频
	 */
	private List<UserVideo> getUserVieoInfo(int user_id, int pageSize,
			int pageNum, int type) {
		// Type 1 reads liked videos and any other type reads the user's uploads. Both use the same
		// parameters: userInfo.id, pageSize and pageNumber.
		String actionUrl;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", user_id);
		paramsMap.put("pageSize", pageSize);
		paramsMap.put("pageNumber", pageNum);

		// This local list shadows the field of the same name. The field changes only when the
		// caller assigns the return value.
		List<UserVideo> mUserVideos = new ArrayList<UserVideo>();

		try {

			if (type == 1) {// love
				actionUrl = ServiceUrl.USER_LOVE_VIDEO_URL;
			} else {
				actionUrl = ServiceUrl.VIDEO_USER_LIST_URL;
			}
			String loginStateString = Utils.postFileFormParams(actionUrl,
					paramsMap, null);

			// 去处BOM
			String result = new String(loginStateString);
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject jsonObject = new JSONObject(result);
			// 通过JSON API来获取到JSON数组对象
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			int count = jsonArray.length();

			for (int i = 0; i < count; i++) {
				UserInfo mUserInfo = new UserInfo();
				UserVideo mUserVideo = new UserVideo();
				// id and love arrive as JSON strings and are parsed with parseInt, so a
				// non-numeric value throws and ends the loop at this entry.
				mUserVideo.setId(Integer.parseInt(jsonArray.getJSONObject(i)
						.getString("id")));
				mUserVideo.setLove(Integer.parseInt(jsonArray.getJSONObject(i)
						.getString("love")));
				mUserVideo.setVideoImage(jsonArray.getJSONObject(i).getString(
						"videoImage"));
				mUserVideo.setVideo(jsonArray.getJSONObject(i).getString(
						"video"));
				mUserVideo.setExplanation(jsonArray.getJSONObject(i).getString(
						"explanation"));

				// Every video carries its uploader's profile, stored as a new UserInfo for each
				// entry.
				JSONObject u = (JSONObject) jsonArray.getJSONObject(i).get(
						"userInfo");
				mUserInfo.setHeadPic(u.getString("headPic"));
				mUserInfo.setId(u.getInt("id"));
				mUserInfo.setUserName(u.getString("userName"));
				mUserInfo.setSignature(u.getString("signature"));
				mUserInfo.setGender(u.getString("gender"));

				mUserVideo.setUserInfo(mUserInfo);
				mUserVideos.add(mUserVideo);
			}
			// The application's cached lists are updated only after the whole array has parsed. On
			// a failure they keep their previous values, while the caller still receives the
			// partial list.
			if (type == 1) {// love
				mYaYaApplication.mYaYaVisitLoveVideosToResult = mUserVideos;
			} else {
				mYaYaApplication.mYaYaVisitVideosToResult = mUserVideos;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserVideos;
	}

	/**
	 * 获取我的详细信息
	 */
	private void getInfo(int accountId) {
		// Posts account.id and writes the reply onto the existing
		// mYaYaApplication.mYaYaUserInfoToResult object, which must already be non-null. The
		// header views are set only after every field has parsed, so a failure partway leaves
		// earlier fields updated but the header unchanged.
		String actionUrl = ServiceUrl.USER_INFO_URL;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account.id", accountId);
		try {
			String loginStateString = Utils.postFileFormParams(actionUrl,
					paramsMap, null);
			// 去处BOM
			String result = new String(loginStateString);
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject jsonObject = new JSONObject(result);
			JSONObject object = (JSONObject) jsonObject.get("userInfo");
			mYaYaApplication.mYaYaUserInfoToResult.setUserName(object
					.getString("userName"));
			mYaYaApplication.mYaYaUserInfoToResult.setGender(object
					.getString("gender"));
			mYaYaApplication.mYaYaUserInfoToResult.setSignature(object
					.getString("signature"));
			// The stored picture path is ServiceUrl.SERVER_HEAD followed by the server's relative
			// headPic value.
			mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(ServiceUrl.SERVER_HEAD
					+ object.getString("headPic"));// 存放基本路径和图片路径
			// A JSON null or missing constellation is replaced by a fixed placeholder text instead
			// of being stored.
			if (!object.isNull("constellation")) {
				mYaYaApplication.mYaYaUserInfoToResult
						.setConstellation(object.getString("constellation"));
			} else {
				mYaYaApplication.mYaYaUserInfoToResult.setConstellation("未填写");
			}

			mHead_Name.setText(mYaYaApplication.mYaYaUserInfoToResult
					.getUserName());
			asyncloadImage(mHead_Avatar,
					mYaYaApplication.mYaYaUserInfoToResult.getHeadPic());
			mHead_Constellation
					.setText(mYaYaApplication.mYaYaUserInfoToResult
							.getConstellation());
			mHead_Sig.setText(new TextUtil(mYaYaApplication)
					.replace(mYaYaApplication.mYaYaUserInfoToResult
							.getSignature()));

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 处理主页的回退按钮
	 */
	@Override
	public void onBackPressed() {
		// On the own page two presses within 2000 ms end the app: presses at t=0 and t=1500 exit,
		// while t=0 and t=2500 show the toast twice. The exit kills the whole process, not just
		// this activity. On a visited page back simply closes the activity.
		if (userAuth == 0) {
			if (System.currentTimeMillis() - mExitTime > INTERVAL) {
				Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				mExitTime = System.currentTimeMillis();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			finish();
		}
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and decodes it again, so the view gets a new
	 * bitmap without alpha. mBitmap must be non-null, because compress is called on it.
	 */
	public static void setImage(Bitmap mBitmap, ImageView im, Context context) {
		InputStream inputStream = Bitmap2IS(mBitmap); // 声明输入流
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false; // 当为true的时候，Bitmap为null，也就是说，在decode的时候，
		// 将不为Bitmap分配内存空间。虽然Bitmap为null，但可以获得Bitmap的高度信息
		// 当为false，Bitmap不为null，就是说，在decode的时候，直接为
		// Bitmap分配内存空间。当然就可以获取Bitmap了。
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		im.setImageBitmap(bitmap);
	}

	// 将Bitmap转换成InputStream
	public static InputStream Bitmap2IS(Bitmap bitmap) {
		// The whole compressed image is held in memory, and each call returns a new stream
		// positioned at its start.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Content URIs with an authority are resolved to a file path through the MediaStore DATA
		// column. A null cursor, an empty cursor or a missing column shows a toast and returns
		// from the whole method. URIs without an authority use their path directly.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						showCustomToast("图片没找到");
						return;
					}
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						showCustomToast("图片没找到");
						return;
					}
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i("yy", "path=" + path);
					// 裁剪图片
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					this.startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i("yy", "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					this.startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			// Builds the camera image path from the static temp name, then sends it to the crop
			// step with the same finish code as a gallery pick.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			// 裁剪图片
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			this.startActivityForResult(intent, FLAG_MODIFY_FINISH);
		}

		else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i("yy", "截取到的图片路径是 = " + path);
				// Decodes the cropped file, shows it on the avatar, then uploads the same path
				// together with a fresh JPEG stream of that bitmap. The upload runs synchronously
				// here, and its result only chooses which toast is shown.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				setImage(bitmap, mHead_Avatar, this);// 已经更新头像
				// 上传
				boolean res = uploadPhoto(path, Bitmap2IS(bitmap),
						mYaYaApplication.mYaYaUserInfoToResult.getId());
				if (res) {
					Toast.makeText(UserActivity.this, "上传成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(UserActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		// A second, independent chain for the wallpaper codes. The request codes differ from the
		// avatar codes, so at most one branch in the two chains runs for a result.
		if (requestCode == AVAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						showCustomToast("图片没找到");
						return;
					}
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						showCustomToast("图片没找到");
						return;
					}
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i("yy", "path=" + path);
					// 裁剪图片
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					this.startActivityForResult(intent, AVAG_MODIFY_FINISH);
				} else {
					Log.i("yy", "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					this.startActivityForResult(intent, AVAG_MODIFY_FINISH);
				}

			}
		} else if (requestCode == AVAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileNameA);
			// 裁剪图片
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			this.startActivityForResult(intent, AVAG_MODIFY_FINISH);
		}

		else if (requestCode == AVAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i("yy", "截取到的图片路径是 = " + path);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// Shown on the wallpaper view but uploaded through the same uploadPhoto call, as
				// field headPic to the same endpoint as the avatar.
				setImage(bitmap, this.mHead_wallpager, this);
				// 上传
				boolean res = uploadPhoto(path, Bitmap2IS(bitmap),
						mYaYaApplication.mYaYaUserInfoToResult.getId());
				if (res) {
					Toast.makeText(UserActivity.this, "上传成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(UserActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 *            :图片路径
	 * @return boolean:是否成功
	 */
	public static boolean uploadPhoto(String path, InputStream im, int u_id) {
		// Stays false unless the server reply parses as JSON with a code of 200. A non-JSON reply,
		// a missing code or any thrown exception all return false.
		boolean b = false;
		try {
			// Exactly one file part is sent, named headPic, together with the path and the
			// caller's stream. The only form field is userInfo.id.
			FileItem fileItem = new FileItem();
			fileItem.setFieldName("headPic");
			fileItem.setPath(path);
			fileItem.setStream(im);

			List<FileItem> items = new ArrayList<FileItem>();
			items.add(fileItem);
			String actionUrl = ServiceUrl.USER_INFO_UPDATE_HEAD_URL;

			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo.id", u_id);

			// Only a server code of 200 counts as an uploaded picture.
			b = new JSONObject(Utils.postFileFormParams(actionUrl, paramsMap, items)).getInt("code") == 200;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 查询是否已关注（ad为1时添加关注）
	 * 
	 * @return String:服务器返回的消息
	 */
	private String checkFans(int userId, int fansId, int ad) {
		// ad 1 sends the add-follow request, and any other value sends the is-following query.
		// userId is the followed user and fansId the follower.
		String actionUrl = null;
		if (ad == 1) {
			actionUrl = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
		} else {
			actionUrl = ServiceUrl.MY_FANS_IS_FANS;
		}

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		paramsMap.put("fansInfo.id", fansId);

		// Returns the server's "message" value, or "" when the request, the JSON parsing or the
		// lookup of code or message fails.
		String message = "";
		try {
			String loginStateString = Utils.postFileFormParams(actionUrl,
					paramsMap, null);
			Log.i("yy", loginStateString);

			String result = new String(loginStateString);
			JSONObject j = new JSONObject(result);
			// The parsed code is discarded. A non-numeric code still throws here, before message
			// is read, so the method returns "".
			Integer.parseInt(j.getString("code"));
			message = j.getString("message");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Sleeps 2000 ms on the pool thread and then sends an empty message to handler. An interrupted
	 * sleep is caught, so no message is sent and the second load never runs.
	 */
	private class GetHomeTimeLineThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GetHomeTimeLineHandler extends Handler {

		/**
		 * initData() reruns init() and initDat() after its 500 ms delay. setListener() runs at
		 * once and reads the userAuth left by the last init(). The timer then sends an empty
		 * message every 1000 ms, starting at once; it replaces the previous restart's timer.
		 */
		public void handleMessage(Message msg) {
			initData();
			setListener();
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 1000);

		}
	}

	/**
	 * Receives the timer's what=0 messages and only passes them to the base Handler, so a tick
	 * changes nothing on screen. It is created with the activity and bound to the looper of the
	 * thread that constructs it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
		};

	};

	/**
	 * Runs on the Timer's own thread every 1000 ms and forwards a tick to mHandler. It stops when
	 * mTimer is cancelled.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

}
