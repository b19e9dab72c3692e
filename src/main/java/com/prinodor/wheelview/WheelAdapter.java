package com.prinodor.wheelview;

/**
 * Wheel adapter interface. The adapter provides data to be shown on wheel
 */
public interface WheelAdapter {

	/**
	 * Gets data count
	 * 
	 * @return the count of data items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width. If -1
	 * is returned there will be used the default wheel width.
	 * 
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
