/*
 * Shows the comments held on the application object in mYaYaVideosSumCommentToResult as a
 * swipeable list. Each row shows the commenter's name, the comment text and the commented video's
 * image. A left swipe reveals a bottom strip, and tapping that strip sends a delete request, then
 * removes the row locally and refreshes. Tapping the image opens VideoOneActivity for that video.
 * Destroying the screen broadcasts action.updateInitCHAR.
 */
package com.prinodor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AttUserActivity extends BasicActivity {

	private ListView mListView = null;
	private VideoCommentAdapter mAdapter = null;
	private Button mBack;
	ArrayList<String> selectArray;

	private ImageLoader mLoader = null;// 图片延迟加载类

	private File mCache;

	private List<VideoComment> vComments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attt);

		selectArray = new ArrayList<String>();

		mLoader = new ImageLoader(this);

		findViewById();

		initData();

		setListener();
	}

	@Override
	protected void onDestroy() {
		Intent updateMessageIntent = new Intent();
		updateMessageIntent.setAction("action.updateInitCHAR");
		sendBroadcast(updateMessageIntent);
		super.onDestroy();
	}

	private void initData() {
		mCache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!mCache.exists()) {
			mCache.mkdirs();
		}
		ServiceUrl.getServiceURL(this);
		// vComments aliases the application's list, so rows removed here are also gone from
		// mYaYaVideosSumCommentToResult. When that field is null, no adapter is set and the list
		// stays empty.
		if (mYaYaApplication.mYaYaVideosSumCommentToResult != null) {
			vComments = mYaYaApplication.mYaYaVideosSumCommentToResult;
			mAdapter = new VideoCommentAdapter(
					AttUserActivity.this, vComments);
			mListView.setAdapter(mAdapter);

		}

	}

	private void findViewById() {
		mBack = (Button) findViewById(R.id.att_back);
		mListView = (ListView) findViewById(R.id.att_display);
	}

	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The view passed in is the ListView, so only the first bottom_ll among its children is
		// hidden, on either focus change.
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				RelativeLayout bottomLay = (RelativeLayout) view
						.findViewById(R.id.bottom_ll);
				bottomLay.setVisibility(View.GONE);
			}
		});
	}

	// 视频评论
	private class VideoCommentAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<VideoComment> mResults = null;

		/**
		 * The handler binds to the thread that builds the adapter, which is the UI thread in
		 * onCreate, so posted runnables run there.
		 */
		private Handler handler = null;
		/**
		 * Last touch-down point, shared by all rows; -1 means no press has been seen yet.
		 */
		private float myLastX = -1;
		private float myLastY = -1;

		public VideoCommentAdapter(Context context, List<VideoComment> results) {
			mContext = context;
			mResults = results;
			handler = new Handler();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_att, null);
				holder = new ViewHolder();

				holder.avage = (ImageView) convertView.findViewById(R.id.att_avage);
				holder.name = (TextView) convertView.findViewById(R.id.att_name);
				holder.addAtt = (ImageView) convertView.findViewById(R.id.att_add);
				holder.bottomLay = (RelativeLayout) convertView.findViewById(R.id.bottom_ll);
				holder.con = (TextView) convertView.findViewById(R.id.att_con);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads from the outer vComments, the same list object as mResults.
			final VideoComment newBean = vComments.get(position);
			holder.name.setText(newBean.getUserInfo().getUserName() + ": ");
			holder.con.setText(newBean.getComment());
			// The row layout takes focus instead of the name text.
			holder.name.setFocusable(false);
			holder.rl.setFocusable(true);
			holder.addAtt.setVisibility(View.GONE);

			mLoader.DisplayImage(newBean.getUserVideo().getVideoImage(), holder.avage);
			// Each bind hides the delete strip, so a recycled row never keeps a strip left open by
			// a previous item.
			holder.bottomLay.setVisibility(View.GONE);
			final ViewHolder itemHolder = holder;
			holder.bottomLay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// removeItem performs the request inside this click. The row is then removed
					// and the adapter notified, without checking loveStatus.
					itemHolder.removeItem(newBean.getId()); // 移除某一条数据
					vComments.remove(position);
					VideoCommentAdapter.this.notifyDataSetChanged();
				}

			});

			holder.rl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// Down stores the first pointer's position, and each move compares the last
					// pointer against it. Example: down at (200,100) and a move to (160,110) give
					// x = -40 and y = 10, a left swipe, so the move animation plays and the strip
					// shows. A move to (240,110) gives x = 40 and hides it. Moves within 30
					// horizontally, or with 50 or more vertical drift, change nothing.
					if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 按下事件
						myLastX = ev.getX(0);
						myLastY = ev.getY(0);
					} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
						float x = ev.getX(ev.getPointerCount() - 1)
								- myLastX;
						float y = Math.abs(ev.getY(ev.getPointerCount() - 1)
								- myLastY);
						if (x < -30 && y < 50) {
							v.startAnimation(AnimationUtils.loadAnimation(
									AttUserActivity.this, R.anim.move));

							itemHolder.bottomLay.setVisibility(View.VISIBLE);
						} else if (x > 30 && y < 50) {
							itemHolder.bottomLay.setVisibility(View.GONE);
						}
					}
					// Returning true consumes every touch on the row.
					return true;
				}
			});

			holder.avage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							VideoOneActivity.class);
					// The extra named commentId carries the id of the comment's video, not the
					// comment's own id.
					intent.putExtra("commentId",
							newBean.getUserVideo().getId());
					mContext.startActivity(intent);

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView avage;// 头像
			TextView name;// 人名
			TextView con;// 评论内容
			ImageView addAtt;// 加关注
			RelativeLayout bottomLay;
			RelativeLayout rl;
			int loveStatus = 0;

			/**
			 * Runs on the handler's thread after removeItem posts it. Any status other than 200
			 * shows the same network-error toast in both branches.
			 */
			Runnable removeRunnableUi = new Runnable() {

				@Override
				public void run() {
					if (loveStatus != 200) {
						if (loveStatus == 10006) {
							Toast.makeText(mContext, "网络错误",
									Toast.LENGTH_SHORT).show();
						}

						else {
							Toast.makeText(mContext, "网络错误",
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			};

			/**
			 * Posts comment_id to COMMENT_DEL_ITEM_URL and maps the JSON code: 200 stays 200,
			 * 10006 becomes 10013, and anything else becomes -1. For example, code 10006 sets
			 * 10013, and the runnable then toasts. If the request or parsing throws, the error is
			 * only printed, nothing is posted, and loveStatus keeps its old value.
			 */
			void removeItem(int commentId) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("comment_id", commentId);

				try {
					String loginString = Utils.postFileFormParams(
							ServiceUrl.COMMENT_DEL_ITEM_URL, paramsMap, null);
					Log.i("yy", loginString);

					String loginStateString = new String(loginString);
					JSONObject result;
					result = new JSONObject(loginStateString);
					result.getString("message");// 得到message
					int resultCode = Integer.parseInt(result.getString("code"));
					if (resultCode == 200) {
						loveStatus = 200;
					} else if (resultCode == 10006) {
						loveStatus = 10013;
					} else {
						loveStatus = -1;
					}

					handler.post(removeRunnableUi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
