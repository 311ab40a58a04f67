package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that scrolls its content both ways: dragging moves it, also over children that take
 * touches, and scrolling stops at the content's edges. Its delegate hears when the frame's layout changes.
 */
public class FullScrollView extends FrameLayout {

    public interface IFullScrollViewDelegate {
        void layoutChanged(FullScrollView view);
    }

    private IFullScrollViewDelegate mDelegate;
    private float mLastX;
    private float mLastY;

    public FullScrollView(Context context) {
        super(context);
    }

    public FullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDelegate(IFullScrollViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * The children keep their own size, however large, so that there is something to scroll: a
     * size given in their layout, or else what they ask for.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        child.measure(ownSize(child.getLayoutParams().width), ownSize(child.getLayoutParams().height));
    }

    private static int ownSize(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mDelegate != null) {
            mDelegate.layoutChanged(this);
        }
    }

    /**
     * As a scroll view does, a drag past the touch slop is taken from the children: it scrolls, or
     * reaches the touch listener that wants its moves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.hypot(event.getX() - mLastX, event.getY() - mLastY)
                > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (mLastX - event.getX()), (int) (mLastY - event.getY()));
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth = Math.max(contentWidth, getChildAt(i).getRight());
            contentHeight = Math.max(contentHeight, getChildAt(i).getBottom());
        }
        super.scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())),
                Math.max(0, Math.min(y, contentHeight - getHeight())));
    }
}
