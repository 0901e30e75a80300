// Stand-in for the MobTech SMS verification SDK (cn.smssdk); not the real SDK. No SMS is sent.
package cn.smssdk;

import android.content.Context;

public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;

    /** The stand-in needs no keys and contacts no server. */
    public static void initSDK(Context context, String appkey, String appSecret) {
    }
}
