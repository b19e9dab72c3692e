/*
 * A home screen that shows a paged list of videos with pull-to-refresh. Setup resolves the server
 * address, loads the user profile into the shared application object, and fills an adapter with
 * page 1 of five videos. Pulling the footer fetches the next page and appends it; pulling the
 * header goes back to page 1 and replaces the list. The isRefresh flag is shared by both tasks so
 * a pull is ignored while one is running. An "action.updataMain" broadcast reruns the setup after
 * 500 ms, and a MESSAGE_CHAGE message removes one entry from the videos field.
 */
package com.prinodor.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.MainHomeAdapterTab;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.PullToRefreshView;
import com.prinodor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享列表
 */
public class MainHomeCopy extends BasicActivity implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * List view placed inside the ScrollView mScroll.
	 */
	private MyListView mListview;// 主页面
	/**
	 * Time of the last back press, checked against INTERVAL in onBackPressed.
	 */
	private long mExitTime;
	/**
	 * Length in milliseconds of the double-back exit window.
	 */
	private static final int INTERVAL = 2000;
	/**
	 * Main-thread handler used only to delay init after the broadcast.
	 */
	private Handler mHandler;
	/**
	 * Last page requested: the footer task increments it before fetching, and the header task
	 * resets it to 1.
	 */
	private int page = 1;// 页码
	public static final int MESSAGE_CHAGE = 0x01;
	private MainHomeAdapterTab mAdapter = null;
	/**
	 * Holds the last page-1 result; the adapter is built from a new ArrayList copy, so the two
	 * lists are separate objects.
	 */
	private List<UserVideo> videos = null;
	Tencent mTencent = null;
	String QQ_APP_ID = "YOUR_QQ_APP_ID";// QQ登录
	/**
	 * Set while a load task runs and cleared in its onPostExecute; the refresh callbacks start no
	 * new task while it is true.
	 */
	private boolean isRefresh = false;
	PullToRefreshView mPullToRefreshView =null;
	 ScrollView mScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_listnew);
		mHandler = new Handler();
		
		mListview = (MyListView) findViewById(R.id.listview);
		// Creates the QQ SDK instance with the application context.
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.main_hot_pull_refresh_view);
		mScroll=(ScrollView)findViewById(R.id.scrollView1);
		// Must run after the views are found, since it sets the adapter on mListview and a touch
		// listener on mScroll.
		init();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		IntentFilter intentChatFilter = new IntentFilter();
		// 消息接收
		intentChatFilter.addAction("action.updataMain");
		// Registration is paired with the unregister in onDestroy, so the receiver lives exactly
		// as long as the activity.
		registerReceiver(mInDataBroadcastReceiver,intentChatFilter);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mInDataBroadcastReceiver);
		super.onDestroy();
	}

	private void init() {
		ServiceUrl.getServiceURL(this);// 得到服务器地址
		// 获取用户信息: 登录的帐号, 未登录时用内置帐号
		getInfo(mYaYaApplication.mYaYaAccountToResult == null ? 1000024 : mYaYaApplication.mYaYaAccountToResult.getId());
		// Runs after getInfo, so it uses the freshly loaded user id, or the previous one if
		// getInfo failed and restored it; the arguments ask for 5 items from page 1.
		videos = ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult .getId(), 5, 1, mYaYaApplication, 0);
		mAdapter = new MainHomeAdapterTab(this, this, new ArrayList<UserVideo>(videos), mYaYaApplication, getCacheDir());
		mListview.setAdapter(mAdapter);
		
		// The listener only watches ACTION_MOVE events and never consumes them.
		mScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	              
	            case MotionEvent.ACTION_MOVE:
	  
	              
	                // 如果滚动的距离恰好是顶部的距离，就继续操作
	                if (v.getScrollY() <= 0) { 
	                    // 顶部了
	                    Log.d("yy", "top...");
	                    } else {
	                	// Largest possible scroll offset: content height minus viewport height,
	                	// e.g. 1500 − 1000 = 500.
	                	int scrollY=mScroll.getChildAt(0).getMeasuredHeight()-v.getHeight();
	                	int scrollHeight=v.getScrollY();
	                }
	                break;
	            }
	            // Returning false leaves the event to the ScrollView's own scrolling.
	            return false;
			}
		});
	}

	/**
	 * 获取个人信息
	 * 
	 * @param accountId
	 */
	private void getInfo(int accountId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account.id", accountId);
		// The old profile is kept so the catch block can put it back.
		UserInfo last = mYaYaApplication.mYaYaUserInfoToResult;

		try {
			String loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL, paramsMap, null);
			// A new profile replaces the old one before parsing, so on failure with no earlier
			// profile this empty object stays in place.
			mYaYaApplication.mYaYaUserInfoToResult = new UserInfo();
			String josn = new String(loginStateString);

			// Strips a leading byte-order mark, which would otherwise make JSONObject reject the
			// text.
			if (josn != null && josn.startsWith("\ufeff")) {
				josn = josn.substring(1);
			}
			JSONObject jsons = new JSONObject(josn);

			JSONObject jsonschild = (JSONObject) jsons.get("userInfo");
			// 各种赋值
			mYaYaApplication.mYaYaUserInfoToResult.setUserName(jsonschild.getString("userName"));
			mYaYaApplication.mYaYaUserInfoToResult.setGender(jsonschild.getString("gender"));
			mYaYaApplication.mYaYaUserInfoToResult.setSignature(jsonschild.getString("signature"));
			mYaYaApplication.mYaYaUserInfoToResult.setId(jsonschild.getInt("id"));
			mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(jsonschild.getString("headPic"));
			// A headPic starting with "/" is a server path and gets SERVER_HEAD prefixed, e.g.
			// "/img/a.jpg" becomes SERVER_HEAD + "/img/a.jpg"; an empty headPic makes substring
			// throw, which lands in the catch.
			if (null != jsonschild.getString("headPic")) {
				if (jsonschild.getString("headPic").toString().substring(0, 1).equals("/")) {
					mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(ServiceUrl.SERVER_HEAD + jsonschild.getString("headPic"));
				} else {
					mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(jsonschild.getString("headPic"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Restores the old profile only if one existed.
			if (last != null) {
				mYaYaApplication.mYaYaUserInfoToResult = last;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onBackPressed() {
		// A press more than 2000 ms after the last one shows the toast and restarts the window;
		// e.g. presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the toast twice.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			mExitTime = System.currentTimeMillis();
			// Ends the whole app process after finishing the activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Skips the pull while another load is running.
		if(!isRefresh){
			AsyncDownDataTask asyncDownWeiBoDatasTask = new AsyncDownDataTask();// 加载数据
			asyncDownWeiBoDatasTask.execute();
		}
	
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(!isRefresh){
			AsyncUpdateDataTask asyncUpdateWeiBoDatasTask = new AsyncUpdateDataTask();// 加载数据
			asyncUpdateWeiBoDatasTask.execute();
		}


	}
	/**
	 * 加载更多数据任务
	 * 
	 */
	class AsyncDownDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isRefresh = true;
			// Incremented before the request, so the first footer pull fetches page 2; the page
			// stays advanced even when the result is empty.
			page = page + 1;
			List<UserVideo> videoList = ServiceUrl.getHomeVideoList(
					mYaYaApplication.mYaYaUserInfoToResult.getId(), 5, page,
					mYaYaApplication, 0);
			try {
				// Holds the result back by 3000 ms after the fetch returns.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return videoList;
		}

		@Override
		protected void onPostExecute(List<UserVideo> videos) {
			super.onPostExecute(videos);
			// A null or empty page leaves the list as it is, but the footer is still completed
			// below.
			if (videos != null && videos.size() > 0) {
				for (UserVideo video : videos) {
					mAdapter.add(video);
				}
				mAdapter.notifyDataSetChanged();
			}
			// Always ends the footer animation so another pull can start.
			mPullToRefreshView.onFooterRefreshComplete();
			isRefresh = false;
		}
	}
	
	/**
	 * 下拉刷新数据任务
	 * 
	 */
	class AsyncUpdateDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isRefresh = true;
			page = 1;
			// Empties the old list, then the field is pointed at the new page-1 result.
			videos.clear();
			videos = ServiceUrl.getHomeVideoList(mYaYaApplication.mYaYaUserInfoToResult.getId(),5, 1, mYaYaApplication,0);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return videos;
		}
		@Override
		protected void onPostExecute(List<UserVideo> videos) {
			super.onPostExecute(videos);
			// Replaces the adapter's whole contents with the new page 1.
			mAdapter.clear();
			mAdapter.addAll(videos);
			// Selection is set to the top both before and after the data-change notice.
			mListview.setSelection(0);
			mAdapter.notifyDataSetChanged();
			mListview.setSelection(0);
			mPullToRefreshView.onHeaderRefreshComplete();
			isRefresh = false;
		}
	}
	/** 
     * 监听handler 
     */  
    public Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            int position;  
            switch (msg.what) {  
            case MESSAGE_CHAGE:
            	//将该位置的项删除
               position = msg.arg1;  
               // arg1 carries the position; the entry is removed from the videos field.
               videos.remove(position);  
                mAdapter.notifyDataSetChanged();  
                break;  
            default:  
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };  
	private BroadcastReceiver mInDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.updataMain")) {
				// Runs init on the main thread 500 ms after the broadcast arrives.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						init();
					}
				}, 500);

			}
		}
	};
}
