/*
 * Draws one picker row: a frame that paints a bold grey label on the left and, optionally, a large
 * right-aligned score, and holds an optional icon image placed near the right edge. Setters store
 * the value and invalidate so onDraw repaints; the icon setter also swaps the child view.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PickerItem
extends FrameLayout {
	
	private Context mContext;
	
	private float mDensity = 1.0f;
	
	private String mText = "";
	private int mScore = 0;
	private int mIconId;
	
	private boolean mShowScore;
	
	private ImageView mIcon;
	
	/**
	 * Construct a new instance.
	 * @param context Calling activity context.
	 */
	public PickerItem(Context context) {
		
		super(context);
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().density;
		this.setBackgroundColor(0x00FFFFFF);
		
	}
	
	/**
	 * Construct a new instance.
	 * @param context Calling activity context.
	 */
	public PickerItem(Context context, String text, int score, int iconid, boolean showscore) {
		this(context);
		this.setText(text);
		this.setScore(score);
		this.setIconResource(iconid);
		this.setShowScore(showscore);
	}
	
	public void setText(String theValue) { mText = theValue; invalidate(); }
	public void setShowScore(boolean theValue) { mShowScore = theValue; invalidate(); }
	/**
	 * A resource id of 0 leaves no icon; any previous icon view is removed first, so at most one
	 * is attached.
	 */
	public void setIconResource(int resId) {
		mIconId = resId;
		if(mIcon != null) this.removeView(mIcon);
		mIcon = null;
		if(resId != 0) {
			mIcon = new ImageView(mContext);
			mIcon.setImageResource(resId);
			mIcon.setAdjustViewBounds(true);
			this.addView(mIcon);
		}
		invalidate();
	}
	public int getIconResource() { return mIconId; }
	public String getText() { return mText; }
	public int getScore() { return mScore; }
	public void setScore(int score) { mScore = score; invalidate(); }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float h = this.getHeight();
		float w = this.getWidth();
		
		float gap = 38.0f/3.0f * mDensity;
		
		if(mText != null && mText.length() > 0) {
			
			String text = mText;
			float textsize = 22.0f * mDensity;
			boolean textautoresize = true;
			// The label's width reserves room on the right: 50 dp for an icon, otherwise about
			// 66.7 dp when a score is shown, otherwise just the left gap.
			float maxwidth = (w - gap*1.0f);
			
			if(mIcon != null) {
				maxwidth = w - 50.0f * mDensity;
			} else if(mShowScore) {
				maxwidth = w - 200.0f/3.0f * mDensity;
			}
			
			if(maxwidth > 0) {
				
				float x = gap;
				float sx = 1;
				
				Paint pp = new Paint();
				pp.setAntiAlias(true);
				pp.setColor(0xFF666666);
				pp.setTextSize(textsize);
				pp.setTypeface(Typeface.DEFAULT_BOLD);
				float textwidth = 0;
				
				// shrink the text to fit the available width
				if(textautoresize) {
					textwidth = pp.measureText(text);
					if(textwidth > maxwidth) {
						// Text too wide is scaled down proportionally: at density 1, width 200 and
						// an icon, maxwidth is 150, so a label measuring 300 gets sx 0.5 and size
						// 11.
						sx = maxwidth / (textwidth);
						textsize *= sx;
						pp.setTextSize(textsize);
					}
				}
				
				// The baseline centers the text vertically, less a 4 dp lift scaled by the shrink
				// factor.
				float y = h/2.0f + textsize/2.0f - 6.0f * sx/1.5f * mDensity;
				
				canvas.drawText(text, x, y, pp);
				
			}
			
		}
		
		if(mShowScore) {
			
			float textsize = 112.0f/3.0f * mDensity;
			float y = h/2.0f + textsize/2.0f - 16.0f/3.0f * mDensity;
			
			// player score
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0xFF333333);
			p.setTextSize(textsize);
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setTextAlign(Paint.Align.RIGHT);
			float x = w-gap;
			String text = "" + mScore;
			canvas.drawText(text, x, y, p);
			
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The icon is placed on every pass, since the frame layout above has just placed it at
		// the top left.
		if(mIcon != null) {
			float pad = 32.0f/3.0f * mDensity;
			float gap2 = 2.0f*mDensity;
			float w = this.getWidth();
			float h = this.getHeight();
			float s = h - pad; // size
			// The icon has width s, runs from pad down to s, and ends 2 dp from the right edge;
			// e.g. density 1, width 300, height 60 gives left 248, top 10, right 298, bottom 49.
			mIcon.layout((int)(w - s - gap2), (int)(pad), (int)(w - s + s - gap2), (int)(s));
		}
		
	}
	
}
