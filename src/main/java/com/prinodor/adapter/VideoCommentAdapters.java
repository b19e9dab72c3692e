/*
 * Shows comments with the poster's avatar and a single text line made of the name and the comment,
 * using the item_comment_video layout. The avatar URL joins ServiceUrl.SERVER_HEAD with the user's
 * head-pic path and goes to an ImageLoader that every row shares. The fonts/YAYA.ttf typeface is
 * created from assets on each getView call and applied to the text.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.model.VideoComment;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;

import java.util.List;

public class VideoCommentAdapters extends BaseAdapter{

	private Context mContext;
	List<VideoComment> mResults;
	private ImageLoader mLoader;
	
	public VideoCommentAdapters(Context context,List<VideoComment> results) {
		mContext = context;
		mResults = results;
		mLoader=new ImageLoader(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYA.ttf");
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_comment_video, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.comment_avatar);
			holder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			
			holder.replyButton=(Button) convertView
					.findViewById(R.id.comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setTypeface(fontFace);
		VideoComment result = mResults.get(position);
		// The stored head-pic value is a path that gets the server prefix added here. The log line
		// below prints the path before it is joined.
		String url = ServiceUrl.SERVER_HEAD + result.getUserInfo().getHeadPic();
		Log.i("yy", "comment -> headpic -->" + result.getUserInfo().getHeadPic());
		mLoader.DisplayImage(url, holder.avatar);
		// Name and comment are joined by a colon with no space, so name user1 and comment nice
		// show as user1:nice.
		holder.content.setText(result.getUserInfo().getUserName()+":"+result.getComment());
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView content;
		Button replyButton;
	}

	
}
