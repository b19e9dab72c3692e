/*
 * Screen where a user captions a recorded video, can share its thumbnail to Weibo and a link card
 * to QQ, and then hands the video off for upload by broadcast. onCreate builds the SDK clients,
 * opens the local database, reads the video path and optional caoid from the intent, then starts a
 * background request for an upload token. Only when that request finishes does onPostExecute load
 * the preview thumbnail and attach the listeners, so no send or share can run before the preview
 * bitmap exists. The shared application object carries aiteIdTemp and the visibility choice
 * between this screen and others.
 */
package com.prinodor.act;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.AttAiteActivity;
import com.prinodor.activity.PlatformActivity;
import com.prinodor.cao.SQLiteHelper;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.PublicDialog;
import com.prinodor.ui.RecordDialog;
import com.prinodor.utils.Utils;

import java.util.Timer;

import org.json.JSONObject;

public class ShareActivity extends BasicActivity {
	private Button mBack;
	private TextView mSend;

	private ImageView mPreviewImage;

	private ToggleButton isSinaTogg;

	private ToggleButton isQQFriendTogg;

	private EditText shareEt;
	
	private TextView aite;
	
	private RelativeLayout sharePublic;
	
	private TextView sharePublicTxt;

	Typeface fontFace = null;

	
	/**
	 * Default location only; onCreate replaces it with the intent's videopath extra before any
	 * use.
	 */
	private String path = Environment.getExternalStorageDirectory().getPath()+ "/TestVideo.mp4";

	/**
	 * -1 means no cao row; only values above zero trigger the row update and the caoid broadcast
	 * extra.
	 */
	private int caoId=-1;
	
	/**
	 * Set by the Weibo toggle listener and read by Send; it starts false, so nothing goes to Weibo
	 * until the toggle is changed.
	 */
	private Boolean isSina = false;

	private Boolean isQQen = false;

	private Boolean isWei = false;

	Tencent mTencent = null;
	
	String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	 private IWeiboShareAPI mWeiboShareAPI = null;
	 private AlertDialog mAlertDialog;
	 
	
	
	private String clientID;
	
	
    private SQLiteDatabase db;
	
	private SQLiteHelper dbHelper;
	
	private static String DB_NAME="yibo.db";// 数据库名字
	
	private static int DB_VERSION=1;//数据库版本号
	
    static final int SCROLL_ACTION = 0;
	Timer mTimer;
	private boolean isToken=false;
	/**
	 * Stays empty until the token task returns a non-empty token; Send refuses the upload while it
	 * is empty.
	 */
	private String videoToken="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		findViewById();
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
	
		
		mWeiboShareAPI = WeiboShareSDK
				.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		
		
		 setDrawableResource();
		
		ServiceUrl.getServiceURL(ShareActivity.this);
		caoCreate();
		// The intent must carry extras, and a non-empty caoid must parse as an int or parseInt
		// throws. Example: "12" sets caoId to 12, while an absent or empty caoid leaves -1.
		path=this.getIntent().getExtras().getString("videopath");
		if(!this.getIntent().getExtras().getString("caoid", "").equals("")){
			caoId=Integer.parseInt(this.getIntent().getExtras().getString("caoid", ""));
		}
		// The preview and all listeners are set up in this task's onPostExecute, not here.
		ShareActivity.AsyncTokenDataTask token=new AsyncTokenDataTask();
		token.execute();



	}
	
	@Override
	protected void onRestart() {
		// aiteIdTemp is appended to the caption once and then cleared, so a later restart does not
		// append it again.
		if(mYaYaApplication.aiteIdTemp!=null){
			shareEt.setText(shareEt.getText().toString()+mYaYaApplication.aiteIdTemp);
			mYaYaApplication.aiteIdTemp=null;
		}
		super.onRestart();
	}





	private void findViewById() {
		mBack = (Button) findViewById(R.id.setup_backs);
		mSend = (TextView) findViewById(R.id.share_send);
		mPreviewImage = (ImageView) findViewById(R.id.share_preview);
		isSinaTogg = (ToggleButton) findViewById(R.id.share_sina_on);
		isQQFriendTogg = (ToggleButton) findViewById(R.id.share_qq_on);
		shareEt = (EditText) findViewById(R.id.share_et);
		aite = (TextView) findViewById(R.id.share_aite);
		sharePublic = (RelativeLayout) findViewById(R.id.share_public);
		sharePublicTxt = (TextView) findViewById(R.id.share_public_txt);

	}
	
	
	private void setDrawableResource(){
        aite.setText("@");
    }
	
	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelAccountDialog();
				
			}
		});

		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mYaYaApplication.aiteIdTemp=null;
				
					if (YaYaApplication.vist == null) {
					
						// Trimmed text must be at least two characters: "  a " trims to "a"
						// (length 1) and gets the tip, while "ab" passes.
						if (shareEt.getText().toString().trim().equals("") || shareEt.getText().toString().trim().length()<=1) {
							
							showTips(0, R.string.msg_send_txt);
						} else {
							
							
							
							// The Weibo and QQ shares run before the token check, so they are sent
							// even when the upload is refused below.
							if (isSina) {
								shareSinaWeibo();
								
							}
							if (isQQen) {
								shareQQ();
							}
							
								if (videoToken!=null&&!videoToken.equals("")) {
									// finish() runs before the database update and broadcast; the
									// rest of this block still executes because finish only
									// schedules the close.
									mSend.setEnabled(false);
									
									finish();
									
									// Marks the cao row as "up" and sets the static caoUp flag;
									// with no row id the flag is reset to false.
									if(caoId>0){
										ContentValues values = new ContentValues();
										values.put("status", "up");
										db.update("cao", values, "_id="+caoId, null);
										YaYaApplication.caoUp=true;
									}else{
										YaYaApplication.caoUp=false;
									}
									
									// Stores the untrimmed caption in aiteIdTemp, which was
									// cleared at the start of this click.
									if(!shareEt.getText().toString().equals("")){
										mYaYaApplication.aiteIdTemp=shareEt.getText().toString();			
									}else{
										mYaYaApplication.aiteIdTemp="";
									}	
									// No upload happens here; the path, the token and, when
									// present, caoid go out in a broadcast with a custom action.
									Intent updateMessageIntent = new Intent(); 
									updateMessageIntent.putExtra("path", path);
									updateMessageIntent.putExtra("videoToken", videoToken);
									if(caoId>0){
										updateMessageIntent.putExtra("caoid", caoId);
									}
									updateMessageIntent.setAction("action.updateMessageCHAR");   // 设定自定义的action
									sendBroadcast(updateMessageIntent);
								
								
								} else {
									showTips(0, R.string.vist_net);
								}
							
							

						}
					} else {
						// Any non-null vist opens PlatformActivity instead of sending.
						startActivity(new Intent(ShareActivity.this,
								PlatformActivity.class));
						showTips(0, R.string.msg_log_in);
					}
			
				

			}
		});

		isSinaTogg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Checked maps to false and unchecked to true, with the background drawable
				// switched to match. A vist of "visitor" opens PlatformActivity and leaves isSina
				// unchanged; any other non-null value behaves as when vist is null.
				if (YaYaApplication.vist == null) {

					if (isChecked) {
						isSina = false;
						isSinaTogg
								.setBackgroundResource(R.drawable.v2_s_off);

					} else {
						isSina = true;
						isSinaTogg
								.setBackgroundResource(R.drawable.v2_s_on);

					}
				} else {
					if (YaYaApplication.vist.equals("visitor")) {
						startActivity(new Intent(ShareActivity.this,
								PlatformActivity.class));
						showTips(0, R.string.msg_log_in);
					} else {
						if (isChecked) {
							isSina = false;
							isSinaTogg
									.setBackgroundResource(R.drawable.v2_s_off);
						} else {
							isSina = true;
							isSinaTogg
									.setBackgroundResource(R.drawable.v2_s_on);
						}
					}

				}

			}
		});
		
		
		isQQFriendTogg
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							// Same inverted mapping as the Weibo toggle.
							isQQen = false;
							isQQFriendTogg
									.setBackgroundResource(R.drawable.v2_s_off);

						} else {
							isQQen = true;
							isQQFriendTogg
									.setBackgroundResource(R.drawable.v2_s_on);

						}
					}
				});
		
		
		
		aite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With vist null the AttAiteActivity picker opens, "visitor" goes to
				// PlatformActivity, and any other non-null vist does nothing.
				if(YaYaApplication.vist == null){
					startActivity(new Intent(ShareActivity.this,AttAiteActivity.class));
				}else{
					if(YaYaApplication.vist.equals("visitor")){
						startActivity(new Intent(ShareActivity.this,PlatformActivity.class));
						 showTips(0,R.string.msg_log_in);
					}
				}
				
				
			}
		});
		
		
		
		
		sharePublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two callbacks store the visibility choice in the static mYaYaPriveNumTemp (1
				// for private, 3 for public) and update the label.
				PublicDialog publicDialog = new PublicDialog(ShareActivity.this, R.style.dialog_avat) {
					@Override
					public void doGoToPrivate() {
						dismiss();
						YaYaApplication.mYaYaPriveNumTemp=0;
						YaYaApplication.mYaYaPriveNumTemp = 1;
						sharePublicTxt.setText("仅自己可见（点击可修改）");
					}

					@Override
					public void doGoToPublic() {
						dismiss();
						YaYaApplication.mYaYaPriveNumTemp=0;
						YaYaApplication.mYaYaPriveNumTemp = 3;
						sharePublicTxt.setText("所有人可见（点击可修改）");
					}
				};
				// Window settings are applied before show so the dialog opens at the bottom with
				// the custom animation.
				publicDialog.getWindow().setGravity(Gravity.BOTTOM);
				publicDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				publicDialog.show();
			}
		});
	

	}

	/**
	 * Builds the preview from the video file; ThumbnailUtils returns null when the file can't be
	 * decoded, which leaves the image empty.
	 */
	private void init() {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		mPreviewImage.setImageBitmap(bitmap);

	}
	
	
	/** 分享给QQ好友: 说明文字和应用主页 */
	private void shareQQ() {
		// The caption becomes the summary and the user name goes into the title.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mYaYaApplication.mYaYaUserInfoToResult.getUserName() + " 用 易播 拍摄的视频，太有内涵了。");
		params.putString("summary", shareEt.getText().toString());
		params.putString("targetUrl", "http://www.videoapp.example");
		params.putString("appName", "易播");
		// All three callbacks are empty, so the share result is never reported back to this
		// screen.
		mTencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	 private void shareSinaWeibo() {
		 try{  
		        // checkEnvironment(true) throws WeiboShareException when the environment is not
		        // ready; it is caught and logged, and no share is sent.
		        if (mWeiboShareAPI.checkEnvironment(true)) {  
		            mWeiboShareAPI.registerApp();
		            sendMessage();  
		  
		        }  
		        }catch(WeiboShareException e) {  
		            e.printStackTrace();  
		        }  
	    }
	
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage}
     */
    public void sendMessage() {
        // When the installed Weibo app does not support the API, only a toast is shown.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            mWeiboShareAPI.getWeiboAppSupportAPI();
                sendMultiMessage();
        } else {
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
  

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void sendMultiMessage() {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // The message carries only the preview image; the caption is not attached.
        weiboMessage.imageObject = getImageObj();

     

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction value is the current time in milliseconds, so two sends in the same
        // millisecond would share it.
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

   

    /**
     * 获取分享的图片
     * @return 分享的Image Object
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Reads the bitmap from the preview view, so it relies on init having set the thumbnail;
        // listeners are attached after init, which keeps that order.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mPreviewImage.getDrawable();
        imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
    }

    
    /**
     * Closing goes through this dialog: only its callback finishes the activity.
     */
    public void CancelAccountDialog() {
		final RecordDialog myDialog = new RecordDialog(ShareActivity.this);
		myDialog.setDialogCallback(new RecordDialog.Dialogcallback() {
			@Override
			public void dialogdo(String string) {
				 finish();
				myDialog.dismiss();
			}
		});
		myDialog.show();

	}

	
	@Override
	public void onBackPressed() {
		CancelAccountDialog();
	}

	
	private void caoCreate() {
		// Must run before Send is clicked, since the Send handler updates the cao table through
		// db; onCreate calls it before the token task starts.
		dbHelper = new SQLiteHelper(ShareActivity.this, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	
	/**
	 * Fetches an upload token off the main thread, then finishes setting up the screen on the main
	 * thread.
	 */
	class AsyncTokenDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			isToken=true;
			String reToken = "";
			try {
				// Posts to the token URL with no parameters and reads uploadToken from the JSON
				// reply; any failure, such as a network error, bad JSON or a missing key, is
				// caught and yields an empty string.
				String loginStateString = Utils.postFileFormParams(ServiceUrl.VIDEO_MY_TOKEN_URL, null,null);
				String loginStateString1 = new String(loginStateString);
				JSONObject obj = new JSONObject(loginStateString1);
				String resultMessage = obj.getString("uploadToken");
				if (resultMessage != null) {
					reToken = resultMessage;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reToken;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			// An empty result shows the network tip and leaves videoToken empty.
			if (result == null || result.equals("")) {
				showTips(0, R.string.vist_net);
			}else{
				videoToken=result;
			}
			init();
			// Listeners are attached once the token request is done, whether or not it brought a
			// token; without one, Send shows the network tip and uploads nothing.
			setListener();

		}

	}
	
	
	

}
