/*
 * Binds a list of MessageBean notifications to list rows, showing the sender's name and avatar, an
 * unread marker, and a text chosen by message type. Each bound row gets its own gesture handlers.
 * A horizontal swipe of more than 120 pixels shows or hides the row's bottom bar. A shorter
 * gesture marks the message read and opens VideoOneActivity. The bottom bar deletes the message on
 * the server and from the list, and the avatar opens VisitTabItemActivity for the sender. The
 * inner ViewHolder caches row views and holds the server calls for deleting messages and removing
 * comments.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.act.VideoOneActivity;
import com.prinodor.maintab.VisitTabItemActivity;
import com.prinodor.model.MessageBean;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	private Context mContext;

	private ImageLoader mLoader;
	/**
	 * The caller's list is held by reference, not copied, so the delete handler's removals change
	 * the caller's list too.
	 */
	private List<MessageBean> mResults;
	private  YaYaApplication myayaApplication;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter;
	 * removeItem uses it to show its result on that thread.
	 */
	private Handler handler = null;
	
	public MessageAdapter(Context ctx, List<MessageBean> list, YaYaApplication mYaYa) {
		mContext = ctx;
		mResults = list;
		handler = new Handler();
		mLoader = new ImageLoader(mContext);
		myayaApplication=mYaYa;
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
		// Ids are plain positions, so they shift after a row is deleted.
		return position;
	}
    /**
     * These hold the x values of the last touch. They live on the adapter, so all rows share them
     * and each ACTION_DOWN overwrites them.
     */
    private int startX=0;
    private int endX=0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_att_messag, null);
			holder = new ViewHolder();
			holder.avage = (ImageView) convertView.findViewById(R.id.att_avage);
			holder.name = (TextView) convertView.findViewById(R.id.att_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.att_message);
			holder.biao = (ImageView) convertView.findViewById(R.id.biao);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.att_content);
			holder.ll=(RelativeLayout)convertView.findViewById(R.id.ll);
			holder.bot=(LinearLayout)convertView.findViewById(R.id.bottom_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageBean newBean = mResults.get(position);
		// Status 0 means unread. Both branches set visibility because a recycled row keeps the
		// marker state of the message it showed before.
		if (newBean.getStatus() == 0) {
			holder.biao.setVisibility(View.VISIBLE);
		} else {
			holder.biao.setVisibility(View.GONE);
		}
		holder.name.setText(newBean.getUserInfoSender().getUserName());
		holder.name.setFocusable(false);
		
		mLoader.DisplayImage(newBean.getUserInfoSender().getHeadPic(),
				holder.avage);
		
		// Types 1 to 4 each get a fixed text, and only type 2 appends the message body. Any other
		// type leaves the recycled row's previous text in place.
		switch (newBean.getMessageType()) {
		case 1:
			holder.content.setText("关注了你");
			break;
		case 2:
			holder.content.setText("评论: " + newBean.getMessage());
			break;
		case 3:
			holder.content.setText("获得了勋章");
			break;
		case 4:
			holder.content.setText("上传视频@了你");
			break;
		default:
			break;
		}
		// swiping left reveals the delete bar, swiping right hides it, a tap opens the video
		holder.ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					startX= (int) event.getX();
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					endX=(int) event.getX();
					// For example, a press at x=300 released at x=150 gives startX-endX=150>120
					// and shows the bar. A release at x=430 gives 130 and hides it. A release at
					// x=350 differs by only 50, so it counts as a tap.
					if(endX-startX>120){
						holder.bot.setVisibility(View.GONE);
						return true;
					}else if(startX-endX>120){
						holder.ll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.move));
						holder.bot.setVisibility(View.VISIBLE);
						return false;
					}else{
						// The marker and the local status change only when the status update
						// returns true; the video opens either way, carrying the message's temp id
						// as commentId.
						if(ServiceUrl.updateMessageStatus(newBean.getId(),myayaApplication)){
							holder.biao.setVisibility(View.GONE);
							newBean.setStatus(1);
						}
						
						Intent intent = new Intent();
						if (newBean != null) {
							intent.setClass(mContext, VideoOneActivity.class);
							intent.putExtra("commentId", newBean.getTempId());
							mContext.startActivity(intent);
						}							
						return true;
					}
				}
				// All other actions, such as ACTION_MOVE, are consumed as well.
				return true;
			}
		});
		
		holder.ll.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				holder.ll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.move));
				holder.bot.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		holder.bot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ServiceUrl.updateMessageStatus(newBean.getId(), myayaApplication)){
					holder.biao.setVisibility(View.GONE);
				}
				if(holder.deleMessage(newBean.getId()+"")){
					holder.bot.setVisibility(View.GONE);
					// position is the value captured when this row was bound. After the removal,
					// notifyDataSetChanged rebinds the rows so that the following rows pick up
					// their new positions.
					mResults.remove(position);
					MessageAdapter.this.notifyDataSetChanged();
					if(ServiceUrl.updateMessageStatus(newBean.getId(),myayaApplication)){
						holder.biao.setVisibility(View.GONE);
					}
				}
			}
		});
		
		holder.avage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ServiceUrl.updateMessageStatus(newBean.getId(),myayaApplication)){
					holder.biao.setVisibility(View.GONE);
				}
				if(newBean!=null){
					// The sender reaches the next screen through a field on the application object
					// rather than the intent; only the flag vist=1 travels in the intent.
					myayaApplication.mYaYaVistInfoToResult=newBean.getUserInfoSender();
					Intent intent = new Intent();
					intent.setClass(mContext, VisitTabItemActivity.class);
					intent.putExtra("vist", 1);
					mContext.startActivity(intent);
				}
			}			
		});
		
		return convertView;
	}
	
	class ViewHolder implements GestureDetector.OnGestureListener{
		ImageView avage, biao;
		TextView name;
		TextView content;
		LinearLayout contentLayout;
		RelativeLayout ll;
		LinearLayout bot;
		int loveStatus=0;
		/**
		 * Posts the id string as messageArry and returns true only when the reply's code is 200. A
		 * failed request, unparsable JSON, or a missing message or code key throws, which leaves
		 * resultCode at 0 and yields false.
		 */
		public boolean deleMessage(String messageArry) {
			int resultCode = 0;
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("messageArry", messageArry);

			try {

				String loginStateString = Utils.postFileFormParams(
						ServiceUrl.MESSAGE_DELE_ARRY_URL, paramsMap, null);
				Log.i("yy", loginStateString);
				JSONObject result = new JSONObject(loginStateString);
				result.getString("message");
				resultCode = result.getInt("code");

			} catch (Exception e) {

				e.printStackTrace();
			}
			return resultCode != 200 ? false : true;

		}
		/**
		 * Reads code as a string and maps it into loveStatus: 200 stays 200, 10006 becomes 10013,
		 * and anything else becomes -1. It then posts removeRunnableUi to report the result. An
		 * exception skips the post entirely, so no toast is shown.
		 */
		void removeItem(int commentId) {

			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("comment_id", commentId);

			try {

				String loginStateString = Utils.postFileFormParams(
						ServiceUrl.COMMENT_DEL_ITEM_URL, paramsMap, null);
				Log.i("yy", loginStateString);
				JSONObject result = new JSONObject(loginStateString);
				result.getString("message");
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
		Runnable removeRunnableUi = new Runnable() {

			public void run() {
				// A toast appears for every status other than 200; both inner branches show the
				// same text.
				if (loveStatus != 200) {
					if (loveStatus == 10006) {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts only when the x distance between the down and up events exceeds 20
			// pixels; every callback here returns false, leaving the events unconsumed.
			if (e2.getX() - e1.getX() > 20) {
                Toast.makeText(mContext, "左滑" + name, Toast.LENGTH_SHORT).show();
                Log.i("yy", "左滑" + name);		
			}else if (e1.getX() - e2.getX() > 20) {
                Toast.makeText(mContext, "右滑" + name, Toast.LENGTH_SHORT).show();
                Log.i("yy", "右滑" + name);
            }
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
		
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

				Toast toast=Toast.makeText(mContext, "点击item", Toast.LENGTH_SHORT);
				toast.show();
			return false;
		}
	}

}
