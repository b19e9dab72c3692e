/*
 * Shows one video's detail page: the uploader's name and avatar, the like, play and comment
 * counts, the comment list, and the video itself on a TextureView. onCreate picks a layout, binds
 * views, styles them, wires click handlers and then runs init. init reads intent extras, fetches
 * the comment list through ServiceUrl and the video detail by a form post, and hands the video URL
 * to nativeVideo. nativeVideo uses a copy cached in the SD card folder yaya, or downloads one on a
 * worker thread; either way it sets currentTempFilePath and posts runnableUi to the main-thread
 * handler. runnableUi prepares the shared player and attaches the surface listener, whose callback
 * shows the first frame and enables tap-to-toggle; onDestroy releases the player.
 */
package com.prinodor.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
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

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.CommentActivity;
import com.prinodor.adapter.VideoCommentAdapter;
import com.prinodor.maintab.VisitTabItemActivity;
import com.prinodor.model.StatusResult;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.ReportDialog;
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
 * 视频详情页
 * 多视图显示
 */
public class VideoCommentActivity extends BasicActivity implements MediaPlayer.OnPreparedListener,TextureView.SurfaceTextureListener, View.OnTouchListener{
	private String path="http://cdn.example/sample.mp4";//视频的链接
	private MediaPlayer mMediaPlayer01 ;
	private SurfaceHolder mSurfaceHolder01;
	private PhotoCommentAdapter photoCommentAdapter;
	/**
	 * Set by ServiceUrl.getVideoComments in init and again after a sent comment; when it is null,
	 * init leaves the comment count text and the list visibility as the layout has them.
	 */
	private List<VideoComment> photoComents;
	private boolean isPlay=false;
	private EditText photoComment;
	/**
	 * Taken from the intent extra "commentId", defaulting to 0. It serves as the video id for the
	 * detail, like-check, like, report and comment-list requests, and 0 skips the detail fetch.
	 */
	private int commentId;			// 评论ID
	private int commentPlayNum;     //评论播放次数
	/**
	 * Initial like count from the intent; addLove later raises the number shown in loveNum, not
	 * this field.
	 */
	private int userLove;           //爱心
	private Button back;
	/**
	 * Starts as an empty UserVideo from onCreate, so init can call getVideo() on it even when no
	 * detail was fetched.
	 */
	private UserVideo mUserVideo;
	/**
	 * Loaded from YAYACU.ttf in onCreate and applied only to commentUserName.
	 */
	private Typeface fontFace;
	/**
	 * Shown by init and hidden by runnableUi only after the player has prepared and the surface
	 * listener is attached.
	 */
	private ProgressBar quanLoad;
	private ListView comListView;
	private TextView updateTime,commentUserName,commentNum,loveNum,playNum ,photoCommentHeart,browsePerson,userName;
	private ImageView personalAvatar,report;    
	private Button  addFansBtn,sendComment;
	private ImageView commentSend,loveAdd;
	private boolean isStart;
	private boolean bIsReleased=false;
	private String userImage,userVideo,userHeadPic;
	/**
	 * Looked up from the same id as comListView, R.id.comment_list, so both fields refer to one
	 * view; this reference is used to toggle its visibility.
	 */
	private MyListView commentScrollView;
	private TextureView tv;
	private PhotoCommentHomeAdapter mAdapter;
	private VideoCommentAdapter videoCommentAdapter;	//视频评论列表Adapter
	
	private Uri uri;
	/**
	 * The uploader parsed from the video detail; it stays null until that succeeds, and the
	 * comment and avatar click handlers check it before use.
	 */
	private UserInfo mUserInfo;
	private ImageLoader mLoader;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it runs on the UI
	 * thread, where the player and views may be touched.
	 */
	private Handler   handler=null;	
	private String currentFilePath="";
	/**
	 * Local file handed to player.setDataSource in runnableUi; set by nativeVideo on a cache hit
	 * or by setDataSource before it posts runnableUi.
	 */
	private String currentTempFilePath="";
	private boolean isSDyou=false;//判断是否是SD卡
	/**
	 * Ends with a separator, so the relative paths appended later need no leading slash.
	 */
	String SDCardRoot=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;//获取sd卡的根目录
    private boolean isSend; 
    /**
     * Created in findViewById, so it exists before init can trigger runnableUi, and it is released
     * in onDestroy.
     */
    private MediaPlayer player;
    
    @SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens taller than 1080 pixels get the hd layout; a height of exactly 1080 uses the
		// normal one.
		if (YaYaApplication.myScreenHeight>1080) {
			setContentView(R.layout.activity_videocomment_hd);
		}else {
			setContentView(R.layout.activity_videocomment);
		}
		
		// Must exist before init, because nativeVideo can post runnableUi straight away when the
		// video is already cached.
		handler=new Handler();
		
		mLoader = new ImageLoader(this);
		mUserVideo=new UserVideo();
		// Loaded before setDrawableResource, which applies this field to the user name.
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/YAYACU.ttf");// 添加字体
		ServiceUrl.getServiceURL(this);
		
		// Views are bound first because the three calls below dereference these fields.
		findViewById();   		//绑定控件
		setDrawableResource();	//配置字体和图片资源
		setListener();			//各种监听事件
		init();					//初始化数据，各种控件获得值后显示
		
	}
	
	
	/**
	 * 配置字体和图片资源
	 */
	@SuppressWarnings("unused")
	private void setDrawableResource() 
	{
		// This local font shadows the field: commentUserName gets the YAYACU.ttf face from
		// onCreate, while the three counters get this YAYA.ttf face.
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/YAYA.ttf");// 添加字体
		commentUserName.setTypeface(this.fontFace);
		commentNum.setTypeface(fontFace);
		loveNum.setTypeface(fontFace);
		playNum.setTypeface(fontFace);
		
	}
	
	/**
	 * findViewById
	 */
	private void findViewById() 
	{
		
		comListView = (ListView)findViewById(R.id.comment_list);
		personalAvatar=(ImageView)findViewById(R.id.comment_avatar);
		updateTime=(TextView)findViewById(R.id.comment_data);
		commentUserName=(TextView)findViewById(R.id.comment_username);
		commentNum=(TextView)findViewById(R.id.comment_num);
		loveNum=(TextView)findViewById(R.id.love_num);
		playNum=(TextView)findViewById(R.id.play_num);
		quanLoad = (ProgressBar) findViewById(R.id.quan);
		commentSend=(ImageView)findViewById(R.id.comment_send);
		loveAdd=(ImageView)findViewById(R.id.comment_loveadd);
		tv=(TextureView)findViewById(R.id.vido_videoviewer);
		back=(Button)findViewById(R.id.photocommentdetail_back);
		report = (ImageView) findViewById(R.id.home_att_more);
		commentScrollView=(MyListView)findViewById(R.id.comment_list);
		// The player is built here rather than in init so that runnableUi and onDestroy can rely
		// on it being non-null.
		player = new MediaPlayer();// 创建MediaPlayer对象
	}
	

	private void init()
	{
		mLoader = new ImageLoader(this);
		
		isSend=false;
		
		// Missing integer extras default to 0; a 0 commentId means no detail fetch below.
		commentId=getIntent().getIntExtra("commentId", 0);
		commentPlayNum=getIntent().getIntExtra("playNum", 0);
		userLove=getIntent().getIntExtra("userLove",0);
		userImage=getIntent().getStringExtra("userImage");
		userVideo=getIntent().getStringExtra("userVideo");
		mUserInfo=null;
		
		
		// The result may be null; the checks below then skip the visibility and count updates.
		photoComents=ServiceUrl.getVideoComments(commentId,mYaYaApplication);
		
		if (photoComents!=null) {
			Log.i("yy", "评论数量==="+photoComents.size());
			if (photoComents.size() > 0) {
				commentScrollView.setVisibility(View.VISIBLE);
			}
			else {
				commentScrollView.setVisibility(View.GONE);
			}
		}

		
		// With id 0, mUserVideo stays the empty object from onCreate and mUserInfo stays null.
		if (commentId != 0) {
			mUserVideo=getSingleFindVideoList(commentId);
			if (mUserVideo.getUserInfo()!=null) {
				mUserInfo=mUserVideo.getUserInfo();
				if (mUserInfo!=null&&mUserInfo.getUserName()!=null&&!mUserInfo.getUserName().equals("")) {
					commentUserName.setText(mUserInfo.getUserName().toString());
				}
				if (mUserInfo!=null&&mUserInfo.getHeadPic()!=null) {
					// The avatar URL is the server prefix SERVER_HEAD followed by the uploader's
					// headPic path.
					asyncloadImage(personalAvatar, ServiceUrl.SERVER_HEAD+mUserInfo.getHeadPic());
				}
			}
			
		}

		// Like and play counts come from the intent extras, not from the fetched detail.
		loveNum.setText(userLove+"");
		playNum.setText(commentPlayNum+"");
		if (photoComents!=null) {
			commentNum.setText(photoComents.size()+"");
		}
		
		photoCommentAdapter=new PhotoCommentAdapter();
		videoCommentAdapter=new VideoCommentAdapter(VideoCommentActivity.this, photoComents);
		comListView.setAdapter(videoCommentAdapter);
		
		isLove(mYaYaApplication.mYaYaUserInfoToResult.getId(), commentId);
		// The spinner covers the video area until runnableUi hides it.
		quanLoad.setVisibility(View.VISIBLE);
		// mUserVideo.getVideo() is the URL from the server; with commentId 0 or a failed request
		// it comes from an empty UserVideo and is null, and there is no video to load.
		if (mUserVideo.getVideo() != null) {
			nativeVideo(mUserVideo.getVideo());
		}
		
	}
	
	
	//判断SD卡上的文件夹是否存在，不存在则创建
	public void isDirExist(String dir)
	{

	  // mkdir creates only the last level; for dir "yaya" that is the yaya folder directly under
	  // the SD card root.
	  File files=new File(SDCardRoot+dir+File.separator);
	  if(!files.exists()){
	  files.mkdir();
	  }

	}
	
	
	private void setListener()
	{
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//爱心点击事件
		loveAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the logged-in user's id, held by the application object, with the current
				// video id.
				addLove(mYaYaApplication.mYaYaUserInfoToResult.getId(), commentId);
				
			}
		});
		//评论
		commentSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mUserInfo is null when the video detail request failed or commentId was 0; there
				// is then no video and no receiver to comment to.
				if (mUserInfo == null) {
					return;
				}
				// CommentActivity receives the video id and the uploader's id as the comment
				// receiver.
				Intent intent = new Intent(VideoCommentActivity.this, CommentActivity.class);
				intent.putExtra("commentid", commentId);
				intent.putExtra("commentuserid", mUserInfo.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		 //个人资料
	    personalAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserInfo!=null)
				{
					// The uploader is passed through the application-wide field, with only the
					// flag "vist" = 1 put in the intent.
					mYaYaApplication.mYaYaVistInfoToResult=mUserInfo;
					Intent intent=new Intent();
					intent.setClass(VideoCommentActivity.this, VisitTabItemActivity.class);
					intent.putExtra("vist", 1);
					startActivity(intent);
				}
			}
		});
		
		//举报
	    report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ReportDialog myDialog = new ReportDialog(VideoCommentActivity.this);
				// The dialog hands back the chosen reason text, which is posted as the report
				// reason together with the user and video ids.
				myDialog.setDialogCallback(new ReportDialog.Dialogcallback() {
					@Override
					public void dialogdo(String message) {
						addReport(mYaYaApplication.mYaYaUserInfoToResult.getId(),commentId, message);
					}
				});
				myDialog.show();
			}
		});
		
	}

	
/**
 * 发送评论
 * @return
 */
	private boolean getPhotoCommentSend(int photoId,int senderUserId,int receiverUserId,String text,boolean isSend)
	{
		// Returns true only when the server answers code 200 and every step after that completes;
		// when isSend is false, no request is made and a prompt toast is shown.
		boolean result=false;
		if(isSend)
		{
			Map<String, Object> paramsMap=new HashMap<String, Object>();
			paramsMap.put("photo.id", photoId);
			paramsMap.put("sender.id", senderUserId);
			paramsMap.put("receiver.id", receiverUserId);
			paramsMap.put("comment.comment", text);
			try {
				String responseString= Utils.postFileFormParams(ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, paramsMap, null);
				Log.i("yy", responseString);
				String personalInfoString=new String(responseString);
				// Drops a leading byte order mark so that the text starts with '{', as JSONObject
				// requires.
				if (personalInfoString != null && personalInfoString.startsWith("\ufeff")) {
					personalInfoString = personalInfoString.substring(1);
				}
				JSONObject personalInfoJSONObject;
				personalInfoJSONObject = new JSONObject(personalInfoString);
				int code=personalInfoJSONObject.getInt("code");
				String message=personalInfoJSONObject.getString("message");
				// Any code other than 200 shows the fixed toast in the else branch instead of the
				// server message.
				if (code==200) {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					photoCommentAdapter.notifyDataSetChanged();
					// The adapter reads this field directly, so its next redraw shows the reloaded
					// list.
					photoComents=ServiceUrl.getVideoComments(commentId,mYaYaApplication);
					// photoComment is never assigned, so reaching this line on
					// success throws and lands in the catch, which shows the error toast after the
					// success toast.
					photoComment.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					        InputMethodManager.HIDE_NOT_ALWAYS);
					result=true;
				}
				else {
					Toast.makeText(this, "发表成功~", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network, JSON or null errors anywhere above end here; the method then returns
				// false.
				Toast.makeText(this, "评论错误", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(this, "亲，请输入评论", Toast.LENGTH_SHORT).show();
			
		}
	 	return result;
		
	}

// 点击加关注或取关按钮	
	private String  checkFans(int userId,int fansId,int state)
	{
		String loginState="";
		String url="";
		// A state of 1 selects the add-fans URL; any other value selects the is-fans URL.
		if (state==1) {
			url=ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
		}
		else
		{
			url=ServiceUrl.MY_FANS_IS_FANS;
		}
		Map<String, Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		paramsMap.put("fansInfo.id", fansId);
		try {
			String responseString= Utils.postFileFormParams(url, paramsMap, null);
			Log.i("yy", responseString);
			String personalInfoString=new String(responseString);
			JSONObject personalInfoJSONObject;
			personalInfoJSONObject = new JSONObject(personalInfoString);
			
			// The code is parsed but not checked; if it is missing or not numeric, the exception
			// skips the message toast and "" is returned.
			int Code=Integer.parseInt(personalInfoJSONObject.getString("code"));
				loginState=personalInfoJSONObject.getString("message");
				Toast.makeText(this, loginState, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return loginState;
		
	}

//判断是否喜欢当前微视频
	private String isLove(int userId,int videoId)
	{
		// Returns the server's message, or "" when the request or the parsing fails.
		String loginState="";
		String url=ServiceUrl.VIDEO_IS_LOVE_URL;
		
		Map<String, Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("userInfo.id", userId);
		paramsMap.put("video.id", videoId);
		try {
			String responseString= Utils.postFileFormParams(url, paramsMap, null);
			Log.i("yy", responseString);
			String personalInfoString=new String(responseString);
			JSONObject personalInfoJSONObject;
			personalInfoJSONObject = new JSONObject(personalInfoString);
				loginState=personalInfoJSONObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return loginState;
		
	}

/*
 * 评论适配器
 */
	private class PhotoCommentAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// Reads the activity field on every call, so reassigning photoComents changes what
			// this adapter shows.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(null == convertView)
			{
				// Inflated without a parent; the holder is stored as the tag so that recycled rows
				// skip the lookups.
				convertView = LayoutInflater.from(VideoCommentActivity.this).inflate(R.layout.item_comment_item, null);
				holder = new ViewHolder();
				holder.alpha_line = (ImageView)convertView.findViewById(R.id.photo_comment_item_alpha_line);
				holder.avatar = (ImageView)convertView.findViewById(R.id.photo_comment_item_avatar);
				holder.name = (TextView)convertView.findViewById(R.id.photo_comment_item_name);
				holder.reply = (ImageView)convertView.findViewById(R.id.photo_comment_item_reply);
				holder.content = (TextView)convertView.findViewById(R.id.photo_comment_item_content);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			VideoComment result = photoComents.get(position);
			// Only the name and the comment text are bound; the other holder views keep their
			// layout state.
			holder.name.setText(result.getUserInfo().getUserName());
			holder.content.setText(result.getComment());
			
			return convertView;
		}
		class ViewHolder
		{
			ImageView avatar;
			TextView  name;
			ImageView reply;
			TextView  content;
			ImageView alpha_line;
		}
		
	}
	
	private class PhotoCommentHomeAdapter extends BaseAdapter
	{
		/**
		 * Keeps the context used for inflating and the result list that getCount and getItem read.
		 */
		public PhotoCommentHomeAdapter(Context context,List<StatusResult> results)
		{
			this.mContext = context;
			this.mResults = results;
			
			
		}
		private Context mContext;
		private List<StatusResult> mResults;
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
			if(null == convertView)
			{
				// Inflates the footer layout for each new row; no result data is bound to it.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_comment_foot, null);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			int        mAvatar;
			String     mName;
			String     mUid;
			TextView   mNoDisplay;
			GridView   mDisplayBelow;
		}
		
	}
	
	/**
	 * 添加爱心
	 */
	public void addLove(int userId,int videoId) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId);
			paramsMap.put("video.id", videoId);
			// Calls getServiceURL again before VIDEO_ADD_LOVE_URL is read.
			ServiceUrl.getServiceURL(this);
			String responseString;
			try {
				responseString = Utils.postFileFormParams(ServiceUrl.VIDEO_ADD_LOVE_URL, paramsMap, null);
				Log.i("yy", responseString);
				String loginStateString = new String(responseString);
				JSONObject loginStateJSONObject = new JSONObject(loginStateString);
				String message=loginStateJSONObject.getString("message");
				// The code is read as a string and parsed, so both "200" and 200 in the JSON give
				// 200.
				int result=Integer.parseInt(loginStateJSONObject.getString("code"));
				if (result==200) {
					// Counts up from the text on screen: "12" becomes "13". The server count is
					// not re-read.
					int love=Integer.parseInt(loveNum.getText().toString());
					love++;
					loveNum.setText(love+"");
					Toast.makeText(VideoCommentActivity.this, "谢谢亲", Toast.LENGTH_SHORT).show();
				}
				else if (result==10005) {
					Toast.makeText(VideoCommentActivity.this, "您已经加过喜欢了，请过段时间在加吧", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(VideoCommentActivity.this, "亲，请检查网络", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				// Failures are only printed; no toast is shown and the count is unchanged.
				e.printStackTrace();
			}
			
	}
	@Override
	public void onPrepared(MediaPlayer mp)// 在MediaPlayer取得视频信息后触发
	{
		// Looping and the listeners apply to whichever player is passed in, but this class is
		// never registered as OnPreparedListener, so this callback does not fire for
		// player.
		mp.setLooping(true);
		// After a seek completes, playMedia(false) runs if playback is stopped, and stopMedia runs
		// either way.
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
			@Override
		    public void onSeekComplete(MediaPlayer mp){
				if(!mp.isPlaying())
				{
					playMedia(false);
				}
				stopMedia();
		    }
			
		});
		mp.setOnCompletionListener(null);
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // percent runs from 0 to 100 as the stream buffers; it is only logged.
                Log.d(getClass().getName(), "percent: " + percent);
            }
        });

		playMedia(true);
	}
	

	public void playMedia(boolean isplay) {
	
	}

	public void stopMedia() {

	}
	/**
	 * 本地播放视频
	 */
	@SuppressLint("SdCardPath")
	public void nativeVideo(final String strPath)
	{
		
		// The yaya folder has to exist before the cache file can be checked or written.
		isDirExist("yaya");		// 在sd卡中创建yaya文件夹
			File myFileOld = new File(strPath);
			// File.getName keeps the text after the last '/': for ".../v/abc.mp4" the cache file
			// is "<SD root>yaya/tmpabc.mp4".
			String strFileExtension = myFileOld.getName();// 获取文件名
			// The cache key is only the last path segment, the upload hash of the clip. A download
			// gets this name only once complete (setDataSource), so the exists() check finds no
			// partial file.
			File myFileTemp = new File(SDCardRoot + "yaya/tmp" + strFileExtension);// 临时文件
			if (myFileTemp.exists()) {
				// 如果文件夹中存在该文件
				currentTempFilePath = SDCardRoot + "yaya/tmp" + strFileExtension;
				// Posting instead of calling defers playback setup until the current UI message,
				// here onCreate, has finished.
				handler.post(runnableUi);
				return;
			}
			
			// The download runs off the UI thread; if it throws, the error is logged and
			// runnableUi is not posted.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						setDataSource(strPath);
					} catch (Exception e) {
						Log.e("yy", e.getMessage(), e);
					}
				}
			}).start();
			return;
	}
	
/**
 * 网络视频缓存到SD卡中
 * 
 * @param strPath
 * @throws Exception
 */
	public void setDataSource(String strPath) throws Exception {
		URL myURL = new URL(strPath);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// Rejects a null stream before any file is created.
		if (is == null) {
			throw new RuntimeException("stream is null");
		}
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();// 获取文件名
		File myFileTemp = new File(SDCardRoot + "yaya/tmp" + strFileExtension);
		// Data goes to "<cache name>.part" first, so the cache name appears only for a finished
		// copy.
		File myFilePart = new File(myFileTemp.getPath() + ".part");
		// currentTempFilePath is set before the download finishes, but runnableUi is posted only
		// after the copy below completes and the file has its cache name.
		myFilePart.createNewFile();// 创建临时文件
		currentTempFilePath = myFileTemp.getAbsolutePath();
		// FileOutputStream without append truncates any .part left by an earlier attempt, so
		// createNewFile returning false does no harm.
		FileOutputStream fos = new FileOutputStream(myFilePart);// 将临时文件以输出流的形式输出
		// Copies in 128-byte chunks until read() returns -1. An exception during the copy skips
		// both close() calls and the rename.
		byte buf[] = new byte[128];
		do {
			int numread = is.read(buf);
			// With a non-empty buffer, read returns 0 never and -1 at end of stream, so this ends
			// the copy.
			if (numread <= 0) {
				break;
			}
			fos.write(buf, 0, numread);
		} while (true);
		fos.close();
		is.close();
		myFilePart.renameTo(myFileTemp);
		// Handed back to the main thread, because runnableUi touches the player and views.
		handler.post(runnableUi);
	}
	
   
	/**
	 * 执行播放视频
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			try {
				player.setDataSource(currentTempFilePath);
				// prepare() is the synchronous variant, run on the main thread against the local
				// cached file.
				player.prepare();// 缓冲
				
				player.setLooping(true);
				
				// The surface listener is attached only after prepare(), so
				// onSurfaceTextureAvailable can call start(). If the texture is already available
				// at that point, the callback does not fire, so it is called here.
				tv.setSurfaceTextureListener(VideoCommentActivity.this);
				if (tv.isAvailable()) {
					onSurfaceTextureAvailable(tv.getSurfaceTexture(), tv.getWidth(), tv.getHeight());
				}
				
				// Any of the four caught exceptions above skips this, so the spinner stays up.
				quanLoad.setVisibility(View.GONE);
				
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
	

	private CompoundButton.OnCheckedChangeListener checkedchangelistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A checked state maps to playMedia(false), an unchecked one to playMedia(true).
			if (isChecked) {
				System.out.println("player pause");

				playMedia(false);
			} else {
				System.out.println("player play");
				playMedia(true);
			}
		}
	};


	/**
	 * Written by addReport and read by ReportRunnableUi; holds 200, 10013, or -1 for any other
	 * code.
	 */
	int reportStatus = 0;
	Runnable ReportRunnableUi = new Runnable() {
		@Override
		public void run() {
			// Each of the three status cases shows its own fixed custom toast.
			if (reportStatus == 200) {
				showCustomToast("\u4e3e\u62a5\u6210\u529f");	
			}
			else if (reportStatus ==10013) {
				showCustomToast("\u60a8\u5df2\u7ecf\u4e3e\u62a5");
			}else {
				showCustomToast("\u7f51\u7edc\u9519\u8bef");
			}
		}
	};
	
	/**
	 * 举报视频
	 * @param userId
	 * @param videoId
	 * @param reason
	 */
	void addReport(int userId, int videoId, String reason) 
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Form keys for the reporting user, the reported video and the reason text.
		paramsMap.put("report.userInfo", userId);
		paramsMap.put("report.video",videoId);
		paramsMap.put("report.reason", reason);
		try {
			String responseString = Utils.postFileFormParams(ServiceUrl.REPORT_SEND_URL, paramsMap, null);
			Log.i("yy", responseString);
			String loginStateString = new String(responseString);
			JSONObject loginStateJSONObject = new JSONObject(loginStateString);
			String  message			=	loginStateJSONObject.getString("message");
			int 	result			=	Integer.parseInt(loginStateJSONObject.getString("code"));
			if (result == 200) {
				reportStatus = 200;
			}
			else if (result == 10013) {
				reportStatus = 10013;
			}
			else {
				reportStatus = -1;
			}
			// Posted only after a parsed response; if the request or parsing fails, no toast
			// appears.
			handler.post(ReportRunnableUi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
/*
 * 获得单个视频列表
 */
	private UserVideo getSingleFindVideoList(int videoId)
	{
		Map<String, Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("video.id", videoId);
		
		// The caller always receives a non-null object; it stays empty unless the full parse
		// succeeds.
		UserVideo mUserVideo2=new UserVideo();
		
		try {
			String responseString= Utils.postFileFormParams(ServiceUrl.VIDEO_COMMENT_URL, paramsMap, null);
			Log.i("yy", responseString);
			String replyString=new String(responseString);
			
			JSONObject replyJSONObject = new JSONObject(replyString);
			
			int resultInt=Integer.parseInt(replyJSONObject.getString("code"));
			if (resultInt==200) {
				UserVideo singleVideo = null;
				JSONObject singleVideoJSONObject;
					// A missing "video" or "userInfo" object, or any missing key, throws into the
					// catch below.
					singleVideoJSONObject = replyJSONObject.getJSONObject("video");
					singleVideo = new UserVideo();
					
					singleVideo.setId(Integer.parseInt(singleVideoJSONObject.getString("id")));
					singleVideo.setVideo(singleVideoJSONObject.getString("video"));
					singleVideo.setVideoImage(singleVideoJSONObject.getString("videoImage"));
					singleVideo.setExplanation(singleVideoJSONObject.getString("explanation"));
					singleVideo.setCreateTime(singleVideoJSONObject.getString("createTime"));
					singleVideo.setPlayNum(Integer.parseInt(singleVideoJSONObject.getString("playNum")));
					 
					JSONObject singleUserInfoJsonObject;
					UserInfo singleUserInfo;
					
					singleUserInfoJsonObject=singleVideoJSONObject.getJSONObject("userInfo");
					singleUserInfo=new UserInfo();
					
					// Numbers are read as strings and parsed, so "lv": 3 arrives as "3" and
					// becomes 3; a non-numeric value throws.
					singleUserInfo.setId(Integer.parseInt(singleUserInfoJsonObject.getString("id")));
					singleUserInfo.setLv(Integer.parseInt(singleUserInfoJsonObject.getString("lv")));
					singleUserInfo.setFansNum(Integer.parseInt(singleUserInfoJsonObject.getString("fansNum")));
					singleUserInfo.setAssetNum(Integer.parseInt(singleUserInfoJsonObject.getString("assetNum")));
					singleUserInfo.setIsFans(Integer.parseInt(singleUserInfoJsonObject.getString("isFans")));
					singleUserInfo.setCharmNum(Integer.parseInt(singleUserInfoJsonObject.getString("charmNum")));
					
					singleUserInfo.setConstellation(singleUserInfoJsonObject.getString("constellation"));
					singleUserInfo.setHeadPic(singleUserInfoJsonObject.getString("headPic"));
					singleUserInfo.setAddress(singleUserInfoJsonObject.getString("address"));
					singleUserInfo.setUserName(singleUserInfoJsonObject.getString("userName"));
					singleUserInfo.setAge(Integer.parseInt(singleUserInfoJsonObject.getString("age")));
					
					singleUserInfo.setGender(singleUserInfoJsonObject.getString("gender"));
					singleUserInfo.setAttentionNum(Integer.parseInt(singleUserInfoJsonObject.getString("attentionNum")));
					singleUserInfo.setSignature(singleUserInfoJsonObject.getString("signature"));
					
	
					singleVideo.setUserInfo(singleUserInfo);	
					// Assigned only after every field has parsed, so a failure part-way leaves the
					// empty UserVideo and a null user.
					mUserVideo2=singleVideo;
					
				
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mUserVideo2;
		
	}
	
	@Override
	protected void onDestroy() {
		tv.setSurfaceTextureListener(null); // 窗口随后移除画面时不再回调已释放的播放器
		// Released after the listener is detached, so later surface callbacks do not reach a
		// released player.
		player.release();
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface,int width, int height)
	{
		tv.setScaleX(1.00001f);
		// Binds the player's output to this TextureView's texture.
		player.setSurface(new Surface(surface));
		// 启动后立即暂停并跳到开头，以显示首帧
		player.start();
		player.pause();
		player.seekTo(1);
		// Taps are only handled once a surface is bound and the player has been started and
		// paused.
		tv.setOnTouchListener(this);
		
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		if (player.isPlaying()) {
			player.pause();
		}
		// Returning true lets the TextureView release the SurfaceTexture. The player is paused,
		// not stopped, so a new surface can start it again.
		return true;
	}
		
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
	
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the UP of a tap toggles playback; its DOWN and MOVE events are consumed.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		// A tap pauses a playing video and starts a paused one.
		if(player.isPlaying())
		{
			player.pause();
		}
		else
		{
			player.start();
		}
		
		return true;
	}
}
