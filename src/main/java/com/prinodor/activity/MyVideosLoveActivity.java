/*
 * Shows a grid of the videos a user liked, loaded from the server 30 at a time. It works like the
 * own-videos screen, but every request passes type 1, so the liked-videos endpoint is used and the
 * list is stored as the application's love list. onCreate sets the title and starts
 * AsyncMainDataTask through initData. Pulling up runs AsyncPageDataTask, which fetches the next
 * page and appends it to the adapter. The click listeners are attached only once the first load
 * finishes. page, the busy flags and vist are shared by both tasks.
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
import com.prinodor.adapter.UserHomeHotLoveAdapter;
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
 * Grid of the videos a user liked, with pull-to-refresh paging.
 */
public class MyVideosLoveActivity extends BasicActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TextView mainTitleText;
	private List<UserVideo> mLoveVideos = null;
	private GridView gridView = null;
	private UserHomeHotLoveAdapter mHomeLoveHotAdapter = null;
	private Button mBack;

	/**
	 * Set at the start of the full reload's background work and cleared in its onPostExecute;
	 * while it is true, initData skips a new load.
	 */
	private boolean isRefresh = false;
	/**
	 * Guards the next-page task the same way.
	 */
	private boolean isNextPage = false;
	/**
	 * The page last requested, starting at 1; reset by each full reload and raised by one before
	 * each next-page request.
	 */
	private int page = 1;
	PullToRefreshView mPullToRefreshView = null;
	String vist = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylovevideos);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_hot_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Views must be found before setDrawableResource writes the title into mainTitleText.
		findViewById();
		// The extra is read only when the application holds visit info; otherwise vist stays empty
		// and the signed-in user's likes load.
		if (mYaYaApplication.mYaYaVistInfoToResult != null) {
			vist = this.getIntent().getExtras().getString("vist");
		}
		// A missing extra gives null, which is replaced by "" so the vist.equals calls in the
		// tasks work.
		if (vist == null) {
			vist = "";
		}

		// setListener is not called here; onPostExecute of the first full load attaches the back
		// and grid listeners.
		setDrawableResource();
		initData();

	}

	@Override
	protected void onDestroy() {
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
		mainTitleText.setText("\u559c\u6b22\u7684\u89c6\u9891");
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
				// Visitors are sent to PlatformActivity with a short toast instead of opening the
				// video.
				if ("visitor".equals(YaYaApplication.vist)) {
					startActivity(new Intent(MyVideosLoveActivity.this,
							PlatformActivity.class));
					Toast.makeText(MyVideosLoveActivity.this, "\u8bf7\u767b\u5f55", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MyVideosLoveActivity.this,
							VideoOneActivity.class);
					// position indexes the adapter's list, the videos shown.
					intent.putExtra("commentId", ((UserVideo) mHomeLoveHotAdapter.getItem(position)).getId());
					startActivity(intent);
				}
			}

		});
	}

	private void initData() {
		if (!isRefresh) {
			new AsyncMainDataTask().execute();
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Starts a page load only when none is running; the footer spinner closes at once either
		// way.
		if (!isNextPage) {
			new AsyncPageDataTask().execute();
		}
		mPullToRefreshView.onFooterRefreshComplete();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 and, if it returns items, replaces the adapter, dropping any appended
		// pages.
		initData();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Loads one page of videos; type 1 fetches liked videos, otherwise the user's own.
	 */
	private List<UserVideo> getUserVieoInfo(int userId, int pageSize,
			int pageNum, int type) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		paramsMap.put("pageSize", pageSize);
		paramsMap.put("pageNumber", pageNum);
		List<UserVideo> mUserVideos = new ArrayList<UserVideo>();
		try {
			String loginStateString = "";
			// Both tasks here pass type 1, so the liked-videos URL is the one used.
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

			JSONObject user = new JSONObject(loginStateString);
			JSONArray array = user.getJSONArray("list");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				UserInfo mUserInfo = new UserInfo();

				UserVideo mUserVideo = new UserVideo();
				// A non-numeric id or love throws and stops parsing; the videos already built are
				// returned.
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
			// For type 1 the page overwrites the application's love list, so after paging it holds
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

	/**
	 * Pull-down refresh: reloads the first page.
	 */
	class AsyncMainDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			page = 1;
			isRefresh = true;
			mLoveVideos = new ArrayList<UserVideo>();
			// With no visit mode and no account result, nothing is fetched, the empty list comes
			// back and the toast shows.
			if (vist.equals("vist")
					&& mYaYaApplication.mYaYaVistInfoToResult != null) {
				mLoveVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), 30, 1,
						1);
			} else if (mYaYaApplication.mYaYaAccountToResult != null) {
				mLoveVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 30, 1,
						1);
			}

			return mLoveVideos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// The result is never null here, because getUserVieoInfo falls back to a list and both
			// branches start from an empty one.
			if (result.size() > 0) {
				mHomeLoveHotAdapter = new UserHomeHotLoveAdapter(
						MyVideosLoveActivity.this, result, 10,
						mYaYaApplication);
				gridView.setAdapter(mHomeLoveHotAdapter);
			} else {
				showCustomToast("\u6ca1\u6709\u6570\u636e\u4fe1\u606f");
			}
			// Runs whether or not any videos came back, so the back button works even after an
			// empty load; each reload attaches the listeners again.
			setListener();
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
			// Raised before the fetch, so the first pull-up asks for page 2 with 30 items per
			// page.
			page = page + 1;
			List<UserVideo> mVideos = new ArrayList<UserVideo>();
			if (vist.equals("vist")
					&& mYaYaApplication.mYaYaVistInfoToResult != null) {
				mVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaVistInfoToResult.getId(), 30, page,
						1);
			} else {
				mVideos = getUserVieoInfo(
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 30, page,
						1);
			}
			return mVideos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// Appends only when an earlier full load created the adapter; otherwise the page is
			// not shown, though page has advanced.
			if (result != null && result.size() > 0 && mHomeLoveHotAdapter != null) {
				for (UserVideo userVideo : result) {
					mHomeLoveHotAdapter.add(userVideo);
				}
				mHomeLoveHotAdapter.notifyDataSetChanged();
			}
			isNextPage = false;
		}
	}
}
