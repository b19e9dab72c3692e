/*
 * Binds each UserVideo in a list to a feed row. A row shows the poster's name, signature and
 * avatar, a preview image, love, play and comment counts and the video's comments, and it wires
 * the row's buttons. Rows are recycled through ViewHolder, which keeps the bound position so click
 * handlers read the current item. Tapping the preview or the controller goes through nativeVideo,
 * which plays a cached copy under /sdcard/wanpai at once or downloads it on a worker thread first;
 * both paths end by posting runnableUi to the adapter's handler. Love and report requests reach
 * the UI the same way, through the holder's loveStatus field.
 */
package com.prinodor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.activity.CommentActivity;
import com.prinodor.model.PhoneState;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.staggered.ScaleImageView;
import com.prinodor.ui.MyListView;
import com.prinodor.ui.ReportDialog;
import com.prinodor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlazaInfoAdapter extends BaseAdapter {
	/**
	 * Path of the local copy handed to the VideoView. There is one field for the whole adapter, so
	 * every holder writes and reads the same value.
	 */
	private String currentTempFilePath = "";
	private Context mContext;
	private List<UserVideo> mResults;
	private ImageLoader mLoader;
	private Handler handler = null;
	/**
	 * One playing flag for all rows: the controller click branches on it, and runnableUi and the
	 * completion listener set it.
	 */
	private boolean isPlay = false;
	private PhoneState phoneState;
	int count = 10;
	YaYaApplication mYoYoApplication;

	@SuppressWarnings("static-access")
	public PlazaInfoAdapter(Context context, List<UserVideo> results,
			YaYaApplication mYoYoApplication) {
		ServiceUrl.getServiceURL(context);
		this.mContext = context;

		mResults = new ArrayList<UserVideo>();
		// mResults ends up as the caller's list itself, so clear, add and addItem change that list
		// too.
		mResults = results;
		this.mYoYoApplication = mYoYoApplication;
		this.mLoader = new ImageLoader(mContext);
		// A Handler built with no looper argument posts to the looper of the thread that
		// constructs the adapter; the holders use it to get from worker threads back to the UI.
		handler = new Handler();
	}

	public void clear() {
		mResults.clear();
		// notifyDataSetChanged通知ListView，使之刷新数据，即刷新数据后更新adapter中的数据
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifyDataSetChanged, so the caller must notify after adding for the list to
	 * show the new items.
	 */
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
		return position;
	}

	/**
	 * The font is loaded from assets on every bind and applied to the name, signature, love and
	 * play views.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/YAYA.ttf");

		ViewHolder holder;
		final ViewHolder holderRef;
		// Only a freshly inflated row gets its views looked up and its preview and controller
		// listeners set. Those listeners stay with the row through reuse and find their item
		// through holder.position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_video_att, null);
			convertView.setFocusable(true);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.home_friend_item_name);
			holder.userSign = (TextView) convertView
					.findViewById(R.id.home_friend_item_time);
			holder.videoTime = (TextView) convertView
					.findViewById(R.id.home_friend_item_arrow);
			holder.commentNum = (TextView) convertView
					.findViewById(R.id.comment_num);
			holder.loveNum = (TextView) convertView.findViewById(R.id.love_num);
			holder.playNum = (TextView) convertView.findViewById(R.id.play_num);
			holder.commentList = (MyListView) convertView
					.findViewById(R.id.voide_comment_display);
			holder.headPic = (ScaleImageView) convertView
					.findViewById(R.id.home_friend_item_avatar);
			holder.yuImage = (ScaleImageView) convertView
					.findViewById(R.id.yu_image_view1);
			holder.mSurfaceView = (SurfaceView) convertView
					.findViewById(R.id.mSurfaceView1);
			holder.vv = (VideoView) convertView.findViewById(R.id.vv);

			holder.quanLoad = (ProgressBar) convertView.findViewById(R.id.quan);
			holder.controller = (RelativeLayout) convertView
					.findViewById(R.id.vv_controller);
			holder.commentSend = (ImageView) convertView
					.findViewById(R.id.home_att_comment);
			holder.loveSend = (ImageView) convertView
					.findViewById(R.id.home_att_love);
			holder.moreSend = (ImageView) convertView
					.findViewById(R.id.home_att_more);
			holder.shareSend = (ImageView) convertView
					.findViewById(R.id.home_att_sh);

			convertView.setTag(holder);
			// A final copy of the holder, so the anonymous listeners and callbacks can capture it.
			holderRef = holder;
			holder.yuImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holderRef.quanLoad.setVisibility(View.VISIBLE);

					// Reads the item at the holder's current position, not the one at inflation,
					// so a recycled row plays the video it now shows.
					String videoPath = mResults.get(holderRef.position).getVideo();

					holderRef.nativeVideo(videoPath);
				}
			});
			holder.controller.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isPlay is one flag for the adapter, so which branch runs depends on the last
					// row to start or stop, not on this row alone.
					if (isPlay) {
						holderRef.vv.stopPlayback();
						holderRef.yuImage.setVisibility(View.VISIBLE);
						holderRef.quanLoad.setVisibility(View.GONE);
						holderRef.vv.setVisibility(View.GONE);
						isPlay = false;
					} else {
						holderRef.yuImage.setVisibility(View.GONE);
						holderRef.quanLoad.setVisibility(View.VISIBLE);
						String videoPath = mResults.get(holderRef.position).getVideo();

						holderRef.nativeVideo(videoPath);

						isPlay = true;
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
			holderRef = holder;
		}
		// 复用的视图需要指向当前条目
		holder.position = position;

		final UserVideo newBean = mResults.get(position);
		if (newBean != null) {
			holder.videoComments = new ArrayList<VideoComment>();

			holder.userName.setText(newBean.getUserInfo().getUserName());
			holder.userName.setTypeface(fontFace);
			holder.userSign.setText(newBean.getUserInfo().getSignature());
			holder.userSign.setTypeface(fontFace);
			// The love count is wrapped in full-width brackets, for example 7 shows as （7）.
			// LoveRunnableUi strips these brackets to parse the number back.
			holder.loveNum.setText("（" + newBean.getLove() + "）");
			holder.loveNum.setTypeface(fontFace);
			holder.playNum.setText("播放 " + newBean.getPlayNum() + " 次");
			holder.playNum.setTypeface(fontFace);

		}

		// The avatar loads only when a head picture name is present, prefixed with
		// ServiceUrl.SERVER_HEAD.
		if (newBean.getUserInfo().getHeadPic() != null) {
			mLoader.DisplayImage(ServiceUrl.SERVER_HEAD
					+ newBean.getUserInfo().getHeadPic(), holder.headPic);
			Log.i("yy", "-----------------------------"
					+ newBean.getUserInfo().getHeadPic());

		}
		// The preview image is loaded from the video address with a fixed query string appended.
		mLoader.DisplayImage(mResults.get(position).getVideo()
				+ "?vframe/jpg/offset/5/w/480/h/480", holder.yuImage);
		// The comment list is requested from ServiceUrl.getVideoComments on every bind. Its size
		// fills commentNum, so three comments show （3）, and the list is shown with a new
		// VideoCommentAdapter only when it holds at least one comment.
		holder.videoComments = ServiceUrl.getVideoComments(newBean.getId(),
				mYoYoApplication);
		holder.commentNum.setText("（" + holder.videoComments.size() + "）");
		if (holder.videoComments.size() > 0) {
			holder.commentList.setVisibility(View.VISIBLE);
			VideoCommentAdapter comAdapter = new VideoCommentAdapter(mContext,
					holder.videoComments);

			holder.commentList.setAdapter(comAdapter);
		} else {
			holder.commentList.setVisibility(View.GONE);
		}

		// These listeners are set again on every bind, replacing the earlier ones, so they capture
		// this bind's newBean.
		holder.commentSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CommentActivity receives the video id and the poster's user id.
				Intent intent = new Intent(mContext, CommentActivity.class);
				intent.putExtra("commentid", newBean.getId());
				intent.putExtra("commentuserid", newBean.getUserInfo().getId());
				mContext.startActivity(intent);

			}
		});
		holder.loveSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the signed-in user's id and this video's id.
				holderRef.addLove(mYoYoApplication.mYaYaUserInfoToResult
						.getId(), newBean.getId());

			}
		});

		holder.moreSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog hands the chosen reason string to addReport through its callback.
				final ReportDialog myDialog = new ReportDialog(mContext);
				myDialog.setDialogCallback(new ReportDialog.Dialogcallback() {

					@Override
					public void dialogdo(String string) {
						holderRef
								.addReport(
										mYoYoApplication.mYaYaUserInfoToResult
												.getId(), newBean.getId(),
										string);
					}
				});
				myDialog.show();

			}
		});

		holder.shareSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}

	/**
	 * Holds one row's views plus row state: the bound position, the last request outcome in
	 * loveStatus, and the comments. As an inner class it reads and writes the adapter's handler,
	 * currentTempFilePath and isPlay.
	 */
	class ViewHolder {
		TextView userName, userSign, videoTime, commentNum, loveNum, playNum;
		ImageView commentSend;
		ScaleImageView iv_header, headPic, yuImage;
		FrameLayout iv_Frame;
		MyListView commentList;
		VideoView vv;
		SurfaceView mSurfaceView;
		RelativeLayout controller;
		ImageView loveSend, moreSend, shareSend;
		/**
		 * Outcome of the last addLove or addReport: 200, the one other code each method
		 * recognises, or -1. The posted runnable reads it.
		 */
		int loveStatus = 0;
		int position;
		ProgressBar quanLoad;
		List<VideoComment> videoComments;
		/**
		 * Runs on the handler's thread once a local file exists. It hides the spinner, plays
		 * currentTempFilePath and swaps the preview for the video. The completion listener brings
		 * the preview back only if the player reports it is no longer playing.
		 */
		Runnable runnableUi = new Runnable() {
			public void run() {
				// 更新界面
				quanLoad.setVisibility(View.GONE);

				vv.setVideoPath(currentTempFilePath);
				vv.start();
				yuImage.setVisibility(View.GONE);
				vv.setVisibility(View.VISIBLE);
				vv.requestFocus();
				isPlay = true;
				vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (!mp.isPlaying()) {
							yuImage.setVisibility(View.VISIBLE);
							vv.setVisibility(View.GONE);
							isPlay = false;
						}
					}
				});
			}
		};
		Runnable LoveRunnableUi = new Runnable() {
			public void run() {
				// 更新界面
				String str = loveNum.getText().toString().trim();
				String str2 = str.replaceAll("（", "");
				String str3 = str2.replaceAll("）", "");

				int love = Integer.parseInt(str3);

				if (loveStatus == 200) {
					love = love + 1;
					loveNum.setText("（" + love + "）");

				} else if (loveStatus == 10005) {
					Toast.makeText(mContext, "喜欢过", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Runnable ReportRunnableUi = new Runnable() {
			public void run() {
				// 更新界面
				if (loveStatus == 200) {
					Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();

				} else if (loveStatus == 10013) {
					Toast.makeText(mContext, "您已经举报", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		};

		/**
		 * The cache name is /sdcard/wanpai/tmp followed by the last path segment of the address.
		 * For example, an address ending in /v/a.mp4 maps to /sdcard/wanpai/tmpa.mp4.
		 */
		@SuppressLint("SdCardPath")
		public void nativeVideo(final String strPath) {

			File myFileOld = new File(strPath);
			String strFileExtension = myFileOld.getName();

			File myFileTemp = new File("/sdcard/wanpai/tmp"
					+ strFileExtension);

			// A cached copy plays at once. Otherwise a new thread downloads it, and if the
			// download throws, the error is only logged, runnableUi is never posted and the
			// spinner stays visible.
			if (myFileTemp.exists()) {
				currentTempFilePath = "/sdcard/wanpai/tmp" + strFileExtension;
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

		// 缓存文件
		public void setDataSource(String strPath) throws Exception {
			// Runs on the worker thread started by nativeVideo and opens the address with a plain
			// URLConnection.
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();

			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			File myFileOld = new File(strPath);
			String strFileExtension = myFileOld.getName();

			File myFileTemp = new File("/sdcard/wanpai/tmp"
					+ strFileExtension);

			// The copy goes to a file of this thread's own, which takes the cached name only once
			// it is whole, so a copy that fails part way is never played from cache.
			File myFilePart = new File(myFileTemp.getPath() + ".tmp"
					+ Thread.currentThread().getId());
			myFilePart.createNewFile();
			// The shared path points at the final cached name, which holds the data only after the
			// rename below.
			currentTempFilePath = myFileTemp.getAbsolutePath();

			FileOutputStream fos = new FileOutputStream(myFilePart);

			// The copy goes 128 bytes at a time until read returns -1 or 0; the streams are closed
			// on both paths.
			byte buf[] = new byte[128];
			try {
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
			myFilePart.renameTo(myFileTemp);

			// The UI update is posted to the handler because views may only be changed on the
			// thread that owns them.
			handler.post(runnableUi);
		}

		/**
		 * Posts userInfo.id and video.id as form parameters, then reads the numeric code from the
		 * JSON reply. It maps that code to loveStatus as 200, 10005 or -1 and then posts
		 * LoveRunnableUi. Any exception, from the request, the JSON or a non-numeric code, is only
		 * printed and nothing is posted, so no toast appears.
		 */
		void addLove(int userId, int videoId) {
			String actionNameString = ServiceUrl.VIDEO_ADD_LOVE_URL;

			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo.id", userId);
			paramsMap.put("video.id", videoId);

			try {
				String loginStateString = Utils.postFileFormParams(
						actionNameString, paramsMap, null);
				Log.i("yy", loginStateString);
				JSONObject result = new JSONObject(loginStateString);
				result.getString("message");
				int resultCode = Integer.parseInt(result.getString("code"));
				if (resultCode == 200) {
					loveStatus = 200;
				} else if (resultCode == 10005) {
					loveStatus = 10005;
				} else {
					loveStatus = -1;
				}
				handler.post(LoveRunnableUi);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Same flow as addLove, with report.* keys, the reason string, 10013 as the recognised
		 * second code and ReportRunnableUi as the update.
		 */
		void addReport(int userId, int videoId, String reason) {
			String actionNameString = ServiceUrl.REPORT_SEND_URL;

			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("report.userInfo", userId);
			paramsMap.put("report.video", videoId);
			paramsMap.put("report.reason", reason);
			try {
				String loginStateString = Utils.postFileFormParams(
						actionNameString, paramsMap, null);
				Log.i("yy", loginStateString);
				JSONObject result = new JSONObject(loginStateString);
				result.getString("message");
				int resultCode = Integer.parseInt(result.getString("code"));
				if (resultCode == 200) {
					loveStatus = 200;
				} else if (resultCode == 10013) {
					loveStatus = 10013;
				} else {
					loveStatus = -1;
				}
				handler.post(ReportRunnableUi);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	public void addItem(UserVideo object) {
		mResults.add(object);
	}
}
