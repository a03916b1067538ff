package com.android.library.rmnlibrary.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.apps.config.Config;

public final class HttpConfig {

	public static double getRetryFrequency(Context context) {
		String val = Config.getInstance(context).get("httpLib.retryFrequency");
		double d = 0;

		if (!TextUtils.isEmpty(val)) {
			d = Double.parseDouble(val);
		}

		return d;
	}
}
