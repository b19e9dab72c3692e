/*
 * Feeds a list or grid with one thumbnail per UserVideo, inflating item_userhome_hot and reusing
 * rows through a ViewHolder stored as the view's tag. getView picks the thumbnail size from the
 * static YaYaApplication.myScreenHeight and passes the URL to one ImageLoader built in the
 * constructor. The list is the caller's own object, so add and any outside change show up in
 * getCount and getItem.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;

import java.util.List;

public class UserHomeHotAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<UserVideo> mResults;
	private ImageLoader mLoader;
	
	YaYaApplication mYoYoApplication ;
	
public UserHomeHotAdapter(Context context,List<UserVideo> results,int num,YaYaApplication mYoYoApplication) {
		
		ServiceUrl.getServiceURL(context);
		mContext = context;
		mResults = results;
		this.mYoYoApplication = mYoYoApplication;
		mLoader = new ImageLoader(mContext);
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
	 * Appends to the caller's list. No change notification is sent here, so the view shows the
	 * item only after the adapter is notified.
	 */
	public void add(UserVideo userVideo){
		mResults.add(userVideo);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_userhome_hot, null);
			holder = new ViewHolder();
			holder.pdImage=(ImageView) convertView.findViewById(R.id.pd_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.newBean = mResults.get(position);
		if(holder.newBean.getVideoImage()!=null){
			// The check is strictly greater than 1280. A height of 1920 asks for w and h of 650,
			// while 1280 or less asks for 250. The URL is built from getVideo(), although the
			// check is on getVideoImage().
			if(YaYaApplication.myScreenHeight>1280){
				
				mLoader.DisplayImage(mResults.get(position).getVideo()+"?vframe/jpg/offset/1/w/"+650+"/h/"+650, holder.pdImage);
			}else{
				
				mLoader.DisplayImage(mResults.get(position).getVideo()+"?vframe/jpg/offset/1/w/"+250+"/h/"+250, holder.pdImage);
				
			}
			
		}
		
		return convertView;
	}
	class ViewHolder {
		private ImageView pdImage;
		UserVideo newBean;
	}
}
