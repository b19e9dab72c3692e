/*
 * Shows and edits the signed-in user's profile: account id, nickname, age with constellation,
 * city, signature and avatar. The screen is filled from the application-wide user info object on
 * create and on restart, each time after a fetch call. Each change is posted to a URL for that
 * field, and a 200 reply also writes the new value back into that shared object. Nickname and
 * signature are edited in place: tapping a row swaps a label for an edit box, and losing focus
 * commits the edit. A new avatar comes from the camera or gallery and passes through
 * CropImageActivity before it is shown and uploaded; the city comes from a picker screen.
 */
package com.prinodor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.dialog.AvagDialog;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.Utils;
import com.prinodor.utils.provinceList;
import com.prinodor.wheelview.DatePickWheelDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetUpUserActivity extends BasicActivity {
	private Button mBack;
	private TextView setTitleText;
	private RelativeLayout setupUserRl1;

	private RelativeLayout setupUserRl2;
	private RelativeLayout setupUserRl4;
	private RelativeLayout setupUserRl6;
	private RelativeLayout setupUserRl7;
	private ImageView setYaYaAvatar;
	private TextView setYaYaNickName;
	private EditText setNickName;
	private TextView setYaYaAccount;
	private LinearLayout mainLayout;
	private DatePickWheelDialog datePickWheelDialog;
	private TextView setYaYaAge;
	private TextView setYaYaConstellation;
	private TextView setYaYaAddress;
	private TextView setYaYaSignature;
	private EditText setSignature;
	/**
	 * The constants fall into two sets. CITYLIST and the FLAG values are request codes matched in
	 * onActivityResult, while the SETUP values pick the field in isUserInfoUpdate. Equal numbers
	 * across the two sets (1 and 5) never meet in the same switch.
	 */
	private final static int CITYLIST = 1;
	private static final int FLAG_MODIFY_FINISH = 7;
	private static final int SETUP_ADDRESS = 4;
	private static final int SETUP_AGE = 2;
	private static final int SETUP_NICKNAME = 1;
	private static final int SETUP_SIGNATURE = 5;
	public static final String IMAGE_PATH = "My_yaya";
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	/**
	 * Resolved once when the class loads, so the camera folder beneath it stays fixed for the life
	 * of the process.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
    /**
     * Static so that the camera launch in doGoToPai and the later FLAG_CHOOSE_PHONE result agree
     * on the file name. The result rebuilds the path from this name, not from the returned intent.
     */
    private static String localTempImageFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is added with addContentView before any view lookup. Listeners are set after
		// the lookups, and init runs last because it fills the views it found.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.setup_user_activity, null);
		Animation intAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		layout.setAnimation(intAnimation);
		addContentView(layout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		findViewById();
		setDrawableResource();
		setListener();
		init();
	}

	@Override
	protected void onDestroy() {
		// Sent before super.onDestroy on every teardown, so receivers of this action hear each
		// time the screen closes, whether or not anything changed.
		Intent updateMessageIntent = new Intent();
		updateMessageIntent.setAction("action.updateInitCHAR");
		sendBroadcast(updateMessageIntent);
		super.onDestroy();
	}

	private void findViewById() {
		mBack = (Button) findViewById(R.id.setuser_back);
		mainLayout = (LinearLayout) findViewById(R.id.setup_main);
		setupUserRl1 = (RelativeLayout) findViewById(R.id.setup_user_Rl1);
		setupUserRl2 = (RelativeLayout) findViewById(R.id.setup_user_Rl2);
		setupUserRl4 = (RelativeLayout) findViewById(R.id.setup_user_Rl4);
		setupUserRl6 = (RelativeLayout) findViewById(R.id.setup_user_Rl6);
		setupUserRl7 = (RelativeLayout) findViewById(R.id.setup_user_Rl7);
		setTitleText = (TextView) findViewById(R.id.setuser_title_text);
		setYaYaAccount = (TextView) findViewById(R.id.set_yaya_count);
		setYaYaNickName = (TextView) findViewById(R.id.set_yaya_nickname);
		setNickName = (EditText) findViewById(R.id.set_nickname);
		setYaYaAge = (TextView) findViewById(R.id.set_yaya_age);
		setYaYaConstellation = (TextView) findViewById(R.id.set_yaya_constellation);
		setYaYaAddress = (TextView) findViewById(R.id.set_yaya_location);
		setYaYaSignature = (TextView) findViewById(R.id.set_yaya_sign);
		setYaYaAvatar = (ImageView) findViewById(R.id.set_yaya_head);
		setSignature = (EditText) findViewById(R.id.set_sign);
	}

	private void setDrawableResource() {
		setTitleText.setText("个人资料");
	}

	private void setListener() {
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetUpUserActivity.this.finish();
			}
		});

		// Only swaps in the edit box. The nickname focus listener below commits the edit when
		// focus later leaves the box.
		setupUserRl2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus();
				onFocusable();
				setYaYaNickName.setVisibility(View.GONE);
				setNickName.setVisibility(View.VISIBLE);
				setNickName.setFocusable(true);
			}
		});

		// A touch anywhere on the background clears the edit boxes and parks focus on the layout.
		// That fires their focus listeners and so commits a pending edit. Returning false lets the
		// touch still reach other handlers.
		mainLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearFocus();
				mainLayout.setFocusable(true);
				mainLayout.setFocusableInTouchMode(true);
				mainLayout.requestFocus();
				return false;
			}
		});
		setSignature.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus is lost. Empty text is never sent to the server; both views
				// and the shared model get the placeholder locally. Otherwise the text is posted
				// first and then copied to the label and the model, and the model is written even
				// when the post fails.
				if (setSignature.hasFocus() == false) {
					setYaYaSignature.setVisibility(View.VISIBLE);
					setSignature.setVisibility(View.GONE);
					if (setSignature.getText().toString().equals("")) {
						setSignature.setText("未设置");
						setYaYaSignature.setText("未设置");
						mYaYaApplication.mYaYaUserInfoToResult.setSignature("未设置");
					} else {
						updateMyUserInfo(SETUP_SIGNATURE, setSignature.getText().toString(), null);
						setSignature.setText(setSignature.getText().toString());
						setYaYaSignature.setText(setSignature.getText().toString());
						mYaYaApplication.mYaYaUserInfoToResult.setSignature(setSignature.getText().toString());
					}
				}
			}
		});
		setNickName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Follows the same rule as the signature listener. An empty nickname stays local
				// with the placeholder, and a non-empty one is posted and then copied into the
				// label and the shared model whatever the post's outcome.
				if (setNickName.hasFocus() == false) {
					setYaYaNickName.setVisibility(View.VISIBLE);
					setNickName.setVisibility(View.GONE);
					if (setNickName.getText().toString().equals("")) {
						setYaYaNickName.setText("未填写");
						setNickName.setText("未填写");
						mYaYaApplication.mYaYaUserInfoToResult.setUserName("未填写");
					} else {
						updateMyUserInfo(SETUP_NICKNAME, setNickName.getText().toString(), null);
						setYaYaNickName.setText(setNickName.getText().toString());
						setNickName.setText(setNickName.getText().toString());
						mYaYaApplication.mYaYaUserInfoToResult.setUserName(setNickName.getText().toString());
					}
				}
			}
		});
		setupUserRl4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus();
				onFocusable();

				// The avatar and birthday rows stay disabled while the dialog is open. Both dialog
				// buttons re-enable them, so any new way out of the dialog must also call
				// onEnabled(true).
				onEnabled(false);
				datePickWheelDialog = new DatePickWheelDialog.Builder(SetUpUserActivity.this).setPositiveButton("保存", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen date becomes age and constellation texts, which are posted
						// together under SETUP_AGE. The age text must parse as an integer there,
						// or the shared model is not updated.
						Calendar c = datePickWheelDialog.getSetCalendar();
						setYaYaAge.setText(getFormatAge(getFormatTime(c)));
						setYaYaConstellation.setText(getFormatConString(c));
						updateMyUserInfo(SETUP_AGE, setYaYaAge.getText().toString(), setYaYaConstellation.getText().toString());
						onEnabled(true);
						datePickWheelDialog.dismiss();
					}
				}).setTitle("请选择你的出生年月日").setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						onEnabled(true);
						datePickWheelDialog.dismiss();
					}
				}).create();

				datePickWheelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				datePickWheelDialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
				datePickWheelDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
				datePickWheelDialog.show();
			}
		});

		setupUserRl6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearFocus();
				onFocusable();
				// The picked city comes back through onActivityResult under CITYLIST and is posted
				// there.
				Intent i = new Intent(SetUpUserActivity.this, provinceList.class);
				startActivityForResult(i, CITYLIST);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}

		});

		setupUserRl7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearFocus();
				onFocusable();
				setYaYaSignature.setVisibility(View.GONE);
				setSignature.setVisibility(View.VISIBLE);
			}
		});

		setupUserRl1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus();
				onFocusable();
				onEnabled(false);

				// Each of the three choices re-enables the rows and dismisses the dialog first, so
				// no choice leaves the avatar row locked.
				AvagDialog publicDialog = new AvagDialog(SetUpUserActivity.this, R.style.dialog_avat) {

					@Override
					public void doGoToPai() {
						onEnabled(true);
						dismiss();
	                      // If storage is not mounted, nothing launches and the tap ends silently.
	                      if (Environment.getExternalStorageState().equals(  
		                          Environment.MEDIA_MOUNTED)) {
		                      try { 
		                              localTempImageFileName = ""; 
		                              // The name is the current time in milliseconds plus .png; a
		                              // clock reading of 1234 gives 1234.png, so each capture gets
		                              // a new file.
		                              localTempImageFileName =String.valueOf((new Date()).getTime()) + ".png"; 
		                              File filePath = FILE_PIC_SCREENSHOT;  
		                              if (!filePath.exists()) {  
		                            	  filePath.mkdirs();  
		                              } 
		                              
		                 			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                			File f = new File(filePath, localTempImageFileName);
		                			Uri u = Uri.fromFile(f);
		                			intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		                			// With EXTRA_OUTPUT set, the camera writes the full image to
		                			// this file instead of returning it in the intent.
		                			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		          					// Without a camera app this throws ActivityNotFoundException,
		          					// which is caught and dropped.
		          					startActivityForResult(intent, FLAG_CHOOSE_PHONE); 
	                             

	                              } catch (ActivityNotFoundException e) {  
	                              }  
	                          }
					}

					@Override
					public void doGoToLocal() {
						onEnabled(true);
						dismiss();
						// The gallery reply arrives under FLAG_CHOOSE_IMG and carries a content or
						// file Uri.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, FLAG_CHOOSE_IMG);
					}

					@Override
					public void doGoToCancle() {
						onEnabled(true);
						dismiss();
					}
				};
				
				publicDialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
				publicDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
				publicDialog.show();
			}
		});

	}

	private void onFocusable() {
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.requestFocus();
	}

	/**
	 * Clears focus before hiding the edit boxes, so a focused box commits through its listener
	 * first. Then each label is shown again in place of its box.
	 */
	private void clearFocus() {
		setSignature.clearFocus();
		setNickName.clearFocus();
		setYaYaNickName.setVisibility(View.VISIBLE);
		setNickName.setVisibility(View.GONE);
		setYaYaSignature.setVisibility(View.VISIBLE);
		setSignature.setVisibility(View.GONE);
	}

	/**
	 * Toggles only the avatar and birthday rows, the two that open dialogs. The nickname, city and
	 * signature rows stay clickable.
	 */
	private void onEnabled(boolean b) {
		setupUserRl1.setEnabled(b);
		setupUserRl1.setClickable(b);
		setupUserRl4.setEnabled(b);
		setupUserRl4.setClickable(b);
	}

	/**
	 * The URL setup call comes before the info fetch. The screen is filled from the shared user
	 * info only after the fetch call returns.
	 */
	private void init() {
		ServiceUrl.getServiceURL(this);
		ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult.getId(), mYaYaApplication);
		getMyUserInfo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restart fetches again and refills the screen, but skips the URL setup that init does
		// once.
		ServiceUrl.getInfo(mYaYaApplication.mYaYaAccountToResult.getId(), mYaYaApplication);
		getMyUserInfo();
	}

	private void getMyUserInfo() {
		UserInfo mUserInfo = mYaYaApplication.mYaYaUserInfoToResult;

		// An id of 0 means no user info is loaded, and every view keeps its layout text. A null
		// text field shows the placeholder, an age of 0 leaves the age label untouched, and a null
		// or empty head picture loads nothing.
		if (mUserInfo.getId() != 0) {
			setYaYaAccount.setText(mUserInfo.getId() + "");
			if (mUserInfo.getUserName() != null) {
				setYaYaNickName.setText(mUserInfo.getUserName().toString());
				setNickName.setText(mUserInfo.getUserName().toString());
			}

			else {
				setYaYaNickName.setText("尚未填写");
			}
			if (mUserInfo.getAge() != 0) {
				setYaYaAge.setText(mUserInfo.getAge() + "");
			}
			if (mUserInfo.getConstellation() != null) {
				setYaYaConstellation.setText(mUserInfo.getConstellation().toString());
			}

			else {
				setYaYaConstellation.setText("尚未填写");
			}
			if (mUserInfo.getAddress() != null) {
				setYaYaAddress.setText(mUserInfo.getAddress().toString());
			}

			else {
				setYaYaAddress.setText("尚未填写");
			}
			if (mUserInfo.getSignature() != null) {
				setYaYaSignature.setText(mUserInfo.getSignature().toString());
				setSignature.setText(mUserInfo.getSignature().toString());
			}

			else {
				setYaYaSignature.setText("尚未填写");
			}
			if (mUserInfo.getHeadPic() != null && !mUserInfo.getHeadPic().equals("")) {
				// Both branches load the same way.
				if (mUserInfo.getHeadPic().startsWith("http")) {
					asyncloadImage(setYaYaAvatar, mUserInfo.getHeadPic());
				} else {
					asyncloadImage(setYaYaAvatar, mUserInfo.getHeadPic());
				}
			}
		}
	}

	private void updateMyUserInfo(int which, String content, String content2) {
		// Copies the nickname box into its label on every call, whatever field is being saved. The
		// toast appears only when the server reply is accepted.
		setYaYaNickName.setText(setNickName.getText().toString());
		if (isUserInfoUpdate(mYaYaApplication.mYaYaUserInfoToResult.getId(), which, content, content2)) {
			Toast.makeText(SetUpUserActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the form for one field, posts it to that field's URL, and on a 200 code stores the
	 * value in the shared user info. Example: which 4 sends userInfo_id and userInfo_address to
	 * the address URL, and a reply {"code":200,"message":...} sets the address and returns true.
	 */
	private boolean isUserInfoUpdate(int id, int which, String content, String content2) {
		boolean result = false;
		Map<String, Object> paramsMap = null;
		switch (which) {
		case SETUP_AGE:
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo_id", id);
			paramsMap.put("userInfo_age", content);
			paramsMap.put("userInfo_constellation", content2);
			break;
		case SETUP_ADDRESS:
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo_id", id);
			paramsMap.put("userInfo_address", content);
			break;
		case SETUP_NICKNAME:
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo_id", id);
			paramsMap.put("userInfo_userName", content);
			break;
		case SETUP_SIGNATURE:
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo_id", id);
			paramsMap.put("userInfo_signature", content);
			break;
		}

		// A which outside the four SETUP values leaves the map null and this string empty. Parsing
		// the empty string below then throws, so the call returns false.
		String loginStateString = "";
		switch (which) {
		case SETUP_AGE:
			try {
				loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_AGE_URL, paramsMap, null);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			break;
		case SETUP_ADDRESS:
			try {
				loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_ADDRESS_URL, paramsMap, null);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			break;
		case SETUP_NICKNAME:
			try {
				loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_NAME_URL, paramsMap, null);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			break;
		case SETUP_SIGNATURE:
			try {
				loginStateString = Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_SIGN_URL, paramsMap, null);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			break;
		}

		try {
			Log.i("yy", loginStateString);
			// The reply must carry both message and code. A missing key or non-JSON text throws
			// and falls to the catch, which gives false.
			JSONObject jo = new JSONObject(new String(loginStateString));
			jo.getString("message");
			// The integer code is turned into a string before the compare, so only 200 matches and
			// any other code falls through to false.
			String code = jo.getInt("code") + "";

			if (code.equals("200")) {
				switch (which) {
				case SETUP_AGE:
					// parseInt runs after the server has accepted the age. A non-numeric age text
					// throws here, the catch returns false, and the constellation is left
					// unchanged locally.
					mYaYaApplication.mYaYaUserInfoToResult.setAge(Integer.parseInt(content));
					mYaYaApplication.mYaYaUserInfoToResult.setConstellation(content2);
					break;
				case SETUP_ADDRESS:
					mYaYaApplication.mYaYaUserInfoToResult.setAddress(content + "");
					break;
				case SETUP_NICKNAME:
					mYaYaApplication.mYaYaUserInfoToResult.setUserName(content);
					break;
				case SETUP_SIGNATURE:
					mYaYaApplication.mYaYaUserInfoToResult.setSignature(content);
					break;
				}
				result = true;
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The bitmap goes through JPEG at quality 100 and is decoded again in full, since
	 * inJustDecodeBounds is false, before it is shown.
	 */
	public static void setImage(Bitmap mBitmap, ImageView im, Context context) {
		InputStream is = Bitmap2IS(mBitmap);
		Options options = new Options();
		options.inJustDecodeBounds = false;
		Bitmap btp = BitmapFactory.decodeStream(is, null, options);
		im.setImageBitmap(btp);
	}
	/**
	 * The whole JPEG is held in memory, and the returned stream reads from that byte array.
	 */
	public static InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled apart from the chain below. A missing cityname extra becomes the text "null"
		// through the string concatenation, and that text is shown and posted.
		if (requestCode == CITYLIST && resultCode == RESULT_OK && data != null) {
			String cityname = data.getStringExtra("cityname");
			setYaYaAddress.setText(cityname + "");
			updateMyUserInfo(SETUP_ADDRESS, setYaYaAddress.getText().toString(), null);
		}
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A Uri with an authority is resolved to a file path through the media provider's
				// DATA column; one without an authority is taken as a file path directly. Either
				// way the path goes to CropImageActivity, whose reply comes back under
				// FLAG_MODIFY_FINISH.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						showCustomToast("图片没找到");
						return;
					}
					// If the cursor has no row or lacks the DATA column, the flow ends with a
					// toast and the cursor closed.
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						showCustomToast("图片没找到");
						return;
					}
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i("yy", "path=" + path);

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i("yy", "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		}else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
	
			 // The camera result carries no path, so the file is rebuilt from the folder and the
			 // name stored at launch.
			 File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName); 
			 Intent intent = new Intent(this, CropImageActivity.class);
			 intent.putExtra("path", f.getAbsolutePath());
			 startActivityForResult(intent, FLAG_MODIFY_FINISH);

		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK && data != null) {
			// The returned path is decoded once. The bitmap is shown, then encoded again as JPEG
			// for the upload stream, which is sent with the path and the user's id.
			String path = data.getStringExtra("path");
			Log.i("yy", "截取到的图片路径是 = " + path);
			Bitmap b = BitmapFactory.decodeFile(path);
			setImage(b, setYaYaAvatar, SetUpUserActivity.this);
			if (uploadPhoto(path, Bitmap2IS(b), mYaYaApplication.mYaYaUserInfoToResult.getId())) {
				Toast.makeText(SetUpUserActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SetUpUserActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Returns true only when the server's reply carries code 200. A failed request or an
	 * unreadable reply gives false.
	 */
	public static boolean uploadPhoto(final String path, final InputStream im, final int id) {
		boolean result = false;
		try {
			// The image goes as one multipart file under the field headPic, and the user's id is
			// the only plain form value.
			FileItem fileItem = new FileItem();
			fileItem.setFieldName("headPic");
			fileItem.setPath(path);
			fileItem.setStream(im);

			List<FileItem> fileItems = new ArrayList<FileItem>();
			fileItems.add(fileItem);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userInfo_id", id);
			// Only a server code of 200 counts as an uploaded avatar.
			result = new JSONObject(Utils.postFileFormParams(ServiceUrl.USER_INFO_UPDATE_HEAD_URL, map, fileItems)).getInt("code") == 200;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// result stays false after any exception, since both catches only print the trace.
		return result;
	}
}
