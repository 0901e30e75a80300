/*
 * Holds process-wide static state and small UI and package helpers that other classes read and
 * write directly. The fields cover layout design size, configuration text, the current user's
 * profile, share links, and channel and referrer ids; none of them is synchronized.
 * ShareRewardUtils reads userId to match saved share records and calls showContextToast from
 * network callbacks, and ConfigParser.parseConfig overwrites channelId and parentId. The helpers
 * convert dp to pixels, check for an installed package, turn a dotted version into one number,
 * read the app's version name, and show a toast with a custom layout.
 */
package com.xy.profit.allian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.profit.allian.R;

import java.util.List;

public class AppConfig {
    /**
     * Reference width in pixels for layout scaling; designHeight has no initializer, so it stays 0
     * until something assigns it.
     */
    public static int designWidth = 720;
    public static int designHeight;

    public static String configName;
    public static String configValue;
    public static String configText;

    public static String userId;
    public static String nickname;
    public static String realName;
    public static String alipayEmail;
    public static String ticketStatus;

    public static String shareUrl;
    public static String shareLandingUrl;

    public static int configCount = 0;

    public static String configTitle;
    public static String configNote;
    public static String configDesc;
    public static double configRatio = 0.5;

    /**
     * Default channel id, replaced by the "cid" value when ConfigParser.parseConfig receives JSON
     * that contains that key.
     */
    public static String channelId = "8000";
    public static String parentId = "0"; //推荐人

    /**
     * Uses the device's display metrics, and the int cast truncates: at density 1.5, 3.5 dp gives
     * 5.25 and returns 5.
     */
    public static int dpToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Scans the whole installed-package list and stops at the first exact name match; an empty
     * list gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackageInfos = pm.getInstalledPackages(0);

        boolean isInstalled = false;
        for (PackageInfo packageInfo : installedPackageInfos) {
            if (packageInfo.packageName.equals(packageName)) {
                isInstalled = true;
                break;
            }
        }

        return isInstalled;
    }

    /**
     * Packs up to three dotted parts as major*10000 + minor*100 + patch, so "4.0.1" gives 40001.
     * Parts after the third are ignored, and null, "", "null" or any case of "null" give -1. A
     * part that is not numeric throws NumberFormatException.
     */
    public static int parseVersionCode(String version) {
        int vc = -1;
        if (!StringUtils.isNullOrEmpty(version)) {
            // The dot is escaped because split takes a regular expression.
            String[] subs = version.split("\\.");
            if (subs != null && subs.length > 0) {
                for (int i=0; i<subs.length; ++i) {
                    String sub = subs[i];
                    if (i == 0) {
                        vc = Integer.parseInt(sub) * 10000;
                    } else if (i == 1) {
                        vc += Integer.parseInt(sub) * 100;
                    } else if (i == 2) {
                        vc += Integer.parseInt(sub);
                    }
                }
            }
        }

        return vc;
    }

    /**
     * Returns the installed versionName of this package, or the hard-coded fallback below if the
     * lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "4.0.1";
    }

    /**
     * Inflates R.layout.toastlayout, puts msg into its textView1, and shows it centred with
     * offsets of 12 and 50.
     */
    public static void showActivityToast(Activity act, String msg) {
        LayoutInflater inflater = act.getLayoutInflater();
        View viewLayout = inflater.inflate(R.layout.toastlayout, null);
        TextView textView = (TextView) viewLayout.findViewById(R.id.textView1);
        textView.setText(msg);

        Toast toast = new Toast(act);
        toast.setGravity(Gravity.CENTER, 12, 50);
        toast.setDuration(500);
        toast.setView(viewLayout);
        toast.show();
    }

    /**
     * Works like showActivityToast, but ctx must really be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void showContextToast(Context ctx, String msg) {
        Activity act = (Activity) ctx;
        LayoutInflater inflater = act.getLayoutInflater();
        View viewLayout = inflater.inflate(R.layout.toastlayout, null);
        TextView textView = (TextView) viewLayout.findViewById(R.id.textView1);
        textView.setText(msg);

        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 12, 50);
        toast.setDuration(500);
        toast.setView(viewLayout);
        toast.show();
    }
}
