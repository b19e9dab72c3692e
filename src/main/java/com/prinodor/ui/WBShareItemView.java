/*
 * A LinearLayout with only the XML inflation constructor, adding no behaviour of its own.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 微博分享项的视图 (MainHomeAdapterTab 只声明了这个类型的字段, 没有创建它)
 */
public class WBShareItemView extends LinearLayout {

	public WBShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
