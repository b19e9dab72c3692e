/*
 * Shows each UserVideo as a single thumbnail, using the same item_userhome_hot layout and
 * ViewHolder reuse as the hot adapter. The constructor builds one ImageLoader for every row and
 * keeps the caller's list, which add appends to directly. getView picks the thumbnail size from
 * the static YaYaApplication.myScreenHeight.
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

public class UserHomeHotLoveAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<UserVideo> mResults;
	private ImageLoader mLoader;
	
	YaYaApplication mYoYoApplication ;
	
public UserHomeHotLoveAdapter(Context context,List<UserVideo> results,int num,YaYaApplication mYoYoApplication) {
		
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
	 * notifyDataSetChanged is not called here, so whoever adds must notify the adapter before the
	 * new row appears.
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
		
		
		// The item is kept in the holder, but only items with a non-null getVideoImage() get an
		// image load. With null, the image view is left as it was.
		holder.newBean = mResults.get(position);
		if(holder.newBean.getVideoImage()!=null){
			// A myScreenHeight above 1280 gets 650 for both w and h, and anything else gets 250. A
			// height of exactly 1280 takes the smaller size.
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
