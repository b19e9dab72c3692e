/*
 * Shows the signed-in user's profile from the application-wide UserInfo and lets the user edit the
 * nickname, signature, birth date, city and avatar. onCreate binds the views, sets the title font,
 * calls ServiceUrl to load the info, fills the labels and then attaches the listeners; onRestart
 * reloads and refills the same way. Each text edit ends in updateMyUserInfo, which posts one form
 * per change type through isUserInfoUpdate and, only when the JSON reply has code 200, writes the
 * new value back into the shared UserInfo so later refills show it. The city and the avatar come
 * back through onActivityResult under the CITYLIST and PHOTOCROP request codes.
 */
package com.prinodor.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.votbar.view.AvatarHelper;
import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.PhotoUtil;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.Utils;
import com.prinodor.utils.provinceList;
import com.prinodor.wheelview.DatePickWheelDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Depends on mYaYaApplication, inherited from BasicActivity, for the account id and for the shared
 * UserInfo that every read and every successful write goes through.
 */
public class SettingUserActivity extends BasicActivity {

	private Button mBack;
	private TextView setTitleText;
	/**
	 * Rl2 and Rl7 both open signature editing, Rl4 opens the birth-date picker and Rl6 opens the
	 * city list.
	 */
	private RelativeLayout setupUserRl1,setupUserRl2,setupUserRl3,setupUserRl4,setupUserRl5,setupUserRl6,setupUserRl7;
	private TextView setYaYaAccount,setYaYaNickName,setYaYaAge,setYaYaConstellation,setYaYaAddress,setYaYaSignature;  

	private int []mResBg = {
			R.drawable.v2_setu1_head,
			R.drawable.v2_setu2_name,
			R.drawable.v2_setu3_count,
			R.drawable.v2_setu4_age,
			R.drawable.v2_setu5_constellation,
			R.drawable.v2_setu6_location,
			R.drawable.v2_setu7_sign,
	};

	/**
	 * findViewById must run first, because setDrawableResource, init and setListener all read the
	 * view fields it assigns and would hit null otherwise.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_information);

		findViewById();
		setDrawableResource(); 
		init();
		setListener();
	}

	/**
	 * A zero-argument overload, separate from the Activity.findViewById(int) it calls; each cast
	 * assumes the layout's id has that widget type, otherwise a ClassCastException ends onCreate.
	 */
	private void findViewById()
	{
		mBack = (Button)findViewById(R.id.setuser_back);
		setTitleText = (TextView)findViewById(R.id.setuser_title_text);
		setupUserRl1 = (RelativeLayout)findViewById(R.id.setup_user_Rl1);
		setupUserRl2 = (RelativeLayout)findViewById(R.id.setup_user_Rl2);
		setupUserRl3 = (RelativeLayout)findViewById(R.id.setup_user_Rl3);
		setupUserRl4 = (RelativeLayout)findViewById(R.id.setup_user_Rl4);
		setupUserRl5 = (RelativeLayout)findViewById(R.id.setup_user_Rl5);
		setupUserRl6 = (RelativeLayout)findViewById(R.id.setup_user_Rl6);
		setupUserRl7 = (RelativeLayout)findViewById(R.id.setup_user_Rl7);
		mainLayout = (LinearLayout)findViewById(R.id.setup_main);
		setYaYaAvatar = (ImageView)findViewById(R.id.set_yaya_head);
		setYaYaAccount = (TextView)findViewById(R.id.set_yaya_count);
		setYaYaNickName = (TextView)findViewById(R.id.set_yaya_nickname);
		setNickName = (EditText)findViewById(R.id.set_nickname);
		setYaYaAge = (TextView)findViewById(R.id.set_yaya_age);
		setYaYaConstellation = (TextView)findViewById(R.id.set_yaya_constellation);
		setYaYaAddress = (TextView)findViewById(R.id.set_yaya_location);
		setYaYaSignature = (TextView)findViewById(R.id.set_yaya_sign);
		setSignature = (EditText)findViewById(R.id.set_sign);
	}

	private void setDrawableResource()
	{
		// Typeface.createFromAsset throws a RuntimeException if the font asset is missing, so the
		// asset must ship with the app.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),  
				"fonts/YAYA.ttf");
		setTitleText.setTypeface(fontFace);
	}

	private void setListener()
	{
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		//昵称修改 
		setYaYaNickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label and its EditText share a slot: tapping shows the editor, and the
				// nickname focus listener swaps them back when focus leaves.
				setYaYaNickName.setVisibility(View.GONE);
				setNickName.setVisibility(View.VISIBLE);
			}
		});

		//个性签名修改
		setupUserRl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setYaYaSignature.setVisibility(View.GONE);
				setSignature.setVisibility(View.VISIBLE);
			}
		});

		//点击输入框收起软键盘  	//屏幕外的view接受焦点    
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			// Moving focus onto the main layout takes it from whichever EditText holds it, which
			// fires that field's focus listener and so commits the edit; returning false lets the
			// touch go on to other handlers.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//设置本页面中焦点。
				mainLayout.setFocusable(true);  
				mainLayout.setFocusableInTouchMode(true);  
				mainLayout.requestFocus();   
				return false;
			}
		});
		// Runs on both gaining and losing focus, but acts only after the editor has lost it; empty
		// text sends nothing to the server.
		setSignature.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!setSignature.hasFocus()){
					setYaYaSignature.setVisibility(View.VISIBLE);
					setSignature.setVisibility(View.GONE); 
					if(setSignature.getText().toString().equals("")){
						setSignature.setText("未设置");
					}
					else{
						updateMyUserInfo(SETUP_SIGNATURE,setSignature.getText().toString(),null);
					} 
				}
			}
		});

		// Losing focus with empty text shows the placeholder on the label and sends nothing; any
		// other text goes out as a SETUP_NICKNAME update.
		setNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override 
			public void onFocusChange(View v, boolean hasFocus) {
				//hasFocus为false表示输入框已经失去焦点  
				if(!setNickName.hasFocus()){
					setYaYaNickName.setVisibility(View.VISIBLE);
					setNickName.setVisibility(View.GONE); 
					if(setNickName.getText().toString().equals("")){
						setYaYaNickName.setText("未填写");
					}
					else{
						//修改之后退出EditText并将新信息发送回服务器
						updateMyUserInfo(SETUP_NICKNAME,setNickName.getText().toString(),null);
					}
				}
			}
		});

		//出生年月日
		setupUserRl4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog is built on each click and kept in the field so the Save callback
				// can read its calendar and dismiss it. The age and constellation labels are set
				// first, then their texts are sent, so the age label must be a plain integer:
				// isUserInfoUpdate calls Integer.parseInt on it after a code 200, and a parse
				// error there is caught and reported as failure.
				datePickWheelDialog=new DatePickWheelDialog.Builder(SettingUserActivity.this).
						setPositiveButton("保存", new View.OnClickListener() {
							@Override
							public void onClick(View v) {           
								Calendar c=datePickWheelDialog.getSetCalendar();
								setYaYaAge.setText(getFormatAge(getFormatTime(c)));
								setYaYaConstellation.setText(getFormatConString(c));

								updateMyUserInfo(SETUP_AGE, setYaYaAge.getText().toString(), setYaYaConstellation.getText().toString());
								datePickWheelDialog.dismiss();
							}
						}).
						setTitle("请选择你的出生年月日").
						setNegativeButton("取消", null).
						create();
				datePickWheelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				datePickWheelDialog.show();
			}
		});
		setupUserRl6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen city comes back as the "cityname" extra in onActivityResult under
				// CITYLIST.
				Intent intentProvinceList = new Intent(SettingUserActivity.this,provinceList.class);
				startActivityForResult(intentProvinceList, CITYLIST);
				overridePendingTransition(R.anim.zoomin,R.anim.zoomout);	
			}
		});
		setupUserRl7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setYaYaSignature.setVisibility(View.GONE);
				setSignature.setVisibility(View.VISIBLE);
			}
		});

		setYaYaAvatar.setOnClickListener(new View.OnClickListener() {
			// PHOTOCROP is passed so the cropped image returns to onActivityResult under that
			// request code.
			@Override
			public void onClick(View v) {
				// 启动头像裁剪窗口
				mAvatarHelper.createSelector(PHOTOCROP);
			}
		});

	}

	private AvatarHelper mAvatarHelper;

	// 请求ActivityCode
	private static final int PHOTOCROP = 0; // 对应调用图像选择helper方法上个参数返回码
	private static final int CITYLIST = 1; // 城市列表返回码

	// 个人信息修改类型
	private static final int SETUP_NICKNAME= 1;
	/**
	 * Any type outside these four leaves paramsMap null and result empty, so new JSONObject("")
	 * throws, the catch runs, and the update reports failure.
	 */
	private static final int SETUP_AGE= 2;
	private static final int SETUP_ADDRESS= 4;
	private static final int SETUP_SIGNATURE= 5;

	private LinearLayout mainLayout;
	private EditText setNickName,setSignature;

	private DatePickWheelDialog datePickWheelDialog;
	private ImageView setYaYaAvatar;

	/**
	 * The server URL is resolved before getInfo, and getMyUserInfo then shows whatever
	 * mYaYaUserInfoToResult holds once getInfo has returned.
	 */
	private void init() {
		// 获取服务器地址
		ServiceUrl.getServiceURL(this);
		//获取个人信息
		ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult.getId(),mYaYaApplication);
		//获取UserInfo表字段信息，并填充
		getMyUserInfo();

		mAvatarHelper = new AvatarHelper(SettingUserActivity.this);
	}


	@Override   
	protected void onRestart() {
		super.onRestart();
		//从别的界面返回该界面时自动刷新
		ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult.getId(),mYaYaApplication);
		getMyUserInfo();
	}


	//获取UserInfo表字段信息，并填充
	private void getMyUserInfo(){
		// An id of 0 skips filling entirely and leaves the layout's own texts. An age of 0 leaves
		// the age label as it is, and a null field shows the placeholder. The nickname fills both
		// the label and the editor, so editing starts from the current name.
		UserInfo mUserInfo =mYaYaApplication. mYaYaUserInfoToResult;
		if(mUserInfo.getId()!=0){
			setYaYaAccount.setText(mUserInfo.getId()+"");
			if(mUserInfo.getUserName()!=null){
				setYaYaNickName.setText(mUserInfo.getUserName().toString());
				setNickName.setText(mUserInfo.getUserName().toString());
			}
			else{
				setYaYaNickName.setText("尚未填写");
			}
			if(mUserInfo.getAge()!=0){
				setYaYaAge.setText(mUserInfo.getAge()+"");
			}
			if(mUserInfo.getConstellation()!=null){
				setYaYaConstellation.setText(mUserInfo.getConstellation().toString());
			}
			else{
				setYaYaConstellation.setText("尚未填写");
			}
			if(mUserInfo.getAddress()!=null){
				setYaYaAddress.setText(mUserInfo.getAddress().toString());
			}
			else{
				setYaYaAddress.setText("尚未填写");
			}
			if(mUserInfo.getSignature()!=null){
				setYaYaSignature.setText(mUserInfo.getSignature().toString());
			}
			else{
				setYaYaSignature.setText("尚未填写");
			}
			if(mUserInfo.getHeadPic()!=null && !mUserInfo.getHeadPic().equals("")){
				// A head picture that already starts with "http" is used as a full URL; any other
				// value is taken as a path relative to the server head.
				if(mUserInfo.getHeadPic().startsWith("http")){
					asyncloadImage(setYaYaAvatar,mUserInfo.getHeadPic());
				}
				else{
					asyncloadImage(setYaYaAvatar,ServiceUrl.SERVER_HEAD+mUserInfo.getHeadPic());
				}
			}
		}
	}
	/*
	 * type==1 uploadNickName;type==2 uploadAge and Constellation;
	 * type==4 uploadAddress; type==5 uploadSignature
	 */
	// 将个人信息修改之后发送到服务器
	private void updateMyUserInfo(int type, String content,String content2) { 
		// Runs for every change type, so the nickname label is copied from its editor even for
		// age, address or signature edits.
		setYaYaNickName.setText(setNickName.getText().toString()); 

		if(isUserInfoUpdate(mYaYaApplication.mYaYaUserInfoToResult.getId(),type,content,content2)){
			Toast.makeText(SettingUserActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(SettingUserActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds a form with "userInfo.id" plus the field or fields for the type, posts it to that
	 * type's URL and parses the JSON reply. For example, SETUP_AGE with "25" posts userInfo.age=25
	 * and the constellation, and on code 200 stores age 25. Any exception, including a non-JSON
	 * reply, returns false and leaves UserInfo unchanged.
	 */
	private boolean isUserInfoUpdate(int userId,int type,String content,String content2){
		boolean b=false;
		String result="";
		Map<String, Object> paramsMap = null;		
		switch(type){
		case SETUP_NICKNAME:
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId); 
			paramsMap.put("userInfo.userName", content);
			break;
		case SETUP_AGE:
			paramsMap= new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId); 
			paramsMap.put("userInfo.age", content);
			paramsMap.put("userInfo.constellation", content2);
			break;
		case SETUP_ADDRESS:
			paramsMap= new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId); 
			paramsMap.put("userInfo.address", content);
			break;
		case SETUP_SIGNATURE:
			paramsMap= new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId); 
			paramsMap.put("userInfo.signature", content);
			break;
		}	

		try {
			switch(type){
			case SETUP_NICKNAME:
				result = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_NAME_URL, paramsMap, null);	
				break;
			case SETUP_AGE:
				result = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_AGE_URL, paramsMap, null);	
				break;

			case SETUP_ADDRESS:
				result = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_ADDRESS_URL, paramsMap, null);	
				break;
			case SETUP_SIGNATURE:
				result = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_SIGN_URL, paramsMap, null);	
				break;
			}
			//读取返回的结果数据
			Log.i("yy",result);
			String response = new String(result);
			JSONObject json=new JSONObject(response);
			// The value is discarded, but getString still throws when "message" is absent, which
			// skips the code check and returns false.
			json.getString("message");
			if(json.getInt("code")==200){
				//数据同步更新
				//更新用户信息但不重新登录
				switch(type){
				case SETUP_NICKNAME:
					mYaYaApplication.mYaYaUserInfoToResult. setUserName(content);  
					break;
				case SETUP_AGE:
					mYaYaApplication.mYaYaUserInfoToResult.setAge(Integer.parseInt(content));
					mYaYaApplication.mYaYaUserInfoToResult. setConstellation(content2); 
					break;
				case SETUP_ADDRESS:
					mYaYaApplication.mYaYaUserInfoToResult.setAddress(content+""); 
					break;
				case SETUP_SIGNATURE:
					mYaYaApplication.mYaYaUserInfoToResult.setSignature(content); 
					break; 
				}
				// Set only after the shared UserInfo is updated, so true means both the server and
				// the local copy hold the new value.
				b=true; 
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * The bitmap is re-encoded as JPEG at quality 20 and decoded again, so the view shows that
	 * lossy copy rather than the bitmap passed in.
	 */
	public static void  setImage(Bitmap mBitmap, ImageView im, Context context){   
		BitmapFactory.Options options = new BitmapFactory.Options();         
		options.inJustDecodeBounds = false;             
		InputStream inputStream = Bitmap2IS(mBitmap);  
		Bitmap bitmap= BitmapFactory.decodeStream(inputStream, null, options);    
		im.setImageBitmap(bitmap);       
	}  
	/**
	 * Holds the whole compressed image in memory; a null bitmap throws a NullPointerException at
	 * compress.
	 */
	public static InputStream Bitmap2IS(Bitmap bm)  { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		return new ByteArrayInputStream(baos.toByteArray());  
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled crop or city pick changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 完成图像选择，发送到服务器
			case PHOTOCROP:
				// 1.可以直接使用返回的bitmap

				setImage(mAvatarHelper.getAvatar(data),setYaYaAvatar,SettingUserActivity.this);  

				// getAvatar(data) is called three times here: once each for display, upload stream
				// and local save. The stream comes from ResourceBuffer.Bitmap2IS, not this class's
				// method of the same name, so its format and quality are set there.
				InputStream is =ResourceBuffer.Bitmap2IS(mAvatarHelper.getAvatar(data));
				//2、保存到本地
				String localHead =PhotoUtil.saveToLocal(mAvatarHelper.getAvatar(data));//本地地址 
				//3.发送到服务器
				boolean isUploaded = uploadPhoto(localHead, is, mYaYaApplication.mYaYaUserInfoToResult.getId());
				if (isUploaded) 
					Toast.makeText(SettingUserActivity.this, "上传成功", Toast.LENGTH_SHORT).show(); 
				else 
					Toast.makeText(SettingUserActivity.this, "上传失败", Toast.LENGTH_SHORT).show();			
				break;

				//更新地址
			case CITYLIST: { 
				if(data!=null){
					//更新服务器信息
					String cityname=data.getStringExtra("cityname");
					setYaYaAddress.setText(cityname+"");
					// The label text is sent, so a null "cityname" extra becomes the string "null"
					// through concatenation, and that text is both shown and posted as the
					// address.
					updateMyUserInfo(SETUP_ADDRESS, setYaYaAddress.getText().toString(), null);   
				}
				break;
			}
			}
		}
	}

	/**
	 * Sends one multipart form: a FileItem under field "headPic" carrying the local path and image
	 * stream, plus "userInfo.id". Both catch blocks only print the trace, so any failure returns
	 * false. The method leaves the shared UserInfo unchanged.
	 */
	public static boolean uploadPhoto(String path,InputStream im,int userId){
		boolean b=false;
		try 
		{ 
			FileItem fileItem=new FileItem();
			fileItem.setFieldName("headPic");
			fileItem.setPath(path); 
			fileItem.setStream(im);
			List<FileItem> list = new ArrayList<FileItem>();
			list.add(fileItem); 
			Map<String, Object>  map=new HashMap<String, Object> ();//用于保存上传名字和值的map 
			map.put("userInfo.id", userId);   
			// Only a server code of 200 counts as an uploaded avatar.
			String result = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_HEAD_URL, map, list);	
			b = new JSONObject(result).getInt("code")==200; 
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace(); 
		}
		catch (Exception e) {
			e.printStackTrace(); 
		}
		return b;
	}
}
