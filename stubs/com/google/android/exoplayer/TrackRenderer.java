// Stand-in for ExoPlayer r1's TrackRenderer: holds the sample source it renders from, nothing is rendered.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class TrackRenderer {

	final ExtractorSampleSource source;

	TrackRenderer(ExtractorSampleSource source) {
		this.source = source;
	}
}
