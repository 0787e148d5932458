// Stand-in for the AppBrain SDK's banner view: an empty view that logs its request under the tag "AppBrain".
package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {

	public AppBrainBanner(Context context) {
		super(context);
		Log.i("AppBrain", "banner");
	}
}
