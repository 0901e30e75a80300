// Stand-in for the Umeng Share SDK (com.umeng.socialize); not the real SDK.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

    /** Shows the dialog unless it is null or already showing. */
    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Dismisses the dialog if it is not null and showing. */
    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
