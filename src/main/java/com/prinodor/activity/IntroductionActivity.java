/*
 * Feature introduction. Each SLIDES string fills an inflated text page in a ViewFlipper, and three
 * dot images mark the visible page. A GestureDetector receives the activity's touches and turns
 * horizontal flings of more than 100 pixels into next or previous, stopping at the first and last
 * page, then refreshes the dots.
 */
package com.prinodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prinodor.R;

/**
 * 功能介绍: 左右滑动的介绍页, 下方圆点标出当前页
 */
public class IntroductionActivity extends Activity {

	private static final String[] SLIDES = {
			"拍摄: 点击底部中间的按钮, 录制属于你的短视频",
			"分享: 视频发布到首页, 还能分享给新浪微博和QQ好友",
			"互动: 喜欢, 评论, 关注, 和好友私聊" };

	private ViewFlipper mFlipper;
	/**
	 * Three dots for three slides; updateDots lights the dot whose index equals the displayed
	 * child.
	 */
	private ImageView[] mDots;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introd);

		mFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mDots = new ImageView[] { (ImageView) findViewById(R.id.iv_1),
				(ImageView) findViewById(R.id.iv_2), (ImageView) findViewById(R.id.iv_3) };
		LayoutInflater inflater = LayoutInflater.from(this);
		for (String slide : SLIDES) {
			// Inflated against mFlipper with attachToRoot false so its layout parameters apply,
			// then added explicitly.
			TextView page = (TextView) inflater.inflate(R.layout.introdu_slide_page, mFlipper, false);
			page.setText(slide);
			mFlipper.addView(page);
		}
		// Lights the first dot before any swipe.
		updateDots();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int current = mFlipper.getDisplayedChild();
				float dx = e2.getX() - e1.getX();
				// A negative dx is a swipe to the left, which moves forward; the index checks keep
				// ViewFlipper from wrapping around at either end.
				if (dx < -100 && current < SLIDES.length - 1) {
					mFlipper.showNext();
				} else if (dx > 100 && current > 0) {
					mFlipper.showPrevious();
				} else {
					// Short flings and flings at either end report unhandled and leave the dots as
					// they are.
					return false;
				}
				updateDots();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no child view consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	private void updateDots() {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == mFlipper.getDisplayedChild() ? R.drawable.ball_sed
					: R.drawable.ball_sedno);
		}
	}
}
