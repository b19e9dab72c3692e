/*
 * Lists locally saved video drafts held in the application-level draft list. Each row shows a
 * thumbnail decoded from the video file, a formatted time and a status text. When that list is
 * null no adapter is set and the screen stays empty. Tapping a row closes this screen; for status
 * "yu" or "upno" it also starts VideoPlayActivity with the draft's id and video path and sets
 * YaYaApplication.isCao, while "up" only shows a tip.
 */
package com.prinodor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.cao.CaoGao;
import com.prinodor.staggered.ImageLoader;
import com.prinodor.utils.DataUtil;
import com.prinodor.utils.ResourceBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 此类描述的是:草稿页面
 * </p>
 * 
 */
public class CaoUserActivity extends BasicActivity {

	// 标题栏

	private Button mBack;

	// 列表控件
	private ListView mListView = null;

	// 草稿对象
	private List<CaoGao> caoGaoList = null;

	// 适配器
	private CaoGaoAdapter mAdapter;


	// 缓存图片
	private File mCache;

	private ImageLoader mLoader;

	ArrayList<String> selectArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cao);
		selectArray = new ArrayList<String>();
		mLoader = new ImageLoader(CaoUserActivity.this);
		// 初始化界面控件
		findViewById();

		// 初始化数据
		initData();
		// 配置监听对象
		setListener();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The list is taken from the application object without copying, so the adapter and the click
	 * handler share it with other code holding that reference.
	 */
	private void initData() {

		// 缓存图片
		mCache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!mCache.exists()) {
			mCache.mkdirs();

		}

		// 如果本地保存的缓存不为空，从本地缓存中读取数据
		if (mYaYaApplication.mYaYaCaoGaoToResult != null) {
			caoGaoList = mYaYaApplication.mYaYaCaoGaoToResult;

			mAdapter = new CaoGaoAdapter(CaoUserActivity.this, caoGaoList);
			// 设置适配器
			mListView.setAdapter(mAdapter);
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void findViewById() {
		mBack = (Button) findViewById(R.id.att_back);
		mListView = (ListView) findViewById(R.id.att_display);
	}

	/**
	 * 设置监听对象
	 */
	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// position indexes caoGaoList, the same list the adapter was built from, so clicks map to
		// the tapped draft.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// finish() only marks the screen to close; the rest of this handler still runs and
				// can start the player.
				finish();
				// Status strings are matched exactly. "yu" and "upno" open the player with the
				// same extras, "up" shows a tip, and any other value only closes the screen.
				if (caoGaoList.get(position).getStatus().equals("yu")) {//视频被预览过了，直接进行装填 yu
					Intent intent = new Intent(CaoUserActivity.this,
							VideoPlayActivity.class);
					intent.putExtra("caoid", caoGaoList.get(position).getId());
					intent.putExtra("caovideo", caoGaoList.get(position).getVideo());
					startActivity(intent);
					// A static flag, set after the player is started.
					YaYaApplication.isCao = true;
				}else if(caoGaoList.get(position).getStatus().equals("up")){//视频上传中，不能预览
					showTips(0, R.string.cao_video_up);
				}else if(caoGaoList.get(position).getStatus().equals("upno")){//上次失败，再次上传并可预览
					Intent intent = new Intent(CaoUserActivity.this,
							VideoPlayActivity.class);
					intent.putExtra("caoid", caoGaoList.get(position).getId());
					intent.putExtra("caovideo", caoGaoList.get(position).getVideo());
					startActivity(intent);
					YaYaApplication.isCao = true;
				}else if(caoGaoList.get(position).getStatus().equals("yu")){
					
				}

			}
		});
	}

	/**
	 * getCount and getItem read mResults, while getView reads the activity's caoGaoList; both are
	 * the same list when the adapter is built in initData.
	 */
	private class CaoGaoAdapter extends BaseAdapter {

		private Handler handler = null;
		private float myLastX = -1;
		private float myLastY = -1;
		private Context mContext;
		private List<CaoGao> mResults;

		public CaoGaoAdapter(Context context, List<CaoGao> results) {
			mContext = context;
			mResults = results;
			handler = new Handler(); // 回调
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
			// The row position doubles as the item id.
			return position;
		}
		
		
		

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_cao, null);
				holder = new ViewHolder();

				holder.video = (ImageView) convertView
						.findViewById(R.id.cao_video);

				// 备注
				holder.status = (TextView) convertView
						.findViewById(R.id.cao_status);
				// 时间
				holder.time = (TextView) convertView
						.findViewById(R.id.cao_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			

			CaoGao newBean = caoGaoList.get(position);

			// The thumbnail is decoded from the video file each time a row is bound, with no
			// caching here. ThumbnailUtils returns null when the file cannot be read.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					newBean.getVideo(), Thumbnails.MINI_KIND);
			ResourceBuffer.setImage(bitmap, holder.video,mContext);

			// DataUtil formats the draft's stored time for display.
			holder.time.setText(DataUtil.getTimeFomat(newBean.getTime())
					.toString());
			// A status that matches none of these branches leaves whatever text the recycled row
			// showed before.
			if(newBean.getStatus().equals("yu")){
				holder.status.setText("视频预览，待发布");
			}else if(newBean.getStatus().equals("up")){
				holder.status.setText("视频上传中");
			}else if(newBean.getStatus().equals("upno")){
				holder.status.setText("视频上传失败");
			}else if(newBean.getStatus().equals("yu")){
				holder.status.setText("等待上传");
			}
			return convertView;
		}

		/**
		 * Holds the three child views so a recycled row skips its findViewById lookups.
		 */
		class ViewHolder {
			// 封面
			ImageView video;
			// 状态
			TextView status;
			// 时间
			TextView time;
		}
	}


}
