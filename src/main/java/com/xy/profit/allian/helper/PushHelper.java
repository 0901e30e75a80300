/*
 * Static hooks for starting and stopping push delivery; startPush starts channel 1 and then
 * channel 2 through startPushChannel.
 */
package com.xy.profit.allian.helper;

import android.content.Context;

import java.util.Map;

public class PushHelper {

	public static void startPush(Context context) {
		startPushChannel(context, 1);
		startPushChannel(context, 2);
	}

	public static void startPushChannel(Context context, int channel) {
	}

	public static void startPushWithParams(final Context context, final Map<String, String> params) {
	}

	public static void stopPush(Context context) {
	}
}
