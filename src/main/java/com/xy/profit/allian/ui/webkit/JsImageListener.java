/*
 * Java side of the page's image click: the annotation exposes openImage to JavaScript, and it
 * opens WebLoaderAty with the clicked image URL and a fixed title.
 */
package com.xy.profit.allian.ui.webkit;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.xy.profit.allian.ui.kits.WebLoaderAty;

/**
 * 供页面 js 调用：点击图片后打开该图片
 */
public class JsImageListener {

    private Activity activity;

    public JsImageListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * From API 17 on, JavaScript can call only methods that carry this annotation.
     */
    @JavascriptInterface
    public void openImage(String url) {
        Intent intent = new Intent(activity, WebLoaderAty.class);
        intent.putExtra("_title", "查看图片");
        intent.putExtra("_url", url);
        activity.startActivity(intent);
    }
}
