/*
 * Draws a page-indicator bar for a ViewPager. setViewPager registers this view as the pager's
 * page-change listener, and the scroll callbacks store the current page and fractional offset that
 * onDraw turns into the bar's left edge. Every callback is passed on to the one listener set
 * through setOnPageChangeListener, so code that cares about page changes listens here rather than
 * on the pager. The bar colour comes from the selectedColor attribute, with a resource default.
 */
package com.draletor.wrotatr.adapter.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.draletor.wrotatr.R;

/**
 * Draws a line, one page's share of the width wide, under the current page of a ViewPager,
 * following the pager as it scrolls.
 *
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Fraction, from 0 up to 1, of the way from mCurrentPage toward the next page.
     */
    private float mPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator,
                R.attr.UnderlinePageIndicatorStyle, 0);
        mPaint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor,
                getResources().getColor(R.color.default_underline_indicator_selected_color)));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No pager, no adapter, or zero pages draws nothing, which also avoids dividing by zero
        // below.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Example: width 400 with no padding and 4 pages gives pageWidth 100; on page 1 with
        // offset 0.5, the bar spans 150 to 250.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires setViewPager first, since the pager is used directly.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is scrolling, onPageScrolled keeps moving the bar, so a selection only
        // jumps it when no scroll is running.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

}
