/*
 * Draws a vertical list of adapter strings around a pixel scroll position and turns drags and
 * flings into changes of that position. A GestureDetector moves the position while the finger is
 * down, a Scroller animates flings through computeScroll, and finishScrolling rounds the position
 * to the nearest item and makes it current. setCurrentItem is the one place currentItem changes
 * and notifies change listeners, whether the change comes from the user or from code. An adapter
 * must be set before setCurrentItem is called.
 */
package com.prinodor.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 上下拖动或甩动选择一项, 停下时对准最近的一项. 中间一行为当前项.
 * 滚动开始和结束时通知 OnWheelScrollListener, 当前项变了通知 OnWheelChangedListener.
 */
public class WheelView extends View {
	/**
	 * Rows shown at once; onMeasure sizes the height for this many items.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** 滚动位置, 单位像素: 第 i 项在中间时为 i * itemHeight */
	private int position = 0;
	private int itemHeight;
	private boolean scrolling;
	private Paint textPaint;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(20 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (40 * density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling so the finger takes over at the current
				// position.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which moves the position toward
				// later items.
				setPosition(position + Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated so an upward fling scrolls toward later items; the fling is
				// bounded between 0 and the last item's position.
				scroller.fling(0, position, 0, (int) -velocityY, 0, 0, 0, getMaxPosition());
				invalidate();
				return true;
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// When the new adapter has fewer items the selection is pulled to its last item, which
		// also notifies change listeners.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scroller.forceFinished(true);
		// Snaps the scroll position exactly onto the item so its row sits centered.
		position = index * itemHeight;
		invalidate();
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getMaxPosition() {
		return (adapter.getItemsCount() - 1) * itemHeight;
	}

	private void setPosition(int newPosition) {
		position = Math.max(0, Math.min(newPosition, getMaxPosition()));
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 手指离开且甩动停下后, 对准最近的一项
	 */
	private void finishScrolling() {
		scrolling = false;
		// Rounds to the nearest item: with itemHeight 80, position 130 gives (130 + 40) / 80 = 2
		// and position 110 gives 1.
		setCurrentItem((position + itemHeight / 2) / itemHeight);
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished() && scrolling) {
			finishScrolling();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// setPosition invalidates the view, which draws again and calls computeScroll for the
			// next frame until the fling stops.
			setPosition(scroller.getCurrY());
			if (scroller.isFinished()) {
				finishScrolling();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = adapter == null || adapter.getMaximumLength() < 0 ? 0
				: (int) (textPaint.measureText("0") * (adapter.getMaximumLength() + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int centerY = getHeight() / 2;
		// 中间的当前行上下两条线
		textPaint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, textPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, textPaint);
		// Draws only the rows near the center plus one extra row on each side for partly visible
		// ones, e.g. with itemHeight 80 and position 250, items 0 up to 6.
		int first = Math.max(0, position / itemHeight - VISIBLE_ITEMS / 2 - 1);
		int last = Math.min(adapter.getItemsCount() - 1, position / itemHeight + VISIBLE_ITEMS / 2 + 1);
		// Half of descent plus ascent is negative, so subtracting it puts the text's vertical
		// middle on y.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = first; i <= last; i++) {
			// The item at index position / itemHeight lines up exactly with the center when
			// position is a multiple of itemHeight.
			int y = centerY + i * itemHeight - position;
			textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(i), getWidth() / 2, y - textOffset, textPaint);
		}
	}
}
