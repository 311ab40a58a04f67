/*
 * A vertical picker: a ScrollView whose single content frame holds a highlight view and a frame of
 * equal-height rows, with padding so any row can be scrolled to the vertical center. Touches go
 * through a GestureDetector that calls back into this class: drags scroll directly, and the
 * release after a drag posts a delayed snap to the row under the center, which a fling, tap or new
 * touch cancels. Flings and taps pick a target row and call scrollToItem, which centers it and
 * tells the listener when the selection changes. __layout repositions rows and re-centers the
 * current one on each layout pass and after items are added or removed.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.util.ArrayList;

public class PickerComponent
extends ScrollView
implements GestureDetector.OnGestureListener {

	private float mDensity;
	
	private GestureDetector mGestureScanner;
	
	/**
	 * True after a drag; makes the release schedule a snap and lets fling, tap and down cancel
	 * that pending snap.
	 */
	private boolean mLastActionWasScroll = false;
	
	private FrameLayout mContentView;
	private Scroller mScroller;
	
	private View mHighlightView;
	
	private FrameLayout mItemsView;
	
	private View mCurrentItem;
	private View mHighlightedItem;
	
	private PickerComponentListener mListener;
	
	/**
	 * Rows in display order; indexes here are what the listener and selection methods use,
	 * regardless of child order in mItemsView.
	 */
	private ArrayList<View> mItems;
	
	private int mRowHeight;
	
	public PickerComponent(Context context) {
		
		super(context);
		
		mHighlightView = null;
		mCurrentItem = null;
		mHighlightedItem = null;
		mListener = null;
		mItems = new ArrayList<View>();
		
		// Setup properties
		mDensity = context.getResources().getDisplayMetrics().density;
		// Rows are actually laid out at mRowHeight / 1.5 * density pixels, e.g. 133 px at density
		// 2.
		mRowHeight = (int) (50.0f * mDensity);
		
		// Initialize the ScrollView stuff
		this.setBackgroundColor(Color.WHITE);
		this.setFadingEdgeLength(0);
		this.setVerticalScrollBarEnabled(false);
		
		// Create the Content frame view
		mContentView = new FrameLayout(context);
		// ScrollView takes one child, so both frames live in mContentView; the highlight is added
		// first so it sits behind the rows until brought to front.
		this.addView(mContentView);
		
		// Create the Highlight view
		mHighlightView = new View(context);
		mHighlightView.setBackgroundColor(0xFF0051CB);
		mContentView.addView(mHighlightView);
		
		// Create the Items Frame view
		mItemsView = new FrameLayout(context);
		mContentView.addView(mItemsView);
		
		// Create a touch handler
		mGestureScanner = new GestureDetector(this);
		
		// Create the scroller
		mScroller = new Scroller(context);
		
	}
	
	public PickerComponentListener getListener() {
		return mListener;
	}
	public void setListener(PickerComponentListener theValue) {
		mListener = theValue;
	}
	
	public int getRowHeight() {
		return mRowHeight;
	}
	public void setRowHeight(int theValue) {
		mRowHeight = theValue;
	}
	
	public void removeAllItems() {
		mItemsView.removeAllViewsInLayout();
		mItems.clear();
		__layout();
		// Clears the selection without notifying the listener.
		mCurrentItem = null;
	}
	
	private void scrollToNearbyItem() {
		int y = getScrollY() + getHeight()/2;
		View itemnear = this.getItemAtY(y);
		if(itemnear != null) this.scrollToItem(itemnear);
	}
	
	/**
	 * Posted 100 ms after a drag's release so the picker settles on the row under the center.
	 */
	private Runnable autoScrollToItem = new Runnable() {
		public void run() {
			scrollToNearbyItem();
			mLastActionWasScroll = false;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		// This only fires on ACTION_UP after a drag. It is posted before the
		// detector runs, so an onFling raised by this same event can cancel it.
		if(mLastActionWasScroll && me.getAction() == MotionEvent.ACTION_UP) {
			// reselect item when not flinging/scrolling
			postDelayed(autoScrollToItem, 100);
		}
		
		return mGestureScanner.onTouchEvent(me);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// we want to scroll to fling in the right way
		if(mLastActionWasScroll) {
			removeCallbacks(autoScrollToItem);
		}
		
		// Velocities are negated because the scroll offset moves opposite to the finger; the
		// scroller only predicts the stop position, and the motion itself is the smooth scroll in
		// scrollToItem.
		mScroller.fling(this.getScrollX(), this.getScrollY(), (int)(velocityX*-1.0f), (int)(velocityY*-1.0f), 0, this.mContentView.getWidth(), 0, this.mContentView.getHeight());
		int finaly = mScroller.getFinalY();
		int y = finaly + this.getHeight()/2;
		
		View item = this.getItemAtY(y);
		// snap to the item where the fling ends
		if(item != null) {
			scrollToItem(item);
		} else  {
			// check if it's just out of bounds
			
			int itemheight = this.getHeight();
			int itemcount = this.getItemCount();
			// A stop outside every row snaps to the first row when above them, or the last when
			// below.
			if(itemcount > 0) {
				int rowheight = (int)(mRowHeight/1.5f*mDensity);
				int firsty = itemheight/2 - rowheight/2;
				if(y < firsty) scrollToItem(getItemAtIndex(0));
				else if(y > firsty + rowheight * itemcount) scrollToItem(getItemAtIndex(itemcount-1));
			}
			
		}
		
		mLastActionWasScroll = false;
		
		return false;
	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		
		if(mLastActionWasScroll) {
			removeCallbacks(autoScrollToItem);
		}
		
		int y = ((int)e.getY()) + this.getScrollY();
		
		View item = getItemAtY(y);
		if(item != null) {
			// Shows the highlight at full alpha, puts the row above it, then fades it over 300 ms
			// while the row scrolls; setting mHighlightedItem between calls keeps the second call
			// from moving the highlight.
			this.highlightItem(item, true);
			mHighlightedItem = item;
			item.bringToFront();
			item.setBackgroundColor(Color.TRANSPARENT);
			scrollToItem(item);
			this.highlightItem(item, false);
			mHighlightedItem = null;
		}
		
		mLastActionWasScroll = false;
		
		return false;
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		this.scrollBy((int)distanceX, (int)distanceY);
		mLastActionWasScroll = true;
		return true;
	}
	
	public void onLongPress(MotionEvent e) { }
	public void onShowPress(MotionEvent e) { }
	public boolean onDown(MotionEvent e) {
		if(mLastActionWasScroll) {
			removeCallbacks(autoScrollToItem);
		}
		mLastActionWasScroll = false;
		// Returning true claims the gesture, so the detector keeps receiving its moves and
		// release.
		return true;
	}
	
	private void highlightItem(View view, boolean on) {
		
		if(mHighlightedItem != view) {
			mHighlightView.bringToFront();
			mHighlightView.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		}
		
		if(!on) {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(300);
			// Fill-after keeps the final alpha, so the highlight stays invisible once faded.
			animation.setFillAfter(true);
			mHighlightView.startAnimation(animation);
		} else {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(0);
			animation.setFillAfter(true);
			mHighlightView.startAnimation(animation);
		}
		
	}
	
	private View getItemAtY(int y) {
		int itemheight = this.getHeight();
		int itemcount = this.getItemCount();
		if(itemcount > 0) {
			int rowheight = (int)(mRowHeight/1.5f*mDensity);
			int firsty = itemheight/2 - rowheight/2;
			// Rows span firsty to firsty + rowheight * count; e.g. height 800 at density 2 gives
			// rowheight 133 and firsty 334, so y 500 maps to (500-334)/133 = index 1. A y exactly
			// on firsty returns null.
			if(y > firsty && y < firsty + rowheight * itemcount) {
				int idx = (y-firsty)/rowheight;
				return getItemAtIndex(idx);
			}
		}
		return null;
	}
	
	public void scrollToItem(int index) {
		scrollToItem(getItemAtIndex(index));
	}
	public void scrollToItem(View view, boolean animate) {
		int itemheight = this.getHeight();
		int rowheight = (int)(mRowHeight/1.5f*mDensity);
		int firsty = itemheight/2 - rowheight/2;
		// Scrolling to the row top minus firsty places that top at firsty, centering the row.
		if(animate) smoothScrollTo(0, view.getTop() - firsty);
		else scrollTo(0, view.getTop() - firsty);
		// The listener fires only when the current item changes, not on repeated scrolls to the
		// same row.
		if(mCurrentItem != view) {
			mCurrentItem = view;
			__onItemChange();
		}
	}
	public void scrollToItem(View view) {
		scrollToItem(view, true);
	}
	public void selectItem(int index, boolean animate) {
		View view = getItemAtIndex(index);
		scrollToItem(view, animate);
	}
	public void selectItem(int index) {
		View view = getItemAtIndex(index);
		scrollToItem(view, false);
	}
	
	private void __onItemChange() {
		int idx = indexOfItem(mCurrentItem);
		if(mListener != null) mListener.onItemSelected(this, idx);
	}
	
	public View getItemAtIndex(int index) {
		return mItems.get(index);
	}
	public int indexOfItem(View view) {
		return mItems.indexOf(view);
	}
	public int getItemCount() {
		return mItems.size();
	}
	
	public void addItem(View view) {
		mItemsView.addView(view);
		mItems.add(view);
		__layout();
		// The first added item becomes current without a listener call.
		if(mCurrentItem == null) {
			mCurrentItem = view;
		}
	}
	
	public void removeItem(View view) {
		int index = this.indexOfItem(view);
		this.removeItemAtIndex(index);
	}
	public void removeItemAtIndex(int index) {
		View view = getItemAtIndex(index);
		mItemsView.removeViewInLayout(view);
		mItems.remove(index);
		this.__layout();
		// Selection moves to the row that took the removed index, or to the new last row; e.g.
		// removing index 4 of 5 selects index 3.
		if(mCurrentItem == view) {
			if(this.getItemCount() == 0) mCurrentItem = null;
			else if(this.getItemCount() == index) this.scrollToItem(mItems.get(this.getItemCount() - 1));
			else this.scrollToItem(mItems.get(index));
		}
	}
	public int getSelectedItemIndex() {
		return mCurrentItem == null ? -1 : indexOfItem(mCurrentItem);
	}
	public View getSelectedItem() {
		return mCurrentItem;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		__layout();
	}
	private void __layout() {
		
		int h = this.getHeight();
		int w = this.getWidth();
		int rowheight = (int)(mRowHeight/1.5f*mDensity);
		int firsty = h/2 - rowheight/2;
		
		// layout content view
		int innerwidth = w;
		// Padding of firsty above and below lets the first and last rows reach the center; e.g. 5
		// rows of 133 with firsty 334 give 1333.
		int innerheight = rowheight * this.getItemCount() + firsty * 2;
		mContentView.layout(0, 0, innerwidth, innerheight);
		mItemsView.layout(0, 0, innerwidth, innerheight);
		
		// layout items
		int s = this.getItemCount();
		for(int i=0;i<s;i++) {
			View item = this.getItemAtIndex(i);
			item.layout(0, rowheight*i+firsty, w, rowheight*(i)+rowheight+firsty);
		}
		
		// Re-centers the current row without animation after sizes change.
		if(mCurrentItem != null) scrollToItem(mCurrentItem, false);
		
	}
	
}
