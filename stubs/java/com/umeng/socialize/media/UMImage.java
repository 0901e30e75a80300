// Stand-in for the Umeng Share SDK (com.umeng.socialize); not the real SDK.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
