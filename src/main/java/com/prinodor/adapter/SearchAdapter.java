/*
 * Binds a list of UserInfo search results to rows with an avatar, a name and a follow button. The
 * button's image follows the item's isFans value, 1 for followed and 0 for not followed. The
 * button is hidden only on the signed-in user's own row. A tap calls ViewHolder.checkFans to add
 * or remove the follow on the server and writes the confirmed state to both the holder and the
 * item, so later binds show it. Tapping the avatar stores the user in the application object and
 * opens VisitTabItemActivity.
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

public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserInfo> mResults;
	private ImageLoader mLoader;
	YaYaApplication mYaYaApplication;
	File cache;

	public SearchAdapter(Context context, List<UserInfo> results,
			YaYaApplication mYaYaApplication, File mCache) {
		ServiceUrl.getServiceURL(context);
		this.mContext = context;
		mResults = results;
		this.mYaYaApplication = mYaYaApplication;
		this.mLoader = new ImageLoader(mContext);
		this.cache = mCache;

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
					R.layout.item_att_rec, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.rec_avage);
			holder.name = (TextView) convertView.findViewById(R.id.rec_name);
			holder.attAdd = (ImageView) convertView.findViewById(R.id.att_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners capture this bind's user.
		final UserInfo result = mResults.get(position);
		mLoader.DisplayImage(result.getHeadPic(), holder.avatar);
		// 1.已关注 0未关注
		if (result.getIsFans() == 1) {
			holder.isFans = 1;
			holder.attAdd.setVisibility(View.VISIBLE);
			holder.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
		} else if (result.getIsFans() == 0) {
			holder.isFans = 0;
			holder.attAdd.setVisibility(View.VISIBLE);
			holder.attAdd.setBackgroundResource(R.drawable.v2_add_attt);
		} else {
			holder.attAdd.setVisibility(View.GONE);
		}
		// This check runs last and decides visibility. Every row but the signed-in user's own
		// shows the button, even where isFans was neither 0 nor 1 and the branch above hid it.
		if (result.getId() == mYaYaApplication.mYaYaUserInfoToResult.getId()) {
			holder.attAdd.setVisibility(View.GONE);
		} else {
			holder.attAdd.setVisibility(View.VISIBLE);
		}
		holder.name.setText(result.getUserName().toString());

		final ViewHolder holderRef = holder;
		holderRef.attAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holderRef.attAdd.setBackgroundResource(R.drawable.v2_add_att_on);
				// 0 = 未关注，1为 关注
				if (holderRef.isFans == 0) {
					holderRef.attAdd
							.setBackgroundResource(R.drawable.v2_add_att_on);
					holderRef.attAdd.setFocusable(false);
					// The button stays disabled until checkFans has the server's answer; isFans
					// toggles only when the server confirms the change.
					holderRef.attAdd.setEnabled(false);
					// Mode 1 adds the follow, and success gives 1. Mode 2 below removes it, and
					// success gives 0. A failed call keeps the old value, so a failed unfollow
					// leaves isFans at 1 and the followed image.
					holderRef.isFans = holderRef.checkFans(result.getId(),
							mYaYaApplication.mYaYaUserInfoToResult.getId(), 1) ? 1 : 0;
				} else if (holderRef.isFans == 1) {

					holderRef.attAdd
							.setBackgroundResource(R.drawable.v2_add_attt);
					holderRef.attAdd.setFocusable(false);
					holderRef.attAdd.setEnabled(false);
					holderRef.isFans = holderRef.checkFans(result.getId(),
							mYaYaApplication.mYaYaUserInfoToResult.getId(), 2) ? 0 : 1;
				}
				// The row shows, and the listed user keeps for the next bind, the state the
				// server holds.
				holderRef.attAdd.setBackgroundResource(holderRef.isFans == 1 ? R.drawable.v2_add_att_on
						: R.drawable.v2_add_attt);
				result.setIsFans(holderRef.isFans);
			}
		});
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (result != null) {
					// The visited user goes to the next screen through the application object, not
					// the intent; the intent carries only the vist extra set to 1.
					mYaYaApplication.mYaYaVistInfoToResult = result;
					Intent intent = new Intent();
					intent.setClass(mContext, VisitTabItemActivity.class);
					intent.putExtra("vist", 1);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * isFans mirrors the bound item's follow state and decides which request a tap sends.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView attAdd;
		int isFans = 0;

		/**
		 * 添加或取消关注
		 * 
		 * @param userId
		 * @param fansId
		 * @param attStauts
		 *            1.添加，2.删除
		 */
		private boolean checkFans(int userId, int fansId, int attStauts) {
			String actionNameString = "";
			// Any attStauts other than 1 or 2 posts to ServiceUrl.MY_FANS_IS_FANS.
			if (attStauts == 1) {
				actionNameString = ServiceUrl.HOME_PHTOT_COMMENT_ADD_FANS;
			} else if (attStauts == 2) {
				actionNameString = ServiceUrl.FANS_DELE_URL;
			} else {
				actionNameString = ServiceUrl.MY_FANS_IS_FANS;
			}
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// The click handler passes the listed user as userId and the signed-in user as fansId.
			paramsMap.put("userInfo_id", userId);
			paramsMap.put("fansInfo_id", fansId);
			boolean done = false;
			try {
				String loginStateString = Utils.postFileFormParams(
						actionNameString, paramsMap, null);
				Log.i("yy", loginStateString);
				JSONObject result = new JSONObject(loginStateString);
				// Only code 200 means the server made the change.
				done = Integer.parseInt(result.getString("code")) == 200;

				result.getString("message");
			} catch (Exception e1) {
				// Any failure, from the request, the JSON or a non-numeric code, shows a toast and
				// leaves done false.
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
				e1.printStackTrace();
			}
			// The button takes taps again whatever the answer.
			attAdd.setEnabled(true);
			return done;
		}
	}

}
