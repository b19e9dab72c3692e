/*
 * Shows another user's profile when that user has been placed in the application object's
 * mYaYaVistInfoToResult field. It shows the nickname, avatar, fan and followed counts, a follow
 * button and a list of that user's videos or loved videos. onCreate needs that field and a "vist"
 * extra of 1. getMyUserInfo fills the views at once and starts AsyncUserDataTask, which fetches
 * the profile again and refreshes the views. Two list tasks fill the ListView, and a running list
 * task blocks the tab buttons from starting another. onResume and onDestroy hand the shared field
 * back and forth when these screens are stacked.
 */
package com.prinodor.maintab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.R;
import com.prinodor.activity.AttUserAttsActivity;
import com.prinodor.activity.AttUserFansActivity;
import com.prinodor.adapter.UserAttsAdapter;
import com.prinodor.adapter.UserFansAdapter;
import com.prinodor.adapter.VistHomeAdapterTab;
import com.prinodor.model.FensBean;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.synctask.ContactService;
import com.prinodor.utils.PhotoUtil;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 访问
 */
public class VisitTabItemActivity extends TabItemActivity implements View.OnClickListener {
	private RelativeLayout fansAList;
	private RelativeLayout attsAList;
	private Button back;
	private ListView displayView;
	private ImageView setVideo;
	private ImageView setLove;
	private ImageView avage;
	private ImageView att;
	/**
	 * These hold the counts as plain digits: onClick parses them back with Integer.parseInt, and a
	 * new follow adds one to the fan count.
	 */
	private TextView fans;
	private TextView atts;
	private TextView nickName;

	private Handler mHandler = new Handler();

	/**
	 * Set from the shared field in getMyUserInfo. AsyncUserDataTask then replaces it with the
	 * object from getInfo, which is also the object getInfo stores in the shared field, so
	 * onDestroy's identity check still matches.
	 */
	private UserInfo mUserInfo;
	private List<FensBean> mNewFens;
	private List<FensBean> mAttentions;
	/**
	 * Read from the int extra "vist"; any value other than 1 makes onCreate finish the screen.
	 */
	private int status = 0;
	/**
	 * Raw "message" from checkFans in query mode; isFans becomes 1 only when it equals "1",
	 * meaning the logged-in user already follows this user.
	 */
	private String attStatus = "0";
	int isFans = 0;
	UserAttsAdapter mFriendAdapter;
	UserFansAdapter mFriendFansAdapter;
	private VistHomeAdapterTab mAdapter = null;
	private List<UserVideo> mUserVideos = null;
	/**
	 * True when the visited id equals the logged-in user's id; the follow button is then hidden.
	 */
	private boolean self = false;
	/**
	 * Set by a running list task in doInBackground and cleared in its onPostExecute; while it is
	 * true the video and love buttons start nothing.
	 */
	private boolean isNewData = false;
	/**
	 * Directory passed to image downloads and to the list adapter.
	 */
	private File cache;
	private TextView mainText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vistit_fragment);
		ServiceUrl.getServiceURL(this);
		// "cache" under external storage; mkdirs creates any missing parent directories too.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}

		status = getIntent().getExtras().getInt("vist", 0);

		// The views must be found before getMyUserInfo writes the names into them. The else branch
		// returns early, so setListener and the video task never run against views that were never
		// looked up.
		if (status == 1 && mYaYaApplication.mYaYaVistInfoToResult != null) {
			findViewById();
			getMyUserInfo();

		}else{
			finish();
			showTips(Toast.LENGTH_SHORT, R.string.vist_net);
			return;
		}

		setListener();

		// The videos shown first are the user's own videos, not the loved list; mUserInfo is
		// already set above, so the task can read its id.
		AsyncVideoDataTask myVideo = new AsyncVideoDataTask();
		myVideo.execute();
	}

	@Override
	protected void onDestroy() {
		// The visited user is shared through the application object. A screen clears only its own
		// user: the screen below has already resumed and put back its own.
		if (mYaYaApplication.mYaYaVistInfoToResult == mUserInfo) {
			mYaYaApplication.mYaYaVistInfoToResult = null;
		}
		super.onDestroy();
	}

	public void onResume() {
		// 回到前台: 访问的用户是本页的
		mYaYaApplication.mYaYaVistInfoToResult = mUserInfo;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);

		super.onResume();

	}

	@Override
	protected void onRestart() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);

		super.onRestart();
	}

	// 获取控件
	private void findViewById() {
		nickName = (TextView) findViewById(R.id.nickname);
		avage = (ImageView) findViewById(R.id.avage);
		fans = (TextView) findViewById(R.id.fans_num);
		atts = (TextView) findViewById(R.id.atts_num);

		setVideo = (ImageView) findViewById(R.id.set_video);
		setLove = (ImageView) findViewById(R.id.set_love);
		fansAList = (RelativeLayout) findViewById(R.id.set_fans);
		attsAList = (RelativeLayout) findViewById(R.id.set_att);
		back = (Button) findViewById(R.id.back);
		att = (ImageView) findViewById(R.id.att);
		WindowManager wm = this.getWindowManager();

		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		// Each tile gets half the screen width less one pixel, for example 1080 pixels gives 539
		// each.
		fansAList.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 1, LinearLayout.LayoutParams.FILL_PARENT));
		attsAList.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 1, LinearLayout.LayoutParams.FILL_PARENT));

		displayView = (ListView) findViewById(R.id.display);
		mainText = (TextView) findViewById(R.id.main_title);
		
	}

	private void setListener() {
		setVideo.setOnClickListener(this);
		setLove.setOnClickListener(this);
		fansAList.setOnClickListener(this);
		attsAList.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	// 获取数据
	private void getMyUserInfo() {
		mUserInfo = mYaYaApplication.mYaYaVistInfoToResult;
		if (mUserInfo.getUserName() != null) {
			nickName.setText(mUserInfo.getUserName().toString());
			mainText.setText(mUserInfo.getUserName().toString());
			// Names of 7 or more characters keep the first 5 plus "..", so "abcdefgh" shows as
			// "abcde.."; a 6-character name is shown whole.
			if (mUserInfo.getUserName().length() > 6) {
				nickName.setText(mUserInfo.getUserName().toString().substring(0, 5) + "..");
				mainText.setText(mUserInfo.getUserName().toString().substring(0, 5) + "..");
			}
		} else {
			nickName.setText("");
			mainText.setText("");
		}

		// 异步加载
		AsyncUserDataTask userDataTask = new AsyncUserDataTask();
		userDataTask.execute();

	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		// 退出
		case R.id.back:
			finish();

			break;
		case R.id.set_att:
			// The fans or followed list opens only for a count above zero; both screens get the
			// string extra "vist" = "vist".
			if (Integer.parseInt(atts.getText().toString()) > 0) {
				i = new Intent(VisitTabItemActivity.this, AttUserAttsActivity.class);

				i.putExtra("vist", "vist");
				startActivity(i);
			} else {
				showTips(Toast.LENGTH_SHORT, R.string.toast_tip_no_atts);
			}
			break;
		case R.id.set_fans:
			if (Integer.parseInt(fans.getText().toString()) > 0) {
				i = new Intent(VisitTabItemActivity.this, AttUserFansActivity.class);
				i.putExtra("vist", "vist");
				startActivity(i);
			} else {

				showTips(Toast.LENGTH_SHORT, R.string.toast_tip_no_fans);
			}

			break;
		case R.id.att:

			// Mode 1 follows the visited user: the visited id goes as userInfo_id and the
			// logged-in id as fansInfo_id. Success is recognised only by the exact server message
			// compared below.
			String result = checkFans(mYaYaApplication.mYaYaVistInfoToResult.getId(),
					mYaYaApplication.mYaYaUserInfoToResult.getId(), 1);
			if (result.equals("保存数据成功")) {
				att.setVisibility(View.GONE);
				// The count is raised locally without a reload, so "12" becomes "13".
				fans.setText((Integer.parseInt(fans.getText().toString())+ 1)+ "");
				showTips(Toast.LENGTH_SHORT, R.string.att_success);
			} else {

				showTips(Toast.LENGTH_SHORT, R.string.vist_net);
			}
			break;
		// 我的视频
		case R.id.set_video:
			// Both buttons get their video-state images here; set_love below gives both their
			// love-state images.
			if (isNewData != true) {
				setVideo.setBackgroundResource(R.drawable.v2_myvideo0);
				setLove.setBackgroundResource(R.drawable.v2_mylove0);
				AsyncVideoDataTask video = new AsyncVideoDataTask();
				video.execute();
			}
			break;
		// 我的最爱
		case R.id.set_love:

			if (isNewData != true) {
				setVideo.setBackgroundResource(R.drawable.v2_myvideo);
				setLove.setBackgroundResource(R.drawable.v2_mylove);
				AsyncVideoLoveDataTask videoLove = new AsyncVideoLoveDataTask();
				videoLove.execute();
			}
			break;

		}
	}

	// 验证粉丝
	private String checkFans(int userId, int fansId, int attStauts) {
		String stuts = "";
		String url;
		if (attStauts == 1) {// 1为添加关注(0为默认查询是否为粉丝)
			url = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
		} else if (attStauts == 2) {// 2为删除关注;
			url = ServiceUrl.FANS_DELE_URL;
		} else {
			url = ServiceUrl.MY_FANS_IS_FANS;
		}
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		paramsMap.put("fansInfo_id", fansId);

		try {
			String loginStateString = Utils.postFileFormParams(url, paramsMap, null);
			Log.i("yy", loginStateString);
			String s = new String(loginStateString);
			JSONObject jsonobject = new JSONObject(s);
			stuts = jsonobject.getString("message");

		} catch (Exception e) {
			// 也从用户数据任务的后台线程调用: 提示放到界面线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(VisitTabItemActivity.this, "网络异常", Toast.LENGTH_LONG).show();
				}
			});
		}

		return stuts;
	}

	@Override
	public void asyncloadImage(ImageView iv_header, String path) {
		ContactService service = new ContactService();
		AsyncImageTask task = new AsyncImageTask(service, iv_header);
		task.execute(path);
	}

	final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ContactService service;
		private ImageView iv_header;

		public AsyncImageTask(ContactService service, ImageView iv_header) {
			this.service = service;
			this.iv_header = iv_header;

		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri imageURI = null;
			try {
				// Any failure leaves the URI null, and onPostExecute then leaves the ImageView
				// unchanged.
				imageURI = service.getImageURI(params[0], cache);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageURI;
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			if (iv_header != null && result != null) {
				// The file is decoded to 100 by 100 pixels before PhotoUtil.toRoundCorner is
				// applied with 50.
				Bitmap bitmap = convertToBitmap(result.getPath(), 100, 100);

				bitmap = PhotoUtil.toRoundCorner(bitmap, 50);
				iv_header.setImageBitmap(bitmap);
			}
		}

	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a sample size
	 * from the larger of the two ratios.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小

		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// An image that fits within w by h keeps both ratios at 0, so inSampleSize is 0, which the
		// decoder treats as 1.
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		// The float is truncated: a 450 by 300 image with w = h = 100 gives ratios 4.5 and 3, so
		// the sample size is 4. The decoder may round down to a power of two.
		opts.inSampleSize = (int) scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// The result is always exactly w by h, so a non-square source is stretched and a small one
		// is enlarged. The aspect ratio is not kept. A file that does not decode gives null.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	// 获取用户信息，并保存为当前访问的用户
	private UserInfo getInfo(int userId) {
		UserInfo userInfo = new UserInfo();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		try {
			String loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO2_URL, paramsMap, null);
			String s = new String(loginStateString);
			JSONObject object = (JSONObject) new JSONObject(s).get("userInfo");
			userInfo.setUserName(object.getString("userName"));
			userInfo.setLoveVideoNum(object.getInt("loveVideoNum"));
			userInfo.setVideoNum(object.getInt("videoNum"));
			userInfo.setGender(object.getString("gender"));
			userInfo.setSignature(object.getString("signature"));
			userInfo.setId(object.getInt("id"));
			userInfo.setHeadPic(object.getString("headPic"));
			if (object.getString("headPic") != null) {
				userInfo.setHeadPic(object.getString("headPic"));
			}
			// Last in the try block, so the shared field is replaced only when every field was
			// read.
			mYaYaApplication.mYaYaVistInfoToResult = userInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Runs the network calls off the UI thread, then updates the views with the result.
	 */
	class AsyncUserDataTask extends AsyncTask<Void, Void, UserInfo> {

		@Override
		protected UserInfo doInBackground(Void... params) {
			if (mYaYaApplication.mYaYaVistInfoToResult != null) {
				mUserInfo = getInfo(mYaYaApplication.mYaYaVistInfoToResult
						.getId());

				// Fans and followed lists are fetched only for a loaded user.
				if (mUserInfo.getId() != 0) {
					mNewFens = ServiceUrl.getUserFens(mUserInfo.getId(), "",
							mYaYaApplication);
					mAttentions = ServiceUrl.getUserAttentions(mUserInfo
							.getId(), "", mYaYaApplication);
				}

				// The follow check runs only for someone else's profile; for self, isFans stays as
				// it was.
				if (mUserInfo.getId() == mYaYaApplication.mYaYaUserInfoToResult
						.getId()) {
					self = true;
				} else {
					attStatus = checkFans(mUserInfo.getId(),
							mYaYaApplication.mYaYaUserInfoToResult.getId(), 0);
					if (attStatus.equals("1")) {
						isFans = 1;
					} else {
						isFans = 0;
					}

				}
			}

			return mUserInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// The counts, the follow button and the nickname are only refreshed when the user
				// was loaded (id 0: getInfo failed); the avatar only for a non-empty head picture.
				if (result.getId() != 0) {
					if (result.getHeadPic() != null
							&& !result.getHeadPic().equals("")) {
						asyncloadImage(avage, result.getHeadPic());
					}

					// The application-wide lists are replaced only when non-empty. A null or empty
					// result shows 0 and leaves the earlier lists in place.
					if (mNewFens != null) {
						if (mNewFens.size() > 0) {
							mYaYaApplication.mVistNewFens = mNewFens;
							fans.setText(mNewFens.size() + "");
						} else {
							fans.setText("0");
						}
					} else {
						fans.setText("0");
					}
					// A null followed list leaves the count text as it was.
					if (mAttentions != null) {
						if (mAttentions.size() > 0) {
							mYaYaApplication.mVistAttentions=mAttentions;
							atts.setText(mAttentions.size() + "");
						} else {
							atts.setText("0");
						}
					}
					// The follow button gets its click listener only here, so R.id.att is never
					// handled before the profile has loaded and shown the user as not followed.
					if (self) {
						att.setVisibility(View.GONE);
					} else {
						if (isFans == 0) {
							att.setVisibility(View.VISIBLE);
							att.setOnClickListener(VisitTabItemActivity.this);
						} else {
							att.setVisibility(View.GONE);
						}
					}

					if (result.getUserName() != null) {
						nickName.setText(result.getUserName().toString());
						if (result.getUserName().length() > 6) {
							nickName.setText(result.getUserName().toString().substring(0, 5) + "..");
						}
					} else {
						// Here a missing name shows "尚未填写", while getMyUserInfo shows an empty
						// string; the title text is not updated by this task.
						nickName.setText("尚未填写");
					}

					setListener();
				}

			} else {
				showCustomToast("网络连接异常");
			}
		}
	}

	/**
	 * Loads up to the user's own videos (last argument 0) and swaps a new adapter into the list.
	 */
	class AsyncVideoDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isNewData = true;
			mUserVideos = new ArrayList<UserVideo>();
			// Without an account, the list stays empty, so the list is hidden and the no-video tip
			// shows.
			if (mYaYaApplication.mYaYaAccountToResult != null) {
				mUserVideos = ServiceUrl.getUserVieoInfo(mUserInfo.getId(),
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 30, 1, 0);
			}

			return mUserVideos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);

			if (result.size() > 0) {
				displayView.setVisibility(View.VISIBLE);

				mAdapter = new VistHomeAdapterTab(VisitTabItemActivity.this, VisitTabItemActivity.this,
						result, mYaYaApplication,cache);
				displayView.setAdapter(mAdapter);
				setListener();
			} else {
				displayView.setVisibility(View.GONE);
				showTips(Toast.LENGTH_SHORT, R.string.msg_no_video);
			}

			isNewData = false;

		}
	}

	/**
	 * Same flow as AsyncVideoDataTask, but the last argument is 1 and an empty result shows the
	 * no-loved-video tip.
	 */
	class AsyncVideoLoveDataTask extends AsyncTask<Void, Void, List<UserVideo>> {
		@Override
		protected List<UserVideo> doInBackground(Void... params) {
			isNewData = true;
			mUserVideos = new ArrayList<UserVideo>();
			if (mYaYaApplication.mYaYaAccountToResult != null) {
				mUserVideos = ServiceUrl.getUserVieoInfo(
						mUserInfo.getId(),
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 30, 1, 1);
			}

			return mUserVideos;
		}

		@Override
		protected void onPostExecute(List<UserVideo> result) {
			super.onPostExecute(result);

			if (result.size() > 0) {
				displayView.setVisibility(View.VISIBLE);

				mAdapter = new VistHomeAdapterTab(VisitTabItemActivity.this, VisitTabItemActivity.this, result, mYaYaApplication,cache);

				displayView.setAdapter(mAdapter);
				setListener();
			} else {
				displayView.setVisibility(View.GONE);
				showTips(Toast.LENGTH_SHORT, R.string.msg_no_love_video);
			}

			isNewData = false;

		}
	}

}
