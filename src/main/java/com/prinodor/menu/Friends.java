/*
 * Builds the friends screen with two lists, the people the user follows and the people who follow
 * the user, switched by two tab buttons, with a search box that filters the first list. The
 * constructor only inflates the layout and shows a loading view. A pool thread then waits 2000 ms
 * and posts to GetHomeTimeLineHandler, which binds the views, attaches the listeners, fills both
 * lists from the application's cached lists or from ServiceUrl, and starts a 5000 ms timer. View
 * fields other than loading stay null until that message is handled.
 */
package com.prinodor.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.ChatActivity;
import com.prinodor.adapter.UserAttsAdapter;
import com.prinodor.adapter.UserFansAdapter;
import com.prinodor.model.FensBean;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.TextUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: Friends
 * @Description: 好友列表左侧滑界面
 * 
 */
public class Friends {

	private Context mContext;

	private View mFriends;

	/**
	 * Set by setOnOpenListener; the menu button calls open() only when it is non-null.
	 */
	private FlipperLayout.OnOpenListener mOnOpenListener;

	private Button mMenu;

	private EditText mSearch;

	private ListView mDisplayAttention;

	private ListView mDisplayFans;

	private Button mFriendTabAttention;// 我关注的人

	private Button mFriendTabFans;// 关注我的人

	private boolean mIsFans = false; // 是否展示关注我的人

	private RelativeLayout loading;

	UserAttsAdapter mFriendAdapter;

	UserFansAdapter mFriendFansAdapter;

	/**
	 * Shared application: its user info supplies the id that every list request uses, and it also
	 * holds the cached attention and fan lists.
	 */
	private YaYaApplication mYoYoApplication;

	private TextUtil mTextUtil;

	/**
	 * Directory on external storage, created in init when missing and passed to both adapters.
	 */
	private File cache;
	private ImageView searchAction;
	/**
	 * Replaced on each search with the filtered result of ServiceUrl.getUserAttentions.
	 */
	private List<FensBean> mAttentions;

	private List<FensBean> mFensBeans;
	// 加载数据设置
	private ExecutorService executorService;// 创建线程池

	/**
	 * Created in dialogWarn on the constructing thread, so its messages run there. It must exist
	 * before the loader is submitted, because the loader reads it.
	 */
	private Handler handler;// 处理器

	Thread thread;// 线程

	/**
	 * Started by GetHomeTimeLineHandler and cancelled by MyTask once the Activity is finishing.
	 */
	Timer mTimer;

	/** 定时消息标记 */
	static final int SCROLL_ACTION = 0;

	/**
	 * @Title 构造方法
	 * @param 将mContext赋值为context，初始化mFriends，初始化加载，调用dialogWarn()方法。
	 */
	public Friends(Context context, YaYaApplication mYaYaApplication) {

		mContext = context;
		mYoYoApplication = mYaYaApplication;

		mFriends = LayoutInflater.from(context)
				.inflate(R.layout.friends, null);

		// Only the loading view is bound here; the other views are looked up later, when
		// GetHomeTimeLineHandler runs.
		loading = (RelativeLayout) mFriends.findViewById(R.id.loading);

		dialogWarn();

	}

	/**
	 * @Title: dialogWarn
	 * @Description: 加载提示框
	 * @param 可见性设置为：loading.setVisibility(View.VISIBLE)；
	 *        创建线程池，将线程池大小定为4，初始化handler和提交加载线程
	 * @return void
	 */
	private void dialogWarn() {

		loading.setVisibility(View.VISIBLE);

		// A pool of four threads, of which this class submits a single task.
		executorService = Executors.newFixedThreadPool(4);

		// 初始化处理函数及绑定加载线程
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());

	}

	/**
	 * @Title: findViewById
	 * @Description: 查找mFriends视图对应的id
	 * @param: mMenu对应菜单按钮friends_menu
	 *             mSearch:查找EditText框：friends_search
	 *             mDisplayAttention：好友列表我的关注：friends_display
	 *             mDisplayFans：好友列表关注我的：friends_display2
	 *             mFriendTabAttention：关注按钮：home_friedn_tab_btn_gz
	 *             mFriendTabFans：粉丝按钮：home_friedn_tab_btn_fen
	 *             searchAction：查找按钮：res_search_ss
	 * @return void
	 */
	private void findViewById() {

		// Called only from GetHomeTimeLineHandler, before setListener and init, both of which read
		// every field set here.
		mMenu = (Button) mFriends.findViewById(R.id.friends_menu);

		mSearch = (EditText) mFriends.findViewById(R.id.friends_search);

		mDisplayAttention = (ListView) mFriends
				.findViewById(R.id.friends_display);
		
		mDisplayFans = (ListView)mFriends.findViewById(R.id.friends_display2);

		mFriendTabAttention = (Button) mFriends
				.findViewById(R.id.home_friedn_tab_btn_gz);
		mFriendTabFans = (Button) mFriends
				.findViewById(R.id.home_friedn_tab_btn_fen);
		searchAction=(ImageView)mFriends.findViewById(R.id.res_search_ss);

	}

	/*
	 * 功能：为多个按钮设置监听事件
	 * 
	 * 
	 * 注解：注意searchAction的监听事件，大致功能为：
	 * 点击查找按钮后，重新向服务器请求mAttentions并更换UserAttsAdapter中的mAttentions
	 * 参数说明：mSearch中的字符串检索内容，mYaYaUserInfoToResult的成员id
	 * 和mYoYoApplication三个参数
	 */

	private void setListener() {
		// 点好友行进入私聊
		mDisplayAttention.setOnItemClickListener(ChatActivity.chatWith(mContext));
		mDisplayFans.setOnItemClickListener(ChatActivity.chatWith(mContext));

		mMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {// 如果显示好友列表菜单
					mOnOpenListener.open();
				}
			}
		});

		// 切换好友列表
		mFriendTabAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The drawable ending in 0 goes on the tab whose list is shown and the plain one
				// on the other tab; the fans tab below mirrors this.
				ResourceBuffer.setImage(R.drawable.v2_fr_guan0,
						mFriendTabAttention, mContext);

				ResourceBuffer.setImage(R.drawable.v2_fr_fen, mFriendTabFans,
						mContext);

				mDisplayAttention.setVisibility(View.VISIBLE);
				mDisplayFans.setVisibility(View.GONE);

			}
		});

		mFriendTabFans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ResourceBuffer.setImage(R.drawable.v2_fr_guan,
						mFriendTabAttention, mContext);

				ResourceBuffer.setImage(R.drawable.v2_fr_fen0, mFriendTabFans,
						mContext);

				mDisplayAttention.setVisibility(View.GONE);
				mDisplayFans.setVisibility(View.VISIBLE);
			}
		});

		searchAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchChar = mSearch.getText().toString();
				// Only the attention list is searched and rebuilt; the fans list keeps its
				// adapter.
				mAttentions = ServiceUrl.getUserAttentions(mYoYoApplication.mYaYaUserInfoToResult.getId(), searchChar, mYoYoApplication);
				mFriendAdapter = new UserAttsAdapter(mContext, mAttentions, mYoYoApplication,cache);
				mDisplayAttention.setAdapter(mFriendAdapter);
			}
		});

	}

	/*
	 * 功能：初始化各部分数据
	 * 
	 * 初始化TextUtil，如果mYoYoApplication中的关注列表有保存，则对mAttentions进行赋值，否则向服务器重新请求。
	 * 粉丝列表也是如此，随后初始化两个Adapter,将关注和粉丝列表Adapter分别赋给
	 * mDisplayAttention和mDisplayFans
	 */
	private void init() {
		
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		ServiceUrl.getServiceURL(mContext);

		// Loads fonts/YAYA.ttf from assets for the search box; createFromAsset throws if that
		// asset is absent.
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/YAYA.ttf");
		mSearch.setTypeface(fontFace);

		mTextUtil = new TextUtil(mYoYoApplication);

		// A non-null cached list is used as is, even when empty; only null triggers a request with
		// an empty search string, and the fans list below follows the same rule.
		if (mYoYoApplication.mYaYaAttentionToResult != null) {
			mAttentions = mYoYoApplication.mYaYaAttentionToResult;
		} else {
			mAttentions = ServiceUrl.getUserAttentions(mYoYoApplication.mYaYaUserInfoToResult.getId(),
					"", mYoYoApplication);
		}
		
		if (mYoYoApplication.mYaYaFansToResult != null) {
			mFensBeans = mYoYoApplication.mYaYaFansToResult;
		} else {
			mFensBeans = ServiceUrl.getUserFens( mYoYoApplication.mYaYaUserInfoToResult.getId(),
					"", mYoYoApplication);
		}

		mFriendAdapter = new UserAttsAdapter(mContext, mAttentions,
				mYoYoApplication,cache);
		mFriendFansAdapter = new UserFansAdapter(mContext, mFensBeans,
				mYoYoApplication,cache);

		mDisplayFans.setAdapter(mFriendFansAdapter);
		mDisplayAttention.setAdapter(mFriendAdapter);

		// The loading view is hidden and the tabs are shown only after both adapters are attached.
		loading.setVisibility(View.GONE);

		mFriendTabAttention.setVisibility(View.VISIBLE);
		mFriendTabFans.setVisibility(View.VISIBLE);

	}

	/**
	 * @Title: getView
	 * @Description: 获取当前视图
	 * @param
	 * @return 返回View类
	 */
	public View getView() {
		return mFriends;
	}

	/**
	 * @Title: setOnOpenListener
	 * @Description: 设置打开侧滑监听
	 * @param 给mOnOpenListener赋值
	 * @return 无
	 */
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	/**
	 * @ClassName: GetHomeTimeLineHandler
	 * @Description: 加载完成后的处理函数
	 * @param 查找控件，设置监听，初始化，启动定时任务
	 */
	private class GetHomeTimeLineHandler extends Handler {
		/**
		 * Views come first, then listeners and data, and the timer last, with its first run
		 * immediately and later runs every 5000 ms.
		 */
		@Override
		public void handleMessage(Message msg) {
			findViewById();// 查找控件

			setListener();

			init();

			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);
			
		}
	}

	/**
	 * @ClassName: GetHomeTimeLineThread
	 * @Description: 加载线程
	 * @param 线程休眠2000毫秒，然后定义消息并投递给handler
	 */
	private class GetHomeTimeLineThread implements Runnable {
		@Override
		public void run() {
			try {
				// If this sleep is interrupted, the exception is printed and no message is sent,
				// so the screen stays on the loading view.
				Thread.sleep(2000);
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
			// 页面所在的 Activity 结束后, 计时器停下
			if (((Activity) mContext).isFinishing()) {
				// Cancelling stops later runs, but this run still continues to the send below.
				mTimer.cancel();
			}
			// TimerTask runs on the Timer's own thread, so the work is passed to mHandler instead
			// of touching views here.
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}
	/**
	 * Created when the Friends object is constructed, so it handles messages on the constructing
	 * thread's Looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				// Builds an ACTION_DOWN and an ACTION_UP event at fixed coordinates, both stamped
				// with the current uptime and no meta state.
				MotionEvent mEven1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,89.333336f,  265.33334f, 0);
				MotionEvent mEven2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,300.0f,  238.00003f, 0);
				break;
			default:
				break;
			}
		}
	};
}
