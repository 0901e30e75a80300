/*
 * Opens the _url extra in a WebView under the _title extra. It registers a JsImageListener for
 * page scripts and an ImageWebViewClient as the page client. The back button and back key walk the
 * WebView history before finishing, and onDestroy clears the WebView cache.
 */
package com.xy.profit.allian.ui.kits;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.webkit.ImageWebViewClient;
import com.xy.profit.allian.ui.webkit.JsImageListener;

/**
 * 说明： 加载数据
 */
@SuppressLint("JavascriptInterface")
public class WebLoaderAty extends BaseActivity {

    private String title;
    private String url;
    private WebView webView;


    /**
     * 初始化 webView
     */
    private void initWebView() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(url);
        //注册js接口
        webView.addJavascriptInterface(new JsImageListener(this), "imagelistner");
        webView.setWebViewClient(new ImageWebViewClient(webView, this));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the hardware back key: page history first, then close.
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });
    }

    /**
     * activity 创建
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_webloader);
        //接受传送的参数
        title = getIntent().getStringExtra("_title");
        url = getIntent().getStringExtra("_url");
        //加载 webView
        initWebView();
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Passing true also deletes the disk cache files; any failure is printed rather than
            // thrown, so destruction still completes.
            webView.clearCache(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //WebView监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the start of the history the key falls through to default handling, which finishes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
