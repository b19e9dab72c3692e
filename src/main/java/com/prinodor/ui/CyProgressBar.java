/*
 * Frame layout that stacks a horizontal ProgressBar under a vertically centred CyBarTag that
 * follows the progress. onMeasure records the size it is given and sizes the tag to the tag width
 * by the full height. setProgress then sets the bar and turns the percentage into a pixel offset
 * for the tag's scroll. Before the first measure, width is 0, so the tag does not move.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.prinodor.R;

public class CyProgressBar extends FrameLayout{

	private Context mContext;
	ProgressBar bar;
	CyBarTag img;
	int width,height;
	private int defaultTagWidth=50;
	public CyProgressBar(Context context) {
		super(context);
		init(context);
	}

	public CyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public CyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext=context;
		// 获取到进度条
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progressbar_progress));
		this.addView(bar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 初始化Tag
		img=new CyBarTag(context);
		FrameLayout.LayoutParams para= new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		para.gravity=Gravity.CENTER_VERTICAL;
		this.addView(img, para);
	}
	public void setProgress(int pro){
		bar.setProgress(pro);
		//计算偏移距离
		int dis=(int)(width*(pro/100.0));
		img.toScroll(dis, 0);
	}
	
	public void setTagWidthByDP(int w){
		// Stored in pixels; the tag takes the new width only at the next onMeasure.
		this.defaultTagWidth=dip2px(mContext, w);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wms=MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getMode(widthMeasureSpec));
		int hms=MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
				MeasureSpec.getMode(heightMeasureSpec));
		// The size this measure pass gives, not the last laid-out one.
		width = MeasureSpec.getSize(wms);
		height = MeasureSpec.getSize(hms);
		img.setSize(defaultTagWidth,height);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 50 dp at density 1.5 gives (int) 75.5 = 75.
		return (int) (dpValue * scale + 0.5f);

	}
}
