/*
 * A ViewPager that pages up and down. Every page transform is wrapped so pages move vertically
 * instead of sideways. Touch coordinates are swapped between the axes before the ViewPager's
 * horizontal logic sees them, so vertical swipes turn pages.
 */
package com.xy.profit.allian.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直翻页的 ViewPager：页面变换交换 x/y，触摸事件交换坐标
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the vertical transform even when no caller sets a transformer of its own.
        setPageTransformer(true, null);
        // Turns off the horizontal edge glow, which would not fit vertical paging.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 外部设置的变换叠加在竖直变换之后
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages more than one page away from the current one are hidden.
                if (position < -1 || position > 1) {
                    view.setAlpha(0);
                } else {
                    view.setAlpha(1);
                    // 抵消默认的横向滑动，改为纵向
                    view.setTranslationX(view.getWidth() * -position);
                    view.setTranslationY(position * view.getHeight());
                }
                // A caller's transformer runs after the vertical one, so it can build on the
                // already moved page.
                if (transformer != null) {
                    transformer.transformPage(view, position);
                }
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Each coordinate is scaled to the other axis. For a 1080x1920 view, a touch at (0,
            // 480) becomes (270, 0), so vertical movement reads as horizontal movement.
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, because the same event may
        // still go on to the child views.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
