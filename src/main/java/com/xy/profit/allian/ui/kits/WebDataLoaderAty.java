/*
 * Shows a page in a WebView under a title bar, with JavaScript on. It loads an HTML string or a
 * URL taken from the intent extras _title, _html and _url. Page scripts can call goNextPage
 * through the object named android to open MidInviteAty. Both the back button and the hardware
 * back key step back through the WebView history before closing the screen.
 */
package com.xy.profit.allian.ui.kits;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xy.profit.allian.R;

/**
* 说明： 加载数据
*/
@SuppressLint("JavascriptInterface")
public class WebDataLoaderAty extends BaseActivity {

    private String title;
    private String url;
    private String html;
    private WebView webView;


    private void initWebView() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // When both _html and _url are given, the loadUrl below follows and replaces the HTML
        // page.
        if(html!=null){
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        if(url!=null){
            webView.loadUrl(url);
        }
        // Exposes this activity to page scripts as window.android; on API 17 and above only
        // methods annotated with JavascriptInterface can be called.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });
    }

    //供页面js调用
    @JavascriptInterface
    public void goNextPage() {
        Intent intent = new Intent();
        // Targets the activity class by name within this app's own package.
        intent.setClassName(getPackageName(), MidInviteAty.class.getName());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_webloader);
        title = getIntent().getStringExtra("_title");
        html = getIntent().getStringExtra("_html");
        url=getIntent().getStringExtra("_url");
        initWebView();
    }

    //WebView监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the start of the history the key falls through to default handling, which closes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
