/*
 * Turns emoticon codes in text into inline images by matching a pattern and looking up a drawable
 * of the same name by reflection on R.drawable, and separately reads a whole stream as UTF-8 text.
 */
package com.prinodor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.prinodor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字工具: 读文本文件, 把表情代码显示为表情图片.
 * 表情代码是方括号中的图片名: [emoji_0]..[emoji_59], [yy_e0]..[yy_e9]
 */
public class TextUtil {
	/**
	 * Group 1 is the name inside the brackets, used as the R.drawable field name.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[(emoji_\\d+|yy_e\\d+)\\]");
	private final Context mContext;

	public TextUtil(Context context) {
		mContext = context;
	}

	/**
	 * 读出整个流 (UTF-8) 并关闭它
	 */
	public String readTextFile(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		inputStream.close();
		return out.toString("UTF-8");
	}

	/**
	 * 表情代码换成表情图片, 原文字保留在图片下 (复制时仍是代码); null 得到空文字
	 */
	public CharSequence replace(String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = EMOTICON.matcher(text);
		while (matcher.find()) {
			Drawable drawable;
			try {
				// E.g. "[emoji_3]" looks up field emoji_3; a code that matches the pattern but
				// names no drawable field throws here and is left as plain text.
				int resId = R.drawable.class.getField(matcher.group(1)).getInt(null);
				drawable = mContext.getResources().getDrawable(resId);
			} catch (Exception e) {
				continue;
			}
			// 20 dp in pixels, e.g. 40 px at density 2, so emoticons keep their size across
			// screens.
			int size = (int) (mContext.getResources().getDisplayMetrics().density * 20);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
