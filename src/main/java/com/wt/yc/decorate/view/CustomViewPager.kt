/*
 * Wraps ViewPager so finger swipes change pages only when isCanScroll is true. Otherwise both
 * touch methods return false, and pages change only through setCurrentItem.
 */
package com.wt.yc.decorate.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attr: AttributeSet) : ViewPager(context, attr) {
    // 是否允许手势滑动翻页
    var isCanScroll = false
    override fun onTouchEvent(arg0: MotionEvent): Boolean {
        return if (isCanScroll) {
            super.onTouchEvent(arg0)
        } else {
            false
        }
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, smoothScroll)
    }

    /**
     * The one-argument form always jumps to the page without animation.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    /**
     * Returning false while locked leaves touches to the child views.
     */
    override fun onInterceptTouchEvent(arg0: MotionEvent): Boolean {
        return if (isCanScroll) {
            super.onInterceptTouchEvent(arg0)
        } else false
    }
}
