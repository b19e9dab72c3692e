/*
 * Builds the settings menu page from a layout and shows a loading overlay. A worker thread waits
 * one second, then posts to a handler that wires the click listeners, hides the overlay and starts
 * a repeating timer. Taps on the rows open other activities. The cancel-account button asks for
 * confirmation, then closes the main and host activities, starts login, stops the network service
 * and blanks the stored account and password. The host gets the page through getView and may
 * register an open listener for the back button.
 */
package com.prinodor.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.AboutActivity;
import com.prinodor.activity.FeedBackActivity;
import com.prinodor.activity.LoginActivityCommon;
import com.prinodor.activity.MainActivity;
import com.prinodor.activity.SetUpAccountActivity;
import com.prinodor.activity.SetUpUserActivity;
import com.prinodor.service.NioService;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.utils.ResourceBuffer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SetUp {
	private View mSetUp;
	private Button  mCancelAccount, mBack;
	private RelativeLayout setupTl1,setupTl2,setupTl5,setupTl6,setupTl7;
	private LinearLayout setupTl4;
	private Context mContext;
	private YaYaApplication mYoYoApplication;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private Activity mActivity;	
	private RelativeLayout loading;
	private TextView loadingText;
    Typeface fontFace = null;
	private ExecutorService executorService;
	private Handler handler;
	/**
	 * Created only in GetHomeTimeLineHandler, so it is null until the delayed message arrives;
	 * MyTask reads it to cancel itself.
	 */
	Timer mTimer;
	/**
	 * What-code posted by MyTask and matched in mHandler.
	 */
	final static int SCROLL_ACTION=0;
	
	/**
	 * Index i is drawn on setupTl(i+1), so setupTl4 takes index 3.
	 */
	private int[] yIconPressed = new int[] { 
			R.drawable.v2_set_con1,
			R.drawable.v2_set_con2, R.drawable.v2_set_con3,
			R.drawable.v2_set_con4, R.drawable.v2_set_con5,
			R.drawable.v2_set_con6, R.drawable.v2_set_con7 };
	
	/**
	 * The handlers are built with no Looper argument, so this must run on a thread with a Looper,
	 * normally the UI thread, for their messages to come back there.
	 */
	public SetUp(Context context, YaYaApplication myApplication, Activity activity) {
		mActivity = activity;
		mContext = context;
		mYoYoApplication = myApplication;
		mSetUp = LayoutInflater.from(context).inflate(R.layout.setup_activity, null);
		findViewById();
		setDrawableResource();
		// Must follow findViewById and setDrawableResource, since it shows the loading view they
		// prepared.
		dialogWarn();
	}

	private void dialogWarn(){
		// The overlay is hidden only when the worker's message reaches GetHomeTimeLineHandler, so
		// with the 1000 ms sleep it stays up about a second.
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		// Assigned before submit because the worker reads handler after its sleep.
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
	}
	
	/**
	 * findViewById
	 */
	private void findViewById() {		
		mBack = (Button) mSetUp.findViewById(R.id.setup_backs);
		mCancelAccount = (Button) mSetUp.findViewById(R.id.setup_cancel_account);
		setupTl1 = (RelativeLayout) mSetUp.findViewById(R.id.setup_tl1);
		setupTl2 = (RelativeLayout) mSetUp.findViewById(R.id.setup_tl2);
		setupTl4 = (LinearLayout) mSetUp.findViewById(R.id.setup_tl4);
		setupTl5 = (RelativeLayout) mSetUp.findViewById(R.id.setup_tl5);
		setupTl6 = (RelativeLayout) mSetUp.findViewById(R.id.setup_tl6);
		setupTl7 = (RelativeLayout) mSetUp.findViewById(R.id.setup_tl7);
		loading = (RelativeLayout) mSetUp.findViewById(R.id.loading);
		loadingText = (TextView) mSetUp.findViewById(R.id.loading_text);
	}

	private void setDrawableResource() {	
		// Loads the font from assets on each construction; this local shadows the field of the
		// same name.
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf");
		loadingText.setTypeface(fontFace);
		loadingText.setText("鸭鸭加载中...");
		ResourceBuffer.setImage(yIconPressed[0], setupTl1, mContext);
		ResourceBuffer.setImage(yIconPressed[1], setupTl2, mContext);		
		ResourceBuffer.setImage(yIconPressed[3], setupTl4, mContext);		
		ResourceBuffer.setImage(yIconPressed[4], setupTl5, mContext);
		ResourceBuffer.setImage(yIconPressed[5], setupTl6, mContext);
		ResourceBuffer.setImage(yIconPressed[6], setupTl7, mContext);
	}

	/**
	 * setListener
	 */
	private void setListener() {
		// Called only from GetHomeTimeLineHandler, so taps during the loading delay reach no
		// listener; setupTl4 and setupTl5 get none here.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setOnOpenListener is called, back does nothing.
				if (mOnOpenListener != null) {					
					mOnOpenListener.open();					
				}
			}
		});
		mCancelAccount.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				CancelAccountDialog();
			}
		});		
		setupTl1.setOnClickListener(new View.OnClickListener() { // 个人设置页面
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SetUpUserActivity.class));
			}
		});
		
		setupTl2.setOnClickListener(new View.OnClickListener() { // 账号管理页面
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SetUpAccountActivity.class));
			}
		});
		
		setupTl6.setOnClickListener(new View.OnClickListener() { // 关于页面
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, AboutActivity.class));
			}
		});
		
		setupTl7.setOnClickListener(new View.OnClickListener() { // 反馈页面
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
			}
		});
	}

	private class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Listeners are attached before the overlay is hidden, so the page responds as soon as
			// it shows.
			setListener();
			init();
			mTimer = new Timer();
			// Fires every 500 ms from a timer thread, starting at once, until the activity
			// finishes (see MyTask).
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 500);
		}
	}

	private class GetHomeTimeLineThread implements Runnable {
		public void run() {
			try {
				// If the sleep is interrupted, the exception is printed and no message is sent,
				// leaving the overlay up and no listeners set.
				Thread.sleep(1000);
				// obtainMessage binds the message to handler, so sendToTarget delivers it to
				// GetHomeTimeLineHandler on its Looper thread.
				android.os.Message msg = handler.obtainMessage();
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the Timer thread, so it only posts to mHandler instead of touching views.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// 页面所在的 Activity 结束后, 计时器停下
			if (((Activity) mContext).isFinishing()) {
				// Cancel stops later runs, but this run still posts one last message below; the
				// cast needs mContext to be an Activity.
				mTimer.cancel();
			}
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}
	
	/**
	 * Receives MyTask's messages on the thread that built SetUp; SCROLL_ACTION builds a down and
	 * an up event at fixed coordinates with the current uptime.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				MotionEvent event1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				MotionEvent event2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300.0f, 238.00003f, 0);
				break;
			}
		}
	};

	/**
	 * init
	 */
	private void init() {
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * 注销
	 */
	private void CancelAccountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("注销登录");
		builder.setMessage("确定注销登录吗?");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Requires MainActivity.mInstance to be set; the main activity is closed first so
				// login is not stacked above it.
				if(!MainActivity.mInstance.isFinishing()){
				  MainActivity.mInstance.finish();
				}
				mContext.startActivity(new Intent(mContext,LoginActivityCommon.class));
				mContext.stopService(new Intent(mContext, NioService.class));
				// Account and password are overwritten with empty strings rather than removed,
				// each through its own synchronous commit.
				SharedPreferences share = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				share.edit().putString("account", "").commit();
				share.edit().putString("pass", "").commit();
				// Closes the host activity after login is started, then dismisses the dialog.
				mActivity.finish();
				dialog.dismiss();			
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Leaves the session and stored credentials untouched.
				dialog.cancel();
			}
		});
		builder.create().show();
    }

	/**
	 * setOnOpenListener
	 */
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	/**
	 * getView
	 */
	public View getView() {
		return mSetUp;
	}
}
