/*
 * Static access to AppBrain ads for one activity: initialize stores the activity that showBanner
 * and showInterstitial then use, so initialize must run before either.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import android.app.Activity;
import android.view.ViewGroup;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;

public class AdManager {

	private static Activity activity;

	public static void initialize(Activity act) {
		activity = act;
	}

	public static void showBanner() {
		((ViewGroup) activity.findViewById(R.id.mainLayout)).addView(new AppBrainBanner(activity));
	}

	public static void showInterstitial() {
		AppBrain.getAds().showInterstitial(activity);
	}
}
