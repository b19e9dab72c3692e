/*
 * Builds the friend search page: a grid of recommended users and a list of search results in the
 * same layout. The constructor inflates and binds views, then dialogWarn has a pool thread sleep 1
 * s and post to a Handler. That Handler wires the listeners, loads recommendations into the grid
 * through ServiceUrl.getFriendRecommend and starts a 1 s ticker. Tapping the search icon with text
 * fetches matching users through ServiceUrl.getUserList and shows them in the list in place of the
 * grid; with no text the grid returns.
 */
package com.prinodor.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.adapter.UserAdapter;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.ui.MyGridView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Search {
	private MyGridView mDisplay;
	private Button mMenu;
	private Context mContext;
	private YaYaApplication mYoYoApplication;
	private TextView searchTitleText;
	private TextView searchRecommendText;
	private EditText resSearchEdt;
	private ImageView resSearchImf;
	private ListView searchDisplay;

	private RelativeLayout loading;
	private TextView loadingText;
	private UserAdapter mUserAdapter;
	/**
	 * Results of the last search, handed to UserAdapter; reassigned on every non-empty search.
	 */
	private List<UserInfo> sUserList;
	private List<UserInfo> friendRecommendList;
	private ExecutorService executorService;
	private Handler handler;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	/**
	 * Cache folder made in init and passed to both adapters.
	 */
	private File cache;
	private View mSearch;
	Timer mTimer;
	static final int SCROLL_ACTION = 0;
	/**
	 * Receives the SCROLL_ACTION ticks that MyTask sends from the Timer thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				// Builds the events of a simulated swipe; they are not dispatched
				long time = SystemClock.uptimeMillis();
				MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 89.333336f, 265.33334f, 0);
				time = SystemClock.uptimeMillis();
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 300.f, 238.00003f, 0);
				break;

			default:
				break;
			}
		}

	};
	private ImageLoader mLoader;

	/**
	 * The constructor does not call setListener; the handler wires listeners after the delay, so
	 * taps before then do nothing.
	 */
	public Search(Context context, YaYaApplication yoYoApplication) {
		mContext = context;
		mYoYoApplication = yoYoApplication;
		mSearch = LayoutInflater.from(context).inflate(R.layout.search, null);
		mLoader = new ImageLoader(mContext);
		findViewById();
		setDrawableResource();
		dialogWarn();
	}

	/**
	 * Shows the loading overlay, then has a new 4-thread pool post to a new handler after the
	 * delay.
	 */
	private void dialogWarn() {
		loading.setVisibility(View.VISIBLE);
		executorService = Executors.newFixedThreadPool(4);
		handler = new GetHomeTimeLineHandler();
		executorService.submit(new GetHomeTimeLineThread());
	}

	private void findViewById() {
		mMenu = (Button) mSearch.findViewById(R.id.search_menu);
		mDisplay = (MyGridView) mSearch.findViewById(R.id.gifts_display);
		searchTitleText = (TextView) mSearch.findViewById(R.id.search_title_text);
		searchRecommendText = (TextView) mSearch.findViewById(R.id.res_search_recommend_text);
		loading = (RelativeLayout) mSearch.findViewById(R.id.loading);
		loadingText = (TextView) mSearch.findViewById(R.id.loading_text);
		resSearchImf = (ImageView) mSearch.findViewById(R.id.res_search_ss);
		resSearchEdt = (EditText) mSearch.findViewById(R.id.res_search_et);
		searchDisplay = (ListView) mSearch.findViewById(R.id.search_display);

	}

	private void setDrawableResource() {

		Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf");
		searchTitleText.setTypeface(face);

		searchRecommendText.setTypeface(face);
		loadingText.setTypeface(face);

		searchTitleText.setText("搜索并添加好友");
		searchRecommendText.setText("好友推荐");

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

		// A non-empty query swaps the grid for the list; an empty one brings the grid back.
		resSearchImf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String searchChar = resSearchEdt.getText().toString();
				// getText().toString() does not return null here, so the test comes down to the
				// empty string; whitespace-only text counts as a query.
				if (searchChar != null && !searchChar.equals("")) {
					mDisplay.setVisibility(View.GONE);
					searchDisplay.setVisibility(View.VISIBLE);

					// The lookup runs on the click thread, and the page shows only after it
					// returns.
					sUserList = ServiceUrl.getUserList(mYoYoApplication.mYaYaUserInfoToResult.getId(), 20, 1, searchChar,
							mYoYoApplication);
					mUserAdapter = new UserAdapter(mContext, sUserList, mYoYoApplication, cache);
					searchDisplay.setAdapter(mUserAdapter);

					searchRecommendText.setText("搜索结果");
				} else {
					// An empty query restores the recommendation grid and hides the result list.
					mDisplay.setVisibility(View.VISIBLE);
					searchDisplay.setVisibility(View.GONE);

					searchRecommendText.setText("木有您要找的信息  好友推荐");
				}
			}
		});
	}

	private void init() {
		// Creates a "cache" folder under external storage if it is missing.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		ServiceUrl.getServiceURL(mContext);
		friendRecommendList = ServiceUrl.getFriendRecommend(12, 1, mYoYoApplication.mYaYaUserInfoToResult.getId(),
				mYoYoApplication);
		// The grid gets a new FriendRecommendAdapter over the fetched list on each init.
		mDisplay.setAdapter(new FriendRecommendAdapter(mContext, friendRecommendList, cache));
		loading.setVisibility(View.GONE);

	}

	public View getView() {
		return mSearch;
	}

	/**
	 * Wires the listeners before loading, so buttons work only after the first load. It then
	 * starts a 1 s ticker that stops when the activity finishes.
	 */
	private class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			setListener();
			init();

			// dialogWarn runs only from the constructor in this file, so one Timer is started; it
			// repeats every 1000 ms.
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new MyTask(), 0, 1000);
		}
	}

	// Waits before the first load, then hands over to the handler
	private class GetHomeTimeLineThread implements Runnable {
		@Override
		public void run() {
			try {
				// An interrupted sleep lands in the catch, and no message is sent, so listeners,
				// grid and ticker are never set up.
				Thread.sleep(1000);
				android.os.Message msg = handler.obtainMessage();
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
				mTimer.cancel();
			}
			mHandler.sendEmptyMessage(SCROLL_ACTION);
		}
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	/**
	 * Feeds the grid of recommended users, one head picture per cell; it loads images through the
	 * outer class's mLoader.
	 */
	class FriendRecommendAdapter extends BaseAdapter {

		private Context mContext;
		private List<UserInfo> mResults;
		File mCache;

		public FriendRecommendAdapter(Context context, List<UserInfo> results, File cache) {
			mContext = context;
			mResults = results;
			mCache = cache;
		}

		@Override
		public int getCount() {
			// mResults comes from getFriendRecommend, so a null result makes this call throw.
			return mResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A tagged ViewHolder lets recycled cells skip the inflate and lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, null);
				holder = new ViewHolder();
				holder.headImage = (ImageView) convertView.findViewById(R.id.sh_head_image);
				holder.headAdd = (ImageView) convertView.findViewById(R.id.sh_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserInfo result = mResults.get(position);

			// Recommended users' headPic is joined to SERVER_HEAD here.
			mLoader.DisplayImage((ServiceUrl.SERVER_HEAD + result.getHeadPic()), holder.headImage);

			holder.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView headImage;
			ImageView headAdd;
		}
	}

}
