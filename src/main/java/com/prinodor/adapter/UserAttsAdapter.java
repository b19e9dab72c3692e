/*
 * Fills a list view with FensBean records, each row showing the avatar, name and follow toggle of
 * the user returned by getUserInfoFan. getView binds a record to a recycled row through a
 * ViewHolder and seeds the holder's isFans from that user. A toggle tap sends follow (1) or
 * unfollow (2) through checkFans and writes the confirmed state back to the holder and the user.
 * An avatar tap places that user on the application object and opens VisitTabItemActivity.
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
import com.prinodor.model.FensBean;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserAttsAdapter extends BaseAdapter {
	private ImageLoader mLoader;
	private List<FensBean> mResults;
	private Context mContext;
	YaYaApplication mYaYaApplication;
	File cache; 
	
	public UserAttsAdapter(Context context,List<FensBean> results,YaYaApplication mYaYaApplication,File cache) {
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
			// Uses item_att_rec; a reused row brings its views through the holder on its tag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_att_rec, null);			
			itemHolder = new ViewHolder();
			itemHolder.avatar = (ImageView)convertView.findViewById(R.id.rec_avage);
			itemHolder.name = (TextView)convertView.findViewById(R.id.rec_name);			
			itemHolder.attAdd=(ImageView)convertView.findViewById(R.id.att_add);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder)convertView.getTag();
		}
		final FensBean result=mResults.get(position);
		
		// Every value shown comes from getUserInfoFan(), so each record must carry a non-null
		// user.
		String avag=result.getUserInfoFan().getHeadPic();		
		if(avag!=null&&!avag.equals("")){
			if(avag.indexOf(".jpg")!=-1||avag.indexOf(".png")!=-1)
			{
				if(avag.indexOf("http://")!=-1)
					mLoader.DisplayImage(result.getUserInfoFan().getHeadPic(), itemHolder.avatar);
				else
				 mLoader.DisplayImage(ServiceUrl.SERVER_HEAD+result.getUserInfoFan().getHeadPic(), itemHolder.avatar);				
			}
		}		
		
    		// isFans 0 or 1 shows the button with the matching image and sets the holder; any
    		// other value hides it, and a hidden button takes no taps.
    		if(result.getUserInfoFan().getIsFans()==0){
    			itemHolder.isFans=0;
    			itemHolder.attAdd.setVisibility(View.VISIBLE);
    			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);	
    		}else if(result.getUserInfoFan().getIsFans()==1){
    			itemHolder.isFans=1;
    			itemHolder.attAdd.setVisibility(View.VISIBLE);
    			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);	    			
    		}else{
    			itemHolder.attAdd.setVisibility(View.GONE);
    		}		
		
		itemHolder.name.setText(result.getUserInfoFan().getUserName().toString());
		itemHolder.avatar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(null!=result){				
				// The listed user, not the FensBean, is handed to the next screen; the intent
				// carries only vist set to 1.
				mYaYaApplication.mYaYaVistInfoToResult=result.getUserInfoFan();				
				Intent intent=new Intent();
				intent.setClass(mContext, VisitTabItemActivity.class);
				intent.putExtra("vist", 1);
				mContext.startActivity(intent);
				}
			}
		});		
		itemHolder.attAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The image flips optimistically and the button is disabled until the request
				// returns; isFans flips only when the server confirms the change, and the image
				// then shows the state the server holds. The request blocks the click thread.
				if (itemHolder.isFans==0) {
        			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
        			itemHolder.attAdd.setFocusable(false);
        			itemHolder.attAdd.setEnabled(false);
        			// Follow: a confirmed request sets 1, otherwise isFans stays 0.
        			itemHolder.isFans=itemHolder.checkFans(result.getUserInfoFan().getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(),1)?1:0;
        		}else if(itemHolder.isFans==1){        			
        			itemHolder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);
        			itemHolder.attAdd.setFocusable(false);
        			itemHolder.attAdd.setEnabled(false);
        			// Unfollow: a confirmed request gives 0, while a failed one keeps 1 and the
        			// next line restores the followed image.
        			itemHolder.isFans=itemHolder.checkFans(result.getUserInfoFan().getId(), mYaYaApplication.mYaYaUserInfoToResult.getId(),2)?0:1;
        		}				
				itemHolder.attAdd.setBackgroundResource(itemHolder.isFans==1?R.drawable.v2_add_att_on:R.drawable.v2_add_attt);
				// The listed user keeps the state for the next bind of its row.
				result.getUserInfoFan().setIsFans(itemHolder.isFans);
			}
		});	
		return convertView;
	}
	
	
	/**
	 * One holder per inflated row; checkFans uses its attAdd and the adapter's context, so a
	 * request re-enables only the tapped row's button.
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
			// userInfo_id is the listed user's id, and fansInfo_id is the id from
			// mYaYaUserInfoToResult.
			paramsMap.put("userInfo_id", userId);
			paramsMap.put("fansInfo_id", fansInfo_id);
			boolean done=false;
			try {
				String loginStateString = Utils.postFileFormParams(serviceUrl, paramsMap, null);
				Log.i("yy",loginStateString);
                JSONObject result = new JSONObject(loginStateString);
                String code = result.getString("code");
				// A non-numeric code, or a missing message read just after, throws into the catch
				// before done is set, so the result is false.
				int codeInt=Integer.parseInt(code);
                result.getString("message");				
				// Only code 200 means the server made the change.
				done=codeInt==200;
    		}catch (Exception e) {
    			// Any exception shows a long toast via the adapter's context; done stays false.
    			Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
    			e.printStackTrace();		
    		}
			// The button takes taps again whatever the answer.
			attAdd.setEnabled(true);
			return done;
		}
	}
}
