/*
 * Home feed screen that loads pages of UserVideo items from ServiceUrl.getHomeVideoList on
 * AsyncTasks and shows them through a MainHomeAdapterTab in a pull-to-refresh list.
 * AsyncMainDataTask does the first load and builds the adapter. AsyncDownDataTask appends the next
 * page, either when the scroll view reaches its bottom or when onFooterRefresh fires.
 * AsyncUpdateDataTask reloads page 1 on a pull-down and replaces the adapter. The isRefresh and
 * isUpRefresh flags keep a second task of the same kind from starting while one is running, and
 * page tracks the last page fetched.
 */
package com.prinodor.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.trinea.android.common.view.BorderScrollView;

import com.tencent.tauth.Tencent;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.adapter.MainHomeAdapterTab;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainHomeAtt extends BasicActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final int INTERVAL = 2000;
	private MyListView mListview;
	private ImageView noDisplay;
	private Handler mHandler;
	private long mExitTime;
	private int page = 1;
	private MainHomeAdapterTab mAdapter = null;
	private List<UserVideo> videos = null;
	Tencent mTencent = null;
	String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private boolean isRefresh = false;
	private boolean isUpRefresh = false;
	PullToRefreshView mPullToRefreshView = null;
	public static final int MESSAGE_CHAGE = 1;
	private File cache;
	BorderScrollView mScroll;
	LinearLayout mScroolLayout;
	ProgressBar foot;
	/**
	 * MESSAGE_CHAGE removes the item at msg.arg1 from videos, the list the last full load
	 * returned, and then redraws the adapter.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHAGE:
				int position = msg.arg1;
				videos.remove(position);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_listnew2);
		noDisplay = (ImageView) findViewById(R.id.imageView1);
		mHandler = new Handler();
		mListview = (MyListView) findViewById(R.id.listview);
		this.mTencent = Tencent.createInstance(QQ_APP_ID,
				getApplicationContext());
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_hot_pull_refresh_view);
		mScroll = (BorderScrollView) findViewById(R.id.scrollView1);
		foot = (ProgressBar) findViewById(R.id.foot_progress);
		mScroolLayout = (LinearLayout) findViewById(R.id.myl);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		// 初始化请求URL
		ServiceUrl.getServiceURL(this);
		// 初始化数据
		if (!isRefresh) {
			AsyncMainDataTask initMainData = new AsyncMainDataTask();
			initMainData.execute();
		}
		// 登录后 (action.updataMain) 以该用户重新加载: 游客点动态时已建的页面是空的
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new AsyncMainDataTask().execute();
				context.unregisterReceiver(this);
			}
		}, new IntentFilter("action.updataMain"));
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void setListener() {
		// This bottom-of-scroll listener is attached only after the first load returns items.
		// Reaching the bottom shows the footer progress bar through RunnableUi and fetches the
		// next page, unless a load is already running.
		mScroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
				Log.i("yy", "-------------------------");
			}

			@Override
			public void onBottom() {
				Log.i("yy", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
				// 咨询数据
				if (!isRefresh) {
					AsyncDownDataTask asyncDownWeiBoDatasTask = new AsyncDownDataTask();
					mHandler.post(RunnableUi);
					asyncDownWeiBoDatasTask.execute();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// mExitTime starts at 0, so the first press always shows the exit tip. For example, a
		// press at 10000 ms sets mExitTime to 10000. A second press at 11500 ms is within the 2000
		// ms INTERVAL, so the activity finishes and the process is killed; a second press at 12500
		// ms shows the tip again.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			showTips(Toast.LENGTH_SHORT, R.string.toast_tip_exit);
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class AsyncDownDataTask extends
			AsyncTask<Void, Void, List<UserVideo>> {

		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			// page is raised before the request, so the first load-more after the initial page 1
			// asks for page 2.
			isRefresh = true;
			page += 1;
			List<UserVideo> video = new ArrayList<UserVideo>();
			// Visitors request with 0 in place of a user id; everyone else, including when vist is
			// null, uses the logged-in user's id.
			if (null != YaYaApplication.vist) {
				if (YaYaApplication.vist.equals("visitor")) {
					video= ServiceUrl.getHomeVideoList(0, 5,page,mYaYaApplication,1);
				} else {
					video= ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult.getId(), 5,page,mYaYaApplication,1);
				}
			}else {
				video= ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult.getId(), 5,page,mYaYaApplication,1);
			}
			try {
				// The two-second sleep holds isRefresh true for that long, so further bottom or
				// footer triggers are ignored until the result is shown.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return video;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// Each returned item is appended to the existing adapter. An empty page hides the
			// footer progress bar, and a null result resets page to 1, so the next load-more asks
			// for page 2 again.
			if (result != null) {
				if (result.size() > 0) {
					for (UserVideo userVideo : result) {
						mAdapter.add(userVideo);
					}
					mAdapter.notifyDataSetChanged();
					noDisplay.setVisibility(View.GONE);
				}
				if (result.size() == 0) {
					foot.setVisibility(View.GONE);
					if (page == 1) {
						noDisplay.setVisibility(View.VISIBLE);
					}
				}
			} else {
				page = 1;
			}
			isRefresh = false;
		}
	}

	class AsyncMainDataTask extends
			AsyncTask<Void, Void, List<UserVideo>> {

		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isRefresh = true;
			videos = new ArrayList<UserVideo>();
			// A logged-in user is checked first here. If there is no user info and vist is not
			// "visitor", the empty list created above is returned and the no-content image is
			// shown.
			if (mYaYaApplication.mYaYaUserInfoToResult != null) {
				videos=	ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult.getId(), 5,  1,mYaYaApplication,1);
			} else if (null != YaYaApplication.vist) {
				if (YaYaApplication.vist.equals("visitor")) {
					videos=	ServiceUrl.getHomeVideoList(0, 5, 1,mYaYaApplication,1);
				}
			}
			return videos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only a non-empty first load creates the adapter and attaches the scroll
				// listener; until then, load-more from the scroll view never starts.
				if (result.size() > 0) {
					mAdapter = new MainHomeAdapterTab(MainHomeAtt.this,
							MainHomeAtt.this, result, mYaYaApplication,cache);
					mListview.setAdapter(mAdapter);
					foot.setVisibility(View.VISIBLE);
					noDisplay.setVisibility(View.GONE);
					setListener();
				} else if (result.size() == 0) {
					if (page == 1) {
						noDisplay.setVisibility(View.VISIBLE);
					}
					foot.setVisibility(View.GONE);
				} else {
					showCustomToast("网络异常");
				}
			}
			isRefresh = false;
		}
	}

	Runnable RunnableUi = new Runnable() {
		@Override
		public void run() {
			foot.setVisibility(View.VISIBLE);
		}
	};

	class AsyncUpdateDataTask extends
			AsyncTask<Void, Void, List<UserVideo>> {

		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			// Pull-down uses its own flag, so it can run at the same time as a load-more task.
			isUpRefresh = true;
			// A pull-down always restarts at page 1 and starts a new list before fetching; the old
			// one stays with the shown adapter until onPostExecute replaces it.
			page = 1;
			if (videos != null) {
				videos = new ArrayList<UserVideo>();
			}
			// Unlike the first load, this checks vist before the stored user info.
			if (null != YaYaApplication.vist) {
				if (YaYaApplication.vist.equals("visitor")) {
					videos= ServiceUrl.getHomeVideoList(0, 5,1,mYaYaApplication,1);
				} else {
					videos= ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult.getId(), 5,  1,mYaYaApplication,1);
				}
			}else if (mYaYaApplication.mYaYaUserInfoToResult != null) {
				videos= ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult.getId(), 5,1,mYaYaApplication,1);
			}
			return videos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// A non-empty result replaces the adapter with a new one, dropping any appended pages.
			// The header spinner is closed whatever the outcome.
			if (result != null && result.size() > 0) {
				mAdapter = new MainHomeAdapterTab(MainHomeAtt.this,
						MainHomeAtt.this, result, mYaYaApplication,cache);
				mListview.setAdapter(mAdapter);
				if (page == 1) {
					noDisplay.setVisibility(View.GONE);
				}
			} else {
				if (page == 1) {
					noDisplay.setVisibility(View.VISIBLE);
				}
			}
			/**
			 * 刷新完成onHeaderRefreshComplete
			 */
			mPullToRefreshView.onHeaderRefreshComplete();
			isUpRefresh = false;
		}
	}

	int scrollX = 0;

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Load-more from the footer is skipped while a first load or load-more task is still
		// running.
		if (!isRefresh) {
			AsyncDownDataTask asyncDownWeiBoDatasTask = new AsyncDownDataTask();
			asyncDownWeiBoDatasTask.execute();
		}
	}

	/**
	 * 下拉实现刷新功能
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down is ignored while an earlier pull-down reload is still in progress.
		if (!isUpRefresh) {
			AsyncUpdateDataTask asyncUpdateWeiBoDatasTask = new AsyncUpdateDataTask();
			asyncUpdateWeiBoDatasTask.execute();
		}
	}
}
