/*
 * Shows the settings screen: it builds the layout, wires each row to a child screen, a logout
 * confirmation or a cache-clearing dialog, and shows the current cache size. The four navigation
 * rows are disabled when a child screen is launched and re-enabled in onRestart, so repeated taps
 * open only one screen. Logout clears the stored user data, the application's account fields, the
 * Tencent session and NioService, then sets isOut. onDestroy reads isOut to decide whether to send
 * the update broadcast. Cache clearing deletes the "yaya" and "cache" folders under external
 * storage on a background AsyncTask, then updates the label on the UI thread.
 */
package com.prinodor.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.tauth.Tencent;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.activity.AboutActivity;
import com.prinodor.activity.FeedBackActivity;
import com.prinodor.activity.MainTabsActivityN;
import com.prinodor.activity.SetUpAccountActivity;
import com.prinodor.activity.SetUpUserActivity;
import com.prinodor.activity.StartActivity;
import com.prinodor.dialog.CacheDialog;
import com.prinodor.service.NioService;
import com.prinodor.utils.GetFileSizeUtil;

import java.io.File;

/**
 * 设置
 */

public class SetUpActivity extends BasicActivity{

	/**
	 * Created in onCreate with QQ_APP_ID and used only by logout to end the QQ session.
	 */
	Tencent mTencent=null;
	String QQ_APP_ID="YOUR_QQ_APP_ID";
	String QQ_ACCESS_TOKEN="";
	String QQ_OPENID="";
	// 返回
	private Button mBack;
	private RelativeLayout setupTl1;
	private RelativeLayout setupTl2;
	private RelativeLayout setupTl5;
	private RelativeLayout setupTl6;
	private RelativeLayout setupTl7;
	private TextView loadingText;
	// 注销登录
	private Button mCancelAccount;
	private TextView title;
	private ToggleButton setupOnOFF = null;
	
	// 清除缓存
	private RelativeLayout setupCacheClear;
	private TextView setupCacheSize;//缓存大小
	/**
	 * Ends with a separator, so isDirExist and the cache task append a folder name directly, for
	 * example root + "cache" + separator.
	 */
	String SDCardRoot =Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;//字符串变量，用来表示SD卡根目录
	/**
	 * Becomes true only when logout is confirmed, so onDestroy skips the "action.updateInitCHAR"
	 * broadcast after logout.
	 */
	private boolean isOut=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout MainLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.setup_activity, null);
		//添加切换动画
		 Animation int1_anim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		 MainLayout.setAnimation(int1_anim);
		 addContentView(MainLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));			
		 findViewById();	
		 
		 mTencent = Tencent.createInstance( QQ_APP_ID, this.getApplicationContext());
		 setDrawableResource();
		 setListener();
		 
		// Creates both cache folders before measuring, so the size lookup and the later deletion
		// start from folders that exist.
		isDirExist("yaya");
		isDirExist("cache");
		
		GetFileSizeUtil instance=GetFileSizeUtil.getInstance();
		try {
			setupCacheSize.setText(instance.getCacheSize());
			
			// A size formatted as ".00B" means nothing is cached and is shown as "0M". If the
			// lookup throws, the label keeps its layout text.
			if(setupCacheSize.getText().equals(".00B")){
				setupCacheSize.setText("0M");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Undoes onEnabled when the user returns from a child screen. setupTl5 is not in this list
		// and stays disabled once it has been tapped.
		setupTl1.setEnabled(true);
		setupTl2.setEnabled(true);
		setupTl6.setEnabled(true);
		setupTl7.setEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		// Sent on every ordinary close, but not after logout, when isOut is true.
		if(!isOut){
			Intent updateMessageIntent = new Intent();
		    updateMessageIntent.setAction("action.updateInitCHAR");
		    sendBroadcast(updateMessageIntent);
		}
		super.onDestroy();
	}
	
	/**
	 * Disables the four navigation rows while a child screen opens, so a second tap cannot launch
	 * it twice. onRestart re-enables them.
	 */
	private void onEnabled(){
		setupTl1.setEnabled(false);
		setupTl2.setEnabled(false);
		setupTl6.setEnabled(false);
		setupTl7.setEnabled(false);
	}
	
	private void findViewById() {
		mBack=(Button) findViewById(R.id.setup_backs);
		mCancelAccount=(Button) findViewById(R.id.setup_cancel_account);
		setupTl1=(RelativeLayout) findViewById(R.id.setup_tl1);
		setupTl2=(RelativeLayout) findViewById(R.id.setup_tl2);
		setupTl5=(RelativeLayout) findViewById(R.id.setup_tl5);
		setupTl6=(RelativeLayout) findViewById(R.id.setup_tl6);
		setupTl7=(RelativeLayout) findViewById(R.id.setup_tl7);
		loadingText=(TextView) findViewById(R.id.loading_text);
		
		title=(TextView) findViewById(R.id.set_title_text);
		setupOnOFF=(ToggleButton) findViewById(R.id.setup_on);

		setupCacheClear=(RelativeLayout) findViewById(R.id.setup_cache); 
		setupCacheSize=(TextView) findViewById(R.id.setup_cache_txt); 
	}
	
	
	
    private void setDrawableResource(){
    	loadingText.setText("鸭鸭加载中...");
    	title.setText("设置");
	}
    
	private void setListener()
	{
		// The first tap turns this row off for the life of the activity, because neither onRestart
		// nor any other code re-enables it.
		setupTl5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setupTl5.setFocusable(false);
				setupTl5.setEnabled(false);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCancelAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 CancelAccountDialog();
			}
		});
		
		setupTl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEnabled();
				startActivity(new Intent(SetUpActivity.this,SetUpUserActivity.class));
			}
		});
		
		setupTl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEnabled();
				startActivity(new Intent(SetUpActivity.this,SetUpAccountActivity.class));
			}
		});
		
		setupTl6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetUpActivity.this,AboutActivity.class));
				onEnabled();
			}
		});
		
		setupTl7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetUpActivity.this,FeedBackActivity.class));
				onEnabled();
			}
		});
		// The drawables are swapped on purpose: checked shows v2_s_off and unchecked shows
		// v2_s_on. Any change of the toggle also disables setupTl5.
		setupOnOFF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setupTl5.setEnabled(false);
				if(isChecked){
					setupOnOFF.setBackgroundResource(R.drawable.v2_s_off);
				}else{
					setupOnOFF.setBackgroundResource(R.drawable.v2_s_on);
				}
			} 
		});
		
		
		//清除缓存按钮
		setupCacheClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         // Disabled until the dialog is cancelled or AsyncClearCacheDataTask finishes, so
		         // only one clear can run at a time.
		         setupCacheClear.setEnabled(false);
		         setupCacheClear.setClickable(false);
				CacheDialog publicDialog = new CacheDialog(SetUpActivity.this, R.style.dialog_avat) {
				
					@Override
					public void doGoToCache() {
						dismiss();
						//清除缓存实现
						AsyncClearCacheDataTask clearCacheTask=new AsyncClearCacheDataTask();
						clearCacheTask.execute();
		    		}

					@Override
					public void doGoToCancle() {
						setupCacheClear.setEnabled(true);
				         setupCacheClear.setClickable(true);
					}
		    		 
		    	};
		    	publicDialog.getWindow().setGravity(Gravity.BOTTOM);
		    	publicDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		    	publicDialog.show();
			}
		});
		
		
	}
	
	
	/** 注销登录 */
		private void CancelAccountDialog()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("注销登录");
			builder.setMessage("确定注销登录吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which)
				{
					// Set before finish() so that onDestroy sees the logout and sends no update
					// broadcast.
					isOut=true;
					//清理Activity
					if(!MainTabsActivityN.mInstance.isFinishing()){
						MainTabsActivityN.mInstance.finish();
					}
					
			         //注销登录
					startActivity(new Intent(SetUpActivity.this,StartActivity.class));
					
					// First writes empty credentials and plat 0, then the clear() below removes
					// every key in "user_info", including these.
					SharedPreferences share = getSharedPreferences("user_info", 0);
					share.edit().putString("account", "").commit();
					share.edit().putString("pass", "").commit();
					share.edit().putString("openid", "").commit();
					share.edit().putInt("plat", 0).commit();
					
					mYaYaApplication.mYaYaAccountToResult = null;
					mYaYaApplication.mYaYaUserInfoToResult = null;
					
					getSharedPreferences("user_info", 0).edit().clear().commit();
					logout();
					finish();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.show();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * Left empty, so the hardware back key does nothing here and only mBack closes the screen.
		 */
		@Override
		public void onBackPressed() {
		}
	
	/** 退出登陆 */
	public void logout() {
		// Ends the Tencent session, then stops NioService so that no connection stays open for the
		// user who logged out.
		mTencent.logout(this);
		stopService(new Intent(this, NioService.class));
	}
	
	//创建文件夹
		public void isDirExist(String dirName){
			// mkdir creates only the last level, which is enough because the parent is the storage
			// root. A failure is ignored.
			File f=new File(SDCardRoot+dirName+File.separator);
			if(!f.exists()){
				 f.mkdir();
			}
		}
	
	/**
	 * 清除缓存
	 * 通过这个函数删除文件夹，包括空文件夹和有内容的，如果是文件直接删除，如果是文件夹，就递归。
	 */
	public boolean deleteFile(File file)
	{
		// Deletes depth first: children are removed before their folder, because a folder that
		// still has contents cannot be deleted. Returns true whenever the file existed, whatever
		// the delete calls returned.
		boolean flag=false;
		if (file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			} 
			else if (file.isDirectory())
			{
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					deleteFile(files[i]);
				}
			}
			file.delete();
			flag=true;
		}
		return flag;
	}

	/**
	 * The deletions run in doInBackground, off the UI thread. Views are touched only in
	 * onPostExecute, which runs on the UI thread.
	 */
	class AsyncClearCacheDataTask extends  AsyncTask<Void,Void,Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean flag=false;
			try {
				//删除yaya文件
				File yayaDir = new File(SDCardRoot + "yaya"+ File.separator);
				deleteFile(yayaDir);
				
				//删除缓存文件
				File cacheDir = new File(SDCardRoot + "cache"+ File.separator);
				deleteFile(cacheDir);
				// Reached only if neither deletion threw an exception, so a false result means an
				// exception, reported as the storage message.
				flag=true;
			} catch (Exception e) {
				flag=false;
			}
			return flag;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the label is reset to "0M" without measuring again. In both cases the
			// clear row is re-enabled for another try.
			if(result){
				setupCacheSize.setText("0M");
				showTips(0, R.string.msg_clear);
			}else{
				showTips(0, R.string.msg_sd_no);
			}
			 setupCacheClear.setEnabled(true);
	         setupCacheClear.setClickable(true);
		}
	}
	
}
