/*
 * Binds a list of UserVideo records to feed rows, each with a thumbnail, author details, counters,
 * an inline video player and buttons for commenting, liking, reporting, opening the author's
 * profile and sharing. getView inflates a new row on every call, fills a new ViewHolder and wires
 * listeners that hand their work to that holder. The holder caches each clip under the wanpai
 * folder on external storage, downloading it on a background thread when absent, then posts
 * runnableUi on the adapter's Handler to load the local file into the player. Like and report
 * calls store the server's status code in the holder's loveStatus and post a runnable that turns
 * it into a count update or a toast. Sharing goes through the Weibo and QQ SDK instances built
 * once in the constructor.
 */
package com.prinodor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.UserActivity;
import com.prinodor.activity.CommentActivity;
import com.prinodor.model.PhoneState;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.staggered.ScaleImageView;
import com.prinodor.ui.MvideoView;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.ReportDialog;
import com.prinodor.ui.ReportDialog.Dialogcallback;
import com.prinodor.ui.ShareDialog;
import com.prinodor.ui.WBShareItemView;
import com.prinodor.utils.Base64;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the caller's list by reference, so clear, add and addAll change that same list; only clear
 * calls notifyDataSetChanged, so callers of add and addAll must notify the adapter themselves.
 */
public class MainHomeAdapterTab extends BaseAdapter{

	private Context mContext;           //上下文
	private List<UserVideo> mResults = null;	     //用户视频
	private ImageLoader mLoader; //读取图片
	YaYaApplication mYoYoApplication;
	/**
	 * ViewHolder declares its own field with this name, so code inside the holder reads and writes
	 * the holder's copy, not this one.
	 */
	private String currentTempFilePath = ""; 
	/**
	 * Created in the constructor with the no-argument Handler constructor, which binds to the
	 * constructing thread's looper, so the adapter must be built on the main thread for the posted
	 * runnables to touch views.
	 */
	private Handler handler = null;
	private boolean isPlay = false;
	private PhoneState phoneState = null;
	int lastX, lastY;
	/**
	 * Ends with a separator, so "wanpai/tmp" plus a file name can be appended directly to form a
	 * full path.
	 */
	String SDCardRoot  = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	int count = 10;
	String appID = "YOUR_WECHAT_APP_ID";
	String contentUrl = "http://www.umeng.com/social";
	private Activity mActivity;
	Tencent mTencent = null;//腾讯实例
	String QQ_APP_ID = "YOUR_QQ_APP_ID"; //qq应用id
	/** 微博分享的接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WBShareItemView mShareWebPageView;	
	File cache;
	/**
	 *  创建一个新的实例 MainHomeAdapterTab.  
	 *  @param context
	 *  @param results
	 */
	public MainHomeAdapterTab(Context context,Activity activity, List<UserVideo> results,YaYaApplication myayaApplication,File cache) {
		super();
		ServiceUrl.getServiceURL(context);
		mContext = context;
		mResults = results;
		mYoYoApplication = myayaApplication;
		this.cache = cache;
		mLoader = new ImageLoader(mContext);
		handler = new Handler();
		mActivity = activity;
		 /**
		   * 第一个参数为应用的Context
		   * 第二个参数为应用在微博开放平台注册的appkey
		   */
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		
		/**
		 * 第一个参数为应用申请的AppId
		 * 第二个参数为应用的Context
		 */
		mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
	}
	@Override
	public int getCount() {
		return mResults.size();
	}
	/**
	 * 清空适配器数据 
	 */
	
	public void clear() {
		mResults.clear();
		// Only this method notifies the list view; add and addAll do not.
		notifyDataSetChanged();
	}
	/**
	 * 添加用户视频  
	 */
	
	public void add(UserVideo userVideo) {
		mResults.add(userVideo);
	}
	/**
	 * 添加一组用户视频
	 */
	public void addAll(List<UserVideo> userVideos) {
		mResults.addAll(userVideos);
	}
	@Override
	public Object getItem(int position) {
		return mResults.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The ID is just the position, so IDs shift whenever items are inserted or removed ahead
		// of a row.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The typeface is loaded from assets again on every getView call.
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf");
		View v = null;
		// Screens at least 1280 pixels tall get the HD layout inflated against the parent; smaller
		// ones inflate with a null parent, so that row's root layout params come from the list
		// rather than the XML.
		if (YaYaApplication.myScreenHeight >= 1280) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_home_video_att_hd, parent,false);
		}else {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_home_video_att2, null);
		}
		// convertView is never reused: every call builds a fresh row and holder, so every bind
		// runs nativeVideo again and may start another download.
		final ViewHolder holder = new ViewHolder();
		holder.yuImage = (ImageView) v.findViewById(R.id.yue);
		holder.userName = (TextView) v.findViewById(R.id.home_friend_item_name);
		holder.vv = (MvideoView)v.findViewById(R.id.vido_videoviewer);
		holder.playtogglebutton = (ToggleButton)v.findViewById(R.id.vido_playtogglebutton);
		holder.vv.setFocusable(false); //去焦点
		holder.vv.setEnabled(false);//设置不能触摸
		holder.userSign = (TextView) v.findViewById(R.id.home_friend_item_time);
		holder.videoTime = (TextView) v.findViewById(R.id.home_friend_item_arrow);
		holder.commentNum = (TextView) v.findViewById(R.id.comment_num);
		holder.loveNum = (TextView) v.findViewById(R.id.love_num);
		holder.playNum = (TextView) v.findViewById(R.id.play_num);
		holder.headPic = (ScaleImageView) v.findViewById(R.id.home_friend_item_avatar);
		holder.quanLoad = (ProgressBar) v.findViewById(R.id.quan);
		holder.commentList = (MyListView) v.findViewById(R.id.voide_comment_display);
		//按钮
		holder.commentSend = (ImageView) v.findViewById(R.id.home_att_comment);
		holder.loveSend = (ImageView) v.findViewById(R.id.home_att_love);
		holder.moreSend = (ImageView) v.findViewById(R.id.home_att_more);
		holder.shareSend = (ImageView) v.findViewById(R.id.home_att_sh);
		v.setTag(holder);
        final UserVideo newBean =  mResults.get(position);
		if(newBean != null){
			// Kept as a string because the share methods Base64-encode its bytes to build the
			// share link.
			holder.voideId = newBean.getId()+"";
			holder.userName.setText(newBean.getUserInfo().getUserName());	//视频用户
			// Starts the cache-or-download path that eventually loads the clip into vv.
			holder.nativeVideo(mResults.get(position).getVideo());	 //视频地址
			if (YaYaApplication.myScreenHeight >= 1280) {
				// The thumbnail is a frame taken from the video URL, requested at the larger
				// 360/350 size for tall screens and 320/300 otherwise.
				mLoader.DisplayImage(mResults.get(position).getVideo()+"?vframe/jpg/offset/1/w/360/h/350", holder.yuImage);
			}else{
				mLoader.DisplayImage(mResults.get(position).getVideo()+"?vframe/jpg/offset/1/w/320/h/300", holder.yuImage);
			}
			holder.userName.setTypeface(fontFace);//字体
			holder.userSign.setText(newBean.getUserInfo().getSignature());//用户签名
			holder.userSign.setTypeface(fontFace);
			// The count sits inside full-width parentheses; LoveRunnableUi strips exactly these
			// characters to parse the number back, so a format change here must be mirrored there.
			holder.loveNum.setText("（" + newBean.getLove()+"" + "）"); //喜欢次数
			holder.loveNum.setTypeface(fontFace);
			holder.playNum.setText("播放 " + newBean.getPlayNum()+" 次"); //播放次数
			holder.playNum.setTypeface(fontFace);
			mLoader.DisplayImage(ServiceUrl.SERVER_HEAD + newBean.getUserInfo().getHeadPic(), holder.headPic);
		}
		holder.playtogglebutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked stands for the paused state: playMedia(false) does nothing, so checking
				// only updates the button, while unchecking starts playback and shows the player.
				if (isChecked) {
					holder.playMedia(false);
				}else {
					holder.playMedia(true);
				}
				
			}
		});
		holder.playtogglebutton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false at the end so the toggle still gets its normal click and
				// checked-change handling after this listener runs.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					holder.vv.setBackgroundDrawable(null);
					break;
				// A drag while playing hides the player, shows the thumbnail and checks the toggle
				// (whose listener then does nothing), then pauses, seeks to 1 ms and calls start
				// again on the hidden player.
				case MotionEvent.ACTION_MOVE:
					if (holder.vv.isPlaying()) {
						holder.vv.setBackgroundResource(R.drawable.v2_ssbb);
						holder.vv.setVisibility(View.GONE);
						 holder.playtogglebutton.setChecked(true);
						 holder.vv.pause();
						 holder.vv.seekTo(1);
						 holder.vv.start();
						 holder.yuImage.setVisibility(View.VISIBLE);
						 
					}
					break;

				}
				return false;
			}
		}); 
		//评论按钮
		holder.commentSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (holder.vv!=null) {
					// 处理视频视图可见状态 
					holder.vv.pause();
					holder.vv.seekTo(0);
					holder.playtogglebutton.setChecked(true);
					holder.yuImage.setVisibility(View.VISIBLE);
				}
				Intent intent = new Intent(mContext,CommentActivity.class);
				// CommentActivity receives the video id and its owner's id under the keys
				// commentid and commentuserid.
				intent.putExtra("commentid", newBean.getId());
				intent.putExtra("commentuserid", newBean.getUserInfo().getId());
				mContext.startActivity(intent);
			}
		});
		//喜欢按钮
		holder.loveSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// addLove runs its request on this click's thread and only posts LoveRunnableUi
				// once a response has been parsed.
				holder.addLove(mYoYoApplication.mYaYaUserInfoToResult.getId(),
						newBean.getId()	);
			}
		});
		//更多按钮
		holder.moreSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 ReportDialog myDialog = new ReportDialog(mContext);
			 /*回调接口*/
			 myDialog.setDialogCallback(new Dialogcallback() {
				@Override
				public void dialogdo(String string) {
					// The dialog hands back the reason string the user picked, which addReport
					// sends with the user and video ids.
					holder.addReport(mYoYoApplication.mYaYaUserInfoToResult.getId(),
							newBean.getId(),string);
				}
			});	
			 myDialog.show();
			}
		});
		//头像查看
		holder.headPic.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if(newBean != null){
					// The visited user is handed over through the application object, with the
					// vist extra set to 1, rather than inside the intent.
					mYoYoApplication.mYaYaVistInfoToResult = newBean.getUserInfo();
					Intent intent = new Intent();
					intent.setClass(mContext, UserActivity.class);
					intent.putExtra("vist", 1);
					mContext.startActivity(intent);
				}
			}
		});
		//分享
		holder.shareSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareDialog shareDialog = new ShareDialog(mContext, R.style.dialog_avat) {
				
					@Override
					public void doGoToSina() {
						this.dismiss();
						//sina
						try {
							// 这里是否需要检查微博应用的支持情况
							if (mWeiboShareAPI.checkEnvironment(true)){
								mWeiboShareAPI.registerApp();
								holder.sendMessage();
							}
						} catch (WeiboShareException e) {
							e.printStackTrace();
							Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void doGoToQQwei() {
						// Converts whatever drawable the thumbnail currently holds into a bitmap
						// for the QQ microblog share.
						Bitmap bitmap = ResourceBuffer.convertDrawable2BitmapSimple(holder.yuImage.getDrawable()); 
						holder.shareQQwei(bitmap);
						this.dismiss();
					}
					
					@Override
					public void doGoToQQfrind() {
						this.dismiss();
						// 分享
						holder.share(mContext, newBean.getVideo());
					}

					@Override
					public void doGoToCancle() {
						this.dismiss();
					}
				};
				
				// The dialog is placed at the bottom of the screen with its animation style set
				// before show is called.
				shareDialog.getWindow().setGravity(Gravity.BOTTOM);
				Window window = shareDialog.getWindow();
				window.setWindowAnimations(R.style.dialogWindowAnim);
				
				shareDialog.show();
			}
		});
		holder.vv.setOnErrorListener(new  OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i("yy", "error----------------zzzzzzzzzzzzzzzzzzzzzzzz");
				// Returning true marks the error as handled, so the player neither shows its own
				// error dialog nor calls a completion listener.
				return true;
			}
		});
		return v;
	}
	/**
	 * Non-static, so it reaches the adapter's handler, context, SDK instances and SDCardRoot; it
	 * implements OnPreparedListener so runnableUi can register the holder itself with the player.
	 */
	class ViewHolder implements OnPreparedListener{
		ImageView yuImage;	
		TextView userName;	
		MvideoView vv;
		ToggleButton playtogglebutton;
		TextView userSign;	
		TextView videoTime;	
		TextView commentNum;
		TextView loveNum;
		TextView playNum;
		ScaleImageView headPic;
		ProgressBar quanLoad;
		MyListView commentList;
		List<VideoComment> videoComments ;
		
		ImageView commentSend;
		ImageView loveSend;
		ImageView shareSend;
		ImageView moreSend;
		
		ScaleImageView iv_header;
		FrameLayout iv_Frame;
		/**
		 * Shared by the like and report results: 200 means success, 10005 already liked, 10013
		 * already reported and -1 any other code.
		 */
		int loveStatus = 0;
		 
		Runnable LoveRunnableUi = new Runnable() {
			@Override
			public void run() {
				// Example: the label "（12）" becomes "12", and a 200 status shows "（13）"; parseInt
				// throws if the label holds anything but digits.
				String loveText=loveNum.getText().toString().trim().replaceAll("（", "").replaceAll("）", "");
				int love = Integer.parseInt(loveText);
				if (loveStatus == 200) {
					love = love + 1;
					loveNum.setText("（" + love+"" + "）");
				}else if (loveStatus == 10005) {
					Toast.makeText(mContext, "喜欢过", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Runnable ReportRunnableUi = new Runnable() {
			@Override
			public void run() {
				if (loveStatus == 200) {
					Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
				}else if (loveStatus == 10013) {
					Toast.makeText(mContext, "您已经举报", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		/**
		 * Loads the cached file into the hidden player and registers this holder for onPrepared;
		 * seekTo(1) and pause leave the clip near its start with the thumbnail still shown.
		 */
		Runnable runnableUi=new Runnable(){
			public void run() {				
				vv.setVisibility(View.GONE);
				vv.setVideoPath(currentTempFilePath);
				vv.requestFocus();
				vv.setOnPreparedListener(ViewHolder.this);
				vv.seekTo(1);
				vv.pause();
				yuImage.setVisibility(View.VISIBLE);
			}
		};
		/**
		 * Written by nativeVideo for a cached clip or by setDataSource before its download starts,
		 * and read by runnableUi once that file is in place.
		 */
		String currentTempFilePath = "";
		String voideId = "";
		Runnable runnableUiSS=new Runnable(){
			public void run() {	
				
			
			}
		};
		//************************* 通过链接播放视频开始
		// 播放
		public void playMedia(boolean isplay) {
			// Only a true argument does anything: it starts playback and swaps the thumbnail for
			// the player.
			if (isplay) {		
				vv.start();
				yuImage.setVisibility(View.GONE);
				vv.setVisibility(View.VISIBLE);
			}	
		}
		// 停止播放
		public void stopMedia() {
			// A player already at position 0 is left alone; otherwise it is paused, rewound,
			// hidden and the toggle is set to its paused state.
			if(vv.getCurrentPosition()!=0) {
				 playtogglebutton.setChecked(true);
				vv.pause();
				vv.seekTo(0);
				vv.setVisibility(View.GONE);
				yuImage.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The clip loops, so playback keeps going until the user or stopMedia pauses it.
			mp.setLooping(true);
			mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					if(!mp.isPlaying()) {
						playMedia(false);
					}
					// Every completed seek ends in stopMedia: a seek landing off position 0 pauses
					// and rewinds to 0, and that rewind's own completion finds position 0 and
					// stops there.
					stopMedia();
				}
			});

			mp.setOnCompletionListener(null);
			// 获取缓冲的长度
			mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// 在缓冲中可以加上一个Loading画面和一个Textview，随着percent值得变化去更新TextView的显示值。
					Log.d(this.getClass().getName(),"percent: " + percent);
				}
			});
			// Playback starts as soon as the player is prepared, replacing the thumbnail with the
			// video.
			playMedia(true);
		}

		

		@SuppressLint("SdCardPath")
		public void nativeVideo(final String strPath) {
			// Creates the cache folder before either branch uses a path inside it.
			isDirExist("wanpai");			
			File myFileOld = new File(strPath);			
			// Despite its name this holds the URL's last path segment; for a URL ending in
			// clip.mp4 the cache path is SDCardRoot + "wanpai/tmpclip.mp4".
			String strFileExtension = myFileOld.getName();		
			// 以（SDCardRoot + "wanpai/tmp" + strFileExtension ）存在，就不再读取
			File myFileTemp = new File(SDCardRoot + "wanpai/tmp" + strFileExtension);
			// A cached clip is loaded at once; otherwise a new thread downloads it, and a failed
			// download is only logged, so runnableUi is not posted and the player stays unloaded.
			if (myFileTemp.exists()) {
				currentTempFilePath = SDCardRoot + "wanpai/tmp" + strFileExtension;
				handler.post(runnableUi);
			} else {
				new Thread(new Runnable() {
					public void run() {
						try {
							setDataSource(strPath);
						} catch (Exception e) {
							Log.e("yy", e.getMessage(), e);
						}
					}
				}).start();
			}
		}
		@SuppressLint("SdCardPath")
		public void setDataSource(String strPath) throws Exception {
			// Downloads the whole clip with a blocking stream copy, so it must run off the main
			// thread, as nativeVideo does.
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File myFileOld = new File(strPath);
			String strFileExtension = myFileOld.getName();
			// 下载到临时文件
			File myFileTemp = new File(SDCardRoot + "wanpai/tmp" + strFileExtension);
			// The copy goes to a file of this thread's own and takes the cached name only once it is
			// whole, so nativeVideo never finds a partial clip there.
			File myFilePart = new File(myFileTemp.getPath() + ".tmp" + Thread.currentThread().getId());
			myFilePart.createNewFile();
			// Points the holder at the final cached name before copying; runnableUi reads it only
			// after the rename.
			currentTempFilePath = myFileTemp.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myFilePart);
			byte buf[] = new byte[128];
			try {
			do {
				int numread = is.read(buf);
				// read returns -1 at end of stream, and a return of 0 is treated as the end as
				// well.
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
			} finally {
				// Both streams are closed even when the copy throws; the exception then skips the
				// rename and the post and reaches nativeVideo's catch.
				fos.close();
				is.close();
			}
			myFilePart.renameTo(myFileTemp);
			// Posted through the handler because the player and thumbnail may only be touched on
			// the main thread.
			handler.post(runnableUi);
		}
		
		public void isDirExist(String dir) {
			// mkdir creates only the last level, so SDCardRoot itself must already exist.
			File file = new File(SDCardRoot+ dir + File.separator);
			if(!file.exists()){//判断是否存在
				file.mkdir();
			}
		}
		
		/** 分享到QQ好友 */
		public void share(Context con,String path){
			Bundle params = new Bundle();
			// The target link is the share base address plus the Base64 encoding of voideId's
			// bytes in the default charset.
			params.putString("targetUrl", "http://www.video-share.example/v/" + Base64.encode(voideId.getBytes()));
			params.putString("title", "鸭鸭微拍");
			params.putString("imageUrl", path + "?vframe/jpg/offset/1/w/360/h/350");
			// The listener ignores success, error and cancel alike, so the user gets no feedback
			// from this share.
			mTencent.shareToQQ(mActivity, params, new IUiListener() {
				public void onComplete(Object response) {
				}
				public void onError(UiError e) {
				}
				public void onCancel() {
				}
			});
		}
		/**
		 * Posts the user and video ids as form fields, maps the response code onto loveStatus and
		 * posts LoveRunnableUi; any exception from the request or parsing is only printed, so no
		 * toast appears.
		 */
		void addLove(int userId, int videoId) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId);
			paramsMap.put("video.id", videoId);
	        try {
	            //返回一个字符串
	            String loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_ADD_LOVE_URL , paramsMap, null);
	            Log.i("yy", loginStateString);
	            JSONObject result = new JSONObject(loginStateString);
	            // The message value is discarded, but getString throws when the key is missing,
	            // sending such a response to the catch block.
	            result.getString("message");
	            int resultCode = Integer.parseInt(result.getString("code"));
	            if (resultCode == 200) {
	            	loveStatus = 200; 
	            }else if (resultCode == 10005) {
	            	loveStatus = 10005; 
				}else {
					loveStatus = -1; 
				}
	            handler.post(LoveRunnableUi);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		/**
		 * Follows addLove's steps with the report fields and reason, mapping code 10013 to the
		 * already-reported toast and posting ReportRunnableUi.
		 */
		void addReport(int userId, int videoId,String reason) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("report.userInfo", userId);
			paramsMap.put("report.video", videoId);
			paramsMap.put("report.reason", reason);
	        try {
	            //返回一个字符串
	            String loginStateString = Utils.postFileFormParams(ServiceUrl.REPORT_SEND_URL , paramsMap, null);
	            Log.i("yy", loginStateString);
	            JSONObject result = new JSONObject(loginStateString);
	            result.getString("message");
	            int resultCode = Integer.parseInt(result.getString("code"));
	            if (resultCode == 200) {
	            	loveStatus = 200; 
	            }else if (resultCode == 10013) {
	            	loveStatus = 10013; 
				}else {
					loveStatus = -1; 
				}
	            handler.post(ReportRunnableUi);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		//************************* 通过链接播放视频结束

	     public void sendMessage() {
	    	    // When the installed Weibo app does not support the share API, only a toast is
	    	    // shown and no request is sent.
	    	    if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
	    	        mWeiboShareAPI.getWeiboAppSupportAPI();
	    	        sendMultiMessage();
	    	    } else {
	    	        Toast.makeText(mContext, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
	    	    }
	    	    
	    	}

	    	/**
	    	 * 发送多媒体（图片、视频）组合分享消息到微博。
	    	 */
	    	public void  sendMultiMessage() {
	    	    
	    	    // 1. 初始化微博的分享消息
	    	    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	    	    // Both objects cast the thumbnail's drawable to BitmapDrawable, so the thumbnail
	    	    // must hold a bitmap drawable or the cast throws before any request is sent.
	    	    weiboMessage.imageObject = getImageObj();
	    	    weiboMessage.mediaObject = getVideoObj();

	    	    // 2. 初始化从第三方到微博的消息请求
	    	    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	    	    // 用transaction唯一标识一个请求
	    	    request.transaction = String.valueOf(System.currentTimeMillis());
	    	    request.multiMessage = weiboMessage;

	    	    // 3. 发送请求消息到微博，唤起微博分享界面
	    	        mWeiboShareAPI.sendRequest(request);
	    	    
	    	}
	        private WebpageObject getWebpageObj() {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = "鸭鸭微拍";
			mediaObject.description = "这个人很懒，木有描述";

			// 设置 Bitmap 类型的图片到视频对象里         设置缩略图。
			BitmapDrawable bd = (BitmapDrawable) yuImage.getDrawable();
			mediaObject.setThumbImage(bd.getBitmap());
			String b = Base64.encode(voideId.getBytes());
			mediaObject.actionUrl =  "http://www.video-share.example/v/"+ b;
			mediaObject.defaultText = "鸭鸭";
			return mediaObject;
		}
	    	private ImageObject getImageObj() {
	    	    // Carries the thumbnail bitmap and the same Base64 video link that the video
	    	    // object uses.
	    	    ImageObject imageObject = new ImageObject();

	    	    // 设置缩略图。
	    	    BitmapDrawable bd = (BitmapDrawable) yuImage.getDrawable();
	    	    imageObject.setImageObject(bd.getBitmap());
	    	    String b = Base64.encode(voideId.getBytes());
	    	     imageObject.actionUrl = "http://www.video-share.example/v/"+ b;
	    	  
	    	    return imageObject;
	    	}
	    	/**
	    	 * 创建多媒体（视频）消息对象。
	    	 * 
	    	 * @return 多媒体（视频）消息对象。
	    	 */
	    	private VideoObject getVideoObj() {
	    	    // The action, data and HD data URLs are all the same Base64 video link, and the
	    	    // thumbnail comes from the row's current image.
	    	    VideoObject videoObject = new VideoObject();
	    	    videoObject.identify = Utility.generateGUID();
	    	    videoObject.title = "鸭鸭微拍";
	    	    videoObject.description = "这个人很懒，木有描述";
	    	    
	    	    // 设置 Bitmap 类型的图片到视频对象里         设置缩略图。
	    	    BitmapDrawable bd = (BitmapDrawable) yuImage.getDrawable();
	    	    videoObject.setThumbImage(bd.getBitmap());
	    	    String b = Base64.encode(voideId.getBytes());
	    	    videoObject.actionUrl = "http://www.video-share.example/v/"+ b;
	    	    videoObject.dataUrl = "http://www.video-share.example/v/"+ b;
	    	    videoObject.dataHdUrl = "http://www.video-share.example/v/"+ b;
	    	    videoObject.duration = 10;
	    	    videoObject.defaultText = "鸭鸭";
	    	    return videoObject;
	    	}
	    	 private int shareQQwei(Bitmap bitmap){
	    	        //qq微博
	    	        int resultCode = 0;
	    	        // The bundle carries a JSON format flag, fixed link text and the bitmap
	    	        // compressed as a JPEG at quality 40 out of 100.
	    	        Bundle bundle = new Bundle();
	    	            bundle.putString("format", "json");
	    	            bundle.putString("content", "http://www.video-share.example");     
	    	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
	    	        byte[] buff = baos.toByteArray();
	    	        bundle.putByteArray("pic", buff);
	    	                  Thread th = new Thread(){
	    	            public void run() {
	    	                        
	    	            }
	    	        };
	    	        th.start();

	    	        return resultCode;
	    	    }
		}

}
