/*
 * Shows a paged feed of user videos from the server and runs up to five video uploads at once,
 * each in its own progress row. onCreate fetches an upload token, registers three broadcast
 * receivers, opens the local database and fills the shared YaYaApplication.updateQuere with five
 * free slots before the first feed load starts. Feed loads share the page counter and are kept
 * from overlapping by isRefresh and isUpRefresh. An upload broadcast claims the first free slot;
 * updateQiniu sends the file to cloud storage, posts its metadata through uploadVideo, then doing
 * animates the bar and updateBarHandler hides the row. Draft rows in the "cao" table are deleted
 * on success or marked "upno" on failure.
 */
package com.prinodor.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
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

import cn.trinea.android.common.view.BorderScrollView;

import com.tencent.tauth.Tencent;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.adapter.MainHomeAdapterTab;
import com.prinodor.cao.SQLiteHelper;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoQuere;
import com.prinodor.qiniu.Conf;
import com.prinodor.qiniu.IO;
import com.prinodor.qiniu.InputStreamAt;
import com.prinodor.qiniu.JSONObjectRet;
import com.prinodor.qiniu.PutExtra;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.CyProgressBar;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.PullToRefreshView;
import com.prinodor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页
 * 
 */

public class MainHome extends BasicActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Time of the last back press that showed the exit tip; a second press within INTERVAL ms ends
	 * the process.
	 */
	private long mExitTime;
	private BorderScrollView mScroll = null;
	private MyListView mListview = null;
	private Handler mHandler;
	/**
	 * Page last requested by load-more. The initial load asks for page 1 without touching it, so
	 * the first scroll to the bottom requests page 2; a header refresh resets it to 1.
	 */
	private int page = 1;

	private MainHomeAdapterTab mAdapter = null;
	private List<UserVideo> videos = null;
	private ProgressBar foot;
	private Tencent mTencent = null;
	private String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Set at the start of the main and load-more tasks and cleared in their onPostExecute;
	 * onBottom and onCreate start no new load while it is true.
	 */
	private boolean isRefresh = false;
	/**
	 * Same guard for the pull-down refresh, cleared after onHeaderRefreshComplete.
	 */
	private boolean isUpRefresh = false;
	private PullToRefreshView mPullToRefreshView = null;
	/**
	 * "visitor" makes paging and refresh request the feed with user id 0; "0" makes them use the
	 * logged-in user's id. Only AsyncMainDataTask changes it.
	 */
	private String visitor = "0";
	/**
	 * Remote URL of the most recently stored video, built from the storage hash in updateQiniu.
	 */
	private String redirect = "mu";
	/**
	 * The what value that handler treats as "remove the list item at arg1".
	 */
	public static final int MESSAGE_CHAGE = 1;
	private static final int INTERVAL = 2000;
	private LinearLayout mScroolLayout;
	private LinearLayout up1, up2, up3, up4, up5;
	String currentTempFilePath = "";
	private CyProgressBar mUProgress1;
	private CyProgressBar mUProgress2;
	private CyProgressBar mUProgress3;
	private CyProgressBar mUProgress4;
	private CyProgressBar mUProgress5;
	private ImageView head1, head2, head3, head4, head5;
	private static String DB_NAME = "yibo.db"; // 数据库名称
	private static int DB_VERSION = 1; // 数据库版本
	public static String bucketName = "yaya";
	public static String domain = Conf.UP_HOST.replace("http://", "");
	/**
	 * Filled once by getToken in onCreate; it stays empty if that request fails.
	 */
	public String UP_TOKEN = "";
	/**
	 * Value sent as video_isPublic: the pending choice from YaYaApplication.mYaYaPriveNumTemp, or
	 * 3 when that is 0.
	 */
	private int ppNum = 0;
	/**
	 * Id of the draft row being re-uploaded; -1 or 0 means a plain upload, and only values above 0
	 * touch the "cao" table.
	 */
	private int caoId = -1;
	private File cache;
	private SQLiteDatabase db;
	private SQLiteHelper dbHelper;
	/**
	 * Local file to upload; each upload broadcast overwrites it with its "path" extra.
	 */
	private String videoPath = Environment.getExternalStorageDirectory()
			.getPath() + "/TestVideo.mp4";

	private String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;
	/**
	 * Set to the slot number by the progress thread in setDataSource and reset to -1 by
	 * updateBarHandler.
	 */
	private int finishedQuereId = -1;
	private int[] upInt = new int[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mHandler is created here on the main thread, so its posted runnables run on the UI
		// thread.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_listnew);
		mHandler = new Handler();

		mListview = (MyListView) findViewById(R.id.listview);
		mTencent = Tencent.createInstance(QQ_APP_ID, this.getApplicationContext());
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_hot_pull_refresh_view);

		mScroll = (BorderScrollView) findViewById(R.id.scrollView1);

		foot = (ProgressBar) findViewById(R.id.foot_progress);
		mScroolLayout = (LinearLayout) findViewById(R.id.myl);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 获取token
		UP_TOKEN = getToken();
		// The upload receiver works on the up rows and progress bars, so they are bound before the
		// receivers are registered.
		findViewById();
		// 注册刷新首页数据
		IntentFilter intentChatFilter = new IntentFilter();
		intentChatFilter.addAction("action.updataMain");
		registerReceiver(mInDataBroadcastReceiver, intentChatFilter);
		// 注册更新首页scroolView
		IntentFilter intentScrollFilter = new IntentFilter();
		intentScrollFilter.addAction("action.scrollToTop");
		registerReceiver(mUpdateScrollBroadcastReceiver, intentScrollFilter);
		// 注册更新消息
		IntentFilter intentUpdateFilter = new IntentFilter();
		intentUpdateFilter.addAction("action.updateMessageCHAR");
		registerReceiver(mUpdateMessageBroadcastReceiver, intentUpdateFilter);

		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists())
			cache.mkdirs();
		ServiceUrl.getServiceURL(this);
		// The slot list is static and shared; it is replaced here, so any slots claimed earlier in
		// the process are forgotten.
		YaYaApplication.updateQuere = new ArrayList<VideoQuere>();

		caoCreate();

		// Slot ids run 1 to 5 in list order, which is why the rest of the file finds slot n with
		// get(n - 1).
		for (int i = 1; i <= 5; i++) {
			VideoQuere quere = new VideoQuere();
			quere.setId(i);
			quere.setUse(false);
			YaYaApplication.updateQuere.add(quere);
		}

		// isRefresh is false on a fresh create, so the first feed load always starts here.
		if (!isRefresh) {
			// 刷新首页
			AsyncMainDataTask initMainData = new AsyncMainDataTask();
			initMainData.execute();
		}
	}

	private void findViewById() {
		// Upload slot n uses upn as its row, mUProgressn as its bar and headn as its avatar.
		up1 = (LinearLayout) findViewById(R.id.up1);
		up2 = (LinearLayout) findViewById(R.id.up2);
		up3 = (LinearLayout) findViewById(R.id.up3);
		up4 = (LinearLayout) findViewById(R.id.up4);
		up5 = (LinearLayout) findViewById(R.id.up5);

		mUProgress1 = (CyProgressBar) findViewById(R.id.upb1);
		mUProgress2 = (CyProgressBar) findViewById(R.id.upb2);
		mUProgress3 = (CyProgressBar) findViewById(R.id.upb3);
		mUProgress4 = (CyProgressBar) findViewById(R.id.upb4);
		mUProgress5 = (CyProgressBar) findViewById(R.id.upb5);

		mUProgress1.setTagWidthByDP(30);
		mUProgress2.setTagWidthByDP(30);
		mUProgress3.setTagWidthByDP(30);
		mUProgress4.setTagWidthByDP(30);
		mUProgress5.setTagWidthByDP(30);

		head1 = (ImageView) findViewById(R.id.head1);
		head2 = (ImageView) findViewById(R.id.head2);
		head3 = (ImageView) findViewById(R.id.head3);
		head4 = (ImageView) findViewById(R.id.head4);
		head5 = (ImageView) findViewById(R.id.head5);

	}

	/**
	 * Posts an empty form to the token endpoint and returns the JSON "message" field; a network or
	 * parse error is printed and yields "".
	 */
	public String getToken() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String token = "";
		try {
			final String loginStateString = Utils.postFileFormParams(
					ServiceUrl.SERVER_HEAD + "/video/qiniuUpToken",
					paramsMap, null);
			final String loginStateString1 = new String(loginStateString);
			final JSONObject json = new JSONObject(loginStateString1);
			token = json.getString("message");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return token;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// 注销 onCreate 中注册的广播: 主 Tabs 重建后旧首页不再接收上传
		unregisterReceiver(mInDataBroadcastReceiver);
		unregisterReceiver(mUpdateScrollBroadcastReceiver);
		unregisterReceiver(mUpdateMessageBroadcastReceiver);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void setListener() {
		// Installed only after AsyncMainDataTask has built mAdapter, so load-more never runs
		// against a null adapter. A later successful main load installs it again.
		mScroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {
				// Shows the footer spinner through mHandler, then fetches the next page unless a
				// load is already running.
				if (!isRefresh) {
					// 滑到底部时加载下一页
					AsyncDownDataTask asyncDownWeiBoDatasTask = new AsyncDownDataTask();
					mHandler.post(RunnableUi);
					asyncDownWeiBoDatasTask.execute();
				}

			}

		});
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 0 ms shows the tip, a press at 1500 ms is within 2000 ms and exits,
		// while a press at 2500 ms would only show the tip again.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			showTips(0, R.string.toast_tip_exit);
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			// Kills the whole process, not only this activity, so nothing else in the app keeps
			// running.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Skipped while an earlier pull-down refresh is still running.
		if (!isUpRefresh) {
			// 刷新首页
			AsyncUpdateDataTask asyncUpdateWeiBoDatasTask = new AsyncUpdateDataTask();
			asyncUpdateWeiBoDatasTask.execute();
		}
	}

	/**
	 * 异步加载更多首页数据
	 */
	class AsyncDownDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {

			isRefresh = true;
			// Incremented before the request, so the page after 1 is 2. Pages hold 9 items.
			page++;
			List<UserVideo> video = new ArrayList<UserVideo>();
			if (visitor.equals("visitor")) {
				video = ServiceUrl.getHomeVideoList(0, 9, page, mYaYaApplication, 0);
			} else {
				video = ServiceUrl.getHomeVideoList(
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 9, page, mYaYaApplication, 0);
			}

			try {
				// Holds the result for two seconds after the fetch, which keeps the footer spinner
				// visible.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return video;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			// A null result leaves the footer showing, while an empty page hides it to mark the
			// end of the feed.
			if (result != null) {
				if (result.size() > 0) {
					for (UserVideo userVideo : result) {
						mAdapter.add(userVideo);
					}
					mAdapter.notifyDataSetChanged();
				}
				if (result.size() == 0) {
					foot.setVisibility(View.GONE);
				}
			}
			isRefresh = false;
		}
	}

	/**
	 * 异步加载首页数据
	 */
	class AsyncMainDataTask extends AsyncTask<Void, Void, List<UserVideo>> {

		@Override
		protected List<UserVideo> doInBackground(Void... params) {

			isRefresh = true;

			// The field is replaced with an empty list; when the user is neither logged in nor a
			// visitor it stays empty, and onPostExecute shows msg_no_data.
			videos = new ArrayList<UserVideo>();
			if (mYaYaApplication.mYaYaUserInfoToResult != null) {
				visitor = "0"; // 登录后 (action.updataMain) 翻页和下拉也按该用户
				videos = ServiceUrl.getHomeVideoList(
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 9, 1, mYaYaApplication, 0);
			} else {
				if (YaYaApplication.vist != null
						&& YaYaApplication.vist.equals("visitor")) {
					visitor = "visitor";
					videos = ServiceUrl.getHomeVideoList(0, 9, 1, mYaYaApplication, 0);
				}
			}
			return videos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			if (result.size() > 0) {
				// The adapter wraps the videos field itself, so removals made by handler show
				// after notifyDataSetChanged.
				mAdapter = new MainHomeAdapterTab(MainHome.this, MainHome.this,
						videos, mYaYaApplication, cache);

				mListview.setAdapter(mAdapter);
				mListview.setDividerHeight(2);
				setListener();

				// Only for a logged-in user with a non-empty head picture; every one of the five
				// upload rows gets that same image.
				if (YaYaApplication.vist != null
						&& !YaYaApplication.vist.equals("visitor")) {
					if (mYaYaApplication.mYaYaUserInfoToResult.getHeadPic() != null
							&& !mYaYaApplication.mYaYaUserInfoToResult
									.getHeadPic().equals("")) {
						asyncloadImage(head1,
								mYaYaApplication.mYaYaUserInfoToResult
										.getHeadPic());
						asyncloadImage(head2,
								mYaYaApplication.mYaYaUserInfoToResult
										.getHeadPic());
						asyncloadImage(head3,
								mYaYaApplication.mYaYaUserInfoToResult
										.getHeadPic());
						asyncloadImage(head4,
								mYaYaApplication.mYaYaUserInfoToResult
										.getHeadPic());
						asyncloadImage(head5,
								mYaYaApplication.mYaYaUserInfoToResult
										.getHeadPic());
					}
				}

			} else if (result.size() == 0) {
				showTips(0, R.string.msg_no_data);
			} else {
				showTips(0, R.string.toast_tip_no_net);
			}

			isRefresh = false;
		}
	}

	/**
	 * 异步加载首页数据
	 */
	class AsyncUpdateDataTask extends AsyncTask<Void, Void, List<UserVideo>> {

		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isUpRefresh = true;
			// Resets paging, so the next scroll to the bottom asks for page 2 again.
			page = 1;
			if (visitor.equals("visitor")) {
				videos = ServiceUrl.getHomeVideoList(0, 9, 1, mYaYaApplication, 0);

			} else if (mYaYaApplication.mYaYaUserInfoToResult != null) {
				videos = ServiceUrl.getHomeVideoList(
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 9, 1, mYaYaApplication, 0);
			}
			// If neither branch runs, the list from the previous load is returned unchanged.
			return videos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);
			if (result.size() > 0) {
				mAdapter = new MainHomeAdapterTab(MainHome.this, MainHome.this,
						result, mYaYaApplication, cache);
				mListview.setAdapter(mAdapter);
			} else {
				showTips(0, R.string.toast_tip_no_net);
			}
			// Called on both outcomes, so the pull-down header always closes.
			mPullToRefreshView.onHeaderRefreshComplete();
			isUpRefresh = false;
		}
	}

	

	/** 接收更新首页的消息 */
	private BroadcastReceiver mInDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action unregisters this receiver from the given context.
			if (action.equals("action.updataMain")) {
				// 刷新首页
				AsyncMainDataTask initMainData = new AsyncMainDataTask();
				initMainData.execute();
			} else {
				context.unregisterReceiver(this);
			}
		}
	};

	Runnable RunnableUi = new Runnable() {
		public void run() {
			// 更新界面
			foot.setVisibility(View.VISIBLE);
		}
	};

	int scrollX = 0;
	/** 接收更新scroolView的消息 */
	private BroadcastReceiver mUpdateScrollBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.scrollToTop")) {
				if (mScroll != null) {
					// Moves the scroll view back to its top; the upload receiver does the same
					// when it shows a row.
					mScroll.scrollTo(0, 2);
					mScroll.setTop(0);
				}
			} else {
				context.unregisterReceiver(this);
			}
		}
	};

	/** 接收上传视频的消息 */
	@SuppressWarnings("deprecation")
	private BroadcastReceiver mUpdateMessageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context,
				final Intent intent) {
			String action = intent.getAction();
			// The path and token extras are read before the action is checked; both default to "".
			videoPath = intent.getExtras().getString("path", "");
			final String token = intent.getExtras().getString("videoToken", "");
			if (action.equals("action.updateMessageCHAR")) {
				// 草稿重新上传
				caoId = -1; // 只有草稿带 caoid, 上一个草稿的 id 不留给这次上传
				// caoUp marks a draft re-upload and is cleared here, so only this one broadcast is
				// treated as a draft. A missing "caoid" extra gives 0, which leaves the table
				// untouched.
				if (YaYaApplication.caoUp) {
					caoId = intent.getExtras().getInt("caoid", 0);
					String path = intent.getExtras().getString("path", "");
					if (!path.equals("")) {
						videoPath = path;
					}
					YaYaApplication.caoUp = false;
				}

				// 延迟后分配空闲的上传队列
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int useQuereId = -1;
						// Takes the first free slot in list order. Example: with slots 1 and 2
						// busy, slot 3 is chosen and drives up3 and mUProgress3. When all five are
						// busy nothing is shown and nothing is uploaded.
						for (VideoQuere vq : YaYaApplication.updateQuere) {
							if (!vq.isUse()) {
								useQuereId = vq.getId();
								break;
							}
						}
						if (useQuereId != -1) {

							// Marked busy at once, so an upload that arrives next picks a
							// different slot.
							YaYaApplication.updateQuere.get(useQuereId - 1).setUse(true);
							
							switch (useQuereId) {
							case 1:
								up1.setVisibility(View.VISIBLE);
								if (mScroll != null) {
									mScroll.scrollTo(0, 2); // 滑到顶部
									mScroll.setTop(0);
								}
								updateQiniu(token, videoPath,
										mUProgress1, up1, 1, caoId);
								break;
							case 2:
								up2.setVisibility(View.VISIBLE);
								if (mScroll != null) {
									mScroll.scrollTo(0, 2); // 滑到顶部
									mScroll.setTop(0);
								}
								updateQiniu(
										token, videoPath,
										mUProgress2, up2, 2, caoId);
								break;
							case 3:
								up3.setVisibility(View.VISIBLE);
								if (mScroll != null) {
									mScroll.scrollTo(0, 2); // 滑到顶部
									mScroll.setTop(0);
								}
								updateQiniu(
										token, videoPath,
										mUProgress3, up3, 3, caoId);
								break;
							case 4:
								up4.setVisibility(View.VISIBLE);
								if (mScroll != null) {
									mScroll.scrollTo(0, 2); // 滑到顶部
									mScroll.setTop(0);
								}
								updateQiniu(
										token, videoPath,
										mUProgress4, up4, 4, caoId);
								break;
							case 5:
								up5.setVisibility(View.VISIBLE);
								if (mScroll != null) {
									mScroll.scrollTo(0, 2); // 滑到顶部
									mScroll.setTop(0);
								}
								updateQiniu(
										token, videoPath,
										mUProgress5, up5, 5, caoId);
								break;
							}
						}
					}
				}, 500);

			} else {
				context.unregisterReceiver(this);
			}
		}
	};

	private void updateQiniu(String token, final String videoPath,
			final CyProgressBar mUpadateProgress, final LinearLayout upView,
			final int upInt, final int caoId) {
		// The bar reads 10 and then 15 before the file transfer begins; later steps go to 30, then
		// 50, then 100.
		mUpadateProgress.setProgress(10);
		// No explicit key is set; the stored object is found afterwards through the "hash" in the
		// response.
		String key = IO.UNDEFINED_KEY;
		final PutExtra extra = new PutExtra();
		extra.checkCrc = 1;
		// A custom parameter sent with the file; onSuccess reads it back together with "hash".
		extra.params.put("x:arg", "value");

		mUpadateProgress.setProgress(15);
		File file = new File(videoPath);
		InputStreamAt isa = new InputStreamAt(file);
		// 上传云存储
		IO.put(token, key, isa, extra, new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject resp) {
				String hash = null;
				try {
					hash = resp.getString("hash");
					resp.getString("x:arg");
				} catch (Exception e) {
					// A response without "hash" or "x:arg" makes the callback return at this
					// point.
					return;
				}
				redirect = "http://"
						+ MainHome.domain + "/" + hash;
				mUpadateProgress.setProgress(30);
				// Same object URL with a query asking for a 480x480 JPEG frame taken at offset 1,
				// used as the cover image.
				String imagePath = "http://"
						+ MainHome.domain + "/" + hash + "?vframe/jpg/offset/1/w/480/h/480";
				
				// The pending explanation text; updateBarHandler clears it to null after a
				// successful upload, and uploadVideo then sends "".
				String con = mYaYaApplication.aiteIdTemp;
				
				// Example: a pending value of 1 sends 1, while a pending value of 0 sends the
				// default 3.
				if (YaYaApplication.mYaYaPriveNumTemp != 0) {
					ppNum = YaYaApplication.mYaYaPriveNumTemp;
				} else {
					ppNum = 3;
				}
				// Cleared so that the next upload falls back to 3 unless a new value is set.
				YaYaApplication.mYaYaPriveNumTemp = 0; // 只用于这一次发布

				// Registers the stored video with the server; it passes the remote URL, not the
				// local file path.
				if (uploadVideo(
						token,
						redirect,
						imagePath,
						mYaYaApplication.mYaYaUserInfoToResult.getId(),
						con, ppNum)) {
					mUpadateProgress.setProgress(50);
					// The slot is freed as soon as the server accepts; doing frees it again when
					// its animation ends.
					YaYaApplication.updateQuere.get(upInt - 1).setUse(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Exceptions thrown by doing are ignored here.
							try {
								doing(videoPath, mUpadateProgress, upView,
										upInt);
							} catch (Exception e) {
							}
						}
					}).start();

					// The draft is removed only after both the storage upload and the server post
					// have succeeded.
					if (caoId > 0) {
						db.delete("cao", "_id=" + caoId, null);
					}
				} else {
					YaYaApplication.updateQuere.get(upInt - 1).setUse(false);
					upView.setVisibility(View.GONE);
					showTips(0, R.string.msg_up_failure);
					if (caoId > 0) {
						// A draft whose post failed is kept and flagged "upno" instead of being
						// removed.
						ContentValues values = new ContentValues();
						values.put("status", "upno");
						db.update("cao", values, "_id=" + caoId, null);
					}
				}
			}

			@Override
			public void onFailure(Exception ex) {
				// 上传失败
				if (caoId > 0) {
					ContentValues values = new ContentValues();
					values.put("status", "upno");
					db.update("cao", values, "_id=" + caoId, null);
				}
				YaYaApplication.updateQuere.get(upInt - 1).setUse(false);
				upView.setVisibility(View.GONE);
				showTips(0, R.string.msg_up_failure);
			}
		});

	}

	/** 上传视频 */
	public boolean uploadVideo(String token, String videoPath,
			String imagePath, int userId, String explanation, int isPublic) {
		// Form fields for the upload endpoint; uploadToken is added only when the token is not
		// empty.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		int resultCode = 0;
		paramsMap.put("userInfo_id", userId);
		if (!token.equals("")) {
			paramsMap.put("uploadToken", token);
		}
		paramsMap.put("video_videoImage", imagePath);
		paramsMap.put("video_video", videoPath);
		// A null explanation is sent as an empty string, so the field is always present.
		if (explanation == null) {
			paramsMap.put("video_explanation", "");
		} else {
			paramsMap.put("video_explanation", explanation);
		}
		paramsMap.put("video_isPublic", isPublic);
		try {
			final String loginStateString = Utils.postFileFormParams(
					ServiceUrl.VIDEO_UPLOAD_URL, paramsMap, null);
			final String loginStateString1 = new String(loginStateString);

			final JSONObject json = new JSONObject(loginStateString1);
			resultCode = json.getInt("code");

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Only a parsed JSON "code" of 200 counts as success; any exception leaves resultCode at
		// 0, which returns false.
		if (resultCode == 200) {
			return true;
		} else {
			return false;
		}
	}

	/** 远程视频转本地 */
	@SuppressLint("SdCardPath")
	public void nativeVideo(final String strPath,
			final CyProgressBar mProgress, final LinearLayout upView,
			final int upInt) {
		// 建立yaya文件夹
		isDirExist("yaya");
		// The temp name is "tmp" plus the last path segment, so a URL ending in a.mp4 maps to
		// yaya/tmpa.mp4 under the storage root.
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		final File myFileTemp = new File(SDCardRoot + "yaya/tmp"
				+ strFileExtension);
		// 本地文件不存在时下载
		if (!myFileTemp.exists()) {
			// Downloads only when that temp file is absent; errors are logged under the tag "yy".
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						setDataSource(strPath, mProgress, upView, upInt);
					} catch (Exception e) {
						Log.e("yy", e.getMessage(), e);
					}
				}
			}).start();
		}
	}

	/** 判断是否有文件夹，没有就创建 */
	public void isDirExist(String dir) {
		// mkdir creates only the last directory level, so the storage root must already exist.
		File file = new File(SDCardRoot + dir + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	@SuppressLint("SdCardPath")
	public void setDataSource(String strPath, final CyProgressBar mProgress,
			final LinearLayout upView, final int upInt) throws Exception {
		URL myURL = new URL(strPath);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		File myFileTemp = new File(SDCardRoot + "yaya/tmp"
				+ strFileExtension);
		myFileTemp.createNewFile();
		FileOutputStream fos = new FileOutputStream(myFileTemp);
		// Copies the stream in 128-byte chunks until read returns -1; a read of 0 also ends the
		// copy.
		byte buf[] = new byte[128];
		do {
			int numread = is.read(buf);
			if (numread <= 0) {
				break;
			}
			fos.write(buf, 0, numread);
		} while (true);

		// 每隔0.1秒更新一次
		new Thread() {
			public void run() {
				int progress = 1;
				while (true) {
					try {
						mProgress.setProgress(progress);
						progress++;
						// One step every 100 ms, so the counter passes 1000 after about 100
						// seconds and then records the slot in finishedQuereId.
						if (progress > 1000) {
							finishedQuereId = upInt;
							break;
						}
						sleep(100);
					} catch (Exception e) {
					}
				}
				super.run();
			}
		}.start();
	}

	/** 更新上传进度并结束上传 */
	public void doing(String strPath, final CyProgressBar mProgress,
			final LinearLayout upView, final int upInt) throws Exception {
		// 每隔0.01秒更新一次
		new Thread() {
			public void run() {
				// Counts from 50 to 100 in 10 ms steps, about half a second, continuing from the
				// 50 set after the server post.
				int progress = 50;
				while (true) {
					try {
						mProgress.setProgress(progress);
						progress++;
						if (progress > 100) {
							// Frees the slot and passes its number in arg1 so updateBarHandler
							// hides the matching row on the main thread.
							YaYaApplication.updateQuere.get(upInt - 1).setUse(false);
							Message m = Message.obtain();
							m.arg1 = upInt;
							updateBarHandler.sendMessage(m);
							break;
						}
						sleep(10);
					} catch (Exception e) {
					}
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there.
	 */
	private Handler updateBarHandler = new Handler() {
		public void handleMessage(Message msg) {
			finishedQuereId = -1;
			mYaYaApplication.aiteIdTemp = null;
			// 消失
			switch (msg.arg1) {
			case 1:
				up1.setVisibility(View.GONE);
				break;
			case 2:
				up2.setVisibility(View.GONE);
				break;
			case 3:
				up3.setVisibility(View.GONE);
				break;
			case 4:
				up4.setVisibility(View.GONE);
				break;
			case 5:
				up5.setVisibility(View.GONE);
				break;
			}
			showTips(0, R.string.msg_up_success);
		}
	};

	/**
	 * Lets other components remove a feed item: MESSAGE_CHAGE with arg1 as the position; an
	 * out-of-range position makes remove throw IndexOutOfBoundsException.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_CHAGE:
				// 节点位置
				int position = msg.arg1;
				// videos is the list the current adapter wraps after either feed load, so the item
				// leaves the screen once notifyDataSetChanged runs.
				videos.remove(position);
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void caoCreate() {
		// Opens the writable database whose "cao" table the upload callbacks delete from and
		// update; it must be open before any draft upload finishes.
		dbHelper = new SQLiteHelper(this, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
}
