// Stand-in for the Umeng Share SDK (com.umeng.socialize); not the real SDK.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** No platform client ever returns here: the stand-in's panel reports its result itself. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
