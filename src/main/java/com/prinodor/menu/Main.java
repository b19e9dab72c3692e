/*
 * Builds the home screen from R.layout.main and fills its grid with video entries fetched through
 * ServiceUrl. The constructor looks up views, styles them and shows the loading overlay. A pool
 * thread then waits one second and posts to a handler, which attaches the click listeners, runs
 * init to fetch page 1 and hide the overlay, and starts a one-second timer. The pull-to-refresh
 * callbacks share page and userVideos with init: a header pull refetches page 1 and replaces the
 * list and adapter, and a footer pull appends the next page. So init must have run before any
 * footer pull.
 */
package com.prinodor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.RecordActivityNew;
import com.prinodor.activity.UserVideoCommentActivity;
import com.prinodor.adapter.HomeHotAdapter;
import com.prinodor.adapter.PlazaInfoAdapter;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.ui.MyGridView;
import com.prinodor.ui.PullToRefreshView;
import com.prinodor.utils.ResourceBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main implements PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener{
	
	private Context mContext = null;
	private Activity mActivity = null;
	private YaYaApplication mYoYoApplication = null;
	private View mHome = null;//主页view
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	List<UserVideo> userAttVideos = null;
	/**
	 * Videos shown in the grid and read by item clicks; init replaces this list and
	 * onFooterRefresh grows it.
	 */
	List<UserVideo> userVideos = null;
	
	private Button mMenu = null;
	private TextView mainTitleText = null;
	
	private Button mainTabHot = null;
	private Button mainTabAtt = null;
	
	private MyGridView mhomeAttDisplay = null; //热门
	
	private HomeHotAdapter mHotAdapter = null;
	private PlazaInfoAdapter mAdapter = null;
	
	private File mCache = null;
	ArrayList<HashMap<String, Object>> list = null;
	SurfaceHolder surHolder = null;
	MediaPlayer player = null;
	private boolean isPrepared = false;
	String sourcePath = null;
	private Button homeVideo = null;
	private ScrollView homeHotDisplayLayout = null;
	private ProgressDialog progressDialog = null;
	
	static final String actioncloseplay = "Broadcast_closeplay";
	private Handler handler = null;
	private ExecutorService executorService = null;
	
	Timer mTimer = null;
	static final int SCROLL_ACTION = 0x0000;
	
	private int lastItem = 5;
	/**
	 * Page number sent with the last request: 1 after the first load and after each header pull,
	 * and raised by one before each footer request, so two footer pulls after loading ask for
	 * pages 2 and 3.
	 */
	private int page = 1;

	private RelativeLayout loading = null; //加载
	private TextView loadingText = null;
	
	PullToRefreshView mPullToRefreshView = null;
	/**
	 * Must be called on a thread with a Looper, normally the UI thread, because mHandler and the
	 * handler made in dialogWarn bind to the constructing thread and all later UI work is
	 * delivered there.
	 */
	@SuppressWarnings("static-access")
	public Main(Context context, Activity activity, YaYaApplication yoyoApplication) {
		mContext = context;
		mActivity = activity;
		mYoYoApplication = yoyoApplication;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		mHome = inflater.inflate(R.layout.main, null);
		
		// Runs first because the listener registration below and setDrawableResource use the
		// fields it fills; mHome must already be inflated.
		findViewById();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		setDrawableResource();
		// Starts the delayed first load, so the constructor returns before any data is fetched.
		dialogWarn();
		
		inflater = null;
		
		System.gc();
	}
	/**
	 * dialog show
	 */
	private void dialogWarn() {
		loading.setVisibility(View.VISIBLE);
		// Only one task is submitted here, so one of the four pool threads does the initial delay.
		executorService = Executors.newFixedThreadPool(4);
		// Assigned before the submit, so the pool thread never reads a null handler.
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
		
	}
	
	/**
	 * Runs on the Timer's own thread each second and hands the work to mHandler by message, so the
	 * handling happens on mHandler's thread.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// 页面所在的 Activity 结束后, 计时器停下
			if (mActivity.isFinishing()) {
				mTimer.cancel();
			}
			// This send sits outside the if, so the tick that cancels the timer still delivers one
			// last message.
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}
	
	/**
	 * Handles the timer ticks; any other message code falls through to the default branch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				// 使用MotionEvent来模拟用户触屏操作
				MotionEvent evenDown = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
						Float.valueOf("89.333336"), Float.valueOf("265.33334"), 0);

				MotionEvent evenUp = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
						Float.valueOf("300"), Float.valueOf("238.00003"), 0);
				break;
			default:
				break;
			}
		};
	};
    /**
     * The one-second sleep delays the first load, then the empty message is queued to handler so
     * setListener and init run on its thread; if the sleep is interrupted the exception is
     * printed, no message is sent and the loading overlay stays up.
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
    /**
     * 将数据加载界面
     */
	private class GetHomeTimeLineHandler extends Handler {
		
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// The message content is not read; listeners go on before init loads the data.
			setListener();
			init();
			
			mTimer = new Timer();
			// Fires every 1000 ms from the start until the activity finishes (see MyTask).
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 1000);
		}
	}
	
    @SuppressLint("ResourceAsColor")
    private void findViewById() {
    	/**
    	 * 主页总界面
    	 */
    	mMenu = (Button) mHome.findViewById(R.id.v2_home_op);
    	mainTitleText = (TextView) mHome.findViewById(R.id.main_title_text);
    	
    	mainTabHot = (Button) mHome.findViewById(R.id.home_tab_hot);
    	mainTabAtt = (Button) mHome.findViewById(R.id.home_tab_attention);
    	
    	homeVideo = (Button) mHome.findViewById(R.id.home_refresh);
    	mhomeAttDisplay = (MyGridView) mHome.findViewById(R.id.home_hot_display);
    	
    	homeHotDisplayLayout = (ScrollView) mHome.findViewById(R.id.home_hot_display_layout);
    	loading = (RelativeLayout) mHome.findViewById(R.id.loading);
    	loadingText = (TextView) mHome.findViewById(R.id.loading_text);
    	mPullToRefreshView = (PullToRefreshView) mHome.findViewById(R.id.main_hot_pull_refresh_view);
    }
    /**
     * 设置字体和标签图片
     */
    private void setDrawableResource() {
    	// The font is loaded from assets on each construction and applied to both the title and
    	// the loading text.
    	Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf"); 
    	mainTitleText.setTypeface(fontFace);
		mainTitleText.setText("主页");
		loadingText.setTypeface(fontFace);
		loadingText.setText("鸭鸭加载中 ...");
    	// The hot tab starts with its selected image and the attention tab with its unselected
    	// one, the same state the hot click handler sets.
    	ResourceBuffer.setImage(R.drawable.v2_home_hot,mainTabHot,mContext);
    	ResourceBuffer.setImage(R.drawable.v2_home_attention0,mainTabAtt,mContext);
    }
    /**
     * 设置页面监听事件
     */
    private void setListener() {
    	// Opening is delegated to the listener given to setOnOpenListener; until one is set the
    	// click does nothing.
    	mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});
	
    	// Attention tab: swaps both tab images, shows homeHotDisplayLayout and registers this
    	// object again on the current pull-to-refresh view.
    	mainTabAtt.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ResourceBuffer.setImage(R.drawable.v2_home_hot0,mainTabHot,mContext);
    			ResourceBuffer.setImage(R.drawable.v2_home_attention,mainTabAtt,mContext);
    	    	
    	    	homeHotDisplayLayout.setVisibility(View.VISIBLE);
    	    	
    	    	mPullToRefreshView.setOnHeaderRefreshListener(Main.this);
    	    	mPullToRefreshView.setOnFooterRefreshListener(Main.this);
    		}
    	});
    
    	// Hot tab: swaps the images back, hides homeHotDisplayLayout, and looks the
    	// pull-to-refresh view up again in mHome before registering this object on it.
    	mainTabHot.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ResourceBuffer.setImage(R.drawable.v2_home_hot,mainTabHot,mContext);
    			ResourceBuffer.setImage(R.drawable.v2_home_attention0,mainTabAtt,mContext);
    	    	
    	    	homeHotDisplayLayout.setVisibility(View.GONE);

    	    	mPullToRefreshView = (PullToRefreshView) mHome.findViewById(R.id.main_hot_pull_refresh_view);
    	    	mPullToRefreshView.setOnHeaderRefreshListener(Main.this);
    	    	mPullToRefreshView.setOnFooterRefreshListener(Main.this);
    		}
    	});
    	homeVideo.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Started from mContext, the context passed to the constructor.
    			mContext.startActivity(new Intent(mContext,RecordActivityNew.class));
    		}
    	});
    	
    	mhomeAttDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// Each extra is read from the clicked UserVideo; the head picture comes from its
				// user info, which must be non-null.
				Intent intent = new Intent();
				intent.setClass(mActivity, UserVideoCommentActivity.class);
				
				// position indexes straight into userVideos, so the adapter's positions must line up
				// one-to-one with that list.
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
    /**
     * 初始化加载数据和加载界面
     */
	private void init() {
		// Called before every list request, both on the first load and on each header pull.
		ServiceUrl.getServiceURL(mContext);
		
		// The list is returned directly, so the request runs on the calling thread; the id comes
		// from mYoYoApplication.mYaYaUserInfoToResult, and 21 and 1 are fixed arguments.
		userVideos = ServiceUrl.getHomeVideoList(mYoYoApplication.mYaYaUserInfoToResult.getId(), 
				21, page, mYoYoApplication, 1);
		
		// A new adapter replaces any earlier one and is given the list and its size at this
		// moment.
		mHotAdapter = new HomeHotAdapter(mContext, userVideos, userVideos.size(), mYoYoApplication);
		mhomeAttDisplay.setAdapter(mHotAdapter);
		// Hiding the overlay here keeps it visible until the first fetch returns.
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * The root view is built once in the constructor; callers place it in their own layout.
	 */
	public View getView() {
		return mHome;
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}
	
	/**
	 * Pull to refresh
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The runnable runs on the view's UI thread one second after the pull.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 刷新时关掉, 重新加载第一页后再打开
				mPullToRefreshView.setEnabled(false);
				
				// Resetting page before init makes the request ask for page 1, so a refresh after
				// three footer pulls drops pages 2 to 4 together with the old list.
				page = 1;
				init();
				
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.setEnabled(true);
			}
		}, 1000);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 加载下一页, 接在列表后面
				page++;
				// page is raised before the request, so the first footer pull after a load fetches
				// page 2; the new items go after the existing ones in the same list object.
				userVideos.addAll(ServiceUrl.getHomeVideoList(mYoYoApplication.mYaYaUserInfoToResult.getId(),
						21, page, mYoYoApplication, 1));
				// Makes the grid redraw from its adapter after the append.
				mHotAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
}
