/*
 * Shows the signed-in user's two friend lists, followed accounts and fans, in two ListViews that
 * share one screen and are switched by two tab buttons. onCreate binds views and the title font,
 * then after a 500 ms delay init fills both lists and setListener wires the taps. init takes each
 * list from the application object when it is already there, or else fetches it through
 * ServiceUrl. The search icon reloads both lists with the typed text as a filter. The menu button
 * opens a popup, and two back presses within two seconds close the app.
 */
package com.prinodor.act;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.ChatActivity;
import com.prinodor.adapter.UserAttsAdapter;
import com.prinodor.adapter.UserFansAdapter;
import com.prinodor.menu.MenuUtils;
import com.prinodor.model.FensBean;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendsActivity extends BasicActivity {

	private Button mMenu,mFriendTabAttention,mFriendTabFans;
	
	private EditText mSearch;
	
	private ListView mDisplayAttention,mDisplayFans;
	
	private boolean mIsFans = false;
	
	/**
	 * Created in onCreate and used by the search click to delay the lookup by 500 ms.
	 */
	private Handler yHandler;
	
	private RelativeLayout loading;
	
	private ExecutorService executorService;
	private Handler handler;
	
	private File cache;
	
	private Typeface fontFace = null;
	
	/**
	 * Starts at 0, so the current time minus it is far above INTERVAL and the first back press
	 * only shows the toast.
	 */
	private long mExitTime;
	
	private TextUtil mTextUtil;
	
	/**
	 * Both lists are replaced whole by init and onLoad, and a new adapter is built around each new
	 * list.
	 */
	private List<FensBean> mAttentions = new ArrayList<FensBean>();
	private List<FensBean> mFensBeans = new ArrayList<FensBean>();
	
	private ImageView searchAction;
	
	private TextView title;
	
	UserAttsAdapter mFriendAdapter;
	UserFansAdapter mFriendFansAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friends);
		yHandler = new Handler();
		loading = (RelativeLayout)this.findViewById(R.id.loading);
		// Must run before setDrawableResource, which sets the font and text on the title view that
		// this lookup assigns.
		findViewById();
		setDrawableResource();
		initData();
	}
	
	private void initData() {
		// init runs before setListener, so the adapters and the popup exist before any click can
		// reach them.
		yayaHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				init();
				setListener();
			}
			
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// Null-checked because the timer is only created when GetHomeTimeLineHandler handles a
		// message, which may never happen.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void setDrawableResource(){
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/YAYA.ttf");
		title.setTypeface(fontFace);
		title.setText("好友");
	}
	
	private void dialogWarn(){
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		// The handler is assigned before the worker is submitted, because the worker reads this
		// field when it sends its message.
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
	}
	
	Timer mTimer;
	
	private class GetHomeTimeLineHandler extends  Handler{

		@Override
		public void handleMessage(Message msg) {
			findViewById();
			setListener();
			init();
			// The first tick fires at once (0 ms delay) and then every 400 ms, until onDestroy
			// cancels the timer.
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 400);
		}
		
	}
	
	Thread t;
	// Builds a down/up touch event pair on every timer tick.
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				MotionEvent ev1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				MotionEvent ev2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300.0f,238.00003f, 0);
				break;
			default:
				break;
			}
		}
		
	};
	
	private class GetHomeTimeLineThread implements Runnable{

		@Override
		public void run() {
			try {
				// Waits INTERVAL (2000 ms) on the pool thread, then posts an empty message so the
				// handler's work runs on the thread that created the handler.
				Thread.sleep(INTERVAL);
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	private class MyTask extends TimerTask {  
		 @Override  
	  public void run() {      
		  // Runs on the timer's own thread, so it hands the work to mHandler rather than doing it
		  // here.
		  mHandler.sendEmptyMessage(SCROLL_ACTION);
	   }  
	}
	
	private void findViewById(){
		mMenu = (Button)this.findViewById(R.id.friends_menu);
		mSearch = (EditText)this.findViewById(R.id.friends_search);
		mDisplayAttention = (ListView)this.findViewById(R.id.friends_display);
		mDisplayFans = (ListView)this.findViewById(R.id.friends_display2);
		mFriendTabAttention = (Button)this.findViewById(R.id.home_friedn_tab_btn_gz);
		mFriendTabFans = (Button)this.findViewById(R.id.home_friedn_tab_btn_fen);
		searchAction = (ImageView)this.findViewById(R.id.res_search_ss);
		title = (TextView)this.findViewById(R.id.friends_title_text);
	}
	
	private void setListener(){
		// 点好友行进入私聊
		mDisplayAttention.setOnItemClickListener(ChatActivity.chatWith(this));
		mDisplayFans.setOnItemClickListener(ChatActivity.chatWith(this));
		mMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup exists only after init has called initPopuWindows2 with a signed-in
				// user, so before that a menu tap does nothing.
				if(popup != null){
					FriendsActivity.this.hideKeyBoard();
					 popup.showAtLocation((View) findViewById(R.id.friends_pop), Gravity.LEFT, 0, 0);
				}
			}
		});
		mFriendTabAttention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped tab gets the drawable with the 0 suffix and the other tab the plain
				// one, and only the matching list stays visible.
				ResourceBuffer.setImage(R.drawable.v2_fr_guan0, mFriendTabAttention, FriendsActivity.this);
				ResourceBuffer.setImage(R.drawable.v2_fr_fen, mFriendTabFans, FriendsActivity.this);
				mDisplayAttention.setVisibility(View.VISIBLE);
				mDisplayFans.setVisibility(View.GONE);
			}
		});
		
		mFriendTabFans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResourceBuffer.setImage(R.drawable.v2_fr_guan, mFriendTabAttention, FriendsActivity.this);
				ResourceBuffer.setImage(R.drawable.v2_fr_fen0, mFriendTabFans, FriendsActivity.this);
				mDisplayAttention.setVisibility(View.GONE);
				mDisplayFans.setVisibility(View.VISIBLE);
			}
		});
		
		searchAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After 500 ms the text is read from the search box, so input typed during the
				// wait is included.
				yHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String searchChar = mSearch.getText().toString();
						// onLoad reads the user's id, so without user info the search does
						// nothing.
						if(mYaYaApplication.mYaYaUserInfoToResult != null)
							onLoad(searchChar);
					}
				}, 500);
			}
		});
	}
	
	private void onLoad(String searchChar){
		// Both lists are fetched again with the search text and set on new adapters, so the
		// previous lists and adapters are dropped.
		mAttentions = ServiceUrl.getUserAttentions(mYaYaApplication.mYaYaUserInfoToResult.getId(), searchChar,mYaYaApplication);
		mFriendAdapter = new UserAttsAdapter(FriendsActivity.this,mAttentions,mYaYaApplication,cache);
		mDisplayAttention.setAdapter(mFriendAdapter);
		
		mFensBeans = ServiceUrl.getUserFens(mYaYaApplication.mYaYaUserInfoToResult.getId(), searchChar,mYaYaApplication);
		mFriendFansAdapter = new UserFansAdapter(FriendsActivity.this,mFensBeans,mYaYaApplication,cache);
		mDisplayFans.setAdapter(mFriendFansAdapter);
	}
	
	private void init(){
		if(mYaYaApplication.mYaYaUserInfoToResult != null){
			// The friend menu popup is built only when user info is present.
			this.initPopuWindows2(MenuUtils.MENU_FRIEND, mYaYaApplication.mYaYaUserInfoToResult);
		}
		// Creates the cache folder under external storage if it is missing, and that folder is
		// passed to both adapters.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists())
			cache.mkdirs();
		ServiceUrl.getServiceURL(this);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/YAYA.ttf");
		mSearch.setTypeface(fontFace);
		mTextUtil = new TextUtil(mYaYaApplication);
		
		// Prefer lists already cached on the application, otherwise fetch them.
		if(mYaYaApplication.mYaYaAttentionToResult != null){
			mAttentions = mYaYaApplication.mYaYaAttentionToResult;
		} else if(mYaYaApplication.mYaYaUserInfoToResult != null){
			// Without a user and a cached list, the list stays empty.
			mAttentions = ServiceUrl.getUserAttentions(mYaYaApplication.mYaYaUserInfoToResult.getId(), "",mYaYaApplication);
		}
		
		if(mYaYaApplication.mYaYaFansToResult != null){
			mFensBeans = mYaYaApplication.mYaYaFansToResult;
		} else if(mYaYaApplication.mYaYaUserInfoToResult != null){
			mFensBeans = ServiceUrl.getUserFens(mYaYaApplication.mYaYaUserInfoToResult.getId(), "",mYaYaApplication);
		}
		
		// Both adapters are built even when a list is empty, so each ListView always has an
		// adapter after init.
		mFriendAdapter = new UserAttsAdapter(FriendsActivity.this,mAttentions,mYaYaApplication,cache);
		mFriendFansAdapter = new UserFansAdapter(FriendsActivity.this,mFensBeans,mYaYaApplication,cache);
		mDisplayFans.setAdapter(mFriendFansAdapter);
		mDisplayAttention.setAdapter(mFriendAdapter);
		// The loading overlay is hidden and both tabs are shown only after the adapters are set.
		loading.setVisibility(View.GONE);
		mFriendTabAttention.setVisibility(View.VISIBLE);
		mFriendTabFans.setVisibility(View.VISIBLE);
	}
	/**
	 * The only message code that MyTask sends and mHandler handles.
	 */
	static final int SCROLL_ACTION = 0;
	
	/**
	 * Used in milliseconds both as the worker's wait before it sends its message and as the window
	 * for the second back press.
	 */
	private static final int INTERVAL = 2000;


	// A second back press within two seconds exits the whole app.
	@Override
	public void onBackPressed() {
		// For example, a press at 10000 ms with mExitTime 0 gives 10000 > 2000, which shows the
		// toast and sets mExitTime to 10000. A press at 11500 gives 1500, so the app exits. A gap
		// of exactly 2000 also exits, because the test is strict.
		if (System.currentTimeMillis() - mExitTime > INTERVAL) {
			Toast.makeText(FriendsActivity.this,
					"再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			// Also finishes the tab host instance unless it is already finishing, then ends the
			// whole process.
			if(!MainTabsActivityN.mInstance.isFinishing()){
				MainTabsActivityN.mInstance.finish();
			}
			mExitTime = System.currentTimeMillis();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}





}
