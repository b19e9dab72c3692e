/*
 * Supplies the fixed side-menu entries, each with an id constant, label, drawable and a false
 * flag.
 */
package com.prinodor.menu;

import com.prinodor.R;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
	
	public static final int MENU_PERSONAL = 0;
	public static final int MENU_MAIN = 1;
	public static final int MENU_FRIEND = 2;
	public static final int MENU_MESSAGE = 3;
	public static final int MENU_SETTING = 4;

	/**
	 * Each call builds a new list whose order differs from the ids: MENU_MAIN (1) comes first and
	 * MENU_PERSONAL (0) third, so a list position is not an id.
	 */
	public static List<MenuInfo> initMenu() {
		List<MenuInfo> menus = new ArrayList<MenuInfo>();
		menus.add(new MenuInfo(MENU_MAIN, "主        页 ", R.drawable.y2_menu1, false));
		menus.add(new MenuInfo(MENU_FRIEND, "好        友 ", R.drawable.y2_menu2, false));
		menus.add(new MenuInfo(MENU_PERSONAL, "个人主页", R.drawable.y2_menu3, false));
		menus.add(new MenuInfo(MENU_MESSAGE, "消        息 ", R.drawable.y2_menu4, false));
		menus.add(new MenuInfo(MENU_SETTING, "设        置", R.drawable.y2_menu7, false));
		return menus;
	}
	
}
