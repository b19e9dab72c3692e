/*
 * Fills a list view with users, each row showing an avatar, a name and a follow button. getView
 * binds a UserInfo from the caller's list to a recycled row through a ViewHolder kept on the row's
 * tag. A button tap posts a follow request through the holder's checkFans and, on success, removes
 * that user from the list and refreshes. An avatar tap stores the user on the application object
 * and opens VisitTabItemActivity.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.maintab.VisitTabItemActivity;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TuiUserAdapter extends BaseAdapter {
	private ImageLoader mLoader;
	private List<UserInfo> mResults;
	private Context mContext;
	YaYaApplication mYaYaApplication;
	File cache; 
	
	public TuiUserAdapter(Context context,List<UserInfo> results,YaYaApplication mYaYaApplication,File cache) {
		super();	
		ServiceUrl.getServiceURL(context);		
		this.mContext = context;
		this.mResults = results;
		this.mYaYaApplication=mYaYaApplication;
		mLoader = new ImageLoader(mContext);
		this.cache= cache;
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
		ViewHolder itemHolder;
		if (convertView == null) {			
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_attt_rec, null);			
			itemHolder = new ViewHolder();
			itemHolder.avatar = (ImageView)convertView.findViewById(R.id.rec_avage);
			itemHolder.name = (TextView)convertView.findViewById(R.id.rec_name);			
			itemHolder.attAdd=(ImageView)convertView.findViewById(R.id.att_add);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder)convertView.getTag();
		}
		
		final UserInfo result=mResults.get(position);		
		String avag=result.getHeadPic();		
		// Only a non-empty path containing .jpg or .png is loaded; otherwise no image is set and a
		// recycled row keeps its old avatar.
		if(avag!=null&&!avag.equals("")){
			if(avag.indexOf(".jpg")!=-1||avag.indexOf(".png")!=-1)
			{
				if(avag.indexOf("http://")!=-1)
					mLoader.DisplayImage(result.getHeadPic(), itemHolder.avatar);
				else
				 mLoader.DisplayImage(result.getHeadPic(), itemHolder.avatar);
			}
		}		
		// Each bind resets the button to the not-followed image, because a recycled row may still
		// show the followed image from an earlier tap.
		itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);	
		itemHolder.name.setText(result.getUserName().toString());
		
		itemHolder.attAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);	
				// The request runs on the click thread and blocks until the server answers. It
				// returns true only when the reply's code is 200.
				if (itemHolder.checkFans(result.getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(),1)) {	
					// On success the user leaves the shared list and notifyDataSetChanged makes
					// the view rebind, so the rows below move up one place.
					mResults.remove(position);						
					notifyDataSetChanged();					
				}else {	
					itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});	
		itemHolder.avatar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(null!=result){				
				// The user is passed to the next screen through the application object; the intent
				// carries only vist set to 1.
				mYaYaApplication.mYaYaVistInfoToResult=result;				
				Intent intent=new Intent();
				intent.setClass(mContext, VisitTabItemActivity.class);
				intent.putExtra("vist", 1);
				mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView attAdd;
		ImageView avatar;
		TextView name;
		int isFans=0;
		
		/**
		 * 添加或删除关注
		 */
		private boolean checkFans(int userId,int fansInfo_id,int attStauts) {
			String serviceUrl=null;
			boolean flag=true;
			if(attStauts==1){
				serviceUrl = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;				
			}else if(attStauts==2){
				serviceUrl = ServiceUrl.FANS_DELE_URL;
			}else{
				serviceUrl = ServiceUrl.MY_FANS_IS_FANS;
			}		
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("userInfo_id", userId);
			paramsMap.put("fansInfo_id", fansInfo_id);
			try {
				String loginStateString = Utils.postFileFormParams(serviceUrl, paramsMap, null);
				Log.i("yy",loginStateString);
                JSONObject result = new JSONObject(loginStateString);
                String code = result.getString("code");
                String content = result.getString("message");				
				// The code arrives as text: "200" gives true, "404" gives false, and a non-numeric
				// code throws into the catch.
				int codeInt=Integer.parseInt(code);				
				flag=codeInt==200;
    		}catch (Exception e) {
    			e.printStackTrace();	
    			flag=false;
    		}
			return flag;
		}		
	}	
}
