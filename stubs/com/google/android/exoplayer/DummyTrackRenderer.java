// Stand-in for ExoPlayer r1's DummyTrackRenderer: a renderer with no source.
package com.google.android.exoplayer;

public class DummyTrackRenderer extends TrackRenderer {

	public DummyTrackRenderer() {
		super(null);
	}
}
