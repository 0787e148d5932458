// Stand-in for the AppBrain SDK's AdService: fetches nothing, logs each request under the tag "AppBrain".
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdService {

	public enum BorderSize { MEDIUM }

	public void setPopupBorder(int color, BorderSize size) {
		Log.i("AppBrain", "setPopupBorder " + Integer.toHexString(color) + " " + size);
	}

	public boolean showInterstitial(Context context) {
		Log.i("AppBrain", "showInterstitial");
		return false;
	}

	public void showOfferWall(Activity activity) {
		Log.i("AppBrain", "showOfferWall");
	}
}
