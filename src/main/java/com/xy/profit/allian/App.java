package com.xy.profit.allian;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.b.a.a.k;
import com.b.a.m;
import com.b.a.n;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.apache.a.b.j;
import org.apache.a.c.c.d;
import org.apache.a.c.c.i;
import org.apache.a.f.c.a.g;
import org.apache.a.i.b_2;
import org.apache.a.i.c_2;
import org.apache.a.i.e;
import org.apache.a.v;

public class App extends MultiDexApplication {
    private ArrayList<Activity> activities=new ArrayList<>();
    /**
     * The field initializer builds an App outside the Android lifecycle. Until onCreate replaces
     * it, getInstance returns that object, which has no base context attached.
     */
    private static App instance=new App();
    private static String TAG = App.class.getSimpleName();
    private j httpClient;
    private n requestQueue;
    public boolean initialized = true;
    public boolean busy = false;

    public static App getInstance() {
        if (instance==null){
            instance = new App();
        }
        return instance;
    }

    /**
     * This runs for every App constructed, so the static initializer and the system's own
     * construction each register the WeChat platform config.
     */
    public App() {
        //平台配置信息
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    private j createHttpClient() {
        b_2 params = new b_2();
        e.a(params, v.c);
        e.a(params, "ISO-8859-1");
        e.a(params, true);
        c_2.c(params, 20000);
        c_2.a(params, 20000);
        c_2.b(params, 8192);

        i schemeRegistry = new i();
        // Only http on port 80 and https on port 443 are registered.
        schemeRegistry.a(new org.apache.a.c.c.e("http", d.a(), 80));
        schemeRegistry.a(new org.apache.a.c.c.e("https", org.apache.a.c.d.e.a(), 443));

        g cm = new g(params, schemeRegistry);

        return new org.apache.a.f.b.i(cm, params);
    }

    private void closeConnections() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().b();
        }
    }


    // 向请求队列中加入请求
    public void addRequest(m request) {
        request.a(TAG);
        getRequestQueue().a(request);
    }


    /****
     * 支持 65535 以上方法解决方案
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must come after super.attachBaseContext
        // and before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    public j getHttpClient() {
        return httpClient;
    }

    public n getRequestQueue() {
        // The queue is created on first use from the application context, so it does not hold on
        // to an Activity.
        if (requestQueue == null) {
            requestQueue = k.a(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns the real application from here on, including
        // during the SDK setup below.
        instance=this;
        httpClient = createHttpClient();
        UMShareAPI.get(this);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        cn.smssdk.SMSSDK.initSDK(this, "YOUR_SMSSDK_APPKEY", "YOUR_SMSSDK_APPSECRET");

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // httpClient is not rebuilt afterwards, so getHttpClient keeps returning the same object.
        closeConnections();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        closeConnections();
    }

}
