/*
 * Three WheelViews for year, month and day hold indexes that map to a date: year index i is
 * START_YEAR + i and month index i is Calendar month i. Changing the year or month wheel rebuilds
 * the day wheel's adapter with that month's length, and getSetCalendar reads all three indexes
 * back into a Calendar. The Builder only stores text and listeners; the views are looked up and
 * wired in onCreate.
 */
package com.prinodor.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinodor.R;

import java.util.Calendar;

/**
 * 选日期的对话框: 年, 月, 日三个滚轮 (布局 time_layout), 从今天开始选. 换年或月时日的个数跟着变.
 * 由 Builder 建立; 布局在 onCreate 里才载入, 所以 create() 之后还可以 requestWindowFeature.
 */
public class DatePickWheelDialog extends Dialog {
	private static final int START_YEAR = 1900;

	private Builder builder;
	private WheelView yearView, monthView, dayView;

	private DatePickWheelDialog(Builder builder) {
		super(builder.context, R.style.dialog_avat);
		this.builder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_layout);
		((TextView) findViewById(R.id.title)).setText(builder.title);
		Calendar today = Calendar.getInstance();
		yearView = (WheelView) findViewById(R.id.year);
		yearView.setAdapter(new NumericAdapter(START_YEAR, today.get(Calendar.YEAR), "年"));
		// Today's year is the last item, since the year wheel runs from 1900 to the current year.
		yearView.setCurrentItem(today.get(Calendar.YEAR) - START_YEAR);
		monthView = (WheelView) findViewById(R.id.month);
		monthView.setAdapter(new NumericAdapter(1, 12, "月"));
		monthView.setCurrentItem(today.get(Calendar.MONTH));
		dayView = (WheelView) findViewById(R.id.day);
		// updateDays has to run before the day is set, because it gives dayView its first adapter
		// and setCurrentItem needs one.
		updateDays();
		dayView.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		// Added after the initial selection, so setting today's year and month above does not
		// trigger a rebuild.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		yearView.addChangingListener(listener);
		monthView.addChangingListener(listener);

		Button sure = (Button) findViewById(R.id.btn_datetime_sure);
		sure.setText(builder.positiveText);
		// The confirm listener is used as given; it does not dismiss the dialog by itself.
		sure.setOnClickListener(builder.positiveListener);
		Button cancel = (Button) findViewById(R.id.btn_datetime_cancel);
		cancel.setText(builder.negativeText);
		cancel.setOnClickListener(builder.negativeListener != null ? builder.negativeListener
				: new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * 日的个数为所选年月的天数
	 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// Day 1 keeps the month from rolling over: on the 31st, setting February would otherwise
		// spill into March. E.g. year 2024 with month index 1 gives 29 days. If the selected day
		// is beyond the new count, setAdapter clamps it, so 31 becomes 30 on switching to April.
		c.set(START_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
		dayView.setAdapter(new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	/**
	 * 所选的日期 (月从 0 起)
	 */
	public Calendar getSetCalendar() {
		Calendar c = Calendar.getInstance();
		// The time of day stays the current time; only year, month and day are set.
		c.set(START_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem(), dayView.getCurrentItem() + 1);
		return c;
	}

	private static class NumericAdapter implements WheelAdapter {
		private int min, max;
		private String label;

		NumericAdapter(int min, int max, String label) {
			this.min = min;
			this.max = max;
			this.label = label;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (min + index) + label;
		}

		@Override
		public int getMaximumLength() {
			// Digits of the largest value plus one for the label, e.g. 2024 with 年 gives 5.
			return String.valueOf(max).length() + 1;
		}
	}

	public static class Builder {
		private Context context;
		private CharSequence title, positiveText, negativeText;
		private View.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public DatePickWheelDialog create() {
			return new DatePickWheelDialog(this);
		}
	}
}
