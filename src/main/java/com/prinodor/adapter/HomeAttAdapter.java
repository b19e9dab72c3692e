/*
 * Binds a list of videos to feed rows. Each row shows the uploader's name, signature and avatar,
 * the love and play counts, a video thumbnail and that video's comments. Rows reuse views through
 * a holder stored in the view's tag. The screen height picks both the row layout and the thumbnail
 * size requested.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.staggered.ScaleImageView;
import com.prinodor.ui.MvideoView;
import com.prinodor.ui.MyListView;

import java.util.List;

public class HomeAttAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor stores the caller's list as given, and getCount, getItem and getView all
	 * read it, so changes to that list show after notifyDataSetChanged.
	 */
	private List<UserVideo> mResults;

	private ImageLoader mLoader;

	public HomeAttAdapter(Context context, List<UserVideo> results,
			YaYaApplication mYoYoApplication) {
		ServiceUrl.getServiceURL(context);
		mContext = context;
		mResults = results;
		this.mYoYoApplication = mYoYoApplication;
		mLoader = new ImageLoader(mContext);
	}

	/**
	 * Passed to the comment lookup in getView.
	 */
	YaYaApplication mYoYoApplication;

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
		// Position doubles as the id, so an id follows the slot, not the video, if the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Only a fresh view is inflated and searched for its children. A recycled one gets its
		// holder back from the tag, so findViewById runs once per view rather than once per bind.
		if (convertView == null) {
			// Example: a height of 1280 takes the HD layout and 1279 the other one; the same
			// threshold picks the thumbnail size further down.
			if (YaYaApplication.myScreenHeight >= 1280) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_home_video_att_hd, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_home_video_att2, null);
			}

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
			holder.headPic = (ScaleImageView) convertView
					.findViewById(R.id.home_friend_item_avatar);

			holder.yuImage = (ImageView) convertView.findViewById(R.id.yue);
			holder.playtogglebutton = (ToggleButton) convertView
					.findViewById(R.id.vido_playtogglebutton);

			holder.quanLoad = (ProgressBar) convertView.findViewById(R.id.quan);
			holder.commentList = (MyListView) convertView
					.findViewById(R.id.voide_comment_display);

			holder.commentSend = (ImageView) convertView
					.findViewById(R.id.home_att_comment);
			holder.loveSend = (ImageView) convertView
					.findViewById(R.id.home_att_love);
			holder.moreSend = (ImageView) convertView
					.findViewById(R.id.home_att_more);
			holder.shareSend = (ImageView) convertView
					.findViewById(R.id.home_att_sh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserVideo newBean = mResults.get(position);
		if (newBean != null) {

			holder.userName.setText(newBean.getUserInfo().getUserName());

			holder.userSign.setText(newBean.getUserInfo().getSignature());

			// Counts are wrapped in full-width parentheses, as is the comment count below.
			holder.loveNum.setText("（"+newBean.getLove() + "）");

			holder.playNum.setText("播放 " + newBean.getPlayNum() + " 次");
			// The avatar URL is the server head prefix joined with the user's head picture path.
			mLoader.DisplayImage(ServiceUrl.SERVER_HEAD
					+ newBean.getUserInfo().getHeadPic(), holder.headPic);
			// The thumbnail URL is the video URL plus a query suffix. Its w/h values are 360/350
			// when the height is at least 1280 and 320/300 otherwise.
			if (YaYaApplication.myScreenHeight >= 1280) {
				mLoader.DisplayImage(mResults.get(position).getVideo()
						+ "?vframe/jpg/offset/1/w/360/h/350", holder.yuImage);
			} else {
				mLoader.DisplayImage(mResults.get(position).getVideo()
						+ "?vframe/jpg/offset/1/w/320/h/300", holder.yuImage);
			}
			// Comments are fetched on every bind and stored on the holder, replacing whatever the
			// reused view held. The number shown is the size of that list.
			holder.videoComments = ServiceUrl.getVideoComments(
					newBean.getId(),
					mYoYoApplication);
			holder.commentNum.setText("（"+holder.videoComments.size() + "）");
			// When there are comments, a new VideoCommentAdapter is built for them. With none,
			// GONE removes the list from layout, so the row collapses instead of leaving blank
			// space.
			if (holder.videoComments.size() > 0) {

				holder.commentList.setVisibility(View.VISIBLE);
				VideoCommentAdapter comAdapter = new VideoCommentAdapter(
						mContext, holder.videoComments);
				holder.commentList.setAdapter(comAdapter);

			} else {
				holder.commentList.setVisibility(View.GONE);
			}
		
	
		}

		return convertView;

	}

	/**
	 * Caches a row's child views so rebinding skips lookups; it also keeps the comments last
	 * fetched for the row.
	 */
	class ViewHolder {

		ImageView yuImage;

		TextView userName, userSign, videoTime;
		TextView commentNum, loveNum, playNum;

		FrameLayout iv_Frame;

		ScaleImageView iv_header, headPic;

		MvideoView vv;
		ProgressBar quanLoad;
		MyListView commentList;
		ToggleButton playtogglebutton;
		List<VideoComment> videoComments;
		int loveStatus = 0;
		ImageView commentSend, loveSend, moreSend, shareSend;
	}

}
