/*
 * Builds the left slide-out menu: it inflates the desktop layout, shows the signed-in user's name
 * and signature, and lists six menu rows through the inner DesktopAdapter. The constructor binds
 * the views and sets the avatar image. When the application holds an account result, it also
 * fetches the user's info before filling the list. DesktopAdapter draws each row from the selected
 * index mChoose and from the attention, fan and message lists kept on the shared YaYaApplication.
 * A row tap reports its index through onChangeViewListener and then moves the highlight.
 */
package com.prinodor.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.FensBean;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.ResourceBuffer;
import com.prinodor.utils.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: Desktop
 * @Description: 左侧滑界面
 */
public class Desktop {

	private Context mContext;

	private Activity mActivity;

	private View mDesktop;

	private ListView mDisplay;

	private ImageView mAvatar;

	private TextView mName;

	private TextView mSig;

	private RelativeLayout mTopLayout;

	private LinearLayout resBg;

	private DesktopAdapter mAdapter;

	

	/**
	 * Stays null until setOnChangeViewListener is called; while it is null, row taps neither
	 * notify anyone nor move the highlight.
	 */
	private onChangeViewListener mOnChangeViewListener;
	/**
	 * Shared application state: the constructor reads the account and user info from it, getInfo
	 * writes the user info back, and the adapter reads the attention, fan and message lists for
	 * its red dots.
	 */
	private YaYaApplication mYaYaApplication;
	/**
	 * @Fields onChangeViewListener: 回掉函数接口
	 */
	public interface onChangeViewListener {
		/**
		 * @Title: onChangeView
		 * @Description: 切换视图
		 * @param @param position
		 * @return void
		 * @throws
		 */
		public void onChangeView(int position);
	}
	
	public Desktop(Context context, Activity activity,YaYaApplication application) {

		mContext = context;

		mActivity = activity;
		
		mYaYaApplication=application;

		ServiceUrl.getServiceURL(mContext);

		// Inflated with a null parent, so the root returned by getView is not attached anywhere
		// until the caller adds it.
		mDesktop = LayoutInflater.from(context)
				.inflate(R.layout.desktop, null);

		// Views must be bound before setDrawableResource and init, because both write into
		// mAvatar, mName, mSig and mDisplay.
		findViewById();

		setDrawableResource();

		init();
	}

	/**
	 * @Title: findViewById
	 * @Description: 查找控件id
	 * @param
	 * @return void
	 * @throws
	 */
	private void findViewById() {

		mTopLayout = (RelativeLayout) mDesktop
				.findViewById(R.id.desktop_top_layout);

		mName = (TextView) mDesktop.findViewById(R.id.desktop_name);

		mSig = (TextView) mDesktop.findViewById(R.id.desktop_sig);

		mDisplay = (ListView) mDesktop.findViewById(R.id.desktop_display);

		mAvatar = (ImageView) mDesktop.findViewById(R.id.desktop_avatar);
		
		resBg=(LinearLayout)mDesktop.findViewById(R.id.res_bg);
		
		

	}

	/**
	 * @Title: setDrawableResource
	 * @Description: 设置图片资源
	 * @param
	 * @return void
	 * @throws
	 */
	private void setDrawableResource() {

		ResourceBuffer.setImage(R.drawable.h_v2_ce_title, mAvatar, mContext);

	}

	/**
	 * @Title: init
	 * @Description: 初始化
	 * @param
	 * @return void
	 * @throws
	 */
	private void init() {
		// Without an account result nothing is fetched and no adapter is set, so the name,
		// signature and menu list keep whatever the layout defines.
		if(mYaYaApplication.mYaYaAccountToResult!=null){
			
			// getInfo() replaces mYaYaUserInfoToResult, and the calls below read its id, name and
			// signature, so it has to run first. If the request or parsing fails, the earlier user
			// info stays.
			getInfo(mYaYaApplication.mYaYaAccountToResult.getId());
			ServiceUrl.getServiceURL(mContext);
			ServiceUrl.getUserAttentions(mYaYaApplication.mYaYaUserInfoToResult.getId(), "", mYaYaApplication);
			ServiceUrl.getUserFens(mYaYaApplication.mYaYaUserInfoToResult.getId(), "", mYaYaApplication);
			ServiceUrl.getUserMessageAll(mYaYaApplication.mYaYaUserInfoToResult.getId(), mYaYaApplication);
			mName.setText(mYaYaApplication.mYaYaUserInfoToResult.getUserName());
			mSig.setText(mYaYaApplication.mYaYaUserInfoToResult.getSignature());
	
			mAdapter = new DesktopAdapter(mContext);
	
			mDisplay.setAdapter(mAdapter);
	
			// A divider height of 0 removes the ListView's line between rows.
			mDisplay.setDividerHeight(0);
		}

	}

	/**
	 * @Title: setOnChangeViewListener
	 * @Description: 设置监听函数
	 * @param @param onChangeViewListener
	 * @return void
	 * @throws
	 */
	public void setOnChangeViewListener(
			onChangeViewListener onChangeViewListener) {
		this.mOnChangeViewListener = onChangeViewListener;
	}

	/**
	 * @Title: getView
	 * @param @return
	 * @return View
	 * @throws
	 */
	public View getView() {
		return mDesktop;
	}
	
	/**
	 * Posts the account id as the form field account.id to USER_INFO_URL, parses the userInfo
	 * object of the JSON reply and stores it as the application's user info. The reply comes back
	 * as a return value, so the caller waits for it. Any exception is printed and swallowed.
	 */
	private void getInfo(int accountId){
		Map<String,Object> paramsMap=new HashMap<String,Object>();
		paramsMap.put("account.id", accountId);
		try {
			String resultString = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL, paramsMap, null);
			
			// The old info object is replaced only once every field is read, so a failed parse
			// keeps the previous one.
			UserInfo info=new UserInfo();
			
			String json=new String(resultString);
			// A leading U+FEFF byte order mark is dropped because JSONObject cannot parse text
			// that starts with it.
			if (json != null && json.startsWith("\ufeff"))
			{
				json=json.substring(1);
			}
			JSONObject jsonObject = new JSONObject(json);
			// get throws JSONException when the key is missing, and the cast throws
			// ClassCastException when the value is not an object. The getString and getInt calls
			// throw JSONException on missing keys, and every one of these ends in the catch below.
			JSONObject userInfo=(JSONObject) jsonObject.get("userInfo");
			
			info.setUserName(userInfo.getString("userName"));
			info.setGender(userInfo.getString("gender"));
			info.setSignature(userInfo.getString("signature"));
			info.setId(userInfo.getInt("id"));
			info.setHeadPic(userInfo.getString("headPic"));
			mYaYaApplication.mYaYaUserInfoToResult=info;
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @ClassName: DesktopAdapter
	 * @Description: 菜单列表适配器
	 */
	public class DesktopAdapter extends BaseAdapter {

		/**
		 * @Fields yIcon: 显示图标数组
		 */
		private int[] yIcon = {

		R.drawable.v2_ce_menu1, R.drawable.v2_ce_menu2, R.drawable.v2_ce_menu3,
				R.drawable.v2_ce_menu4,

				R.drawable.v2_ce_menu6, R.drawable.v2_ce_menu7 };

		/**
		 * @Fields yIconPressed: 按下时显示图标数组
		 */
		private int[] yIconPressed = { R.drawable.v2_ce_menu1,
				R.drawable.v2_ce_menu2, R.drawable.v2_ce_menu3,
				R.drawable.v2_ce_menu4,

				R.drawable.v2_ce_menu6, R.drawable.v2_ce_menu7 };

		/**
		 * @Fields mChoose: 被点击选中项
		 */
		private int mChoose = 0;

		/**
		 * @Fields mContext: 上下文句柄
		 */
		private Context mContext;

		/**
		 * @Title: 构造方法
		 * @param @param context
		 */
		public DesktopAdapter(Context context) {
			this.mContext = context;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Fixed at six rows, matching the length of yIconPressed; getView indexes that array
			// by position, so a larger count would throw ArrayIndexOutOfBoundsException.
			return 6;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Rows carry no item objects; taps are handled by the listener that getView sets on
			// each row view, not by a ListView item click.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * @param choose
		 */
		public void setChoose(int choose) {
			// Only stores the index; the list shows the change only after notifyDataSetChanged.
			mChoose = choose;
		}

		/**
		 * @ClassName: ViewHolder
		 * @Description: 视图帧对象复用，减少对象初始化耗时。
		 */
		class ViewHolder {
			/**
			 * @Fields layout : 帧内布局管理
			 */
			RelativeLayout layout;
			/**
			 * @Fields icon: 显示图标
			 */
			ImageView icon;

			ImageView redDian;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {

			ViewHolder holder;

			// A null convertView means there is no recycled row, so the item layout is inflated
			// and its views are cached in a ViewHolder tag; recycled rows reuse that tag instead
			// of searching again.
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.desktop_item, null);

				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.desktop_item_layout);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.desktop_item_icon);
				holder.redDian = (ImageView) convertView.findViewById(R.id.red_dian);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			if (position == mChoose) {// 如果当前点击项切换到当前点击项显示为点击状态
				// The selected row's icon is decoded straight from the raw resource, while other
				// rows go through ResourceBuffer.
				InputStream is = mContext.getResources().openRawResource(yIconPressed[position]);   
				BitmapFactory.Options opt = new BitmapFactory.Options();   
				opt.inJustDecodeBounds = false;   
				Bitmap btp = BitmapFactory.decodeStream(is,null,opt);   
				holder.icon.setImageBitmap(btp);
				
				// #20000000 is black at alpha 0x20 (32 of 255), a faint dark tint that marks the
				// selected row.
				holder.layout.setBackgroundColor(Color.parseColor("#20000000"));

			} else {

				ResourceBuffer.setImage(yIconPressed[position], holder.icon,mContext);
				
				holder.layout
						.setBackgroundResource(Color.parseColor("#00000000"));
			}

			boolean showDot = false;

			// Row 1 shows a red dot when any attention or fan entry has getCharCount() above 1.
			// For example, a single fan with a count of 2 shows it, and counts all at 1 or less
			// hide it.
			if (position == 1) {
				if (mYaYaApplication.mYaYaAttentionToResult != null && !(mYaYaApplication.mYaYaAttentionToResult.isEmpty())) {
					for (FensBean fens : mYaYaApplication.mYaYaAttentionToResult) {
						if (fens.getCharCount() > 1) {
							showDot = true;
							break;
						}
					}
				}
				if (mYaYaApplication.mYaYaFansToResult != null && !mYaYaApplication.mYaYaFansToResult.isEmpty()) {
					for (FensBean fens : mYaYaApplication.mYaYaFansToResult) {
						if (fens.getCharCount() > 1) {
							showDot = true;
							break;
						}
					}
				}
				if (showDot) {
					holder.redDian.setVisibility(View.VISIBLE);
				}else {
					holder.redDian.setVisibility(View.GONE);
				}

			}

			// Row 3 shows the dot when the message list is non-empty and hides it when the list is
			// empty; a null list leaves the visibility unchanged.
			if (position == 3) {
				if (mYaYaApplication.mYaYaMessageToResult != null) {
					if (! mYaYaApplication.mYaYaMessageToResult.isEmpty()) {
						holder.redDian.setVisibility(View.VISIBLE);
				}else {
					holder.redDian.setVisibility(View.GONE);
				}
				}
			}

			// A new listener is set on every bind because it captures position, so a recycled view
			// does not keep the handler for its previous row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mOnChangeViewListener != null) {

						// Positions 0 to 5 pass through unchanged; the default branch would only
						// run if getCount returned more than six.
						switch (position) {
						case 0:
							mOnChangeViewListener.onChangeView(0);
							break;
						case 1:
							mOnChangeViewListener.onChangeView(1);
							break;
						case 2:
							mOnChangeViewListener.onChangeView(2);
							break;
						case 3:
							mOnChangeViewListener.onChangeView(3);
							break;
						case 4:
							mOnChangeViewListener.onChangeView(4);
							break;
						case 5:
							mOnChangeViewListener.onChangeView(5);
							break;
						default:
							mOnChangeViewListener.onChangeView(0);
							break;
						}

						// The highlight moves only after the callback. notifyDataSetChanged
						// rebinds the visible rows, so tapping row 2 while row 0 is selected
						// repaints row 2 with the tint and row 0 plain.
						mChoose = position;

						DesktopAdapter.this.notifyDataSetChanged();

					}
				}
			});

			return convertView;
		}
	}

}
