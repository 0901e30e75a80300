// Stand-in for the Tencent X5 (TBS) WebView SDK (com.tencent.smtt.sdk); not the real SDK.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** There is no X5 core here, so the callback learns that the system WebView is used. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
