// Stand-in for ExoPlayer r1's ExtractorSampleSource: keeps the uri that the player reads the duration from.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.DataSource;

public class ExtractorSampleSource {

	public final Uri uri;

	public ExtractorSampleSource(Uri uri, DataSource dataSource, Mp4Extractor extractor, int downstreamRendererCount, int requestedBufferSize) {
		// Other arguments are ignored.
		this.uri = uri;
	}
}
