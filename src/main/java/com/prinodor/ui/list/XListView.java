/*
 * A plain ListView subclass with only the XML constructor; all list behaviour comes from ListView.
 */
package com.prinodor.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 消息列表. 不加头部和尾部行, 所以行的位置与数据下标一致 (MessageActivity 按位置取数据)
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
