/*
 * A touch area that drags the child view sliderIcon horizontally with the finger and snaps it back
 * on release. When the drag covers at least the threshold, it sends MSG_UNLOCK (left) or MSG_READ
 * (right) to the Handler supplied by setMainHandler.
 */
package com.xy.profit.allian.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.LockScreenActivity;

/**
 * 锁屏滑块：向左滑到“解锁”一侧解锁，向右滑到“阅读”一侧阅读广告
 */
public class SliderRelativeLayout extends RelativeLayout {

    private Handler mainHandler;
    private float downX;
    /**
     * 80 dp in pixels; at a density of 2.0 this is 160 px.
     */
    private int threshold;

    public SliderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Must be called before a gesture ends; without a handler the slider still moves but no
     * message is sent.
     */
    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View slider = findViewById(R.id.sliderIcon);
        // Computed before the switch, so on ACTION_DOWN it uses the old downX; that value is not
        // used there, because DOWN only stores the new start point.
        float dx = event.getX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true on DOWN is needed to receive the MOVE and UP events of the same
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (slider != null) {
                    slider.setTranslationX(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slider != null) {
                    slider.setTranslationX(0);
                }
                // Only a real lift triggers an action; a cancelled gesture just resets the slider.
                if (event.getAction() == MotionEvent.ACTION_UP && mainHandler != null) {
                    // With a 160 px threshold, ending 170 px left of the start (dx = -170)
                    // unlocks, ending 170 px right reads, and anything in between does nothing.
                    if (dx <= -threshold) {
                        mainHandler.sendEmptyMessage(LockScreenActivity.MSG_UNLOCK);
                    } else if (dx >= threshold) {
                        mainHandler.sendEmptyMessage(LockScreenActivity.MSG_READ);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
