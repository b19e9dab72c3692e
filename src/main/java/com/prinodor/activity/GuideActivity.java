/*
 * First-run guide. The three page layouts are inflated once into mPages and shown in a ViewPager,
 * whose adapter adds and removes those same views as the user swipes. The button on the last page
 * closes the guide.
 */
package com.prinodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinodor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页: 左右滑动翻页, 最后一页的按钮关闭引导
 */
public class GuideActivity extends Activity {

	private static final int[] PAGES = { R.layout.guide_activity_page1,
			R.layout.guide_activity_page2, R.layout.guide_activity_page3 };

	/**
	 * Filled up front in PAGES order; the adapter never creates new views.
	 */
	private final List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int page : PAGES) {
			mPages.add(inflater.inflate(page, null));
		}
		// 最后一页: 进入应用
		mPages.get(PAGES.length - 1).findViewById(R.id.guide_activity_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_activity_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so comparing by
				// identity matches them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view can have only one parent, so destroyItem must remove it before a page
				// swiped away can be added here again.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
