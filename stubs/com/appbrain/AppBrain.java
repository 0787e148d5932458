// Stand-in for the AppBrain SDK (an ad service is not rebuilt here): fetches nothing,
// writes each request to android.util.Log under the tag "AppBrain".
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

	private static final AdService ads = new AdService();

	public static void init(Context context) {
		Log.i("AppBrain", "init " + context.getPackageName());
	}

	public static AdService getAds() {
		return ads;
	}
}
