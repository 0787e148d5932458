// Stand-in for ExoPlayer r1's Util: only the user agent that ExoPlayerVideoView_ asks for.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public class Util {

	public static String getUserAgent(Context context, String applicationName) {
		return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5";
	}
}
