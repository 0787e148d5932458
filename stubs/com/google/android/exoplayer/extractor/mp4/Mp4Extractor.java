// Stand-in for ExoPlayer r1's Mp4Extractor: a marker, the player reads the mvhd box itself.
package com.google.android.exoplayer.extractor.mp4;

public class Mp4Extractor {
}
