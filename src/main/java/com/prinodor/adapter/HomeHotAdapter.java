/*
 * Binds videos to cells that each show only a thumbnail taken from the video's URL. Views are
 * reused through a holder kept in the view's tag. The screen height chooses among three thumbnail
 * sizes, and the same background color is set in every case.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.util.Log;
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

public class HomeHotAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserVideo> mResults;
	private ImageLoader mLoader;
	private int mNum;

	public HomeHotAdapter(Context context, List<UserVideo> results, int num,
			YaYaApplication mYoYoApplication) {
		ServiceUrl.getServiceURL(context);
		mContext = context;
		mResults = results;
		mNum = num;

		this.mYoYoApplication = mYoYoApplication;
		mLoader = new ImageLoader(mContext);
	}

	YaYaApplication mYoYoApplication;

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

		final ViewHolder holder;

		// Inflation and the single child lookup happen only for fresh views; recycled ones bring
		// their holder back from the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_hot, null);
			holder = new ViewHolder();

			holder.pdImage = (ImageView) convertView.findViewById(R.id.pd_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserVideo newBean = mResults.get(position);

		// Logs each bound video's path under the yy tag.
		Log.i("yy", "path = = = = =" + newBean.getVideo());

		// The image value only decides whether anything is loaded; the requested URL is built from
		// getVideo, not from getVideoImage.
		if (newBean.getVideoImage() != null) {

			// Thresholds are strict: a height of 1920 asks for 1150x1150 and 1280 for 845x850.
			// Exactly 1180 falls to the last branch with 143x145. Each branch also sets the
			// no_back color as the background.
			if (YaYaApplication.myScreenHeight > 1800) {
				Log.i("yy", YaYaApplication.myScreenHeight + "~~~~~~~~~~~~~~~~~~~~");
				  mLoader.DisplayImage(mResults.get(position)
                          .getVideo() + "?vframe/jpg/offset/1/w/1150/h/1150",
                          holder.pdImage);
				  holder.pdImage.setBackgroundResource(R.color.no_back);
			} else if (YaYaApplication.myScreenHeight > 1180) {
				holder.pdImage.setBackgroundResource(R.color.no_back);
				mLoader.DisplayImage(mResults.get(position)
						.getVideo() + "?vframe/jpg/offset/1/w/845/h/850",
						holder.pdImage);
			} else {
				holder.pdImage.setBackgroundResource(R.color.no_back);
				mLoader.DisplayImage(
						mResults.get(position).getVideo()
								+ "?vframe/jpg/offset/1/w/143/h/145",
						holder.pdImage);
			}

		}

		return convertView;

	}

	// 定义一个内部类来显示，优化界面显示
	class ViewHolder {

		/**
		 * The only view a cell needs, looked up once when the view is inflated.
		 */
		ImageView pdImage;

	}
}
