/*
 * Builds a home screen from R.layout.main_home whose ListView carries an inflated header holding
 * an attention list and a footer holding a hot-video grid, with two tabs switching which of them
 * is visible. Loading follows the same path as Main: the constructor looks up views in all three
 * inflated layouts and shows the loading overlay. A pool thread then waits one second and posts to
 * a handler, which attaches listeners, runs init and starts a one-second timer. init fetches two
 * lists through ServiceUrl, one for each adapter. No pull-to-refresh is wired here, so the lists
 * are fetched only once.
 */
package com.prinodor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.RecordActivityNew;
import com.prinodor.activity.UserVideoCommentActivity;
import com.prinodor.adapter.HomeHotAdapter;
import com.prinodor.adapter.PlazaInfoAdapter;
import com.prinodor.model.StatusResult;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.ui.MyGridView;
import com.prinodor.ui.MyListView;
import com.prinodor.utils.ResourceBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainHomeO extends TabActivity{
	
	private Context mContext = null;
	private Activity mActivity = null;
	private YaYaApplication mYoYoApplication = null;
	private View mHome = null;//主页view
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	/**
	 * Attention videos, shown through PlazaInfoAdapter in the header list.
	 */
	List<UserVideo> userAttVideos = null;
	/**
	 * Hot videos behind homeHotDisplay; item clicks index into this list.
	 */
	List<UserVideo> userVideos = null;
	
	private Button mMenu = null;
	private TextView mainTitleText = null;
	
	private Button mainTabHot = null;
	private Button mainTabAtt = null;
	
	private MyGridView homeHotDisplay = null;
	
	private HomeAdapter mHomeAdapter = null;
	private HomeHotAdapter mHotAdapter = null;
	private MyListView mHomeDisplay = null;
	private PlazaInfoAdapter mAdapter = null;
	private ListView mDisplay = null;
	private File mCache = null;
	ArrayList<HashMap<String, Object>> list = null;
	SurfaceHolder surHolder = null;
	MediaPlayer player = null;
	private boolean isPrepared = false;
	String sourcePath = null;
	private Button homeVideo = null;
	private ScrollView homeDistplayLayout = null;
	private ScrollView homeHotDisplayLayout = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Static, so every instance shares these fields and each construction replaces the views an
	 * earlier instance inflated.
	 */
	public static View mHomeHead = null;
	public static View mHomeFoot = null;
	
	static final String actioncloseplay = "Broadcast_closeplay";
	private Handler handler = null;
	private ExecutorService executorService = null;
	
	Timer mTimer = null;
	static final int SCROLL_ACTION = 0x0000;
	
	private int lastItem = 5;
	/**
	 * Never changed here, so both requests in init send page 1.
	 */
	private int page = 1;

	private RelativeLayout loading = null;
	private TextView loadingText = null;
	
	
	/**
	 * As in Main, must be called on a thread with a Looper, since mHandler and the handler from
	 * dialogWarn bind to the constructing thread.
	 */
	public MainHomeO(Context context, Activity activity, YaYaApplication yoyoApplication) {
		mContext = context;
		mActivity = activity;
		mYoYoApplication = yoyoApplication;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header and footer are inflated before findViewById, which reads widgets out of all
		// three layouts.
		mHome = inflater.inflate(R.layout.main_home, null);
		mHomeHead = inflater.inflate(R.layout.main_home_head, null);
		mHomeFoot = inflater.inflate(R.layout.main_home_foot, null);
		
		findViewById();
		setDrawableResource();
		dialogWarn();
		
		inflater = null;
	}
	
	private void dialogWarn() {
		loading.setVisibility(View.VISIBLE);
		// One task is submitted, so one pool thread does the delay.
		executorService = Executors.newFixedThreadPool(4);
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
		
	}
	
	/**
	 * Runs on the Timer thread each second, cancels the timer once the activity is finishing, and
	 * still sends the message on that tick.
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() {
			// 页面所在的 Activity 结束后, 计时器停下
			if (mActivity.isFinishing()) {
				mTimer.cancel();
			}
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
		
	}
	/**
	 * Receives SCROLL_ACTION from MyTask; other codes fall to the default branch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SCROLL_ACTION:
					// 使用MotionEvent来模拟用户触屏操作
					MotionEvent evenDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, Float.valueOf("89.333336"), Float.valueOf("265.33334"), 0);
					
					MotionEvent evenUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, Float.valueOf("300"), Float.valueOf("238.00003"), 0);
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Sleeps one second off the UI thread, then queues an empty message to handler; if the sleep
	 * is interrupted, no message is sent and the loading overlay stays visible.
	 */
	private class GetHomeTimeLineThread implements Runnable
	{
		public void run() {
			try 
			{
				Thread.sleep(1000);
				android.os.Message msg = handler.obtainMessage();
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class GetHomeTimeLineHandler extends Handler {
		
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// setListener comes first so the tab and item listeners are attached before init fills
			// the adapters.
			setListener();
			init();
			
			mTimer = new Timer();
			// Ticks every 1000 ms starting at once, until MyTask sees the activity finishing.
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 1000);
		}
	}
	
    @SuppressLint("ResourceAsColor")
	private void findViewById() {
    	/**
    	 * 主页总界面
    	 */
    	mDisplay = (ListView) mHome.findViewById(R.id.home_display);

    	mainTitleText = (TextView) mHome.findViewById(R.id.main_title_text);
    	mMenu = (Button) mHome.findViewById(R.id.v2_home_op);
    	
    	mainTabHot = (Button) mHome.findViewById(R.id.home_tab_hot);
    	mainTabAtt = (Button) mHome.findViewById(R.id.home_tab_attention);
    	
    	homeVideo = (Button) mHome.findViewById(R.id.home_refresh);
    	
    	loading = (RelativeLayout) mHome.findViewById(R.id.loading);
    	loadingText = (TextView) mHome.findViewById(R.id.loading_text);
    	
    	/**
    	 * 头部
    	 */
    	mHomeDisplay = (MyListView) mHomeHead.findViewById(R.id.home_display);
    	homeDistplayLayout = (ScrollView) mHomeHead.findViewById(R.id.home_display_layout);
    	
    	/**
    	 * 底部
    	 */
    	homeHotDisplay = (MyGridView) mHomeFoot.findViewById(R.id.home_hot_display);
    	// The hot grid and its scroll container live in the footer view, not in mHome.
    	homeHotDisplayLayout = (ScrollView) mHomeFoot.findViewById(R.id.home_hot_display_layout);
    }
    
    /**
     * Applies the asset font to the title and loading text and shows the hot tab as selected at
     * start.
     */
    private void setDrawableResource() {
    	Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf"); 
    	mainTitleText.setTypeface(fontFace);
		mainTitleText.setText("主页");
		loadingText.setTypeface(fontFace);
		loadingText.setText("鸭鸭加载中 ...");
    	ResourceBuffer.setImage(R.drawable.v2_home_hot,mainTabHot,mContext);
    	ResourceBuffer.setImage(R.drawable.v2_home_attention0,mainTabAtt,mContext);
    }
    
    private void setListener() {
    	
    	
    	mMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});
	
    	// The attention tab shows the header's list layout and hides the footer's grid layout, and
    	// the hot tab does the reverse, so after any tab click exactly one of the two is visible.
    	mainTabAtt.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ResourceBuffer.setImage(R.drawable.v2_home_hot0,mainTabHot,mContext);
    			ResourceBuffer.setImage(R.drawable.v2_home_attention,mainTabAtt,mContext);
    	    	
    	    	homeDistplayLayout.setVisibility(View.VISIBLE);
    	    	homeHotDisplayLayout.setVisibility(View.GONE);
    		}
    	});
    
    	mainTabHot.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ResourceBuffer.setImage(R.drawable.v2_home_hot,mainTabHot,mContext);
    			ResourceBuffer.setImage(R.drawable.v2_home_attention0,mainTabAtt,mContext);
    	    	
    	    	homeDistplayLayout.setVisibility(View.GONE);
    	    	homeHotDisplayLayout.setVisibility(View.VISIBLE);
    		}
    	});
    	
    	homeVideo.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			mContext.startActivity(new Intent(mContext,RecordActivityNew.class));
    		}
    	});
    	
    	// position indexes userVideos directly, so the grid's positions must match that list one
    	// to one; the extras use the same keys as in Main.
    	homeHotDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Intent intent = new Intent();
				intent.setClass(mActivity, UserVideoCommentActivity.class);
				
				intent.putExtra("commentId", userVideos.get(position).getId());
				intent.putExtra("userVideo", userVideos.get(position).getVideo());
				intent.putExtra("userImage", userVideos.get(position).getVideoImage());
				intent.putExtra("playNum", userVideos.get(position).getPlayNum());
				intent.putExtra("userLove", userVideos.get(position).getLove());
				intent.putExtra("userInfo", userVideos.get(position).getUserInfo());
				intent.putExtra("userHeadPic", userVideos.get(position).getUserInfo().getHeadPic());
				mActivity.startActivity(intent);
				
			}
		});
	}
    
	private void init() {
		// Header and footer are added before setAdapter, which older ListView versions require;
		// init runs once, so they are added once.
		mDisplay.addHeaderView(mHomeHead);
		mDisplay.addFooterView(mHomeFoot);
		mDisplay.setAdapter(mHomeAdapter);
		
		ServiceUrl.getServiceURL(mContext);
		// The two requests differ in their fixed arguments: 20 with last argument 1 for the
		// attention list, and 21 with last argument 0 for the hot grid.
		userAttVideos = ServiceUrl.getHomeVideoList(mYoYoApplication.mYaYaUserInfoToResult.getId(), 
				20, page, mYoYoApplication, 1);
		
		userVideos = ServiceUrl.getHomeVideoList(mYoYoApplication.mYaYaUserInfoToResult.getId(), 
				21, page, mYoYoApplication, 0);
				
		// Given the fixed count 21 instead of the size of the returned list.
		mHotAdapter = new HomeHotAdapter(mContext, userVideos, 21, mYoYoApplication);
		homeHotDisplay.setAdapter(mHotAdapter);
		// The header list shows the attention videos.
		mAdapter = new PlazaInfoAdapter(mContext, userAttVideos, mYoYoApplication);
		mHomeDisplay.setAdapter(mAdapter);
		// The overlay hides only after both requests have returned.
		loading.setVisibility(View.GONE);
	}
	
	public View getView() {
		return mHome;
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}
	
	/**
	 * BaseAdapter over a list of StatusResult, with count and items read straight from mResults
	 * and item ids equal to positions; a null list fails in getCount.
	 */
	private class HomeAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<StatusResult> mResults = null;
		
		public HomeAdapter(Context context, List<StatusResult> results) {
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated from home_page_foot only when no recycled view is offered; a
			// recycled view is returned as is after its tag is read.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_page_foot,
						null);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
				
			}
			
			return convertView;
		}
		
		class ViewHolder {
			
		}
	}
}
