/*
 * Binds each VideoComment to a row from item_video_comment that shows the commenter's name and the
 * comment text. The name uses a typeface from the fonts/YAYACU.ttf asset, loaded once in the
 * constructor and applied to every row, reused ones included.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.model.VideoComment;

import java.util.List;

public class VideoCommentAdapter extends BaseAdapter{
	private Typeface fontFace;
	private Context mContext;
	List<VideoComment> mResults;

	public VideoCommentAdapter(Context context,List<VideoComment> results) {
		mContext = context;
		mResults = results;
		// Built once here, so the adapter uses one Typeface for its whole life rather than
		// creating one per row.
		fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/YAYACU.ttf");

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
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_video_comment, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.video_comment_item_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.video_comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		VideoComment result = mResults.get(position);
		// getUserInfo() is dereferenced directly, so every comment in the list needs a user
		// attached.
		holder.name.setText(result.getUserInfo().getUserName());
		// The typeface is set again on each bind, so reused and newly inflated rows look the same.
		holder.name.setTypeface(fontFace);
		holder.content.setText(result.getComment());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView content;
	}
	
	
}
