/*
 * Shows the explore page, a grid of videos loaded from the server's find-list endpoint, with
 * refresh and search buttons. onCreate binds the views and calls initData, which after 100 ms
 * loads the list through init and then attaches the click listeners. Grid taps open
 * VideoOneActivity and search opens ExploreSearchActivity, except when YaYaApplication.vist is
 * "visitor", which sends the user to PlatformActivity with a log-in tip. The handler removes a
 * video by position from the shared list and refreshes the adapter, and a double Back press within
 * two seconds kills the process.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.adapter.HomeHotAdapter;
import com.prinodor.maintab.ExploreSearchActivity;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现的首页界面
 */
public class MainHomeExplore extends BasicActivity {
	private ImageView fush, search;// 刷新按钮、搜索按钮
	private GridView mGridView;// GridView for homeriqu
	private static final int INTERVAL = 2000;// 再按一次退出程序时间设置
	private long mExitTime;
	public static final int MESSAGE_CHAGE = 1;// 发送消息改变号
	private HomeHotAdapter mAdapter = null;
	/**
	 * Stays null until init gets a non-empty list; the grid click listener and the handler both
	 * index into it.
	 */
	private List<UserVideo> videos = null;
	/**
	 * Only written, set to "visitor" when init loads without a logged-in user.
	 */
	private String visitor = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gridview);
		ServiceUrl.getServiceURL(MainHomeExplore.this);// 获取网络服务器完整地址
		mGridView = (GridView) findViewById(R.id.att_gridview);
		fush = (ImageView) findViewById(R.id.res_fush_ss);
		search = (ImageView) findViewById(R.id.res_search_ss);
		initData();
	}

	// 初始化数据
	private void initData() {
		// Loading and listener setup are posted to yayaHandler with a 100 ms delay, so the grid,
		// refresh and search buttons react only after the first load attempt has run.
		yayaHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				init();
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A null vist and any value other than "visitor" both open the video; only
						// "visitor" is redirected to log in.
						if (YaYaApplication.vist != null) { // 视频一览页面item点击事件
							if (YaYaApplication.vist.equals("visitor")) {
								startActivity(new Intent(MainHomeExplore.this,
										PlatformActivity.class));
								showTips(0, R.string.msg_log_in);
							} else {
								Intent intent = new Intent(
										MainHomeExplore.this,
										VideoOneActivity.class);
								// position indexes videos directly, which matches the grid because
								// the adapter was built from that same list.
								intent.putExtra("commentId",
										videos.get(position).getId());
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(MainHomeExplore.this,
									VideoOneActivity.class);
							intent.putExtra("commentId",
									videos.get(position).getId());
							startActivity(intent);
						}
					}
				});
				fush.setOnClickListener(new View.OnClickListener() { // 刷新

							@Override
							public void onClick(View v) {
								// Each refresh that loads videos replaces both videos and the
								// adapter, so any pending removal messages refer to the new list.
								yayaHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										init();
									}
								}, 100);
							}
						});
				search.setOnClickListener(new View.OnClickListener() { // 搜索事件

							@Override
							public void onClick(View v) {
								if (YaYaApplication.vist != null) {
									if (YaYaApplication.vist.equals("visitor")) {
										startActivity(new Intent(
												MainHomeExplore.this,
												PlatformActivity.class));
										showTips(0, R.string.msg_log_in);
									} else {
										startActivity(new Intent(
												MainHomeExplore.this,
												ExploreSearchActivity.class));
									}
								} else {
									startActivity(new Intent(
											MainHomeExplore.this,
											ExploreSearchActivity.class));
								}

							}
						});
			}
		}, 100);

	}

	/**
	 * Loads only when a user is logged in or vist is "visitor"; in every other case nothing
	 * happens. After an empty or failed fetch the previous videos and adapter stay in place and
	 * only the no-network tip shows.
	 */
	private void init() {
		if (mYaYaApplication.mYaYaUserInfoToResult != null) {
			List<UserVideo> findVideos = getFindVideoList();
			if (findVideos != null && findVideos.size() > 0) {
				videos = findVideos;
				mAdapter = new HomeHotAdapter(MainHomeExplore.this, videos, 6,
						mYaYaApplication);// 信息列表适配器设置6代表发现的呢格比较大
				mGridView.setAdapter(mAdapter);
			} else {
				showTips(0, R.string.toast_tip_no_net);
			}
		} else {

			if (YaYaApplication.vist.equals("visitor")) {
				visitor = "visitor";
				List<UserVideo> findVideos = getFindVideoList();
				if (findVideos != null && findVideos.size() > 0) {
					videos = findVideos;
					mAdapter = new HomeHotAdapter(MainHomeExplore.this, videos,
							6, mYaYaApplication);// 信息列表适配器设置6代表发现的呢格比较大
					mGridView.setAdapter(mAdapter);
				} else {
					showTips(0, R.string.toast_tip_no_net);
				}
			}
		}
	}

	// 发现一览，热门一览数据接口
	private List<UserVideo> getFindVideoList() {
		// Returns an empty list, never null, on a non-200 code or an exception before the loop, so
		// init shows its tip. An exception inside the loop still returns the items parsed so far:
		// if the third entry lacks "love", the first two come back.
		List<UserVideo> mUserVideos = new ArrayList<UserVideo>();
		try {
			String result = Utils.postFileFormParams(
					ServiceUrl.VIDEO_FIND_LIST_URL, null, null);
			Log.i("yy", result);
			// 转换json
			JSONObject jsons = new JSONObject(result);
			// The code is read as a string and parsed, so a non-numeric value throws and ends up
			// in the catch.
			if (Integer.parseInt(jsons.getString("code")) == 200) {
				JSONArray jsonArray = jsons.getJSONArray("list");// 获取数组集合
				int len = jsonArray.length(); // 获取数组集合的长度
				for (int i = 0; i < len; i++) { // 便利数组集合存入list集合中
					UserVideo mUserVideo = new UserVideo();
					mUserVideo.setId(Integer.parseInt(jsonArray
							.getJSONObject(i).getString("id")));
					mUserVideo.setLove(Integer.parseInt(jsonArray
							.getJSONObject(i).getString("love")));
					mUserVideo.setVideo(jsonArray.getJSONObject(i).getString(
							"video"));
					mUserVideo.setVideoImage(jsonArray.getJSONObject(i)
							.getString("videoImage"));
					mUserVideo.setExplanation(jsonArray.getJSONObject(i)
							.getString("explanation"));
					mUserVideos.add(mUserVideo);
				}
				return mUserVideos;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mUserVideos;
	}

	/**
	 * 获取用户资料
	 * 
	 * @param userId
	 */
	private void getInfo(int userId) {
		// Posts account_id to USER_INFO_URL and fills the application-wide user record from the
		// "userInfo" object.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account_id", userId);
		try {
			String userinfo = Utils.postFileFormParams(
					ServiceUrl.USER_INFO_URL, paramsMap, null);
			// The shared record is replaced before parsing, so a failure after this point leaves
			// an empty UserInfo instead of the previous one.
			mYaYaApplication.mYaYaUserInfoToResult = new UserInfo();
			String json = new String(userinfo);
			// The parser would otherwise see the byte order mark as the first character and reject
			// the text.
			if (json != null && json.startsWith("\uFEFF")) {
				json = json.substring(1); // 去除bom
			}
			JSONObject jsons = new JSONObject(json);
			JSONObject json2 = (JSONObject) jsons.get("userInfo");
			mYaYaApplication.mYaYaUserInfoToResult.setUserName(json2
					.getString("userName"));// 设置用户名
			mYaYaApplication.mYaYaUserInfoToResult.setGender(json2
					.getString("gender"));//性别
			mYaYaApplication.mYaYaUserInfoToResult.setSignature(json2
					.getString("signature"));// 设置个性签名
			mYaYaApplication.mYaYaUserInfoToResult.setId(json2.getInt("id"));// 设置用户ID
			mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(json2
					.getString("headPic"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 连按两次退出程序
	@Override
	public void onBackPressed() {

		// Same two-second double-press rule as the main screen, but the process is killed straight
		// away with no chat logout.
		if (System.currentTimeMillis() - mExitTime > INTERVAL) {
			// 双击返回键
			showTips(0, R.string.toast_tip_exit);
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			// 退出进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 */
	public Handler handler = new Handler() { // 处理视频列表变更

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHAGE: // 移除指定位置的视频
				// arg1 must be a valid index into the current videos list, and a load must already
				// have set videos; with five videos and arg1 of 2, the third is removed, four
				// remain and the grid redraws.
				int position = msg.arg1;
				videos.remove(position);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
