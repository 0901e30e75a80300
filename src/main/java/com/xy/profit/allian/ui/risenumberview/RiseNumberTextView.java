/*
 * A TextView that counts up from 0 to a target number over a set duration, shows each frame with
 * two decimals and then optionally notifies a listener. Callers set the number with withNumber,
 * plus the optional duration and end listener, before calling start, because start reads those
 * fields when it is called.
 */
package com.xy.profit.allian.ui.risenumberview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从0增长到目标值的TextView
 */
public class RiseNumberTextView extends TextView {

    private float number;
    private long duration = 1500;
    private OnEndListener onEndListener;
    /**
     * Always two decimals: an animated value of 12.3456 shows as "12.35", and 0 shows as "0.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void withNumber(float number) {
        this.number = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnEnd(OnEndListener listener) {
        this.onEndListener = listener;
    }

    /**
     * 开始数字增长动画，结束时回调OnEndListener
     */
    public void start() {
        // Each call builds a new animator starting from 0, so calling start twice runs two
        // animators writing to the same text.
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a Float, which DecimalFormat accepts as a Number.
                setText(format.format(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the last frame; when no listener is set it is skipped.
                if (onEndListener != null) {
                    onEndListener.onEnd();
                }
            }
        });
        animator.start();
    }

    public interface OnEndListener {
        void onEnd();
    }
}
