// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer: keeps its source, decodes nothing.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

	public static final int MSG_SET_SURFACE = 1;

	/**
	 * Keeps only the source and ignores every other argument, unlike ExoPlayer, which uses them to
	 * decode and show video.
	 */
	public MediaCodecVideoTrackRenderer(ExtractorSampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
			int videoScalingMode, long allowedJoiningTimeMs, Object frameReleaseTimeHelper, Handler eventHandler,
			Object eventListener, int maxDroppedFrameCountToNotify) {
		super(source);
	}
}
