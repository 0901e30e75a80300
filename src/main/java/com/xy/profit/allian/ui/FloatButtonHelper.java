/*
 * Adds a 60 dp square image button to the bottom-right corner of an Activity's content frame. A
 * click runs a listener or starts a given Intent.
 */
package com.xy.profit.allian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 在页面右下角显示一个悬浮按钮
 */
public class FloatButtonHelper {

    /**
     * 显示悬浮按钮，点击时执行listener
     */
    public static void showWithListener(Activity activity, int imageResId, View.OnClickListener listener) {
        // The content frame behind setContentView is a FrameLayout, so gravity and margins place
        // the button over the page.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        ImageButton button = new ImageButton(activity);
        button.setImageResource(imageResId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Converts dp to pixels; at a density of 3.0 the button is 180 px square, with margins of
        // 48 px right and 240 px bottom.
        int size = (int) (60 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM);
        params.rightMargin = (int) (16 * density);
        params.bottomMargin = (int) (80 * density);//避开底部的标签栏
        // Every call adds another button; nothing removes an earlier one.
        content.addView(button, params);
    }

    /**
     * 显示悬浮按钮，点击时打开intent
     */
    public static void showWithIntent(final Activity activity, int imageResId, final Intent intent) {
        // Wraps the intent in a listener, so the Intent is started on each click.
        showWithListener(activity, imageResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(intent);
            }
        });
    }
}
