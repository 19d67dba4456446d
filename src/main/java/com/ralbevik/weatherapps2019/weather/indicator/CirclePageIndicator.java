/*
 * Draws the page dots by reading the attached pager's adapter count and current item, and repaints
 * them on every page selection. Nothing is drawn until setViewPager has been called with a pager
 * that has an adapter. Scroll events are passed through unchanged, and only when a listener has
 * been set.
 */
package com.ralbevik.weatherapps2019.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per address under the pager, the current one filled. The pager's two end copies are
 * not counted. It listens to the pager and passes the events on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float radius = 10;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing before adding means a second call with the same pager still registers this view
        // once, so events are not forwarded twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        // With one address the adapter holds 3 items (the address plus its two copies), giving 1
        // dot; a missing pager or adapter gives 0.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount() - 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell three radii wide, and at least one cell is reserved: radius 10
        // with 4 dots asks for 120 px by 30 px.
        setMeasuredDimension(resolveSize((int) (radius * 3 * Math.max(getDotCount(), 1)), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getDotCount();
        if (count <= 0) {
            return;
        }
        // Pager item 1 is the first address, so the index shifts down by one. Item 0, the copy of
        // the last address, wraps to the last dot: with 4 dots, (0 - 1 + 4) % 4 = 3.
        int current = (viewPager.getCurrentItem() - 1 + count) % count;
        // Centres the row and moves to the middle of the first cell: width 200, radius 10, 4 dots
        // gives (200 - 120) / 2 + 15 = 55.
        float left = (getWidth() - radius * 3 * count) / 2 + radius * 1.5f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(left + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The layout is requested as well as redrawn, so a change in the adapter's count also
        // re-measures the width.
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
