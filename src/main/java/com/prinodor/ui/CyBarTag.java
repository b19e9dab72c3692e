/*
 * Layout holding one image tag that slides along a progress bar. setSize uses a negative left
 * margin to place the image one width left of the layout's start. toScroll animates the view's
 * scroll with a Scroller, and computeScroll advances it each frame.
 */
package com.prinodor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.prinodor.R;

public class CyBarTag extends LinearLayout{

	private Scroller mScroller;
	ImageView img;

	public CyBarTag(Context context) {
		super(context);
		init(context);
	}

	public CyBarTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		img=new ImageView(context);
		this.addView(img);
	}

	public void setSize(int w,int h){
			LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(w,h);
			para.setMargins(-w, 0, 0, 0);
			img.setLayoutParams(para);
			img.setBackgroundResource(R.drawable.progressbar_tag);
	}
	public void toScroll(int dis,int time){
		// A new scroll starts only once the previous one has finished; calls made during an
		// animation are dropped.
		if (!mScroller.computeScrollOffset()) {
			mScroller.setFinalX(-dis);
			Log.i("frag", "dis:"+dis);
			// The time argument is replaced: for dis 200 the result is 1400 ms and is kept, while
			// dis 100 gives 700, which is outside 1000–2000, so 2000 is used.
			time=Math.abs(dis) * 7;
			if(time>=1000&&time<=2000){
			}else{
				time=2000;
			}
			// Scrolls from where the tag is to -dis, so the tag ends at the progress position.
			mScroller.startScroll(getScrollX(), 0, -dis - getScrollX(), 0,time);
			invalidate();
		}
	}
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
