/*
 * Plays a recorded video in a looping VideoView and lets the user leave, share, broadcast the
 * video for upload, or save it as a draft. On create it fetches an upload token from the server.
 * It then either plays the fresh recording at TestVideo.mp4 on external storage, copying it on a
 * background thread into a timestamped file under the yibo folder and opening the draft database,
 * or plays a draft path passed in the intent. Saving a draft writes the copied file's path, held
 * in currentTempFilePath, into the "cao" table. The upload helpers post to the app server and send
 * the file through the qiniu IO client, then register the resulting URL.
 */
package com.prinodor.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.ShareActivity;
import com.prinodor.cao.SQLiteHelper;
import com.prinodor.dialog.CaoGaoDialog;
import com.prinodor.qiniu.Conf;
import com.prinodor.qiniu.IO;
import com.prinodor.qiniu.InputStreamAt;
import com.prinodor.qiniu.JSONObjectRet;
import com.prinodor.qiniu.PutExtra;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.RecordDialog;
import com.prinodor.ui.RecordDialog.Dialogcallback;
import com.prinodor.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 播放本地录制好的视频
 */
public class VideoPlayActivity extends BasicActivity implements
		OnPreparedListener {
	public static final int PICK_PICTURE_RESUMABLE = 0;
	private static String DB_NAME = "yibo.db";
	private static int DB_VERSION = 1;
	static int temp = 0;
	static int count = 0;
	public static String bucketName = "yaya";
	public static String domain = Conf.UP_HOST.replace("http://", "");
	// 复制视频的后台线程写, 存草稿时界面线程读
	volatile String currentTempFilePath = "";
	/**
	 * Created only by caoCreate, which runs only when a fresh recording is played rather than a
	 * draft.
	 */
	private SQLiteHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private String TAG = this.getClass().getSimpleName();
	public String UP_TOKEN = "";
	/**
	 * Guards updateQiniu against starting a second upload while one is running; both upload
	 * callbacks reset it.
	 */
	boolean uploading = false;
	String redirect = "mu";
	boolean isPlay = false;
	String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;
	private VideoView videoviewer;
	private ToggleButton playtogglebutton;
	private Button videoCancle, updateVideo, yidaoTxt;
	private CountDownTimer timer;
	String path;
	private Button next = null;
	private Button caoSave = null;
	private String caoVideo = "";
	private String caoId = "";
	private boolean isCaoGao = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Runs a synchronous HTTP post before any view is bound; the result is an empty string if
		// the request or parsing fails.
		UP_TOKEN = getToken();
		videoCancle = (Button) findViewById(R.id.vido_cancel);
		playtogglebutton = (ToggleButton) findViewById(R.id.vido_playtogglebutton);
		videoviewer = (VideoView) findViewById(R.id.vido_videoviewer);
		updateVideo = (Button) findViewById(R.id.vido_update);
		next = (Button) findViewById(R.id.share_next);
		caoSave = (Button) findViewById(R.id.cao_save);
		yidaoTxt = (Button) findViewById(R.id.video_yidao);
		// Draft controls are hidden only when vist equals "visitor"; a null or any other value
		// shows them.
		if (YaYaApplication.vist != null) {
			if (YaYaApplication.vist.equals("visitor")) {
				caoHave = false;
			} else {
				caoHave = true;
			}
		} else {
			caoHave = true;
		}
		if (caoHave) {
			caoSave.setVisibility(View.VISIBLE);
			yidaoTxt.setVisibility(View.VISIBLE);
		} else {
			caoSave.setVisibility(View.GONE);
			yidaoTxt.setVisibility(View.GONE);
		}
		// Clearing the flag means only the launch that set it reads the caoid and caovideo extras.
		if (YaYaApplication.isCao) {
			caoId = this.getIntent().getExtras().getString("caoid", "");
			caoVideo = getIntent().getExtras().getString("caovideo", "");
			isCaoGao = true;
			YaYaApplication.isCao = false;
		}
		// An empty draft path means a fresh recording, so it is copied and the draft database is
		// opened. A draft path skips both and hides the save buttons, because that draft already
		// exists.
		if (caoVideo == null || caoVideo.equals("")) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/TestVideo.mp4";
			nativeVideo(path);
			caoCreate();
			if (caoHave) {
				caoSave.setVisibility(View.VISIBLE);
			}
		} else {
			path = caoVideo;
			if (caoHave) {
				caoSave.setVisibility(View.GONE);
				yidaoTxt.setVisibility(View.GONE);
			}
		}

		// 修改videoviewr的高宽
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoviewer
				.getLayoutParams();
		linearParams.height = mScreenWidth;
		videoviewer.setLayoutParams(linearParams);

		videoviewer.setVideoPath(path);
		videoviewer.requestFocus();
		// The prepared callback, not this start call, configures looping and the seek handling.
		videoviewer.setOnPreparedListener(this);
		videoviewer.start();
		playtogglebutton.setOnCheckedChangeListener(checkedchangelistener);

		updateVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button stops a double tap from sending the broadcast twice. The
				// broadcast carries the path and the upload token to any receiver registered for
				// this action.
				updateVideo.setEnabled(false);
				VideoPlayActivity.this.finish();
				Intent updateMessageIntent = new Intent();
				updateMessageIntent.putExtra("path", path);
				updateMessageIntent.putExtra("videoToken", UP_TOKEN);
				updateMessageIntent.setAction("action.updateMessageCHAR");
				sendBroadcast(updateMessageIntent);
			}
		});

		videoCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelAccountDialog();
			}
		});

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayActivity.this.finish();
				Intent intent = new Intent(VideoPlayActivity.this,
						ShareActivity.class);
				intent.putExtra("videopath", path);
				// Only a draft has a caoid, so ShareActivity receives it only when a draft is
				// being shared.
				if (!caoId.equals("")) {
					intent.putExtra("caoid", caoId);
				}
				startActivity(intent);
			}
		});
		caoSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled while the dialog is open. Cancel re-enables it, and
				// save closes the activity and writes the draft row.
				caoSave.setEnabled(false);
				caoSave.setClickable(false);
				CaoGaoDialog publicDialog = new CaoGaoDialog(
						VideoPlayActivity.this, R.style.dialog_avat) {
					@Override
					public void doGoToSave() {
						this.dismiss();
						VideoPlayActivity.this.finish();
						// 存草稿
						caoSave();
					}

					@Override
					public void doGoToCancle() {
						caoSave.setEnabled(true);
						caoSave.setClickable(true);
						this.dismiss();
					}
				};

				publicDialog.getWindow().setGravity(Gravity.BOTTOM);
				publicDialog.getWindow().setWindowAnimations(
						R.style.dialogWindowAnim);
				publicDialog.show();
			}
		});
	}

	private boolean caoHave = false;

	/**
	 * Opens yibo.db at version 1 and keeps a writable handle for caoSave.
	 */
	private void caoCreate() {
		// 创建或打开数据库
		dbHelper = new SQLiteHelper(this, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts one row into "cao" with the user id as a string, the copied video path, the
	 * formatted save time and status "yu". The database is closed afterwards, so another save
	 * needs caoCreate to run again first.
	 */
	private void caoSave() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		// 获取当前时间
		String strTime = formatter.format(curDate);
		// 插入新的数据
		ContentValues values = new ContentValues();
		values.put("userid", mYaYaApplication.mYaYaUserInfoToResult.getId()
				+ "");
		values.put("video", currentTempFilePath);
		values.put("time", strTime);
		values.put("status", "yu");
		Long rowId = db.insert("cao", "_id", values);
		db.close();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "media player preparing.......");

		// Looping restarts playback at the end instead of letting it stop.
		mp.setLooping(true); // 设置视屏循环播放
		mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// After a seek the player is paused if it is not already playing, and stopMedia
				// rewinds it. The seekTo(0) inside stopMedia fires this listener again, but the
				// position is then 0, so the chain ends there.
				if (!mp.isPlaying()) {
					playMedia(false);
				}
				stopMedia();
			}
		});
		// With looping on, no completion handling is needed.
		mp.setOnCompletionListener(null);
		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.d(this.getClass().getName(), "percent: " + percent);
			}
		});
	}

	/**
	 * Formats milliseconds as minutes and zero-padded seconds and drops the leftover milliseconds.
	 * For example, 75000 gives i=1, j=15, "1:15", and 65000 gives "1:05".
	 */
	public String countTime(int miliseconds) {
		String time = new String();
		int i = miliseconds / 60000;
		int j = miliseconds % 60000 / 1000;
		time = i + ":" + (j < 10 ? ("0" + j) : j);
		return time;
	}

	public void playMedia(boolean isplay) {
		if (isplay) {
			videoviewer.start();
		} else {
			videoviewer.pause();
		}
	}

	private OnCheckedChangeListener checkedchangelistener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checked state means paused: checking pauses playback and unchecking resumes it.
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
	 * Acts only when the position is not already at the start. Setting the toggle checked also
	 * pauses through its listener, which keeps the button in step with the player.
	 */
	public void stopMedia() {
		if (videoviewer.getCurrentPosition() != 0) {
			playtogglebutton.setChecked(true);
			videoviewer.pause();
			videoviewer.seekTo(0);
		}
	}

	@Override
	protected void onStop() {
		if (videoviewer != null) {
			Log.i("yy", "this videoviewer is stop~~");
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onStop();
	}

	/**
	 * 上传视频
	 * 
	 * @param videoPath
	 * @param imagePath
	 * @param userId
	 * @param explanation
	 */
	public boolean uploadVideo(String videoPath, String imagePath, int userId,
			String explanation) {
		// The explanation field is sent only when it is non-empty. The method returns true only
		// when the JSON "code" is 200. Any network error, parse error or missing key leaves
		// resultCode at 0, which gives false.
		String postUrl = ServiceUrl.SERVER_HEAD + "/video/upload";
		String loginStateString = "";
		String message = "";
		int resultCode = 0;
		final Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userInfo_id", userId);
		paramsMap.put("video_videoImage", imagePath);
		paramsMap.put("video_video", videoPath);
		if (explanation != null && !explanation.equals("")) {
			paramsMap.put("video_explanation", explanation);
		}

		JSONObject result;
		try {
			loginStateString = Utils.postFileFormParams(postUrl, paramsMap,
					null);
			Log.i("yy", loginStateString);
			loginStateString = new String(loginStateString);
			result = new JSONObject(loginStateString);
			message = result.getString("message");
			resultCode = result.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (resultCode == 200) ? true : false;
	}

	/**
	 * 获取七牛uptoken
	 * 
	 * @return
	 */
	public String getToken() {
		// The token is read from the response's "message" field.
		String postUrl = ServiceUrl.SERVER_HEAD + "/video/qiniuUpToken";
		String loginStateString = "";
		String message = "";
		String token = "";
		final Map<String, Object> paramsMap = new HashMap<String, Object>();
		JSONObject result;
		try {
			loginStateString = Utils.postFileFormParams(postUrl, paramsMap,
					null);
			loginStateString = new String(loginStateString);
			result = new JSONObject(loginStateString);
			message = result.getString("message");
			token = message;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 上传到七牛
	 */
	private void updateQiniu() {
		// Uploads the fixed TestVideo.mp4 rather than the timestamped copy, and only one upload
		// runs at a time.
		if (uploading) {
			return;
		}
		uploading = true;
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.checkCrc = 1;

		extra.params.put("x:arg", "value");
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/TestVideo.mp4");// 待上传的文件

		InputStreamAt isa = new InputStreamAt(file);
		IO.put(UP_TOKEN, key, isa, extra, new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject resp) {
				VideoPlayActivity.this.finish();
				uploading = false;
				String hash;
				try {
					hash = resp.getString("hash");
					// Throws if the echoed custom parameter is absent, and the catch then returns
					// before the video is registered.
					resp.getString("x:arg");
					redirect = "http://" + domain + "/" + hash;
				} catch (Exception e) {
					return;
				}
				// Appends a request for a 480 by 480 JPEG frame at offset 5, which is sent as the
				// thumbnail.
				String imagePath = "http://" + domain + "/" + hash
						+ "?vframe/jpg/offset/5/w/480/h/480";
				uploadVideo(
						redirect,
						imagePath,
						mYaYaApplication.mYaYaUserInfoToResult.getId(),
						"哈哈");
				Toast.makeText(VideoPlayActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				nativeVideo(redirect);
			}

			@Override
			public void onFailure(Exception ex) {
				uploading = false;
			}
		});
	}

	@SuppressLint("SdCardPath")
	public void nativeVideo(final String strPath) {
		isDirExist("yibo");
		// 使用当前系统时间和日期作为文件名称的一部分
		SimpleDateFormat formatterCode = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		// 获取当前时间作为编号
		String strCode = formatterCode.format(curDate);
		File myFileOld = new File(strPath);
		// setDataSource builds its own timestamp, so the copied file can get a later name if a
		// second boundary passes in between.
		File myFileTemp = new File(SDCardRoot + "yibo/" + "v" + strCode + ".mp4");
		if (myFileTemp.exists()) {
			currentTempFilePath = SDCardRoot + "yibo/" + "v" + strCode + ".mp4";
		} else {
			// 在后台线程中复制视频
			Thread video = new Thread(new Runnable() {

				public void run() {
					try {
						setDataSource(strPath);
					} catch (Exception e) {
						Log.e("yy", e.getMessage(), e);
					}
				}
			});
			video.start();

		}

	}

	/**
	 * 本地保存视频
	 * 
	 */
	@SuppressLint("SdCardPath")
	public void setDataSource(String strPath) throws Exception
	{
		// 使用当前系统时间和日期作为文件名称的一部分
		SimpleDateFormat formatterCode = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		// 获取当前时间作为编号
		String strCode = formatterCode.format(curDate);
		// 将原始视频读取并写入一个新的文件
		File myFileOld = new File(strPath);
		// Copies the file in 128-byte chunks until read returns -1.
		InputStream is = new FileInputStream(myFileOld);
		File myFileTemp = new File(SDCardRoot + "yibo/" + "v" + strCode + ".mp4");
		myFileTemp.createNewFile();
		// Set right after the file is created, so a draft save can record the path while the copy
		// is still running.
		currentTempFilePath = myFileTemp.getAbsolutePath();
		FileOutputStream fos = new FileOutputStream(myFileTemp);
		byte[] buf = new byte[128];
		int numread = is.read(buf);
		while (numread > 0) {
			fos.write(buf, 0, numread);
			numread = is.read(buf);
		}
		is.close();
		fos.close();
	}

	// 从一个文件读取到一个缓冲区
	public static byte[] readFile(String filename) throws IOException {
		File file = new File(filename);
		if (filename == null || filename.equals("")) {
			throw new NullPointerException("无效的文件路径");
		}
		long len = file.length();
		byte[] bytes = new byte[(int) len];
		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				new FileInputStream(file));
		// A single read must return exactly len bytes; otherwise an IOException is thrown.
		int r = bufferedInputStream.read(bytes);
		if (r != len)
			throw new IOException("读取文件不正确");
		bufferedInputStream.close();

		return bytes;
	}

	/**
	 * mkdir creates only the last level, so the storage root must already exist.
	 */
	public void isDirExist(String dir) {
		// 判断SD卡上目录是否存在
		File file = new File(SDCardRoot + dir + File.separator);
		if (!file.exists()) {// 如果不存在
			file.mkdir();// 创建此文件夹
		}
	}

	/**
	 * The callback finishes the activity whatever string the dialog passes.
	 */
	public void CancelAccountDialog() {
		final RecordDialog myDialog = new RecordDialog(this);
		myDialog.setDialogCallback(new Dialogcallback() {

			@Override
			public void dialogdo(String string) {
				VideoPlayActivity.this.finish();
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	@Override
	public void onBackPressed() {

		CancelAccountDialog();

	}

}
