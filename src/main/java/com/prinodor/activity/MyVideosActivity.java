/*
 * Shows a grid of one user's uploaded videos, loaded from the server 30 at a time. onCreate wires
 * the pull-to-refresh listeners and reads the "vist" extra, then initData runs AsyncMainDataTask.
 * That task calls getUserVieoInfo off the main thread for page 1 and puts the result in a new
 * adapter. Pulling up runs AsyncPageDataTask, which asks for the next page and appends it to that
 * adapter. Both tasks share page, the two busy flags and vist. When vist is "vist" and the
 * application holds visit info, the visited user's id is used; otherwise the signed-in user's id
 * is used.
 */
package com.prinodor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.adapter.UserHomeHotAdapter;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.PullToRefreshView;
import com.prinodor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid of a user's own videos with pull-to-refresh paging.
 */
public class MyVideosActivity extends BasicActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TextView mainTitleText;
	private List<UserVideo> mUserVideos = null;

	private GridView gridView = null;
	private UserHomeHotAdapter mHomeHotAdapter = null;
	private Button mBack;

	/**
	 * Set at the start of AsyncMainDataTask's background work and cleared in its onPostExecute;
	 * while it is true, initData starts no new load.
	 */
	private boolean isRefresh = false;
	/**
	 * Same role as isRefresh for AsyncPageDataTask; while it is true, onFooterRefresh starts no
	 * new page load.
	 */
	private boolean isNextPage = false;
	/**
	 * The page last requested, counting from 1: reset to 1 by every full reload and raised by one
	 * before each next-page request.
	 */
	private int page = 1;
	PullToRefreshView mPullToRefreshView = null;
	/**
	 * The value "vist" switches both tasks to the visited user's videos; any other value uses the
	 * signed-in user.
	 */
	String vist = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvideos);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_hot_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The extra is read only when the application holds visit info; otherwise vist keeps its
		// empty default.
		if (mYaYaApplication.mYaYaVistInfoToResult != null) {
			vist = this.getIntent().getExtras().getString("vist");
		}
		// Bundle.getString returns null for an absent key; resetting to "" keeps the vist.equals
		// calls in the tasks from failing.
		if (vist == null) {
			vist = "";
		}
		// Views must be looked up before setListener attaches to mBack and gridView, and initData
		// comes last so the result has a grid to fill.
		findViewById();
		setDrawableResource();
		setListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Sends a broadcast with action "action.updateInitCHAR" as this screen closes, for any
		// receiver registered for it.
		Intent updateMessageIntent = new Intent();
		updateMessageIntent.setAction("action.updateInitCHAR");
		sendBroadcast(updateMessageIntent);
		super.onDestroy();
	}

	private void findViewById() {
		mainTitleText = (TextView) findViewById(R.id.video_title);
		mBack = (Button) findViewById(R.id.video_back);
		gridView = (GridView) findViewById(R.id.video_display);

	}

	private void setDrawableResource() {
	}

	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In visitor mode (the static flag on YaYaApplication equals "visitor"), a tap
				// opens PlatformActivity with a short toast instead of the video.
				if ("visitor".equals(YaYaApplication.vist)) {
					startActivity(new Intent(MyVideosActivity.this,
							PlatformActivity.class));
					Toast.makeText(MyVideosActivity.this, "\u8bf7\u767b\u5f55", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MyVideosActivity.this,
							VideoOneActivity.class);
					// Adds a "visitor" extra that the liked-videos screen does not send.
					intent.putExtra("visitor", "visitor");
					// The grid position indexes the adapter's list, the videos shown.
					intent.putExtra("commentId", ((UserVideo) mHomeHotAdapter.getItem(position)).getId());
					startActivity(intent);
				}
			}

		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer spinner is closed at once, without waiting for the page task to finish.
		if (!isNextPage) {
			new AsyncPageDataTask().execute();
		}
		mPullToRefreshView.onFooterRefreshComplete();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts from page 1 and replaces the adapter, dropping any pages appended by pull-up.
		initData();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Loads one page of videos; type 1 fetches liked videos, otherwise the user's own.
	 */
	private List<UserVideo> getUserVieoInfo(int userId, int pageSize,
			int pageNum, int type) {
		// The user id, page size and page number go to the server as form fields.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		paramsMap.put("pageSize", pageSize);
		paramsMap.put("pageNumber", pageNum);
		List<UserVideo> mUserVideos = new ArrayList<UserVideo>();
		try {
			String loginStateString = "";
			// type 1 posts to the liked-videos URL; any other value posts to the user's own video
			// list.
			if (type == 1) {
				loginStateString = Utils.postFileFormParams(
						ServiceUrl.USER_LOVE_VIDEO_URL, paramsMap, null);
			} else {
				loginStateString = Utils.postFileFormParams(
						ServiceUrl.VIDEO_USER_LIST_URL, paramsMap, null);
			}

			loginStateString = new String(loginStateString);

			// strip a leading byte order mark
			if (loginStateString != null && loginStateString.startsWith("\ufeff")) {
				loginStateString = loginStateString.substring(1);
			}

			// Expects an object with a "list" array; each element has "id" and "love" as numeric
			// strings and a nested "userInfo" object.
			JSONObject user = new JSONObject(loginStateString);
			JSONArray array = user.getJSONArray("list");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				UserInfo mUserInfo = new UserInfo();

				UserVideo mUserVideo = new UserVideo();
				// A non-numeric id or love throws and ends parsing; the videos already added are
				// still returned, so a failure on the third element returns two videos.
				mUserVideo.setId(Integer.parseInt(array
						.getJSONObject(i).getString("id")));
				mUserVideo.setLove(Integer.parseInt(array
						.getJSONObject(i).getString("love")));
				mUserVideo.setVideoImage(array.getJSONObject(i).getString(
						"videoImage"));
				mUserVideo.setVideo(array.getJSONObject(i).getString("video"));
				mUserVideo.setExplanation(array.getJSONObject(i).getString(
						"explanation"));

				JSONObject u = (JSONObject) array.getJSONObject(i).get(
						"userInfo");

				mUserInfo.setHeadPic(u.getString("headPic"));
				mUserInfo.setId(u.getInt("id"));
				mUserInfo.setUserName(u.getString("userName"));
				mUserInfo.setSignature(u.getString("signature"));
				mUserInfo.setGender(u.getString("gender"));
				mUserVideo.setUserInfo(mUserInfo);
				mUserVideos.add(mUserVideo);
			}
			// Each call overwrites the list stored on the application, so after paging it holds
			// only the latest page.
			if (type == 1) {
				mYaYaApplication.mYaYaHomeVideosLoveToResult = mUserVideos;
				return mUserVideos;
			} else {
				mYaYaApplication.mYaYaHomeVideosToResult = mUserVideos;
				return mUserVideos;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserVideos;
	}

	private void initData() {
		if (!isRefresh) {
			new AsyncMainDataTask().execute();
		}

	}

	/**
	 * Pull-down refresh: reloads the first page.
	 */
	class AsyncMainDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			page = 1;
			isRefresh = true;
			// Both branches fetch only when an account result exists; otherwise the empty list is
			// returned and the toast below shows.
			if (vist.equals("vist")
					&& mYaYaApplication.mYaYaVistInfoToResult != null) {
				mUserVideos = new ArrayList<UserVideo>();
				if (mYaYaApplication.mYaYaAccountToResult != null) {
					mUserVideos = getUserVieoInfo(
							mYaYaApplication.mYaYaVistInfoToResult.getId(), 30,
							1, 0);
				}
			} else {
				mUserVideos = new ArrayList<UserVideo>();
				if (mYaYaApplication.mYaYaAccountToResult != null) {
					mUserVideos = getUserVieoInfo(
							mYaYaApplication.mYaYaUserInfoToResult.getId(), 30,
							1, 0);
				}
			}

			return mUserVideos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// On results, the old adapter and any appended pages are replaced and setListener
			// attaches the listeners again; on an empty list the current adapter stays and only
			// the toast is shown.
			if (result.size() > 0) {
				mHomeHotAdapter = new UserHomeHotAdapter(MyVideosActivity.this,
						result, 10, mYaYaApplication);
				gridView.setAdapter(mHomeHotAdapter);
				setListener();
			} else {
				showCustomToast("\u6ca1\u6709\u6570\u636e\u4fe1\u606f");
			}
			isRefresh = false;
		}
	}

	/**
	 * Pull-up: loads the next page and appends it.
	 */
	class AsyncPageDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isNextPage = true;
			// Raised before the request, so the first pull-up after a load asks for page 2.
			page = page + 1;
			List<UserVideo> mVideos = new ArrayList<UserVideo>();
			// Unlike the full reload, this path does not check for an account result before
			// fetching.
			if (vist.equals("vist")
					&& mYaYaApplication.mYaYaVistInfoToResult != null) {
				mVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), 30, page,
						0);
			} else {
				mVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 30, page,
						0);
			}
			return mVideos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// Appends only when a first load created the adapter; otherwise the fetched page is
			// not shown, although page has already advanced.
			if (result != null && result.size() > 0 && mHomeHotAdapter != null) {
				for (UserVideo userVideo : result) {
					mHomeHotAdapter.add(userVideo);

				}
				mHomeHotAdapter.notifyDataSetChanged();
			}
			isNextPage = false;
		}
	}
}
