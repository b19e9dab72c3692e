package com.prinodor.wheelview;

/**
 * Wheel scrolling listener interface. <br>
 * The onScrollingStarted() method is called when user touches wheel or wheel
 * is in scrolling. The onScrollingFinished() method is called when wheel
 * scrolling has just finished.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose scrolling is started
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose scrolling is ended
	 */
	void onScrollingFinished(WheelView wheel);
}
