/*
 * Shows a seven-column grid of 70 emote drawables. Clicking one inserts its bracketed code at the
 * cursor of the EmoticonsEditText set through setEditText, after passing the code through
 * TextUtil.replace. The same name serves as both the drawable resource name and the inserted code.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinodor.utils.TextUtil;

/**
 * 表情面板: 点一个表情, 就在所连输入框的光标处插入它的代码 (显示为表情图片)
 */
public class EmoteInputView extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * The first 60 entries are emoji_0 to emoji_59 and the last 10 are yy_e0 to yy_e9. A grid
	 * position indexes this array directly.
	 */
	private static final String[] EMOTES = new String[70];
	static {
		for (int i = 0; i < 60; i++) {
			EMOTES[i] = "emoji_" + i;
		}
		for (int i = 0; i < 10; i++) {
			EMOTES[60 + i] = "yy_e" + i;
		}
	}
	private EmoticonsEditText mEditText;

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each cell is 40 dp square, converted to pixels with the screen density.
		final int size = (int) (getResources().getDisplayMetrics().density * 40);
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return EMOTES.length;
			}

			@Override
			public Object getItem(int position) {
				return EMOTES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// getIdentifier resolves the name at runtime and returns 0 when no drawable has
				// that name.
				image.setImageResource(getResources().getIdentifier(EMOTES[position], "drawable",
						getContext().getPackageName()));
				return image;
			}
		});
		grid.setOnItemClickListener(this);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * This must be called before any emote is tapped, because onItemClick dereferences mEditText.
	 */
	public void setEditText(EmoticonsEditText editText) {
		mEditText = editText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getSelectionStart returns -1 when there is no cursor, so the code is then inserted at
		// position 0.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		// For example, position 61 inserts the converted form of [yy_e1].
		mEditText.getText().insert(start, new TextUtil(getContext()).replace("[" + EMOTES[position] + "]"));
	}
}
