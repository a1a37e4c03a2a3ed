/*
 * ViewPager that ignores touch while paging is disabled. Both the intercept and touch handlers
 * return false without calling the parent, so swipes neither start nor continue. Code can still
 * move pages with setCurrentItem. Paging starts enabled.
 */
package com.rp.audioearbudtest.equalizer.kk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipes can be switched off with setPagingEnabled(false).
 */
public class CustomViewPager extends ViewPager {
    private boolean enabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit keeps super from seeing the event at all while paging is disabled, so
        // a drag already under way gets no further moves.
        return this.enabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.enabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
