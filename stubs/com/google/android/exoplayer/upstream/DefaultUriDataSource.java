// Stand-in for ExoPlayer r1's DefaultUriDataSource: the player reads local files directly.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource implements DataSource {

	/**
	 * Both arguments ignored.
	 */
	public DefaultUriDataSource(Context context, String userAgent) {
	}
}
