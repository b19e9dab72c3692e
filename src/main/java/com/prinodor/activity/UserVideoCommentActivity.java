/*
 * Shows the detail screen for one video comment entry: the poster's name, avatar, signature, like,
 * play and comment counts, the comment list, and the video itself. onCreate inflates a header
 * view, binds widgets mostly from that header, applies an asset font, wires listeners and then
 * calls init. init fills the header from Intent extras and ServiceUrl lookups, then starts the
 * video. Network actions post form parameters through Utils.postFileFormParams and read "code" and
 * "message" from the JSON reply. The video comes from a cached file or from a download on a worker
 * thread; either way runnableUi is posted to the main-thread handler, which points the VideoView
 * at currentTempFilePath.
 */
package com.prinodor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.VideoCommentAdapter;
import com.prinodor.model.StatusResult;
import com.prinodor.model.UserInfo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.utils.Utils;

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
 * 视频评论详情
 */
public class UserVideoCommentActivity extends BasicActivity implements MediaPlayer.OnPreparedListener{

	private String path="http://cdn.example/wuwu.mp4";
    
	
	private UserInfo mUserInfo;// 用户信息
	private ListView mDisplay;// 评论内容展示(评论人)
	private ListView comListView;
	private PhotoCommentHomeAdapter mAdapter;
	private PhotoCommentAdapter photoCommentAdapter;
	private List<VideoComment> photoComents;
	private ImageLoader mLoader;
	/**
	 * Static reference to the inflated header; each onCreate replaces it, and findViewById reads
	 * most widgets out of it rather than out of the activity layout.
	 */
	public static View mCommentHead;

	private ImageView personalAvatar;
	private TextView updateTime;
	private TextView commentUserName;
	private TextView commentUsersign;
	private ImageView commentSend;
	private ImageView loveAdd;
	private TextView commentNum;
	private TextView loveNum;
	private TextView browsePerson;
	private ProgressBar quanLoad;
	// 视频评论条数的评论ID
	private int commentId;
	// 视频评论条数的播放数
	private int commentPlayNum;
	// 视频评论条数的用户赞
	private int userLove;
	// 视频评论条数的用户头像
	private String userImage;
	// 视频评论条数的用户视频
	private String userVideo;
	private String userHeadPic;
	/**
	 * Set to false in init; getPhotoCommentSend decides with its own parameter of the same name,
	 * which shadows this field.
	 */
	private boolean isSend;
	// 返回按钮
	private Button back;
	
	private VideoCommentAdapter videoCommentAdapter;//评论
	private TextView playNum;
	
	private ToggleButton playtogglebutton;
	private VideoView videoviewer;
	private boolean isStart;
	private EditText photoComment;
	private Button sendComment;
	private TextView photoCommentHeart;
	private Button addFansBtn;
	
	private MediaPlayer mMediaPlayer01;
	private SurfaceHolder mSurfaceHolder01;
	private Uri uri;
	private boolean isPlay = false;
	private boolean bIsReleased = false;
	
	private Handler handler;// 调用主线程更改UI
	/**
	 * currentTempFilePath is written either on the main thread (cache hit) or on the download
	 * thread, and read by runnableUi on the main thread.
	 */
	private String currentFilePath = "";// 视频播放路径
	private String currentTempFilePath = "";// 临时文件存储路径

	private boolean isSDyou = false;
	
	/**
	 * Ends with a separator, so appending "wanpai/tmp..." yields a path directly under the
	 * external storage root.
	 */
	String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the handler and header must exist before findViewById reads widgets from
		// mCommentHead, and init runs last because it needs the bound views and posts to the
		// handler through nativeVideo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videocomment);
	
		handler = new Handler();
		mLoader = new ImageLoader(this);
		// Called before init reads any ServiceUrl field.
		ServiceUrl.getServiceURL(this);
		mCommentHead = LayoutInflater.from(this).inflate(R.layout.item_video_comment_head, null);
		
		//绑定控件
		findViewById();
		//设置字体
		setDrawableResource();
		//监听
		setListener();
		//数据填充
		init();
	}
	
	/**
	 * 绑定控件
	 */
	private void findViewById(){
		
		// Everything down to the video view lives in the header; only back and mDisplay come from
		// the activity layout itself.
		comListView=(ListView)mCommentHead.findViewById(R.id.comment_list);
		personalAvatar=(ImageView)mCommentHead.findViewById(R.id.comment_avatar);
		updateTime=(TextView)mCommentHead.findViewById(R.id.comment_data);
		commentUserName=(TextView)mCommentHead.findViewById(R.id.comment_username);
		commentUsersign=(TextView)mCommentHead.findViewById(R.id.comment_usersign);
		commentNum=(TextView)mCommentHead.findViewById(R.id.comment_num);
		loveNum=(TextView)mCommentHead.findViewById(R.id.love_num);
		playNum=(TextView)mCommentHead.findViewById(R.id.play_num);
		quanLoad=(ProgressBar)mCommentHead.findViewById(R.id.quan);
		commentSend=(ImageView)mCommentHead.findViewById(R.id.comment_send);
		loveAdd=(ImageView)mCommentHead.findViewById(R.id.comment_loveadd);
		playtogglebutton=(ToggleButton)mCommentHead.findViewById(R.id.vido_playtogglebutton);
		videoviewer=(VideoView)mCommentHead.findViewById(R.id.vido_videoviewer);
		back=(Button)findViewById(R.id.photocommentdetail_back);
		mDisplay=(ListView)findViewById(R.id.comment_display);
	}
	
	/**
	 * 设置字体
	 */
	private void setDrawableResource() {
		// 设置字体样式
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/YAYA.ttf");
		// Five text views get the asset font; updateTime keeps the default typeface.
		commentUserName.setTypeface(fontFace);
		commentUsersign.setTypeface(fontFace);
		commentNum.setTypeface(fontFace);
		loveNum.setTypeface(fontFace);
		playNum.setTypeface(fontFace);

	}
	
	
	/**
	 * 初始化数据
	 */
	private void init() {
		// Replaces the ImageLoader created in onCreate with a fresh one.
		mLoader = new ImageLoader(this);
		// The header is added before setAdapter, which older ListView versions require.
		mDisplay.addHeaderView(mCommentHead);
		mDisplay.setAdapter(mAdapter);
		isSend = false;
		// Missing int extras fall back to 0.
		commentId = getIntent().getIntExtra("commentId", 0);
		commentPlayNum = getIntent().getIntExtra("playNum", 0);
		userLove = getIntent().getIntExtra("userLove", 0);
		userImage = getIntent().getStringExtra("userImage");
		userVideo = getIntent().getStringExtra("userVideo");
		// mUserInfo is dereferenced below without a null check, so the caller must supply the
		// "userInfo" extra.
		mUserInfo = (UserInfo) getIntent().getParcelableExtra("userInfo");
		userHeadPic = getIntent().getStringExtra("userHeadPic");
		// May return null; the size reads below are guarded, and the same value is handed to
		// VideoCommentAdapter.
		photoComents = ServiceUrl.getVideoComments(commentId, mYaYaApplication);
		
		if(photoComents!=null){
			Log.i("yy", "评论数量==="+photoComents.size());
		}
		// 设置用户昵称
		if (mUserInfo.getUserName() != null
				&& !mUserInfo.getUserName().equals("")) {
			commentUserName.setText(mUserInfo.getUserName().toString());
		}
		//设置头像
		if(userHeadPic!=null){
			// The avatar URL is SERVER_HEAD with the stored file name appended.
			mLoader.DisplayImage(ServiceUrl.SERVER_HEAD+userHeadPic, personalAvatar);
		}
		
		// 设置用户签名
		if (mUserInfo.getSignature() != null
				&& !mUserInfo.getSignature().equals("")) {
			commentUsersign.setText(mUserInfo.getSignature().toString());
		}
		//设置我的喜欢次数
		loveNum.setText(userLove+"");
		//设置播放数量
		playNum.setText(commentPlayNum+"");
		
		if(photoComents!=null){
			commentNum.setText(photoComents.size()+"");
		}
		
		photoCommentAdapter = new PhotoCommentAdapter();
		videoCommentAdapter=new VideoCommentAdapter(this, photoComents);
		
		comListView.setAdapter(videoCommentAdapter);
		
		// The returned message is not used here; the call sends the request and logs the reply.
		isLove(mYaYaApplication.mYaYaUserInfoToResult.getId(),commentId);//判断是否被自己喜欢过了
		
		playtogglebutton.setOnCheckedChangeListener(checkedchangelistener);

		// The spinner stays visible until runnableUi hides it, so it stays up for as long as a
		// download runs or if one fails.
		quanLoad.setVisibility(View.VISIBLE);
		// userVideo serves both as the download URL and as the source of the cache file name.
		nativeVideo(userVideo);
	}
	
	// 目录不存在时创建
	public void isDirExist(String dir) {
		// mkdir creates only the last path segment, so SDCardRoot must already exist; a failed
		// mkdir is ignored.
		File dirFile = new File(SDCardRoot + dir + File.separator);

		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loveAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the logged-in user's id and commentId, which addLove posts as the video
				// id.
				addLove(mYaYaApplication.mYaYaUserInfoToResult.getId(), commentId);
			}
		});
		
		// 发表评论
		commentSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserVideoCommentActivity.this,CommentActivity.class);
				// These extra keys are lower-case and differ from the keys init reads.
				intent.putExtra("commentid", commentId);
				intent.putExtra("commentuserid", mUserInfo.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		personalAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * 发表照片评论
	 * 
	 * @param photoId
	 * @param senderId
	 * @param receiverId
	 * @param comment
	 */
	private boolean getPhotoCommentSend(final int photoId, final int senderId,
			final int receiverId, final String comment,boolean isSend) {
		// When the flag is false, no request is made; only a prompt toast is shown and false is
		// returned.
		if (isSend) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("photo.id", photoId);
			paramsMap.put("sender.id", senderId);
			paramsMap.put("receiver.id", receiverId);
			paramsMap.put("comment.comment", comment);
			try {
				String loginStateString = Utils.postFileFormParams(
						ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, paramsMap, null);
				Log.i("yy", loginStateString);
				String loginMessageString = new String(loginStateString);
				if (loginMessageString != null
						&& loginMessageString.startsWith("\ufeff")) {
					loginMessageString = loginMessageString.substring(1);
				}
				JSONObject jsonObject1 = new JSONObject(loginMessageString);
				final int loginStateCode = jsonObject1.getInt("code");
				final String infoMessages = jsonObject1.getString("message");
				// Code 200 is the only path that returns true: it refetches comments, scrolls,
				// clears the input and hides the soft keyboard.
				if (loginStateCode == 200) {
					Toast.makeText(this, infoMessages, Toast.LENGTH_SHORT)
							.show();
					photoCommentAdapter.notifyDataSetChanged();
					photoComents = ServiceUrl.getVideoComments(commentId, mYaYaApplication);
					// Scrolls to the position equal to the refetched comment count.
					mDisplay.setSelection(photoComents.size());
					photoComment.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				} else {
					Toast.makeText(this, "发表成功~", Toast.LENGTH_SHORT).show();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "评论错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "亲，请输入评论", Toast.LENGTH_SHORT).show();
		}	
		return false;	
	}
	
	/**
	 * 关注星球
	 * 
	 * @param userId
	 * @param fansId
	 * @param attStauts
	 * @return
	 */
	private String checkFans(final int userId, final int fansId,
			final int attStauts) {
		String requestURL = "";
		// A status of 1 selects the add-fans URL; any other value selects the is-fans query URL.
		if (attStauts == 1) {
			requestURL = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
		} else {
			requestURL = ServiceUrl.MY_FANS_IS_FANS;
		}
		String message = "";
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		paramsMap.put("fansInfo.id", fansId);
		try {
			String loginStateString = Utils.postFileFormParams(requestURL,
					paramsMap, null);
			Log.i("yy", loginStateString);
			String loginMessageString = new String(loginStateString);
			JSONObject jsonObject1 = new JSONObject(loginMessageString);
			// The server sends "code" as a string, so it is parsed; a non-numeric value throws and
			// is caught below.
			int loginStateCode = Integer.parseInt(jsonObject1.getString("code"));
			message = jsonObject1.getString("message");
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" if the request or parsing failed before "message" was read.
		return message;
	}
	/**
	 * 是否喜欢
	 * @param userId
	 * @param photoId
	 * @return
	 */
	private String isLove(final int userId ,final int photoId){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		paramsMap.put("video.id", photoId);
		String message="";
		try{
			// The same user and video id pair that addLove posts is sent here to ask whether the
			// like already exists.
			String loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_IS_LOVE_URL,paramsMap, null);
			Log.i("yy", loginStateString);
			String loginMessageString = new String(loginStateString);
			JSONObject jsonObject1 = new JSONObject(loginMessageString);
			message=jsonObject1.getString("message");
		}catch(Exception e){
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * 视频添加赞
	 * @param userId
	 * @param photoId
	 */
	public void addLove(final int userId ,final int photoId){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		paramsMap.put("video.id", photoId);
		// Re-reads the service URLs before VIDEO_ADD_LOVE_URL is used.
		ServiceUrl.getServiceURL(this);
		try{
			String loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_ADD_LOVE_URL,paramsMap, null);
			Log.i("yy", loginStateString);
			String loginMessageString = new String(loginStateString);
			JSONObject jsonObject1 = new JSONObject(loginMessageString);
			String message=jsonObject1.getString("message");
			// Parsed from a string field; a non-numeric code throws NumberFormatException, which
			// the catch below absorbs silently.
			int code=Integer.parseInt(jsonObject1.getString("code"));
			if(code==200){//添加成功
				// The counter is bumped locally from the displayed text, not refetched: "7"
				// becomes "8". This relies on loveNum holding the integer text set in init.
				int addLove=Integer.parseInt(loveNum.getText().toString());
				loveNum.setText((addLove+1)+"");
				Toast.makeText(this, "谢谢亲", Toast.LENGTH_SHORT).show();
				
			}else if(code==10005){//已经喜欢过
				Toast.makeText(this, "您已经加过喜欢了，请过段时间在加吧", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "亲，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * 播放器准备完毕便开始播放
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Looping is on and the completion listener is cleared, so playback restarts by itself
		// instead of ending.
		mp.setLooping(true);
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// stopMedia acts only when the position is non-zero: it sets the toggle to
				// checked, pauses and rewinds to 0.
				if (!mp.isPlaying()) {
					playMedia(false);
				}
				stopMedia();
			}
		});
		mp.setOnCompletionListener(null);
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Buffering progress is only logged.
				Log.d(getClass().getName(), "percent: " + percent);
			}
		});
		
		playMedia(true);
	}
	
	/**
	 * 播放
	 * 
	 * @param isStart
	 */
	public void playMedia(boolean isStart) {
		// Controls go through the VideoView rather than the MediaPlayer passed to onPrepared.
		if (isStart){
			videoviewer.start();
		}else{
			videoviewer.pause();
		}

	}
	
	/**
	 * 停止播放
	 */
	public void stopMedia() {
		if(videoviewer.getCurrentPosition() != 0){
			// Setting checked fires checkedchangelistener when the state changes, which also calls
			// playMedia(false).
			playtogglebutton.setChecked(true);
			videoviewer.pause();
			videoviewer.seekTo(0);
		}
	}
	
	/**
	 * The mapping is inverted: checked means paused and unchecked means playing.
	 */
	private CompoundButton.OnCheckedChangeListener checkedchangelistener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if(isChecked){
				System.out.println("player pause");
               playMedia(false);
			}else{
				System.out.println("player play");
				playMedia(true);
			}
		}
	};
	
	@SuppressLint("SdCardPath")
	public void nativeVideo(final String strPath) {
		
		// The cache directory must exist before the cache file is tested or created.
		isDirExist("wanpai");
        final File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		// The cache file name is SDCardRoot + "wanpai/tmp" plus the last segment of the URL. For
		// example, ".../v/b.mp4" becomes SDCardRoot + "wanpai/tmpb.mp4". Two URLs that end in the same
		// file name therefore map to one cached file.
		final File myFileTemp = new File(SDCardRoot + "wanpai/tmp" + strFileExtension);

		// The only cache test is whether the file exists. When it does, playback starts at once
		// from that file and nothing is downloaded. An interrupted download deletes its file.
		if (myFileTemp.exists()) {
			currentTempFilePath = SDCardRoot + "wanpai/tmp" + strFileExtension;
			// Posted rather than run inline, even on the main thread, so playback setup happens
			// after init returns.
			handler.post(runnableUi);
			
		} else {
			// The download runs on its own thread; setDataSource posts runnableUi back through the
			// handler when it finishes.
			new Thread(new Runnable() {
				public void run() {
					// 从网络获取视频（Download network video）
					try {
						setDataSource(strPath);
					} catch (Exception e) {
						// On failure runnableUi is never posted, so the spinner stays visible and
						// the video is not set.
						Log.e("yy", e.getMessage(), e);
						myFileTemp.delete();
					}
				}
			}).start();
		}
	}
	
	
	// 从网络下载视频
	public void setDataSource(final String strPath) throws Exception {

		URL myURL = new URL(strPath);
		URLConnection conn = myURL.openConnection();
		// getInputStream throws on a failed connection, which nativeVideo's catch handles.
		conn.connect();
		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		}

		// Recomputes the same cache name as nativeVideo; the two formulas must stay identical or
		// cached files are never found.
		final File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		final File myFileTemp = new File(SDCardRoot + "wanpai/tmp" + strFileExtension);

		// 保存到本地临时文件
		myFileTemp.createNewFile();
		// Set on the worker thread before any bytes are written; runnableUi reads it only after
		// the write loop ends.
		currentTempFilePath = myFileTemp.getAbsolutePath();

		FileOutputStream fos = new FileOutputStream(myFileTemp);
		// read returns -1 at end of stream and the loop stops on any value of 0 or less. A
		// 1000-byte video takes seven full 128-byte writes and one 104-byte write before -1 ends
		// the loop.
		byte buf[] = new byte[128];
		int numread = 0;
		do {
			numread = is.read(buf);
			if (numread <= 0) {
				break;
			} else {
				fos.write(buf, 0, numread);
			}
		} while (true);

		// Posted only after the whole file is written, so playback always starts from a complete
		// file.
		handler.post(runnableUi);
	}

	/**
	 * Runs on the main thread through the handler, as view updates require.
	 */
	Runnable runnableUi = new Runnable() {

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// 更新ui 核心代码，主要完成播放
			quanLoad.setVisibility(View.GONE);
			videoviewer.setVideoPath(currentTempFilePath);
			videoviewer.requestFocus();
			videoviewer.setOnPreparedListener(UserVideoCommentActivity.this);
			// start is called before preparation finishes; onPrepared calls start again through
			// playMedia once the player is ready.
			videoviewer.start();
		}

	};

	
	/**
	 * 视频评论Adapter
	 */
	private class PhotoCommentHomeAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<StatusResult> mResults;
		
		/**
		 * Holds the list given at construction; getCount and getItem read it directly.
		 */
		public PhotoCommentHomeAdapter(Context context, List<StatusResult> results) {
			this.mContext = context;
			this.mResults = results;
		}
		@Override
		public int getCount() {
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
			ViewHolder holder = null;
			
			// A new row is inflated only when no recycled view is offered; recycled views are
			// returned unchanged.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_comment_foot, null);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			return convertView;
		}
		// 展示内容
		class ViewHolder {
			int mAvatar;
			GridView mDisplayBelow;
			String mName;
			String mUid;
			TextView mNoDisplay;
		}
		
	}
	
	/**
	 * 照片评论
	 */
	private class PhotoCommentAdapter extends BaseAdapter {
		/**
		 * Reads the activity's photoComents field directly, so reassigning that field changes what
		 * this adapter reports.
		 */
		@Override
		public int getCount() {
			return photoComents.size();
		}

		@Override
		public Object getItem(int position) {
			return photoComents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The child views are looked up once per inflated row and cached in the tag; recycled
			// rows reuse the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(UserVideoCommentActivity.this).inflate(
						R.layout.item_comment_item, null);
				holder = new ViewHolder();
				holder.alpha_line = (ImageView) convertView
						.findViewById(R.id.photo_comment_item_alpha_line);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.photo_comment_item_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.photo_comment_item_name);
				holder.reply = (ImageView) convertView
						.findViewById(R.id.photo_comment_item_reply);
				holder.content = (TextView) convertView
						.findViewById(R.id.photo_comment_item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VideoComment result = photoComents.get(position);

			// The commenter's name comes from the comment's nested user info; only the name and
			// content are filled in per row.
			holder.name.setText(result.getUserInfo().getUserName());
			holder.content.setText(result.getComment());

			return convertView;
		}

		class ViewHolder {
			ImageView alpha_line;
			ImageView avatar;
			TextView name;
			ImageView reply;
			TextView content;
		}

	}

}
