/*
 * Passes every text given to setText through TextUtil.replace before the EditText stores it. A
 * null text is passed on as null.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prinodor.utils.TextUtil;

/**
 * 显示表情的输入框: 文字里的表情代码 (如 [emoji_3]) 显示为表情图片, getText() 仍是原代码
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(new TextUtil(getContext()).replace(text == null ? null : text.toString()), type);
	}
}
