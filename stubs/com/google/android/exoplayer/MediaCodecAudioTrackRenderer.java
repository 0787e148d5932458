// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: keeps its source, decodes nothing.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

	public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
			Handler eventHandler, Object eventListener) {
		// Other arguments go unused.
		super(source);
	}
}
