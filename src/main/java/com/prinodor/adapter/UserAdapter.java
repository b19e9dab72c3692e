/*
 * Fills a list view with users, each row showing an avatar, a name and a follow toggle drawn from
 * the user's isFans value. getView binds a UserInfo to a recycled row through a ViewHolder and
 * copies that value into the holder. A toggle tap sends follow (1) or unfollow (2) through
 * checkFans and keeps the confirmed state on both the holder and the UserInfo. An avatar tap hands
 * the user to VisitTabItemActivity through the application object.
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

public class UserAdapter extends BaseAdapter {
	private ImageLoader mLoader;
	private List<UserInfo> mResults;
	private Context mContext;
	YaYaApplication mYaYaApplication;
	File cache; 
	
	public UserAdapter(Context context,List<UserInfo> results,YaYaApplication mYaYaApplication,File cache) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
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
		// Only a non-empty path with .jpg or .png is loaded, and both branches pass it unchanged;
		// otherwise a recycled row keeps its old avatar.
		if(avag!=null&&!avag.equals("")){
			if(avag.indexOf(".jpg")!=-1||avag.indexOf(".png")!=-1)
			{
				if(avag.indexOf("http://")!=-1)
					mLoader.DisplayImage(result.getHeadPic(), itemHolder.avatar);
				else
				 mLoader.DisplayImage(result.getHeadPic(), itemHolder.avatar);
			}
		}		
		// isFans 1 shows the followed image and 0 the not-followed one; any other value hides the
		// button and leaves the holder's isFans as an earlier bind set it, or 0 for a new holder,
		// and a hidden button takes no taps.
		if(result.getIsFans()==1){
			itemHolder.isFans=1;
			itemHolder.attAdd.setVisibility(View.VISIBLE);
			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);	
    		}else if(result.getIsFans()==0){
    			itemHolder.isFans=0;
    			itemHolder.attAdd.setVisibility(View.VISIBLE);
    			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);	
    		}else{
    			itemHolder.attAdd.setVisibility(View.GONE);    			
    		}		
		
		itemHolder.name.setText(result.getUserName().toString());	
		
		itemHolder.attAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The image flips before the server replies and the button is disabled until
				// checkFans has the answer; isFans flips only when the server confirms the change,
				// and the image then shows the state the server holds.
				if (itemHolder.isFans==0) {
        			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
        			itemHolder.attAdd.setFocusable(false);
        			itemHolder.attAdd.setEnabled(false);
        			// Follow: success sets isFans to 1, failure leaves it 0.
        			itemHolder.isFans=itemHolder.checkFans(result.getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(),1)?1:0;
        		}else if(itemHolder.isFans==1){        			
        			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);
        			itemHolder.attAdd.setFocusable(false);
        			itemHolder.attAdd.setEnabled(false);
        			// Unfollow: success gives 0 and failure keeps 1, so a failed unfollow puts the
        			// followed image back on the next line.
        			itemHolder.isFans=itemHolder.checkFans(result.getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(),2)?0:1;
        		}				
				itemHolder.attAdd.setBackgroundResource(itemHolder.isFans==1?R.drawable.v2_add_att_on:R.drawable.v2_add_attt);
				// The listed user keeps the state for the next bind of its row.
				result.setIsFans(itemHolder.isFans);
			}
		});	
		itemHolder.avatar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(null!=result){				
				// The user goes to the next screen through the application object; the intent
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
	
	
	/**
	 * One holder per inflated row; checkFans acts on this holder's attAdd, so each request touches
	 * only the tapped row's button.
	 */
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
			if(attStauts==1){
				serviceUrl = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;				
			}else if(attStauts==2){
				serviceUrl = ServiceUrl.FANS_DELE_URL;
			}else{
				serviceUrl = ServiceUrl.MY_FANS_IS_FANS;
			}		
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			// Ids go under userInfo.id (the listed user) and fansInfo.id (the id from
			// mYaYaUserInfoToResult).
			paramsMap.put("userInfo.id", userId);
			paramsMap.put("fansInfo.id", fansInfo_id);
			boolean done=false;
			try {
				String loginStateString = Utils.postFileFormParams(serviceUrl, paramsMap, null);
				Log.i("yy",loginStateString);
                JSONObject result = new JSONObject(loginStateString);
                String code = result.getString("code");
				// A non-numeric code or a missing message key throws into the catch; done is set
				// only after both reads, so a reply with code 200 but no message still yields
				// false.
				int codeInt=Integer.parseInt(code);
                result.getString("message");				
				// Only code 200 means the server made the change.
				done=codeInt==200;
    		}catch (Exception e) {
    			// Any exception shows a long toast through the adapter's context and leaves done
    			// false.
    			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
    			e.printStackTrace();		
    		}
			// The button takes taps again whatever the answer.
			attAdd.setEnabled(true);
			return done;
		}		
	}	
}
