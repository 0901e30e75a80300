/*
 * Application object that sets up shared networking and third-party SDKs when the process starts,
 * and exposes itself through a process-wide singleton. onCreate stores itself as the instance,
 * builds a pooled Apache HTTP client, initializes the share, analytics, SMS and X5 web SDKs, and
 * starts the lock screen service. A Volley request queue is created lazily on first use, and
 * addRequest tags every request it queues. The HTTP client is rebuilt on low memory, and its
 * connections are shut down on terminate.
 */
package com.xy.profit.allian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tencent.smtt.sdk.QbSdk;
import com.xy.profit.allian.lockscreen.LockScreenService;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class App extends MultiDexApplication {
    private ArrayList<Activity> activities=new ArrayList<>();
    /**
     * Starts as an App built during class initialization; onCreate overwrites it with the instance
     * the framework creates, so getInstance returns the framework's application only once onCreate
     * has run.
     */
    private static App instance=new App();
    private static String TAG = App.class.getSimpleName();
    /**
     * Null until onCreate runs; onLowMemory replaces it with a new client, so callers should fetch
     * it through getHttpClient rather than keep an old reference.
     */
    private HttpClient httpClient;
    private RequestQueue requestQueue;
    public boolean initialized = true;
    public boolean busy = false;

    public static App getInstance() {
        if (instance==null){
            instance = new App();
        }
        return instance;
    }

    /**
     * Runs for every App that is constructed, including the one built for the static field, so the
     * share platform's id and secret are registered before onCreate.
     */
    public App() {
        //平台配置信息
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * Builds an HTTP/1.1 client whose thread-safe pooled connection manager lets one client serve
     * several threads. Connect and read both time out after 20000 ms (20 s), bodies default to
     * ISO-8859-1, and plain and TLS sockets are registered on ports 80 and 443.
     */
    private HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Sends Expect: 100-continue, so the server can refuse a request before its body is sent.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * Shutting down the manager closes every pooled connection, and the client cannot be used
     * afterwards; onLowMemory builds a replacement right after calling this.
     */
    private void closeConnections() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }


    // 向请求队列中加入请求
    public void addRequest(Request<?> request) {
        // Tagging each request with TAG lets all requests queued through this method be found or
        // cancelled together by that one tag.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }


    /****
     * 支持 65535 以上方法解决方案
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext so the base context exists, and must run before any
        // class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Built on first call rather than in onCreate, using the application context so the queue
     * holds no Activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the statically built instance with this framework-created one before anything
        // else in startup runs.
        instance=this;
        httpClient = createHttpClient();
        UMShareAPI.get(this);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        cn.smssdk.SMSSDK.initSDK(this, "YOUR_SMSSDK_APPKEY", "YOUR_SMSSDK_APPSECRET");

        // Init callback for the X5 web core; it only logs the boolean passed to
        // onViewInitFinished.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
        // Started once the SDKs are initialized, so the lock screen service runs independently of
        // any activity.
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        closeConnections();
        httpClient = createHttpClient();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        closeConnections();
    }

}
