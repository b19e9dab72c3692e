package com.prinodor.wheelview;

/**
 * Wheel changed listener interface. <br>
 * The onChanged() method is called when wheel changes: after stop of scrolling
 * or after some item was selected
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changes
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
