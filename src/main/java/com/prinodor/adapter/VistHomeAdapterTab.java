/*
 * An adapter that turns a list of UserVideo records into feed rows, reusing each row's ViewHolder
 * to bind user text in an asset font, the avatar through ImageLoader, and click actions for
 * comments, likes, reports, the poster's page, and Weibo or QQ Zone sharing. Each holder owns a
 * MediaPlayer; nativeVideo either finds a cached copy of the video under the SD-card "wanpai"
 * folder or downloads it on a worker thread. Either way it then posts runnableUi to the adapter's
 * Handler, which prepares the player on that file. Like and report requests write the holder's
 * loveStatus before posting the runnable that shows the outcome, and the Weibo share reads the
 * holder's cached file path for its thumbnail.
 */
package com.prinodor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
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
import com.prinodor.ui.MyListView;
import com.prinodor.ui.ReportDialog;
import com.prinodor.ui.ShareDialog;
import com.prinodor.utils.Utils;

import java.io.ByteArrayOutputStream;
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

public class VistHomeAdapterTab extends BaseAdapter {
    
	int lastX;
	int lastY;
	private Context mContext;
	private List<UserVideo> mResults = null;
	private ImageLoader mLoader;
	YaYaApplication mYoYoApplication;
	/**
	 * Code inside ViewHolder uses the holder's own currentTempFilePath, which shadows this field.
	 */
	private String currentTempFilePath ="";//当前temp文件地址
    private Handler handler = null;
    private boolean isPlay = false;
    private PhoneState phoneState = null;
    /**
     * The root ends with a separator, so folder names such as "wanpai" are appended directly.
     */
    String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    int count = 10;
    String appID = "YOUR_WECHAT_APP_ID";
    String contentUrl = "http://www.umeng.com/social";
    Tencent mTencent = null;
    String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * 微博分享
	 */
	private IWeiboShareAPI  mWeiboShareAPI = null;

	File cache;

	public VistHomeAdapterTab(Context context, Activity act,
			List<UserVideo> results,YaYaApplication yoyoApplication,File cache) {
		// The service URLs are set up from the context before getView builds avatar addresses from
		// ServiceUrl.SERVER_HEAD.
		ServiceUrl.getServiceURL(context);
		this.mContext = context;
		this.mResults = results;
		this.mYoYoApplication = yoyoApplication;
		this.cache = cache;
		mLoader = new ImageLoader(mContext);
		// A no-argument Handler binds to the constructing thread's Looper, so every runnable the
		// holders post runs on that thread.
		this.handler = new Handler();
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		 mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
		
	}

	/**
	 * clear notifies the view, but add does not, so callers must call notifyDataSetChanged after
	 * adding items.
	 */
	public void clear() {
		mResults.clear();
		notifyDataSetChanged();
	}

	public void add(UserVideo userVideo) {
		mResults.add(userVideo);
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
		// The id is just the position, so it does not follow an item across clear and add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The asset typeface is created again on every bind.
		Typeface fontFace =Typeface.createFromAsset( mContext.getAssets(), "fonts/YAYA.ttf");
		// 优化ui ViewHolder
		final ViewHolder holder;
		if (convertView == null) {
			// A screen height of 1280 or more picks the HD layout; 1279 falls through to the
			// smaller one.
			if(YaYaApplication.myScreenHeight >= 1280){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_video_att_hd, parent, false);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_video_att3, null);
			}
			holder = new ViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.home_friend_item_name);
			holder.userSign = (TextView) convertView.findViewById(R.id.home_friend_item_time);
			holder.videoTime = (TextView) convertView.findViewById(R.id.home_friend_item_arrow);
			holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
			holder.loveNum = (TextView) convertView.findViewById(R.id.love_num);
			holder.playNum = (TextView) convertView.findViewById(R.id.play_num);
			holder.headPic = (ScaleImageView) convertView.findViewById(R.id.home_friend_item_avatar);
			holder.commentList = (MyListView) convertView.findViewById(R.id.voide_comment_display);
			holder.commentSend = (ImageView) convertView.findViewById(R.id.home_att_comment);
			holder.loveSend= (ImageView) convertView.findViewById(R.id.home_att_love);
			holder.moreSend= (ImageView) convertView.findViewById(R.id.home_att_more);
			holder.shareSend= (ImageView) convertView.findViewById(R.id.home_att_sh);
 
			// The player is created once per new row view and travels with the recycled holder.
			holder.player = new MediaPlayer();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// newBean is final so the listeners below can capture it; they are reattached on every
		// bind, so a recycled row acts on its current item.
		final UserVideo newBean = mResults.get(position);
		
		if (newBean != null) {
			// Runs on every bind; a cache hit skips the download, but the player setup is posted
			// again.
			holder.nativeVideo(mResults.get(position).getVideo()); 
			holder.userName.setText(newBean.getUserInfo().getUserName());
			holder.userName.setTypeface(fontFace);
			holder.userSign.setText(newBean.getUserInfo().getSignature());
			holder.userSign.setTypeface(fontFace);
			// The count is wrapped in full-width brackets that LoveRunnableUi strips before
			// parsing, e.g. "（12）" becomes 12 and, after a successful like, "（13）".
			holder.loveNum.setText("（"+newBean.getLove()+"）");
			holder.loveNum.setTypeface(fontFace);
			holder.playNum.setText("播放 "+newBean.getPlayNum()+ " 次");
			holder.playNum.setTypeface(fontFace);
			mLoader.DisplayImage(ServiceUrl.SERVER_HEAD
					+ newBean.getUserInfo().getHeadPic(), holder.headPic);

        }
		holder.commentSend.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentActivity.class);
			
				intent.putExtra("commentid", newBean.getId()); 
				intent.putExtra("commentuserid", newBean.getUserInfo().getId()); 
				mContext.startActivity(intent);
				
			}
		});
		
		
		holder.loveSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// addLove is called straight from the click handler and reports its result back
				// through the handler.
				holder.addLove(mYoYoApplication.mYaYaUserInfoToResult.getId(), newBean.getId());
				
			}
		});
		
		
		holder.moreSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//自定义对话框
				final ReportDialog myDialog = new ReportDialog(mContext);
				// The reason string chosen in the dialog is forwarded unchanged as report.reason.
				myDialog.setDialogCallback(new ReportDialog.Dialogcallback(){
	                @Override
	                public void dialogdo(String string) {
	                //开始进行结果处理
	                 holder.addReport(mYoYoApplication.mYaYaUserInfoToResult.getId(), newBean.getId(), string);   	
	                 }
	        });
	        //显示出对话框
	        myDialog.show();	
				
			}
		});
		
		
		holder.headPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(newBean != null){
					
					 // The tapped user is placed on the application object before UserActivity is
					 // started with extra vist=1.
					 mYoYoApplication.mYaYaVistInfoToResult = newBean.getUserInfo();
					 Intent intent = new Intent();
					 intent.setClass(mContext, UserActivity.class);
					 intent.putExtra("vist", 1);
					 mContext.startActivity(intent);
				}	
			}
		});	
		
		
		
		holder.shareSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ShareDialog shareDialog = new ShareDialog(mContext,
						R.style.dialog_avat) {
					@Override
					public void doGoToSina() {
						dismiss();
						
						// checkEnvironment can throw WeiboShareException, which is shown as a long
						// toast; registerApp comes before sendMessage.
						try {
							// 检查微博客户端环境
							if (mWeiboShareAPI.checkEnvironment(true)) {

								// 将应用的ID值注册到微博客户端
								mWeiboShareAPI.registerApp();
								//分享动作
								holder.sendMessage();
								
								
							}
						} catch (WeiboShareException e) {
							e.printStackTrace();
							Toast.makeText(mContext, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void doGoToQQwei() {
						// Picking the QQ Weibo option only closes the dialog.
						dismiss();
					}

					@Override
					public void doGoToQQfrind() {
						dismiss();
						// QQ Zone sharing uses the remote video URL, not the cached file.
						holder.shareQZone(mContext, newBean.getVideo());
					}
				};
                
				// The dialog is pinned to the bottom of the window and uses a custom window
				// animation.
				shareDialog.getWindow().setGravity(Gravity.BOTTOM);
				shareDialog.getWindow().setWindowAnimations(
						R.style.dialogWindowAnim);
				shareDialog.show();

				
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * This is a non-static inner class, so each holder uses the adapter's context, handler, loader
	 * and SD root while keeping its own player, file path and status.
	 */
	class ViewHolder{
		
	TextView userName ;
    TextView userSign ;
    TextView videoTime ;
    TextView commentNum ;
    TextView playNum ;
    TextView loveNum; 
    ScaleImageView headPic; 
    MediaPlayer player;
    ScaleImageView iv_header ;
    FrameLayout iv_Frame ;
    MyListView commentList;
    ImageView loveSend;
    ImageView commentSend;
    ImageView moreSend;
    ImageView shareSend;
    /**
     * This field is shared by like and report: it holds 200, 10005, 10013 or -1 and is written
     * just before the matching runnable is posted.
     */
    int loveStatus = 0;
    List<VideoComment> videoComments;
    String currentTempFilePath = "";
    
    Runnable LoveRunnableUi = new  Runnable(){
        @Override
        public void run() {
               //更新界面
        	//为了去除（）
        	int love = Integer.parseInt(loveNum.getText().toString().trim().replaceAll("（", "").replaceAll("）", ""))  ;
            if(loveStatus == 200){
            	
            	 // On success the shown count is raised by one locally, without fetching it again
            	 // from the server.
            	 loveNum.setText("（"+(love+1)+"）"); 
            }else if(loveStatus == 10005){
            	Toast.makeText(mContext, "喜欢过", Toast.LENGTH_SHORT).show();  
            }else{
                  Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();  
               } 
            }       
       };
       
    /**
     * This runnable reads the same loveStatus that addReport sets; 10013 means the user has
     * already reported this video.
     */
    Runnable ReportRunnableUi = new  Runnable(){
        @Override
        public void run() {
               //更新界面
        	
            if(loveStatus == 200){
            	
            	 Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();                        		
            }else if(loveStatus == 10013){
            	Toast.makeText(mContext, "您已经举报", Toast.LENGTH_SHORT).show();  
            }else{
                  Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();  
               } 
            }       
       };
        
       
	//本地地址
	@SuppressLint("SdCardPath")
	public void nativeVideo(String strPath){
		
    	
		isDirExist("wanpai");
		// The cache name is "tmp" plus the last path segment, so a video ending in /v/abc.mp4 maps
		// to SDCardRoot + "wanpai/tmpabc.mp4".
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		File myFileTemp = new File(SDCardRoot + "wanpai/tmp"+strFileExtension);
		if (myFileTemp.exists()) {
			
			currentTempFilePath = SDCardRoot + "wanpai/tmp"+strFileExtension;
			// Even on a cache hit the setup is posted rather than run inline, so it happens after
			// the current bind returns.
			handler.post(runnableUi);
			 
		} else {
            //非UI线程，这里新建了一个线程，如果有访问UI的操作，则要通过hanlder post一个Runnable到UI线程
             new Thread(new Runnable() { 
                @Override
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
	
	//线上参数
	@SuppressLint("SdCardPath")
	public void setDataSource(String strPath) throws Exception 
    { 
		URL myURL = new URL(strPath);
		URLConnection conn = myURL.openConnection(); 
		// A null stream becomes a RuntimeException, which the calling thread catches and logs.
		conn.connect(); 
		InputStream is = conn.getInputStream(); 
		if (is == null) { 
		throw new RuntimeException("stream is null"); 
		} 
		File myFileOld = new File(strPath);
		String strFileExtension = myFileOld.getName();
		// The download is written under the wanpai folder, where nativeVideo looks for it, first
		// to a file of this thread's own that takes the cached name only once it is whole.
		File myFileTemp = new File(SDCardRoot + "wanpai/tmp"+strFileExtension);
		// The partial file carries the thread id, so two downloads of one video do not share a
		// file; thread 42 writes "tmpabc.mp4.tmp42".
		File myFilePart = new File(myFileTemp.getPath() + ".tmp" + Thread.currentThread().getId());
		myFilePart.createNewFile();
		
		// The path is recorded before the download ends, but the player is only pointed at it
		// after the rename.
		currentTempFilePath = myFileTemp.getAbsolutePath();
		
		FileOutputStream fos = new FileOutputStream(myFilePart); 
		byte buf[] = new byte[128]; 
		try {
		// The loop copies in 128-byte chunks until read returns 0 or -1.
		do { 
		int numread = is.read(buf); 
		if (numread <= 0) { 
		break; 
		} 
		fos.write(buf, 0, numread); 
	    } while (true); 
		} finally {
			fos.close();
			is.close();
		}
		// The rename moves the finished file to the name nativeVideo checks, so a later bind can
		// find it.
		myFilePart.renameTo(myFileTemp);

        handler.post(runnableUi);
		
        
    }
	

	
	public void isDirExist(String dir){
		File file = new File(SDCardRoot + dir + File.separator); 
		if (!file.exists()) { 
			// mkdir creates only this one level directly under the SD root.
			file.mkdir();
		} 
	}
	
	
	Runnable runnableUi = new  Runnable(){
            @Override
            public void run() {
                   //更新界面
            	
        		try {
        			// prepare runs synchronously on the handler's thread; seeking to 1 ms and
        			// stopping leaves the player stopped on this file.
        			player.setDataSource(currentTempFilePath);
        			player.prepare();
        			player.seekTo(1);
        			player.stop();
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
	
	
	
		
	    /**
	     * Posts userInfo.id and video.id as form fields and maps the JSON "code" to 200, 10005 or
	     * -1.
	     */
	    void addLove(int userid,int videoid) {
		
		    Map<String, Object> paramsMap = new HashMap<String, Object>();
		    paramsMap.put("userInfo.id", userid);
            paramsMap.put("video.id", videoid); 
			
			try {
				String responseString = Utils.postFileFormParams(ServiceUrl.VIDEO_ADD_LOVE_URL, paramsMap, null);
				Log.i("yy", responseString);
				
		        JSONObject	jsonObject = new JSONObject(responseString); 
		    	jsonObject.getString("message");		
				// A missing or non-numeric code, like a network or JSON failure, lands in the
				// catch, so no runnable is posted and no toast is shown.
				int resultCode = Integer.parseInt(jsonObject.getString("code"));
				if(resultCode == 200){
					loveStatus = 200;
				}else if(resultCode == 10005){
					loveStatus = 10005;
				}else{
					loveStatus = -1;
				}
						
			
				//更新界面
				handler.post(LoveRunnableUi);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
	  }
	    
	    /**
	     * This works like addLove, but sends the reporter, the video and the reason, and keeps
	     * 10013 as its own outcome.
	     */
	    void addReport(int userid,int videoid,String reportreson) {
			
		    Map<String, Object> paramsMap = new HashMap<String, Object>();
		    paramsMap.put("report.userInfo", userid);
            paramsMap.put("report.video", videoid);
            paramsMap.put("report.reason", reportreson);
			
			try {
				String responseString = Utils.postFileFormParams(ServiceUrl.REPORT_SEND_URL, paramsMap, null);
				Log.i("yy", responseString);
				
		        JSONObject	jsonObject = new JSONObject(responseString); 
		    	jsonObject.getString("message");		
				int resultCode = Integer.parseInt(jsonObject.getString("code"));
				if(resultCode == 200){
					loveStatus = 200;
				}else if(resultCode == 10013){
					loveStatus = 10013;
				}else{
					loveStatus = -1;
				}
						
			
				//更新界面
				handler.post(ReportRunnableUi);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
	  }

	/**
	 * shareType is sent to QQ Zone as req_type.
	 */
	private int shareType = 1;

	public void shareQZone(Context con, String path) {
		final Bundle params = new Bundle();

		params.putInt("req_type", shareType);

		// The title and summary come from the name shown in the row, not from the model.
		params.putString("title", userName.getText().toString()+" 用 易播 拍摄的视频，太有内涵了。");

		params.putString("summary", userName.getText().toString()+"用 易播 拍摄的视频，太有内涵了。");

		
		
		// A query is appended to the video URL to ask for a 360x350 JPEG frame taken at offset 1.
		params.putString("imageUrl", path+"?vframe/jpg/offset/1/w/360/h/350");

		params.putString("appName", "易播");

		doShareToQzone(params);
	}

	private void doShareToQzone(final Bundle params) {
  		//在后台线程中分享到QQ空间
  		final Activity activity = (Activity)mContext;
  		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The listener callbacks are empty, so the share outcome is ignored.
				mTencent.shareToQzone(activity, params, new IUiListener() {

  		  			@Override
  		  			public void onCancel() {

					}
					@Override
					public void onComplete(Object response) {
						
					}

					@Override
					public void onError(UiError e) {
						
					}


  				});
			}
		}).start();
  	}
	
	private int shareQQwei(Bitmap bitmap) {
		int resultCode = 0;
		Bundle bundle = new Bundle();
		bundle.putString("format", "json");
		bundle.putString("content", "http://www.videoapp.example");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is packed into the bundle as a JPEG at quality 40; resultCode is never
		// changed, so the method returns 0.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] buff = baos.toByteArray();
		bundle.putByteArray("pic", buff);
		new Thread() {
			@Override
			public void run() {

			}
		}.start();

		return resultCode;

	}
	 
	    /**
	     * 发送图片消息到微博
	     */
	    public void sendMessage() {
	        // When the installed Weibo client does not support the API, only a short toast is
	        // shown.
	        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
	            mWeiboShareAPI.getWeiboAppSupportAPI();
	           
	                sendMultiMessage();
	        	
	        } else {
	            Toast.makeText(mContext, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
	        }
	    }
	 
	    /**
	     * 第三方应用发送请求消息到微博，唤起微博分享界面。
	     */
	    public void sendMultiMessage() {

	        // 1. 初始化微博的分享消息
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	        weiboMessage.imageObject = getImageObj();

	        // 2. 初始化从第三方到微博的消息请求
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        // 用transaction唯一标识一个请求
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = weiboMessage;

	        // 3. 发送请求消息到微博，唤起微博分享界面
	        mWeiboShareAPI.sendRequest(request);
	        
	        
	    }

	    

	    /**
	     * 创建图片消息对象。
	     *
	     * @return 图片消息对象。
	     */
	    private ImageObject getImageObj() {
	        ImageObject imageObject = new ImageObject();
	        //设置缩略图。
	        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(currentTempFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
	        imageObject.setImageObject(bitmap);
	        return imageObject;
	    }
		
	}

}
