/*
 * Wraps one scrollable content view between a header and a footer. The header's top margin is the
 * only position that changes: raising it above minus the header height pushes the whole column up
 * and reveals the footer. onInterceptTouchEvent takes over a vertical gesture once startPull finds
 * the content at its top or bottom edge. onTouchEvent then moves the margin by half the finger
 * movement and switches the header or footer between pull and release states. On release it either
 * starts a refresh and calls the listener, or snaps the margin back. Callers end a refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinodor.R;

/**
 * 下拉刷新, 上拉加载更多. 头部在构造时加在最上面, 尾部在布局载入后加在最下面, 都藏在可见区外
 * (头部靠负的上边距). 内容 (ListView, GridView 或 ScrollView) 滚到顶时下拉拉出头部,
 * 滚到底时上拉拉出尾部; 松手时拉过头部或尾部的高度即刷新, 否则收回.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * The header and the footer each keep their own state, drawn from these three values.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private View mHeaderView, mFooterView, mContentView;
	private int mHeaderHeight, mFooterHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/** 正在拉动的方向: 1 下拉, -1 上拉, 0 未拉动 */
	private int mPullDirection = 0;
	/**
	 * This is the raw screen y of the last point already applied to the margin.
	 */
	private int mLastY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mHeaderView = inflateRefreshView();
		// The height is known this early because inflateRefreshView measures the view with
		// unspecified specs.
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the header height keeps the header just above the visible
		// area.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is the header added in init, so the content must be the first child declared in
		// the layout.
		mContentView = getChildAt(1);
		mFooterView = inflateRefreshView();
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The footer uses the header layout with its arrow turned 180 degrees.
		mFooterView.findViewById(R.id.pull_to_refresh_image).setRotation(180);
		setRefreshText(mFooterView, R.string.pull_to_refresh_footer_pull_label);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private View inflateRefreshView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		view.measure(0, 0);
		setRefreshText(view, R.string.pull_to_refresh_pull_label);
		return view;
	}

	private void setRefreshText(View view, int textId) {
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(textId);
	}

	/**
	 * 刷新中只显示进度圈; 否则显示箭头, 松手即刷新时箭头掉头
	 */
	private void showState(View view, int state, int textId, float arrowRotation) {
		ImageView image = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
		image.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// Example: a header in the release state is turned to 180 degrees, and a footer in the
		// release state to 360, which points the same way as 0.
		image.setRotation(state == RELEASE_TO_REFRESH ? arrowRotation + 180 : arrowRotation);
		((ProgressBar) view.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		setRefreshText(view, textId);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/**
	 * 按拉动方向判断能否开始拉动: 内容已在顶 (底) 且没有在刷新
	 */
	private boolean startPull(int deltaY) {
		// No new pull can start while either end is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null) {
			return false;
		}
		// A direction is accepted only if its listener is set and the content cannot scroll
		// further that way. canScrollVertically(-1) being false means the content is at its top.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && !mContentView.canScrollVertically(-1)) {
			mPullDirection = 1;
		} else if (deltaY < 0 && mOnFooterRefreshListener != null && !mContentView.canScrollVertically(1)) {
			mPullDirection = -1;
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw coordinates are used because the view itself moves as the margin changes, which
		// would distort local y values.
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = y;
			mPullDirection = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(y - mLastY) > 10) {
			// Returning true sends the rest of the gesture to onTouchEvent instead of the content.
			return startPull(y - mLastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// When no child consumed the down event, the gesture arrives here directly and the
			// pull direction is chosen here.
			if (mPullDirection == 0 && !startPull(y - mLastY)) {
				return true;
			}
			// 阻尼: 手指移动的一半
			int delta = (y - mLastY) / 2;
			mLastY += delta * 2;
			int topMargin = getHeaderTopMargin() + delta;
			if (mPullDirection > 0) {
				// The margin can never go above the hidden position, so pushing back up only hides
				// the header again.
				topMargin = Math.max(topMargin, -mHeaderHeight);
				setHeaderTopMargin(topMargin);
				// Release is armed once the header is fully visible. For example, with a 100-pixel
				// header the margin moves from -100 to 0 after about 200 pixels of finger travel.
				int state = topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				// The labels and arrow are redrawn only when the state changes, not on every move.
				if (state != mHeaderState) {
					mHeaderState = state;
					showState(mHeaderView, state, state == RELEASE_TO_REFRESH
							? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label, 0);
				}
			} else {
				// Moving back down can only return the margin to the resting position, which hides
				// the footer again.
				topMargin = Math.min(topMargin, -mHeaderHeight);
				setHeaderTopMargin(topMargin);
				// Example: with a 100-pixel header and an 80-pixel footer, release is armed once
				// the margin reaches -180.
				int state = topMargin <= -mHeaderHeight - mFooterHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (state != mFooterState) {
					mFooterState = state;
					showState(mFooterView, state, state == RELEASE_TO_REFRESH
							? R.string.pull_to_refresh_footer_release_label
							: R.string.pull_to_refresh_footer_pull_label, 180);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The direction is cleared before acting on it, so the next gesture must pass
			// startPull again.
			int direction = mPullDirection;
			mPullDirection = 0;
			if (direction > 0 && mHeaderState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else if (direction < 0 && mFooterState == RELEASE_TO_REFRESH) {
				footerRefreshing();
			} else if (direction != 0) {
				// A pull that did not reach release snaps back at once, without animation.
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 先置为刷新中再通知, 回调里可以直接调 onHeaderRefreshComplete()
	 */
	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// A margin of 0 keeps the header fully visible while refreshing.
		setHeaderTopMargin(0);
		showState(mHeaderView, REFRESHING, R.string.pull_to_refresh_refreshing_label, 0);
		// The listener is non-null here, because startPull accepts the downward direction only
		// when one is set.
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// This margin shows the whole footer and keeps it visible while loading.
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		showState(mFooterView, REFRESHING, R.string.pull_to_refresh_footer_refreshing_label, 180);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * 头部刷新结束, 收起头部
	 */
	public void onHeaderRefreshComplete() {
		mHeaderState = PULL_TO_REFRESH;
		setHeaderTopMargin(-mHeaderHeight);
		showState(mHeaderView, PULL_TO_REFRESH, R.string.pull_to_refresh_pull_label, 0);
	}

	/**
	 * 尾部加载结束, 收起尾部
	 */
	public void onFooterRefreshComplete() {
		mFooterState = PULL_TO_REFRESH;
		// The footer is hidden by returning the shared header margin to its resting value.
		setHeaderTopMargin(-mHeaderHeight);
		showState(mFooterView, PULL_TO_REFRESH, R.string.pull_to_refresh_footer_pull_label, 180);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
