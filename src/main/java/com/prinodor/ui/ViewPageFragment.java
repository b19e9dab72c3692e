/*
 * Shows the layouts in PAGES as swipeable pages in a ViewPager built in code, and reports each
 * newly selected page to the listener given through setMyPageChangeListener. The page-change
 * callback stores the position in mCurrentItem before notifying, so isFirst and isEnd answer for
 * the page the user is on. The listener is called without a null check, so it has to be set before
 * the pager can change page.
 */
package com.prinodor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinodor.R;

/**
 * 左右翻页的 Fragment (页面 page1, page2), 翻到某页时通知监听者. 未显示前当前页为第一页.
 */
public class ViewPageFragment extends Fragment {
	private static final int[] PAGES = { R.layout.page1, R.layout.page2 };
	private MyPageChangeListener myPageChangeListener;
	private int mCurrentItem = 0;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = new ViewPager(inflater.getContext());
		pager.setId(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching (false) because addView on the next line attaches it;
				// the view itself is returned as the page key, which is why isViewFromObject
				// compares by identity.
				View page = inflater.inflate(PAGES[position], container, false);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				myPageChangeListener.onPageSelected(position);
			}
		});
		return pager;
	}

	public boolean isFirst() {
		return mCurrentItem == 0;
	}

	public boolean isEnd() {
		return mCurrentItem == PAGES.length - 1;
	}

	public void setMyPageChangeListener(MyPageChangeListener l) {
		myPageChangeListener = l;
	}

	public interface MyPageChangeListener {
		public void onPageSelected(int position);
	}
}
