/*
 * Slides the second child horizontally over the first to reveal a side menu. open and close start
 * a Scroller animation, and computeScroll feeds each step to setOffset, which moves the content
 * child by the change in mOffset. While the menu is open, a touch that lands on the revealed
 * content is intercepted. It is then either dragged, clamped between 0 and the open offset, or on
 * release snapped open or closed.
 */
package com.prinodor.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的容器: 第 0 个子视图是菜单, 第 1 个是内容页. 打开时内容页向右滑开露出菜单,
 * 关闭时滑回盖住菜单. 打开时点按或拖动露出的内容页即关闭.
 */
public class FlipperLayout extends ViewGroup {
	public static final int SCREEN_STATE_CLOSE = 0;
	public static final int SCREEN_STATE_OPEN = 1;

	private Scroller mScroller;
	private int mScreenState = SCREEN_STATE_CLOSE;
	/** 内容页向右的偏移 */
	private int mOffset = 0;
	/**
	 * These hold the finger x and content offset at ACTION_DOWN, so a drag is measured from where
	 * it began.
	 */
	private int mDownX, mDownOffset;
	private boolean mDragging;

	public FlipperLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	/**
	 * 菜单打开后内容页留在屏幕右边的宽度为屏宽的 1/5
	 */
	private int getOpenOffset() {
		// For example, a 1080-pixel-wide layout opens to an offset of 864, leaving 216 pixels of
		// content visible.
		return getWidth() * 4 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so the menu and the content are both full
			// size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// The menu stays at x = 0 and the content is placed at the current offset, so a
			// relayout keeps an open menu open.
			int left = i == 0 ? 0 : mOffset;
			getChildAt(i).layout(left, 0, left + r - l, b - t);
		}
	}

	public interface OnOpenListener {
		public abstract void open();
	}

	public int getScreenState() {
		return mScreenState;
	}

	/**
	 * 滑开内容页, 显示菜单
	 */
	public void open() {
		mScreenState = SCREEN_STATE_OPEN;
		slideTo(getOpenOffset());
	}

	/**
	 * 把 content 作为内容页显示并滑回关闭
	 */
	public void close(View content) {
		// The content is swapped only when a different view is passed; passing the current content
		// child just slides it closed.
		if (getChildCount() < 2 || getChildAt(1) != content) {
			if (getChildCount() > 1) {
				removeViewAt(1);
			}
			// addView throws if the view still has a parent, so it is detached from its old parent
			// first.
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mScreenState = SCREEN_STATE_CLOSE;
		slideTo(0);
	}

	private void slideTo(int offset) {
		// The animation runs from the current offset, so reversing mid-slide continues smoothly.
		// It lasts 400 ms.
		mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 400);
		invalidate();
	}

	private void setOffset(int offset) {
		if (getChildCount() > 1) {
			// The content is moved by the difference from the previous offset without a new layout
			// pass; mOffset must be updated after this.
			getChildAt(1).offsetLeftAndRight(offset - mOffset);
		}
		mOffset = offset;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame moves the content to the scroller's x position and asks for another frame
			// until the scroll ends.
			setOffset(mScroller.getCurrX());
			postInvalidate();
		}
	}

	/**
	 * 打开时, 落在露出的内容页上的触摸由本视图处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScreenState == SCREEN_STATE_OPEN && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= mOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScreenState != SCREEN_STATE_OPEN || getChildCount() < 2) {
			return false;
		}
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDownX = x;
			mDownOffset = mOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement under 10 pixels counts as a tap, which closes the menu on release.
			if (Math.abs(x - mDownX) > 10) {
				mDragging = true;
			}
			if (mDragging) {
				// The offset follows the finger but stays between 0 and the open offset.
				setOffset(Math.max(0, Math.min(getOpenOffset(), mDownOffset + x - mDownX)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 点按或拖过一半即关闭, 否则弹回打开
			if (!mDragging || mOffset < getOpenOffset() / 2) {
				close(getChildAt(1));
			} else {
				open();
			}
			break;
		}
		return true;
	}
}
