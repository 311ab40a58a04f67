/*
 * Draws one string as outlined text: a black, round-joined stroke pass is painted first, then a
 * white fill pass is drawn over it at the same origin, so the black shows only as a rim around the
 * glyphs.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class DistanceTextView extends View {
		
		private float mTextSize;
		private float mStrokeSize;
		private String mString = "";
		
		public DistanceTextView(Context context, String string, float size, float stroke) {
			super(context);
			mString = string;
			mTextSize = size;
			mStrokeSize = stroke;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// shadow
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.BLACK);
			p.setTextSize(mTextSize);
			p.setTypeface(Typeface.DEFAULT);
			p.setStrokeWidth(mStrokeSize);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			// The x offset of half the stroke and a baseline of text size plus half the stroke
			// keep the outline inside the top-left corner; the fill pass must use the same origin
			// to line up.
			canvas.drawText(mString, mStrokeSize/2.0f, mTextSize + mStrokeSize/2.0f, p);
			
			// text
			Paint pp = new Paint();
			pp.setAntiAlias(true);
			pp.setColor(Color.WHITE);
			pp.setTextSize(mTextSize);
			pp.setTypeface(Typeface.DEFAULT);
			canvas.drawText(mString, mStrokeSize/2.0f, mTextSize + mStrokeSize/2.0f, pp);
		}
		
	}
