/*
 * Reads the phone's device identifier from TelephonyManager and returns "" instead of null.
 */
package com.xy.profit.allian.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceIdUtil {

	/**
	 * 获得手机的IMEI码
	 * <p>
	 * 注意：IMEI码在国际移动电话身份码，是国际上为移动电话机具所设的一个识别码，相当于 身份证号码。
	 */
	public static String getDeviceId(Context context) {
		// getDeviceId needs the READ_PHONE_STATE permission on platforms that enforce it.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return StringUtils.nullToEmpty(tm.getDeviceId());
	}
}
