/*
 * Adapter for the popup menu grid. Each MenuInfo becomes a menu_item view with its icon and title,
 * reusing views that the GridView passes back.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.R;
import com.prinodor.menu.MenuInfo;

import java.util.List;

/**
 * 弹出菜单的格子: 每项一个图标和标题
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MenuInfo> list;

	public MenuAdapter(Context context, List<MenuInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's menu id rather than the position, so the id handed to item-click
		// listeners is the menu id.
		return list.get(position).getMenuId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused views are rebound below on every call, so an old icon or title never stays.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item, null);
		}
		MenuInfo info = list.get(position);
		((ImageView) convertView.findViewById(R.id.item_image)).setImageResource(info.getImgsrc());
		((TextView) convertView.findViewById(R.id.item_text)).setText(info.getTitle());
		return convertView;
	}
}
