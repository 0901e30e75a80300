/*
 * After each page load, injects a script that gives every img element a click handler calling
 * window.imagelistner.openImage with the image's src. For a click to reach Java, an object must be
 * registered on the WebView as a JavaScript interface under that exact name. The constructor turns
 * JavaScript on because the injected script needs it.
 */
package com.xy.profit.allian.ui.webkit;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后给所有图片加上点击事件，点击时调用 window.imagelistner.openImage(src)
 */
public class ImageWebViewClient extends WebViewClient {

    private static final String IMAGE_CLICK_JS = "(function(){"
            + "var objs = document.getElementsByTagName(\"img\");"
            + "for (var i = 0; i < objs.length; i++) {"
            + "objs[i].onclick = function() { window.imagelistner.openImage(this.src); };"
            + "}})()";

    private Activity activity;

    public ImageWebViewClient(WebView webView, Activity activity) {
        this.activity = activity;
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // evaluateJavascript is available from KitKat on; older versions run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(IMAGE_CLICK_JS, null);
        } else {
            view.loadUrl("javascript:" + IMAGE_CLICK_JS);
        }
    }
}
