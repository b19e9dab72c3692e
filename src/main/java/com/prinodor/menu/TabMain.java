/*
 * Inflates the about layout into a view for a host to fetch through getView, and keeps any open
 * listener it is given. Construction calls ServiceUrl.getServiceURL and sets up a ViewPageFragment
 * whose page-change callback shows a short toast on the first or last page.
 */
package com.prinodor.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.FlipperLayout;
import com.prinodor.ui.ViewPageFragment;

@SuppressLint("ResourceAsColor")
public class TabMain {
	private Context mContext;
	private YaYaApplication mYoYoApplication;
	private View mTabMain;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private FragmentTabHost mTabHost;
	ViewPageFragment viewPageFragment;
	
	/**
	 * Needs a Context that can inflate layouts and show toasts; the view exists once this returns.
	 */
	public TabMain(Context context, YaYaApplication myApplication) {
		mContext = null;
		mYoYoApplication = null;
		mTabMain = null;
		mOnOpenListener = null;

		mContext = context;
		mYoYoApplication = myApplication;
		mTabMain = LayoutInflater.from(context).inflate(
				R.layout.activity_about, null);
		findViewById();
		setListener();
		init();
	}

	/**
	 * findViewById
	 */
	@SuppressLint("CutPasteId")
	private void findViewById() {
	}

	private void setListener() {
	}
	
	
	/**
	 * init
	 */
	private void init() {
		ServiceUrl.getServiceURL(mContext);
		viewPageFragment = new ViewPageFragment();		
		// The callback reads the fragment's own state instead of position to pick the toast.
		viewPageFragment.setMyPageChangeListener(new ViewPageFragment.MyPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// isFirst is tested before isEnd, so on a single page that is both, only "1" is
				// shown.
				if(viewPageFragment.isFirst()){
					Toast.makeText(mContext, "1", Toast.LENGTH_SHORT).show();
				}else if(viewPageFragment.isEnd()){
					Toast.makeText(mContext, "2", Toast.LENGTH_SHORT).show();
				}		
			}
		});
	}
	
	/**
	 * setOnOpenListener
	 */
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	/**
	 * getView
	 */
	public View getView() {
		return mTabMain;
	}
}
