/*
 * Lists suggested users, each with an avatar, a name and a follow button whose icon and visibility
 * follow the user's getIsFans() flag. Tapping the button while the flag is 0 posts the follow
 * through ViewHolder.checkFans and stores the outcome back in the UserInfo, so later binds show
 * the same state. Tapping the avatar puts that user in the shared YaYaApplication field
 * mYaYaVistInfoToResult and opens VisitTabItemActivity. Rows are reused through a ViewHolder kept
 * in the view's tag, and the listeners are set again on every bind.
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
import android.widget.RelativeLayout;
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

public class UserNewFriendAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserInfo> mResults;
	private ImageLoader mLoader;
	YaYaApplication mYaYaApplication;
	File cache;
	public UserNewFriendAdapter(Context context, List<UserInfo> results,
			YaYaApplication yaYaApplication,File cache) {

		ServiceUrl.getServiceURL(context);
		mContext = context;
		mResults = results;
		this.mYaYaApplication = yaYaApplication;

		mLoader = new ImageLoader(mContext);
		this.cache=cache;
		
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_att_rec, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.rec_avage);
			holder.name = (TextView) convertView.findViewById(R.id.rec_name);
			holder.attAdd=(ImageView) convertView.findViewById(R.id.att_add);
			holder.rl=(RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below can capture it. Each bind installs new listeners, so
		// a reused row acts on its current user, not on the one it showed before.
		final UserInfo result = mResults.get(position);
		// getIsFans() 1 shows the followed icon and 0 the follow icon; any other value hides the
		// button. 0 and 1 show it again, so a recycled row that hid it shows it for its new user.
		if(result.getIsFans()==1){
			holder.attAdd.setVisibility(View.VISIBLE);
			holder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
			holder.attAdd.setFocusable(false);
		}else if(result.getIsFans()==0){
			holder.attAdd.setVisibility(View.VISIBLE);
			holder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);
			holder.attAdd.setFocusable(true);
		}else{
			holder.attAdd.setVisibility(View.GONE);
		}
		mLoader.DisplayImage(result.getHeadPic(), holder.avatar);
		holder.name.setText(result.getUserName().toString());
		
		final ViewHolder holder1 = holder;
		// The listener only acts while getIsFans() is 0. The flag takes 1 once the server confirms
		// the follow, so the next bind shows the followed icon.
		holder.attAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (result.getIsFans() == 0) {
					// The followed icon is shown before the request and then reset from the
					// result, so a request that does not succeed puts v2_add_attt back.
					holder1.attAdd
							.setBackgroundResource(R.drawable.v2_add_att_on);
				
				// The clicked user's id goes as userInfo_id and the logged-in user's id from
				// mYaYaUserInfoToResult goes as fansInfo_id, and attStauts 1 picks the add-fans
				// URL. For example, a reply code of 200 gives true, flag 1 and the followed icon,
				// while code 500 or any exception gives false and flag 0.
				result.setIsFans(holder1.checkFans(result.getId(),
						mYaYaApplication.mYaYaUserInfoToResult.getId(), 1) ? 1 : 0);
				holder1.attAdd.setBackgroundResource(result.getIsFans() == 1 ? R.drawable.v2_add_att_on
						: R.drawable.v2_add_attt);
				}
			}
		});
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(result!=null){
					// The visited user is passed through the application object, not the intent,
					// and the intent carries only the extra vist set to 1.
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
		ImageView avatar;
		TextView name;
		ImageView attAdd;
		RelativeLayout rl;
		
		/**
		 * attStauts 1 posts to the add-fans URL, and anything else to the is-fans URL. Returns true
		 * only when the reply's code is 200; the reply's "message" is toasted whenever the reply
		 * parses.
		 */
		private boolean checkFans(int userinfo, int fansid, int attStauts) {
			String serviceUrl;
			if (attStauts == 1) {
				serviceUrl = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
			} else {
				serviceUrl = ServiceUrl.MY_FANS_IS_FANS;
			}
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("userInfo_id", userinfo);
			paramsMap.put("fansInfo_id", fansid);
			String resultMessage = "";
			// Stays false unless the code check is reached, so any exception from the post or the
			// JSON parsing makes the method return false.
			boolean done = false;
			try {

				String loginStateString = Utils.postFileFormParams(serviceUrl,
						paramsMap, null);
				Log.i("yy", loginStateString);

				JSONObject result = new JSONObject(loginStateString);
				resultMessage = result.getString("message");
				Toast.makeText(mContext, resultMessage,Toast.LENGTH_LONG )
						.show();
				// The code is read as a string and then parsed. A non-numeric code throws, is
				// caught below and leaves done false, after the message has already been toasted.
				done = Integer.parseInt(result.getString("code")) == 200;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return done;
		}
	}
}
