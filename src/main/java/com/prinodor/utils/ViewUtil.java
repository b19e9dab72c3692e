/*
 * Integer ids 0 to 5 for six screens: home, friends, user, message, search, setting.
 */
package com.prinodor.utils;

public class ViewUtil {
	public static final int HOME = 0;
	public static final int FRIENDS = 1;
	public static final int USER = 2;
	public static final int MESSAGE = 3;
	public static final int SEARCH = 4;
	public static final int SETTING = 5;

}
