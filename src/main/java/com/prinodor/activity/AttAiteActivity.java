/*
 * Lists the logged-in user's friends and lets one be picked to build an "@name " string. onCreate
 * makes sure an external cache folder exists, then loads the friends from ServiceUrl.getFriendInfo
 * on the calling thread. It binds them through FriendAdapter and then sets the listeners. Tapping
 * a row closes the screen and leaves the picked string in the application's aiteIdTemp field.
 */
package com.prinodor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.staggered.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttAiteActivity extends BasicActivity {

	private ListView mListView = null;
	private FriendAdapter mAdapter = null;
	private Button mBack;
	ArrayList<String> selectArray;
	private ImageLoader mLoader = null;// 图片延迟加载类
	private List<UserInfo> vAites = null;
	private List<UserInfo> vAitesTemp = null;

	private File mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_att_aite);
		ServiceUrl.getServiceURL(this);

		// selectArray starts empty, and nothing in this class adds to it.
		selectArray = new ArrayList<String>();
		mLoader = new ImageLoader(this);
		// The cache folder lives on external storage and is created with mkdirs when absent,
		// together with any missing parents.
		mCache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!mCache.exists()) {
			mCache.mkdirs();
		}

		findViewById();
		setDrawableResource();
		initData();
		setListener();
	}

	/**
	 * A null list shows nothing, an empty one shows the msg_no_ff tip, and a non-empty one gets an
	 * adapter. vAitesTemp is set to the same list object, and getView reads from it.
	 */
	private void initData() {
		ServiceUrl.getServiceURL(this);
		vAites = ServiceUrl.getFriendInfo(
				mYaYaApplication.mYaYaUserInfoToResult.getId(),
				mYaYaApplication);

		if (vAites != null) {
			if (vAites.size() > 0) {
				vAitesTemp = vAites;
				mAdapter = new FriendAdapter(
						AttAiteActivity.this, vAites);
				mListView.setAdapter(mAdapter);
			} else if (vAites.size() == 0) {
				showTips(Toast.LENGTH_SHORT, R.string.msg_no_ff);
			}
		}

	}

	private void findViewById() {
		mBack = (Button) findViewById(R.id.att_back);
		mListView = (ListView) findViewById(R.id.att_display);
	}

	private void setDrawableResource() {
	}

	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener receives the ListView itself, so findViewById returns the first bottom_ll
		// among its children and hides it on any focus change, gained or lost.
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				RelativeLayout bottomLay = (RelativeLayout) view
						.findViewById(R.id.bottom_ll);
				bottomLay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Adapter over the friend list. Counts and items come from mResults, while row contents in
	 * getView come from the outer vAitesTemp, which initData sets to the same list.
	 */
	private class FriendAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<UserInfo> mResults = null;

		public FriendAdapter(Context context, List<UserInfo> results) {
			mContext = context;
			mResults = results;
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
			// Rows are inflated once and their child views are cached in a ViewHolder tag, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_att_friend, null);
				holder = new ViewHolder();

				holder.avage = (ImageView) convertView.findViewById(R.id.att_avage);
				holder.name = (TextView) convertView.findViewById(R.id.att_name);
				holder.addAtt = (ImageView) convertView.findViewById(R.id.att_add);
				holder.bottomLay = (RelativeLayout) convertView
						.findViewById(R.id.bottom_ll);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position indexes the same list that getCount measures, so it stays within range
			// while the list is unchanged.
			final UserInfo newBean = vAitesTemp.get(position);
			if (newBean != null && !newBean.equals("")) {
				holder.aiteId = newBean.getId();
				holder.name.setText(newBean.getUserName());
				if (newBean.getHeadPic().startsWith("http")) {
					mLoader.DisplayImage(newBean.getHeadPic(), holder.avage);
				} else {
					mLoader.DisplayImage(newBean.getHeadPic(), holder.avage);
				}
				
				// A new listener is attached on each bind, so a recycled row always acts on the
				// friend it currently shows. finish() only schedules closing, so the assignment
				// after it still runs. For example, user name Lee gives "@Lee ".
				holder.ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AttAiteActivity.this.finish();
						AttAiteActivity.this.mYaYaApplication.aiteIdTemp = "@" + newBean.getUserName()+" ";
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches the row's child views; aiteId records the id of the friend last bound to the row.
		 */
		class ViewHolder {
			ImageView avage;// 头像
			TextView name;// 人名
			ImageView addAtt;// 加关注
			RelativeLayout bottomLay;
			RelativeLayout rl;
			LinearLayout ll;
			int aiteId = 0;
		}
	}
}
