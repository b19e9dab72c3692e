/*
 * Shows one video chosen by the intent's "commentId" extra, with its publisher, like count and
 * comment list. AsyncInitDataTask fetches the video in the background, fills the header, then
 * nativeVideo plays a cached copy under the SD root or downloads it first on a worker thread;
 * either way runnableUi is posted to the main-thread handler to prepare the MediaPlayer and draw
 * it on the TextureView. Once the video is loaded, fushComment loads comments, and that task's
 * completion wires up every click listener and chains the liked-state check, so buttons only
 * respond after the first comment load. Like, follow, report, visibility and share-count requests
 * each post form parameters through Utils.postFileFormParams and map the JSON "code" to a result.
 * Sharing hands off to the Weibo or Tencent QQ SDK. The tasks share videoId, mUserVideo, mUserInfo
 * and isFans.
 */
package com.prinodor.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.dialog.MoreDialog;
import com.prinodor.dialog.MoreReportDialog;
import com.prinodor.maintab.VisitTabItemActivity;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.PublicDialog;
import com.prinodor.ui.ShareDialog;
import com.prinodor.utils.Base64;
import com.prinodor.utils.DataUtil;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements SurfaceTextureListener so playback can start later, when the TextureView's surface
 * becomes ready after the file is already prepared.
 */
public class VideoOneActivity extends BasicActivity implements TextureView.SurfaceTextureListener {
	private RelativeLayout shareLayout;
	/**
	 * Replaced as a whole by AsyncCommentDataTask.onPostExecute and read directly by
	 * CommentListAdapter, so it stays null until the first comment load finishes.
	 */
	private List<VideoComment> coments; // 评论列表
	private CommentListAdapter commentListAdapter; // 评论列表适配器
	private RelativeLayout loveLayout, moreLayout, surfaceLayout; // 喜欢，更多按钮
	private ToggleButton playtogglebutton;
	/**
	 * Set by nativeVideo or setDataSource before runnableUi is posted; runnableUi hands this path
	 * to the player.
	 */
	private String currentTempFilePath = "";
	private TextureView tv;
	/**
	 * One player for the whole activity: created in findViewById, paused by navigation handlers,
	 * released only in onDestroy.
	 */
	private MediaPlayer player;
	private TextView loveNum, con, commentNum, commentUserName, userNameTitle, commentSend;
	private ProgressBar quanLoad;
	private EditText videoComment;
	private ImageView loveAdd, attAdd, yuImage;
	private Button back;
	private LinearLayout conn;
	private ImageLoader mLoader;
	/**
	 * Filled from the intent in initData; 0 means no video, and every task then skips its network
	 * request.
	 */
	private int videoId;
	/**
	 * Starts as an empty UserVideo and is replaced on the worker thread by AsyncInitDataTask with
	 * the server's copy.
	 */
	private UserVideo mUserVideo; // 当前评论视频
	private MyListView commentScrollView; // 评论列
	/**
	 * True only when getVideoImage could build a thumbnail from an already cached file;
	 * getImageObj attaches a bitmap to the Weibo image only then.
	 */
	private boolean isHaveImage = false;

	/**
	 * Publisher of the video, null until the init task gets a userInfo block; most click handlers
	 * check it before use.
	 */
	private UserInfo mUserInfo; // 视频发布者
	/**
	 * isFans is 0 when not following and 1 when following. videoPublic holds the visibility choice
	 * sent to the server: 1 from the private option, 3 from the public one, 0 when none is chosen.
	 */
	private int isFans = 0, videoPublic = 0;
	// 创建保存sd卡根路径字符串
	private String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	/**
	 * Created in onCreate on the main thread; the download thread posts runnableUi through it so
	 * player calls and view changes happen on the main thread.
	 */
	private Handler handler = null;

	private ImageView personalAvatar = null; // 头像
	/**
	 * Passed to Tencent.createInstance in onCreate to build the QQ share client.
	 */
	private String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private Tencent mTencent = null;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	// 临时文件就绪后开始播放
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// setDataSource and a synchronous prepare run on the main thread, so the cached file
			// must already be complete; setDataSource only posts this runnable after the rename.
			try {
				player.setDataSource(currentTempFilePath);
				getContentResolver();
				player.prepare();
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					@SuppressLint("ShowToast")
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Toast.makeText(VideoOneActivity.this, "error", Toast.LENGTH_SHORT);
						return false;
					}
				});
				try {
					// If the surface already exists, playback starts at once; otherwise the
					// activity registers itself as listener and onSurfaceTextureAvailable starts
					// the player when the surface appears.
					if (tv.getSurfaceTexture() != null) {
						if (player.isPlaying()) {
							player.stop();
							player.reset();
							player.release();
						}
						tv.setScaleX(1.00001f);
						player.setLooping(true);
						player.setSurface(new Surface(tv.getSurfaceTexture()));
						player.start();
						// The spinner is hidden on both branches. If prepare throws, the outer
						// catch runs first and the spinner stays visible.
						quanLoad.setVisibility(View.GONE);
					} else {
						quanLoad.setVisibility(View.GONE);
						tv.setSurfaceTextureListener(VideoOneActivity.this);
					}
				} catch (Exception e) {
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	boolean isInitData = false;
	boolean isCommentData = false;
	/**
	 * Sent to QQ as "req_type" in shareQZone.
	 */
	private int shareType = 1;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the handler must exist before any download thread posts to it, ServiceUrl
		// must be set up before requests, and findViewById must run before initData because the
		// tasks touch the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videocommenj);
		handler = new Handler();
		mLoader = new ImageLoader(this);
		mUserVideo = new UserVideo();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// 第一步：创建Tencent实例
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		ServiceUrl.getServiceURL(this);
		findViewById();

		// The send label starts grey to match the empty comment box; the TextWatcher installed in
		// setListener switches it to white once non-blank text is typed.
		commentSend.setTextColor(Color.rgb(136, 135, 135));

		// No listeners are attached here; AsyncCommentDataTask.onPostExecute calls setListener
		// after the first comment load.
		initData();

	}

	/**
	 * Looks up all views, creates the MediaPlayer and sizes the video area as a square from the
	 * screen width.
	 */
	private void findViewById() {
		commentNum = (TextView) findViewById(R.id.comment_num);
		personalAvatar = (ImageView) findViewById(R.id.comment_avatar);
		
		commentUserName = (TextView) findViewById(R.id.comment_username);
		commentScrollView = (MyListView)findViewById(R.id.comment_list);

		surfaceLayout = (RelativeLayout) findViewById(R.id.surface_layout);
		
		loveNum = (TextView) findViewById(R.id.love_num);

		quanLoad = (ProgressBar) findViewById(R.id.quan);

		con = (TextView) findViewById(R.id.video_con);
		commentSend = (TextView) findViewById(R.id.comment_send);
		
		loveAdd = (ImageView) findViewById(R.id.comment_loveadd);
		
		loveLayout = (RelativeLayout) findViewById(R.id.home_love_layout);
		moreLayout = (RelativeLayout) findViewById(R.id.home_more_layout);
		shareLayout = (RelativeLayout) findViewById(R.id.home_share_layout);

		playtogglebutton = (ToggleButton) findViewById(R.id.vido_playtogglebutton);
		tv = (TextureView) findViewById(R.id.vido_videoviewer);
		back = (Button) findViewById(R.id.photocommentdetail_back);
		conn = (LinearLayout) findViewById(R.id.con);

		// The player is created here, so this method must run before any code that touches player.
		player = new MediaPlayer();
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// Stores the screen size in fields this class inherits, since they are not declared here.
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		
		int width = metric.widthPixels;
		// The video area is square: a screen 1080 px wide gives a 1080 by 1080 area regardless of
		// the screen height.
		int height = width;
		
		// 视频区域高度与屏幕宽度相同
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)surfaceLayout.getLayoutParams();
		linearParams.height = height;
		surfaceLayout.setLayoutParams(linearParams);
		mLoader = new ImageLoader(this);
		
		//评论
		videoComment = (EditText) findViewById(R.id.et_content);
		yuImage = (ImageView)findViewById(R.id.yue);
		attAdd = (ImageView)findViewById(R.id.att_add);
		userNameTitle = (TextView)findViewById(R.id.user_name);
	}

	// 初始化子目录
	public void isDirExist(String dir) {
		// Uses mkdir, so it creates only the last directory level and ignores the result; the SD
		// root must already exist.
		File file = new File(SDCardRoot + dir + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 设置事件侦听
	 */
	@SuppressLint("ResourceAsColor")
	private void setListener() {
		// 返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses rather than releases; onDestroy releases the player.
				if (player != null) {
					if (player.isPlaying()) {
						player.pause(); // 暂停
					}
				}
				finish();
			}
		});

		loveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new AsyncTask on each click, because an AsyncTask instance can be executed
				// only once.
				AsyncLoveDataTask loveData = new AsyncLoveDataTask();
				loveData.execute();
			}
		});
		
		//评论
		commentSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only text that is non-blank after trimming is sent. Blank input calls
				// getVideoCommentSend with haveData false, which returns false without any
				// request.
				if (videoComment.getText().toString().trim().length() >= 1) {
					hideKeyBoard();
					// The sender is the logged-in user held by the application and the receiver is
					// the publisher, so mUserInfo must already be set by the init task. The
					// request runs synchronously inside the click handler.
					getVideoCommentSend(videoId, mYaYaApplication.mYaYaUserInfoToResult.getId(), mUserInfo.getId(),
							videoComment.getText().toString().trim(), true);
					
				}
				else {
					getVideoCommentSend(0, 0, 0, null, false);
				}
			}
		});

		// 分享
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button stays disabled while the dialog is open; each dialog callback
				// turns it back on before acting.
				shareLayout.setEnabled(false);
				shareLayout.setClickable(false);
				ShareDialog modifyAvatarDialog = new ShareDialog(VideoOneActivity.this, R.style.dialog_avat) {

					@Override
					public void doGoToSina() {
						shareLayout.setEnabled(true);
						shareLayout.setClickable(true);
						dismiss();
						if (mUserVideo != null) {
							if (!mUserVideo.getVideo().equals("") && mUserVideo.getVideo() != null) {
								try {
									// A WeiboShareException thrown during the environment check,
									// registration or sending is caught below and shown as a long
									// toast.
									if (mWeiboShareAPI.checkEnvironment(true)) {
										mWeiboShareAPI.registerApp();
										sendMessage();
										if (mUserVideo != null) {
											// The share is counted on the server as soon as
											// sendMessage returns, whether or not the user
											// completes the Weibo share.
											videoShare(mUserVideo.getId(), "sina");
										}
									}
								} catch (WeiboShareException e) {
									e.printStackTrace();
									Toast.makeText(VideoOneActivity.this, e.getMessage(), Toast.LENGTH_LONG)
											.show();
								}
							}
						} else {
							showCustomToast("网络连接异常");
						}

					}

					@Override
					public void doGoToQQwei() {
						shareLayout.setEnabled(true);
						shareLayout.setClickable(true);
						dismiss();
					}

					@Override
					public void doGoToQQfrind() {
						shareLayout.setEnabled(true);
						shareLayout.setClickable(true);
						dismiss();
						if (mUserVideo != null) {
							if (!mUserVideo.getVideo().equals("") && mUserVideo.getVideo() != null) {
								// The video URL is passed so shareQZone can build the preview
								// image address from it.
								shareQZone(VideoOneActivity.this, mUserVideo.getVideo());
							}
							if (mUserVideo != null) {
								// The share is counted with platform "qq" whenever mUserVideo
								// exists, even if the video URL check above skipped the share.
								videoShare(mUserVideo.getId(), "qq");
							}
						} else {
							showCustomToast("网络连接异常");
						}
					}

					@Override
					public void doGoToCancle() {
						shareLayout.setEnabled(true);
						shareLayout.setClickable(true);
						dismiss();
					}

				};
				modifyAvatarDialog.getWindow().setGravity(Gravity.BOTTOM);
				modifyAvatarDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				modifyAvatarDialog.show();
			}
		});

		// 头像
		personalAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					if (player.isPlaying()) {
						player.pause(); // 暂停
					}
				}
				if (mUserInfo != null) {
					// The publisher is handed to VisitTabItemActivity through the application
					// object, along with the extra "vist" = 1.
					mYaYaApplication.mYaYaVistInfoToResult = mUserInfo;
					Intent intent = new Intent();
					intent.setClass(VideoOneActivity.this, VisitTabItemActivity.class);
					intent.putExtra("vist", 1);
					startActivity(intent);
				}
			}
		});
		//更多
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUserInfo != null) {
					moreLayout.setEnabled(false);
					moreLayout.setClickable(false);
					// The owner of the video gets MoreDialog with visibility and report options;
					// everyone else gets MoreReportDialog with report only.
					if (mUserInfo.getId() == mYaYaApplication.mYaYaUserInfoToResult.getId()) {
						MoreDialog publicDialog = new MoreDialog(VideoOneActivity.this, R.style.dialog_avat) {

							@Override
							public void doGoToPermission() {
								moreLayout.setEnabled(true);
								moreLayout.setClickable(true);
								dismiss();
								PublicDialog doDialog = new PublicDialog(VideoOneActivity.this, R.style.dialog_avat) {
	
									@Override
									public void doGoToPrivate() {
										dismiss();
										// Value 1 is sent as the private setting and 3 as the
										// public one; AsyncPublicDataTask reads videoPublic when
										// it runs.
										videoPublic = 1;
										AsyncPublicDataTask publicTask = new AsyncPublicDataTask();
										publicTask.execute();
									}

									@Override
									public void doGoToPublic() {
										dismiss();
										videoPublic = 3;
										AsyncPublicDataTask publicTask = new AsyncPublicDataTask();
										publicTask.execute();
									}
								};
								doDialog.getWindow().setGravity(Gravity.BOTTOM);
								doDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
								doDialog.show();

							}

							@Override
							public void doGoToReport() {
								moreLayout.setEnabled(true);
								moreLayout.setClickable(true);
								dismiss();
								// A new AsyncTask is created each time, because a task instance
								// can run only once.
								AsyncReportDataTask reportTask = new AsyncReportDataTask();
								reportTask.execute();
							}

							@Override
							public void doGoToCancle() {
								moreLayout.setEnabled(true);
								moreLayout.setClickable(true);
							}

						};
						publicDialog.getWindow().setGravity(Gravity.BOTTOM);
						publicDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
						publicDialog.show();
					} else {
						MoreReportDialog publicDialog = new MoreReportDialog(VideoOneActivity.this, R.style.dialog_avat) {

							@Override
							public void doGoToReport() {
								moreLayout.setEnabled(true);
								moreLayout.setClickable(true);
								dismiss();
								AsyncReportDataTask reportTask = new AsyncReportDataTask();
								reportTask.execute();
							}

							@Override
							public void doGoToCancle() {
								moreLayout.setEnabled(true);
								moreLayout.setClickable(true);
								dismiss();
							}
						};
						publicDialog.getWindow().setGravity(Gravity.BOTTOM);
						publicDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
						publicDialog.show();
					}
				}
			}
		});
		
		// All three callbacks apply the same rule: white for non-blank text, grey otherwise.
		// beforeTextChanged still sees the old text, so the colour from afterTextChanged is the
		// one that remains.
		videoComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (videoComment.getText().toString().trim().length() >= 1) {
					commentSend.setTextColor(Color.WHITE);
				}
				else {
					commentSend.setTextColor(Color.rgb(136, 135, 135));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (videoComment.getText().toString().trim().length() >= 1) {
					commentSend.setTextColor(Color.WHITE);
				}
				else {
					commentSend.setTextColor(Color.rgb(136, 135, 135));
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (videoComment.getText().toString().trim().length() >= 1) {
					commentSend.setTextColor(Color.WHITE);
				}
				else {
					commentSend.setTextColor(Color.rgb(136, 135, 135));
				}
				
			}
		});
		
		// 播放按钮
		playtogglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked is ignored; the toggle just flips the player between paused and
				// playing based on its current state.
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			}
		});
		
		attAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon and isFans change before the request is sent, and the button is
				// disabled until checkFans re-enables it. Example: isFans 0 sends action 1
				// (follow) and sets isFans to 1.
				if(isFans == 0){
					attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
					attAdd.setFocusable(false);
					attAdd.setEnabled(false);
					checkFans(mUserInfo.getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(), 1);
					isFans = 1;
				} else if(isFans == 1){
					attAdd.setBackgroundResource(R.drawable.v2_add_attt);
					attAdd.setFocusable(false);
					attAdd.setEnabled(false);
					checkFans(mUserInfo.getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(), 2);
					isFans = 0;
				}
			}
		});
		
	}
	
	/**
	 * Posts a comment and returns true only on code 200. It then clears the box, reloads comments
	 * through fushComment and hides the keyboard. With haveData false it sends nothing and returns
	 * false.
	 */
	private boolean getVideoCommentSend(int video_id, int sender_id, int receiver_id, String comment, boolean haveData) {
		boolean result = false;
		if(haveData){
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("video_id", video_id);
			paramsMap.put("sender_id", sender_id);
			paramsMap.put("receiver_id", receiver_id);
			paramsMap.put("comment_comment", comment);
			try {
			String loginStateString = Utils.postFileFormParams(ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, paramsMap, null);
			loginStateString = new String(loginStateString);
			if (loginStateString != null) {
				// Removes a leading byte order mark, which would otherwise make the JSONObject
				// constructor fail.
				if (loginStateString.startsWith("\uFEFF")) {
					loginStateString = loginStateString.substring(1);
				}
			}
		
				JSONObject result_ = new JSONObject(loginStateString);
				int code = result_.getInt("code");
				result_.getString("message");
				if (code == 200) {
					videoComment.setText("");
					fushComment();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					result = true;
				}
				else {
					// Any code other than 200 shows a toast and leaves the typed text in the box.
					showCustomToast("网络异常~");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showCustomToast("评论错误~");
			}
		}
		return result;
	}

	/**
	 * 视频分享统计
	 * 
	 * @param videoId
	 * @param openPlatform
	 * @return
	 */
	private boolean videoShare(int videoId, String openPlatform) {
		boolean result = false;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("video_id", videoId);
		paramsMap.put("open_platform", openPlatform);
		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_SHARE_SUV_URL, paramsMap, null);
			loginStateString = new String(loginStateString);
			JSONObject result_ = new JSONObject(loginStateString);
			int code = Integer.parseInt(result_.getString("code"));
			if (code == 200) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	
	/**
	 * 关注、取消关注或查询是否已关注
	 * 
	 * @param user_id
	 * @param fans_id
	 * @param action 1 关注，2 取消关注，其他 查询
	 * @return 服务器返回的 message
	 */
	private String checkFans(int user_id, int fans_id, int action) {
		// Returned unchanged as "" if the request or parsing fails; the init task compares the
		// result with "1".
		String b = "";
		String svUrl;
		// The action picks the endpoint: 1 follows, 2 unfollows, and any other value asks whether
		// the user already follows. All three send the same two parameters.
		if (action == 1) {
			svUrl = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
		}
		else if (action == 2) {
			svUrl = ServiceUrl.FANS_DELE_URL;
		}
		else {
			svUrl = ServiceUrl.MY_FANS_IS_FANS;
		}

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Callers pass the publisher as userInfo_id and the logged-in user as fansInfo_id.
		paramsMap.put("userInfo_id", user_id);
		paramsMap.put("fansInfo_id", fans_id);
		
		try {
			String loginStateString = Utils.postFileFormParams(svUrl, paramsMap, null);
			Log.i("yy", loginStateString);
			loginStateString = new String(loginStateString);
			JSONObject result = new JSONObject(loginStateString);
			Integer.parseInt(result.getString("code"));
			b = result.getString("message");
		} catch (Exception e) {
			showTips(0, R.string.vist_net);
			e.printStackTrace();
		}
		// The follow button is re-enabled after every outcome, including a failed request, so the
		// user can toggle again.
		attAdd.setEnabled(true);
		return b;
	}

	/**
	 * 当前登录用户是否喜欢
	 * 
	 * @param userId
	 * @param videoId
	 * @return
	 */
	private String isLove(int userId, int videoId) {
		String message = "";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		paramsMap.put("video_id", videoId);

		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_IS_LOVE_URL, paramsMap, null);
			Log.i("yy", loginStateString);
			loginStateString = new String(loginStateString);
			JSONObject result = new JSONObject(loginStateString);
			message = result.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;

	}

	/**
	 * 喜欢视频添加
	 * 
	 * @param userId
	 * @param videoId
	 * @return
	 */
	public Integer addLove(int userId, int videoId) {
		Integer status = 0;

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		paramsMap.put("video_id", videoId);
		
		// Reloads the service URLs before building the request address.
		ServiceUrl.getServiceURL(this);

		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_ADD_LOVE_URL, paramsMap, null);
			loginStateString = new String(loginStateString);
			JSONObject result = new JSONObject(loginStateString);
			result.getString("message");
			int code = Integer.parseInt(result.getString("code"));
			if (code == 200) {
				status = 200;
			} else if (code == 10005) {
				status = 10005;
			} else {
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 有本地缓存则直接播放，否则先下载
	 * 
	 * @param strPath
	 */
	@SuppressLint("SdCardPath")
	public void nativeVideo(final String strPath) {
		isDirExist("yaya");
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		File myFileTemp = new File(SDCardRoot + "yaya/tmp" + strFileExtension);
		if (myFileTemp.exists()) {
			currentTempFilePath = SDCardRoot + "yaya/tmp" + strFileExtension;
			handler.post(runnableUi);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						setDataSource(strPath);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * 下载视频到临时文件后播放
	 * 
	 * @param strPath
	 * @throws Exception
	 */
	@SuppressLint("SdCardPath")
	public void setDataSource(String strPath) throws Exception {
		URL myURL = new URL(strPath);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		// 创建临时文件, 下载完才改成缓存名: 中断的下载不留作缓存
		File myFileTemp = new File(SDCardRoot + "yaya/tmp" + strFileExtension);
		File myFilePart = new File(myFileTemp.getPath() + ".part");
		myFilePart.createNewFile();
		// The path is set before the download finishes, but runnableUi is only posted after the
		// rename, so the player never opens the partial file.
		currentTempFilePath = myFileTemp.getAbsolutePath();
		FileOutputStream fos = new FileOutputStream(myFilePart);
		byte[] buf = new byte[128];
		while (true) {
			int numread = is.read(buf);
			// A read of -1 marks end of stream; a return of 0 is also treated as the end here.
			if (numread <= 0) {
				fos.close();
				is.close();
				// After the rename, nativeVideo and getVideoImage find this name on later visits.
				myFilePart.renameTo(myFileTemp);
				handler.post(runnableUi);
				return;
			}
			fos.write(buf, 0, numread);
		}
	}

	/**
	 * 创建ListView adapter类
	 * 
	 */
	private class CommentListAdapter extends BaseAdapter {

		public CommentListAdapter() {
		}
		@Override
		public int getCount() {
			return coments.size();
		}

		@Override
		public Object getItem(int position) {
			return coments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern: a row is inflated once, and its child views are cached in the
			// tag and reused when the ListView recycles it.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoOneActivity.this).inflate(R.layout.item_comment_video, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.comment_name);
				viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
				viewHolder.reply = (Button) convertView.findViewById(R.id.bt_reply);
				viewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final VideoComment result = coments.get(position);
			viewHolder.name.setText(result.getUserInfo().getUserName()+":");
			viewHolder.content.setText(result.getComment());
			viewHolder.time.setText(DataUtil.getTimeFomat(result.getCreateTime().toString()));
			
			// The avatar is loaded only when the comment author has a non-empty picture URL.
			if (result.getUserInfo().getHeadPic() != null && !result.getUserInfo().getHeadPic().equals("")) {
				mLoader.DisplayImage(result.getUserInfo().getHeadPic(), viewHolder.avatar);
			}
			
			// Listeners are set again on every bind so they capture this row's comment rather than
			// the one the recycled view showed before.
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (player != null) {
						if (player.isPlaying()) {
							player.pause(); // 暂停
						}
					}
					if (result.getUserInfo() != null) {
						mYaYaApplication.mYaYaVistInfoToResult = result.getUserInfo();
						Intent intent = new Intent();
						intent.setClass(VideoOneActivity.this, VisitTabItemActivity.class);
						intent.putExtra("vist", 1);
						startActivity(intent);
					}
				}
			});
			
			viewHolder.reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Prefills the box with a reply prefix and the author's name; the change
					// triggers the TextWatcher, which turns the send label white.
					videoComment.setText("");
					videoComment.setText("回复"+result.getUserInfo().getUserName()+":");
				}
			});
			
			return convertView;
		}

		/**
		 * Holds the child views of one row so getView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			private ImageView avatar; // 头像
			private TextView name; // 姓名
			private TextView content; // 内容
			private Button reply;// 回复
			private TextView time; // 创建时间
		}
	}

	/**
	 * 改变当前影像是否公开
	 * 
	 * @param videoId
	 * @param videoIsPublic
	 */
	@SuppressWarnings("resource")
	int changeVideoPublic(int videoId, int videoIsPublic) {
		int result = -1;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("video_id", videoId);
		paramsMap.put("video_isPublic", videoIsPublic);

		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_CHEAN_PUBLIC_URL, paramsMap, null);
			loginStateString = new String(loginStateString);
			JSONObject result2 = new JSONObject(loginStateString);
			int code = Integer.parseInt(result2.getString("code"));
			if (code == 200) {
				result = 200;
			} else if (code == 10013) {
				result = 10013;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same code mapping as changeVideoPublic: 200, 10013, otherwise -1. The only caller passes an
	 * empty reason.
	 */
	int addReport(int userId, int videoId, String reportReason) {
		int result = -1;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("report_userInfo", userId);
		paramsMap.put("report_video", videoId);
		paramsMap.put("report_reason", reportReason);
		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(ServiceUrl.REPORT_SEND_URL, paramsMap, null);
			loginStateString = new String(loginStateString);
			JSONObject result_ = new JSONObject(loginStateString);
			result_.getString("message");
			int code = Integer.parseInt(result_.getString("code"));
			if (code == 200) {
				result = 200;
			} else if (code == 10013) {
				result = 10013;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取得当前影像详细信息
	 * 
	 * @param videoId
	 * @return
	 */
	private UserVideo getSingleFindVideoList(int videoId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("video_id", videoId);
		// This local shadows the mUserVideo field; the caller assigns the result to the field.
		UserVideo mUserVideo = new UserVideo();

		String loginStateString;
		try {
			loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_COMMENT_URL, paramsMap, null);
			loginStateString = new String(loginStateString);
			JSONObject result = new JSONObject(loginStateString);
			if (Integer.parseInt(result.getString("code")) == 200) {
				JSONObject video = result.getJSONObject("video");
				mUserVideo.setId(Integer.parseInt(video.getString("id")));
				mUserVideo.setVideo(video.getString("video"));
				mUserVideo.setLove(Integer.parseInt(video.getString("love")));
				mUserVideo.setVideoImage(video.getString("videoImage"));
				mUserVideo.setExplanation(video.getString("explanation"));
				mUserVideo.setCreateTime(video.getString("createTime"));
				mUserVideo.setPlayNum(Integer.parseInt(video.getString("playNum")));

				JSONObject userInfo = video.getJSONObject("userInfo");
				// This local shadows the mUserInfo field; it only reaches the field through the
				// init task's onPostExecute.
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setId(Integer.parseInt(userInfo.getString("id")));
				mUserInfo.setLv(Integer.parseInt(userInfo.getString("lv")));
				mUserInfo.setIsFans(Integer.parseInt(userInfo.getString("isFans")));
				mUserInfo.setFansNum(Integer.parseInt(userInfo.getString("fansNum")));
				mUserInfo.setAssetNum(Integer.parseInt(userInfo.getString("assetNum")));
				mUserInfo.setIsFans(Integer.parseInt(userInfo.getString("isFans")));
				mUserInfo.setCharmNum(Integer.parseInt(userInfo.getString("charmNum")));

				mUserInfo.setConstellation(userInfo.getString("constellation"));
				mUserInfo.setHeadPic(userInfo.getString("headPic"));
				mUserInfo.setAddress(userInfo.getString("address"));
				mUserInfo.setUserName(userInfo.getString("userName"));

				mUserInfo.setAge(Integer.parseInt(userInfo.getString("age")));
				mUserInfo.setGender(userInfo.getString("gender"));
				mUserInfo.setAttentionNum(Integer.parseInt(userInfo.getString("attentionNum")));
				mUserInfo.setSignature(userInfo.getString("signature"));

				mUserVideo.setUserInfo(mUserInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserVideo;

	}

	@Override
	protected void onDestroy() {
		tv.setSurfaceTextureListener(null); // 窗口随后移除画面时不再回调已释放的播放器
		// Released after the listener is detached, so a later surface callback cannot reach a
		// released player.
		player.release();
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		tv.setScaleX(1.00001f);
		player.setLooping(true);
		player.setSurface(new Surface(surface));
		player.start();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (player.isPlaying()) {
			player.pause(); // 暂停而不停止: 画面回来时 start() 接着播
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The default of 0 makes the init task skip the request and return the empty UserVideo
		// created in onCreate.
		videoId = getIntent().getIntExtra("commentId", 0);
		AsyncInitDataTask data = new AsyncInitDataTask();
		data.execute();
	}
	/**
	 * 评论更新数据
	 */
	public void fushComment() {
		AsyncCommentDataTask comData = new AsyncCommentDataTask();
		comData.execute();
	}
	
	/**
	 * 异步创建任务
	 * 
	 */
	class AsyncInitDataTask extends AsyncTask<Void, Void, UserVideo> {

		@Override
		protected UserVideo doInBackground(Void... params) {
			isInitData = true;
			if (videoId != 0) {
				// Runs on the worker thread and writes the field that share and like handlers read
				// later on the main thread.
				mUserVideo = getSingleFindVideoList(videoId);
			}
			return mUserVideo;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(UserVideo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getUserInfo() != null) { //视频信息
					mUserInfo = result.getUserInfo();
					// The follow button is hidden on the user's own video. Otherwise checkFans
					// with action 0 queries the follow state from within onPostExecute.
					if(mUserInfo.getId() == mYaYaApplication.mYaYaUserInfoToResult.getId()){
						attAdd.setVisibility(View.GONE);
					}
					else {
						// Only the message "1" counts as following; "" from a failure counts as
						// not following.
						if(!checkFans(mUserInfo.getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(), 0).equals("1")){
							isFans = 0;
							attAdd.setBackgroundResource(R.drawable.v2_add_attt);
						} else {
							isFans = 1;
							attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
						}
					}
					
					if (mUserInfo != null && mUserInfo.getUserName() != null && !mUserInfo.getUserName().equals("")) {
						commentUserName.setText(mUserInfo.getUserName().toString());
						userNameTitle.setText(mUserInfo.getUserName().toString());
					}
					
					if (mUserInfo != null && mUserInfo.getHeadPic() != null) {
						asyncloadImage(personalAvatar, mUserInfo.getHeadPic());
					}
					
					if (result.getVideo() != null && !result.getVideo().equals("")) {
						// Loads a still frame for yuImage by appending a frame query to the video
						// URL; Weibo sharing later reads this drawable as its thumbnail.
						asyncloadImage(yuImage, result.getVideo()+"?vframe/jpg/offset/1/w/300/h/300");
					}
					
					loveNum.setText(result.getLove() + " 喜欢");
					// An empty caption hides the caption block entirely.
					if (result.getExplanation().equals("")) {
						conn.setVisibility(View.GONE);
					} else {
						conn.setVisibility(View.VISIBLE);
						con.setText(result.getExplanation());
					}
					quanLoad.setVisibility(View.VISIBLE);
					nativeVideo(result.getVideo());
					// Checked right after nativeVideo starts. On a first visit the download is
					// still running, so the result is false and the Weibo image carries no bitmap.
					isHaveImage = getVideoImage(result.getVideo());
					//初始化后拉取评论
					fushComment();
				}
				else {
					showTips(0, R.string.toast_tip_no_net);
				}

			} else { // 有网无数据
				showTips(0, R.string.toast_tip_no_net);
			}
			isInitData = false;
		}
	}
	/**
	 * @Description 评论列表数据
	 * 
	 */
	class AsyncCommentDataTask extends AsyncTask<Void, Void, List<VideoComment>> {

		@Override
		protected List<VideoComment> doInBackground(Void... params) {
			isInitData = true;
			List<VideoComment> list = coments; // 列表在 onPostExecute 中换, 显示中的适配器不受后台线程影响
			if (videoId != 0) {
				// A null list reaches onPostExecute, which shows the no-network tip but still
				// installs listeners.
				list = ServiceUrl.getVideoComments(videoId, mYaYaApplication);
				isLove(mYaYaApplication.mYaYaUserInfoToResult.getId(), videoId);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<VideoComment> result) {
			super.onPostExecute(result);
			if (result != null) { // 有网
				if (result.size() >= 0) {
					coments = result;
					commentNum.setText("共 "+result.size()+" 评论");
					commentListAdapter = new CommentListAdapter();
					commentScrollView.setAdapter(commentListAdapter);
					commentScrollView.setVisibility(View.VISIBLE);
					// Publishes the comment count through a static field on the application class.
					YaYaApplication.tempCommentNum = result.size();
				} else { 
					commentScrollView.setVisibility(View.GONE);
				}
			} else { 
				showTips(0, R.string.toast_tip_no_net);
			}
			// Listeners are attached here rather than in onCreate, so nothing on the screen
			// responds until the first comment load completes.
			setListener();
			// The liked-state check is chained after each comment load, as a new task each time.
			AsyncIsLoveDataTask isLoveData = new AsyncIsLoveDataTask();
			isLoveData.execute();

			
			isCommentData = false;
		}
	}

	class AsyncLoveDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = -1;
			if (videoId != 0) {
				result = addLove(mYaYaApplication.mYaYaUserInfoToResult.getId(), videoId);
			}
			return result;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 200) { // 有网
				ResourceBuffer.setImage(R.drawable.v3_loved , loveAdd, VideoOneActivity.this);
				// The displayed count is the loaded love count plus one and is not refetched;
				// 10005 leaves the view unchanged.
				loveNum.setText((mUserVideo.getLove() + 1) + " 喜欢");
				loveNum.setTextColor(Color.RED);
			} else if (result == 10005) { // 已经赞
			}else { // 无网
				showTips(0, R.string.vist_net);
			}
		}
	}
	class AsyncIsLoveDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			if (videoId != 0) {
				result = isLove(mYaYaApplication.mYaYaUserInfoToResult.getId(), videoId);
			}
			return result;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) { // 有网
				// Only the message "1" switches on the liked icon and red count; "" from a failed
				// request leaves them unchanged.
				if(result.equals("1") ){
					ResourceBuffer.setImage(R.drawable.v3_loved , loveAdd, VideoOneActivity.this);
					loveNum.setTextColor(Color.RED);
				} 
			} else { // 无网
				showTips(0, R.string.vist_net);
			}
		}
	}

	int reportStatus = 0;
	Runnable ReportRunnableUi = new Runnable() {
		@Override
		public void run() {
			if (reportStatus == 200) {
				showCustomToast("举报成功");
			}
			else if (reportStatus == 10013) {
				showCustomToast("您已经举报");
			}
			else {
				showCustomToast("网络错误");
			}
		}
	};
	class AsyncReportDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int result = -1;
			if (videoId != 0) {
				// Reports from the logged-in user with an empty reason.
				result = addReport(mYaYaApplication.mYaYaUserInfoToResult.getId(), videoId, "");
			}
			return result;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 200) { // 有网
				showTips(0, R.string.msg_report_s);
			} else if (result == 10013) { // 已经举报
				showTips(0, R.string.msg_report_d);
			} else { // 无网
				showTips(0, R.string.vist_net);
			}
		}
	}

	/**
	 * 公开异步回调
	 * 
	 */
	class AsyncPublicDataTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int result = -1;
			// Sends nothing unless a visibility option was picked, so the task then shows the
			// network tip for -1.
			if (videoPublic != 0 && mUserVideo != null) {
				result = changeVideoPublic(mUserVideo.getId(), videoPublic);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 200) { // 成功
				showTips(0, R.string.msg_change_s);
			} else if (result == 10013) { // 失败
				showTips(0, R.string.msg_change_d);
			} else {
				showTips(0, R.string.vist_net);
			}
		}
	}

	/** QQ分享 */
	public void shareQZone(Context con,String path){
		final Bundle params = new Bundle();
		String commentIdS = videoId + "";
		UserInfo user = mUserInfo;
		if (user != null) {

			String voidString = Base64.encode(commentIdS.getBytes());

			params.putInt("req_type", shareType);
			params.putString("targetUrl", "http://www.videoshare.example/v/" + voidString);
			params.putString("title", user.getUserName().toString() + " 用 易播 拍摄的视频，太有内涵了。");
			params.putString("summary", user.getUserName().toString() + "用 易播 拍摄的视频，太有内涵了。");
			params.putString("imageUrl", path+"?vframe/jpg/offset/1/w/360/h/350");
			params.putString("appName", "易播");
			
			doShareToQzone(params);

		} else {
			this.showTips(0, R.string.vist_net);
		}
	}
	/**
	 * 第三方相关信息分享到QZone
	 * @param params
	 */
	private void doShareToQzone(final Bundle params) {
		// The SDK call runs on a new thread, and all three listener callbacks only write the same
		// log line.
		final Activity activity = this;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						mTencent.shareToQQ(activity, params, new IUiListener() {
							@Override
							public void onCancel() {
								Log.i("yy", "!!!!!!!!!!!!!!");
							}
							@Override
							public void onError(UiError e) {
								Log.i("yy", "!!!!!!!!!!!!!!");
							}
							@Override
							public void onComplete(Object response) {
								Log.i("yy", "!!!!!!!!!!!!!!");
							}
						});
					}
				}).start();
		
	}
	
	/**
	 * Sends only when the installed Weibo app supports the share API; otherwise it shows a toast.
	 */
	public void sendMessage() {
		
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			mWeiboShareAPI.getWeiboAppSupportAPI();
			sendMultiMessage();
		} else {
			showCustomToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	public void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// yuImage is set in findViewById, so image and text are attached whenever the views were
		// found.
		if (yuImage != null) {
			weiboMessage.imageObject = getImageObj();
			weiboMessage.textObject = getTextObj();
		}
		// The video object is always attached; its thumbnail comes from yuImage's current
		// drawable.
		weiboMessage.mediaObject = getVideoObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		// The text stays empty when the publisher is unknown; otherwise it embeds the publisher's
		// user name.
		TextObject textObject = new TextObject();
		if (mUserInfo != null) {
			String text = mUserInfo.getUserName().toString();
			text = "大伙来过来瞧瞧,这是 " + text + " 用 易播 拍摄的视频，太内涵了 (@易播)。地址 >> ";
			textObject.text = text;
		}
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		String commentIdS = videoId + "";
		ImageObject imageObject = new ImageObject();
		// The bitmap is attached only when a cached-file thumbnail was made and the drawable
		// exists, while the action link is always set from the encoded video id.
		if (isHaveImage) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) yuImage.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				imageObject.setImageObject(bitmap);
			}
		}
		String voidString = Base64.encode(commentIdS.getBytes());
		imageObject.actionUrl = "http://www.videoshare.example/v/" + voidString;

		return imageObject;
	}
	/**
	 * 创建多媒体（视频）消息对象。
	 * 
	 * @return 多媒体（视频）消息对象。
	 */
	private VideoObject getVideoObj() {
		String name = "易播";
		String commentIdS = videoId + "";
		if (mUserInfo != null) {
			name = mUserInfo.getUserName().toString();
		}
		VideoObject videoObject = new VideoObject();
		// A fresh GUID is generated on each call, so every share request carries a new identifier.
		videoObject.identify = Utility.generateGUID();
		videoObject.title = name + " 分享视频";
		videoObject.description = "易播";

		BitmapDrawable bitmapDrawable = (BitmapDrawable) yuImage.getDrawable();
		Bitmap bitmap = bitmapDrawable.getBitmap();
		videoObject.setThumbImage(bitmap);

		String voidString = Base64.encode(commentIdS.getBytes());
		videoObject.actionUrl = "http://www.videoshare.example/v/" + voidString;
		// The action, data and HD data URLs all point to the same encoded-id link, and the
		// duration is a fixed 10.
		videoObject.dataUrl = "http://www.videoshare.example/v/" + voidString;
		videoObject.dataHdUrl = "http://www.videoshare.example/v/" + voidString;
		videoObject.duration = 10;
		videoObject.defaultText = "易播";
		return videoObject;
	}
	@SuppressLint("SdCardPath")
	private boolean getVideoImage(String strPath) {
		boolean flag = true;
		isDirExist("yaya");
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		// 本地缓存的视频文件
		File myFileTemp = new File(SDCardRoot + "yaya/tmp" + strFileExtension);

		if (myFileTemp.exists()) {
			String tempImage = SDCardRoot + "yaya/tmp" + strFileExtension;
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(tempImage, MediaStore.Images.Thumbnails.MINI_KIND);
			yuImage.setImageBitmap(bitmap);
			
		} else {
			return false;
		}
		return flag;
	}

}
