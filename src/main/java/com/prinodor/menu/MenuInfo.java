/*
 * One popup-menu entry. All four values are set in the constructor and nothing here changes them;
 * MenuAdapter shows the title and image, and BasicActivity compares menuId with MenuUtils ids.
 */
package com.prinodor.menu;

/**
 * 弹出菜单的一项: id (MenuUtils.MENU_*), 标题, 图标
 */
public class MenuInfo {
	private int menuId;
	private String title;
	/**
	 * Drawable resource id, passed to ImageView.setImageResource.
	 */
	private int imgsrc;
	private boolean ishide;

	public MenuInfo(int menuId, String title, int imgsrc, boolean ishide) {
		this.menuId = menuId;
		this.title = title;
		this.imgsrc = imgsrc;
		this.ishide = ishide;
	}

	public int getMenuId() {
		return menuId;
	}

	public String getTitle() {
		return title;
	}

	public int getImgsrc() {
		return imgsrc;
	}
}
