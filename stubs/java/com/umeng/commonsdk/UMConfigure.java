// Stand-in for the Umeng common SDK (com.umeng.commonsdk); not the real SDK.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** Nothing is sent anywhere: the stand-in only accepts the call. */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
