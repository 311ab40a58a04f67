/*
 * Draws a straight line between two points as a 9-pixel translucent black shadow under a 3-pixel
 * white line. A circle of the given radius around the end point is cut out of the drawable area,
 * so both strokes stop at the circle's edge.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

public class GeometryView extends View {
		
		private int mStartX;
		private int mStartY;
		private int mEndX;
		private int mEndY;
		private int mRadius;

		public GeometryView(Context context, int x1, int y1, int x2, int y2, int r1) {
			super(context);
			mStartX = x1;
			mStartY = y1;
			mEndX = x2;
			mEndY = y2;
			mRadius = r1;
			// The minimum size is the largest coordinate on each axis, so both endpoints fall
			// inside the view's bounds.
			this.setMinimumWidth(Math.max(x1, x2));
			this.setMinimumHeight(Math.max(y1, y2));
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// clip circle around end
			Path p = new Path();
			p.addCircle(mEndX, mEndY, mRadius, Path.Direction.CW);
			// The clip has to be set before drawing; DIFFERENCE removes the circle for both lines
			// below.
			canvas.clipPath(p, Region.Op.DIFFERENCE);
			
			
			// shadow    
			Paint pp = new Paint();
			pp.setColor(0x99000000);
			pp.setAntiAlias(true);
	        pp.setStrokeWidth(9);
	        pp.setStrokeCap(Paint.Cap.ROUND);
	        canvas.drawLine(mStartX, mStartY, mEndX, mEndY, pp);
			

			
			// just the line
			Paint ppp = new Paint();
			ppp.setColor(Color.WHITE);
			ppp.setAntiAlias(true);
	        ppp.setStrokeWidth(3);
	        ppp.setStrokeCap(Paint.Cap.ROUND);
	        canvas.drawLine(mStartX, mStartY, mEndX, mEndY, ppp);
			
			Paint pppp = new Paint();
			pppp.setColor(Color.TRANSPARENT);
			
		}
		
	}
